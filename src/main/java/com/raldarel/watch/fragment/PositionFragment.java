/*
 * Shows the user and each bound watch on an AMap map, with a head grid to pick one entry and a
 * panel with its name, address and actions. Watch lists come from local storage when the view is
 * created, and from WatchUtils.loadWatches on resume, grid or marker taps, or the refresh
 * broadcast. WatchListCallback feeds each result through buildLocationList, showWatchInfo and
 * refreshMarkers. locationUsers holds the entries with the user at index 0; selectedIndex, grid
 * positions and marker snippets all index into it. Addresses are reverse-geocoded asynchronously,
 * matched against addressPoint and cached per watch.
 */
package com.raldarel.watch.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.CoordinateConverter.CoordType;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.R;
import com.raldarel.watch.activity.SafeFenceListActivity;
import com.raldarel.watch.adapter.MapChildsHeadGirdViewAdapter;
import com.raldarel.watch.cviews.SwipeRefreshLayout;
import com.raldarel.watch.entity.AppInfo;
import com.raldarel.watch.entity.LocationUserInfoEntity;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.User;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.message.MySocketUtils;
import com.raldarel.watch.utils.CMethod;
import com.raldarel.watch.utils.L;
import com.raldarel.watch.utils.LastLoginUtils;
import com.raldarel.watch.utils.LoadingDialog;
import com.raldarel.watch.utils.ParentHeadViewUtils;
import com.raldarel.watch.utils.PhoneSPUtils;
import com.raldarel.watch.utils.T;
import com.raldarel.watch.utils.UserUtils;
import com.raldarel.watch.utils.WatchUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PositionFragment extends BaseFragment implements OnClickListener, OnGeocodeSearchListener {

    private static PositionFragment instance = null;

    private ImageView safeFenceIcon;

    private TextView addressText;
    private TextView nameText;
    private ImageView headImage;
    private Button phoneButton;
    private Button locateButton;
    private TextView updateTimeText;

    /**
     * 创建地址名称
     */
    private GeocodeSearch geocodeSearch;

    /**
     * Watch ID given to the user's own entry; comparisons against it tell the user apart from a
     * watch.
     */
    String selfWatchId = "0001";
    private String watchId;
    private View rootView;

    private int rotateIndex = 0;
    private String phone = "";
    MySocketUtils socketUtils;
    private boolean isManager = true;
    private String watchIp;
    private int watchPort;
    private PhoneSPUtils spUtils;
    /**
     * Maps a watch ID to a map from point to address text. onRegeocodeSearched replaces a watch's
     * inner map, so at most one point per watch is kept.
     */
    private HashMap<String, HashMap<LatLonPoint, String>> addressCache = new HashMap<String, HashMap<LatLonPoint, String>>();
    /**
     * The point whose address the panel shows; onRegeocodeSearched drops an answer for any other
     * point, such as that of a watch selected before.
     */
    private LatLonPoint addressPoint;
    private GridView gridView;
    MapChildsHeadGirdViewAdapter adapter;
    /**
     * Index 0 is the user and the watches follow in load order. buildLocationList replaces this
     * list and returns the same object into watchLocations.
     */
    List<LocationUserInfoEntity> locationUsers;
    List<LocationUserInfoEntity> watchLocations;
    /**
     * User position at the last successful load; RefreshReceiver compares broadcast coordinates
     * against it.
     */
    double lastLatitude;
    double lastLongitude;
    /**
     * Index into locationUsers of the highlighted entry; it is the same value that marker snippets
     * carry.
     */
    int selectedIndex = 0;
    /**
     * Refresh modes passed to requestWatches; WatchListCallback picks its redraw and camera
     * behavior from them by equals.
     */
    String TYPE_ONCLICK = "TYPE_ONCLICK";
    String TYPE_RECEIVER = "TYPE_RECEIVER";
    String TYPE_ALL = "TYPE_ALL";
    private LoadingDialog loadingDialog;
    /**
     * 设置 下拉刷新
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /*#########################  地图相关  #######################################*/
    private MapView mapView;
    AMap aMap;
    /**
     * Zoom used when centering on a tapped entry; WatchListCallback sets it to 16 for
     * TYPE_ONCLICK.
     */
    float zoomLevel;
    /**
     * Distance steps in metres for the zoom choice in drawMarkers. The higher the step that is
     * passed, the lower the zoom, from 19 down to 3.
     */
    private static final int[] DISTANCE_STEPS = {10, 25, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 30000, 50000, 100000, 200000, 500000, 1000000};

    /**
     * Converts a raw GPS coordinate into AMap's coordinate system so that watch positions line up
     * with the map; the user's own position is used as given.
     */
    private LatLng convertToAmap(LatLng sorceLatLng) {
        CoordinateConverter converter = new CoordinateConverter(getActivity());
        converter.from(CoordType.GPS);
        L.log("原经纬度：lat==" + sorceLatLng.latitude + ",lng==" + sorceLatLng.longitude);
        converter.coord(sorceLatLng);
        LatLng desLatLng = converter.convert();
        L.log("转换后经纬度：lat==" + desLatLng.latitude + ",lng==" + desLatLng.longitude);
        return desLatLng;
    }

    /**
     * 根据当前位置 和 关联列表 生成 聚焦列表
     */
    List<LocationUserInfoEntity> buildLocationList(double latitude, double longitude, List<Watch> watches) {
        // The given position is saved as the user's location first, so getCurrentLocation can fall
        // back to it later.
        User mUser = BaseApplication.getUser();
        User user_loaction = new User();
        user_loaction.userID = mUser.userID;
        user_loaction.latitude = latitude;
        user_loaction.longitude = longitude;
        UserUtils.saveLocation(user_loaction);

        LatLng latLng_me = new LatLng(latitude, longitude);
        locationUsers = new ArrayList<>();
        LocationUserInfoEntity locationUserInfoEntity = new LocationUserInfoEntity();
        locationUserInfoEntity.setLatLng(latLng_me);
        locationUserInfoEntity.setNickName("我");
        locationUserInfoEntity.setWatchID(selfWatchId);
        locationUserInfoEntity.setPhone("");
        locationUserInfoEntity.setIsManager(0);
        // The user's head image follows the relation of the first watch, falling back to the
        // manager images when none matches.
        int headViewID = ParentHeadViewUtils.getHeadView(watches.get(0).getRelation());
        int headViewIDLight = ParentHeadViewUtils.getHeadViewPress(watches.get(0).getRelation());
        if (headViewID == 0) {
            headViewID = R.drawable.manager_img;
        }
        if (headViewIDLight == 0) {
            headViewIDLight = R.drawable.manager_img_light;
        }
        locationUserInfoEntity.setHeadView(headViewID);
        locationUserInfoEntity.setHeadView_press(headViewIDLight);
        locationUsers.add(locationUserInfoEntity);

        if (watches.size() != 0) {
            for (int i = 0; i < watches.size(); i++) {
                // Watch coordinates arrive as strings; they are parsed here and converted from GPS
                // to AMap coordinates before being stored.
                double child_lat = Double.parseDouble(watches.get(i).getLat());
                double child_lng = Double.parseDouble(watches.get(i).getLon());
                L.log("position_child------(" + i + ")--->child_lat==" + child_lat + "------child_lng" + child_lng);
                LatLng latLng_child = new LatLng(child_lat, child_lng);

                LocationUserInfoEntity locationUserInfo = new LocationUserInfoEntity();
                locationUserInfo.setLatLng(convertToAmap(latLng_child));
                locationUserInfo.setWatchID(watches.get(i).getWatchID());
                locationUserInfo.setNickName(watches.get(i).getNickName());
                locationUserInfo.setPhone(watches.get(i).getPhone());
                locationUserInfo.setSex(Integer.parseInt(watches.get(i).getSex()));
                locationUserInfo.setIsManager(watches.get(i).isManage() ? 1 : 0);
                locationUserInfo.setIp(watches.get(i).getIp());
                locationUserInfo.setPort(watches.get(i).getPort());
                // Sex "0" picks the boy images, as on the tools screen; any other value picks the girl images.
                if (watches.get(i).getSex().equals("0")) {
                    locationUserInfo.setHeadView(R.drawable.mylocation_boy);
                    locationUserInfo.setHeadView_press(R.drawable.mylocation__boy_light);
                } else {
                    locationUserInfo.setHeadView(R.drawable.mylocation_girl);
                    locationUserInfo.setHeadView_press(R.drawable.mylocation__girl_light);
                }
                locationUsers.add(locationUserInfo);
            }
        }
        // Pushes the new list to the grid; on the first call this also selects an entry and shows
        // it.
        updateHeadAdapter();
        return locationUsers;
    }

    /**
     * 根据对象数据 设置当前可见手表 数据显示
     */
    final void showWatchInfo(String name, boolean isSelfLocation, int imgHeadID, LatLonPoint addresLatLonPoint, String phone, String watchId, String watchIp, int watchPort, int isManager) {
        nameText.setText(name);
        addressText.setText("正在搜索地址...");
        // The user's own entry has no phone, locate or safe fence actions, so those controls are
        // hidden. Only a watch entry stores the IP, port, phone and manager flag that onClick uses
        // later.
        if (isSelfLocation) {
            phoneButton.setVisibility(View.GONE);
            locateButton.setVisibility(View.GONE);
            safeFenceIcon.setVisibility(View.GONE);
            this.watchId = selfWatchId;
        } else {
            this.isManager = (isManager == 1) ? true : false;
            phoneButton.setVisibility(View.VISIBLE);
            locateButton.setVisibility(View.VISIBLE);
            safeFenceIcon.setVisibility(View.VISIBLE);
            this.watchId = watchId;
            this.watchIp = watchIp;
            this.watchPort = watchPort;
            this.phone = phone;
        }
        if (imgHeadID != 0) {
            headImage.setImageResource(imgHeadID);
        }
        // Clearing addressPoint makes onRegeocodeSearched drop any answer still pending for a
        // point shown earlier.
        if (addresLatLonPoint.getLatitude() == 0) {
            addressPoint = null;
            addressText.setText("地理位置获取失败");
        } else {
            showAddress(addresLatLonPoint);
        }
    }


    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("position_refresh_receiver");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    final void requestWatches(final String refreshType) {
        // Broadcast-driven refreshes show no refresh indicator; the user-initiated types do.
        if (!refreshType.equals(TYPE_RECEIVER)) {
            swipeRefreshLayout.startRefreshing();
        }
        // A load starts only when a user ID is set. Its result arrives in WatchListCallback, which
        // also stops the refresh indicator.
        if (BaseApplication.getUser().userID != null) {
            WatchUtils.loadWatches(getActivity(), BaseApplication.getUser().userID, new WatchListCallback(this, refreshType));
        }
    }

    final void refreshMarkers(List<LocationUserInfoEntity> markers, boolean onclick, boolean animation) {
        // Clearing first removes every marker from the previous draw, so repeated refreshes do not
        // stack markers.
        aMap.clear();
        drawMarkers(markers, onclick, animation);
    }

    private void unregisterRefreshReceiver() {
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private void initMap() {
        // The map is fetched once, and later calls keep the same AMap instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            try {
                //聚焦缩放控制按钮 开启或关闭
                aMap.getUiSettings().setZoomControlsEnabled(false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取当前位置
     * 如果 定位结果为0  则提供 上一次保留的位置信息
     */
    final LatLng getCurrentLocation() {

        // Each coordinate falls back separately, with 0 meaning unknown. The order is the live fix
        // from AppInfo, then the in-memory user's saved position when its latitude is above 0,
        // then the user row in the database. For example, a live latitude of 0 with a saved
        // latitude of 39.9 yields 39.9.
        double lat_mylocation = AppInfo.getInstace().getLatitude();
        double lng_mylocation = AppInfo.getInstace().getLongitude();
        User currentUser = BaseApplication.getUser();
        if (null != currentUser && currentUser.latitude > 0) {
            lat_mylocation = (lat_mylocation == 0) ? currentUser.latitude : lat_mylocation;
            lng_mylocation = (lng_mylocation == 0) ? currentUser.longitude : lng_mylocation;
        }
        DbHelper<User> dbHelper = new DbHelper<User>(BaseApplication.getContext(), User.class);
        List<User> result = dbHelper.queryForEq("userID", currentUser.userID);
        if (null != result && result.size() > 0) {
            User tempUser = result.get(0);
            lat_mylocation = (lat_mylocation == 0) ? tempUser.latitude : lat_mylocation;
            lng_mylocation = (lng_mylocation == 0) ? tempUser.longitude : lng_mylocation;
        }
        return new LatLng(lat_mylocation, lng_mylocation);
    }

    private void updateHeadAdapter() {
        // Later calls only refresh the data and keep selectedIndex. The first call creates the
        // adapter, selects index 1 when the list has entries (the first watch after the user), and
        // fills the panel for it.
        if (adapter != null) {
            adapter.setData(locationUsers, selectedIndex);
        } else {
            adapter = new MapChildsHeadGirdViewAdapter(getActivity(), locationUsers);
            gridView.setAdapter(adapter);
            selectedIndex = (locationUsers != null && locationUsers.size() > 0) ? 1 : 0;
            adapter.setData(locationUsers, selectedIndex);

            LocationUserInfoEntity entity = locationUsers.get(selectedIndex);
            LatLonPoint addresLatLonPoint = new LatLonPoint(entity.getLatLng().latitude, entity.getLatLng().longitude);
            showWatchInfo(entity.getNickName(), (entity.getWatchID()).equals(selfWatchId), entity.getHeadView(), addresLatLonPoint, entity.getPhone(), entity.getWatchID(), entity.getIp(), entity.getPort(), entity.getIsManager());
        }
        // A new listener is set on every call; it reads the fragment's fields at tap time.
        gridView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * 获取更新时间
     */
    private String getUpdateTimeText() {
        // Builds text such as 更新:14:05 from the current time as 24-hour hours and minutes.
        StringBuffer text = new StringBuffer();
        text.append("更新:");
        SimpleDateFormat sp = new SimpleDateFormat("HH:mm");
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        text.append(sp.format(date));
        return text.toString();
    }

    /**
     * 当 地图重新 显示的时候 刷新手表位置
     */
    @Override
    public void onFragmentResume() {
        super.onResume();
        L.log("PositionFragment mMapView.onResume();");
        mapView.onResume();
        // TYPE_ALL reloads the watches and, once the list arrives, animates the camera to frame
        // all fixed points.
        requestWatches(TYPE_ALL);
    }

    /**
     * 逆编码获取地址名称
     */
    public void showAddress(final LatLonPoint latLonPoint) {
        // Set before any lookup so onRegeocodeSearched can tell this request's answer from older
        // ones.
        addressPoint = latLonPoint;

        // A cache hit needs a watch ID and a stored non-empty address for this exact point.
        // Anything else asks the geocoder, whose answer arrives in onRegeocodeSearched.
        if (CMethod.isEmpty(watchId) || null == addressCache || null == addressCache.get(watchId)
                || CMethod.isEmpty(addressCache.get(watchId).get(latLonPoint))) {

            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F,
                    GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocodeSearch.getFromLocationAsyn(query);
        } else {
            addressText.setText(addressCache.get(watchId).get(latLonPoint));
        }
    }

    @Override
    public void handleCode(String code) {
        super.handleCode(code);
        L.log("code===" + code);
        // Replies to the locate command sent from onClick close the loading dialog. A reply
        // containing *39*0 also shows a toast saying the watch is offline.
        if (code.contains("*39*0")) {
            loadingDialog.dismissLoading();
            Toast.makeText(getActivity(), "手表不在线", Toast.LENGTH_SHORT).show();
        } else if (code.contains("4*7*1")) {
            loadingDialog.dismissLoading();
        }
    }

    /**
     * 描绘位置 marker 并移动地图视角
     */
    public void drawMarkers(List<LocationUserInfoEntity> locationUserInfos, boolean onclick, boolean animation) {

        // Only entries with a fix (latitude not 0) count toward the zoom and the center.
        List<LatLng> listLatLng = new ArrayList<LatLng>();
        for (int i = 0; i < locationUserInfos.size(); i++) {
            if (locationUserInfos.get(i).getLatLng().latitude != 0) {
                listLatLng.add(locationUserInfos.get(i).getLatLng());
            }
        }
        int numAveragePostion = 0;
        double latitude_Average = 0;
        double longitude_Average = 0;
        double max_destance = 0;
        // Each point is compared with the next one, and the last with the first. So max_destance
        // is the largest gap between neighbours in list order, not over all pairs. A single point
        // is compared with itself and gives 0.
        for (int i = 0; i < listLatLng.size(); i++) {
            // 与下一个位置比较，最后一个与第一个比较
            int secondIndex = i + 1 == listLatLng.size() ? 0 : i + 1;
            LatLng latLng_first = listLatLng.get(i);
            LatLng latLng_second = listLatLng.get(secondIndex);

            if (latLng_first.latitude != 0 && latLng_second.latitude != 0) {
                double destance = AMapUtils.calculateLineDistance(latLng_first, latLng_second);
                max_destance = (destance >= max_destance) ? destance : max_destance;
                L.log("max_destance====" + max_destance);
                longitude_Average += listLatLng.get(i).longitude;
                latitude_Average += listLatLng.get(i).latitude;
                numAveragePostion++;
            }
        }

        // With no distance, as for a single point, zoom stays 16. Otherwise the highest step below
        // max_destance / 2.5 decides. For 1000 m, 400 passes 200 (index 4) but not 500, so zoom is
        // 19 - 4 = 15.
        int zoom = 16;
        for (int i = 0; i < DISTANCE_STEPS.length; i++) {
            if (max_destance != 0 && (max_destance / 2.5) > DISTANCE_STEPS[i]) {
                zoom = 19 - i;
            }
        }

        // The center is the plain mean of the fixed points' latitudes and longitudes. With no
        // fixed point there is no center, and the camera stays where it is.
        LatLng latLngCenter = null;
        if (numAveragePostion != 0) {
            latLngCenter = new LatLng(latitude_Average / numAveragePostion, longitude_Average / numAveragePostion);
        }


        // Without animation the camera stays where it is. With onclick it centers on the selected
        // entry at zoomLevel; otherwise it frames all the points, if any has a fix.
        if (animation) {
            // The list passed in is the same object as locationUsers, so selectedIndex addresses
            // the drawn entries.
            if (onclick) {
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(locationUsers.get(selectedIndex).getLatLng(), zoomLevel, 0, 0));
                aMap.animateCamera(cameraUpdate);
            } else if (latLngCenter != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(latLngCenter, zoom, 0, 0));
                aMap.animateCamera(cameraUpdate);

            }
        }

        for (int i = 0; i < locationUserInfos.size(); i++) {
            // Each marker icon is a bitmap rendered from an inflated head view. The snippet stores
            // the entry index for MarkerClickListener.
            View import_view = LayoutInflater.from(getActivity()).inflate(R.layout.map_position_head_iv_import, null);
            ImageView head_view_map = import_view.findViewById(R.id.head_view_position);
            head_view_map.setImageResource(locationUserInfos.get(i).getHeadView());


            MarkerOptions markerOptions = new MarkerOptions();
            if (locationUserInfos.get(i).getLatLng().latitude != 0) {
                markerOptions.title(locationUserInfos.get(i).getNickName())
                        .position(locationUserInfos.get(i).getLatLng()).snippet(i + "")
                        .icon(BitmapDescriptorFactory.fromBitmap(CMethod.getViewBitmap(import_view)));
                aMap.addMarker(markerOptions);
            }

        }

        // The update time shows whenever there are entries, even if none of them had a fix.
        if (locationUserInfos != null && locationUserInfos.size() > 0) {
            L.log("getUpdateTime()==" + getUpdateTimeText());
            updateTimeText.setText(getUpdateTimeText());
        } else {
            updateTimeText.setText("");
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (CMethod.isFastDoubleClick()) {
            // 禁止快速点击
            return;
        }
        switch (v.getId()) {
            case R.id.safe_fence_icon:
                // The failure text also serves as the sign that no address is known, so it must
                // match the text set in showWatchInfo and onRegeocodeSearched.
                if ("地理位置获取失败".equals(addressText.getText().toString())) {
                    T.show("暂时无法获取宝贝的地理位置!");
                } else {
                    //跳转 安全围栏界面
                    Intent intent = new Intent(getActivity(), SafeFenceListActivity.class);
                    Bundle bundle = new Bundle();
                    // The fence screen receives the selected entry and the address currently
                    // shown.
                    LocationUserInfoEntity userInfoEntity = locationUsers.get(selectedIndex);
                    bundle.putParcelable("key_safe_frence", userInfoEntity);
                    intent.putExtras(bundle);
                    intent.putExtra("safe_fence_address", addressText.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.watch_phone:
                L.log("watch_phone" + phone);
                String[] phoneArray = new String[]{"北苑", "国贸", "四惠", "西小口", "五道口", "海淀"};
                rotateIndex = rotateIndex % phoneArray.length;
                rotateIndex++;
                break;
            case R.id.watch_id:
                L.log("watch_id" + watchId);
                // isManager was set by showWatchInfo for the last watch shown. handleCode closes
                // the loading dialog when a reply arrives.
                if (isManager) {
                    loadingDialog.showLoading("发送指令中...", 5000);
                    MySocketUtils mySocketUtils = new MySocketUtils(getActivity().getApplicationContext());
                    LastLoginUtils lastLoginUtils = new LastLoginUtils(getActivity());
                    Watch watch = new Watch();
                    watch.setIp(watchIp);
                    watch.setPort(watchPort);
                    watch.setWatchID(watchId);
                    // The command goes to the IP and port stored by showWatchInfo, together with
                    // the last login from LastLoginUtils.
                    mySocketUtils.sendLocateCommand(watch, lastLoginUtils.getLastLogin());
                } else {
                    Toast.makeText(getActivity(), "没有管理员权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log("PositionFragment---onCreate");
        registerRefreshReceiver();
        // WaitTask uses socketUtils after each load to contact each watch.
        socketUtils = new MySocketUtils(getActivity());
        spUtils = new PhoneSPUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A root kept from an earlier view is detached from its old parent before a new one is
        // inflated. If inflation throws InflateException, the earlier root is returned, which is
        // null the first time.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.position_fragment, container, false);
        } catch (InflateException e) {
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterRefreshReceiver();
        L.log("PositionFragmentmMapView.onDestroy()");
        // MapView needs the host's lifecycle events forwarded, as also done in onPause,
        // onSaveInstanceState and onFragmentResume.
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onPause() {
        super.onPause();
        L.log("PositionFragmentmMapView.onPause()");
        mapView.onPause();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Answers for any point other than addressPoint are dropped, including every answer after
        // addressPoint was cleared. A null result passes this check and ends in the failure text.
        if (result != null && !result.getRegeocodeQuery().getPoint().equals(addressPoint)) {
            return;
        }
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                // An empty address becomes the failure text, and any other address gets 附近
                // appended. The result is cached in both cases.
                if (addressName.equals("")) {
                    addressName = "地理位置获取失败";
                } else {
                    addressName += "附近";
                }
                L.log("addressName==" + addressName);
                addressText.setText(addressName);
                // A new inner map replaces this watch's earlier entries. It is keyed by the query
                // point, which is this watch's, so showAddress finds it for the same point.
                HashMap<LatLonPoint, String> resultMap = new HashMap<LatLonPoint, String>();
                resultMap.put(result.getRegeocodeQuery().getPoint(), addressName);
                addressCache.put(this.watchId, resultMap);
            } else {
                addressText.setText("地理位置获取失败");

                L.log("无结果");
            }
        } else if (rCode == 27) {

            addressText.setText("地理位置获取失败");
            L.log("网络错误");
        } else if (rCode == 32) {

            addressText.setText("地理位置获取失败");
            L.log("错误的kEy");
        } else {

            addressText.setText("地理位置获取失败");
            L.log("其他错误");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters below. The views and geocodeSearch must exist before buildLocationList,
        // because its first updateHeadAdapter call reaches showWatchInfo and showAddress.
        loadingDialog = new LoadingDialog(getActivity());

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_bright);

        safeFenceIcon = view.findViewById(R.id.safe_fence_icon);
        safeFenceIcon.setOnClickListener(this);
        L.logWithTag("PositionFragment", "Position  on view crteate111");

        View titleView = view.findViewById(R.id.title);
        TextView titleText = titleView.findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.position));
        RelativeLayout safeFenceLayout = view.findViewById(R.id.safe_fence);
        safeFenceLayout.setOnClickListener(this);
        gridView = view.findViewById(R.id.position_gridview);

        addressText = view.findViewById(R.id.street_bottom_address);
        nameText = view.findViewById(R.id.watch_name);
        headImage = view.findViewById(R.id.watch_heard);
        phoneButton = view.findViewById(R.id.watch_phone);
        locateButton = view.findViewById(R.id.watch_id);
        updateTimeText = view.findViewById(R.id.position_update_text);

        phoneButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);

        /**
         * 设置地图显示
         */
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // initMap must run after mapView.onCreate, since it fetches the AMap from the view.
        initMap();
        geocodeSearch = new GeocodeSearch(getActivity());
        geocodeSearch.setOnGeocodeSearchListener(this);
        LatLng currentLatLng = getCurrentLocation();
        double latitude = currentLatLng.latitude;
        double longitude = currentLatLng.longitude;

        // Locally stored watches give an immediate first picture; fresh data comes when
        // onFragmentResume reloads with TYPE_ALL.
        List<Watch> watches = WatchUtils.getLocalWatches();

        if (watches != null && watches.size() != 0) {
            watchLocations = buildLocationList(latitude, longitude, watches);
            drawMarkers(watchLocations, false, true);

        }
        aMap.setOnMarkerClickListener(new MarkerClickListener(this));
    }
}
