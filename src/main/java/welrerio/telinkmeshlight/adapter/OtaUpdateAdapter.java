/*
 * Lists the devices of a manual OTA run in a ListView, one row per OtaDeviceItem, or shows a
 * single message row when the list is empty. getView reuses device rows through a holder kept in
 * the view tag and redraws the controls from the item's state. It also points the item's
 * progressBar field at the row's visible bar, so updates sent through item.progressBar land on
 * screen. Taps on the state and error icons go to the OtaActionListener, which is called without a
 * null check and so must be supplied.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Activity.FirmwareUpdate.ManualOtaActivity;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;

public class OtaUpdateAdapter extends BaseAdapter {
    /**
     * Held by reference, so adding or removing items in the caller's list changes what getCount
     * reports.
     */
    private ArrayList<ManualOtaActivity.OtaDeviceItem> items;
    private OtaActionListener listener;
    private Context context;

    public OtaUpdateAdapter(ArrayList<ManualOtaActivity.OtaDeviceItem> items, Context context, OtaActionListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getCount() {
        // An empty list still yields one row, the message row; for example, 0 items gives a count
        // of 1 and 3 items give 3.
        return items.size() > 0 ? items.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only when items is non-empty; for the message row, position 0 would be out of
        // range.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView keep device rows and the message row in separate recycle
        // pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on position: 0 for device rows
        // and 1 for the message row.
        return items.size() > 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            // Only type-0 views come back here as convertView, so a recycled view already has this
            // layout and a tagged holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_update_device, null);
            }

            ViewHolder holder = ViewHolder.getOrCreate(convertView);
            final ManualOtaActivity.OtaDeviceItem deviceItem = items.get(position);
            // The previous item is detached only if it is a different item and still owns this
            // row's bar; rebinding the same item keeps its bar.
            if (holder.boundItem != null && holder.boundItem != deviceItem && holder.boundItem.progressBar == holder.pb_ota) {
                // Its progress then goes to a bar that is not shown, until it is bound again.
                holder.boundItem.progressBar = new NumberProgressBar(context);
            }
            holder.boundItem = deviceItem;
            deviceItem.progressBar = holder.pb_ota;
            // Restores the stored percentage, because the bar may last have shown another item's
            // progress.
            deviceItem.progressBar.setProgress(deviceItem.progress);

            // A device wrapper is built on each bind to pick the row icon through getModelType.
            BaseDevice device = DeviceFactory.create(deviceItem.deviceInfo);

            //设备图标
            holder.iv_state.setImageResource(device.getModelType());
            // Each handled state sets all four indicators: OTA shows the pause icon with the
            // progress bar, NONE the play icon alone, WAIT the pause icon with the spinner, and
            // FAIL only the error icon.
            switch (deviceItem.state) {
                case OTA:
                    holder.pb_wait.setVisibility(View.GONE);
                    holder.iv_update_progress.setVisibility(View.VISIBLE);
                    holder.iv_update_progress.setImageDrawable(AppUtils.getDrawable2(R.drawable.btn_pause01));
                    holder.pb_ota.setVisibility(View.VISIBLE);
                    holder.iv_ota_error.setVisibility(View.GONE);
                    break;
                case NONE:
                    holder.pb_wait.setVisibility(View.GONE);
                    holder.iv_update_progress.setVisibility(View.VISIBLE);
                    holder.iv_update_progress.setImageDrawable(AppUtils.getDrawable2(R.drawable.btn_play1));
                    holder.pb_ota.setVisibility(View.GONE);
                    holder.iv_ota_error.setVisibility(View.GONE);
                    break;
                case WAIT:
                    holder.pb_wait.setVisibility(View.VISIBLE);
                    holder.iv_update_progress.setVisibility(View.VISIBLE);
                    holder.iv_update_progress.setImageDrawable(AppUtils.getDrawable2(R.drawable.btn_pause01));
                    holder.pb_ota.setVisibility(View.GONE);
                    holder.iv_ota_error.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pb_wait.setVisibility(View.GONE);
                    holder.iv_update_progress.setVisibility(View.GONE);
                    holder.pb_ota.setVisibility(View.GONE);
                    holder.iv_ota_error.setVisibility(View.VISIBLE);
                    break;

            }

            //点击错误
            holder.iv_ota_error.setOnClickListener(v -> {
                // Listeners are replaced on each bind and capture deviceItem, so a tap reports the
                // item the row currently shows.
                listener.onErrorClick(deviceItem);
            });

            //点击状态
            holder.iv_update_progress.setOnClickListener(v -> {
                listener.onStateClick(deviceItem);
            });

            // getItem(position) is the same object as deviceItem, and the name comes from its
            // deviceInfo.
            holder.tv_update_name.setText(((ManualOtaActivity.OtaDeviceItem) getItem(position)).deviceInfo.displayName);

            return convertView;
        } else {
            // The message row is built anew on each call.
            TextView textView = new TextView(context);
            // AbsListView.LayoutParams is the type a ListView child needs, and the padding uses
            // activity_horizontal_margin on all four sides.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(AppUtils.getDimenPixelSize(R.dimen.activity_horizontal_margin), AppUtils.getDimenPixelSize(R.dimen.activity_horizontal_margin), AppUtils.getDimenPixelSize(R.dimen.activity_horizontal_margin), AppUtils.getDimenPixelSize(R.dimen.activity_horizontal_margin));
            textView.setTextColor(AppUtils.getColor2(R.color.TitleTextColor));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            textView.setText(AppUtils.getString2(R.string.tips_all_last_version));
            return textView;
        }

    }

    /**
     * Made once per row view and kept in its tag. boundItem records the item the row last showed,
     * so getView can move that item off this row's bar when the row is reused.
     */
    static class ViewHolder {
        @BindView(R.id.iv_update_progress)
        ImageView iv_update_progress;
        @BindView(R.id.tv_update_name)
        TextView tv_update_name;
        @BindView(R.id.iv_update_state)
        ImageView iv_state;
        @BindView(R.id.pb_wait)
        ProgressBar pb_wait;
        @BindView(R.id.pb_ota)
        NumberProgressBar pb_ota;
        @BindView(R.id.iv_ota_error)
        ImageView iv_ota_error;

        private ManualOtaActivity.OtaDeviceItem boundItem;

        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        private static ViewHolder getOrCreate(View view) {
            // A freshly inflated row has no tag yet, so the cast yields null and a holder is
            // created and stored.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * onStateClick comes from the play/pause icon and onErrorClick from the error icon; both run
     * from view click listeners on the UI thread.
     */
    public interface OtaActionListener {
        void onErrorClick(ManualOtaActivity.OtaDeviceItem item);

        void onStateClick(ManualOtaActivity.OtaDeviceItem item);
    }
}
