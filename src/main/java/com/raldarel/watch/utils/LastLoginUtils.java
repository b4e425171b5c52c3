/*
 * Keeps the last login and a per-account set of watch ids in the private last_login preferences.
 * The watch set is stored under "watches_" plus the saved account, so saveLogin must run first for
 * addWatch, removeWatch and containsWatch to use that account's set.
 */
package com.raldarel.watch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 最近一次登录：账号、userID，以及该账号已加入手机通讯录的手表
 */
public class LastLoginUtils {
    private final SharedPreferences sp;

    public LastLoginUtils(Context context) {
        sp = context.getSharedPreferences("last_login", Context.MODE_PRIVATE);
    }

    /** 登录成功后保存 */
    public void saveLogin(String account, String userID) {
        // apply writes to disk in the background, but reads through sp see the new values at once.
        sp.edit().putString("account", account).putString("userID", userID).apply();
    }

    public String getLoginAccount() {
        return sp.getString("account", "");
    }

    /** 登录用户的 userID，没有登录时为 null */
    public String getLastLogin() {
        return sp.getString("userID", null);
    }

    private Set<String> watches() {
        // Copies the stored set, so add and remove change a separate set and putStringSet receives
        // a new instance rather than the one the preferences returned.
        return new HashSet<>(sp.getStringSet("watches_" + getLoginAccount(), new HashSet<String>()));
    }

    public boolean containsWatch(String watchId) {
        return watches().contains(watchId);
    }

    public void addWatch(String watchId) {
        Set<String> set = watches();
        set.add(watchId);
        sp.edit().putStringSet("watches_" + getLoginAccount(), set).apply();
    }

    public void removeWatch(String watchId) {
        Set<String> set = watches();
        set.remove(watchId);
        sp.edit().putStringSet("watches_" + getLoginAccount(), set).apply();
    }
}
