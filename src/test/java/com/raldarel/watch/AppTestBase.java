/*
 * Builds each test's state in a fixed order. The server url goes into preferences before any
 * request, the login and User row u1 give the app a signed-in user, and both watches are bound
 * last so they exist on the server and in the local database alike. waitFor and click drive
 * Robolectric's main looper, so callbacks posted from server threads run and clicks are spaced as
 * on a device.
 */
package com.raldarel.watch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldarel.watch.entity.AppInfo;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.User;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.utils.CMethod;
import com.raldarel.watch.utils.LastLoginUtils;
import com.raldarel.watch.utils.WatchUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;

/**
 * Each test: the server and gateway stand-ins, a login as sign-in leaves it (user u1) and two
 * watches bound on the server and stored on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendStub server;

    @Before
    public void startStandIns() throws Exception {
        server = new BackendStub();
        // commit writes synchronously, so the value is stored before the test continues.
        BaseApplication.getContext().getSharedPreferences("settings", 0).edit().putString("server_url", server.url()).commit();
        // This is the account and userID LastLoginUtils hands out; the account also keys the
        // stored watch set.
        new LastLoginUtils(BaseApplication.getContext()).saveLogin("13800000000", "u1");
        User user = new User();
        user.userID = "u1";
        new DbHelper<User>(BaseApplication.getContext(), User.class).createOrUpdate(user);
        AppInfo.getInstace().setLocation(0, 0);
        CMethod.homeMSGReceiverOpen = true;
        // Sets the private lastClickTime by reflection to a time far in the past. Half of
        // Long.MIN_VALUE leaves room, so now minus it still fits in a long, whereas now minus
        // Long.MIN_VALUE would wrap negative.
        Field lastClick = CMethod.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        // w1 has sex 0, manage true, 80 percent battery and the pedometer off; w2 has sex 1, 10
        // percent and the pedometer on. Tests take w1 as getLocalWatches().get(0).
        bind("u1", "w1", "0", true, 80, 0, "39.9074", "116.4543");
        bind("u1", "w2", "1", true, 10, 1, "39.9021", "116.3916");
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    /** Binds a watch to the user on the server (none: null) and stores it as the watch list load does. */
    protected Watch bind(String userID, String id, String sex, boolean manage, int electricity, int pedometer, String lat, String lon) {
        JsonObject json = new JsonObject();
        json.addProperty("watchID", id);
        json.addProperty("wID", "c" + id);
        json.addProperty("IMEI", "imei-" + id);
        json.addProperty("nickName", "宝贝" + id);
        json.addProperty("sex", sex);
        json.addProperty("relation", "爸爸");
        // The phone is 1390000000 plus the id's second character, so w1 gives 13900000001. The id
        // needs at least two characters.
        json.addProperty("phone", "1390000000" + id.charAt(1));
        json.addProperty("electricity", electricity);
        json.addProperty("pedometerOnOFF", pedometer);
        json.addProperty("manage", manage);
        json.addProperty("lat", lat);
        json.addProperty("lon", lon);
        // With null the watch exists only locally, so server calls for it fail as they do for an
        // unknown watch.
        if (userID != null) {
            server.bindWatch(userID, json);
        }
        // The same JSON the server holds is parsed into the local row, so both sides agree field
        // for field.
        Watch watch = new Gson().fromJson(json, Watch.class);
        WatchUtils.saveWatch(watch);
        return watch;
    }

    /** Runs the main looper until the condition holds, while server and socket threads answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds with a 20 ms sleep each, about ten seconds plus idle time,
        // before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the main-looper tasks already queued, such as Volley deliveries posted from
            // network threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** A click a second after the last one, as a person makes it. */
    protected static void click(View view) {
        // Advancing the clock a second first keeps each click at least a second after the previous
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs what the click posted, so its effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
