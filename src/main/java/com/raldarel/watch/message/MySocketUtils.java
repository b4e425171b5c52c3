/*
 * Sends one command line to a watch's ip and port over a fresh TCP connection, opening a new
 * thread for every call. Every reply line is rebroadcast on the main thread, where HomeActivity's
 * receiver picks it up. The public methods differ only in their fixed command string and in which
 * user ID they send.
 */
package com.raldarel.watch.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.utils.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 给手表发指令：一行 userID*watchID*指令 发到手表的 ip 和 port，
 * 每行应答以 ACTION_MESSAGE_RECEIVE 广播
 */
public class MySocketUtils {
    public static final String ACTION_MESSAGE_RECEIVE = "jalale.intent.action.ACTION_MESSAGE_RECEIVE";

    private final Context context;
    /**
     * Bound to the main looper, so broadcasts leave from the main thread and not from the socket
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MySocketUtils(Context context) {
        // Keeps the application context, so an Activity passed in is not held by running threads.
        this.context = context.getApplicationContext();
    }

    public void findWatch(Watch watch) {
        send(watch, BaseApplication.getUser().userID, "33");
    }

    public void shutdownWatch(Watch watch) {
        send(watch, BaseApplication.getUser().userID, "34");
    }

    public void openPedometer(Watch watch) {
        send(watch, BaseApplication.getUser().userID, "41*1");
    }

    public void closePedometer(Watch watch) {
        send(watch, BaseApplication.getUser().userID, "41*0");
    }

    /** 让手表上报位置 */
    public void sendToWatch(Watch watch) {
        send(watch, BaseApplication.getUser().userID, "40");
    }

    /**
     * Unlike the other methods, this sends the given userID instead of the signed-in user's.
     */
    public void sendLocateCommand(Watch watch, String userID) {
        send(watch, userID, "39");
    }

    private void send(final Watch watch, String userID, String command) {
        // Example: user u1, watch w7 and command 41*1 give the line u1*w7*41*1 followed by a
        // newline.
        final String line = userID + "*" + watch.getWatchID() + "*" + command + "\n";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    // The connect waits at most 5000 ms. The 10000 ms read timeout set next ends
                    // the read loop when the server stays silent.
                    socket.connect(new InetSocketAddress(watch.getIp(), watch.getPort()), 5000);
                    socket.setSoTimeout(10000);
                    OutputStream out = socket.getOutputStream();
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String reply;
                    // Reads until the server closes the connection or the timeout fires, and
                    // broadcasts each line as soon as it arrives.
                    while ((reply = in.readLine()) != null) {
                        broadcast(reply);
                    }
                } catch (Exception e) {
                    // Any failure, including a timeout after some replies, is only logged; no
                    // broadcast reports it to callers.
                    L.log("send " + line + e);
                }
            }
        }).start();
    }

    private void broadcast(String reply) {
        final Intent intent = new Intent(ACTION_MESSAGE_RECEIVE);
        intent.putExtra("key_message_content", reply);
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
