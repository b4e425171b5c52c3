/*
 * Runs PositionFragment inside a real HomeActivity under Robolectric and checks what it draws,
 * shows and sends. Every test calls open() first. open() sets the phone's place, builds the
 * activity and swaps the fragment's AMap for one whose calls are recorded into markers and camera.
 * It then resumes the activity so the fragment reloads onto that recorded map. Tests act by taps,
 * broadcasts, simulated fixes or direct calls on the fragment's members, then check the recorded
 * map, the name and address views, started intents, toasts and the command strings the server's
 * gateway received.
 */
package com.raldarel.watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.raldarel.watch.AppTestBase;
import com.raldarel.watch.R;
import com.raldarel.watch.activity.HomeActivity;
import com.raldarel.watch.activity.SafeFenceListActivity;
import com.raldarel.watch.activity.WatchToolsActivity;
import com.raldarel.watch.entity.AppInfo;
import com.raldarel.watch.entity.LocationUserInfoEntity;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.utils.WatchUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PositionFragmentTest extends AppTestBase {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private PositionFragment fragment;
    /** what the fragment draws: the map renders nothing under Robolectric, so its calls are recorded */
    private final List<MarkerOptions> markers = new ArrayList<>();
    /**
     * Target and zoom of the last animateCamera call; tests set it to null beforehand to prove
     * that a step moved no camera.
     */
    private CameraPosition camera;

    /**
     * Opens HomeActivity with the phone at 国贸, and shows it again so that the map is reloaded.
     * The sends to the watches (a second apiece) run on an executor of this test's own.
     */
    private void open() throws Exception {
        // A fresh single thread replaces AsyncTask's executor, so background work runs for real,
        // one task at a time, and tests poll for its results with waitFor.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // Set before setup so that the fragment's very first load already has the phone's place.
        AppInfo.getInstace().setLocation(39.9087, 116.4605);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        fragment = (PositionFragment) home.getFragmentManager().findFragmentById(R.id.home_container);
        // AMap's delegate field is picked by its type, not by its name. The loop keeps the last
        // IAMap field; if none has that type, field 0 stays chosen and the cast below throws.
        Field field = AMap.class.getDeclaredFields()[0];
        for (Field f : AMap.class.getDeclaredFields()) {
            field = f.getType() == IAMap.class ? f : field;
        }
        field.setAccessible(true);
        IAMap map = (IAMap) field.get(fragment.aMap);
        // AMap's private IAMap constructor builds a second AMap around a dynamic proxy, and it
        // replaces fragment.aMap, so every map call the fragment makes passes through the handler
        // below.
        Constructor<AMap> constructor = AMap.class.getDeclaredConstructor(IAMap.class);
        constructor.setAccessible(true);
        fragment.aMap = constructor.newInstance(Proxy.newProxyInstance(IAMap.class.getClassLoader(), new Class<?>[]{IAMap.class},
                (proxy, method, args) -> {
                    // Options are recorded in call order, so markers.get(i) is the i-th marker
                    // drawn since the last clear.
                    if (method.getName().equals("addMarker")) {
                        markers.add((MarkerOptions) args[0]);
                    } else if (method.getName().equals("clear")) {
                        markers.clear();
                    } else if (method.getName().startsWith("animateCamera")) {
                        // Every animateCamera overload takes the CameraUpdate first, and its
                        // delegate's cameraPosition holds target and zoom; calls by other names,
                        // such as moveCamera, leave camera unchanged.
                        camera = ((CameraUpdate) args[0]).getCameraUpdateFactoryDelegate().cameraPosition;
                    }
                    // Each call still reaches the real map, so the values the fragment gets back,
                    // such as the Marker from addMarker, are real ones.
                    return method.invoke(map, args);
                }));
        // setup() already ran the first load on the unwrapped map; pausing and resuming makes the
        // fragment load again, this time recorded.
        controller.pause().resume();
        // Ready once a marker is drawn and the searching placeholder has been replaced, which
        // means the geocoder's main-thread answer has arrived.
        waitFor(() -> markers.size() > 0 && !address().equals("正在搜索地址..."));
    }

    private String address() {
        return ((TextView) home.findViewById(R.id.street_bottom_address)).getText().toString();
    }

    private String name() {
        return ((TextView) home.findViewById(R.id.watch_name)).getText().toString();
    }

    /**
     * Resource id the ImageView's drawable was created from, so adapter rows can be compared with
     * R.drawable ids.
     */
    private static int imageOf(Object view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private void tapStrip(int position) {
        GridView grid = home.findViewById(R.id.position_gridview);
        click(grid);
        // The item click passes no view and uses the position as the id, so the fragment has to
        // pick the entry from the position alone.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void openShowsEveryoneSelectsTheFirstWatchAndOpensItsTools() throws Exception {
        open();
        // Entry 0 is the phone, titled 我, and the watches follow in list order; each marker's
        // snippet holds its index, here 2 for w2.
        assertEquals("我", markers.get(0).getTitle());
        assertEquals("宝贝w2", markers.get(2).getTitle());
        assertEquals("2", markers.get(2).getSnippet());
        assertEquals("宝贝w1", name());
        assertEquals("北京市朝阳区建国门外大街国贸附近", address());
        GridView grid = home.findViewById(R.id.position_gridview);
        assertEquals(3, fragment.adapter.getCount());
        // Rows follow the same order: the phone, then w1, which is selected and has the light
        // image, then w2.
        assertEquals(R.drawable.father_img, imageOf(fragment.adapter.getView(0, null, grid)));
        assertEquals(R.drawable.mylocation__boy_light, imageOf(fragment.adapter.getView(1, null, grid)));
        assertEquals(R.drawable.mylocation_girl, imageOf(fragment.adapter.getView(2, null, grid)));

        click(home.findViewById(R.id.home_watch_tools));
        Intent tools = shadowOf(home).getNextStartedActivity();
        assertEquals(WatchToolsActivity.class.getName(), tools.getComponent().getClassName());
        assertEquals("w1", tools.<Watch>getParcelableExtra("WatchEntity_key").getWatchID());

        MapView mapView = home.findViewById(R.id.map);
        // Destroying the activity must clear MapView's private aMap field, which shows that the
        // map view was destroyed along with it.
        controller.pause().stop().destroy();
        Field destroyed = MapView.class.getDeclaredField("aMap");
        destroyed.setAccessible(true);
        assertEquals(null, destroyed.get(mapView));
    }

    @Test
    public void resumeReloadsTheListSendsToEachWatchAndFramesAllMarkers() throws Exception {
        // w3 is bound on the server but removed from the local store, so it can only appear if
        // resuming fetches the list from the backend.
        WatchUtils.deleteWatch(bind("u1", "w3", "1", false, 50, 0, "39.9925", "116.3376"));
        open();
        waitFor(() -> markers.size() == 4);
        assertEquals(4, fragment.adapter.getCount());
        // Four markers means the phone and three watches; framing all of them gives zoom 11.
        assertEquals(11, camera.zoom, 0.01);
        // Every watch, including the one just fetched, must get a 40 command; the test waits on w3
        // and then expects the other two as well.
        waitFor(() -> server.gateway.commands.contains("u1*w3*40"));
        assertTrue(server.gateway.commands.containsAll(List.of("u1*w1*40", "u1*w2*40")));
    }

    @Test
    public void drawMarkersZoomsByTheLargestNeighbourGapAndLeavesOutEntriesWithoutAFix() throws Exception {
        open();
        LocationUserInfoEntity a = new LocationUserInfoEntity();
        a.setLatLng(new LatLng(39.90, 116.40));
        LocationUserInfoEntity b = new LocationUserInfoEntity();
        // b lies 3000 m north of a, taking 111195 m per degree of latitude; none, at 0,0, counts
        // as having no fix.
        b.setLatLng(new LatLng(39.90 + 3000 / 111195.0, 116.40));
        LocationUserInfoEntity none = new LocationUserInfoEntity();
        none.setLatLng(new LatLng(0, 0));
        markers.clear();
        fragment.drawMarkers(List.of(a, none, b), false, true);
        // A largest neighbour gap of 3000 m gives zoom 13, and the camera aims at the midpoint,
        // 1500 m north of a.
        assertEquals(13, camera.zoom, 0.01);
        assertEquals(39.90 + 1500 / 111195.0, camera.target.latitude, 1e-6);
        // Snippets keep each entry's index in the list passed in, so leaving out none gives 0 and
        // 2, not 0 and 1.
        assertEquals(List.of("0", "2"), List.of(markers.get(0).getSnippet(), markers.get(1).getSnippet()));
        fragment.drawMarkers(List.of(a), false, true);
        // A single located entry has no gap and gets the close-up zoom of 16.
        assertEquals(16, camera.zoom, 0.01);
        camera = null;
        fragment.drawMarkers(List.of(none), false, true);
        // When no entry has a fix, the camera is not animated at all.
        assertEquals(null, camera);
    }

    @Test
    public void stripAndMarkerTapsSelectAndCenterOnAFixOrShowOnlyThePanel() throws Exception {
        // w3 is bound at 0,0, so it has no fix; the entries are the phone, w1, w2 and w3.
        bind("u1", "w3", "1", false, 50, 0, "0", "0");
        open();
        tapStrip(2);
        waitFor(() -> "宝贝w2".equals(name()));
        // Selecting a located entry centres the camera on it at zoom 16.
        assertEquals(16, camera.zoom, 0.01);
        assertEquals(fragment.locationUsers.get(2).getLatLng(), camera.target);

        camera = null;
        tapStrip(3);
        assertEquals("宝贝w3", name());
        // Selecting w3, which has no fix, shows its name and the failure address at once and keeps
        // index 3.
        assertEquals("地理位置获取失败", address());
        assertEquals(3, fragment.selectedIndex);
        // Idling the main looper proves that no camera move was queued for it either.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, camera);

        // A marker click is resolved by its snippet, here 1 for w1, and centres the camera on that
        // entry.
        new MarkerClickListener(fragment).onMarkerClick(fragment.aMap.addMarker(
                new MarkerOptions().position(fragment.locationUsers.get(1).getLatLng()).snippet("1")));
        waitFor(() -> "宝贝w1".equals(name()));
        assertEquals(fragment.locationUsers.get(1).getLatLng(), camera.target);
    }

    @Test
    public void theSelectionIsClampedWhenTheListShrinks() throws Exception {
        bind("u1", "w3", "1", false, 50, 0, "0", "0");
        open();
        // Select w3, the last of four entries, and then deliver a list that holds only w1 and w2.
        fragment.selectedIndex = 3;
        new WatchListCallback(fragment, fragment.TYPE_RECEIVER).onSuccess(WatchUtils.getLocalWatches().subList(0, 2));
        // Three entries remain, so index 3 is clamped to the last one, 2, and w2's name is shown.
        assertEquals(2, fragment.selectedIndex);
        assertEquals("宝贝w2", name());
    }

    @Test
    public void aPhoneFixReloadsOnlyWhenThePhoneMoved() throws Exception {
        // Fine location is granted so the fragment can receive the simulated GPS fix below.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        waitFor(() -> fragment.lastLatitude == 39.9087);
        // AppInfo now holds another place, so a reload would move lastLatitude there; a broadcast
        // that repeats the old coordinates must not trigger one.
        AppInfo.getInstace().setLocation(39.95, 116.45);
        Intent same = new Intent("position_refresh_receiver").putExtra("position_lat", 39.9087).putExtra("position_lon", 116.4605);
        home.sendBroadcast(same);
        // The sleep and the idle give a wrongly triggered reload time to run before the check.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(39.9087, fragment.lastLatitude, 0);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.99);
        fix.setLongitude(116.33);
        // A real move reported by the location manager must cause a reload; lastLatitude then
        // equals the position stored in AppInfo and lies within 0.01 of the fix.
        shadowOf((LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> fragment.lastLatitude != 39.9087);
        assertEquals(AppInfo.getInstace().getLatitude(), fragment.lastLatitude, 0);
        assertEquals(39.99, fragment.lastLatitude, 0.01);
    }

    @Test
    public void addressesAreLookedUpWithNearbyAppendedCachedPerWatchOrSaidToFail() throws Exception {
        open();
        LatLng w1 = fragment.locationUsers.get(1).getLatLng();
        // A found address gains the suffix 附近; at 10,10 no place lies within the query radius, so
        // the failure text is shown.
        fragment.showAddress(new LatLonPoint(w1.latitude, w1.longitude));
        assertEquals("北京市朝阳区建国门外大街国贸附近", address());
        fragment.showAddress(new LatLonPoint(10, 10));
        waitFor(() -> "地理位置获取失败".equals(address()));

        tapStrip(2);
        waitFor(() -> "北京市东城区天安门广场附近".equals(address()));
        // A result for w1's point that arrives after w2 was selected must not replace w2's
        // address.
        RegeocodeQuery late = new RegeocodeQuery(new LatLonPoint(w1.latitude, w1.longitude), 200, GeocodeSearch.AMAP);
        fragment.onRegeocodeSearched(new RegeocodeResult(late, new RegeocodeAddress("北京市朝阳区建国门外大街国贸")), 0);
        assertEquals("北京市东城区天安门广场附近", address());
    }

    @Test
    public void safeFenceOpensWithTheEntryAndAddressOrToastsWithoutALocation() throws Exception {
        bind("u1", "w3", "1", false, 50, 0, "0", "0");
        open();
        // With w1 selected, the fence screen gets its entry and its current address.
        click(home.findViewById(R.id.safe_fence_icon));
        Intent fence = shadowOf(home).getNextStartedActivity();
        assertEquals(SafeFenceListActivity.class.getName(), fence.getComponent().getClassName());
        assertEquals("w1", fence.<LocationUserInfoEntity>getParcelableExtra("key_safe_frence").getWatchID());
        assertEquals("北京市朝阳区建国门外大街国贸附近", fence.getStringExtra("safe_fence_address"));

        // w3 has no location, so the tap shows a toast and starts no activity.
        tapStrip(3);
        click(home.findViewById(R.id.safe_fence_icon));
        assertEquals("暂时无法获取宝贝的地理位置!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void locateClosesItsDialogWhenAcceptedAndSaysWhenOfflineOrNotManager() throws Exception {
        bind("u1", "w3", "1", false, 50, 0, "0", "0");
        open();
        // Locating w1 shows a loading dialog and sends a 39 command; the dialog closes once the
        // watch accepts.
        click(home.findViewById(R.id.watch_id));
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertTrue(server.gateway.commands.contains("u1*w1*39"));

        // Once the gateway treats w1 as offline, the same tap ends in a toast.
        server.gateway.offline.add("w1");
        click(home.findViewById(R.id.watch_id));
        waitFor(() -> "手表不在线".equals(ShadowToast.getTextOfLatestToast()));

        tapStrip(3);
        // For w3 as bound here, the user lacks the manager right, so a toast is shown and no 39
        // command is sent.
        click(home.findViewById(R.id.watch_id));
        assertEquals("没有管理员权限", ShadowToast.getTextOfLatestToast());
        assertFalse(server.gateway.commands.contains("u1*w3*39"));
    }
}
