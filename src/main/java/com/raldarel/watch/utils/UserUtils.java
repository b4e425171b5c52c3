/*
 * saveLocation stores the whole User object with createOrUpdate, inserting or replacing its row,
 * not only its location fields.
 */
package com.raldarel.watch.utils;

import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.User;

public class UserUtils {
    public static void saveLocation(User user) {
        new DbHelper<User>(BaseApplication.getContext(), User.class).createOrUpdate(user);
    }
}
