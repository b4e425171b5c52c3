/*
 * Receives the result of WatchUtils.loadWatches started by requestWatches. On success it stops the
 * refresh indicator, starts WaitTask for the watches and records the user position. It then
 * rebuilds the entry list and the panel, and redraws the markers as the refresh type asks. On
 * error it only stops the indicator and logs the message.
 */
package com.raldarel.watch.fragment;

import com.amap.api.services.core.LatLonPoint;
import com.raldarel.watch.entity.LocationUserInfoEntity;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.listener.ListListener;
import com.raldarel.watch.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

class WatchListCallback implements ListListener<Watch> {
    private final PositionFragment fragment;
    private final String refreshType;

    WatchListCallback(PositionFragment positionFragment, String type) {
        fragment = positionFragment;
        refreshType = type;
    }

    @Override
    public void onError(String message) {
        fragment.swipeRefreshLayout.setRefreshing(false);
        L.logWithTag("HomeActivity_message", message);
    }

    @Override
    public void onSuccess(List<Watch> watches) {
        fragment.swipeRefreshLayout.setRefreshing(false);
        new WaitTask(fragment).execute(watches);
        L.log("PositionFragment" + refreshType);
        // RefreshReceiver compares later broadcast coordinates against this recorded position.
        fragment.lastLatitude = fragment.getCurrentLocation().latitude;
        fragment.lastLongitude = fragment.getCurrentLocation().longitude;

        if (watches != null && watches.size() != 0) {
            fragment.watchLocations = fragment.buildLocationList(fragment.lastLatitude, fragment.lastLongitude, watches);
            // The list may have shrunk, so an index past its end is clamped to the last entry. For
            // example, index 3 with the user and two watches (size 3) becomes 2.
            fragment.selectedIndex = (fragment.selectedIndex < fragment.watchLocations.size()) ? fragment.selectedIndex : (fragment.watchLocations.size() - 1);
            LocationUserInfoEntity entity = fragment.locationUsers.get(fragment.selectedIndex);
            LatLonPoint addresLatLonPoint = new LatLonPoint(entity.getLatLng().latitude, entity.getLatLng().longitude);
            fragment.showWatchInfo(entity.getNickName(), (entity.getWatchID()).equals(fragment.selfWatchId), entity.getHeadView(), addresLatLonPoint, entity.getPhone(), entity.getWatchID(), entity.getIp(), entity.getPort(), entity.getIsManager());
        } else {
            // No watch is bound any more: nothing is left to draw, and the old markers go.
            fragment.watchLocations = null;
            fragment.aMap.clear();
        }

        // TYPE_RECEIVER redraws without moving the camera, TYPE_ALL animates to frame every fixed
        // point, and TYPE_ONCLICK centers on the selected entry at zoom 16. Any other type redraws
        // nothing.
        if (refreshType.equals(fragment.TYPE_RECEIVER)) {
            if (fragment.watchLocations != null && fragment.watchLocations.size() != 0) {
                fragment.refreshMarkers(fragment.watchLocations, false, false);
            }
        } else if (refreshType.equals(fragment.TYPE_ALL)) {
            if (fragment.watchLocations != null && fragment.watchLocations.size() != 0) {
                fragment.refreshMarkers(fragment.watchLocations, false, true);
            }
        } else if (refreshType.equals(fragment.TYPE_ONCLICK)) {
            fragment.zoomLevel = 16;
            if (fragment.watchLocations != null && fragment.watchLocations.size() != 0) {
                fragment.refreshMarkers(fragment.watchLocations, true, true);
            }
        }
        // The analytics event is sent on every successful load, whatever the refresh type.
        MobclickAgent.onEvent(fragment.getActivity(), "Number_of_positioning_module");
    }
}
