/*
 * Maps a tapped marker back to its list entry. drawMarkers stores each entry's index as the marker
 * snippet; it is parsed here into selectedIndex before a TYPE_ONCLICK reload centers the map on
 * that entry.
 */
package com.raldarel.watch.fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.raldarel.watch.utils.L;

class MarkerClickListener implements AMap.OnMarkerClickListener {
    private final PositionFragment fragment;

    MarkerClickListener(PositionFragment positionFragment) {
        fragment = positionFragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLonPoint addresLatLonPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
        try {
            if (addresLatLonPoint.getLatitude() != 0) {
                fragment.selectedIndex = Integer.parseInt(marker.getSnippet());
                fragment.requestWatches(fragment.TYPE_ONCLICK);
            }
        } catch (Exception e) {
            L.log(e.toString());
        }

        // Returning true reports the tap as handled, also when parsing the snippet throws and the
        // exception is only logged.
        return true;
    }
}
