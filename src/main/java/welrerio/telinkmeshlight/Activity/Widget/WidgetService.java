/*
 * Supplies the grid cells for each widget. onGetViewFactory gives each widget's intent to its own
 * factory, which reads the widget id from the data URI. The factory loads that widget's stored
 * records on create, and again whenever the provider notifies a data change. It builds one cell
 * per record, choosing the layout and binding by mode: 1 is a device, 2 is a group, anything else
 * is a scene. Each cell's fill-in intent carries its position, which the provider uses to find the
 * tapped record.
 */
package welrerio.telinkmeshlight.Activity.Widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.welrerio.telinkmeshlight.R;

import java.io.File;
import java.util.ArrayList;

import color.BitmapFactoryUtil;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.WidgetConfigDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneRecord;

//RemoteViewsService需要和RemoteViewFactory配合使用
//RemoteViewsFactory负责为Adapter提供数据并将数据转换成RemoteViews返回
//RemoteViewsFactory所有的事都在他内部的回调函数中
public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridViewsFactory(this, intent);
    }

    private class GridViewsFactory implements RemoteViewsFactory {
        private Context context;
        private int widgetId;
        private ArrayList<SceneRecord> items = new ArrayList<>();

        public GridViewsFactory(Context context, Intent intent) {
            this.context = context;
            // The URI is "content:<id>", so the scheme-specific part is the widget id; a
            // non-numeric value throws NumberFormatException.
            this.widgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart());
        }

        //初始化时该方法被调用
        //此方法调用一定要迅速并且需要尽快完成，否则widget会失去响应
        @Override
        public void onCreate() {
            items.clear();
            // The list is replaced, not appended, so getCount always matches the database after
            // loading.
            items.addAll(WidgetConfigDao.getInstance(context).findByWidgetId(widgetId));
        }

        //AppWidgetManager.notifyAppWidgetViewDataChanged(int appWidgetId,int viewId) 方法被调用后，onDataSetChanged()将被系统调用。
        @Override
        public void onDataSetChanged() {
            items.clear();
            items.addAll(WidgetConfigDao.getInstance(context).findByWidgetId(widgetId));
        }

        @Override
        public void onDestroy() {
            items.clear();
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the widget host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            SceneRecord item = items.get(position);
            // The record is read again by uniId, so a cell shows the latest saved state even if
            // the cached list is older.
            SceneRecord dbRecord = WidgetConfigDao.getInstance(context).findByUniId(item.uniId);
            RemoteViews rv;
            if (dbRecord.mode == 1) {
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);
                //设备
                bindDeviceItem(dbRecord, rv);
            } else if (dbRecord.mode == 2) {
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);
                //分组
                bindGroupItem(dbRecord, rv);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item_scene);
                //场景
                bindSceneItem(dbRecord, rv);
            }

            //设置点击事件的intent
            Intent intent = new Intent();
            // The position is merged into the provider's click template and read back there under
            // the same extra key.
            intent.putExtra("welrerio.telinkmeshlight.Activity.Widget.COLLECTION_VIEW_EXTRA", position);
            rv.setOnClickFillInIntent(R.id.rl_root, intent);

            return rv;
        }

        //不同类型item的数量
        @Override
        public int getViewTypeCount() {
            // The two view types are the device/group cell layout and the scene cell layout.
            return 2;
        }

        private void bindDeviceItem(SceneRecord record, RemoteViews rv) {
            if (record.enabled) {
                rv.setImageViewResource(R.id.iv_item_icon, R.drawable.icon_power_on_white);
                // An online device that is on is tinted with its stored level; when off it is
                // tinted grey (0xFF888888). An offline device gets a different icon with a
                // transparent filter.
                int color = record.visible ? record.level : 0xFF888888;
                rv.setInt(R.id.iv_item_icon, "setColorFilter", color);
                Log.e("widget","color = "+record.level);
            } else {
                rv.setImageViewResource(R.id.iv_item_icon, R.mipmap.img_btn_poweroffline);
                rv.setInt(R.id.iv_item_icon, "setColorFilter", Color.TRANSPARENT);
            }

            DeviceRecord deviceRecord = MeshDeviceDao.getInstance(context).findById(record.title);
            if (deviceRecord != null) {
                // The name is set only when the device record is found; otherwise the layout's
                // default text stays.
                rv.setTextViewText(R.id.tv_item_name, DeviceFactory.create(deviceRecord).getOrFillDisplayName());
            }
        }

        private void bindSceneItem(SceneRecord sr, RemoteViews rv) {
            SceneItem item = SceneItemDao.getInstance(context).findById(sr.title);
            if (item != null) {
                File datadir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(datadir, item.fileMd5 + "." + item.fileFormat);
                Bitmap bitmap = PrefsManager.getInstance().loadBitmap(item.fileMd5, item.fileFormat, datadir);

                // The abbreviation text is shown instead of the image when the pictures directory
                // is unavailable, the file is missing, or the bitmap fails to load.
                if (datadir == null || !file.exists() || bitmap == null) {
                    rv.setViewVisibility(R.id.tv_default, View.VISIBLE);
                    rv.setViewVisibility(R.id.iv_custom, View.GONE);
                    rv.setTextViewText(R.id.tv_default, item.getAbbreviation());
                } else {
                    rv.setTextViewText(R.id.tv_item_name, item.sceneName);
                    rv.setImageViewBitmap(R.id.iv_custom, BitmapFactoryUtil.toRoundBitmap(bitmap, AppUtils.dipToPx(16.0F)));
                    rv.setViewVisibility(R.id.tv_default, View.GONE);
                    rv.setViewVisibility(R.id.iv_custom, View.VISIBLE);
                }

                // A non-empty scene name is set in both branches, including the fallback.
                if (!TextUtils.isEmpty(item.sceneName))
                    rv.setTextViewText(R.id.tv_item_name, item.sceneName);
            }
        }

        private void bindGroupItem(SceneRecord record, RemoteViews rv) {
            rv.setImageViewResource(R.id.iv_item_icon, R.drawable.icon_group);
            // A group that is on gets colour 0, which is fully transparent and so leaves the icon
            // unchanged; a group that is off is tinted grey. Groups have no offline icon here.
            int color = record.visible ? 0 : 0xFF888888;
            rv.setInt(R.id.iv_item_icon, "setColorFilter", color);

            MeshGroup group = GroupInfoDao.getInstance(context).findByRecUniId(record.title);
            if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                rv.setTextViewText(R.id.tv_item_name, group.getGroupName());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        //列表行ID
        @Override
        public long getItemId(int position) {
            // Positions serve as ids, which is why hasStableIds returns false.
            return position;
        }

        //行id是否唯一
        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
