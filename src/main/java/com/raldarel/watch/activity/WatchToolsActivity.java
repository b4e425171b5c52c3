/*
 * Shows a settings screen for one bound watch and routes each setting row to a sub-screen, a
 * socket command or an HTTP request. The watch arrives as a Parcelable extra in onCreate, is
 * reloaded from the local database on every onResume and is shared by all handlers. Commands sent
 * through MySocketUtils get their answers back as broadcasts, which messageReceiver handles only
 * between onResume and onPause. The pedometer switch and the unbind flow end in JSON requests
 * queued on RequestManager, whose callbacks update the local database and the views.
 * updateChildRelation pushes incoming messages into the per-child summary on a background
 * executor.
 */
package com.raldarel.watch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.raldarel.watch.BaseActivity;
import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.R;
import com.raldarel.watch.entitydb.Child;
import com.raldarel.watch.entitydb.DbHelper;
import com.raldarel.watch.entitydb.Message;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.entityno.SimpleResult;
import com.raldarel.watch.entityno.UnReadMsgEntity;
import com.raldarel.watch.entityno.UnReadMsgListItem;
import com.raldarel.watch.entityno.getUnReadMsgResult;
import com.raldarel.watch.factory.MessageFactory;
import com.raldarel.watch.listener.PhoneBookListener;
import com.raldarel.watch.listener.SimpleClickListener;
import com.raldarel.watch.listener.SimpleResponseListener;
import com.raldarel.watch.listener.VoiceDownloadListener;
import com.raldarel.watch.message.MySocketUtils;
import com.raldarel.watch.utils.CMethod;
import com.raldarel.watch.utils.ChildUtils;
import com.raldarel.watch.utils.ClockUtils;
import com.raldarel.watch.utils.DialogUtils;
import com.raldarel.watch.utils.FamilyMemberUtils;
import com.raldarel.watch.utils.InsuranceUtils;
import com.raldarel.watch.utils.L;
import com.raldarel.watch.utils.LastLoginUtils;
import com.raldarel.watch.utils.LoadingDialog;
import com.raldarel.watch.utils.MessageUtils;
import com.raldarel.watch.utils.NotDisturbUtils;
import com.raldarel.watch.utils.PhoneBookUtils;
import com.raldarel.watch.utils.T;
import com.raldarel.watch.utils.ThreadUtils;
import com.raldarel.watch.utils.WatchOrderTransformUtils;
import com.raldarel.watch.utils.WatchUtils;
import com.raldarel.watch.volley.RequestManager;
import com.raldarel.watch.volley.SimpleStringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手表工具界面
 */
