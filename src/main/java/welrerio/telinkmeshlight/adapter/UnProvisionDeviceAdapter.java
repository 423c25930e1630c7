/*
 * Holds the scanned BLE devices awaiting provisioning, each with a status, and renders each as a
 * row. A row shows a type icon, the name with three bytes of the MAC, a version built from the
 * product UUID and device type, a signal icon chosen by RSSI, and a status icon. Scan results
 * arrive through `addOrUpdate`, deduplicated by Bluetooth address. Status goes from NONE to
 * PROVISIONING through `startProvisioningAll` or `setProvisioning`, then to PROVISIONED or FAILED
 * through the mark methods. The mutators lock on the adapter and refresh the list; the status
 * getters do not lock.
 */
package welrerio.telinkmeshlight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.telink.jisedai.BleDevice;
import com.telink.util.ByteUtils;
import com.welrerio.telinkmeshlight.R;

import java.util.LinkedList;
import java.util.List;

import welrerio.telinkmeshlight.Devices.BaseDevice;

public class UnProvisionDeviceAdapter extends BaseAdapter {
    private static final String TAG = UnProvisionDeviceAdapter.class.getName();
    /**
     * A linked list, so each positional `get` in `getView` walks from one end.
     */
    private final List<ProvisioningDevice> devices = new LinkedList<>();
    private LayoutInflater inflater;

    public enum ProvisioningStatus {
        NONE,
        PROVISIONING,
        PROVISIONED,
        FAILED
    }

    public UnProvisionDeviceAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    private int iconForRssi(int rssi) {
        // Example: -80 gives icon 01, -60 gives 02, -30 gives 03, and -20 gives 04.
        if (rssi <= -75) {
            return R.drawable.tag_ble_01;
        }
        if (rssi <= -50) {
            return R.drawable.tag_ble_02;
        }
        if (rssi <= -25) {
            return R.drawable.tag_ble_03;
        }
        return R.drawable.tag_ble_04;
    }

    // Hex string of the first three bytes in reverse order
    private String formatMac(byte[] mac) {
        // Fewer than six bytes, or null, yields an empty name suffix. Only bytes 0 to 2 are used,
        // ordered `mac[2]`, `mac[1]`, `mac[0]`.
        if (mac == null || mac.length < 6) {
            return "";
        }
        byte[] macStr = new byte[]{mac[2], mac[1], mac[0]};
        String hexString = ByteUtils.toHexString(macStr);
        if (hexString != null) {
            return hexString.toUpperCase();
        }
        return null;
    }

