/*
 * Lets the user pick up to four lights, groups or scenes from one place to show on a home-screen
 * widget, then saves them, fills in their live state and hands the widget back to the host.
 * Control runs onCreate, login, loadPlaces, onPlaceSelected and loadPlaceItems, then confirm and
 * updateWidget after the confirm button; each step starts from the success callback of the one
 * before. The chosen place is kept in placeUniId and placeId, and the picks in selectedItems,
 * which both the list adapter and confirm read. The result stays RESULT_CANCELED until
 * updateWidget sets RESULT_OK, so leaving early means the host does not keep the widget.
 */
package welrerio.telinkmeshlight.Activity.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.UserControl.LoadingDialog;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;
import welrerio.telinkmeshlight.WebService.models.WidgetColor;
import welrerio.telinkmeshlight.WebService.models.WidgetCommandsDto;
import welrerio.telinkmeshlight.WebService.models.WidgetDeviceDto;
import welrerio.telinkmeshlight.WebService.models.WidgetDeviceStatus;
import welrerio.telinkmeshlight.WebService.models.WidgetIdsDto;
import welrerio.telinkmeshlight.WebService.models.WidgetInputDto;
import welrerio.telinkmeshlight.WebService.models.WidgetRequestDto;
import welrerio.telinkmeshlight.WebService.models.WidgetRespStatus;
import welrerio.telinkmeshlight.WebService.models.WidgetType;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.WidgetConfigDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneRecord;
import welrerio.telinkmeshlight.model.ListItemValue;
import welrerio.telinkmeshlight.model.MySection;
import welrerio.telinkmeshlight.net.MeshWebService;
import welrerio.telinkmeshlight.net.service.RetrofitFactory;

/**
 * The configuration screen for the {@link WidgetProvider WidgetProvider} AppWidget.
 */
public class WidgetManagerActivity extends AppCompatActivity {

    /**
     * Section list of the chosen place's devices, groups and scenes; it is shown only after a
     * place is picked.
     */
    @BindView(R.id.activity_widget_update_listView1)
    RecyclerView _listView;
    /**
     * Plain list of place names shown after login; it is hidden once a place is tapped.
     */
    @BindView(R.id.activity_widget_update_listView2)
    ListView lv_place;
    /**
     * Shows status and error text; showMessage hides every list whenever it shows this view.
     */
    @BindView(R.id.activity_widget_update_tvNoDev)
    TextView _tvNoDev;

    @BindView(R.id.activity_widget_update_Layoutloadding)
    View _loadingView;

    @BindView(R.id.activity_widget_update_btnConfirm)
    Button btn_confirm;

    /**
     * Set to the activity in onCreate and used by the DAO calls inside the web response callback
     * in confirm.
     */
    private Context context;
    /**
     * Host widget id from the launching intent. It defaults to 1 when extras exist without the id
     * and stays 0 when there are no extras. It keys the saved records, the service Uri and the
     * PendingIntent request code.
     */
    private int appWidgetId;
    /**
     * Unique id of the chosen place; it stays null until loadPlaceItems runs, and confirm refuses
     * to save while it is empty.
     */
    private String placeUniId;
    /**
     * Holds the place owner's unique id; it is saved as each record's note and passed as the owner
     * in local lookups.
     */
    private String placeId;
    /**
     * At most one dialog exists at a time, because showLoading dismisses any earlier one first.
     */
    private LoadingDialog loadingDialog;

    /**
     * The user's picks in tap order; that order becomes each saved record's order, and the adapter
     * caps the size at four.
     */
    private ArrayList<ListItemValue> selectedItems = new ArrayList<>();

    /**
     * Rebuilds the widget's views, pushes them to the AppWidgetManager and returns RESULT_OK with
     * the id, ending the activity. It runs only after confirm has saved the records the widget
     * reads.
     */
    private void updateWidget() {
        // It is the responsibility of the configuration activity to update the app widget
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout_main);

