/*
 * Keeps the phone's Watch rows and refreshes them from the server. loadWatches posts the user id
 * under code 10010, turns the reply's watchList array into Watch objects with Gson, stores each
 * through saveWatch, and only then hands the list to the listener. Every failure path ends in
 * listener.onError with a text. getElectricityIcon maps a battery percentage to an icon.
 */
package com.raldarel.watch.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.R;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.entityno.SimpleResult;
import com.raldarel.watch.listener.ListListener;
import com.raldarel.watch.listener.SimpleResponseListener;
import com.raldarel.watch.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class WatchUtils {

    private static DbHelper<Watch> db() {
        return new DbHelper<Watch>(BaseApplication.getContext(), Watch.class);
    }

    /** 电量（百分比）对应的电池图标 */
    public static int getElectricityIcon(int electricity) {
        // Thresholds: 19 gives low, 20 and 59 give half, and 60 or more gives full.
        if (electricity < 20) {
            return R.drawable.ic_battery_low;
        }
        return electricity < 60 ? R.drawable.ic_battery_half : R.drawable.ic_battery_full;
    }

    public static List<Watch> getLocalWatches() {
        return db().queryForAll();
    }

    public static void saveWatch(Watch watch) {
        db().createOrUpdate(watch);
    }

    public static void deleteWatch(Watch watch) {
        // Deletes by the Watch.ID column, matched against getWatchID.
        db().deleteByEq(Watch.ID, watch.getWatchID());
    }

    /** 从服务器取用户绑定的手表，存到本地后交给 listener */
    public static void loadWatches(Context context, String userID, final ListListener<Watch> listener) {
        try {
            JSONObject data = new JSONObject();
            data.put("userID", userID);
            RequestManager.getInstance().post("10010", data, new SimpleResponseListener() {
                @Override
                public void onSuccess(String requestTag, String resultJson) {
                    try {
                        // A reply without watchList, or with a non-array value there, throws
                        // JSONException here and ends in onError.
                        String list = new JSONObject(resultJson).getJSONArray("watchList").toString();
                        // Arrays.asList gives a fixed-size list backed by the array.
                        List<Watch> watches = Arrays.asList(new Gson().fromJson(list, Watch[].class));
                        for (Watch watch : watches) {
                            // Rows are written in the response callback before the listener runs,
                            // so getLocalWatches already sees them when onSuccess arrives.
                            // saveWatch only inserts or replaces, so a local row absent from the
                            // list stays.
                            saveWatch(watch);
                        }
                        listener.onSuccess(watches);
                    } catch (JSONException e) {
                        listener.onError(e.toString());
                    }
                }

                @Override
                public void onFailure(String requestTag, SimpleResult result) {
                    // onFailure carries a nonzero result from the server and onError an unparsable
                    // body; both pass only the message on.
                    listener.onError(result.getMessage());
                }

                @Override
                public void onError(String requestTag, SimpleResult result) {
                    listener.onError(result.getMessage());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors reported by Volley arrive here.
                    listener.onError(String.valueOf(error));
                }
            }, context);
        } catch (JSONException e) {
            // Thrown while building data or the request envelope; the listener still gets onError.
            listener.onError(e.toString());
        }
    }
}
