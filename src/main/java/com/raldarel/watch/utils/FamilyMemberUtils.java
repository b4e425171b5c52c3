/*
 * Deletes all stored FamilyMember rows whose watchID column equals the given id, leaving other
 * watches' members in place.
 */
package com.raldarel.watch.utils;

import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.FamilyMember;

public class FamilyMemberUtils {
    public static void deleteByWatchId(String watchId) {
        new DbHelper<FamilyMember>(BaseApplication.getContext(), FamilyMember.class).deleteByEq("watchID", watchId);
    }
}
