/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.raldarel.watch.utils;

import android.widget.Toast;

import com.raldarel.watch.BaseApplication;

public class T {
    public static void show(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
