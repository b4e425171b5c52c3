/*
 * Stand-in for the watch gateway: the server that relays the app's commands to the watches. It
 * runs on a free loopback port. Each connection brings one line userID*watchID*command; for a
 * watch that the backend stand-in has bound, it answers watchID*command*result (1 done, 0 the
 * watch is offline): 33 find, 34 shut down, 40 report position, 41*onOFF pedometer (answered
 * only while online), 39 locate (watchID*39*0 offline, watchID*39*1*4*7*1 accepted). After the
 * answer it pushes watchID*38 when chat and watchID*37 when alarm messages wait for the user
 * on the backend stand-in, then closes.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WatchGatewayStub {
    /** every command line received, in order */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> offline = Collections.synchronizedSet(new HashSet<>());
    private final BackendStub backend;
    private final ServerSocket server;

    WatchGatewayStub(BackendStub backend) throws IOException {
        this.backend = backend;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::accept, "watch-gateway-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        String[] parts = line == null ? new String[0] : line.split("\\*");
        if (parts.length < 3 || !backend.knowsWatch(parts[1])) {
            return;
        }
        commands.add(line);
        String userID = parts[0];
        String watchID = parts[1];
        String code = parts[2];
        boolean online = !offline.contains(watchID);
        if (code.equals("39")) {
            out.println(watchID + (online ? "*39*1*4*7*1" : "*39*0"));
        } else if (code.equals("41")) {
            if (online) {
                out.println(watchID + "*41*" + parts[3]);
            }
        } else {
            out.println(watchID + "*" + code + "*" + (online ? 1 : 0));
        }
        if (backend.hasChat(userID)) {
            out.println(watchID + "*38");
        }
        if (backend.hasAlarm(userID)) {
            out.println(watchID + "*37");
        }
    }
}
