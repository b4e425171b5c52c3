/*
 * Reads and writes Child rows, one per watch conversation keyed by wID, through a fresh DbHelper
 * built on each call. getChild is the lookup the other methods build on. setChildState and
 * updateByMessage change a row and store it with createOrUpdate, which inserts or replaces it.
 */
package com.raldarel.watch.utils;

import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.Child;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.Message;

import java.util.List;

/**
 * 与手表的会话
 */
public class ChildUtils {

    private static DbHelper<Child> db() {
        return new DbHelper<Child>(BaseApplication.getContext(), Child.class);
    }

    public static Child getChild(String wID) {
        // Takes the first row whose wID matches, and gives null when there is none or the query
        // gives null.
        List<Child> children = db().queryForEq("wID", wID);
        return children != null && children.size() > 0 ? children.get(0) : null;
    }

    public static void updateChild(Child child, int from) {
        // from only goes into the log.
        L.log("updateChild from " + from);
        db().createOrUpdate(child);
    }

    public static void setChildState(String wID, int state) {
        Child child = getChild(wID);
        if (child != null) {
            child.state = state;
            updateChild(child, 0);
        }
    }

    /** 以消息为会话的最后一条，没有会话时新建 */
    public static void updateByMessage(String from, Message message) {
        // The peer is whichever side is not the logged-in user. For user u1, a message from cw1 to
        // u1 and one from u1 to cw1 both land on cw1.
        String wID = message.from_user.equals(BaseApplication.getUser().userID) ? message.to_user : message.from_user;
        Child child = getChild(wID);
        if (child == null) {
            // A new row carries only wID plus the last-message fields set below.
            child = new Child();
            child.wID = wID;
        }
        child.setLast_msg_type(message.content_type);
        child.setLast_msg_desc(message.content);
        child.setUpdate_time(message.create_time);
        L.log("updateByMessage from " + from);
        db().createOrUpdate(child);
    }
}
