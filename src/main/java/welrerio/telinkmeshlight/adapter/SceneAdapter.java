/*
 * Supplies list rows for scene entries. Each row shows a name resolved from a stored device or
 * group record, the entry's action text, and a brightness or colour summary chosen by the entry's
 * mode type. `getView` reuses recycled row views and keeps a `ViewHolder` in the view tag, so view
 * binding runs once per row view. Record lookups are keyed by the owner id of the mesh place read
 * from the connection manager.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem2;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.view.BorderTextView;

public class SceneAdapter extends BaseAdapter {
    private ArrayList<SceneItem2> scenes = new ArrayList<>();
    private Context context;
    /**
     * Read once, when the adapter is constructed; every later lookup uses this instance.
     */
    private MeshPlace meshPlace = ConnectionManager.getInstance().getMeshPlace();

    /**
     * The caller's list is kept by reference. Later changes to it appear after the caller invokes
     * `notifyDataSetChanged`.
     */
    public SceneAdapter(Context context, ArrayList<SceneItem2> scenes) {
        this.scenes = scenes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.scenes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when there is no recycled view. A recycled view still holds
        // the previous row's texts and visibilities.
        if (view == null) {
            view = View.inflate(this.context, R.layout.list_item_scene, null);
        }

        SceneItem2 item = this.scenes.get(position);
        // Returns the holder cached in the view's tag, or binds and caches a new one.
        ViewHolder holder = ViewHolder.from(view);
        // Type 1 entries are resolved through the device DAO and type 2 entries through the group
        // DAO. Both use the owner id, the entry's place id and its mesh address.
        if (item.type == 1) {
            DeviceRecord record = MeshDeviceDao.getDefaultInstance().findByMeshAddress(meshPlace.getOwnerUniID(), item.placeUniId, item.meshAddress);
            if (record != null) {
                // When the record's display name is empty, the description of its control type is
                // shown instead.
                holder.tv_name.setText(TextUtils.isEmpty(record.displayName) ? DeviceTypeFactory.create(record.controlType).getDescription() : record.displayName);
                holder.tv_type.setVisibility(View.GONE);
            } else {
                holder.tv_name.setText("");
                holder.tv_type.setVisibility(View.GONE);
            }
        } else if (item.type == 2) {
            MeshGroup group = GroupInfoDao.getDefaultInstance().findLocalGroup(meshPlace.getOwnerUniID(), item.placeUniId, item.meshAddress);
            if (group != null) {
                holder.tv_name.setText(group.getGroupName());
                holder.tv_type.setVisibility(View.VISIBLE);
                DeviceType deviceType = DeviceTypeFactory.create(item.deviceType);
                // Shows the string resource label, a colon, then the label for the entry's own
                // `deviceType`, which is not taken from the group.
                holder.tv_type.setText(this.context.getString(R.string.str_type) + ":" + deviceType.getLabel());
            }
        } else {
            holder.tv_type.setVisibility(View.GONE);
        }
        // Set before the mode switch because cases 5 and 6 may replace it with a mode label or a
        // scene name.
        holder.tv_action.setText(item.getActionText());

        // Picks what the colour swatch and brightness text show. Hiding brightness with
        // `INVISIBLE` keeps its space in the layout, while `GONE` on the swatch removes it.
        switch (item.modeType) {
            case 0:
            case 1:
                holder.tv_color.setVisibility(View.GONE);
                holder.tv_brightness.setVisibility(View.INVISIBLE);
                return view;
            case 2:
                holder.tv_color.setVisibility(View.VISIBLE);
                // `value1`..`value3` are packed as red, green and blue; for example, 255, 128, 0
                // gives 0xFFFF8000. `value4` is the brightness percentage.
                holder.tv_color.setBackgroundColor(Color.rgb(item.value1, item.value2, item.value3));
                holder.tv_brightness.setVisibility(View.VISIBLE);
                holder.tv_brightness.setText(item.value4 + "%");
                return view;
            case 3:
                holder.tv_color.setVisibility(View.GONE);
                holder.tv_brightness.setVisibility(View.VISIBLE);
                holder.tv_brightness.setText(item.value1 + "%");
                return view;
            case 4:
                holder.tv_color.setVisibility(View.GONE);
                holder.tv_brightness.setVisibility(View.VISIBLE);
                // The values are widened to float, so 30 and 70 are shown as "30.0%" and "70.0%"
                // in place of the `{WW}` and `{CW}` placeholders.
                float warmWhite = item.value1;
                float coolWhite = item.value2;
                holder.tv_brightness.setText(this.context.getString(R.string.TIMER_modeRunMode_CCT).replace("{WW}", warmWhite + "%").replace("{CW}", coolWhite + "%"));
                return view;
            case 5:
                holder.tv_color.setVisibility(View.GONE);
                holder.tv_brightness.setVisibility(View.VISIBLE);
                // In this mode `value1` is the mode id, so speed and brightness come from `value2`
                // and `value3`; for example, 50 and 80 give "Speed:50%,Brightness:80%".
                holder.tv_brightness.setText("Speed:" + item.value2 + "%,Brightness:" + item.value3 + "%");
                // Show the label of the mode whose value matches value1
                Iterator<ListValueItem> it = ModeDataFactory.getModeItems(this.context).iterator();
                while (it.hasNext()) {
                    ListValueItem m = it.next();
                    if (m.value == item.value1) {
                        holder.tv_action.setText(m.label);
                        return view;
                    }
                }
                // If no mode value matches, the action text set earlier stays.
                return view;
            case 8:
                holder.tv_color.setVisibility(View.GONE);
                holder.tv_brightness.setVisibility(View.VISIBLE);
                // A fixed literal is shown here, not a string resource.
                holder.tv_brightness.setText("音乐模式");
                return view;
            case 6:
                holder.tv_color.setVisibility(View.GONE);
                holder.tv_brightness.setVisibility(View.VISIBLE);
                // Unlike mode 5, speed and brightness here are `value1` and `value2`.
                holder.tv_brightness.setText("Speed:" + item.value1 + "%,Brightness:" + item.value2 + "%");
                try {
                    // `value5` holds JSON whose "sceneName" replaces the action text. On malformed
                    // JSON the trace is printed and the earlier action text stays.
                    if (!TextUtils.isEmpty(item.value5)) {
                        holder.tv_action.setText((String) new JSONObject(item.value5).get("sceneName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return view;
            // Other mode types leave the colour and brightness views as they were.
            default:
                return view;
        }
    }

    /**
     * The fields are filled by the generated binding class, which `ButterKnife.bind` uses.
     */
    static class ViewHolder {
        @BindView(R.id.tv_action)
        TextView tv_action;
        @BindView(R.id.tv_brightness)
        TextView tv_brightness;
        @BindView(R.id.tv_color)
        BorderTextView tv_color;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_type)
        TextView tv_type;

        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Keeping the holder in the view tag means `bind` runs only the first time a row view is
         * seen.
         */
        private static ViewHolder from(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                return holder;
            }
            ViewHolder newHolder = new ViewHolder(view);
            view.setTag(newHolder);
            return newHolder;
        }
    }
}
