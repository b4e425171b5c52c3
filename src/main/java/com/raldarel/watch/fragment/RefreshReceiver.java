/*
 * Reacts to the position_refresh_receiver broadcast registered by PositionFragment. When the
 * broadcast reports a new user position, it starts a TYPE_RECEIVER reload of the watch list, which
 * runs without a refresh indicator and leaves the camera where it is.
 */
package com.raldarel.watch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldarel.watch.utils.L;

/**
 *  接收位置刷新广播，位置变化时重新获取手表列表
 */
class RefreshReceiver extends BroadcastReceiver {
    private final PositionFragment fragment;

    RefreshReceiver(PositionFragment positionFragment) {
        fragment = positionFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("position_refresh_receiver")) {
            L.log("PositionFragment接收广播");
            double lat = intent.getDoubleExtra("position_lat", 0);
            double lon = intent.getDoubleExtra("position_lon", 0);
            L.log("PositionFragment---lat==" + lat + ",lon==" + lon);
            L.log("PositionFragment---lat_location==" + fragment.lastLatitude + ",lon_location==" + fragment.lastLongitude);
            // Missing extras default to 0, so a broadcast that lacks either coordinate is ignored.
            // A position equal to the one recorded at the last load is ignored as well.
            if (lat != 0 && lon != 0 && (fragment.lastLatitude != lat || fragment.lastLongitude != lon)) {
                fragment.requestWatches(fragment.TYPE_RECEIVER);
            }
        }
    }
}
