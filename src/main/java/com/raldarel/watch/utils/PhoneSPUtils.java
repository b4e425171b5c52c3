/*
 * Opens the private phone_settings preferences and keeps the handle in sp.
 */
package com.raldarel.watch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手机本地设置
 */
public class PhoneSPUtils {
    private final SharedPreferences sp;

    public PhoneSPUtils(Context context) {
        sp = context.getSharedPreferences("phone_settings", Context.MODE_PRIVATE);
    }
}
