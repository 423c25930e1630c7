/*
 * Runs a home-screen widget whose grid shows the records stored for each widget id. onUpdate binds
 * each widget's grid to WidgetService, putting the widget id in the intent's data URI, and sets a
 * broadcast template so that a tapped cell comes back here with its position. onReceive finds the
 * tapped record and shows a progress bar. It sends an on/off EXECUTE request built by
 * buildExecuteRequest, writes the returned device states into every stored record for the same
 * device or group, and asks each affected widget's grid to reload. onDeleted drops a widget's name
 * preference and stored records.
 */
package welrerio.telinkmeshlight.Activity.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.WidgetColor;
import welrerio.telinkmeshlight.WebService.models.WidgetCommandsDto;
import welrerio.telinkmeshlight.WebService.models.WidgetDeviceDto;
import welrerio.telinkmeshlight.WebService.models.WidgetDeviceStatus;
import welrerio.telinkmeshlight.WebService.models.WidgetExecutionsDto;
import welrerio.telinkmeshlight.WebService.models.WidgetIdsDto;
import welrerio.telinkmeshlight.WebService.models.WidgetInputDto;
import welrerio.telinkmeshlight.WebService.models.WidgetParams;
import welrerio.telinkmeshlight.WebService.models.WidgetRequestDto;
import welrerio.telinkmeshlight.WebService.models.WidgetRespStatus;
import welrerio.telinkmeshlight.WebService.models.WidgetType;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.WidgetConfigDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneRecord;
import welrerio.telinkmeshlight.net.MeshWebService;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Option changes such as resizing are ignored, so the layout set in onUpdate stays as it is.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_main);

            //展示数据给集合控件
            Intent intn = new Intent(context, WidgetService.class);
            // Intents that differ only in extras count as equal to the system, so the id goes in
            // the URI to give each widget its own factory; WidgetService parses it back from the
            // scheme-specific part.
            Uri data = Uri.fromParts("content", String.valueOf(appWidgetId), null);
            intn.setData(data);
            views.setRemoteAdapter(R.id.gv, intn);

            //点击集合控件，通知widgetProvider处理事件
            Intent intent = new Intent("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_ACTION");
            intent.setClass(context, WidgetProvider.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id is the request code, so each widget keeps a separate PendingIntent;
            // with one shared code, FLAG_UPDATE_CURRENT would overwrite the widget id extra. The
            // fill-in intent from getViewAt adds the cell position.
            PendingIntent pending = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.gv, pending);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The preference key is "WidgetName_" plus the widget id, for example "WidgetName_12".
            PrefsManager.getInstance().remove("WidgetName_" + appWidgetId);
            WidgetConfigDao.getInstance(context).deleteByWidgetId(appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Log.e(WidgetProvider.class.getName(), "GridWidgetProvider onReceive : " + intent.getAction());

        // A broadcast with no action returns here and also skips super.onReceive.
        if (action == null) return;

        if (action.equals("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_ACTION")) {
            // A missing extra defaults to 0 for both the widget id and the position.
            final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            int viewIndex = intent.getIntExtra("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_EXTRA", 0);
            // The position is only valid while findByWidgetId returns records in the same order
            // the factory loaded them; an index outside the list throws here.
            SceneRecord sceneRecord = WidgetConfigDao.getInstance(context).findByWidgetId(widgetId).get(viewIndex);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_main);
            // A partial update changes only the progress bar, so the remote adapter and the click
            // template set in onUpdate remain in place.
            remoteView.setViewVisibility(R.id.pb, View.VISIBLE);
            appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteView);

            WidgetRequestDto requestDto = buildExecuteRequest(context, sceneRecord);
            // Both the success and error paths hide the progress bar again.
            MeshWebService.getWidgetData(requestDto).subscribe(successIn -> {
                RemoteViews doneView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_main);
                doneView.setViewVisibility(R.id.pb, View.GONE);
                appWidgetManager.partiallyUpdateAppWidget(widgetId, doneView);

                WidgetRespStatus payload = successIn.getPayload();
                // An empty error code, or the literal text "null", means the command succeeded.
                if (TextUtils.isEmpty(payload.getErrorCode()) || payload.getErrorCode().equalsIgnoreCase("null")) {
                    ArrayList<Integer> needRefresh = new ArrayList<Integer>();
                    ArrayList<SceneRecord> allWidgetInfoByChileId;
                    for (WidgetDeviceDto device : payload.getDevices()) {
                        // The list is reset for each device, so a device with no local match does
                        // not reapply the previous device's records.
                        allWidgetInfoByChileId = new ArrayList<>();
                        WidgetDeviceStatus deviceStatus = device.getStatus();
                        boolean status = deviceStatus.isOnline();
                        boolean on = deviceStatus.isOn();
                        int brightness = deviceStatus.getBrightness();

                        if (device.getType() == WidgetType.DEVICE) {
                            // The local device is matched by the tapped record's note and
                            // description plus the id reported in the response.
                            DeviceRecord deviceRecord = MeshDeviceDao.getInstance(context).getLocalDevice(sceneRecord.note, sceneRecord.description, device.getId());
                            if (deviceRecord != null) {
                                Log.e("needRefresh", "device = " + deviceRecord.uuid);
                                allWidgetInfoByChileId = WidgetConfigDao.getInstance(context).findByChildId(deviceRecord.uuid);
                                Log.e("needRefresh", "allWidgetInfoByChileId = " + allWidgetInfoByChileId.size());
                            } else Log.e("needRefresh", "device = " + deviceRecord);
                        } else if (device.getType() == WidgetType.GROUP) {
                            // A group id is parsed as an int, so a non-numeric id throws
                            // NumberFormatException.
                            MeshGroup meshGroup = GroupInfoDao.getInstance(context).findLocalGroup(sceneRecord.note, successIn.getPlaceUniId(), Integer.parseInt(device.getId()));
                            if (meshGroup != null) {
                                allWidgetInfoByChileId = WidgetConfigDao.getInstance(context).findByChildId(meshGroup.getGroupId());
                            }
                        }

                        // Every stored record that points at this device or group, on any widget,
                        // takes the reported state: online goes to enabled, on goes to visible,
                        // brightness goes to count.
                        for (SceneRecord item : allWidgetInfoByChileId) {
                            item.enabled = status;
                            item.visible = on;
                            item.count = brightness;

                            WidgetColor color = deviceStatus.getColor();
                            if (color != null) {
                                // When the RGB value is unset (low 24 bits zero, or -1, whose low
                                // bits are not zero and so need the second check), the colour
                                // temperature decides. From 500 to 4600 it gives -1, which is
                                // opaque white as an ARGB int. Above 4600 it gives the accent
                                // colour. Below 500 the old level is kept. Any other RGB value,
                                // for example 0xFF0000, is stored directly.
                                if ((color.getSpectrumRGB() & 0xffffff) == 0 || color.getSpectrumRGB() == -1) {
                                    if (color.getTemperature() <= 4600 && color.getTemperature() >= 500)
                                        item.level = -1;

                                    if (color.getTemperature() > 4600)
                                        item.level = LedMeshUtils.accentColor;
                                } else
                                    item.level = color.getSpectrumRGB();
                                Log.e("widgetProvider", "color = " + item.level + ", SpectrumRGB = " + color.getSpectrumRGB());
                            }

                            // The record's type field is the value later passed as a widget id;
                            // each value is kept once, so every widget reloads only once.
                            if (!needRefresh.contains(item.type)) needRefresh.add(item.type);
                            // The record must be saved before the notify loop below, since the
                            // reload reads these records again.
                            WidgetConfigDao.getInstance(context).saveRecord(item);
                        }
                    }

                    // Each notify makes that widget's factory run onDataSetChanged and rebuild its
                    // cells from the saved records.
                    for (Integer tp : needRefresh) {
                        AppWidgetManager.getInstance(context)
                                .notifyAppWidgetViewDataChanged(tp, R.id.gv);
                    }
                }
            }, new RequestErrorHandler() {
                @Override
                public void onError(RequestErrorException e) {
                    // A failure only hides the progress bar and shows the error message; no stored
                    // record changes.
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_main);
                    remoteView.setViewVisibility(R.id.pb, View.GONE);
                    appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteView);

                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } else if (action.equals("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_REFRESH")) {
            // The refresh action only shows a toast with the action name.
            Toast.makeText(context, "welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_REFRESH", Toast.LENGTH_SHORT).show();
        }

        // The base class sends the standard widget broadcasts on to onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
    }

    /**
     * Builds an EXECUTE request with one target and one OnOff command. visible holds the last
     * known on state, so the command flips it: a record with visible true sends on=false. The
     * target id comes from record.title and depends on mode: 1 uses the device's placeUniId, 2
     * uses the group id as a decimal string, 3 uses the scene's masterUniID. If the lookup finds
     * nothing, the id is left unset.
     */
    private WidgetRequestDto buildExecuteRequest(Context context, SceneRecord record) {
        WidgetIdsDto widgetIdsDto = new WidgetIdsDto();
        WidgetExecutionsDto executionsDto = new WidgetExecutionsDto();
        executionsDto.setCommand("action.devices.commands.OnOff");
        WidgetParams params = new WidgetParams();
        params.setOn(!record.visible);
        executionsDto.setParams(params);

        widgetIdsDto.setType(WidgetType.valueOf(record.mode));
        if (record.mode == 1) {
            DeviceRecord deviceRecord = MeshDeviceDao.getInstance(context).findById(record.title);
            if (deviceRecord != null) {
                widgetIdsDto.setId(deviceRecord.placeUniId);
            }
        }
        if (record.mode == 2) {
            MeshGroup group = GroupInfoDao.getInstance(context).findByRecUniId(record.title);
            if (group != null) {
                widgetIdsDto.setId(group.getGroupID() + "");
            }
        }
        if (record.mode == 3) {
            SceneItem sceneItem = SceneItemDao.getInstance(context).findById(record.title);
            if (sceneItem != null) {
                widgetIdsDto.setId(sceneItem.masterUniID);
            }
        }

        WidgetCommandsDto commandsDto = new WidgetCommandsDto();
        List<WidgetIdsDto> ids = new ArrayList<>();
        List<WidgetExecutionsDto> executions = new ArrayList<>();
        ids.add(widgetIdsDto);
        executions.add(executionsDto);
        commandsDto.setIds(ids);
        commandsDto.setExecutions(executions);

        WidgetRequestDto requestDto = new WidgetRequestDto();
        requestDto.setRequestId(UUID.randomUUID().toString());
        // The place id comes from the record's description field.
        requestDto.setPlaceUniId(record.description);
        WidgetInputDto inputDto = new WidgetInputDto();
        inputDto.setIntent("action.devices.EXECUTE");
        inputDto.setPayload(commandsDto);
        ArrayList<WidgetInputDto> widgetInputs = new ArrayList<>();
        widgetInputs.add(inputDto);
        requestDto.setInputs(widgetInputs);

        return requestDto;
    }
}