        // The data Uri carries the widget id, e.g. content:7 for widget 7, so intents for
        // different widgets do not compare equal and each widget gets its own collection adapter.
        Intent intent = new Intent(this, WidgetService.class);
                /* Set the data to Uri */
        intent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), null));
                /* Set the GridView adapter */
        views.setRemoteAdapter(R.id.gv, intent);

        /* Broadcast intent for clicks on the collection items */
        Intent mIntent = new Intent();
        // WidgetProvider tells item clicks apart by this action; each item's fill-in intent is
        // merged onto this template.
        mIntent.setAction("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_ACTION");
        mIntent.setClass(this, WidgetProvider.class);
        mIntent.putExtra("appWidgetId", appWidgetId);
        // Using the widget id as the request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT refreshes its appWidgetId extra if that PendingIntent already
        // exists.
        PendingIntent pi = PendingIntent.getBroadcast(this, appWidgetId, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

                /* Set the PendingIntent template for the collection items */
        views.setPendingIntentTemplate(R.id.gv, pi);

        AppWidgetManager widgetMan = AppWidgetManager.getInstance(this);
        widgetMan.updateAppWidget(appWidgetId, views);

        // Return the configured widget id to the host
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Replaces the RESULT_CANCELED set in onCreate, so the host keeps the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Shows a modal loading dialog that neither touches nor the back key can close. When the text
     * equals the generic loading string, ignoring case, the label is left blank so only the
     * indicator shows.
     */
    private void showLoading(String txt) {
        dismissLoading();
        loadingDialog = new LoadingDialog(this);

        if (txt != null && txt.equalsIgnoreCase(getString(R.string.txt_Loading))) {
            loadingDialog.setLoadingText("");
        } else {
            loadingDialog.setLoadingText(txt);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Turns the screen into a single message by hiding every list and the loading view. All dead
     * ends use it, such as no network, no places or no gateway.
     */
    private void showMessage(String txt) {
        _loadingView.setVisibility(View.GONE);
        _listView.setVisibility(View.GONE);
        lv_place.setVisibility(View.GONE);
        _tvNoDev.setVisibility(View.VISIBLE);

        _tvNoDev.setText(txt);
    }

    /**
     * Lists the places stored locally for the user id that login returned. With no places it stops
     * at a message. Otherwise a tapped row passes the matching MeshPlace on, because the names
     * array and the places list share the same index.
     */
    private void loadPlaces(String userId) {
        ArrayList<MeshPlace> places = MeshPlaceDao.getDefaultInstance().getPlaces(userId);
        if (places.size() <= 0) {
            showMessage(getString(R.string.widget_no_place));
        } else {
            _loadingView.setVisibility(View.GONE);
            _listView.setVisibility(View.GONE);
            lv_place.setVisibility(View.VISIBLE);
            _tvNoDev.setVisibility(View.GONE);

            String[] items = new String[places.size()];
            for (int i = 0; i < places.size(); i++) {
                items[i] = places.get(i).getDisplayName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
            lv_place.setAdapter(adapter);
            lv_place.setOnItemClickListener((adapterView, view, i, l) -> {
                onPlaceSelected(places.get(i));
            });
        }
    }

    /**
     * Checks the place's master control info on the server before listing its items; only success
     * matters, and the response body is not read. Any error ends at the no-gateway message, so a
     * place whose check fails cannot be configured.
     */
    private void onPlaceSelected(MeshPlace place) {
        lv_place.setVisibility(View.GONE);
        _loadingView.setVisibility(View.VISIBLE);
        MeshWebService.getMasterControlInfo(place.getUniID()).subscribe(rs -> {
            _loadingView.setVisibility(View.GONE);
            loadPlaceItems(place);
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException ex) {
                _loadingView.setVisibility(View.GONE);
                showMessage(getString(R.string.alert_not_gateway));
            }
        });
    }

    /**
     * Builds a QUERY request that asks the server for the state of the selected devices and
     * groups. Mode 1 records are devices and mode 2 records are groups; scenes and other modes are
     * skipped. Returns null when no record is a device or group, e.g. when only scenes were
     * picked.
     */
    private WidgetRequestDto buildQueryRequest(Context context, ArrayList<SceneRecord> sceneRecords) {
        List<WidgetIdsDto> ids = new ArrayList<>();
        for (SceneRecord sceneRecord : sceneRecords) {
            WidgetIdsDto widgetIdsDto = new WidgetIdsDto();
            if (sceneRecord.mode == 1) { //设备
                widgetIdsDto.setType(WidgetType.valueOf(sceneRecord.mode));
                // Looks the device up by the record's title; when none is found, the entry is
                // still added, just without an id.
                DeviceRecord deviceRecord = MeshDeviceDao.getInstance(context).findById(sceneRecord.title);
                if (deviceRecord != null) {
                    widgetIdsDto.setId(deviceRecord.placeUniId);
                }
            } else if (sceneRecord.mode == 2) {
                widgetIdsDto.setType(WidgetType.valueOf(sceneRecord.mode));
                MeshGroup meshGroup = GroupInfoDao.getInstance(context).findByRecUniId(sceneRecord.title);
                if (meshGroup != null) {
                    // Groups are sent as their numeric group id in text form, which the response
                    // handler in confirm parses back with Integer.parseInt.
                    widgetIdsDto.setId(meshGroup.getGroupID() + "");
                }
            } else {
                continue;
            }

            ids.add(widgetIdsDto);
        }
        if (ids.size() <= 0) {
            return null;
        }
        WidgetRequestDto widgetRequestDto = new WidgetRequestDto();
        widgetRequestDto.setRequestId(UUID.randomUUID().toString());
        // Every record built by confirm carries the same place in description, so the first one
        // stands for the whole request.
        widgetRequestDto.setPlaceUniId(sceneRecords.get(0).description);

        WidgetCommandsDto payload = new WidgetCommandsDto();
        payload.setIds(ids);

        ArrayList<WidgetInputDto> widgetInputDto = new ArrayList<>();
        WidgetInputDto inputDto = new WidgetInputDto();
        // The id list is wrapped in one input under this intent name, and the response handler
        // reads the statuses from the reply's payload.
        inputDto.setIntent("action.devices.QUERY");
        inputDto.setPayload(payload);
        widgetInputDto.add(inputDto);

        widgetRequestDto.setInputs(widgetInputDto);
        return widgetRequestDto;
    }

    /**
     * Clearing the field makes a second call do nothing, which lets showLoading call this first.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Fills the section list from local data for the place: Devices first, then Groups, then
     * Scenes, each with a header only when its source list is not empty. An item's index tells
     * confirm which mode to save (1 device, 2 group, 3 scene), and its subtitle holds the key
     * stored as the record title.
     */
    private void loadPlaceItems(MeshPlace place) {
        placeUniId = place.getUniID();
        placeId = place.getOwnerUniID();
        _loadingView.setVisibility(View.VISIBLE);
        _listView.setVisibility(View.GONE);
        lv_place.setVisibility(View.GONE);
        _tvNoDev.setVisibility(View.GONE);

        ArrayList<DeviceRecord> lightsList;
        ArrayList<MeshGroup> groupsList;
        ArrayList<SceneItem> scenesList;

        // Owner id plus place id, with LocalCurrent, select the local records for this place.
        lightsList = MeshDeviceDao.getInstance(this).getDevices(place.getOwnerUniID(), place.getUniID(), DBRecType.LocalCurrent);

        groupsList = GroupInfoDao.getInstance(this).findByUserAndPlace(place.getOwnerUniID(), place.getUniID(), DBRecType.LocalCurrent);

        scenesList = SceneItemDao.getInstance(this).listByPlaceUniId(place.getUniID());

        List<MySection> items = new ArrayList<>();

        if (lightsList.size() > 0) {
            // The header is added whenever devices exist, even when the filter below admits none
            // of them.
            items.add(new MySection(true, getString(R.string.text_Devices)));

            for (DeviceRecord rec : lightsList) {
                BaseDevice device = DeviceFactory.create(rec);

                // Only devices whose control reports not switchable are offered.
                if (!device.getControl().isSwitchable()) {
                    // Keyed by mesh address, with the device uuid as subtitle; confirm saves that
                    // uuid as the record title.
                    ListItemValue item = new ListItemValue(rec.meshAddress, device.getOrFillDisplayName());
                    item.subtitle = rec.uuid;
                    item.index = 1;
                    items.add(new MySection(item));
                }
            }
        }

        if (groupsList.size() > 0) {
            items.add(new MySection(true, getString(R.string.text_Groups)));
            for (MeshGroup item : groupsList) {
                ListItemValue listItem = new ListItemValue(item.groupID, item.groupName);
                listItem.index = 2;
                listItem.subtitle = item.getGroupUniID();
                items.add(new MySection(listItem));
            }
        }

        if (scenesList.size() > 0) {
            items.add(new MySection(true, getString(R.string.text_Scenes)));

            for (SceneItem item : scenesList) {
                // Scenes have no mesh value, so -1 is used; they are told apart by the scene
                // unique id in the subtitle.
                ListItemValue listItem = new ListItemValue(-1, item.sceneName);
                listItem.index = 3;
                listItem.subtitle = item.uniID;
                items.add(new MySection(listItem));
            }
        }
        // With no items at all, the confirm button is hidden, so nothing can be saved for this
        // place.
        if (items.size() > 0) {
            _listView.setLayoutManager(new LinearLayoutManager(this));
            _listView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

            MySectionAdapter adapter = new MySectionAdapter(items);
            _listView.setAdapter(adapter);
            _loadingView.setVisibility(View.GONE);
            _listView.setVisibility(View.VISIBLE);
            btn_confirm.setVisibility(View.VISIBLE);
        } else {
            _loadingView.setVisibility(View.GONE);
            _listView.setVisibility(View.GONE);
            _tvNoDev.setVisibility(View.VISIBLE);
            _tvNoDev.setText(getString(R.string.widget_not_select));
            btn_confirm.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in again with the account id and MD5 password stored in preferences, then lists the
     * user's places. Without network, without stored credentials, or after a failed login, it
     * stops at a message instead.
     */
    private void login() {
        if (!WelrerioLightApplication.isNetworkAvailable()) {
            showMessage(getString(R.string.alert_not_network));
            return;
        }
        String account = PrefsManager.getInstance().getString("AccountUserID", "");
        String pwdMD5 = PrefsManager.getInstance().getString("AccountUserPwd_MD5", "");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwdMD5)) {
            _loadingView.setVisibility(View.VISIBLE);
            MeshWebService.login(account, pwdMD5).subscribe((SOLoginMessage rs) -> {
                _loadingView.setVisibility(View.GONE);

                loadPlaces(rs.userId);
            }, er -> {
                showMessage(getString(R.string.widget_first_login));
            });
        } else {
            showMessage(getString(R.string.widget_first_login));
        }
    }

    /**
     * Binds the headers and rows of the section list. Each row's checkbox is set from
     * selectedItems on every bind, so a recycled row shows its own state.
     */
    private class MySectionAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> {
        public MySectionAdapter(List<MySection> data) {
            super(R.layout.list_item_section_header, R.layout.list_item_widget, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MySection item) {
            ListItemValue p = item.t;

            helper.setText(R.id.tv, p.getName());
            CheckBox cb = helper.getView(R.id.cb);
            cb.setChecked(selectedItems.contains(p));

            helper.getView(R.id.ll).setOnClickListener(view -> {
                // A tap anywhere on the row toggles the box. Ticking a fifth item resets the box
                // and shows a toast, e.g. with four picks already made, the next tap leaves the
                // list at four.
                boolean checked = !cb.isChecked();
                cb.setChecked(checked);
                if (checked) {
                    // At most four items fit in the widget
                    if (selectedItems.size() >= 4) {
                        cb.setChecked(false);
                        Toast.makeText(getContext(), getString(R.string.widget_max_4), Toast.LENGTH_SHORT).show();
                    } else {
                        selectedItems.add(p);
                    }
                } else {
                    selectedItems.remove(p);
                }
            });
        }

        @Override
        protected void convertHeader(BaseViewHolder helper, MySection item) {
            helper.setText(R.id.tv_main_header, item.header);
            // Headers are drawn in opaque black with their indicator hidden.
            helper.setTextColor(R.id.tv_main_header, 0xFF000000);
            helper.setVisible(R.id.header_indicator, false);
        }
    }

    /**
     * Saves the picks and returns the widget. It needs at least one pick and a chosen place;
     * otherwise it only shows a toast. The widget id's old records are deleted first, so a
     * reconfigured widget holds only the new picks.
     */
    @OnClick(R.id.activity_widget_update_btnConfirm)
    void confirm() {
        if (selectedItems.size() > 0 && !TextUtils.isEmpty(placeUniId)) {
            WidgetConfigDao.getInstance(WidgetManagerActivity.this).deleteByWidgetId(appWidgetId);
            ArrayList<SceneRecord> sceneRecords = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                ListItemValue item = selectedItems.get(i);
                SceneRecord sceneRecord = new SceneRecord();
                // type holds the widget id and order holds the 1-based slot, e.g. the second pick
                // gets order 2.
                sceneRecord.type = appWidgetId;
                sceneRecord.order = i + 1;
                sceneRecord.mode = item.index;
                sceneRecord.title = item.subtitle;
                sceneRecord.note = placeId;
                sceneRecord.description = placeUniId;
                sceneRecord.visible = true;
                // These are the defaults until the server answers: level -1, enabled and visible
                // true, count 50. The response handler below can overwrite them.
                sceneRecord.level = -1;
                sceneRecord.enabled = true;
                sceneRecord.count = 50;

                WidgetConfigDao.getInstance(WidgetManagerActivity.this).saveRecord(sceneRecord);
                sceneRecords.add(sceneRecord);
            }


            // Each record is saved before the request is sent, so the widget has entries even when
            // the query fails.
            WidgetRequestDto widgetRequestDto = buildQueryRequest(WidgetManagerActivity.this, sceneRecords);
            if (widgetRequestDto != null) {
                showLoading(getString(R.string.txt_Loading));
                // Success and failure both finish through dismissLoading and updateWidget; only a
                // successful reply changes the stored state.
                MeshWebService.getWidgetData(widgetRequestDto).subscribe(widgetRespDto -> {
                    WidgetRespStatus widgetRespStatus = widgetRespDto.getPayload();
                    // An empty error code or the literal text null counts as success.
                    if (TextUtils.isEmpty(widgetRespStatus.getErrorCode()) || widgetRespStatus.getErrorCode().equalsIgnoreCase("null")) {

                        List<WidgetDeviceDto> widgetDeviceStatuses = widgetRespStatus.getDevices();
                        for (WidgetDeviceDto deviceStatus : widgetDeviceStatuses) {
                            WidgetDeviceStatus status = deviceStatus.getStatus();
                            boolean isOnline = status.isOnline();
                            boolean isOn = status.isOn();
                            int brightness = status.getBrightness();

                            ArrayList<SceneRecord> linkedRecords = new ArrayList<>();
                            if (deviceStatus.getType() == WidgetType.DEVICE) {
                                DeviceRecord deviceRecord = MeshDeviceDao.getInstance(context).getLocalDevice(placeId, placeUniId, deviceStatus.getId());
                                if (deviceRecord != null) {
                                    // The records that findByChildId returns for the device uuid
                                    // receive this status.
                                    linkedRecords = WidgetConfigDao.getInstance(context).findByChildId(deviceRecord.uuid);
                                }

                            }
                            if (deviceStatus.getType() == WidgetType.GROUP) {

                                // The id is parsed as an int, so a non-numeric id throws
                                // NumberFormatException. This lookup uses the reply's place id,
                                // while the device lookup above uses placeUniId.
                                MeshGroup meshGroup = GroupInfoDao.getInstance(context).findLocalGroup(placeId, widgetRespDto.getPlaceUniId(), Integer.parseInt(deviceStatus.getId()));
                                if (meshGroup != null) {

                                    linkedRecords = WidgetConfigDao.getInstance(context).findByChildId(meshGroup.getGroupId());
                                }
                            }

                            for (SceneRecord sr : linkedRecords) {

                                // Status maps onto record fields: enabled holds online, visible
                                // holds on, count holds brightness and level holds color.
                                sr.enabled = isOnline;
                                sr.visible = isOn;
                                sr.count = brightness;

                                WidgetColor widgetColor = status.getColor();
                                if (widgetColor != null) {
                                    // An RGB of 0 or -1 means no color was given, so temperature
                                    // decides: 500 to 4600 gives -1, above 4600 gives the accent
                                    // color, and below 500 leaves level unchanged. Any other RGB
                                    // is stored as is, e.g. 0xFF0000 becomes 16711680.
                                    if (widgetColor.getSpectrumRGB() == 0 || widgetColor.getSpectrumRGB() == -1) {
                                        if (widgetColor.getTemperature() <= 4600 && widgetColor.getTemperature() >= 500) {
                                            sr.level = -1;
                                        }

                                        if (widgetColor.getTemperature() > 4600) {
                                            sr.level = LedMeshUtils.accentColor;
                                        }
                                    } else {
                                        sr.level = widgetColor.getSpectrumRGB();
                                    }

                                }

                                WidgetConfigDao.getInstance(context).saveRecord(sr);
                            }
                        }
                    }
                    dismissLoading();
                    updateWidget();
                }, new RequestErrorHandler() {
                    @Override
                    public void onError(RequestErrorException ex) {
                        dismissLoading();
                        updateWidget();
                    }
                });
            } else {
                // There is nothing to query, e.g. only scenes were picked, so the widget is
                // returned at once.
                updateWidget();
            }
        } else {
            Toast.makeText(this, getString(R.string.widget_no_select), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves with the RESULT_CANCELED set in onCreate.
     */
    @OnClick(R.id.activity_widget_update_btnCancel)
    void cancel() {
        finish();
    }

    /**
     * Order matters here. The result is set to canceled before any work, so backing out cancels
     * placement. Views are bound before login touches them, and RetrofitFactory.chooseBaseUrl runs
     * before login makes the first web call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_manager);

        Bundle extras = getIntent().getExtras();

        context = this;

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        }

        setResult(RESULT_CANCELED);

        ButterKnife.bind(this);

        RetrofitFactory.chooseBaseUrl();

        login();
    }


}
