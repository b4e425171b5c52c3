/*
 * Home screen that hosts the map fragment and feeds it two streams: watch replies broadcast by
 * MySocketUtils, and the phone's own GPS fixes. Replies arrive through messageReceiver, which is
 * registered in onCreate and unregistered in onDestroy. They reach the fragment's handleCode only
 * while CMethod.homeMSGReceiverOpen is true. GPS updates run between onResume and onPause, and
 * each fix is converted, stored in AppInfo and rebroadcast. The tools button opens
 * WatchToolsActivity for the first locally stored watch.
 */
package com.raldarel.watch.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.raldarel.watch.BaseActivity;
import com.raldarel.watch.R;
import com.raldarel.watch.entity.AppInfo;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.fragment.PositionFragment;
import com.raldarel.watch.message.MySocketUtils;
import com.raldarel.watch.utils.CMethod;
import com.raldarel.watch.utils.WatchUtils;

import java.util.List;

/**
 * 首页：显示地图界面，把手表的应答和手机的定位交给它，并可打开第一块手表的工具
 */
public class HomeActivity extends BaseActivity implements LocationListener {

    private PositionFragment positionFragment;
    private LocationManager locationManager;

    /**
     * Receives every reply line from MySocketUtils. positionFragment is assigned before this
     * receiver is registered in onCreate, so it is set by the time a reply arrives.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CMethod.homeMSGReceiverOpen) {
                positionFragment.handleCode(intent.getStringExtra("key_message_content"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The fragment must exist before the receiver is registered and before onResume calls
        // onFragmentResume.
        positionFragment = new PositionFragment();
        getFragmentManager().beginTransaction().add(R.id.home_container, positionFragment).commit();
        registerReceiver(messageReceiver, new IntentFilter(MySocketUtils.ACTION_MESSAGE_RECEIVE));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        findViewById(R.id.home_watch_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Watch> watches = WatchUtils.getLocalWatches();
                // Nothing opens when no watch is stored or when the query failed and returned
                // null.
                if (watches != null && watches.size() > 0) {
                    Intent intent = new Intent(HomeActivity.this, WatchToolsActivity.class);
                    intent.putExtra("WatchEntity_key", watches.get(0));
                    intent.putExtra("key_watch_position", 1);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        positionFragment.onFragmentResume();
        try {
            // Asks for fixes at most every 10000 ms and only after 10 m of movement. The call
            // throws SecurityException when location permission is missing.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
        } catch (SecurityException e) {
            // Without permission, this asks for location and contacts permissions with request
            // code 1. Updates are not requested again here, so they start only on a later
            // onResume.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops GPS updates while the screen is hidden, matching the request made in onResume.
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /** 手机的 GPS 定位换成地图坐标，存到 AppInfo 并通知地图界面 */
    @Override
    public void onLocationChanged(Location location) {
        // The raw fix is given as GPS type so the converter maps it into the map library's
        // coordinate system. AppInfo and the broadcast both carry the converted values.
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(location.getLatitude(), location.getLongitude()));
        LatLng latLng = converter.convert();
        AppInfo.getInstace().setLocation(latLng.latitude, latLng.longitude);
        // Receivers of position_refresh_receiver get the converted coordinates as doubles under
        // position_lat and position_lon.
        Intent intent = new Intent("position_refresh_receiver");
        intent.putExtra("position_lat", latLng.latitude);
        intent.putExtra("position_lon", latLng.longitude);
        sendBroadcast(intent);
    }
}
