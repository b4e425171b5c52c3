/*
 * Deletes every stored Clock row whose watchID column equals the given id; rows of other watches
 * stay.
 */
package com.raldarel.watch.utils;

import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.Clock;

public class ClockUtils {
    public static void deleteByWatchId(String watchId) {
        new DbHelper<Clock>(BaseApplication.getContext(), Clock.class).deleteByEq("watchID", watchId);
    }
}
