/*
 * Builds and runs the app's side drawer menu. refreshMenu turns the current mesh place, the
 * gateway state and the configured help address into five sections of numbered rows. onItemClick
 * sends each row id to a screen, a dialog or a web request, then closes the drawer. The host must
 * be ActivityMain: it is cast in onCreate and used for dialogs, loading indicators and the drawer.
 * createContentView binds the header views before initData creates the sectioned adapter and fills
 * it. While started, the fragment listens on the connection manager's event bus and rebuilds the
 * menu on refresh events of mode 0.
 */
package welrerio.telinkmeshlight;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import welrerio.telinkmeshlight.Activity.Background.MainSettingActivity;
import welrerio.telinkmeshlight.Activity.DsBridge.Feedback.FeedbackActivity;
import welrerio.telinkmeshlight.Activity.FirmwareUpdate.OtaSelectActivity;
import welrerio.telinkmeshlight.Activity.Guide.GuideActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.Gateway.AddGatewayActivity;
import welrerio.telinkmeshlight.Gateway.GatewayDetailActivity;
import welrerio.telinkmeshlight.UserControl.SharePlaceDialog;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;
import welrerio.telinkmeshlight.WebService.models.SOShareAccountPlace;
import welrerio.telinkmeshlight.WebService.models.SoAppUpdateInfo;
import welrerio.telinkmeshlight.adapter.LeftMenuAdapter;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.model.ActionGroup;
import welrerio.telinkmeshlight.model.MenuItem2;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter.SectionedAdapter;

public class LeftMenuFragment extends ButterKnifeFragment implements LeftMenuAdapter.OnMenuItemClickListener{


    /**
     * Found in createContentView; initData gives it a layout manager and the sectioned adapter.
     */
    private RecyclerView menuRecycler;
    /**
     * Holds one section per ActionGroup. refreshMenu writes into it, so it must exist first, which
     * is why initData creates it before the first refresh.
     */
    private SectionedAdapter menuAdapter;

    /**
     * Shows the logged-in account id, or a login prompt when logged out; set on every onStart.
     */
    private TextView addressText;

    /**
     * Visible while the stored HAS_NEW_UPDATE flag is true; a version check with status 0 hides it
     * and clears the flag.
     */
    private TextView newBadge;

    /**
     * Host activity cast in onCreate; a host of any other class would throw ClassCastException
     * there.
     */
    private ActivityMain activity;

