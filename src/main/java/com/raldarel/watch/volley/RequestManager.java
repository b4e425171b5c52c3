/*
 * Holds one Volley queue per application context and wraps calls in the JSON envelope the server
 * takes. getInstance returns the shared instance, replacing it when BaseApplication.getContext
 * returns a different object. post builds {"code": code, "data": data} and queues a
 * SimpleStringRequest to the server url.
 */
package com.raldarel.watch.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.listener.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    private static RequestManager instance;

    private final Context context;
    private final RequestQueue queue;

    private RequestManager(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(context);
    }

    public static synchronized RequestManager getInstance() {
        Context context = BaseApplication.getContext();
        // The contexts are compared by identity. A different context stops the old queue and
        // starts a fresh one bound to the new context.
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.queue.stop();
            }
            instance = new RequestManager(context);
        }
        return instance;
    }

    public void addRequest(Request<?> request, Object tag) {
        // The tag lets the queue cancel requests in bulk with cancelAll(tag).
        request.setTag(tag);
        queue.add(request);
    }

    /** 把 data 以 code 发给服务器 */
    public void post(String code, JSONObject data, SimpleResponseListener listener, Response.ErrorListener errorListener,
                     Object tag) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        // Example: code 10030 with {"userID":"u1"} sends {"code":"10030","data":{"userID":"u1"}}.
        json.put("data", data);
        addRequest(new SimpleStringRequest(context, BaseApplication.getServerUrl(), json, listener, errorListener), tag);
    }
}
