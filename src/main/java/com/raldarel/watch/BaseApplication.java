/*
 * Gives every screen static access to the application context, the server address and the
 * signed-in user. WatchApplication must set context in its onCreate before anything here runs,
 * because every method reads it. getUser takes the last login ID from LastLoginUtils, then looks
 * up the matching row in the local user table.
 */
package com.raldarel.watch;

import android.content.Context;

import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.User;
import com.raldarel.watch.utils.LastLoginUtils;

import java.util.List;

/**
 * The app's context and signed-in user for all screens. WatchApplication, the Application, sets
 * the context: this class can't be the Application itself, because the framework's ContextWrapper
 * has a hidden getUser() that a static getUser() can't hide.
 */
public class BaseApplication {
    /** 服务器地址的默认值，设置 server_url 可改 */
    private static final String DEFAULT_SERVER_URL = "http://203.0.113.10:8889/User/Entrance";

    /**
     * Package-private so WatchApplication can assign it; it stays null until then.
     */
    static Context context;

    public static Context getContext() {
        return context;
    }

    public static String getServerUrl() {
        // Reads the private settings preferences and falls back to the default when server_url was
        // never stored.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("server_url", DEFAULT_SERVER_URL);
    }

    /**
     * 当前登录的用户；没有登录时为空的 User（userID 为 null）
     */
    public static User getUser() {
        String userID = new LastLoginUtils(context).getLastLogin();
        // When there is no last login, the query fails (null) or no row matches, the code falls
        // through to an empty User, so callers always get a non-null object.
        if (userID != null) {
            List<User> users = new DbHelper<User>(context, User.class).queryForEq("userID", userID);
            if (users != null && users.size() > 0) {
                return users.get(0);
            }
        }
        return new User();
    }
}
