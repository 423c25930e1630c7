/*
 * Drives adding a gateway to the current mesh place as staged steps with a ticking progress bar.
 * The intent's type picks how Wi-Fi credentials reach the device: an AP screen that returns an IP,
 * BLE pairing, or an Esptouch broadcast. BLE falls back to Esptouch when its scan fails. Each path
 * continues at fetchGatewayInfo, which reads device and mesh details over TCP, then
 * registerGateway, configureMqtt and checkGatewayOnline run in turn. Network work runs on RxJava
 * io threads, and results are handled on the main thread. A failing stage calls showError, which
 * shows a numbered error panel and reports the failure to the server.
 */
package welrerio.telinkmeshlight.Gateway;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import blufi.espressif.params.BlufiConfigureParams;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import util.ByteUtils;

import app.wifi.WifiHelper;
import app.wifi.tcp.LedCommandClient;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.ActivityUserLogin;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Gateway.ble.BlePairTask;
import welrerio.telinkmeshlight.Gateway.esptouch.util.EsptouchByteCodec;
import welrerio.telinkmeshlight.Gateway.checksum.NetAddressUtils;
import welrerio.telinkmeshlight.Gateway.esptouch.EsptouchGatewayTask;
import welrerio.telinkmeshlight.Gateway.esptouch.EsptouchResult;
import welrerio.telinkmeshlight.Gateway.protocol.PacketCodec;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.GatewayErrorMsg;
import welrerio.telinkmeshlight.WebService.models.GatewayRegisterInfo;
import welrerio.telinkmeshlight.WebService.models.MQTTInformation;
import welrerio.telinkmeshlight.WebService.models.SOMeshPlace;
import welrerio.telinkmeshlight.mqtt.MqttGatewayClient;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.util.GsonHelper;

