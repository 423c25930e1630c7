/*
 * Shows a mesh gateway's hardware version, MAC, signal, mesh version and status, fetched from the
 * web service, and drives two firmware updates: the Wi-Fi (hardware) update and the mesh update.
 * loadGatewayDetail fills the views and offers an update row only when the server flags one and
 * ConnectionManager reports the gateway online. A confirmed tap asks the server to start, and
 * progress then arrives as MQTT events on the event bus. ConnectionManager's time-correction step
 * records which update runs (0 none, 1 Wi-Fi, 2 mesh), and a 10-second timeout, re-armed by each
 * progress event, reports failure and closes the screen.
 */
package welrerio.telinkmeshlight.Gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.ConnectionManager.GatewayState;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.mqtt.MqttGatewayClient;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.util.GsonHelper;

public class GatewayDetailActivity extends ActivityBase {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_hardware)
    TextView tv_hardware;
    @BindView(R.id.tv_mac)
    TextView tv_mac;
    @BindView(R.id.tv_signal)
    TextView tv_signal;
    @BindView(R.id.tv_mesh_ver)
    TextView tv_mesh_ver;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_new)
    TextView tv_new;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.ll_update)
    LinearLayout ll_update;
    @BindView(R.id.pb)
    NumberProgressBar pb;

    @BindView(R.id.tv_new_mesh)
    TextView tv_new_mesh;
    @BindView(R.id.iv_arrow_mesh)
    ImageView iv_arrow_mesh;
    @BindView(R.id.ll_update_mesh)
    LinearLayout ll_update_mesh;
    @BindView(R.id.pb_mesh)
    NumberProgressBar pb_mesh;
    @BindView(R.id.tv_place)
    TextView tv_place;
    @BindView(R.id.layout_config)
    View viewDelete;
    /**
     * Shared by both updates; set on entering either update state and cleared on leaving it.
     */
    private boolean updating = false;
    private String deviceName = "";

    /**
     * Called when the server reports the gateway online, so the local gateway connection is set up
     * again.
     */
    private void resetGatewayConnection() {
        ConnectionManager.getInstance().connectGateway();
    }


    /**
     * Makes the mesh row tappable. A tap is ignored only while an update runs and the gateway is
     * not online. The prompt puts the new mesh version in place of {%@}, so 5 is shown as "5".
     */
    private void showMeshUpdate(String finalDeviceName) {
        //mesh下载
        tv_new_mesh.setVisibility(View.VISIBLE);
        iv_arrow_mesh.setVisibility(View.VISIBLE);
        ll_update_mesh.setOnClickListener(v -> {
            if (updating && ConnectionManager.getInstance().getGatewayState() != GatewayState.GwState_Online) {
                return;
            }
            showConfirmDialog("", getString(R.string.update_version_question).replace("{%@}", newMeshVersion + ""), confirmed -> {
                if (confirmed) {
                    startMeshUpdate(finalDeviceName);
                }
            });
        });
    }

    /**
     * Same as the mesh row, but the prompt shows newHardwareVersion as the server sent it.
     */
    private void showWifiUpdate(String finalDeviceName) {
        tv_new.setVisibility(View.VISIBLE);
        iv_arrow.setVisibility(View.VISIBLE);
        ll_update.setOnClickListener(v -> {
            if (updating && ConnectionManager.getInstance().getGatewayState() != GatewayState.GwState_Online) {
                return;
            }
            showConfirmDialog("", getString(R.string.update_version_question).replace("{%@}", newHardwareVersion), confirmed -> {
                if (confirmed) {
                    startWifiUpdate(finalDeviceName);
                }
            });
        });
    }

    /**
     * The hint becomes INVISIBLE so the row keeps its layout space, while arrow and bar become
     * GONE; clearing the listener makes later taps do nothing.
     */
    private void hideMeshUpdate() {
        tv_new_mesh.setVisibility(View.INVISIBLE);
        iv_arrow_mesh.setVisibility(View.GONE);
        pb_mesh.setVisibility(View.GONE);
        ll_update_mesh.setOnClickListener(null);
    }

    private void hideWifiUpdate() {
        tv_new.setVisibility(View.INVISIBLE);
        iv_arrow.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        ll_update.setOnClickListener(null);
    }

    /**
     * Entering swaps the version text for an updating label and the hint and arrow for the
     * progress bar. Leaving resets the step to 0, hides the bar and asks ConnectionManager for
     * fresh gateway update info; the version text is only restored later by an event or a reload.
     */
    private void setWifiUpdating(boolean doing) {
        if (doing) {
            tv_hardware.setText(getString(R.string.gateway_detail_updating));
            updating = true;
            tv_new.setVisibility(View.INVISIBLE);
            iv_arrow.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        } else {
            ConnectionManager.getInstance().setTimeCorrectionStep(0);
            updating = false;
            pb.setVisibility(View.GONE);
            ConnectionManager.getInstance().requestGatewayUpdate();
        }
    }

    /**
     * Unlike the Wi-Fi variant, leaving does not reset the step, so callers reset it themselves.
     */
    private void setMeshUpdating(boolean doing) {
        if (doing) {
            tv_mesh_ver.setText(getString(R.string.gateway_detail_updating));
            updating = true;
            tv_new_mesh.setVisibility(View.INVISIBLE);
            iv_arrow_mesh.setVisibility(View.GONE);
            pb_mesh.setVisibility(View.VISIBLE);
        } else {
            updating = false;
            pb_mesh.setVisibility(View.GONE);
            ConnectionManager.getInstance().requestGatewayUpdate();
        }
    }

    /**
     * On acceptance, step 1 makes onGatewayOtaEvent route progress to pb. Removing before posting
     * keeps a single pending timeout. A refusal shows a message and hides the row.
     */
    private void startWifiUpdate(String finalDeviceName) {
        showLoading(getString(R.string.gateway_detail_check));
        MeshWebService.updateMasterVersion(finalDeviceName).subscribe(ok -> {
            dismissLoading();
            if (ok) {
                ConnectionManager.getInstance().setTimeCorrectionStep(1);
                setWifiUpdating(true);
                pb.setProgress(0);
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 10000);
            } else {
                showMessageDialog("", getString(R.string.gateway_detail_not_update));
                hideWifiUpdate();
            }
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException ex) {
                showRequestError(ex);
            }
        });

    }

    /**
     * Step 2 routes later progress events to pb_mesh; otherwise the flow matches the Wi-Fi update.
     */
    private void startMeshUpdate(String finalDeviceName) {
        showLoading(getString(R.string.gateway_detail_check));
        MeshWebService.updateMeshVersion(finalDeviceName).subscribe(ok -> {
            dismissLoading();
            if (ok) {
                ConnectionManager.getInstance().setTimeCorrectionStep(2);
                setMeshUpdating(true);
                pb_mesh.setProgress(0);
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 10000);
            } else {
                showMessageDialog("", getString(R.string.gateway_detail_not_update));
                hideMeshUpdate();
            }
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException ex) {
                showRequestError(ex);
            }
        });

    }

    /**
     * Bound to the main looper, so the timeout touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs after 10 s with no progress. It leaves both update states, each of which re-requests
     * gateway update info, then closes the screen once the failure dialog is acknowledged.
     */
    private Runnable timeoutRunnable = () -> {
        setMeshUpdating(false);
        setWifiUpdating(false);
        showOkDialog("", getString(R.string.str_fail), confirmed -> {
            finish();
        });
    };

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gateway_detail);
        // Keeps the display awake while this screen is visible, including the whole time progress
        // is being reported.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must follow setContentView so the annotated views exist before the toolbar is used.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        loadGatewayDetail();
    }

    /**
     * Also runs again after an update ends or fails. The reconfig row shows only for
     * administrators of the current place. A status of "online" (any case) shows online and
     * reconnects, "updating" shows the updating text, and an empty or any other status shows
     * offline.
     */
    public void loadGatewayDetail() {
        viewDelete.setVisibility(ConnectionManager.getInstance().getMeshPlace().isAdministrator() ? View.VISIBLE : View.GONE);
        tv_place.setText(ConnectionManager.getInstance().getMeshPlace().getDisplayName());
        showLoading(getString(R.string.txt_Loading));
        MeshWebService.getGatewayDetail(ConnectionManager.getInstance().getMeshPlace().getUniID()).subscribe(info -> {
            dismissLoading();
            tv_hardware.setText(info.hardwareVer + "");
            tv_mac.setText(info.macAddress.toUpperCase() + "");
            tv_signal.setText(info.signal + "");
            // Hex with at least two digits: 26 shows "1a" and 300 shows "12c".
            tv_mesh_ver.setText(String.format("%02x", info.meshVer));
            newHardwareVersion = info.newhardwareVer;
            newMeshVersion = info.newMeshVer;
            if (!TextUtils.isEmpty(info.status)) {
                if (info.status.equalsIgnoreCase("online")) {
                    tv_status.setText(getString(R.string.gateway_online));
                    resetGatewayConnection();
                } else {
                    tv_status.setText(getString(info.status.equalsIgnoreCase("updating") ? R.string.gateway_update : R.string.gateway_offline));
                }
            } else {
                tv_status.setText(getString(R.string.gateway_offline));
            }
            deviceName = info.deviceName;
            //wifi升级
            if (info.wifiUpdate && ConnectionManager.getInstance().getGatewayState() == GatewayState.GwState_Online) {
                showWifiUpdate(deviceName);
            } else {
                hideWifiUpdate();
            }

            //mesh升级
            if (info.meshUpdate && ConnectionManager.getInstance().getGatewayState() == GatewayState.GwState_Online) {
                showMeshUpdate(deviceName);
            } else {
                hideMeshUpdate();
            }
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException ex) {
                // A failed load closes the screen once the error dialog is dismissed.
                showRequestErrorDialog(ex, confirmed -> finish());
            }
        });
    }

    /*---------------------------升级相关------------------------------*/
    private int newMeshVersion;
    private String newHardwareVersion;

    /**
     * Treated as the end of a mesh update: it cancels the timeout and clears the step. "none"
     * means failure and reloads after the dialog. Otherwise the decimal version is shown as four
     * hex digits, e.g. "4660" becomes "1234". Any other non-numeric text makes parseInt throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayMeshOtaEvent(MqttGatewayClient.VersionInfo event) {
        WelrerioLog.logDebug("onGatewayMeshOtaEvent event:" + GsonHelper.getInstance().toJson(event));
        handler.removeCallbacks(timeoutRunnable);
        ConnectionManager.getInstance().setTimeCorrectionStep(0);
        setMeshUpdating(false);
        if (event.version.equalsIgnoreCase("none")) {
            showOkDialog("", getString(R.string.str_fail), confirmed -> {
                loadGatewayDetail();
            });
        } else {
            tv_mesh_ver.setText(String.format("%04x", Integer.parseInt(event.version)));
            loadGatewayDetail();
        }
    }

    /**
     * When the gateway comes online, gateway update info is requested again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayOnlineEvent(MqttGatewayClient.GatewayStatusEvent event) {
        if (event.getState() == GatewayState.GwState_Online) {
            ConnectionManager.getInstance().requestGatewayUpdate();
        }
    }

    /**
     * Ignored when the step is 0. Each event re-arms the 10 s timeout. The step lives in the
     * ConnectionManager singleton but updating is per activity, so an activity created mid-update
     * enters the update state here first. Progress 100 or more finishes, while 99 keeps waiting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayOtaEvent(MqttGatewayClient.ProgressInfo event) {
        int currentAction = ConnectionManager.getInstance().getTimeCorrectionStep();
        if (currentAction == 0) return;
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000);
        int progress = event.progress;
        WelrerioLog.logDebug("onGatewayOtaEvent currentAction=" + currentAction + ", event:" + GsonHelper.getInstance().toJson(event));
        if (currentAction == 1) {
            if (!updating) {
                setWifiUpdating(true);
            }
            pb.setProgress(progress);
            if (progress >= 100) {
                handler.removeCallbacks(timeoutRunnable);
                setWifiUpdating(false);
                ConnectionManager.getInstance().setTimeCorrectionStep(0);
            }
        }
        if (currentAction == 2) {
            if (!updating) {
                setMeshUpdating(true);
            }
            pb_mesh.setProgress(progress);

            if (progress >= 100) {
                handler.removeCallbacks(timeoutRunnable);
                setMeshUpdating(false);
                ConnectionManager.getInstance().setTimeCorrectionStep(0);
            }

        }
    }

    /**
     * A version of "none" is treated as a failed Wi-Fi update and reloads after the dialog.
     * Otherwise signal, version and MAC are refreshed from the live data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTSignalEvent(MqttGatewayClient.WifiInfo2 event) {
        WelrerioLog.logDebug("onMQTTSignalEvent event:" + GsonHelper.getInstance().toJson(event));
        if (event.version.equalsIgnoreCase("none")) {
            handler.removeCallbacks(timeoutRunnable);
            setWifiUpdating(false);
            showOkDialog("", getString(R.string.str_fail), confirmed -> {
                loadGatewayDetail();
            });
        } else {
            tv_signal.setText(event.signal + "");
            tv_hardware.setText(event.version);
            tv_mac.setText(event.mac.toUpperCase());
            tv_hardware.setText(event.version);
        }
    }

    /**
     * Events reach this screen only between onStart and onStop; progress sent while stopped is
     * missed, and the timeout may then fire.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ConnectionManager.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        ConnectionManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Drops a pending timeout so it cannot run on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    /**
     * After confirmation, unbinds the gateway on the server. On success it resets
     * ConnectionManager's gateway state to none, reconnects and closes. Failures go to
     * GatewayDetailErrorCallback with this activity.
     */
    @OnClick(R.id.layout_config)
    void reConfig() {
        showConfirmDialog("", getString(R.string.gateway_detail_reconfig), confirmed -> {
            if (confirmed) {
                MeshWebService.unbindBridge(deviceName).subscribe(ok -> {
                    dismissLoading();
                    if (ok) {
                        ConnectionManager.getInstance().setGatewayState(GatewayState.GwState_None);
                        ConnectionManager.getInstance().connectGateway();
                        finish();
                    } else {
                        showMessageDialog("", getString(R.string.gateway_detail_not_update));
                        hideWifiUpdate();
                    }
                }, new GatewayDetailErrorCallback(this));
            }
        });
    }
}
