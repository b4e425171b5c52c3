/*
 * Sends the envelope as a UTF-8 JSON POST body and sorts the answer by its result field. The code
 * read from the envelope is passed back as requestTag, so one listener can tell calls apart.
 */
package com.raldarel.watch.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.raldarel.watch.entityno.SimpleResult;
import com.raldarel.watch.listener.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * POST 一个 {"code": ..., "data": ...} 给服务器；应答的 result 为 0 时 onSuccess，
 * 其他 result 时 onFailure，不是这样的 JSON 时 onError
 */
public class SimpleStringRequest extends Request<String> {
    private final JSONObject body;
    private final String code;
    private final SimpleResponseListener listener;

    public SimpleStringRequest(Context context, String url, JSONObject body, SimpleResponseListener listener,
                               Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.code = body.optString("code");
        this.listener = listener;
        // Each POST goes to the network; answers are never served from Volley's cache.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes the body as UTF-8, whatever charset the headers name.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Runs on Volley's delivery thread, which for a queue from Volley.newRequestQueue is the
        // main thread.
        SimpleResult result;
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws when result is missing or not a number, which routes to onError;
            // message defaults to empty.
            result = new SimpleResult(json.getInt("result"), json.optString("message"));
        } catch (JSONException e) {
            // -1 marks the unparsable case and the raw body, such as an HTML page, becomes the
            // message.
            listener.onError(code, new SimpleResult(-1, response));
            return;
        }
        // {"result":0} calls onSuccess with the whole raw body; {"result":3,"message":"x"} calls
        // onFailure with 3 and x.
        if (result.getResult() == 0) {
            listener.onSuccess(code, response);
        } else {
            listener.onFailure(code, result);
        }
    }
}