public class SearchGatewayActivity extends ActivityBase {
    private int connectType;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.pb)
    NumberProgressBar pb;
    @BindView(R.id.sv_fail)
    ScrollView scrollView;
    @BindView(R.id.tv_fail_more)
    TextView tv_more;
    @BindView(R.id.tv_error_code)
    TextView tv_error_code;
    @BindView(R.id.ll_status)
    LinearLayout ll_status;
    @BindView(R.id.ll_tips)
    LinearLayout ll_tips;

    /**
     * Wi-Fi credentials taken from the intent; on success the password is saved in preferences
     * under this SSID.
     */
    private String ssid;
    private String bssid;
    private String password;
    /**
     * Floor for the progress bar, raised by each finished stage: 25 once credentials reach the
     * device, 50 after device info is read, 75 after MQTT setup and 100 on success.
     * progressRunnable jumps the bar up to this value.
     */
    private int progress;

    private EsptouchGatewayTask esptouchTask;
    /**
     * Held by the io worker while it builds and runs an Esptouch task, so two runs started in a
     * row execute one after another rather than at once.
     */
    private final Object esptouchLock = new Object();

    /**
     * Monitor that the checkGatewayOnline worker waits on and onGatewayOnlineEvent notifies; it
     * also guards gatewayOnline.
     */
    private final Object onlineLock = new Object();
    private boolean gatewayOnline = false;

    private Context context;

    private BlePairTask blePairTask;

    /**
     * Weak so that finishExisting can close the open screen from elsewhere without this static
     * field keeping a destroyed activity alive.
     */
    private static WeakReference<SearchGatewayActivity> instanceRef;

    /**
     * Ticks once a second. It jumps to progress when that is higher, otherwise adds 1, but never
     * steps to 100 by itself. For example, bar 10 with progress 25 becomes 25, and bar 30 becomes
     * 31. Bar 99 with progress 75 stays at 99 and keeps polling until onConfigSuccess sets 100.
     */
    private Runnable progressRunnable = () -> {
      int p = pb.getProgress();
      int t = p + 1;
      if (progress > p)
        pb.setProgress(progress);
      else if (t == 100 && t > progress) {
        scheduleProgressUpdate();
        return;
      } else
        pb.setProgress(t);

      // Rescheduling stops once the bar reaches 100.
      if (pb.getProgress() < 100)
        scheduleProgressUpdate();
    };

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_gateway);
        // Recorded for finishExisting.
        instanceRef = new WeakReference<>(this);
        context = this;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        handleIntent();
    }

    /****handle intent*/
    public void handleIntent() {

        // Starts with the error panel hidden and the status and tips shown; showError swaps them.
        scrollView.setVisibility(View.GONE);
        ll_status.setVisibility(View.VISIBLE);
        ll_tips.setVisibility(View.VISIBLE);
        ssid = getIntent().getStringExtra("ssid");
        bssid = getIntent().getStringExtra("bssid");
        password = getIntent().getStringExtra("password");
        //type = 999  Ap mode config gateway  type = 888  easy link mode config gateway type = 777  ble config gateway
        connectType = getIntent().getIntExtra("type", 888);

        // No setup method can run without an SSID, so the screen closes after the dialog.
        if (TextUtils.isEmpty(ssid)) {
            showOkDialog("", "SSID can not be empty.", (result) -> finish());
            return;
        }

        // These are separate ifs with no else: a type other than 999, 888 or 777 starts nothing
        // and leaves the bar idle.
        if (connectType == 999)
            startApConfig();

        if (connectType == 888)
            configureGatewayWithEsptouch(ssid, bssid, password);

        if (connectType == 777)
            startBlufiConfig();
    }

    /**
     * Bound to btn_go_ap_mode; replaces this screen with the AP add flow.
     */
    @OnClick
    void goApMode() {
        startActivity(new Intent(this, ApAddGatewayActivity.class));
        finish();
    }

    /**
     * Bound to btn_retry; restarts from the add-gateway screen instead of rerunning a step here.
     */
    @OnClick
    void retry() {
        startActivity(new Intent(this, AddGatewayActivity.class));
        finish();
    }

    /**
     * Bound to btn_how_reset; opens the support page in a browser.
     */
    @OnClick
    void goToSupport() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + UrlConfig.toRouterUrl + "&appFrom=ZG")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x58 is the request code startApConfig uses. A cancelled result, missing data or any
        // other code closes this screen. An empty IP leaves the screen open with nothing running.
        if (requestCode != 0x58 || data == null || resultCode != RESULT_OK)
            finish();
        else {
            String ip = data.getStringExtra("ip");
            if (!TextUtils.isEmpty(ip)) {
                // The AP path never started the ticker, so it is started here before device info
                // is read.
                scheduleProgressUpdate();
                fetchGatewayInfo(ip);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is shared app-wide, so the pending tick is removed here; otherwise it would
        // keep updating this screen's views after destruction.
        AppUtils.getHandler().removeCallbacks(progressRunnable);
        if (blePairTask != null)
            blePairTask.release();
        super.onDestroy();
    }

    private void scheduleProgressUpdate() {
        AppUtils.getHandler().postDelayed(progressRunnable, 1000);
    }

    private void startBlufiConfig() {
        // Removing the pending tick before posting a new one keeps a single one-second chain; two
        // chains would advance the bar twice as fast.
        AppUtils.getHandler().removeCallbacks(progressRunnable);
        pb.setProgress(0);
        progress = 0;
        scheduleProgressUpdate();
        tv_status.setText(getString(R.string.search_gateway_step1));

        // Only one pairing task is kept, and the old one is released before it is replaced.
        if (blePairTask != null)
            blePairTask.release();

        BlufiConfigureParams params = new BlufiConfigureParams();
        params.setOpMode(1);
        // SSID bytes use the platform default charset, while the password is passed as a String.
        params.setStaSSIDBytes(ssid.getBytes());
        params.setStaPassword(password);
        blePairTask = new BlePairTask(this, params, new BlePairTask.PairCallback() {
            @Override
            public void onDataReceived(String ip) {
                if (!TextUtils.isEmpty(ip)) {
                    // Marks the credential step done and reads device info after 500 ms. An empty
                    // IP is ignored, so the bar climbs to 99 and holds there.
                    progress = 25;
                    AppUtils.getHandler().postDelayed(() -> fetchGatewayInfo(ip), 500);
                }
            }

            @Override
            public void onConnectFailed() {
                showError(1, "configBle BlePairGWTask error");
            }

            @Override
            public void onScanFailed() {
                // A scan failure falls back to Esptouch with the same credentials, which resets
                // the bar again.
                configureGatewayWithEsptouch(ssid, bssid, password);
            }
        });
        blePairTask.startScan();
    }

    /**************  esptouch config gateway *********/
    private void configureGatewayWithEsptouch(String ssid, String bssid, String password) {
        AppUtils.getHandler().removeCallbacks(progressRunnable);
        pb.setProgress(0);
        progress = 0;
        scheduleProgressUpdate();
        tv_status.setText(getString(R.string.search_gateway_step1));
        // Cleared so an online flag left from an earlier attempt cannot pass the later online
        // check.
        gatewayOnline = false;
        Flowable.create(emitter -> {
            synchronized (esptouchLock) {
                // The task is built from byte forms of the credentials, with the BSSID parsed as a
                // MAC address.
                byte[] ssidBytes = EsptouchByteCodec.toBytes(ssid);
                byte[] bssidBytes = NetAddressUtils.parseMac(bssid);
                byte[] psdBytes = EsptouchByteCodec.toBytes(password);
                esptouchTask = new EsptouchGatewayTask(ssidBytes, bssidBytes, psdBytes, context);
                esptouchTask.setBroadcast(true);
                emitter.onNext(esptouchTask.execute(1));
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Only the first result is examined. A cancelled task ends silently, with no error
            // panel.
            if (result != null) {
                List<EsptouchResult> resultList = (List<EsptouchResult>) result;
                EsptouchResult firstResult = resultList.get(0);
                if (firstResult.isCancelled())
                    return;
                //gw esptouch  success
                if (firstResult.isSucceed()) {
                    progress = 25;
                    tv_status.setText(getString(R.string.search_gateway_step2));
                    // The device IP from the Esptouch reply is where fetchGatewayInfo connects
                    // over TCP.
                    String ip = firstResult.getInetAddress().getHostAddress();
                    AppUtils.getHandler().postDelayed(() -> fetchGatewayInfo(ip), 500);
                } else {
                    tv_status.setText(getString(R.string.search_gateway_step2_fail));
                    showError(1, "configGateway IEsptouchResult is failed");
                }
            } else {
                tv_status.setText(getString(R.string.search_gateway_step1_fail));
                showError(1, "configGateway IEsptouchResult is null");
            }
        }, throwable -> {
            // Errors thrown while building or running the task land here as error 1, the same code
            // used for a failed or null result.
            throwable.printStackTrace();
            Log.i("welrerio", "configGateway: " + throwable);
            showError(1, "configGateway IEsptouchResult throwable:" + throwable.getLocalizedMessage());
        });
    }

    private void startApConfig() {
        // The AP screen receives the credentials and returns the device IP to onActivityResult
        // under request code 0x58.
        Intent intent = new Intent(this, ApConfigGatewayActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("bssid", bssid);
        intent.putExtra("password", password);
        startActivityForResult(intent, 0x58);
    }

    /*****config GW mqtt info ***********/
    private void configureMqtt(MQTTInformation mqttInfo, String deviceIP) {
        Flowable.create(emitter -> {
            LedCommandClient tcpClient = null;
            try {
                // Each call opens its own TCP connection to port 5577, and the finally block
                // closes it however the call ends.
                tcpClient = new LedCommandClient(deviceIP, false);
                if (tcpClient.connect(5577)) {
                    byte[] response = null;
                    byte[] request = PacketCodec.buildMqttConfigPacket(mqttInfo);
                    int retryCount = 0;
                    // Up to 3 attempts of 5 s each, about 15 s at most. A thrown request counts as
                    // a failed attempt, so response stays null only if all three throw.
                    while (retryCount < 3) {
                        try {
                            response = tcpClient.requestWithTimeout(request, 5000);
                            break; // 成功就退出循环
                        } catch (Exception ex) {
                            retryCount++;
                        }
                    }
                    if (response != null) {
                        emitter.onNext(response);
                    } else {
                        // showError posts to the UI thread itself, so the worker calls it
                        // directly. Nothing is emitted, so the subscriber below does not run.
                        showError(32, "configMQTT startRequest ip [" + deviceIP + "] error:" + "timeout");
                        return;
                    }
                } else
                    showError(21, "configMQTT connect ip [" + deviceIP + "] failed");
            } catch (Exception ex) {
                showError(32, "configMQTT startRequest ip [" + deviceIP + "] error:" + ex.getLocalizedMessage());
            } finally {
                if (tcpClient != null)
                    tcpClient.close();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            byte[] response = (byte[]) result;
            // A byte equal to 0x01 at index 6 counts as acceptance. Any other value is error 7,
            // with the whole reply logged in hex.
            if (response[6] == 0x01) {
                tv_status.setText(getString(R.string.search_gateway_step3_success));
                progress = 75;
                checkGatewayOnline(mqttInfo);
            } else {
                tv_status.setText(getString(R.string.search_gateway_step3_fail));
                showError(7, "configMQTT subscribe reponse is :" + ByteUtils.toHexString(response));
            }
        }, throwable -> {
            throwable.printStackTrace();
            showError(22, "configMQTT subscribe error:" + throwable.getLocalizedMessage());
        });
    }

    /**** check gw status*********/
    private void checkGatewayOnline(MQTTInformation mqttInfo) {
        // Hands the MQTT settings to ConnectionManager and listens on the client's event bus so
        // that onGatewayOnlineEvent can signal.
        ConnectionManager.getInstance().onMqttInfo(mqttInfo);
        MqttGatewayClient.getInstance().getEventBus().register(this);
        tv_status.setText(getString(R.string.search_gateway_step4));
        Flowable.create(emitter -> {
            synchronized (onlineLock) {
                // Waits up to 20 s for a notify from onGatewayOnlineEvent. The flag is read after
                // the wait, so an online event that arrived before the wait began still counts,
                // but only once the full 20 s pass.
                onlineLock.wait(20000);
                boolean result = gatewayOnline;
                emitter.onNext(result);
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // A timeout leaves gatewayOnline false, which gives error 8.
            if ((Boolean) result)
                onConfigSuccess();
            else
                showError(8, "checkDeviceIsOnline isResponse false");
        });
    }

    /**
     * Lets another screen close this one; does nothing when no instance is open or it has been
     * collected.
     */
    public static void finishExisting() {
        if (instanceRef != null && instanceRef.get() != null)
            instanceRef.get().finish();
    }

    /**********get gw info, then register gateway**************/
    private void fetchGatewayInfo(String deviceIP) {
        tv_status.setText(getString(R.string.search_gateway_step3));
        Flowable.create(emitter -> {
            LedCommandClient tcpClient = null;
            try {
                // Logs the phone's current Wi-Fi SSID for diagnosis only.
                Log.i("TAG", "getGatewayInfo: " + new WifiHelper(this).getConnectionInfo().getSSID());
                tcpClient = new LedCommandClient(deviceIP, false);
                boolean isConnect = false;
                // i runs from 0 to 4, so there are up to five connect attempts with a 3 s timeout
                // each, about 15 s at most.
                for (int i = 0; i <= 4; i++) {
                    WelrerioLog.logInfo("LEDCommandRequest Connecting[" + deviceIP + "]:" + i);
                    isConnect = tcpClient.connectWithTimeout(5577, 3000);
                    if (isConnect)
                        break;
                    WelrerioLog.logInfo("LEDCommandRequest Connect[" + deviceIP + "] failed:" + i);
                }
                if (isConnect) {
                    // The first exchange returns device details as JSON, and mac, devType, ver and
                    // signal are read from it. A missing key throws and becomes error 31.
                    byte[] devInfoData = PacketCodec.buildResetPacket();
                    byte[] receiveData = tcpClient.request(devInfoData);
                    String devInfoJson = PacketCodec.parseResponse(receiveData);
                    JSONObject devInfoObject = new JSONObject(devInfoJson);
                    GatewayRegisterInfo registerInfo = new GatewayRegisterInfo();
                    String macAddress = devInfoObject.getString("mac");
                    registerInfo.macAddress = macAddress;
                    registerInfo.masterType = devInfoObject.getInt("devType");
                    registerInfo.masterVer = devInfoObject.getString("ver");
                    registerInfo.signal = devInfoObject.getInt("signal");
                    Thread.sleep(200);
                    // The second request carries the current mesh place. Its reply supplies the
                    // mac again, overwriting the first value, plus the aes secret and the mesh
                    // version and type.
                    byte[] meshConfigPacket = PacketCodec.buildMeshConfigPacket(ConnectionManager.getInstance().getMeshPlace());
                    byte[] meshInfoJsonData = tcpClient.request(meshConfigPacket);
                    String meshInfoJson = PacketCodec.parseResponse(meshInfoJsonData);
                    JSONObject meshInfoObject = new JSONObject(meshInfoJson);
                    registerInfo.macAddress = meshInfoObject.getString("mac");
                    registerInfo.secret = meshInfoObject.getString("aes");
                    registerInfo.meshVer = meshInfoObject.getInt("meshVer");
                    registerInfo.meshType = meshInfoObject.getInt("meshType");
                    // Closed and nulled here so the finally block does not close the client a
                    // second time.
                    tcpClient.close();
                    tcpClient = null;
                    emitter.onNext(registerInfo);
                } else
                    showError(2, "getGatewayInfo connect is [" + deviceIP + "] error");
            } catch (Exception ex) {
                showError(31, "getGatewayInfo error is [" + deviceIP + "] error:" + ex.getLocalizedMessage());
            } finally {
                if (tcpClient != null)
                    tcpClient.close();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            GatewayRegisterInfo registerInfo = (GatewayRegisterInfo) result;
            // With device info read, the floor rises to 50 and registration starts. Errors
            // reaching this subscriber are only printed, because stage failures were already shown
            // from the worker.
            progress = 50;
            registerGateway(registerInfo, deviceIP);
        }, Throwable::printStackTrace);
    }

    private void registerGateway(GatewayRegisterInfo registerInfo, String deviceIP) {
        // With no network the server cannot be reached, so this fails with error 5 before making
        // the call.
        if (!WelrerioLightApplication.isNetworkAvailable()) {
            showError(5, "registerGateway not isHasNetWork return");
            return;
        }
        // Registers the device info under the mesh place's UniID. The returned MQTT settings are
        // pushed to the device after a 500 ms delay.
        MeshWebService.registerMqttDevice(registerInfo, ConnectionManager.getInstance().getMeshPlace().getUniID()).subscribe(mqttInformation ->
                AppUtils.getHandler().postDelayed(() -> configureMqtt(mqttInformation, deviceIP), 500), new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException exception) {
                // A 401 also offers a jump to login, but error 6 is shown in either case.
                if (exception.getErrorCode() == 401) {
                    showOkDialog("", getString(R.string.alert_login_overdue), (result) ->
                            startActivity(new Intent(context, ActivityUserLogin.class)));
                }
                showError(6, "registerGateway loadRegisterGateway onRequestError :" + exception.getLocalizedMessage());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGatewayOnlineEvent(MqttGatewayClient.GatewayStatusEvent event) {
        // Only the online state wakes the waiting worker; other states are ignored.
        if (event.getState() == ConnectionManager.GatewayState.GwState_Online)
            synchronized (onlineLock) {
                gatewayOnline = true;
                onlineLock.notify();
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while the screen is visible; checkGatewayOnline also registers when it starts
        // waiting.
        if (MqttGatewayClient.getInstance() != null)
            MqttGatewayClient.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        if (MqttGatewayClient.getInstance() != null)
            MqttGatewayClient.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    private void onConfigSuccess() {
        // Saves the password in preferences under the key SSID_ followed by the SSID.
        PrefsManager.getInstance().putString("SSID_" + ssid, password);
        scrollView.setVisibility(View.GONE);
        tv_status.setText(getString(R.string.search_gateway_step4_success));
        showOkDialog("", getString(R.string.search_gateway_step4_success), (result) -> finish());
        // Raising progress to 100 lets the next tick fill the bar and stop the ticker.
        progress = 100;
    }

    /****show error **/
    private void showError(int errorCode, String errorMsg) {
        // Runs on the UI thread because io-thread workers call this method directly.
        runOnUiThread(() -> {
            ll_status.setVisibility(View.GONE);
            ll_tips.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // Stops the ticker so the bar freezes where the failure happened.
            AppUtils.getHandler().removeCallbacks(progressRunnable);
            // The code replaces {%@} in the title string, and that formatted title is also sent as
            // errorType.
            String code = getString(R.string.gateway_error_title).replace("{%@}", errorCode + "");
            tv_error_code.setText(code);
            GatewayErrorMsg gatewayErrorMsg = new GatewayErrorMsg();
            gatewayErrorMsg.userId = ConnectionManager.getInstance().getMeshPlace().getOwnerUniID();
            gatewayErrorMsg.errorType = code;
            // The theme is fixed heading text with the numeric code appended.
            gatewayErrorMsg.errorTheme = "配置主控错误(错误码" + errorCode + ")";
            if (errorCode == 1) {
                // Code 1 covers credential delivery failures, so its help text shows the SSID and
                // password that were tried.
                getString(R.string.gateway_error_content_01).replace("{SSID}", ssid).replace("{PSD}", password);
                tv_more.setText(getString(R.string.gateway_error_content_01).replace("{SSID}", ssid).replace("{PSD}", password));
            }

            //2, 21, 22: connecting to the gateway or configuring its MQTT failed
            if (errorCode == 2 || errorCode == 21 || errorCode == 22) {
                getString(R.string.gateway_error_content_02);
                tv_more.setText(getString(R.string.gateway_error_content_02));
            }

            //31, 32: a request to the connected gateway failed
            if (errorCode == 31 || errorCode == 32) {
                getString(R.string.gateway_error_content_03);
                tv_more.setText(getString(R.string.gateway_error_content_03));
            }
            // A code with no branch here leaves tv_more with the text it already had.
            if (errorCode == 4) {
                getString(R.string.gateway_error_content_04);
                tv_more.setText(getString(R.string.gateway_error_content_04));
            }

            if (errorCode == 5) {
                getString(R.string.gateway_error_content_05);
                tv_more.setText(getString(R.string.gateway_error_content_05));
            }
            if (errorCode == 6) {
                getString(R.string.gateway_error_content_06);
                tv_more.setText(getString(R.string.gateway_error_content_06));
            }
            if (errorCode == 7) {
                getString(R.string.gateway_error_content_07);
                tv_more.setText(getString(R.string.gateway_error_content_07));
            }

            if (errorCode == 8) {
                getString(R.string.gateway_error_content_08);
                tv_more.setText(getString(R.string.gateway_error_content_08));
            }
            // The report joins the mesh place as JSON with the SSID and the internal message, then
            // goes to the server after the panel is updated.
            String des = GsonHelper.getInstance().toJson(SOMeshPlace.CreateSOMeshPlaceByMeshPlace(ConnectionManager.getInstance().getMeshPlace())) +
                    ",toSSID = " + ssid + ",errorMsg=" + errorMsg;
            gatewayErrorMsg.description = des;
            MeshWebService.sendErrorMessage(gatewayErrorMsg);
        });
    }
}
