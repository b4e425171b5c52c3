/*
 * Shows a non-cancelable ProgressDialog and schedules dismissLoading on a main-thread Handler
 * after the timeout. dismissLoading hides the dialog early and cancels that timer.
 */
package com.raldarel.watch.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待手表或服务器应答时的加载框，到时自动关闭
 */
public class LoadingDialog {
    private final ProgressDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void showLoading(String message, int timeoutMillis) {
        dialog.setMessage(message);
        dialog.show();
        // Drops any timer left by an earlier call, so showing again restarts the timeout. For
        // example, a 5000 ms call followed by a 10000 ms call dismisses 10000 ms after the second
        // call.
        handler.removeCallbacks(dismiss);
        handler.postDelayed(dismiss, timeoutMillis);
    }

    public void dismissLoading() {
        handler.removeCallbacks(dismiss);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
