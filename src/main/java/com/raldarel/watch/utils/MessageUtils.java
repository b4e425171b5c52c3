/*
 * Fetches unread messages from the server and stores or edits Message rows locally. getUnReadMsg
 * posts {"userID": ...} under code 10030 and leaves the answer to the listeners. updateMessage
 * finds a row by msg_id and saves the edited copy through saveMessage.
 */
package com.raldarel.watch.utils;

import android.content.Context;

import com.android.volley.Response;
import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.Message;
import com.raldarel.watch.listener.SimpleResponseListener;
import com.raldarel.watch.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class MessageUtils {

    /** 取未读消息，服务器只给一次 */
    public static void getUnReadMsg(String userID, SimpleResponseListener listener, Response.ErrorListener errorListener, Context context) {
        try {
            JSONObject data = new JSONObject();
            data.put("userID", userID);
            RequestManager.getInstance().post("10030", data, listener, errorListener, context);
        } catch (JSONException e) {
            L.log("getUnReadMsg " + e);
        }
    }

    private static DbHelper<Message> db() {
        return new DbHelper<Message>(BaseApplication.getContext(), Message.class);
    }

    public static void saveMessage(Message message) {
        db().createOrUpdate(message);
    }

    public static void updateMessage(String msgId, String status, String content) {
        List<Message> messages = db().queryForEq("msg_id", msgId);
        // An unknown msg_id changes nothing; with duplicates only the first row is edited.
        if (messages != null && messages.size() > 0) {
            Message message = messages.get(0);
            message.status = status;
            message.content = content;
            saveMessage(message);
        }
    }
}
