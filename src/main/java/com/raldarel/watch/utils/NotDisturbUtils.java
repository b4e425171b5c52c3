/*
 * Deletes every stored NotDisturb row whose watchID column equals the given id; other watches'
 * rows stay.
 */
package com.raldarel.watch.utils;

import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.NotDisturb;

public class NotDisturbUtils {
    public static void deleteByWatchId(String watchId) {
        new DbHelper<NotDisturb>(BaseApplication.getContext(), NotDisturb.class).deleteByEq("watchID", watchId);
    }
}