    /**
     * Sends an invitation for the current mesh place to the given email with the chosen access
     * level. Each request gets a fresh random UUID as its id, and the place id and owner id come
     * from the connection manager's current place. The loading indicator is shown before the call
     * and dismissed on both the success and error paths, so neither leaves it on screen.
     */
    private void sharePlace(String email, MeshPlace.AccessType type) {
        SOShareAccountPlace soShareAccountPlace = new SOShareAccountPlace();
        soShareAccountPlace.uniID = UUID.randomUUID().toString();
        soShareAccountPlace.placeUniID = ConnectionManager.getInstance().getMeshPlace().getUniID();
        soShareAccountPlace.emailInvite = email;
        soShareAccountPlace.fromUserID = ConnectionManager.getInstance().getMeshPlace().getOwnerUniID();
        soShareAccountPlace.accessType = type.getCode();
        soShareAccountPlace.appName = getString(R.string.app_name);
        soShareAccountPlace.appOpenURL = getString(R.string.app_open_url);

        activity.showLoading(getString(R.string.txt_Loading));
        MeshWebService.inviteShareControl(soShareAccountPlace).subscribe(response -> {
            activity.dismissLoading();
            // The email is inserted into the localized success template with String.format.
            Toast.makeText(activity, String.format(AppUtils.getString2(R.string.alert_success_share), email), Toast.LENGTH_SHORT).show();
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException e) {
                activity.dismissLoading();
                activity.showRequestError(e);
            }
        });
    }

    /**
     * Opens the share dialog titled with the current place's name; the email and access type the
     * user enters go straight to sharePlace.
     */
    private void showSharePlaceDialog() {
        String placeName = ConnectionManager.getInstance().getMeshPlace().getDisplayName();
        SharePlaceDialog sharePlaceDialog = SharePlaceDialog.newInstance(placeName);
        sharePlaceDialog.setShareListener((email, accessType) -> {
            sharePlace(email, accessType);
        });
        sharePlaceDialog.show(requireFragmentManager(), sharePlaceDialog.getTag());
    }

    private void goToSupport() {
        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://" + UrlConfig.faqUrl + "&appFrom=ZG"));
        activity.startActivity(intent);
    }

    /**
     * Shows the OTA tip and, once the dialog calls back, opens firmware selection only if the mesh
     * is connected; otherwise nothing further happens. The callback's confirm value is not read,
     * so either answer is treated the same.
     */
    private void confirmOtaUpdate() {
        activity.showOkDialog("", AppUtils.getString2(R.string.gateway_ota_tips1),  (confirm) -> {
            if (ConnectionManager.getInstance().getMeshStatus() == ConnectionManager.MeshConnectStatus.MeshConnectStatus_Connected) {
                startActivity(new Intent(getActivity(), OtaSelectActivity.class));
            }
        });
    }

    /**
     * Rebuilds every section from scratch. Old sections are removed first, so repeated calls from
     * onStart and refresh events never duplicate rows. Row ids are the keys onItemClick switches
     * on, so a new row needs a matching case there. Without a connection manager the method stops
     * after clearing, leaving no sections.
     */
    public void refreshMenu() {
        menuAdapter.removeAllSections();

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager == null) {
            return;
        }
        MeshPlace meshPlace = connectionManager.getMeshPlace();
        ActionGroup root = new ActionGroup("","");
        // The place row is always present; the share row appears only for an administrator of a
        // known place.
        root.addAction(1, AppUtils.getString2(R.string.str_place), activity.getCurrentPlaceName());
        if (meshPlace != null && meshPlace.isAdministrator()) {
            root.addAction(2, AppUtils.getString2(R.string.str_share), "");
        }

        ActionGroup security = new ActionGroup("","");
        security.addAction(3, AppUtils.getString2(R.string.txt_firmware_update), "");


        ActionGroup controller = new ActionGroup("","");
        String name = meshPlace != null ? meshPlace.getDisplayName() : "";
        // Place names longer than 13 characters are cut to their first 13 plus an ellipsis. A
        // 20-character name therefore becomes 13 characters, "...", " - " and then the gateway
        // state text. A null place gives an empty name, so the subtitle starts with " - ".
        String gatewayTitle = name.length() > 13 ? name.substring(0, 13) + "..." : name;
        controller.addAction(6, AppUtils.getString2(R.string.str_gateway), gatewayTitle + " - " + connectionManager.getGatewayState().getDescription());

        ActionGroup contact = new ActionGroup("","");

        // The help row is added only when a FAQ address is configured.
        if (!TextUtils.isEmpty(UrlConfig.faqUrl)) {
            contact.addAction(4, AppUtils.getString2(R.string.actionBar_title_help), "");
        }
        contact.addAction(7, AppUtils.getString2(R.string.str_guide), "");
        contact.addAction(8, AppUtils.getString2(R.string.actionBar_title_feedback), "");

        ActionGroup privacySetting = new ActionGroup("","");

        privacySetting.addAction(12, AppUtils.getString2(R.string.str_app_setting), "");

        // This is a non-empty constant, so the privacy row is always added; case 9 in onItemClick
        // opens the same address.
        String privacy = "https://faqsys.vendor.example:4487/privacy/policy/hd?vendorElse=true";
        if (!TextUtils.isEmpty(privacy)) {
            privacySetting.addAction(9, AppUtils.getString2(R.string.actionBar_title_privacy), "");
        }

        // Sections are added in display order, each with this fragment as listener so that every
        // row reaches onItemClick.
        LeftMenuAdapter rootAdapter = new LeftMenuAdapter(root);
        rootAdapter.setOnItemClickListener(LeftMenuFragment.this);
        menuAdapter.addSection(rootAdapter);

        LeftMenuAdapter securityAdapter = new LeftMenuAdapter(security);
        securityAdapter.setOnItemClickListener(LeftMenuFragment.this);
        menuAdapter.addSection(securityAdapter);

        LeftMenuAdapter controllerAdapter = new LeftMenuAdapter(controller);
        controllerAdapter.setOnItemClickListener(LeftMenuFragment.this);
        menuAdapter.addSection(controllerAdapter);

        LeftMenuAdapter contactAdapter = new LeftMenuAdapter(contact);
        contactAdapter.setOnItemClickListener(LeftMenuFragment.this);
        menuAdapter.addSection(contactAdapter);

        LeftMenuAdapter privacyAdapter = new LeftMenuAdapter(privacySetting);
        privacyAdapter.setOnItemClickListener(LeftMenuFragment.this);
        menuAdapter.addSection(privacyAdapter);

        // A single full refresh after all sections are in place.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the row id set in refreshMenu. Every path ends by closing the drawer, except
     * the gateway row while logged out: that branch returns early, leaving the drawer open behind
     * the login message.
     */
    @Override
    public void onItemClick(MenuItem2 item) {
        Intent intent;
        switch (item.id) {
            case 5: {
                intent = new Intent(activity, OnLineSQLiteActivity.class);
                startActivity(intent);
                break;
            }
            case 12: {
                intent = new Intent(activity, MainSettingActivity.class);
                startActivity(intent);
                break;
            }
            case 7: {
                intent = new Intent(activity, GuideActivity.class);
                startActivity(intent);
                break;
            }

            case 4: {
                Intent faqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + UrlConfig.faqUrl + "&appFrom=ZG"));
                activity.startActivity(faqIntent);
                break;
            }
            case 9: {
                String privacyUrl ="https://faqsys.vendor.example:4487/privacy/policy/hd?vendorElse=true";

                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                activity.startActivity(privacyIntent);
                break;
            }
            case 1: {
                intent = new Intent(activity, MeshPlaceSettingActivity.class);
                startActivity(intent);
                break;
            }
            case 2: {
                // Sharing needs a logged-in account; otherwise only a login hint is shown.
                if (PrefsManager.getInstance().isAccountLoggedIn()) {
                    showSharePlaceDialog();
                } else {
                    activity.showMessageDialog("",AppUtils.getString2(R.string.tips_login));
                }
                break;
            }


            case 6: {
                if (!PrefsManager.getInstance().isAccountLoggedIn()) {
                    activity.showMessageDialog("", getString(R.string.tips_login));
                    return;
                }

                // The gateway state picks the target. None opens gateway setup, online or offline
                // opens its details, and a loading or connect failure asks whether to retry or
                // reconfigure. Any other state only closes the drawer.
                ConnectionManager.GatewayState state = ConnectionManager.getInstance().getGatewayState();

                if (state == ConnectionManager.GatewayState.GwState_None) {
                    intent = new Intent(getActivity(), AddGatewayActivity.class);
                    startActivity(intent);
                } else if (state == ConnectionManager.GatewayState.GwState_Offline || state == ConnectionManager.GatewayState.GwState_Online) {
                    intent = new Intent(getActivity(), GatewayDetailActivity.class);
                    startActivity(intent);
                } else if (state == ConnectionManager.GatewayState.GwState_Loading_Fail || state == ConnectionManager.GatewayState.GwState_Connect_Fail) {
                    activity.showCustomConfirmDialog("", AppUtils.getString2(R.string.gateway_fail_tip), AppUtils.getString2(R.string.str_try_again),AppUtils.getString2( R.string.gateway_reconfig), (confirm) -> {
                        // Confirming retries the gateway connection if the network is available,
                        // or shows a no-network message if not; the other button starts gateway
                        // setup again.
                        if (confirm) {
                            if (WelrerioLightApplication.isNetworkAvailable()) {
                                ConnectionManager.getInstance().connectGateway();
                            } else {
                                activity.showMessageDialog(AppUtils.getString2(R.string.not_network),AppUtils.getString2(R.string.not_network2));
                            }
                        } else {
                            startActivity(new Intent(getActivity(), AddGatewayActivity.class));
                        }
                    });
                }
                break;
            }

            case 3: {
                confirmOtaUpdate();
                break;
            }
            case 8: {
                intent = new Intent(activity, FeedbackActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        activity.closeDrawer();
    }

    @Override
    public void initData() {
        menuAdapter = new SectionedAdapter();
        refreshMenu();

        menuRecycler.setLayoutManager(new LinearLayoutManager(activity));
        menuRecycler.setAdapter(menuAdapter);
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activity, R.layout.fragment_left_menu, null);

        TextView accountText = (TextView) view.findViewById(R.id.tv_left_account);
        addressText = (TextView) view.findViewById(R.id.tv_left_address);
        newBadge = (TextView) view.findViewById(R.id.tv_new);
        TextView versionText = (TextView) view.findViewById(R.id.tv_left_vision);

        boolean hasNewVersion = PrefsManager.getInstance().getBoolean("HAS_NEW_UPDATE", false);
        newBadge.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        newBadge.setOnClickListener(v->{ checkAppVersion();});
        versionText.setOnClickListener(v->{ checkAppVersion();});

        WelrerioLightApplication application = WelrerioLightApplication.getInstance();
        versionText.setText(application.appVersion + " (build " + application.versionCode +")");

        menuRecycler = (RecyclerView) view.findViewById(R.id.rv_left_menu);

        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.ll_menu_header);
        headerLayout.setOnClickListener(v -> {
            if (PrefsManager.getInstance().isAccountLoggedIn()) {
                startActivity(new Intent(getActivity(), AccountManageActitvity.class));
            } else {
                Intent intent = new Intent(getActivity(), ActivityUserLogin.class);
                startActivityForResult(intent, 6);
            }
        });

        return view;
    }

    /**
     * Sends the current build code to the server with platform "Android". Status 0 shows the
     * up-to-date toast and clears the stored flag and the badge. Status 1 offers the download page
     * in a plain confirm dialog. Statuses 2 and 9 show the server's text with update and cancel
     * buttons that lead to the same page. Any other status only dismisses the loading indicator.
     */
    public void checkAppVersion() {
        WelrerioLightApplication application = WelrerioLightApplication.getInstance();
        int version = application.versionCode;
        activity.showLoading("loading...");
        MeshWebService.checkAppVersion(version, "Android").subscribe((SoAppUpdateInfo info) -> {
            activity.dismissLoading();
            switch (info.status){
                case 0:
                    activity.showToastRes(R.string.current_app_version_new);
                    PrefsManager.getInstance().putBoolean("HAS_NEW_UPDATE",false);
                    newBadge.setVisibility(View.GONE);
                    break;
                case 1: {
                    activity.showConfirmDialog("", getString(R.string.has_app_version_new), confirm -> {
                        if (confirm) {
                            String url =  "https://app.vendor.example/download/app/AppDown.aspx";
                            Uri update = Uri.parse(url);
                            startActivity(new android.content.Intent(Intent.ACTION_VIEW, update));
                        }
                    });
                    break;
                }
                case 2:
                case 9: {
                    activity.showCustomConfirmDialog(getString(R.string.str_new_ver), info.content, getString(R.string.str_update), getString(R.string.str_cancel), confirm -> {
                        if (confirm) {
                            String url =  "https://app.vendor.example/download/app/AppDown.aspx";
                            Uri update = Uri.parse(url);
                            startActivity(new android.content.Intent(Intent.ACTION_VIEW, update));
                        }
                    });
                    break;
                }
            }
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException error) {
                activity.dismissLoading();
                activity.showRequestError(error);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            SOLoginMessage message = (SOLoginMessage) data.getSerializableExtra("SOLoginMessage");
            String userID = data.getStringExtra("UserID");
            String musicUserID = PrefsManager.getInstance().getString("MusicUser=", "");
            if (!TextUtils.isEmpty(musicUserID)) {
                PrefsManager.getInstance().putString("MusicUser=" + userID, musicUserID);
                PrefsManager.getInstance().remove("MusicUser=");
            }
            activity.onReLogin(message, userID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain)getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ConnectionManager.getInstance() == null) {
            return;
        }
        ConnectionManager.getInstance().getEventBus().register(this);

        if (PrefsManager.getInstance().isAccountLoggedIn()) {
            String name = PrefsManager.getInstance().getString("AccountUserID", "");
            addressText.setText(name);
        } else {
            addressText.setText(AppUtils.getString2(R.string.actionBar_title_login));
        }
        refreshMenu();
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly; events of any mode
     * other than 0 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListChangedEvent(ConnectionManager.RefreshEvent event) {
        if (event.mode == 0) {
            refreshMenu();
        }
    }

    @Override
    public void onStop() {
        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().getEventBus().unregister(this);
        }
        super.onStop();
    }

}
