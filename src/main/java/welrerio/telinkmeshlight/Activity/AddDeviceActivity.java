/*
 * Lets the user choose what to add to the current mesh place: a Bluetooth light, a gateway or a
 * touch panel. The light and panel paths check the place's device count in the local store before
 * they open their setup screen and close this one. The gateway path first requires a recent login
 * and a network, then branches on the connection manager's gateway state, and may end in a sheet
 * for switching to another place. Switching releases the connection manager, rebuilds it for the
 * chosen place after a one-second delay and broadcasts the new selection. The product list from
 * the web service is cached on every creation.
 */
package welrerio.telinkmeshlight.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Activity.TouchPanel.AddTouchPanelActivity;
import welrerio.telinkmeshlight.ActivitySettingMeshAddNew;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Gateway.AddGatewayActivity;
import welrerio.telinkmeshlight.Gateway.GatewayDetailActivity;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.net.MeshWebService;

public class AddDeviceActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.root)
    View root;

    // A place can hold at most 64 devices
    private boolean checkDeviceLimit() {
        // Relies on the connection manager already holding a place, since its owner and ID select
        // which LocalCurrent records are counted.
        MeshPlace meshPlace = ConnectionManager.getInstance().getMeshPlace();
        // The count is compared with 64 before the new device exists, so 63 stored devices still
        // pass and 64 block. A blocked caller gets false and returns without navigating.
        if (MeshDeviceDao.getDefaultInstance().getDevices(meshPlace.getOwnerUniID(), meshPlace.getUniID(), DBRecType.LocalCurrent).size() >= 64) {
            String s = getString(R.string.tips_max_64);
            showMessageToast(s);
            return false;
        }
        return true;
    }

    /**
     * Stores the fetched product list in preferences under "SAVE_PRODUCT_INFO". On failure,
     * putObject is never reached, so any earlier cached list stays in place.
     */
    private void saveProductInfo() {
        MeshWebService.getProducts()
                .subscribe(productInfos -> {
                    PrefsManager.getInstance().putObject("SAVE_PRODUCT_INFO", productInfos);
                }, new RequestErrorHandler() {
                    @Override
                    public void onError(RequestErrorException exception) {

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        // Runs in onCreate, so the fetch repeats each time the activity is created, including
        // after recreation.
        saveProductInfo();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @OnClick(R.id.rl_add_ble)
    public void addBleDevice() {
        if (!checkDeviceLimit()) return;
        Intent i = new Intent(this, ActivitySettingMeshAddNew.class);
        // The setup screen receives addType 0 as an extra.
        i.putExtra("addType", 0);
        startActivity(i);
        // Finishing here means that returning from setup skips this chooser.
        finish();
    }

    @OnClick(R.id.rl_add_gateway)
    public void addGateway() {
        // The three blocking cases only pick a message and fall through to the one dialog at the
        // end. The other branches navigate or show their own dialog and then return early.
        int stringRes;
        if (!PrefsManager.getInstance().isLoggedInRecently()) {
            stringRes = R.string.login_first;
        } else if (!WelrerioLightApplication.isNetworkAvailable()) {
            stringRes = R.string.check_network;
        } else {
            switch (ConnectionManager.getInstance().getGatewayState()) {
                case GwState_Loading: {
                    stringRes = R.string.loading_gateway;
                    break;
                }
                case GwState_None: {
                    startActivity(new Intent(this, AddGatewayActivity.class));
                    finish();
                    return;
                }
                default: {
                    // The "{%@}" placeholder in the localized text is replaced with the current
                    // place's display name.
                    String message = getString(R.string.gateway_exist).replace("{%@}", ConnectionManager.getInstance().getMeshPlace().getDisplayName());
                    BooleanCallback cb;
                    // More than one place for the same owner means there is somewhere to switch
                    // to. For example, an owner with 3 places is offered the switch sheet, while
                    // an owner with 1 place is offered the gateway details.
                    if (MeshPlaceDao.getDefaultInstance().countPlaces(ConnectionManager.getInstance().getMeshPlace().getOwnerUniID()) > 1) {
                        message += getString(R.string.gateway_exist_multi_place);
                        cb = confirmed -> {
                            if (confirmed) {
                                showPlaceSwitchDialog();
                            }
                        };
                    } else {
                        cb = confirmed -> {
                            if (confirmed) {
                                startActivity(new Intent(getApplicationContext(), GatewayDetailActivity.class));
                                finish();
                            }
                        };
                    }
                    // The title is empty. A cancel press reaches cb with false, and neither
                    // callback acts on it.
                    showConfirmDialog("", message, cb);
                    return;
                }
            }
        }
        showMessageDialog("", getString(stringRes));
    }

    @OnClick(R.id.rl_add_panel)
    public void addTouchPanel() {
        if (!checkDeviceLimit()) return;
        startActivity(new Intent(this, AddTouchPanelActivity.class));
        finish();
    }

    private void applySelectedPlace() {
        // The localized Loading text makes showLoading show a blank label.
        showLoading(getString(R.string.txt_Loading));
        // Looks up the place through MeshPlaceHelper using the stored AccountUserID. If nothing is
        // found, only the spinner is hidden and this screen stays open.
        MeshPlace place = MeshPlaceHelper.getCurrentPlace(PrefsManager.getInstance().getString("AccountUserID", ""), this);
        if (place == null) {
            dismissLoading();
            return;
        }
        // The old connection is released now, and the new one is created only when the delayed
        // task runs one second later.
        if (ConnectionManager.getInstance() != null)
            ConnectionManager.getInstance().release();
        AppUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity finished or was destroyed during the delay, no new connection
                // manager is created.
                if (isUnavailable()) {
                    return;
                }
                ConnectionManager.create(place);
                PrefsManager.getInstance().putString("CurrentPlaceUniID", place.getUniID());

                // Listeners registered for ACTION_SET_DATA receive both the owner ID and the new
                // place ID.
                Intent intent = new Intent("ACTION_SET_DATA");
                intent.putExtra("AccountUserID", place.getOwnerUniID());
                intent.putExtra("CurrentPlaceUniID", place.getUniID());
                sendBroadcast(intent);
                dismissLoading();
                // Calling dismissLoading before finish matters because dismissLoading only skips
                // destroyed activities, not finishing ones.
                finish();
            }
        }, 1000);
    }

    private void showPlaceSwitchDialog() {
        MeshPlace currentPlace = ConnectionManager.getInstance().getMeshPlace();
        String userUniId = currentPlace.getOwnerUniID();
        // Every place of the current owner is listed. The current one is then skipped by a
        // case-insensitive ID comparison.
        final List<MeshPlace> places = MeshPlaceDao.getDefaultInstance().getPlaces(userUniId);
        ArrayList<ListValueItem> items = new ArrayList<>(places.size());
        for (int i = 0; i < places.size(); i++) {
            if (!places.get(i).getUniID().equalsIgnoreCase(currentPlace.getUniID())) {
                // Each item keeps its index in places as its value, so a selection maps back to
                // the right place. For example, with places [A, B, C] and B current, the items are
                // (0, A) and (2, C), and choosing C reads places.get(2).
                items.add(new ListValueItem(i, places.get(i).getDisplayName()));
            }
        }
        ActionSheet sheet = new ActionSheet(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                // The chosen ID is written before applySelectedPlace runs.
                PrefsManager.getInstance().putString("CurrentPlaceUniID", places.get(item.value).getUniID());
                applySelectedPlace();
            }
        };
        sheet.setItems(items);
        sheet.showWithTitle(root, AppUtils.getString2(R.string.str_switch_place));
    }
}