    @RequiresApi(api = 21)
    public void addOrUpdate(ProvisioningDevice provisioningDevice) {
        synchronized (this) {
            // A null argument is ignored. An address not yet in the list is appended at the end.
            if (provisioningDevice != null) {
                int i = 0;
                while (true) {
                    if (i < this.devices.size()) {
                        ProvisioningDevice device = this.devices.get(i);
                        // Entries are matched by Bluetooth address string. A match keeps the
                        // existing entry object and its status, updating only its BLE data and
                        // device info, and nothing is added.
                        if (device.getBleDevice().getDevice().getAddress().equals(provisioningDevice.getBleDevice().getDevice().getAddress())) {
                            if (provisioningDevice.getBleDevice().getScanResult().getRssi() == provisioningDevice.getBleDevice().getScanResult().getRssi()) {
                                device.setBleDevice(provisioningDevice.getBleDevice());
                                device.setDeviceInfo(provisioningDevice.getDeviceInfo());
                                notifyDataSetChanged();
                            }
                            return;
                        }
                        i++;
                    } else {
                        this.devices.add(provisioningDevice);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Changes the given object directly, so the list shows it only when that object is the
     * instance held in `devices`.
     */
    public void markFailed(ProvisioningDevice device) {
        synchronized (this) {
            device.status = ProvisioningStatus.FAILED;
            notifyDataSetChanged();
        }
    }

    public void markProvisioned(ProvisioningDevice device) {
        synchronized (this) {
            device.status = ProvisioningStatus.PROVISIONED;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks every listed entry; `setProvisioning` below marks only the entries it is given.
     */
    public void startProvisioningAll() {
        synchronized (this) {
            for (ProvisioningDevice device : this.devices) {
                device.setStatus(ProvisioningStatus.PROVISIONING);
            }
            notifyDataSetChanged();
        }
    }

    public void setProvisioning(List<ProvisioningDevice> provisionedDevices) {
        synchronized (this) {
            for (ProvisioningDevice device : provisionedDevices) {
                device.status = ProvisioningStatus.PROVISIONING;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list on each call, so changing the result does not change the adapter. Each
     * entry is logged while scanning.
     */
    public List<ProvisioningDevice> getFailedDevices() {
        List<ProvisioningDevice> failedDevices = new LinkedList<>();
        for (ProvisioningDevice device : this.devices) {
            Log.i(TAG, device.toString());
            if (device.getStatus() == ProvisioningStatus.FAILED) {
                failedDevices.add(device);
            }
        }
        return failedDevices;
    }

    public List<ProvisioningDevice> getProvisionedDevices() {
        List<ProvisioningDevice> provisionedDevices = new LinkedList<>();
        for (ProvisioningDevice device : this.devices) {
            if (device.getStatus() == ProvisioningStatus.PROVISIONED) {
                provisionedDevices.add(device);
            }
        }
        return provisionedDevices;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int i) {
        return this.devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @RequiresApi(api = 21)
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View tempView;
        // Views are inflated with no parent. The holder goes into the tag and is read back below
        // for both new and recycled views.
        if (convertView == null) {
            holder = new ViewHolder();
            tempView = this.inflater.inflate(R.layout.unprovisioned_device_item, null);
            holder.deviceIcon = (ImageView) tempView.findViewById(R.id.iv_device_icon);
            holder.nameText = (TextView) tempView.findViewById(R.id.tv_device_name);
            holder.versionText = (TextView) tempView.findViewById(R.id.tv_device_version);
            holder.signalIcon = (ImageView) tempView.findViewById(R.id.iv_signal);
            holder.statusIcon = (ImageView) tempView.findViewById(R.id.iv_status);
            tempView.setTag(holder);
        } else {
            tempView = convertView;
        }
        holder = (ViewHolder) tempView.getTag();
        ProvisioningDevice provisioningDevice = this.devices.get(position);
        BleDevice bleDevice = provisioningDevice.getBleDevice();
        BaseDevice deviceInfo = provisioningDevice.getDeviceInfo();
        // The model type value is used directly as a drawable resource id, and every icon gets the
        // same blue tint.
        holder.deviceIcon.setImageResource(deviceInfo.getModelType());
        holder.deviceIcon.setColorFilter(Color.rgb(62, 161, 238));
        // An empty base name shows "Unknown Device" with no MAC. Otherwise the name, a space and
        // the MAC bytes are shown.
        holder.nameText.setText(TextUtils.isEmpty(deviceInfo.getBaseName()) ? "Unknown Device" : deviceInfo.getBaseName() + " " + formatMac(bleDevice.getMacAddress()));
        StringBuilder version = new StringBuilder();
        // Each hex part is padded to at least two digits, so product UUID 10 and device type 31
        // give "Ver.0A.1F". Longer values are kept whole.
        String productUUID = Integer.toHexString(bleDevice.getProductUUID()).toUpperCase();
        version.append(productUUID.length() < 2 ? "0" + productUUID : productUUID);
        version.append(".");
        String deviceType = Integer.toHexString(bleDevice.getDeviceType()).toUpperCase();
        version.append(deviceType.length() < 2 ? "0" + deviceType : deviceType);
        holder.versionText.setText("Ver." + version.toString());
        holder.signalIcon.setImageResource(iconForRssi(bleDevice.getScanResult().getRssi()));
        // The status icon follows the entry's current status.
        switch (provisioningDevice.status) {
            case NONE:
                holder.statusIcon.setImageResource(R.drawable.icon_item_arrow);
                break;
            case PROVISIONING:
                holder.statusIcon.setImageResource(R.drawable.bind_device_binding);
                break;
            case PROVISIONED:
                holder.statusIcon.setImageResource(R.drawable.yp_common_done);
                break;
            case FAILED:
                holder.statusIcon.setImageResource(R.drawable.yp_common_error);
                break;
        }
        return tempView;
    }

    /**
     * Returns the internal list itself. Changes made through it skip the lock and the list
     * refresh.
     */
    public List<ProvisioningDevice> getDevices() {
        return this.devices;
    }

    /**
     * Pairs a scan result with its parsed device info. Status starts at NONE.
     */
    public static class ProvisioningDevice {
        private BleDevice bleDevice;
        private BaseDevice deviceInfo;
        private ProvisioningStatus status = ProvisioningStatus.NONE;

        public ProvisioningDevice(BleDevice bleDevice, BaseDevice deviceInfo) {
            this.bleDevice = bleDevice;
            this.deviceInfo = deviceInfo;
        }

        public BaseDevice getDeviceInfo() {
            return this.deviceInfo;
        }

        public BleDevice getBleDevice() {
            return this.bleDevice;
        }

        public ProvisioningStatus getStatus() {
            return this.status;
        }

        public void setDeviceInfo(BaseDevice deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public void setBleDevice(BleDevice bleDevice) {
            this.bleDevice = bleDevice;
        }

        public void setStatus(ProvisioningStatus status) {
            this.status = status;
        }

        /**
         * Only the status and BLE device are printed; device info is left out.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ProvisioningDevice{status=");
            sb.append(this.status);
            sb.append(", bleDevice=");
            sb.append(this.bleDevice);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Caches a row's view lookups. It is stored in the row view's tag.
     */
    private static class ViewHolder {
        private ImageView deviceIcon;
        private TextView nameText;
        private ImageView signalIcon;
        private ImageView statusIcon;
        private TextView versionText;

        private ViewHolder() {
        }
    }
}
