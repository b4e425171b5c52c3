/*
 * One watch's unread chat messages from the server: the watch's wID and its list of items.
 */
package com.raldarel.watch.entityno;

import java.util.List;

public class UnReadMsgEntity {
    private String wID;
    private List<UnReadMsgListItem> msgList;

    public String getwID() {
        return wID;
    }

    public List<UnReadMsgListItem> getMsgList() {
        return msgList;
    }
}
