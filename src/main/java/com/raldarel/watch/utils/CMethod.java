/*
 * Static helpers built around shared static state. lastClickTime backs the click guard, and
 * homeMSGReceiverOpen can be switched from other screens to pause HomeActivity's reply forwarding.
 * The view and download helpers need no Activity. downloadVoiceFile runs on ThreadUtils' executor
 * and reports its result on the main thread.
 */
package com.raldarel.watch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.raldarel.watch.entitydb.Message;
import com.raldarel.watch.listener.VoiceDownloadListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CMethod {
    /**
     * Uptime of the last click that was let through; 0 at start.
     */
    private static long lastClickTime;
    /** HomeActivity 只在它为 true 时把手表的应答交给界面 */
    public static boolean homeMSGReceiverOpen = true;

    /** 500 毫秒内的第二次点击 */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        long interval = time - lastClickTime;
        // Example: clicks at 1000 and 1300 ms give an interval of 300, so the second click is
        // rejected and lastClickTime stays 1000. A click at 1600 then passes. A negative interval
        // is also let through.
        if (0 <= interval && interval < 500) {
            return true;
        }
        // Only accepted clicks move the reference time, so a rapid series is measured from its
        // first click.
        lastClickTime = time;
        return false;
    }

    /** 打开或关闭 HomeActivity 的手表应答接收，from 标记调用的地方 */
    public static void isOpenHomeMSGReceiver(Context context, boolean open, int from) {
        L.log("isOpenHomeMSGReceiver " + open + " from " + from);
        homeMSGReceiverOpen = open;
    }

    public static boolean isNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** 把未画出的 view 画成图片 */
    public static Bitmap getViewBitmap(View view) {
        // UNSPECIFIED lets the view take its natural size, since no parent has laid it out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max keeps each side at least 1 px, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 下载语音消息 content 指向的文件，结果在主线程交给 listener */
    public static void downloadVoiceFile(Context context, final Message message, final VoiceDownloadListener listener) {
        // One file per message ID under voice/ in app storage. Downloading the same message again
        // overwrites that file.
        final File file = new File(context.getFilesDir(), "voice/" + message.getMsg_id() + ".amr");
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(message.getContent()).openStream()) {
                    // Creates voice/ on first use, because Files.copy needs the directory to
                    // exist.
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Callbacks are posted to the main thread so the listener can touch views.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file.getPath());
                        }
                    });
                } catch (Exception e) {
                    L.log("downloadVoiceFile " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                }
            }
        });
    }
}
