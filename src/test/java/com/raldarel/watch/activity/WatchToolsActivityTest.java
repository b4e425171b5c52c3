/*
 * Drives WatchToolsActivity row by row against the BackendStub server and the local database set
 * up by AppTestBase. Most tests open the activity on w1 and click through click, so throttling and
 * posted work are handled. They use waitFor for answers that come back over the network and answer
 * dialogs with confirm. Assertions check the screens started, the toasts, the server state and the
 * local rows together.
 */
package com.raldarel.watch.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldarel.watch.AppTestBase;
import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.R;
import com.raldarel.watch.entitydb.Child;
import com.raldarel.watch.entitydb.Clock;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.FamilyMember;
import com.raldarel.watch.entitydb.Message;
import com.raldarel.watch.entitydb.NotDisturb;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.utils.ChildUtils;
import com.raldarel.watch.utils.LastLoginUtils;
import com.raldarel.watch.utils.WatchUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class WatchToolsActivityTest extends AppTestBase {

    /**
     * Passes the watch as a parcelable under WatchEntity_key, with position 1; setup carries the
     * activity through create, start and resume.
     */
    private ActivityController<WatchToolsActivity> open(Watch watch) {
        Intent intent = new Intent(BaseApplication.getContext(), WatchToolsActivity.class);
        intent.putExtra("WatchEntity_key", watch);
        intent.putExtra("key_watch_position", 1);
        return Robolectric.buildActivity(WatchToolsActivity.class, intent).setup();
    }

    private static int imageOf(View view) {
        // Needs an ImageView whose drawable was loaded from a resource; the result is that
        // resource id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openShowsRowsAndAddsTheWatchToContactsOnce() {
        // get(0) is w1, the first watch bound by AppTestBase.
        Watch watch = WatchUtils.getLocalWatches().get(0);
        WatchToolsActivity activity = open(watch).get();
        assertEquals("手表工具", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        View find = activity.findViewById(R.id.item_find_watch);
        assertEquals("找手表", ((TextView) find.findViewById(R.id.item_title)).getText().toString());
        assertEquals(R.mipmap.ic_search_position, imageOf(find.findViewById(R.id.item_icon)));
        // 80 percent falls in the full band of getElectricityIcon.
        assertEquals(R.drawable.ic_battery_full, imageOf(activity.findViewById(R.id.item_electric).findViewById(R.id.fun_status_icon)));
        // w1 is bound with pedometer 0, which shows the off icon.
        assertEquals(R.mipmap.ic_count_step_off, imageOf(activity.pedometerIcon));
        assertEquals("宝贝w1", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // Sex 0 shows the boy icon.
        assertEquals(R.mipmap.ic_boy, imageOf(activity.findViewById(R.id.image_sex)));
        assertTrue(new LastLoginUtils(activity).containsWatch("w1"));
        int inserts = shadowOf(activity.getContentResolver()).getInsertStatements().size();
        // Three inserts are expected: the empty raw contact plus its name and phone rows, as
        // PhoneBookUtils.addContact makes them.
        assertEquals(3, inserts);
        // A second open, with the watch already recorded, must insert nothing more.
        open(watch);
        assertEquals(inserts, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void resumeRereadsTheWatch() {
        ActivityController<WatchToolsActivity> controller = open(WatchUtils.getLocalWatches().get(0));
        // Rebinding w1 rewrites its local row as sex 1 at 10 percent while the activity still
        // holds the old copy.
        bind("u1", "w1", "1", true, 10, 0, "39.9074", "116.4543");
        controller.pause().resume();
        // After resume, the girl icon and the low battery icon (10 is below 20) show that the row
        // was reread from the database.
        assertEquals(R.mipmap.ic_girl, imageOf(controller.get().findViewById(R.id.image_sex)));
        assertEquals(R.drawable.ic_battery_low, imageOf(controller.get().findViewById(R.id.item_electric).findViewById(R.id.fun_status_icon)));
    }

    @Test
    public void rowsOpenTheirScreensOnOneClickAndBackCloses() {
        WatchToolsActivity activity = open(WatchUtils.getLocalWatches().get(0)).get();
        // rows and screens pair up by index.
        int[] rows = {R.id.view_profile, R.id.item_alarm_clock, R.id.item_family_member, R.id.item_sos_setting,
                R.id.item_location_mode, R.id.item_not_disturd};
        Class<?>[] screens = {BabyInfoActivity.class, AlarmClockActivity.class, FamilyMemberActivity.class,
                SOSSettingActivity.class, LocationModeSelectActivity.class, NotDisturbActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // click's one-second step lets each row open its screen even though the clicks follow
            // quickly.
            click(activity.findViewById(rows[i]));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen receives the same watch under WatchEntity_key.
            assertEquals("w1", next.<Watch>getParcelableExtra("WatchEntity_key").getWatchID());
        }
        click(activity.findViewById(R.id.top_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void managerRowsRefuseOtherMembers() {
        // w3 is bound with manage false, so the user is a member without manager rights.
        WatchToolsActivity activity = open(bind("u1", "w3", "0", false, 50, 0, "0", "0")).get();
        for (int row : new int[]{R.id.item_alarm_clock, R.id.item_find_watch, R.id.item_sos_setting, R.id.item_child_insurence,
                R.id.item_location_mode, R.id.item_not_disturd, R.id.item_remote_close}) {
            click(activity.findViewById(row));
        }
        click(activity.pedometerIcon);
        // The seven rows and the pedometer icon each toast once, eight toasts in all.
        assertEquals(8, ShadowToast.shownToastCount());
        assertEquals("没有管理员权限", ShadowToast.getTextOfLatestToast());
        // No row started any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void insuranceOpensByStatusAndToastsFailures() throws Exception {
        WatchToolsActivity activity = open(WatchUtils.getLocalWatches().get(0)).get();
        // Status 1 opens the completion screen with the watch id.
        server.setInsurance("w1", 1);
        click(activity.findViewById(R.id.item_child_insurence));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsuranceCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("w1", next.getStringExtra("watchID"));

        // Status 0 shows the insurance question instead; confirming opens InsuranceActivity with
        // the watch IMEI.
        server.setInsurance("w1", 0);
        click(activity.findViewById(R.id.item_child_insurence));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsuranceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("imei-w1", next.getStringExtra("IMEI"));

        // w9 is stored only locally, so the server's 手表不存在 message is what gets toasted.
        WatchToolsActivity unknown = open(bind(null, "w9", "0", true, 50, 0, "0", "0")).get();
        click(unknown.findViewById(R.id.item_child_insurence));
        waitFor(() -> "手表不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findAndShutdownToastTheWatchReply() throws Exception {
        WatchToolsActivity activity = open(WatchUtils.getLocalWatches().get(0)).get();
        // Find shows the loading dialog while the test waits for the watch reply.
        click(activity.findViewById(R.id.item_find_watch));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The awaited text is the one WatchOrderTransformUtils gives for a done *33* reply.
        waitFor(() -> "手表正在响铃".equals(ShadowToast.getTextOfLatestToast()));
        // The reply also closes the loading dialog before its timeout.
        assertFalse(loading.isShowing());

        // Marking w1 offline makes the shutdown reply not done, which gives 手表不在线.
        server.gateway.offline.add("w1");
        click(activity.findViewById(R.id.item_remote_close));
        confirm();
        waitFor(() -> "手表不在线".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 is the test's second command, after the find; commands read user*watch*order.
        assertEquals("u1*w1*34", server.gateway.commands.get(1));
    }

    @Test
    public void pedometerFlipsOnceTheServerStoresIt() throws Exception {
        WatchToolsActivity activity = open(WatchUtils.getLocalWatches().get(0)).get();
        click(activity.pedometerIcon);
        // The icon flips only after the server answers, so the test waits for it.
        waitFor(() -> imageOf(activity.pedometerIcon) == R.mipmap.ic_count_step_on);
        assertEquals(1, server.watch("u1", "w1").get("pedometerOnOFF").getAsInt());
        // The local row is updated as well.
        assertEquals(1, WatchUtils.getLocalWatches().get(0).getPedometerOnOFF());
        click(activity.pedometerIcon);
        waitFor(() -> imageOf(activity.pedometerIcon) == R.mipmap.ic_count_step_off);
        assertEquals(0, server.watch("u1", "w1").get("pedometerOnOFF").getAsInt());
    }

    private static void confirm() {
        // Presses the positive button, which DialogUtils routes to the listener's ok, then runs
        // what that posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void unbind(WatchToolsActivity activity) {
        // Opens the unbind question and confirms it.
        click(activity.findViewById(R.id.item_remove_bind));
        confirm();
    }

    @Test
    public void unbindRemovesTheWatchEverywhere() throws Exception {
        Context context = BaseApplication.getContext();
        // Seeds rows for w1 in each table the unbind should clear, plus a Child row for its wID
        // cw1.
        FamilyMember member = new FamilyMember();
        member.watchID = "w1";
        new DbHelper<FamilyMember>(context, FamilyMember.class).create(member);
        NotDisturb notDisturb = new NotDisturb();
        notDisturb.watchID = "w1";
        new DbHelper<NotDisturb>(context, NotDisturb.class).create(notDisturb);
        Clock clock = new Clock();
        clock.watchID = "w1";
        new DbHelper<Clock>(context, Clock.class).create(clock);
        Child child = new Child();
        child.wID = "cw1";
        ChildUtils.updateChild(child, 0);

        WatchToolsActivity activity = open(WatchUtils.getLocalWatches().get(0)).get();
        unbind(activity);
        waitFor(activity::isFinishing);
        assertNull(server.watch("u1", "w1"));
        // Only w2 is left locally.
        assertEquals(1, WatchUtils.getLocalWatches().size());
        assertTrue(new DbHelper<FamilyMember>(context, FamilyMember.class).queryForAll().isEmpty());
        assertTrue(new DbHelper<NotDisturb>(context, NotDisturb.class).queryForAll().isEmpty());
        assertTrue(new DbHelper<Clock>(context, Clock.class).queryForAll().isEmpty());
        // The Child row stays, but its state is 0.
        assertEquals(0, ChildUtils.getChild("cw1").state);
        // The watch is gone from the set LastLoginUtils keeps for the account.
        assertFalse(new LastLoginUtils(context).containsWatch("w1"));
    }

    @Test
    public void unbindFailureToastsTheServerMessageAndNoNetworkIsSaid() throws Exception {
        // w3 is bound to u2 only, so u1's unbind is refused with 手表未绑定 and the screen stays open.
        WatchToolsActivity activity = open(bind("u2", "w3", "0", true, 50, 0, "0", "0")).get();
        unbind(activity);
        waitFor(() -> "手表未绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the toast is checked right after the click, without waitFor.
        shadowOf(manager).setActiveNetworkInfo(null);
        unbind(activity);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newMessagePushFetchesSavesAndDownloadsUnreadMessages() throws Exception {
        // The server holds an alarm of content type 11 and a three-byte voice message for u1 from
        // cw1.
        server.addAlarm("u1", "cw1", "11", "SOS 求救");
        server.addVoice("u1", "cw1", new byte[]{1, 2, 3});
        WatchToolsActivity activity = open(WatchUtils.getLocalWatches().get(0)).get();
        click(activity.findViewById(R.id.item_find_watch));
        // After the find click, the test waits until cw1's conversation shows one unread message.
        waitFor(() -> ChildUtils.getChild("cw1") != null && ChildUtils.getChild("cw1").getCount_unread() == 1);
        // The last message shown is the voice one, described as [语音].
        assertEquals("[语音]", ChildUtils.getChild("cw1").getLast_msg_desc());
        DbHelper<Message> messages = new DbHelper<Message>(BaseApplication.getContext(), Message.class);
        assertEquals("SOS 求救", messages.queryForEq("content_type", "11").get(0).content);
        Message voice = messages.queryForEq("content_type", "0").get(0);
        // The voice row's status becomes 6, and its content is the path of a file holding the
        // downloaded bytes.
        assertEquals("6", voice.status);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(voice.content).toPath()));
    }
}