public class WatchToolsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root of the profile header; refreshProfile fills its name and sex views, and a click on it
     * opens BabyInfoActivity.
     */
    private View profileView;

    /**
     * One dialog shared by all actions that wait for a reply; dismissLoading closes it from the
     * request callbacks and from the broadcast handler.
     */
    LoadingDialog loadingDialog;

    private int watchPosition;
    /**
     * Current watch state, shared by every handler. It starts as the intent copy and is replaced
     * by the database row in onResume when one exists.
     */
    Watch watch;
    ImageView pedometerIcon;
    private ImageView batteryIcon;

    /**
     * Row view ids for the tool list. This array, itemTitles and itemIcons are read in parallel by
     * initViews, so all three must keep the same length and order; index 0 gets the battery icon
     * and index 8 the pedometer switch.
     */
    private int[] itemIds = new int[]{R.id.item_electric, R.id.item_alarm_clock, R.id.item_find_watch,
            R.id.item_family_member, R.id.item_sos_setting, R.id.item_child_insurence,
            R.id.item_location_mode, R.id.item_not_disturd, R.id.item_pedometer, R.id.item_remote_close};

    /**
     * Row titles, matched by index to itemIds (for example index 2 labels item_find_watch).
     */
    private String[] itemTitles = new String[]{"电量", "闹钟", "找手表", "家庭成员", "SOS设置", "领取儿童意外、重疾保险", "定位模式",
            "免打扰模式", "计步", "远程关机"};

    /**
     * Row icons, matched by index to itemIds and itemTitles.
     */
    private int[] itemIcons = new int[]{R.mipmap.ic_dianliang, R.mipmap.ic_alarmclock, R.mipmap.ic_search_position,
            R.mipmap.ic_family_menber, R.mipmap.ic_sos, R.mipmap.ic_insurance, R.mipmap.ic_location_model,
            R.mipmap.ic_not_disturb, R.mipmap.ic_count_step, R.mipmap.ic_remote_shutdown};

    /**
     * Parses the unread-message reply in messageReceiver.
     */
    Gson gson = new Gson();
    /**
     * Copied from the intent watch in onCreate; used as the database key, the request field and
     * the key for the related local tables.
     */
    String watchId;
    /**
     * Sent only with the insurance screen intent.
     */
    String imei;

    /**
     * Created in onCreate; its login account feeds the phone book helpers, and its watch list is
     * checked in onCreate and trimmed after unbinding.
     */
    LastLoginUtils lastLoginUtils;
    /**
     * Sends find-watch, shutdown and pedometer commands. Their answers arrive later as broadcasts
     * to messageReceiver.
     */
    MySocketUtils socketUtils;


    /**
     * Looks up the watch row whose ID column equals watchId and returns the first match, or null
     * when there is none, so callers can keep their current copy.
     */
    private Watch queryWatch(String watchId) {
        DbHelper<Watch> dbHelper = new DbHelper<Watch>(BaseApplication.getContext(), Watch.class);
        HashMap<String, Object> map = new HashMap<>();
        map.put(Watch.ID, watchId);
        List<Watch> watchList = dbHelper.queryForEq(map);
        // A null or empty query result both count as not found.
        if (watchList != null && watchList.size() > 0) {
            return watchList.get(0);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: watch, watchId and the dialog must exist before initViews, which
        // reads the watch's battery level and pedometer flag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_tools);

        // Defaults to 1 when the extra is absent; nothing else in this class reads the value.
        watchPosition = getIntent().getIntExtra("key_watch_position", 1);
        // The watch extra is required, because the next lines dereference it straight away.
        watch = getIntent().getParcelableExtra("WatchEntity_key");
        watchId = watch.getWatchID();
        imei = watch.getIMEI();
        loadingDialog = new LoadingDialog(this);
        socketUtils = new MySocketUtils(getApplicationContext());

        initViews();

        lastLoginUtils = new LastLoginUtils(this);
        // The contact entry is added only when the login record does not yet list this watch id.
        // The completion callback does nothing.
        if (!lastLoginUtils.containsWatch(watchId)) {
            new PhoneBookUtils(this, watch, lastLoginUtils.getLoginAccount(), watch.getRelation(),
                    new PhoneBookListener() {
                        @Override
                        public void onFinish() {

                        }
                    }).addContact();
        }
    }

    /**
     * Wires the title bar, the profile header, the unbind row and each tool row to onClick, and
     * sets each row's title and icon from the parallel arrays.
     */
    private void initViews() {
        View topView = findViewById(R.id.top);
        TextView titleText = topView.findViewById(R.id.top_title);
        titleText.setText(getResources().getString(R.string.watch_tools));
        ImageView backImage = topView.findViewById(R.id.top_back);
        backImage.setImageResource(R.drawable.ic_back);
        backImage.setOnClickListener(this);

        profileView = findViewById(R.id.view_profile);
        profileView.setOnClickListener(this);
        findViewById(R.id.item_remove_bind).setOnClickListener(this);

        // Each row layout is expected to hold item_title and item_icon views; the battery and
        // pedometer rows also need the status views used below.
        for (int i = 0; i < itemIds.length; i++) {
            View view = findViewById(itemIds[i]);
            view.setOnClickListener(this);
            TextView textView = view.findViewById(R.id.item_title);
            ImageView imageView = view.findViewById(R.id.item_icon);
            textView.setText(itemTitles[i]);
            imageView.setImageResource(itemIcons[i]);
            // The battery row hides its status text and shows an icon picked by
            // WatchUtils.getElectricityIcon from the watch's battery value. refreshProfile redraws
            // it later.
            if (i == 0) {
                findViewById(itemIds[i]).findViewById(R.id.fun_status_title).setVisibility(View.INVISIBLE);
                batteryIcon = findViewById(itemIds[i]).findViewById(R.id.fun_status_icon);
                batteryIcon.setVisibility(View.VISIBLE);
                batteryIcon.setImageResource(WatchUtils.getElectricityIcon(watch.getElectricity()));
            }
            // The pedometer row hides both status views and shows iv_steps in their place. The
            // click listener goes on that icon, so a tap on the row itself reaches onClick's
            // default branch and does nothing.
            if (i == 8) {
                pedometerIcon = findViewById(itemIds[i]).findViewById(R.id.iv_steps);
                findViewById(itemIds[i]).findViewById(R.id.fun_status_title).setVisibility(View.INVISIBLE);
                findViewById(itemIds[i]).findViewById(R.id.fun_status_icon).setVisibility(View.INVISIBLE);
                pedometerIcon.setVisibility(View.VISIBLE);
                // A flag of exactly 1 means on; any other value shows the off icon.
                if (watch.getPedometerOnOFF() == 1) {
                    pedometerIcon.setImageResource(R.mipmap.ic_count_step_on);
                } else {
                    pedometerIcon.setImageResource(R.mipmap.ic_count_step_off);
                }
                pedometerIcon.setOnClickListener(this);
            }
        }
    }

    /**
     * Redraws the battery icon and profile header from the current watch. onResume calls it after
     * the reload, so batteryIcon and profileView from initViews must already exist.
     */
    private void refreshProfile() {
        batteryIcon.setImageResource(WatchUtils.getElectricityIcon(watch.getElectricity()));
        TextView textView = profileView.findViewById(R.id.name);
        textView.setText(watch.getNickName());
        ImageView imageViewSex = profileView.findViewById(R.id.image_sex);
        // A sex value of "0" shows the boy icon; any other value shows the girl icon.
        if (watch.getSex().equals("0")) {
            imageViewSex.setImageResource(R.mipmap.ic_boy);
        } else {
            imageViewSex.setImageResource(R.mipmap.ic_girl);
        }
    }

    /**
     * Shows a toast when the watch is not managed by this user and returns the manage flag.
     * Handlers for manager-only actions proceed only on true.
     */
    private boolean checkManagerPermission() {
        if (!watch.isManage()) {
            T.show("没有管理员权限");
        }
        return watch.isManage();
    }

    @Override
    public void onClick(View v) {
        // Drops the click when CMethod.isFastDoubleClick reports true, so a quick double tap
        // cannot start a screen twice or send a command twice.
        if (CMethod.isFastDoubleClick()) return;

        Intent intent;
        // Most branches pass the whole watch to the next screen under "WatchEntity_key". Family
        // member, profile and unbind are open to every user; the other actions pass through
        // checkManagerPermission first.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.view_profile:
                intent = new Intent(this, BabyInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("WatchEntity_key", watch);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.item_alarm_clock:
                if (checkManagerPermission()) {
                    intent = new Intent(this, AlarmClockActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("WatchEntity_key", watch);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    MobclickAgent.onEvent(this, "Alarm_clock_use");
                }
                break;
            // Only sends the command and shows the loading dialog. The result comes back through
            // messageReceiver, where the reply text is turned into a toast that also closes the
            // dialog.
            case R.id.item_find_watch:
                if (checkManagerPermission()) {
                    loadingDialog.showLoading("发送指令中...", 5000);
                    socketUtils.findWatch(watch);
                    MobclickAgent.onEvent(this, "Looking_for_the_number_of_watches");
                }
                break;
            case R.id.item_family_member:
                intent = new Intent(this, FamilyMemberActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("WatchEntity_key", watch);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.item_sos_setting:
                if (checkManagerPermission()) {
                    intent = new Intent(this, SOSSettingActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("WatchEntity_key", watch);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // The insurance intent is created up front and given its target class only inside the
            // callbacks, once the server says whether insurance is already claimed.
            case R.id.item_child_insurence:
                if (checkManagerPermission()) {
                    final Intent insuranceIntent = new Intent();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("watch_id", watchId);
                        // The request body is {"watch_id": watchId}. Error and network failures
                        // show a retry toast, while a failure shows the server's own message.
                        InsuranceUtils.checkInsurance(jsonObject, new SimpleResponseListener() {
                            @Override
                            public void onError(String requestTag, SimpleResult result) {
                                T.show("请稍后再次尝试");
                            }

                            @Override
                            public void onFailure(String requestTag, SimpleResult result) {
                                T.show(result.getMessage());
                            }

                            @Override
                            public void onSuccess(String requestTag, String resultJson) {
                                try {
                                    JSONObject baseJson = new JSONObject(resultJson);
                                    int status = baseJson.getInt("status");
                                    // Status 1 opens InsuranceCompleteActivity directly; any other
                                    // status first asks in a dialog and then opens
                                    // InsuranceActivity with the watch id and IMEI.
                                    if (status == 1) {
                                        insuranceIntent.setClass(WatchToolsActivity.this, InsuranceCompleteActivity.class);
                                        insuranceIntent.putExtra("watchID", watchId);
                                        startActivity(insuranceIntent);
                                    } else {
                                        DialogUtils.showInsuranceDialog(WatchToolsActivity.this, new SimpleClickListener() {
                                            @Override
                                            public void ok() {
                                                insuranceIntent.setClass(WatchToolsActivity.this, InsuranceActivity.class);
                                                insuranceIntent.putExtra("watchID", watchId);
                                                insuranceIntent.putExtra("IMEI", imei);
                                                startActivity(insuranceIntent);
                                            }

                                            @Override
                                            public void cancle() {

                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                T.show("请稍后再次尝试");
                            }
                        }, WatchToolsActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.item_location_mode:
                if (checkManagerPermission()) {
                    intent = new Intent(this, LocationModeSelectActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("WatchEntity_key", watch);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.item_not_disturd:
                if (checkManagerPermission()) {
                    intent = new Intent(this, NotDisturbActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("WatchEntity_key", watch);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    MobclickAgent.onEvent(this, "Free_use_of_frequency");
                }
                break;
            // Unbinding is a chain: confirm dialog, then delete the phone book contact, then check
            // the network, then unbindWatch. The server call starts only after deleteContact
            // reports it has finished.
            case R.id.item_remove_bind:
                DialogUtils.showUnbindDialog(this, new SimpleClickListener() {
                    @Override
                    public void ok() {
                        loadingDialog.showLoading("请稍后...", 5000);
                        new PhoneBookUtils(WatchToolsActivity.this, watch, lastLoginUtils.getLoginAccount(),
                                watch.getNickName(), new PhoneBookListener() {
                                    @Override
                                    public void onFinish() {
                                        // Without a network the loading dialog is left open here
                                        // and the user sees only the toast.
                                        if (CMethod.isNet(WatchToolsActivity.this)) {
                                            unbindWatch();
                                        } else {
                                            T.show("网络不给力");
                                        }
                                    }
                                }).deleteContact();
                    }

                    @Override
                    public void cancle() {

                    }
                });
                // This event is logged when the row is tapped, before the user answers the dialog.
                MobclickAgent.onEvent(this, "Number_of_Solutions");
                break;
            case R.id.item_remote_close:
                if (checkManagerPermission()) {
                    // Shutdown is manager-only and needs confirmation; the command is sent only
                    // from the dialog's ok callback.
                    DialogUtils.showShutdownDialog(this, new SimpleClickListener() {
                        @Override
                        public void ok() {
                            loadingDialog.showLoading("发送指令中...", 5000);
                            socketUtils.shutdownWatch(watch);
                            MobclickAgent.onEvent(WatchToolsActivity.this, "Number_of_remote_shutdown");
                        }

                        @Override
                        public void cancle() {

                        }
                    });
                }
                break;
            // The socket command is chosen from the current flag: 1 sends close, anything else
            // sends open. The local flag does not change here; it flips in togglePedometer once
            // the watch's reply arrives through messageReceiver.
            case R.id.iv_steps:
                if (checkManagerPermission()) {
                    loadingDialog.showLoading("发送指令中...", 5000);
                    if (watch.getPedometerOnOFF() == 1) {
                        socketUtils.closePedometer(watch);
                    } else {
                        socketUtils.openPedometer(watch);
                        MobclickAgent.onEvent(this, "Number_of_steps");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the unbind request and, on success, removes this watch and its family member,
     * do-not-disturb and alarm rows from local storage, then closes the screen. Every callback
     * closes the loading dialog opened in the confirm step.
     */
    final void unbindWatch() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The current user's id goes in both userID and unbundlingID, so the user unbinds
            // themselves.
            jsonObject.put("code", "10021");
            JSONObject data = new JSONObject();
            data.put("watchID", watchId);
            data.put("userID", BaseApplication.getUser().userID);
            data.put("unbundlingID", BaseApplication.getUser().userID);
            jsonObject.put("data", data);
            SimpleStringRequest simpleRequest = new SimpleStringRequest(
                    getApplicationContext(),
                    BaseApplication.getServerUrl(),
                    jsonObject,
                    new SimpleResponseListener() {
                        @Override
                        public void onSuccess(String requestTag, String resultJson) {
                            // Local cleanup runs only after the server has accepted the unbind, so
                            // a failed request leaves local data untouched.
                            WatchUtils.deleteWatch(watch);
                            FamilyMemberUtils.deleteByWatchId(watchId);
                            NotDisturbUtils.deleteByWatchId(watchId);
                            ClockUtils.deleteByWatchId(watchId);
                            // The child entry is looked up by the watch's wID, not by watchId, and
                            // its state is set to 0.
                            ChildUtils.setChildState(watch.getwID(), 0);
                            lastLoginUtils.removeWatch(watchId);

                            // finish only schedules closing the activity, so the dismissLoading
                            // call after it still runs.
                            finish();
                            dismissLoading();
                        }

                        @Override
                        public void onFailure(String requestTag, SimpleResult result) {
                            L.log("removeBind_onFailure" + result.getMessage());
                            dismissLoading();
                            T.show(result.getMessage());
                        }

                        @Override
                        public void onError(String requestTag, SimpleResult result) {
                            dismissLoading();
                            L.log("removeBind_onErrorerror result ");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dismissLoading();
                            L.log("onErrorResponseerror onErrorResponse ");
                        }
                    });
            // The activity is passed with the request so RequestManager can link the request to
            // this screen.
            RequestManager.getInstance().addRequest(simpleRequest, this);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the new pedometer state to the server: onOFF is the opposite of the current flag.
     * For example, a current flag of 1 sends 0, and on success the local flag becomes 0, the icon
     * switches to off and the watch row is saved.
     */
    final void togglePedometer() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "10029");
            JSONObject data = new JSONObject();
            data.put("userID", BaseApplication.getUser().userID);
            data.put("watchID", watchId);
            // Any flag other than 1 is treated as off, so it sends 1.
            data.put("onOFF", watch.getPedometerOnOFF() == 1 ? 0 : 1);
            jsonObject.put("data", data);
            SimpleStringRequest simpleRequest = new SimpleStringRequest(
                    getApplicationContext(),
                    BaseApplication.getServerUrl(),
                    jsonObject,
                    new SimpleResponseListener() {
                        @Override
                        public void onSuccess(String requestTag, String resultJson) {
                            // Flips the flag with the same rule as the request, so the local state
                            // matches what was sent, provided the flag did not change while the
                            // request was running.
                            watch.setPedometerOnOFF(watch.getPedometerOnOFF() == 1 ? 0 : 1);
                            if (watch.getPedometerOnOFF() == 1) {
                                pedometerIcon.setImageResource(R.mipmap.ic_count_step_on);
                            } else {
                                pedometerIcon.setImageResource(R.mipmap.ic_count_step_off);
                            }
                            // Saves the flag so the reload in the next onResume sees the new
                            // value.
                            WatchUtils.saveWatch(watch);
                            dismissLoading();
                        }

                        // On failure or error the flag and icon stay as they were; only the dialog
                        // closes and the event is logged.
                        @Override
                        public void onFailure(String requestTag, SimpleResult result) {
                            dismissLoading();
                            L.log("setPedometrOnOff_onFailure" + result.getMessage());
                        }

                        @Override
                        public void onError(String requestTag, SimpleResult result) {
                            dismissLoading();
                            L.log("setPedometrOnOff_onErrorerror result ");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dismissLoading();
                            L.log("onErrorResponseerror onErrorResponse ");
                        }
                    });
            RequestManager.getInstance().addRequest(simpleRequest, this);
        } catch (Exception e) {
        }
    }

    /**
     * Null-safe close of the shared loading dialog; every request callback and the broadcast
     * handler go through it.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    /**
     * Handles the socket replies to commands sent from this screen, plus server message notices.
     * It is registered in onResume and unregistered in onPause, so broadcasts sent while the
     * screen is hidden never reach it.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also accepts the clock on/off action, but only the message action is
            // handled; other actions are ignored.
            if (intent.getAction().equals("jalale.intent.action.ACTION_MESSAGE_RECEIVE")) {
                final String order = intent.getStringExtra("key_message_content");
                // The order text is checked in a fixed sequence: "*41*" first, then "*38" or
                // "*37", and anything else goes to WatchOrderTransformUtils. A reply containing
                // "*41*" triggers togglePedometer, which syncs the new state to the server. The
                // loading dialog stays open until that request answers.
                if (order.contains("*41*")) {
                    togglePedometer();
                    Toast.makeText(WatchToolsActivity.this, "指令发送成功", Toast.LENGTH_SHORT).show();
                } else if (order.contains("*38") || order.contains("*37")) {
                    L.log("order==" + order);
                    MessageUtils.getUnReadMsg(BaseApplication.getUser().userID,
                            new SimpleResponseListener() {
                                @Override
                                public void onSuccess(String requestTag, String resultJson) {
                                    L.log("MessageUtils.getUnReadMsg---》》》" + resultJson);
                                    // Parsing happens on the callback thread. A null result skips
                                    // all processing, while the two lists inside are read without
                                    // null checks.
                                    getUnReadMsgResult result = gson.fromJson(resultJson, getUnReadMsgResult.class);
                                    if (result != null) {
                                        // Each alarm-list entry becomes a Message, is saved and
                                        // updates the child summary without raising the counters
                                        // (isCount false). Entries whose content_type is not "12"
                                        // count as an SOS event for analytics.
                                        for (int i = 0; i < result.getAmlList().size(); i++) {
                                            //添加聊天信息
                                            Message message = MessageFactory.getInstance()
                                                    .createMsgByWarningResp(result.getAmlList().get(i));
                                            MessageUtils.saveMessage(message);
                                            ChildUtils.updateByMessage("000", message);
                                            updateChildRelation(message, order, false);
                                            if (!message.content_type.equals("12")) {
                                                MobclickAgent.onEvent(WatchToolsActivity.this, "SOS_message_number");
                                            }
                                        }
                                        // Each watch entry holds its own message list; every item
                                        // is built into a Message tagged with the entry's wID and
                                        // the current user and then saved.
                                        for (int i = 0; i < result.getWatchList().size(); i++) {
                                            UnReadMsgEntity entity = result.getWatchList().get(i);
                                            for (int j = 0; j < entity.getMsgList().size(); j++) {
                                                UnReadMsgListItem item = entity.getMsgList().get(j);
                                                final Message message = MessageFactory.getInstance()
                                                        .createMsgByUnReadItem(entity.getwID(), BaseApplication.getUser().userID, item);
                                                MessageUtils.saveMessage(message);
                                                // Only voice messages (content type 0) go on to
                                                // update the child summary, and only after the
                                                // download attempt. Other unread items are saved but
                                                // not passed to updateChildRelation here.
                                                if (message.getContent_type() == 0) {
                                                    final String msgId = message.getMsg_id();
                                                    final String msgContent = message.getContent();
                                                    // The voice message is first updated with its
                                                    // original content, then the download callback
                                                    // updates it again. On success the content becomes
                                                    // the local file path; on failure it goes back to
                                                    // the original content.
                                                    MessageUtils.updateMessage(msgId, "6", message.content);
                                                    CMethod.downloadVoiceFile(WatchToolsActivity.this, message,
                                                            new VoiceDownloadListener() {
                                                                @Override
                                                                public void onFailure() {
                                                                    L.log("download failure path ---");
                                                                    // The summary counters rise on both outcomes, so an
                                                                    // unread voice message is counted even if its file
                                                                    // could not be fetched.
                                                                    MessageUtils.updateMessage(msgId, "6", msgContent);
                                                                    updateChildRelation(message, order);
                                                                }

                                                                @Override
                                                                public void onSuccess(String path) {
                                                                    L.log("download success path ---" + path);
                                                                    MessageUtils.updateMessage(msgId, "6", path);
                                                                    updateChildRelation(message, order);
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String codeMsg, SimpleResult result) {
                                    L.log("get Unread failure");
                                }

                                @Override
                                public void onError(String codeMsg, SimpleResult result) {
                                    L.log("get Unread error");
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    L.log("get Unread onErrorResponse");
                                }
                            }, WatchToolsActivity.this
                    );
                } else {
                    // Other replies are turned into display text. A non-empty text closes the
                    // loading dialog and is shown; an empty result leaves the dialog as it is.
                    String msg = WatchOrderTransformUtils.transform(order);
                    if (!msg.equals("")) {
                        dismissLoading();
                        Toast.makeText(WatchToolsActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes true and 15 to CMethod.isOpenHomeMSGReceiver, where onResume passed false and 14,
        // so the two calls bracket this screen's lifetime.
        CMethod.isOpenHomeMSGReceiver(this, true, 15);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause. It pairs with the register in onResume, which Android
        // always calls before onPause, so the receiver is never unregistered twice.
        unregisterReceiver(messageReceiver);
        super.onPause();
    }

    /**
     * Registers the receiver, then reloads the watch from the database so values saved elsewhere
     * show here. If no row is found, the current copy is kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerMessageReceiver();
        Watch watchTemp = queryWatch(watchId);
        watch = watchTemp == null ? watch : watchTemp;
        refreshProfile();
    }

    /**
     * Sets up the broadcast filter and calls CMethod.isOpenHomeMSGReceiver with false and 14;
     * onDestroy later makes the matching call with true and 15.
     */
    private void registerMessageReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("jalale.intent.action.ACTION_MESSAGE_RECEIVE");
        f.addAction("jalale.intent.action.CLOCK_ONOFF_RECEIVE");
        registerReceiver(messageReceiver, f);
        CMethod.isOpenHomeMSGReceiver(this, false, 14);
    }

    /**
     * Shortcut that counts the message: it raises both the total and unread counters.
     */
    public void updateChildRelation(Message msg, String order) {
        updateChildRelation(msg, order, true);
    }

    /**
     * Updates the chat summary of the child this message belongs to on the shared executor thread,
     * then saves it with ChildUtils.updateChild. A message with no matching child is ignored.
     */
    public void updateChildRelation(final Message msg, String order, final boolean isCount) {
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                L.log("update Relation byMsg index is:" + msg.getFrom_user());
                // The child is the other party in the message. If the current user sent it, the
                // key is to_user; otherwise it is from_user.
                Child child = ChildUtils.getChild(msg.from_user.equals(BaseApplication.getUser().userID) ? msg.to_user : msg.from_user);
                if (child != null) {
                    // When isCount is false, as for alarm-list messages, only the last-message
                    // fields change and both counters stay the same.
                    if (isCount) {
                        child.setCount_msg(child.getCount_msg() + 1);
                        child.setCount_unread(child.getCount_unread() + 1);
                    }
                    // Content type 0 is shown in the list as a voice placeholder rather than its
                    // content, which may be a file path after download. Any other type shows its
                    // text.
                    child.setLast_msg_type(msg.getContent_type() + "");
                    if (msg.getContent_type() == 0) {
                        child.setLast_msg_desc("[语音]");
                    } else {
                        child.setLast_msg_desc(msg.content);
                    }
                    child.setUpdate_time(msg.create_time);
                    ChildUtils.updateChild(child, 15);
                }
            }
        });
    }
}
