/*
 * Sends the caller's data to the server under request code 10050 through RequestManager, with the
 * context as the request tag; the answer arrives on the given listeners.
 */
package com.raldarel.watch.utils;

import android.content.Context;

import com.android.volley.Response;
import com.raldarel.watch.listener.SimpleResponseListener;
import com.raldarel.watch.volley.RequestManager;

import org.json.JSONObject;

public class InsuranceUtils {
    /** 查询手表的保险状态，应答的 status 为 1 表示已领取 */
    public static void checkInsurance(JSONObject data, SimpleResponseListener listener, Response.ErrorListener errorListener, Context context) throws Exception {
        // A JSONException from building the envelope propagates to the caller.
        RequestManager.getInstance().post("10050", data, listener, errorListener, context);
    }
}
