/*
 * Public fields, copied one to one into a Message by MessageFactory.
 */
package com.raldarel.watch.entityno;

/**
 * 一条未读聊天消息；content_type 0 是语音，content 是语音文件的地址
 */
public class UnReadMsgListItem {
    public String msg_id;
    public String content_type;
    public String content;
    public String create_time;
}
