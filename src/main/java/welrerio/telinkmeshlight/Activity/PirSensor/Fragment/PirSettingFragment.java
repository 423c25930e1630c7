/*
 * Fragment that lists the devices sharing a mesh group with the tab activity's selected devices,
 * leaving out dimmable and scene-capable ones, and opens a settings screen for the tapped one.
 * initData sets up the adapter and calls refreshList, which fills shownDevices; the adapter reads
 * that list directly. While the fragment is started, it listens on the connection manager's event
 * bus and redraws rows, graying out disconnected devices.
 */
package welrerio.telinkmeshlight.Activity.PirSensor.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import welrerio.telinkmeshlight.ButterKnifeFragment;
import welrerio.telinkmeshlight.Activity.PirSensor.PirActivityForSwitch;
import welrerio.telinkmeshlight.Activity.PirSensor.PirSensorActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.traits.DimCapable;
import welrerio.telinkmeshlight.Devices.device.traits.SceneCapable;
import welrerio.telinkmeshlight.data.model.MeshGroup;

public class PirSettingFragment extends ButterKnifeFragment {

    /**
     * allDevices holds the devices picked by the tab activity's MAC list. shownDevices is derived
     * from it by collectMeshDevices and is what the adapter reads, so refreshList replaces both
     * together.
     */
    private ArrayList<BaseDevice> allDevices = new ArrayList<>();
    private ArrayList<BaseDevice> shownDevices = new ArrayList<>();

    private DeviceAdapter listAdapter;

    @BindView(R.id.rv)
    ListView lv;
    @BindView(R.id.tv_not)
    TextView tv_not;

    @Override
    public void initData() {
        listAdapter = new DeviceAdapter();
        lv.setAdapter(listAdapter);

        // radar sensors get their own empty-list message
        BaseDevice device = ConnectionManager.getInstance().findDeviceByAddress(getTabActivity().controlAddress);
        if (device.getControl() instanceof SceneCapable)
            tv_not.setText(R.string.radar_not_device);

        refreshList();
    }

    @Override
    public View createContentView() {
        return View.inflate(getContext(), R.layout.fragment_pir_setting, null);
    }

    /**
     * Maps a group member onto the live device in the connection manager's state list by comparing
     * custom names. The first name match wins, and null means there is no live entry, which
     * collectMeshDevices skips.
     */
    private BaseDevice findConnectedDevice(BaseDevice item) {
        List<BaseDevice> devices = ConnectionManager.getInstance().getDevicesInState();
        for (BaseDevice device : devices) {
            if (device.getCustomName().equals(item.getCustomName()))
                return device;
        }
        return null;
    }

    /**
     * Walks every group of each selected device and, for each member of a group that findGateway
     * resolves, adds the matching live device. Example: a sensor in groups 3 and 5, both holding
     * switch A and one also holding a dimmer, yields [A].
     */
    private ArrayList<BaseDevice> collectMeshDevices() {
        ArrayList<BaseDevice> retlist = new ArrayList<>();
        ConnectionManager.getInstance().getDevicesInState();
        for (BaseDevice placeDevice : allDevices) {
            ArrayList<Integer> gatewayIds = placeDevice.getInfo().getGroupIds();
            if (gatewayIds.size()==0) continue;
            for (Integer gwid : gatewayIds) {
                MeshGroup gateway = ConnectionManager.getInstance().findGateway(gwid);
                if (gateway != null) {
                    ArrayList<BaseDevice> devices = gateway.getDevices();
                    for (BaseDevice device : devices) {
                        BaseDevice connectedDevice = findConnectedDevice(device);
                        // The contains check keeps a device reached through several groups or
                        // several selected devices from appearing twice.
                        if(connectedDevice != null && !retlist.contains(connectedDevice)){
                            // Dimmable and scene-capable controls are excluded; the empty branch
                            // means only the remaining types are added.
                            if (connectedDevice.getControl() instanceof DimCapable ||
                                    connectedDevice.getControl() instanceof SceneCapable){
                            } else retlist.add(connectedDevice);
                        }
                    }
                }
            }
        }
        return retlist;
    }

    /**
     * Controls whose isTypeE is true open PirActivityForSwitch, and all others open
     * PirSensorActivity. Both get the device number and a one-entry MAC list holding this device's
     * address.
     */
    private void openDeviceSettings(BaseDevice d) {
        Intent intent = new Intent();
        if(d.getControl().isTypeE()) 
            intent.setClass(getTabActivity(), PirActivityForSwitch.class);
        else intent.setClass(getTabActivity(), PirSensorActivity.class);
        intent.putExtra("CONTROL_Address", d.getNumber());
        ArrayList<String> maclist = new ArrayList<>();
        maclist.add(d.getAddress());
        intent.putExtra("DEVICE_MAC_LIST", maclist);
        startActivity(intent);
    }

    private synchronized void refreshList() {
        allDevices = loadSelectedDevices();
        shownDevices = collectMeshDevices();
        // An empty result hides the list and shows tv_not instead, whose text initData may have
        // switched to the radar message.
        if (shownDevices.size() > 0) {
            lv.setVisibility(View.VISIBLE);
            tv_not.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
        } else {
            lv.setVisibility(View.GONE);
            tv_not.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds whatever findDeviceByMac returns for each MAC, in the activity's list order.
     */
    private ArrayList<BaseDevice> loadSelectedDevices() {
        ArrayList<String> maclist = getTabActivity().getDeviceMacList();
        ArrayList<BaseDevice> list = new ArrayList<>();
        for (String mac : maclist) {
            BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(mac);
            list.add(device);
        }
        return list;
    }

    /**
     * Runs on the main thread and only redraws rows from the existing shownDevices, so connection
     * colours refresh but the set of listed devices does not change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangedEvent(ConnectionManager.DevicesChangedEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    static class ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView iv_icon;
        @BindView(R.id.iv_arrow)
        ImageView iv_arrow;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.ll_root)
        LinearLayout ll_root;

        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Reuses the holder cached in the row's tag, so ButterKnife binds a recycled row only
         * once.
         */
        private static ViewHolder obtain(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return shownDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getTabActivity(), R.layout.list_item_pir_setting, null);
            }
            final BaseDevice device = shownDevices.get(position);
            // Connection state is read once per bind and captured by the click listener, so a tap
            // acts on the state shown in the row until the next redraw.
            final boolean isConnected = device.isConnected();
            ViewHolder vh = ViewHolder.obtain(convertView);

            vh.iv_icon.setImageResource(device.getModelType());
            vh.iv_icon.setColorFilter(isConnected ? Color.WHITE : Color.GRAY, PorterDuff.Mode.SRC_ATOP);

            vh.tv_name.setText(device.getOrFillDisplayName());
            vh.tv_name.setTextColor(isConnected ? Color.WHITE : Color.GRAY);

            vh.iv_arrow.setVisibility(isConnected ? View.VISIBLE : View.GONE);

            vh.ll_root.setOnClickListener(v -> {
                if (isConnected)
                    openDeviceSettings(device);
                else {
                    String offline = getTabActivity().getString(R.string.alert_device_offline);
                    Toast.makeText(getTabActivity(), offline, Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so device-change events posted while the
        // fragment is stopped do not reach it, and rows may stay stale until the next event.
        ConnectionManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }
}
