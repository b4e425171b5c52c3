/*
 * ORMLite row for the chat session with one watch, keyed by wID. It holds message counts, the last
 * message's type and description, and an update time.
 */
package com.raldarel.watch.entitydb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 与一块手表的会话；state 为 0 表示已解绑
 */
@DatabaseTable(tableName = "child")
public class Child {
    /**
     * Primary key, so createOrUpdate replaces the existing session for the same wID instead of
     * adding a second row.
     */
    @DatabaseField(id = true)
    public String wID;
    /**
     * Defaults to 1 for rows built in code. Rows read from the database take the stored value.
     */
    @DatabaseField
    public int state = 1;
    @DatabaseField
    private int count_msg;
    @DatabaseField
    private int count_unread;
    @DatabaseField
    private String last_msg_type;
    @DatabaseField
    private String last_msg_desc;
    @DatabaseField
    private String update_time;

    public int getCount_msg() {
        return count_msg;
    }

    public void setCount_msg(int count_msg) {
        this.count_msg = count_msg;
    }

    public int getCount_unread() {
        return count_unread;
    }

    public void setCount_unread(int count_unread) {
        this.count_unread = count_unread;
    }

    public void setLast_msg_type(String last_msg_type) {
        this.last_msg_type = last_msg_type;
    }

    public String getLast_msg_desc() {
        return last_msg_desc;
    }

    public void setLast_msg_desc(String last_msg_desc) {
        this.last_msg_desc = last_msg_desc;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
