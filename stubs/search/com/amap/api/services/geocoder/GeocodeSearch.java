/*
 * Stand-in for the AMap search SDK's GeocodeSearch (stubs/: the served search SDK answers only
 * through AMap's online service). Reverse geocoding runs here for real over a small place table
 * in AMap coordinates: the nearest place within the query's radius, rCode 0; none that near, an
 * empty address. The answer comes on the main thread, as the SDK's does.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final Object[][] PLACES = {
            {"北京市朝阳区建国门外大街国贸", 39.90870, 116.46050},
            {"北京市东城区天安门广场", 39.90340, 116.39770},
            {"北京市海淀区成府路五道口", 39.99250, 116.33760},
            {"北京市朝阳区北苑路北苑", 40.04060, 116.42420},
            {"上海市黄浦区人民广场", 31.23040, 121.47370},
    };

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * The context is ignored in this stub, unlike the SDK's GeocodeSearch, which uses it for its
     * online lookups.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        String name = "";
        double nearest = query.getRadius();
        for (Object[] place : PLACES) {
            double d = distance(query.getPoint(), (Double) place[1], (Double) place[2]);
            if (d <= nearest) {
                nearest = d;
                name = (String) place[0];
            }
        }
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(name));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(result, 0);
            }
        });
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint p, double lat, double lon) {
        double dLat = Math.toRadians(lat - p.getLatitude());
        double dLon = Math.toRadians(lon - p.getLongitude());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(p.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
