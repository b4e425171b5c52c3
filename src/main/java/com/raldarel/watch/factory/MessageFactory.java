/*
 * Turns both server message shapes into local Message rows through one shared create method, so
 * both fill the same columns in the same way.
 */
package com.raldarel.watch.factory;

import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.Message;
import com.raldarel.watch.entityno.UnReadMsgListItem;
import com.raldarel.watch.entityno.WarningResp;

/**
 * 把服务器的未读消息变成本地消息
 */
public class MessageFactory {
    private static final MessageFactory instance = new MessageFactory();

    public static MessageFactory getInstance() {
        return instance;
    }

    public Message createMsgByWarningResp(WarningResp resp) {
        // Alarm messages go from the watch's wID to the current user. When nobody is logged in,
        // getUser returns an empty User and to_user is null.
        return create(resp.msg_id, resp.wID, BaseApplication.getUser().userID, resp.type, resp.content, resp.create_time);
    }

    public Message createMsgByUnReadItem(String wID, String userID, UnReadMsgListItem item) {
        return create(item.msg_id, wID, userID, item.content_type, item.content, item.create_time);
    }

    /**
     * status is never set here and stays null.
     */
    private Message create(String msgId, String from, String to, String contentType, String content, String createTime) {
        Message message = new Message();
        message.msg_id = msgId;
        message.from_user = from;
        message.to_user = to;
        message.content_type = contentType;
        message.content = content;
        message.create_time = createTime;
        return message;
    }
}
