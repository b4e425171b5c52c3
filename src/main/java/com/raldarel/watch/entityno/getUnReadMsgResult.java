/*
 * Server reply for unread messages that adds two lists to the result code and message. Either list
 * stays null unless it was filled in.
 */
package com.raldarel.watch.entityno;

import java.util.List;

/**
 * 未读消息：报警消息 amlList，每块手表的聊天消息 watchList
 */
public class getUnReadMsgResult extends SimpleResult {
    private List<WarningResp> amlList;
    private List<UnReadMsgEntity> watchList;

    public List<WarningResp> getAmlList() {
        return amlList;
    }

    public List<UnReadMsgEntity> getWatchList() {
        return watchList;
    }
}
