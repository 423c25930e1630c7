/*
 * Main screen of the mesh-light app. It shows devices, groups and scenes as collapsible sections
 * in a four-column grid, with a header bar that reports mesh and gateway connection state. onStart
 * calls startSync, which registers the fragment on the ConnectionManager event bus; onStop
 * unregisters it. While registered, bus events trigger a debounced rebuild, an adapter refresh or
 * a status refresh. buildMainList refills the listItems list that the adapter holds. refreshList
 * notifies the adapter and reapplies the expand state saved in prefs. Taps come back through
 * MainListAdapter.OnItemActionListener and open menus, dialogs, mesh commands or control screens,
 * and GroupActionMenu calls back into the package-private group methods here.
 */
package welrerio.telinkmeshlight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.reflect.TypeToken;
import com.welrerio.telinkmeshlight.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.Activity.Switch.ActivityTabForSwitch;
import welrerio.telinkmeshlight.Activity.scene.SceneExecutor;
import welrerio.telinkmeshlight.Activity.scene.SceneItemEditorActivity;
import welrerio.telinkmeshlight.Activity.scene.effects.SceneGroupHelper;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.Protocol.BrightnessCommand;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackageAddorDeleteGroup;
import welrerio.telinkmeshlight.COMM.status.DeviceStatus;
import welrerio.telinkmeshlight.COMM.status.SectionItem;
import welrerio.telinkmeshlight.Common.PermissionChecker;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceGroups;
import welrerio.telinkmeshlight.Devices.GenericDevice;
import welrerio.telinkmeshlight.Devices.WiringConnectionType;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.Devices.device.UnknownDevice;
import welrerio.telinkmeshlight.Serivce.DataSyncService;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.UserControl.SymphonyWiringPopup;
import welrerio.telinkmeshlight.UserControl.ucPopupTips;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;
import welrerio.telinkmeshlight.adapter.MainListAdapter;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MainSortEnum;
import welrerio.telinkmeshlight.mqtt.MqttGatewayClient;
import welrerio.telinkmeshlight.view.FixedRecyclerView;

public class FragmentMain extends ButterKnifeFragment implements MainListAdapter.OnItemActionListener {

    /**
     * The adapter is built on this exact list, so buildMainList clears and refills it in place
     * instead of replacing it. Its positions are the adapter positions that restoreExpandState
     * passes to expand and collapse.
     */
    private ArrayList<MultiItemEntity> listItems = new ArrayList<>();
    private MainListAdapter adapter;
    /**
     * Set from the host activity in onCreate, so the host must be an ActivityMain. GroupActionMenu
     * reads this field directly, which is why it is package-private.
     */
    ActivityMain mainActivity;

    private SwipeRefreshLayout swipeRefresh;
    private FixedRecyclerView recyclerView;
    /**
     * Spins the reconnect icon while the mesh is connecting; refreshConnectStatus starts it and
     * clears it. The listener keeps isRotating in step, and onReconnect ignores taps while it is
     * true.
     */
    private RotateAnimation reconnectAnimation;

    private boolean isRotating = false;
    /**
     * Stays true for 500 ms after the shake ends, so shakeView cannot restart the shake during
     * that window.
     */
    private boolean isShaking = false;
    private LinearLayout refreshTipsLayout;

    /**
     * Main-looper handler shared by the debounced rebuild in scheduleRefresh and by the timer that
     * hides the refresh tip.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so that removeCallbacks in scheduleRefresh can find and cancel a rebuild
     * that is still pending.
     */
    private final Runnable refreshRunnable = () -> buildMainList();

    @BindView(R.id.tv_gateway_sate)
    TextView tv_gateway_sate;
    @BindView(R.id.rl_status)
    RelativeLayout rl_status;
    @BindView(R.id.rl_status_gateway)
    RelativeLayout rl_status_gateway;
    @BindView(R.id.iv_question)
    ImageView iv_question;
    @BindView(R.id.iv_reconnect)
    ImageView iv_reconnect;
    @BindView(R.id.tv_header_sate)
    TextView _tvListInfo;
    @BindView(R.id.tv_no_device)
    TextView tv_no_device;
    @BindView(R.id.ll_no_device)
    RelativeLayout ll_no_device;
    @BindView(R.id.tv_any_place)
    TextView tv_any_place;
    @BindView(R.id.multi_place)
    TextView multi_place;
    private Animation shakeAnimation;


    @Override
    public void initData() {
    }

