/*
 * ORMLite row for one chat or alarm message, keyed by msg_id and built by MessageFactory from
 * server data.
 */
package com.raldarel.watch.entitydb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 聊天或报警消息；content_type 0 是语音，content 是它的地址（下载后是本地路径）
 */
@DatabaseTable(tableName = "message")
public class Message {
    /**
     * Primary key, so storing a message with an existing msg_id through createOrUpdate replaces
     * the stored one.
     */
    @DatabaseField(id = true)
    public String msg_id;
    @DatabaseField
    public String from_user;
    @DatabaseField
    public String to_user;
    @DatabaseField
    public String content_type;
    @DatabaseField
    public String content;
    @DatabaseField
    public String create_time;
    @DatabaseField
    public String status;

    public String getMsg_id() {
        return msg_id;
    }

    public String getFrom_user() {
        return from_user;
    }

    /**
     * content_type is stored as text. Parsing throws NumberFormatException when it is null or not
     * a number.
     */
    public int getContent_type() {
        return Integer.parseInt(content_type);
    }

    public String getContent() {
        return content;
    }
}
