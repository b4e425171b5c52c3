/*
 * Public fields copied into a Message by MessageFactory, which uses wID as the sender.
 */
package com.raldarel.watch.entityno;

/**
 * 一条报警消息；type 12 是普通提醒，其他是 SOS 报警
 */
public class WarningResp {
    public String msg_id;
    public String wID;
    public String type;
    public String content;
    public String create_time;
}