    @Override
    public View createContentView() {
        View view = View.inflate(this.activity, R.layout.fragment_main_content, null);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setDistanceToTriggerSync(200);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        // Pull-to-refresh does several things. It stores the per-place "refreshTips" flag so
        // showRefreshTips stops showing the tip, reconnects, and broadcasts ACTION_IMMEDIATELY. It
        // then ends the spinner at once instead of waiting for any of that work to finish.
        swipeRefresh.setOnRefreshListener(() -> {
            String placeUniID = ConnectionManager.getInstance().getMeshPlace().getUniID();
            PrefsManager.getInstance().putBoolean("refreshTips" + placeUniID, true);
            refreshTipsLayout.setVisibility(View.GONE);
            reconnectGateway();
            mainActivity.sendBroadcast(new Intent("ACTION_IMMEDIATELY"));
            swipeRefresh.setRefreshing(false);
        });
        recyclerView = (FixedRecyclerView) view.findViewById(R.id.a_main_device_list);
        // Runs before the adapter exists, so its trailing refreshList does nothing; the adapter
        // created next simply picks up the filled list.
        buildMainList();
        adapter = new MainListAdapter(listItems, this, mainActivity);
        // Four spans per row. Non-header items take getSpanCount()/4 = 1 span, so four tiles share
        // a row.
        final androidx.recyclerview.widget.GridLayoutManager layoutManager = new androidx.recyclerview.widget.GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // section headers (view type 0) take the whole row
                return adapter.getItemViewType(position) == 0 ? layoutManager.getSpanCount() : layoutManager.getSpanCount() / 4;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the top of the first laid-out child, e.g. -12 after scrolling down disables
                // pull-to-refresh and 0 at rest enables it. An empty or missing list counts as 0,
                // so refresh stays enabled.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        //动画
        reconnectAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reconnectAnimation.setDuration(1000);//设置动画持续时间
        reconnectAnimation.setInterpolator(new LinearInterpolator());
//设置重复次数
        reconnectAnimation.setRepeatCount(Animation.INFINITE);//设置无限循环
        reconnectAnimation.setRepeatMode(Animation.RESTART);//动画重复模式
        reconnectAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRotating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRotating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                isRotating = true;
            }
        });

        // Played by shakeView on a group tile that has no menu to offer.
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isShaking = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // Delays clearing the flag by 500 ms, so rapid long-presses do not stack shakes
                // back to back.
                WelrerioLightApplication.getMainHandler().postDelayed(() -> isShaking = false, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                isShaking = true;
            }
        });

        // Assigns refreshTipsLayout, which the swipe listener and refreshConnectStatus both use.
        // It therefore has to run inside createContentView, before either of them can fire.
        showRefreshTips(view);
        return view;
    }


    /**
     * Clears the auto-connect block first, so the reconnectIfEnabled call that follows sees
     * auto-connect enabled. The gateway is reconnected when its state is non-null and either no
     * MQTT client instance exists or the state is not Online: Offline with a client present
     * reconnects, and a null state skips it.
     */
    public void reconnectGateway() {
        ConnectionManager.getInstance().setAutoConnectDisabled(false);
        ConnectionManager.getInstance().reconnectIfEnabled();
        ConnectionManager.getInstance().refreshDevices();
        if ((MqttGatewayClient.getInstance() == null || ConnectionManager.getInstance().getGatewayState() != ConnectionManager.GatewayState.GwState_Online) && ConnectionManager.getInstance().getGatewayState() != null) {
            ConnectionManager.getInstance().connectGateway();
        }
        refreshDeviceList();
        ConnectionManager.getInstance().loadAll();
    }

    /**
     * Only request code 6 with RESULT_OK is handled: the login message and user id are passed to
     * the activity's onReLogin. Results for codes 12 and 13, started elsewhere in this class, go
     * to super only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            SOLoginMessage sdkParameters = (SOLoginMessage) data.getSerializableExtra("SOLoginMessage");
            String userName = data.getStringExtra("UserID");
            mainActivity.onReLogin(sdkParameters, userName);
        }
    }

    /**
     * Subscribers here use ThreadMode.MAIN, so the view changes they trigger run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatusChangedEvent(ConnectionManager.MeshStatusEvent e) {
        refreshConnectStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceGroupChangedEvent(ConnectionManager.GroupChangeEvent e) {
        reloadMesh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneDownloadEvent(ConnectionManager.SceneItemHolder e) {
        syncScenes();
    }

    /**
     * A device-list change schedules a rebuild 200 ms out rather than rebuilding at once, so a
     * burst of RefreshEvents produces one buildMainList. The background and status bar are updated
     * immediately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListChangedEvent(ConnectionManager.RefreshEvent e) {
        scheduleRefresh();
        mainActivity.loadBackground();
        refreshConnectStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangedEvent(ConnectionManager.DevicesChangedEvent e) {
        // A state change only renotifies the adapter and does not rebuild the sections.
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayOnlineEvent(MqttGatewayClient.GatewayStatusEvent e) {
        // A gateway status change also refreshes the side menu before the status bar.
        mainActivity.getMenuFragment().refreshMenu();
        refreshConnectStatus();
    }

    /**
     * Picks one of several header states. Below API 31, a missing location permission shows a red
     * bar whose tap opens app settings, and nothing else is updated. With no devices, the
     * empty-state view replaces the list. With devices, the bar is hidden when the mesh is
     * connected or the gateway is online. Otherwise the bar shows a spinner with "connecting" or
     * "scanning" text while connecting, or a question icon with "not found".
     */
    private void refreshConnectStatus() {
        PermissionChecker checker = new PermissionChecker(this.getActivity());
        // From API level 31 on, this permission branch is skipped entirely.
        if (android.os.Build.VERSION.SDK_INT < 31) {
            if (!checker.hasLocationPermission()) {
                rl_status.setBackgroundColor(Color.RED);
                iv_question.setVisibility(View.GONE);
                iv_reconnect.clearAnimation();
                iv_reconnect.setVisibility(View.GONE);
                _tvListInfo.setText(R.string.str_location_server_unable);
                tv_no_device.setText(Html.fromHtml(getString(R.string.tips_no_device_add)));
                rl_status.setOnClickListener(v -> {
                    mainActivity.showCustomConfirmDialog(getString(R.string.permission_apply),
                            getString(R.string.open_location).replace("{@%}", getString(R.string.app_name)),
                            getString(R.string.str_to_setting), getString(R.string.str_cancel), new BaseActivity.BooleanCallback() {
                                @Override
                                public void onResult(boolean isPositive) {
                                    if (isPositive) {
                                        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        settingIntent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                                        // Opens the app's system settings page with request code
                                        // 13; onActivityResult does not act on that code.
                                        startActivityForResult(settingIntent, 13);
                                    }
                                }
                            });
                });
                return;
            }
        }
        rl_status.setBackgroundColor(Color.TRANSPARENT);
        ConnectionManager.MeshConnectStatus meshStatus = ConnectionManager.getInstance().getMeshStatus();
        Log.i("checkMeshConnectStatus", ConnectionManager.getInstance().getMeshDetailStatus().name() + " " + meshStatus.name());
        ConnectionManager.GatewayState gatewayState = ConnectionManager.getInstance().getGatewayState();


        // The empty-state branch hides the status bars, the reconnect icon, the list and the
        // refresh tip, and shows ll_no_device.
        if (ConnectionManager.getInstance().getSortedDevices().size() <= 0) {
            MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
            // By operator precedence, the two replace calls apply only to the viewer string. An
            // administrator gets tips_no_device_add unchanged, while a viewer gets the place name
            // and user id substituted.
            String tips = place.isAdministrator() ? getString(R.string.tips_no_device_add) : getString(R.string.tips_no_device_add_viewer)
                    .replace("{%place}", place.getDisplayName())
                    .replace("{%user}", place.getUserUniID());
            tv_no_device.setText(Html.fromHtml(tips));
            rl_status_gateway.setVisibility(View.GONE);
            rl_status.setVisibility(View.GONE);
            iv_question.setVisibility(View.GONE);
            iv_reconnect.clearAnimation();
            iv_reconnect.setVisibility(View.GONE);
            _tvListInfo.setText(AppUtils.getString2(R.string.tips_no_device));
            recyclerView.setVisibility(View.INVISIBLE);
            ll_no_device.setVisibility(View.VISIBLE);
            refreshTipsLayout.setVisibility(View.GONE);
            ArrayList<MeshPlace> allPlaces = MeshPlaceDao.getDefaultInstance().getPlaces(ConnectionManager.getInstance().getMeshPlace().getOwnerUniID());
            // The multi-place labels appear when the current owner has more than one place: 2
            // places shows them, 1 hides them.
            multi_place.setVisibility(allPlaces.size()>1?View.VISIBLE:View.GONE);
            tv_any_place.setVisibility(allPlaces.size()>1?View.VISIBLE:View.GONE);
        } else {
            rl_status.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            ll_no_device.setVisibility(View.INVISIBLE);
            // Either link counts as connected. An online gateway hides the bar even when the mesh
            // itself is disconnected.
            if (meshStatus == ConnectionManager.MeshConnectStatus.MeshConnectStatus_Connected
                    || gatewayState == ConnectionManager.GatewayState.GwState_Online) {
                rl_status_gateway.setVisibility(View.GONE);
                iv_question.setVisibility(View.GONE);
                iv_reconnect.clearAnimation();
                iv_reconnect.setVisibility(View.GONE);
                _tvListInfo.setText(AppUtils.getString2(R.string.status_connected));
                rl_status.setVisibility(View.GONE);
            } else {
                // The gateway line stays hidden for None and Loading_Fail; any other state shows
                // its description text.
                if (gatewayState == ConnectionManager.GatewayState.GwState_None || gatewayState == ConnectionManager.GatewayState.GwState_Loading_Fail) {
                    rl_status_gateway.setVisibility(View.GONE);
                } else {
                    rl_status_gateway.setVisibility(View.VISIBLE);
                    tv_gateway_sate.setText(gatewayState.getDescription());
                }
                ConnectionManager.MeshConnectDetailStatus detailStatus = ConnectionManager.getInstance().getMeshDetailStatus();
                if (meshStatus == ConnectionManager.MeshConnectStatus.MeshConnectStatus_Connecting) {
                    rl_status.setVisibility(View.VISIBLE);
                    iv_question.setVisibility(View.GONE);
                    iv_reconnect.setVisibility(View.VISIBLE);
                    iv_reconnect.startAnimation(reconnectAnimation);
                    // While connecting, the text depends on the detail status: DeviceConnecting
                    // shows "connecting", and every other detail state shows "scanning".
                    if (detailStatus == ConnectionManager.MeshConnectDetailStatus.MeshConnectDetailStatus_DeviceConnecting) {
                        _tvListInfo.setText(AppUtils.getString2(R.string.status_connecting));
                    } else {
                        _tvListInfo.setText(AppUtils.getString2(R.string.str_Scanning));
                    }

                } else {
                    rl_status.setVisibility(View.VISIBLE);
                    iv_question.setVisibility(View.VISIBLE);
                    iv_reconnect.clearAnimation();
                    iv_reconnect.setVisibility(View.VISIBLE);
                    _tvListInfo.setText(AppUtils.getString2(R.string.status_device_not_found));
                }
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelrerioLog.logVerbose("FragmentMain onCreate");
        this.mainActivity = (ActivityMain) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WelrerioLog.logVerbose("FragmentMain onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the fragment start, then runs startSync, the same path used by external callers.
        WelrerioLog.logVerbose("FragmentMain onStartOta");
        startSync();
    }

    /**
     * Does nothing when ConnectionManager has no instance. Otherwise it registers for bus events,
     * which pairs with the unregister in onStop. When ConnectionManager is not busy, it starts
     * DataSyncService 500 ms later. It then reconnects and redraws the status bar.
     */
    public void startSync() {
        if (ConnectionManager.getInstance() == null) {
            return;
        }
        ConnectionManager.getInstance().getEventBus().register(this);
        if (!ConnectionManager.getInstance().busy) {
            AppUtils.getHandler().postDelayed(() -> {
                WelrerioLightApplication.getInstance().startService(new Intent(WelrerioLightApplication.getInstance(), DataSyncService.class));
            }, 500);
        }
        reconnectGateway();
        refreshConnectStatus();
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop so that no bus event reaches this fragment after it
        // stops.
        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().getEventBus().unregister(this);
        }
        super.onStop();
        WelrerioLog.logVerbose("FragmentMain onStop");
    }

    public void refreshDeviceList() {
        WelrerioLog.logVerbose("FragmentMain refreshDeviceList");
        refreshList();
    }

    public void reloadMesh() {
        ConnectionManager.getInstance().reloadGroups();
    }

    public void syncScenes() {
        ConnectionManager.getInstance().reloadScenes();
    }

    /**
     * Synchronized so overlapping rebuilds cannot interleave their clear and add calls on
     * listItems. The section order comes from the "mainSort" prefs list; with nothing saved it is
     * Device, Group, Extra, Scene. Only headers are added here, and each carries its items as
     * sub-items. It ends with refreshList, so the saved expand state is reapplied to the new
     * headers.
     */
    private synchronized void buildMainList() {
        Log.w("GenerateData!", "GenerateData!");
        if (ConnectionManager.getInstance() == null) {
            return;
        }
        listItems.clear();

        ArrayList<MainSortEnum> sort = (ArrayList<MainSortEnum>) PrefsManager.getInstance().getObject("mainSort", new TypeToken<ArrayList<MainSortEnum>>() {
        }.getType());
        if (sort == null) {
            sort = new ArrayList<>();
            sort.add(MainSortEnum.Device);
            sort.add(MainSortEnum.Group);
            sort.add(MainSortEnum.Extra);
            sort.add(MainSortEnum.Scene);
        } else {
            // A saved order missing Extra or Scene gets them appended at the end, e.g. saved
            // [Group, Device] becomes [Group, Device, Extra, Scene]. A saved order missing Device
            // or Group is left without them.
            if (!sort.contains(MainSortEnum.Extra)) {
                sort.add(MainSortEnum.Extra);
            }
            if (!sort.contains(MainSortEnum.Scene)) {
                sort.add(MainSortEnum.Scene);
            }
        }

        for (MainSortEnum item : sort) {
            // Switches on the enum's numeric value 0 to 3; any other value adds no section.
            switch (item.getValue()) {
                // Value 0 adds its header even when the list is empty, giving a header with count
                // 0.
                case 0: {
                    ArrayList<BaseDevice> devices = ConnectionManager.getInstance().getOfflineDevices();
                    SectionItem section = new SectionItem(1, AppUtils.getString2(R.string.text_Devices), devices.size());
                    for (BaseDevice device : devices) {
                        section.addSubItem(device);
                    }
                    listItems.add(section);
                }
                break;
                case 1: {
                    ArrayList<BaseDevice> devices = ConnectionManager.getInstance().getOnlineDevices();
                    // Value 1 is the one case that adds no header for an empty list.
                    if (devices.size() <= 0)
                        break;
                    // Ascending by device number, e.g. numbers 9, 2, 5 become 2, 5, 9.
                    Collections.sort(devices, (o1, o2) -> o1.getNumber() - o2.getNumber());
                    SectionItem section = new SectionItem(2, AppUtils.getString2(R.string.text_Extra_Devices), devices.size());
                    for (BaseDevice device : devices) {
                        section.addSubItem(device);
                    }
                    listItems.add(section);
                }
                break;
                case 2: {
                    SectionItem section = new SectionItem(3, AppUtils.getString2(R.string.text_Groups), ConnectionManager.getInstance().getGroups().size());
                    for (MeshGroup group : ConnectionManager.getInstance().getGroups()) {
                        section.addSubItem(group);
                    }
                    listItems.add(section);
                }
                break;
                case 3: {
                    ArrayList<SceneItem> sceneItems = ConnectionManager.getInstance().getScenes();
                    SectionItem section = new SectionItem(4, AppUtils.getString2(R.string.text_Scenes), sceneItems.size());
                    for (SceneItem sceneItem : sceneItems) {
                        section.addSubItem(sceneItem);
                    }
                    listItems.add(section);
                }
                break;
            }
        }
        refreshList();

    }

    /**
     * Debounce: each call cancels the pending rebuild and posts a new one 200 ms out. Three calls
     * 50 ms apart give one rebuild 200 ms after the last call.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 200);
    }

    /**
     * Reads a per-place flag keyed "refreshTips" plus the place id, which is set by the
     * pull-to-refresh listener. Until the user pulls once in that place, the tip shows each time
     * the view is created and is hidden 2 s later.
     */
    private void showRefreshTips(View view) {
        refreshTipsLayout = (LinearLayout) view.findViewById(R.id.ll_refresh_tips);
        if (ConnectionManager.getInstance() == null) {
            Log.i("TAG", "ConnectionManager.getCurrent() == null");
        }
        if (ConnectionManager.getInstance().getMeshPlace() == null) {
            Log.i("TAG", "ConnectionManager.getCurrent().getCurrentMeshPlace() == null");
        }
        if (ConnectionManager.getInstance().getMeshPlace().getUniID() == null) {
            Log.i("TAG", "ConnectionManager.getCurrent().getCurrentMeshPlace().getPlaceUniID() == null");
        }
        String placeUniID = ConnectionManager.getInstance().getMeshPlace().getUniID();
        boolean refreshed = PrefsManager.getInstance().getBoolean("refreshTips" + placeUniID, false);
        if (refreshed) {
            refreshTipsLayout.setVisibility(View.GONE);
        } else {
            refreshTipsLayout.setVisibility(View.VISIBLE);
            // The Timer fires on its own thread, so hiding the view is posted back to the main
            // handler.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> refreshTipsLayout.setVisibility(View.GONE));
                }
            }, 2000);
        }
    }

    /**
     * Does nothing before createContentView has built the adapter. After notifying, it reapplies
     * the saved expand state, because a full notify does not restore it.
     */
    private void refreshList() {
        if (adapter != null) {

            adapter.notifyDataSetChanged();
            restoreExpandState();
        }
    }

    /**
     * Reads keys ending in 1 to 4, which match SectionItem.sectionIndex and are written by
     * onHeaderClick. Each defaults to true. true calls adapter.expand and false calls adapter.collapse for
     * that header's position.
     */
    private void restoreExpandState() {
        boolean index1 = PrefsManager.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex1", true);
        boolean index2 = PrefsManager.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex2", true);
        boolean index3 = PrefsManager.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex3", true);
        boolean index4 = PrefsManager.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex4", true);
        // listItems.size() is re-read on every pass, so the loop covers whatever the list holds
        // after each expand or collapse call.
        for (int i = 0; i < listItems.size(); i++) {
            MultiItemEntity item = listItems.get(i);
            // item type 0 is a section header
            if (item.getItemType() == 0) {
                SectionItem section = (SectionItem) item;
                if (section.sectionIndex == 1) {
                    if (index1) {
                        adapter.expand(i);
                    } else {
                        adapter.collapse(i);
                    }
                }
                if (section.sectionIndex == 2) {
                    if (index2) {
                        adapter.expand(i);
                    } else {
                        adapter.collapse(i);
                    }
                }
                if (section.sectionIndex == 3) {
                    if (index3) {
                        adapter.expand(i);
                    } else {
                        adapter.collapse(i);
                    }
                }
                if (section.sectionIndex == 4) {
                    if (index4) {
                        adapter.expand(i);
                    } else {
                        adapter.collapse(i);
                    }
                }
            }
        }
    }


    /**
     * An empty name is rejected with a toast and nothing is saved. Otherwise the scene name is
     * changed on the item itself, saved, and the list renotified.
     */
    public void renameScene(SceneItem item) {
        mainActivity.showInputDialog("", getString(R.string.LIST_Type_scene_rename), item.sceneName, new BaseActivity.TextInputCallback() {
            @Override
            public void onTextEntered(String text) {
                if (!TextUtils.isEmpty(text)) {
                    item.sceneName = text;
                    SceneItemDao.getInstance().saveRecord(item);
                    refreshList();
                } else {
                    Toast.makeText(mainActivity, AppUtils.getString2(R.string.input_group_name_null), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick(R.id.iv_reconnect)
    void onReconnect() {
        // Ignored on a double tap or while the reconnect icon is already spinning.
        if (AppUtils.isDoubleClick() || isRotating) {
            return;
        }
        WelrerioLightService.getInstance().requestReconnect(true);
        // The reconnect request goes out first; the fuller reconnectGateway sequence follows 500
        // ms later.
        AppUtils.getHandler().postDelayed(this::reconnectGateway, 500);
    }

    @OnClick(R.id.iv_question)
    void onQuestionClick() {
        new ucPopupTips(mainActivity).show(getView());
    }

    /**
     * Opens the assignment screen with the group id passed as "GroupID"; called from
     * GroupActionMenu.
     */
    final void assignDevicesToGroup(MeshGroup group) {
        Intent intent = new Intent(getContext(), GroupAssignDevicesActivity.class);
        intent.putExtra("GroupID", group.getGroupID());
        startActivity(intent);
    }

    /**
     * Two independent steps run at once. A background thread clears this group's id from every
     * group slot of the unflagged devices and saves each record, e.g. slots [3, 7, 0, ...] become
     * [3, 0, 0, ...] when removing group 7. Meanwhile one remove-from-group command is sent to the
     * flagged devices. When the send completes, the group record is deleted, groups are reloaded
     * and the loading dialog closes; that callback does not wait for the thread.
     */
    final void removeDevicesFromGroup(MeshGroup group) {
        mainActivity.showLoading(getString(R.string.txt_Loading));

        ArrayList<BaseDevice> localDevices = group.getUnflaggedDevices();
        new Thread(() -> {
            for (BaseDevice device : localDevices) {
                DeviceRecord info = device.getInfo();
                info.group1ID = info.group1ID == group.getGroupID() ? 0 : info.group1ID;
                info.group2ID = info.group2ID == group.getGroupID() ? 0 : info.group2ID;
                info.group3ID = info.group3ID == group.getGroupID() ? 0 : info.group3ID;
                info.group4ID = info.group4ID == group.getGroupID() ? 0 : info.group4ID;
                info.group5ID = info.group5ID == group.getGroupID() ? 0 : info.group5ID;
                info.group6ID = info.group6ID == group.getGroupID() ? 0 : info.group6ID;
                info.group7ID = info.group7ID == group.getGroupID() ? 0 : info.group7ID;
                info.group8ID = info.group8ID == group.getGroupID() ? 0 : info.group8ID;
                MeshDeviceDao.getDefaultInstance().saveRecord(info);
            }
        }).start();

        ArrayList<BaseDevice> devices = group.getFlaggedDevices();
        ArrayList commands = new ArrayList<>();
        commands.add(new CommandPackageAddorDeleteGroup(devices, CommandPackageAddorDeleteGroup.ChangeType.RemoveFromGroup, group.getGroupID()));
        MeshRequests.sendCommands(commands).observeOn(AndroidSchedulers.mainThread()).subscribe(sent -> {
            GroupInfoDao.getDefaultInstance().deleteById(group.getGroupId());
            reloadMesh();
            mainActivity.dismissLoading();
        });


    }

    /**
     * On confirmation, the scene record is deleted before its command is sent through
     * SceneExecutor, and scenes are reloaded afterwards. A negative answer does nothing.
     */
    private void confirmDeleteScene(SceneItem item) {
        mainActivity.showConfirmDialog("", AppUtils.getString2(R.string.question_delete_scene), new BaseActivity.BooleanCallback() {
            @Override
            public void onResult(boolean isPositive) {
                if (isPositive) {
                    SceneItemDao.getInstance().deleteById(item.uniID);
                    SceneExecutor.sendItemCommand(item, requireContext());
                    syncScenes();
                }
            }
        });

    }

    private void openDeviceGroups(BaseDevice device) {
        Intent intent = new Intent(getContext(), ActivitySettingDeviceGroups.class);
        intent.putExtra("macAddress", device.getInfo().placeUniId);
        startActivity(intent);
    }

    /**
     * Menu entries are tagged by value, and which ones appear depends on the device. Values 0
     * (rename) and 1 (groups) are for administrators, and 1 also needs a connected device. Value 2
     * (info) is always present. Value 3 (wiring) needs channels and a connection. Value 4 (delay
     * off) needs a connected, version-supported, powered device.
     */
    private void showDeviceMenu(BaseDevice device) {
        ArrayList<BaseDevice> devices = new ArrayList<>();
        devices.add(device);
        ArrayList<ListValueItem> menuItems = new ArrayList<>(3);
        if (ConnectionManager.getInstance().getMeshPlace().isAdministrator()) {
            menuItems.add(new ListValueItem(0, getString(R.string.txt_Rename)));
            if (device.isConnected()) {
                menuItems.add(new ListValueItem(1, AppUtils.getString2(R.string.str_device_select_group)));
            }
        }
        menuItems.add(new ListValueItem(2, AppUtils.getString2(R.string.str_device_info)));
        if (device.hasChannels() && device.isConnected()) {
            menuItems.add(new ListValueItem(3, AppUtils.getString2(R.string.str_set_wiring_sorting)));
        }

        if (device.isConnected() && device.isVersionSupported()) {
            if (device.getControl().isPowered()) {
                // The delay-off label follows isReady: a ready device offers turn off, any other
                // offers turn on.
                menuItems.add(new ListValueItem(4, AppUtils.getString2(device.isReady() ? R.string.PowerOverDuration_TurnOff : R.string.PowerOverDuration_TurnOn)));
            }
        }
        ActionSheet menu = new ActionSheet(getContext()) {

            @Override
            public void onItemSelected(int index, ListValueItem item) {
                // Dispatches by value, not index, because absent entries shift positions. A
                // non-admin offline device has value 2 at index 0.
                if (item.value == 0) {
                    renameDevice(device);
                } else if (item.value == 1) {
                    openDeviceGroups(device);
                } else if (item.value == 2) {
                    mainActivity.openDeviceDetail(device);
                } else if (item.value == 3) {
                    // A single-device wiring read uses the device's own number as the target
                    // address.
                    loadWiringInfo(devices, device.getNumber());
                } else if (item.value == 4) {
                    // Passes the inverse of isReady as the power direction, matching the label
                    // chosen above.
                    showDelayOffMenu(device.getNumber(), device.getDeviceType(), !device.isReady());
                }
            }
        };
        menu.setItems(menuItems);
        menu.show(getView());
    }

    private void renameDevice(BaseDevice device) {
        // The dialog is prefilled with the current display name. An empty entry shows a toast and
        // leaves the name unchanged.
        String oriUserId = device.getOrFillDisplayName();
        mainActivity.showInputDialog("", getString(R.string.LIST_Type_Device_rename), oriUserId, new BaseActivity.TextInputCallback() {
            @Override
            public void onTextEntered(String text) {
                if (!TextUtils.isEmpty(text)) {
                    MeshDeviceDao.getDefaultInstance().renameDevice(device, text);
                    refreshList();
                } else {
                    Toast.makeText(mainActivity, AppUtils.getString2(R.string.input_device_name_null), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void enterDeviceInfo(BaseDevice device) {
        WelrerioLog.logDebug("NewProductID FragmentMain didEnterDeviceInfo [" + device.getAddress() + "] ControlType=:" + device.getControl() + ", ProductID=" + device.getProductId() + ", OtaFlag=" + device.getMeshId() + ", VersionNum=" + device.getStatusCode() + ", firmwareRevision=" + device.getInfo().firmwareRevision);
        // The device's own number serves as the control address for startDeviceControl.
        startDeviceControl(device.getOrFillDisplayName(), device.getDeviceType(), device.getNumber(), device);
    }

    private void showGroupDevices(MeshGroup group) {
        // A group with no devices does nothing. Otherwise only the flagged devices are passed on.
        if (group.getDevices().size() == 0) {
            return;
        }
        String groupName = group.getGroupName();
        showDevicesByType(groupName, group.getGroupID(), group.getFlaggedDevices());

    }

    /**
     * Buckets the devices by channel count. With exactly one bucket, it goes straight to
     * chooseControlType. With several, a menu lists an optional "all RGB" entry tagged 0xff,
     * followed by one entry per bucket labelled with a model name and count.
     */
    private void showDevicesByType(String groupName, int groupId, ArrayList<BaseDevice> devices) {
        HashMap<Integer, ArrayList<BaseDevice>> items = DeviceGroups.groupByChannelCount(devices);
        if (items.size() == 1) {
            Integer type = items.keySet().iterator().next();
            ArrayList<BaseDevice> delist = items.get(type);
            chooseControlType(groupName, type, groupId, delist);
        } else {
            ArrayList<ListValueItem> menuItems = new ArrayList<>();
            ArrayList<BaseDevice> devicesAtLeastThreeChannel = DeviceGroups.filterSupported(devices);
            // The 0xff entry appears only when filterSupported returns at least one device, and
            // its count is that filtered size.
            if (devicesAtLeastThreeChannel.size() > 0) {
                menuItems.add(new ListValueItem(0xff, AppUtils.getString2(R.string.device_type_all_RGB) + "(" + devicesAtLeastThreeChannel.size() + ")"));
            }

            for (Integer type : items.keySet()) {
                ArrayList<BaseDevice> delist = items.get(type);
                // When a bucket's list is empty, a GenericDevice over UnknownDevice(type) is the
                // fallback label source; otherwise the bucket's first device supplies the type and
                // model name.
                BaseDevice fake = new GenericDevice(new DeviceRecord(), new UnknownDevice(type));
                if (delist != null && delist.size() > 0) {
                    fake = delist.get(0);
                }
                menuItems.add(new ListValueItem(fake.getDeviceType(), fake.getModelName() + "(" + delist.size() + ")"));
            }
            ActionSheet menu = new ActionSheet(mainActivity) {
                @Override
                public void onItemSelected(int index, ListValueItem item) {
                    // 0xff is the sentinel for the combined entry. chooseControlType then skips
                    // its mixed-wiring check for this value.
                    if (item.value == 0xff) {
                        chooseControlType(groupName, 0xff, groupId, devicesAtLeastThreeChannel);
                    } else {
                        ArrayList<BaseDevice> devicesOfType = items.get(item.value);
                        chooseControlType(groupName, item.value, groupId, devicesOfType);
                    }
                }
            };
            menu.setItems(menuItems);
            menu.show(getView());
        }
    }

    @Override
    public void onGroupClick(MeshGroup group) {
        // The "AddGroupId" placeholder tile opens the create-group dialog. A real group opens its
        // devices only when it has a flagged device.
        if (group.getGroupId().equalsIgnoreCase("AddGroupId")) {
            mainActivity.showCreateGroupDialog();
        } else if (group.hasFlaggedDevice()) {
            showGroupDevices(group);
        }
    }

    @Override
    public void onDeviceLongClick(BaseDevice device) {
        // Product id -1 marks the add-device tile, which has no long-press action; onDeviceClick
        // opens add-device for it instead.
        if (device.getProductId() == -1) return;
        if (device.getControl() instanceof UnknownDevice) {
            mainActivity.showToastRes(R.string.unknown_device);
        } else {
            showDeviceMenu(device);
        }
    }

    @Override
    public void onGroupLongClick(MeshGroup group, View view) {
        // A long-press on the add-group placeholder does nothing.
        if (group.getGroupId().equalsIgnoreCase("AddGroupId")) {
        } else {
            showGroupMenu(group, view);
        }
    }

    @Override
    public void onGroupPowerClick(MeshGroup group, boolean isOn) {
        if (group.getGroupId().equalsIgnoreCase("AddGroupId")) {
            mainActivity.showCreateGroupDialog();
        } else if (group.hasFlaggedDevice()) {
            int groupID = group.getGroupID();
            mainActivity.showLoading(getString(R.string.txt_Loading));
            // The group command uses isOn as passed and device type 0xff. onDevicePowerClick sends
            // the inverse of its flag instead. The loading dialog closes once the send completes.
            MeshRequests.sendCommand(new BrightnessCommand(groupID, isOn, 0xff)).observeOn(AndroidSchedulers.mainThread()).subscribe(sent -> {
                mainActivity.dismissLoading();
            });
        }
    }

    /**
     * Reads raw status from the first device in the list, so the list must not be empty. On
     * success it parses the status and maps level to a connection type and (period, type) to a
     * wiring type. It saves the wiring type when the mapping is non-null, along with the version
     * and the firmware revision. It then opens the wiring popup with the read values. On failure
     * it opens the popup with None and 0. groupId is not used for the read; it is the target for
     * the popup's later command.
     */
    private void loadWiringInfo(ArrayList<BaseDevice> devices, int groupId) {
        mainActivity.showLoading(getString(R.string.txt_Loading));
        BaseDevice device = devices.get(0);
        MeshRequests.fetchRawData(device.getNumber(), device.getDeviceType()).observeOn(AndroidSchedulers.mainThread()).subscribe(bytes -> {
            // 处理成功结果
            DeviceStatus status = DeviceStatus.parse((byte[]) bytes, device);
            DeviceRecord record = device.getInfo();
            WiringConnectionType type = WiringConnectionType.fromValue(status.level);
            WritingControlType writingControlType = BaseDevice.toWritingControlType(status.period, type);
            if (writingControlType != null) {
                record.setWiringType(writingControlType.getValue());
            }
            record.versionNum = status.version;
            // Stored as four lowercase hex digits, e.g. delay 258 becomes "0102".
            record.firmwareRevision = String.format(Locale.getDefault(), "%04x", status.delay);
            MeshDeviceDao.getDefaultInstance().saveRecord(record);
            mainActivity.dismissLoading();
            applyWiringConnection(devices, type, status.period, groupId);
        }, throwable -> {
            // 处理失败结果
            mainActivity.dismissLoading();
            applyWiringConnection(devices, WiringConnectionType.WiringConnectionType_None, 0, groupId);
        });
    }

    @Override
    public void onDeviceClick(BaseDevice device) {
        // The checks are ordered. The add tile comes first, then unknown hardware. Type G devices
        // open their detail screen even when offline. Any other device needs a connection to open
        // control and gets an offline toast otherwise.
        if (device.getProductId() == -1) {
            mainActivity.openAddDevice();

        } else if (device.getControl() instanceof UnknownDevice) {
            mainActivity.showToastRes(R.string.unknown_device);
        } else if (device.getControl().isTypeG()) {
            mainActivity.openDeviceDetail(device);
        } else if (device.isConnected()) {
            enterDeviceInfo(device);
        } else {
            mainActivity.showMessageToast(mainActivity.getString(R.string.alert_device_offline));
        }
    }

    @Override
    public void onDevicePowerClick(BaseDevice device, boolean isOn) {
        if (device.getProductId() == -1) {
            mainActivity.openAddDevice();
        } else if (device.getControl() instanceof UnknownDevice) {
            mainActivity.showToastRes(R.string.unknown_device);
        } else if (!device.isConnected()) {
            return;
        } else if (device.isLocal()) {
            // Local devices are switched directly with the inverse of isOn. A device can match
            // both type B and type E, in which case both calls are made. The list is then
            // renotified without a loading dialog.
            if (device.getControl().isTypeB()) {
                mainActivity.sendDeviceOnOff(device, !isOn);
            }
            if (device.getControl().isTypeE()) {
                mainActivity.sendDeviceOnOffTimer(device, !isOn);
            }
            refreshList();
        } else {
            mainActivity.showLoading(getString(R.string.txt_Loading));
            // Remote devices get a brightness command addressed by device number and type, with
            // the inverse of isOn. A loading dialog is shown until the send completes.
            MeshRequests.sendCommand(new BrightnessCommand(device.getNumber(), !isOn, device.getDeviceType())).observeOn(AndroidSchedulers.mainThread()).subscribe(sent -> {
                mainActivity.dismissLoading();
            });
        }
    }

    @Override
    public void onSceneLongClick(SceneItem scene) {
        // The "AddScene" and "MoodPreset" tiles have no long-press menu. For other scenes the menu
        // lists edit, rename and delete, and dispatches on value.
        if (!scene.uniID.equals("AddScene") && !scene.uniID.equals("MoodPreset")) {
            ArrayList<ListValueItem> menuItems = new ArrayList<>();
            menuItems.add(new ListValueItem(2, getString(R.string.txt_Edit)));
            menuItems.add(new ListValueItem(0, getString(R.string.txt_Rename)));
            menuItems.add(new ListValueItem(1, AppUtils.getString2(R.string.str_delete)));
            ActionSheet menu = new ActionSheet(mainActivity) {
                @Override
                public void onItemSelected(int index, ListValueItem item) {
                    if (item.value == 0) {
                        renameScene(scene);
                    }
                    if (item.value == 1) {
                        confirmDeleteScene(scene);
                    }
                    if (item.value == 2) {
                        Intent intent = new Intent(FragmentMain.this.getActivity(), SceneItemEditorActivity.class);
                        intent.putExtra("uniID", scene.uniID);
                        FragmentMain.this.startActivity(intent);
                    }
                }
            };
            menu.setItems(menuItems);
            menu.show(mainActivity.getContentView());
        }
    }

    @Override
    public void onSceneClick(SceneItem scene) {
        // Special tiles are matched by uniID. "BGMoodPreset" applies group three and then
        // continues into playSceneItem.
        switch (scene.uniID) {
            case "AddScene":
                mainActivity.openSceneEditor();
                break;
            case "MoodPreset":
                SceneGroupHelper.applyGroupOne(scene, mainActivity);
                break;
            case "LssMoodPreset":
                SceneGroupHelper.applyGroupTwo(scene, mainActivity);
                break;
            case "BGMoodPreset":
                SceneGroupHelper.applyGroupThree(scene, mainActivity);
                // also runs the scene below
            default:
                mainActivity.playSceneItem(scene);
                break;
        }
        // Whatever branch ran, the adapter is renotified 200 ms later.
        WelrerioLightApplication.getMainHandler().postDelayed(() -> adapter.notifyDataSetChanged(), 200);
    }

    @Override
    public void onHeaderClick(SectionItem section) {
        if (section == null) {
            return;
        }
        // The stored value is the negation of isExpanded(), written under the same key that
        // restoreExpandState reads for this sectionIndex.
        if (!section.isExpanded()) {
            // When the section is currently collapsed, the whole adapter is renotified before the
            // state is saved.
            adapter.notifyDataSetChanged();
        }
        PrefsManager.getInstance().putBoolean("MainExpandableListViewIsExpandableOfIndex" + section.sectionIndex, !section.isExpanded());
    }


    private void showGroupMenu(MeshGroup group, View v) {
        // Group id 0xFFFF gets a shake and no menu.
        if (group.groupID == 0xFFFF) {
            shakeView(v);
            return;
        }
        ArrayList<ListValueItem> menuItems = new ArrayList<>();
        // Entries are tagged by value. Administrators get 0 (rename), 1 (assign) and 2 (delete).
        // Value 3 (wiring) is added once if any flagged device has channels. Value 4 (power-on
        // state) needs a flagged device. Value 5 (delay off) needs a flagged device and none of
        // type 71. An empty menu also shakes the tile.
        if (group.getGroupID() != 0XFFFF) {
            if (ConnectionManager.getInstance().getMeshPlace().isAdministrator()) {
                menuItems.add(new ListValueItem(0, getString(R.string.txt_Rename)));
                menuItems.add(new ListValueItem(1, AppUtils.getString2(R.string.str_Assign_Device)));
                menuItems.add(new ListValueItem(2, AppUtils.getString2(R.string.str_delete)));
            }
        }
        for (BaseDevice device : group.getFlaggedDevices()) {
            if (device.hasChannels()) {
                menuItems.add(new ListValueItem(3, AppUtils.getString2(R.string.str_set_wiring_sorting)));
                break;
            }
        }
        if (group.getFlaggedDevices().size() > 0) {
            menuItems.add(new ListValueItem(4, AppUtils.getString2(R.string.str_set_electric)));
        }
        if (group.hasFlaggedDevice() && !group.hasFlaggedDeviceOfType(71)) {
            menuItems.add(new ListValueItem(5, AppUtils.getString2(group.isReady() ? R.string.PowerOverDuration_TurnOff : R.string.PowerOverDuration_TurnOn)));
        }
        if (menuItems.size() < 1) {
            shakeView(v);
        } else {
            ActionSheet menu = new GroupActionMenu(this, getContext(), group);
            menu.setItems(menuItems);
            menu.show(getView());
        }
    }

    final void renameGroup(MeshGroup group) {
        String oriUserId = group.getGroupName();
        mainActivity.showInputDialog("", getString(R.string.LIST_Type_Group_rename), oriUserId, new BaseActivity.TextInputCallback() {
            @Override
            public void onTextEntered(String text) {
                if (!TextUtils.isEmpty(text)) {
                    GroupInfoDao.getDefaultInstance().updateGroupName(group, text);
                    refreshList();
                } else {
                    Toast.makeText(mainActivity, AppUtils.getString2(R.string.input_group_name_null), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps one representative per distinct device type among the channel devices. With several
     * types, a menu picks one; with one type, the wiring read starts directly. For example,
     * flagged channel devices of types 5, 5 and 9 give menu entries 5 and 9, and picking 5 reads
     * wiring for both type-5 devices with the group id.
     */
    final void showWiringSortingMenu(MeshGroup group) {
        ArrayList<BaseDevice> devices = group.getFlaggedDevices();
        ArrayList<BaseDevice> list = new ArrayList<>();
        ArrayList<Integer> versions = new ArrayList<>();
        for (BaseDevice device : devices) {
            int deviceType = device.getDeviceType();
            if (!device.hasChannels())
                continue;
            if (!versions.contains(deviceType)) {
                versions.add(deviceType);
                list.add(device);
            }
        }
        if (list.size() > 1) {
            ArrayList<ListValueItem> menuItems = new ArrayList<>(list.size());
            for (BaseDevice item : list) {
                menuItems.add(new ListValueItem(item.getDeviceType(), item.getModelName()));
            }
            ActionSheet menu = new ActionSheet(getContext()) {
                @Override
                public void onItemSelected(int index, ListValueItem item) {
                    for (BaseDevice device : list) {
                        if (device.getDeviceType() == item.value) {
                            // The wiring read uses the channel devices of the picked version and
                            // the group id.
                            ArrayList<BaseDevice> selected = new ArrayList<>();
                            for (BaseDevice d : devices) {
                                if (d.hasChannels() && d.getDeviceType() == item.value) {
                                    selected.add(d);
                                }
                            }
                            loadWiringInfo(selected, group.getGroupID());
                            break;
                        }
                    }
                }
            };
            menu.setItems(menuItems);
            menu.show(getView());

        } else {
            BaseDevice device = list.get(0);
            loadWiringInfo(list, group.getGroupID());
        }
    }

    /**
     * The four entries carry values 0 to 3. The chosen value is sent to groupId as the second
     * payload byte after 0xFF, in one command with no confirmation.
     */
    final void showElectricStateMenu(final int groupId) {
        ArrayList<ListValueItem> menuItems = new ArrayList<>();
        menuItems.add(new ListValueItem(0, AppUtils.getString2(R.string.electrify_state_on)));
        menuItems.add(new ListValueItem(1, AppUtils.getString2(R.string.electrify_state_keep)));
        menuItems.add(new ListValueItem(2, AppUtils.getString2(R.string.electrify_state_keep_double_on)));
        menuItems.add(new ListValueItem(3, AppUtils.getString2(R.string.electrify_state_always_off)));
        ActionSheet menu = new ActionSheet(getActivity()) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {
                ConnectionManager.getInstance().sendCommand((byte) -51, groupId, new byte[]{(byte) 0xFF, (byte) item.value});
            }
        };
        menu.setItems(menuItems);
        menu.show(getView());
    }

    private void shakeView(View v) {
        // Ignored while a shake runs or during its 500 ms cool-down.
        if (isShaking) return;
        v.startAnimation(shakeAnimation);
    }

    final void showDelayOffMenu(int groupId, int deviceType, boolean powerOn) {
        // Returns unless the type is powered. deviceType 0xff always passes; it is what the group
        // menu sends.
        if (!DeviceTypeFactory.create(deviceType).isPowered() && deviceType != 0xff) return;
        String powerOnStr = AppUtils.getString2(R.string.PowerOverDuration_TurnOn);
        String powerOffStr = getString(R.string.PowerOverDuration_TurnOff);
        // The sheet title reflects the direction: turn on when powerOn is true, turn off
        // otherwise.
        String power = powerOn ? powerOnStr : powerOffStr;
        ArrayList<ListValueItem> menuItems = new ArrayList<>();
        // Each entry's value is the number passed to AppUtils.formatTimeDuration for its label,
        // and that same number is sent as the duration argument.
        menuItems.add(new ListValueItem(10, AppUtils.formatTimeDuration(10)));
        menuItems.add(new ListValueItem(30, AppUtils.formatTimeDuration(30)));
        menuItems.add(new ListValueItem(120, AppUtils.formatTimeDuration(120)));
        menuItems.add(new ListValueItem(300, AppUtils.formatTimeDuration(300)));
        menuItems.add(new ListValueItem(600, AppUtils.formatTimeDuration(600)));
        menuItems.add(new ListValueItem(1800, AppUtils.formatTimeDuration(1800)));
        ActionSheet menu = new ActionSheet(mainActivity) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {
                // The chosen duration goes out as one brightness command to groupId through the
                // activity's sendProtocol.
                BrightnessCommand command = new BrightnessCommand(groupId, powerOn, deviceType, item.value);
                mainActivity.sendProtocol(command);
            }
        };
        menu.setItems(menuItems);
        menu.showWithTitle(mainActivity.getContentView(), power);
    }

    /**
     * Shows the wiring popup for the first device's type. On confirm with a connection other than
     * None, it sends the four-value wiring command to groupId and saves the mapped wiring type. A
     * groupId below 255 updates only the first device; a groupId of 300, for example, updates
     * every device in the list. Confirming None sends and saves nothing.
     */
    private void applyWiringConnection(ArrayList<BaseDevice> list, WiringConnectionType connectionType, int sortHandle, int groupId) {
        BaseDevice device = list.get(0);
        new SymphonyWiringPopup(mainActivity, device.getDeviceType(), connectionType, sortHandle) {
            @Override
            public void onConfirm(WiringConnectionType connection_type, int keyPosition) {
                if (connection_type != WiringConnectionType.WiringConnectionType_None) {
                    mainActivity.sendFourIntCommand(groupId, device.getDeviceType(), connection_type.getValue(), keyPosition);
                    WritingControlType result = BaseDevice.toWritingControlType(keyPosition, connection_type);
                    if (result != null) {
                        if (groupId < 255) {
                            device.getInfo().setWiringType(result.getValue());
                            MeshDeviceDao.getDefaultInstance().saveRecord(device.getInfo());
                        } else {
                            for (BaseDevice item : list) {
                                item.getInfo().setWiringType(result.getValue());
                                MeshDeviceDao.getDefaultInstance().saveRecord(item.getInfo());
                            }
                        }
                    }
                    // Renotifies after any confirmed change, so tiles reflect the saved wiring
                    // type.
                    refreshDeviceList();
                }
            }
        }.show(getView());
    }

    /**
     * Does nothing on a double tap. Type E devices open the switch screen and all others open the
     * light screen. Both receive the title, address, wiring type, device type and address list,
     * and are started with request code 12.
     */
    private void startControl(String groupName, int deviceType, int groupId, ArrayList<BaseDevice> list, WritingControlType type) {
        WelrerioLog.logDebug("NewProductID FragmentMain startControl deviceType=" + deviceType + ",control_Address=" + groupId);
        if (!AppUtils.isDoubleClick()) {
            ArrayList<String> macAddressArray = DeviceGroups.toAddressList(list);
            Intent intent;
            if (DeviceTypeFactory.create(deviceType).isTypeE()) {
                intent = new Intent(getActivity(), ActivityTabForSwitch.class);
            } else {
                intent = new Intent(getActivity(), ActivityTabForLight.class);
            }
            intent.putExtra("DEVICE_TITLE", groupName);
            intent.putExtra("CONTROL_Address", groupId);
            intent.putExtra("WIRING_TYPE", type.getValue());
            intent.putExtra("DEVICE_TYPE", deviceType);
            intent.putExtra("DEVICE_MAC_LIST", macAddressArray);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Any channel device whose wiring type is still None forces a wiring read first. Mixed wiring
     * types also force one unless deviceType is 0xff, in which case the first type found is used.
     * An empty list does nothing.
     */
    private void chooseControlType(String groupName, int deviceType, int groupId, ArrayList<BaseDevice> devices) {
        BaseDevice fake = null;
        for (BaseDevice item : devices) {
            // Only channel devices can force a read; devices without channels never count as
            // unknown wiring.
            if (item.hasChannels() && item.getWritingControlType() == WritingControlType.WritingControlType_None) {
                fake = item;
                break;
            }
        }
        if (fake != null) {
            loadWiringInfo(devices, groupId);
            return;
        }

        HashMap<WritingControlType, ArrayList<BaseDevice>> map = DeviceGroups.groupByWritingControlType(devices);
        // For example, two wiring types with deviceType 5 trigger a wiring read. The same devices
        // with 0xff go to control using the first key the HashMap iterator yields, which is not
        // necessarily the first device's type.
        if (map.size() > 1 && deviceType != 0xff) {
            loadWiringInfo(devices, groupId);
        } else {
            // An empty device list produces an empty map, so nothing is started.
            if (map.keySet().iterator().hasNext()) {
                WritingControlType t = map.keySet().iterator().next();
                startControl(groupName, deviceType, groupId, devices, t);
            }
        }
    }

    /**
     * A channel device with no known wiring type triggers a read addressed to its own number and
     * returns. Any other device goes to control as a one-item list with its current wiring type,
     * which can still be None for devices without channels.
     */
    private void startDeviceControl(String groupName, int deviceType, int groupId, BaseDevice device) {
        WritingControlType type = device.getWritingControlType();
        ArrayList<BaseDevice> list;
        if (!device.hasChannels()) {
            list = new ArrayList<>();
        } else if (type != WritingControlType.WritingControlType_None) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
            list.add(device);
            loadWiringInfo(list, device.getNumber());
            return;
        }
        list.add(device);
        startControl(groupName, deviceType, groupId, list, type);
    }


}
