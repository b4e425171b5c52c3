/*
 * Handles taps on PositionFragment's head grid. It records the tapped position as the selected
 * index. For an entry with a position fix, it reloads the watch list in TYPE_ONCLICK mode, so
 * WatchListCallback redraws the map and centers it on that entry. For an entry without a fix, it
 * updates the info panel and the grid highlight directly.
 */
package com.raldarel.watch.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.LatLonPoint;
import com.raldarel.watch.entity.LocationUserInfoEntity;
import com.raldarel.watch.utils.CMethod;
import com.raldarel.watch.utils.L;

class ItemClickListener implements AdapterView.OnItemClickListener {
    private final PositionFragment fragment;

    ItemClickListener(PositionFragment positionFragment) {
        fragment = positionFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CMethod.isFastDoubleClick()) {
            // 禁止快速点击
            return;
        }
        // The index is set before the reload so that WatchListCallback shows and centers on this
        // entry.
        fragment.selectedIndex = position;
        LocationUserInfoEntity entity = fragment.locationUsers.get(position);
        LatLonPoint addresLatLonPoint = new LatLonPoint(entity.getLatLng().latitude, entity.getLatLng().longitude);
        // A latitude of 0 means no fix. Such an entry has no marker to center on, and
        // showWatchInfo shows the failure text for it.
        if (addresLatLonPoint.getLatitude() != 0) {
            L.log("mMap.getCameraPosition().zoom+2==" + fragment.aMap.getCameraPosition().zoom + "2");
            fragment.requestWatches(fragment.TYPE_ONCLICK);
        } else {
            fragment.showWatchInfo(entity.getNickName(), (entity.getWatchID()).equals(fragment.selfWatchId), entity.getHeadView(), addresLatLonPoint, entity.getPhone(), entity.getWatchID(), entity.getIp(), entity.getPort(), entity.getIsManager());
            fragment.adapter.setData(fragment.locationUsers, fragment.selectedIndex);
        }
    }
}
