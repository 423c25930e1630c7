/*
 * Shows a feedback web page in a bridged WebView and hands it a JSON snapshot of the app's state:
 * mesh devices, account, app version, Bluetooth, network, mesh and gateway status, and a report of
 * duplicate devices, places and groups. onCreate wires the WebView, gathers the snapshot into
 * feedbackInfo, then loads the page. When a page with the same scheme, host and port finishes
 * loading, the snapshot goes to the page through the nativeToJs handler. File uploads from the
 * page go through a system image picker. The pending WebView callback is kept in a field and
 * answered from onActivityResult under request code 10000.
 */
package welrerio.telinkmeshlight.Activity.DsBridge.Feedback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Locale;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.Activity.jsbridge.JsBridgeHandler;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.FeedbackAllInfo;
import welrerio.telinkmeshlight.WebService.models.FeedbackDeviceInfo;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.util.GsonHelper;

public class FeedbackActivity extends BaseActivity {
    /**
     * Only the scheme, host and port of this address decide which loaded pages receive the
     * snapshot; the path and query are ignored there.
     */
    private static final String FEEDBACK_PAGE = "https://feedback.example:4473/feedbackmesh.html";
    DWebView webView;
    /**
     * Devices are appended on each loadFeedbackInfo call and never cleared, so this list and
     * feedbackList grow if it runs more than once.
     */
    private ArrayList<BaseDevice> deviceList = new ArrayList<>();
    private FeedbackDeviceInfo deviceInfo;
    /**
     * Filled by loadFeedbackInfo and later by the gateway callback, and serialized as a whole by
     * sendInfoToJs.
     */
    private FeedbackAllInfo feedbackInfo = new FeedbackAllInfo();
    /**
     * Single-Uri callback; onActivityResult answers it only when no array callback is pending.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by FileChooserChromeClient. The WebView expects a value, even null, before it will ask
     * for files again, so it is cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Adds one section each for devices, places and groups, in that order. A section is a heading
     * plus the duplicates as JSON when the DAO returns any, otherwise a single "none" line. For
     * example, two duplicate devices and nothing else give a device block followed by the none
     * lines for places and groups.
     */
    private String buildDuplicateReport() {
        String out = "";

        ArrayList<?> list = MeshDeviceDao.getDefaultInstance().getDuplicateDevices();
        if (list.size() > 0) {
            out = out + "\n存在重复的设备:\n" + GsonHelper.getInstance().toJson(list);
        } else {
            out = out + "\n无重复设备";
        }

        ArrayList<?> placeList = MeshPlaceDao.getDefaultInstance().getDuplicatePlaces();
        if (placeList.size() > 0) {
            out = out + "\n存在重复的区域:\n" + GsonHelper.getInstance().toJson(placeList);
        } else {
            out = out + "\n无重复区域";
        }

        ArrayList<?> groupList = GroupInfoDao.getDefaultInstance().findDuplicateGroups();
        if (groupList.size() > 0) {
            out = out + "\n存在重复的分组:\n" + GsonHelper.getInstance().toJson(groupList);
        } else {
            out = out + "\n无重复分组";
        }
        return out;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, or results that arrive with no pending array callback,
        // are ignored here.
        if (requestCode != 10000 || this.filePathCallback == null) {
            return;
        }
        // Stays null on cancel or when no data comes back, and the WebView still receives that
        // null.
        Uri[] uris = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // A multi-select returns several items in ClipData, and each item's Uri fills one slot
            // of the array.
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
            }
            if (dataString != null)
                uris = new Uri[]{Uri.parse(dataString)};
        }
        this.filePathCallback.onReceiveValue(uris);
        // Clearing it keeps the same callback from being answered twice.
        this.filePathCallback = null;
    }

    /**
     * Schemes and hosts are compared case-insensitively, and ports must be equal. The page loaded
     * with "?userID=..." appended therefore matches. A page on the same host with a different port
     * does not match. Neither does one with no explicit port, since Uri.getPort then returns -1.
     */
    private static boolean isFeedbackOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(FEEDBACK_PAGE);
        return base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    /**
     * Uses request code 10000, the same value that onActivityResult and handleFileChooserResult
     * check.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
    }

    /**
     * Must run after setContentView because it looks up the toolbar and the webview. It also
     * assigns webView, which onCreate's loadUrl and sendInfoToJs both rely on.
     */
    public void initWebView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_feedback);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> FeedbackActivity.this.finish());

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Exposes JsBridgeHandler's methods to page script under the default, null, namespace.
        webView.addJavascriptObject(new JsBridgeHandler(), null);
        webView.setWebChromeClient(new FeedbackActivity.FileChooserChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FeedbackActivity.this.dismissLoading();
                // The loading indicator is dismissed for every page, but only pages from the
                // feedback origin receive the snapshot with its account token.
                if (isFeedbackOrigin(url)) {
                    sendInfoToJs();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start and hidden again in onPageFinished.
                FeedbackActivity.this.showLoading("");
            }
        });
    }

    public class FileChooserChromeClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A new request overwrites any earlier pending callback. Returning true tells the
            // WebView that the result will come through the saved callback.
            FeedbackActivity.this.filePathCallback = filePathCallback;
            FeedbackActivity.this.openFileChooser();
            return true;
        }
    }

    /**
     * Each sorted device becomes one FeedbackDeviceInfo holding type, name, MAC, mesh number,
     * version, local, remote and online flags, and wiring type. Everything except the gateway
     * status is filled before this method returns.
     */
    public void loadFeedbackInfo() {

        ArrayList<BaseDevice> devices = ConnectionManager.getInstance().getSortedDevices();

        deviceList.addAll(devices);
        for (BaseDevice device : deviceList) {
            deviceInfo = new FeedbackDeviceInfo();
            deviceInfo.setDeviceType(device.getProductId());
            deviceInfo.setDeviceName(device.getDisplayName());
            deviceInfo.setMacAddress(device.getAddress());
            deviceInfo.setMeshAddress(device.getNumber());
            // The record keeps a version number and a firmware revision, printed as two hex digits
            // and as stored, e.g. 10 and "0102" give "Ver.0a.0102".
            String version = String.format(Locale.getDefault(), "%02x", (device.getInfo()).versionNum);
            deviceInfo.setVersionNum("Ver." + version + "." + (device.getInfo()).firmwareRevision);
            deviceInfo.setLocal(device.isStateValid());
            deviceInfo.setRemote(device.isTempStateOnly());
            deviceInfo.setOnline(device.isConnected());
            deviceInfo.setWiringControlType(device.getWritingControlType().getValue());
            feedbackInfo.feedbackList.add(deviceInfo);
        }

        // Falls back to an empty string when no account ID is stored.
        feedbackInfo.userName = PrefsManager.getInstance().getString("AccountUserID", "");
        feedbackInfo.token = PrefsManager.getInstance().getAuthToken();
        // For example, an appVersion of "2.1" and a versionCode of 35 give "2.1 (build 35)".
        feedbackInfo.appVer = WelrerioLightApplication.getInstance().appVersion + " (build " + WelrerioLightApplication.getInstance().versionCode + ")";

        BluetoothAdapter blt = BluetoothAdapter.getDefaultAdapter();
        feedbackInfo.bltIsEnable = blt.isEnabled();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // netState stays unset when there is no active network.
        if (activeNetwork != null) {
            feedbackInfo.netState = activeNetwork.getTypeName();
        }
        feedbackInfo.placeUniID = ConnectionManager.getInstance().getMeshPlace().getUniID();
        if (ConnectionManager.getInstance().getMeshStatus() == ConnectionManager.MeshConnectStatus.MeshConnectStatus_Connected) {
            feedbackInfo.meshConnectStatus = true;
        } else {
            feedbackInfo.meshConnectStatus = false;
        }
        // The gateway is queried only in the offline or online state. In any other state
        // gateWayConnectStatus stays unset.
        if (ConnectionManager.getInstance().getGatewayState() == ConnectionManager.GatewayState.GwState_Offline || ConnectionManager.getInstance().getGatewayState() == ConnectionManager.GatewayState.GwState_Online) {
            MeshWebService.getGatewayDetail(ConnectionManager.getInstance().getMeshPlace().getUniID())
                    .subscribe(detailInfo -> {
                            // "online" and "updating", in any case, map to their own strings; any
                            // other or empty status maps to offline. This runs when the request
                            // returns, which may be after the snapshot has already gone to the
                            // page.
                            if (!TextUtils.isEmpty(detailInfo.status)) {
                                if (detailInfo.status.equalsIgnoreCase("online")) {
                                    FeedbackActivity.this.feedbackInfo.gateWayConnectStatus = getString(R.string.gateway_online);
                                } else if (detailInfo.status.equalsIgnoreCase("updating")) {
                                    FeedbackActivity.this.feedbackInfo.gateWayConnectStatus = getString(R.string.gateway_update);
                                } else {
                                    FeedbackActivity.this.feedbackInfo.gateWayConnectStatus = getString(R.string.gateway_offline);
                                }
                            } else {
                                FeedbackActivity.this.feedbackInfo.gateWayConnectStatus = getString(R.string.gateway_offline);
                            }
                            return;
                    }, new RequestErrorHandler() {
                        @Override
                        public void onError(RequestErrorException exception) {
                            // on failure the gateway status is left unset
                        }
                    });
        }
        // The duplicate report travels in the log field of the snapshot.
        feedbackInfo.log = buildDuplicateReport();
    }

    public void sendInfoToJs() {
       // The snapshot is serialized at call time, so a field set after this call reaches the page
       // only on a later call.
       webView.callHandler("nativeToJs", new Object[]{new Gson().toJson(feedbackInfo)}, new OnReturnValue() {
            @Override
            public void onValue(Object o) {
                if (o.equals("success")) {

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Used only for the single-Uri callback; the array path reads the intent itself.
        Uri result = null;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            // When both callbacks are null, no chooser is pending and there is nothing to answer.
            if (uploadMessage != null || filePathCallback != null) {
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                // The array callback takes precedence whenever both are set.
                if (filePathCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initWebView();
        loadFeedbackInfo();
        // Must follow loadFeedbackInfo, which sets userName. Encoding keeps spaces or "&" in the
        // name from breaking the query.
        webView.loadUrl(FEEDBACK_PAGE + "?"
                + "userID=" + Uri.encode(feedbackInfo.userName));
    }
}
