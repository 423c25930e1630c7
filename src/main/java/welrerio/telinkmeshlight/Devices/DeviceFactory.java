/*
 * Builds BaseDevice subclasses from records or scanned BLE devices and supplies the per-wiring tab
 * lists and the product table. create picks a DeviceType from the record's controlType and a
 * subclass from its deviceType, falling back to GenericDevice; fromBleDevice fills a fresh record
 * and routes it through create. getTabs switches on a WritingControlType and calls one tab
 * builder, and each builder creates new fragment instances on every call. getOtaFlag scans the
 * product list from getProducts, which prefers a list saved in preferences over the bundled JSON
 * asset.
 */
package welrerio.telinkmeshlight.Devices;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telink.TelinkApplication;
import com.telink.jisedai.BleDevice;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

import utils.AssetUtils;
import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.CctTempFragment;
import welrerio.telinkmeshlight.CoolFragment;
import welrerio.telinkmeshlight.DynamicModeFragment;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.lightdevice.BasicLightDevice;
import welrerio.telinkmeshlight.Devices.lightdevice.MagneticDevice;
import welrerio.telinkmeshlight.Devices.lightdevice.ModeTabsLightDevice;
import welrerio.telinkmeshlight.Devices.lightdevice.ModeTabsLightDeviceAlt;
import welrerio.telinkmeshlight.Devices.lightdevice.PresenceSensorDevice;
import welrerio.telinkmeshlight.Devices.lightdevice.SingleMagneticDevice;
import welrerio.telinkmeshlight.Devices.lightdevice.SocketDevice;
import welrerio.telinkmeshlight.Devices.lightdevice.StateLightDevice;
import welrerio.telinkmeshlight.Devices.lightdevice.TabbedLightDevice;
import welrerio.telinkmeshlight.FragmentCamera;
import welrerio.telinkmeshlight.FragmentMusic2;
import welrerio.telinkmeshlight.FragmentNewMic;
import welrerio.telinkmeshlight.MicFragment;
import welrerio.telinkmeshlight.RgbControlFragment;
import welrerio.telinkmeshlight.RgbwFragment;
import welrerio.telinkmeshlight.VisualizerMusicFragment;
import welrerio.telinkmeshlight.WarmFragment;
import welrerio.telinkmeshlight.WebService.models.SOProductModel;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

public class DeviceFactory {
    // builds a device from a BLE device
    public static BaseDevice fromBleDevice(BleDevice device){
        DeviceRecord record = new DeviceRecord();
        record.deviceType = device.getProductUUID();
        record.otaFlag = device.getHardwareType();
        record.controlType = device.getDeviceType();
        return DeviceFactory.create(record);
    }

    public static BaseDevice create(DeviceRecord deviceRecord) {
        // The DeviceType depends only on controlType, while the subclass below depends only on
        // deviceType, so the two are chosen independently.
        DeviceType control = DeviceTypeFactory.create(deviceRecord.controlType);

        // Each id maps to one subclass; pairs such as 56 and 32938 share a class, and any id not
        // listed yields GenericDevice.
        switch (deviceRecord.deviceType) {
            case 38:
                return new StateLightDevice(deviceRecord, control);
            case 41:
                return new BasicLightDevice(deviceRecord, control);
            case 46:
                return new TabbedLightDevice(deviceRecord, control);
            case 47:
                return new ModeTabsLightDeviceAlt(deviceRecord, control);
            case 48:
                return new ModeTabsLightDevice(deviceRecord, control);
            case 56:
            case 32938:
                return new SocketDevice(deviceRecord, control);
            case 81:
            case 32947:
                return new MagneticDevice(deviceRecord, control);
            case 82:
                return new SingleMagneticDevice(deviceRecord, control);
            case 32970:
                return new PresenceSensorDevice(deviceRecord, control);
            default:
                return new GenericDevice(deviceRecord, control);
        }
    }

    /**
     * Type must be non-null, because switching on a null enum throws NullPointerException. None
     * and any unmatched value give an empty list. The two DIM types get three tabs, CCT gets five,
     * and the RGB types get five or six.
     */
    public static ArrayList<ActivityTabBase.TabInfo> getTabs(WritingControlType type) {
        switch (type) {
            case WritingControlType_None:
                return new ArrayList<>();
            case WritingControlType_RGB:
                return getRgbTabs();
            case WritingControlType_CCT:
                return getCctTabs();
            case WritingControlType_RGBW:
                return getRgbwTabs();
            case WritingControlType_RGB_W_Both:
                return getRgbWBothTabs();
            case WritingControlType_RGBCW:
                return getRgbcwTabs();
            case WritingControlType_RGB_CW_Both:
                return getRgbCwBothTabs();
            case WritingControlType_DIM_COOL:
                return getDimCoolTabs();
            case WritingControlType_DIM_WARM:
                return getDimWarmTabs();
        }
        return new ArrayList<>();
    }

    /**
     * Five tabs: temperature, warm, cool, then MicFragment and VisualizerMusicFragment. This is
     * the same mic and music pair the DIM lists use, rather than the FragmentNewMic and
     * FragmentMusic2 pair of the RGB lists.
     */
    public static ArrayList<ActivityTabBase.TabInfo> getCctTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_cct, R.drawable.sel_img_tab_cct, new CctTempFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_warm, R.drawable.sel_img_tab_warm, new WarmFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_cool, R.drawable.sel_img_tab_warm, new CoolFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
        return result;
    }

    /**
     * A single dimming tab backed by CoolFragment, plus mic and music. getDimWarmTabs is the same
     * list with WarmFragment and the warm label and icon.
     */
    public static ArrayList<ActivityTabBase.TabInfo> getDimCoolTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.str_dim, R.drawable.sel_img_tab_w, new CoolFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
        return result;
    }

    /**
     * Base RGB list: colors, dynamic, mic, music and camera. The other RGB lists insert a warm or
     * temperature tab after colors, and some swap RgbControlFragment for RgbwFragment.
     */
    public static ArrayList<ActivityTabBase.TabInfo> getRgbTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_colors, R.drawable.sel_img_tab_color, new RgbControlFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicModeFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, FragmentNewMic.newInstance()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new FragmentMusic2()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_camera, R.drawable.sel_img_tab_camera, new FragmentCamera()));
        return result;
    }

    /**
     * RgbwFragment for colors plus a temperature tab. getRgbCwBothTabs has the same six tabs but
     * uses RgbControlFragment for colors.
     */
    public static ArrayList<ActivityTabBase.TabInfo> getRgbcwTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_colors, R.drawable.sel_img_tab_color, new RgbwFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_cct, R.drawable.sel_img_tab_cct, new CctTempFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicModeFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, FragmentNewMic.newInstance()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new FragmentMusic2()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_camera, R.drawable.sel_img_tab_camera, new FragmentCamera()));
        return result;
    }

    public static ArrayList<ActivityTabBase.TabInfo> getRgbCwBothTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_colors, R.drawable.sel_img_tab_color, new RgbControlFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_cct, R.drawable.sel_img_tab_cct, new CctTempFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicModeFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, FragmentNewMic.newInstance()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new FragmentMusic2()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_camera, R.drawable.sel_img_tab_camera, new FragmentCamera()));
        return result;
    }

    /**
     * Like getRgbTabs but with RgbwFragment on the colors tab; it still has five tabs and no
     * separate warm tab.
     */
    public static ArrayList<ActivityTabBase.TabInfo> getRgbwTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_colors, R.drawable.sel_img_tab_color, new RgbwFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicModeFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, FragmentNewMic.newInstance()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new FragmentMusic2()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_camera, R.drawable.sel_img_tab_camera, new FragmentCamera()));
        return result;
    }

    /**
     * Six tabs: RgbControlFragment for colors and a separate WarmFragment tab right after it.
     */
    public static ArrayList<ActivityTabBase.TabInfo> getRgbWBothTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_colors, R.drawable.sel_img_tab_color, new RgbControlFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_warm, R.drawable.sel_img_tab_warm, new WarmFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_dynamic, R.drawable.sel_img_tab_function, new DynamicModeFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, FragmentNewMic.newInstance()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new FragmentMusic2()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_camera, R.drawable.sel_img_tab_camera, new FragmentCamera()));
        return result;
    }

    public static ArrayList<ActivityTabBase.TabInfo> getDimWarmTabs() {
        ArrayList<ActivityTabBase.TabInfo> result = new ArrayList<ActivityTabBase.TabInfo>();
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_warm, R.drawable.sel_img_tab_warm, new WarmFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_mic, R.drawable.sel_img_tab_mic, new MicFragment()));
        result.add(new ActivityTabBase.TabInfo(R.string.tab_name_music, R.drawable.sel_img_tab_music, new VisualizerMusicFragment()));
        return result;
    }

    /**
     * Reads the list stored under "SAVE_PRODUCT_INFO" on every call and returns it when present.
     * Otherwise it parses the bundled product_id.json asset, so the asset is read only when
     * nothing is saved. The cast is unchecked, so the stored JSON must match the SOProductModel
     * list shape.
     */
    public static List<SOProductModel> getProducts(Context context) {
        List<SOProductModel> fromPrefs = (List<SOProductModel>) PrefsManager.getInstance().getObject("SAVE_PRODUCT_INFO", new TypeToken<List<SOProductModel>>() {

        }.getType());
        if (fromPrefs != null)
            return fromPrefs;
        return SOProductModel.createListFromJson(AssetUtils.readString(context, "product_id.json"));
    }

    /**
     * Linear scan of getProducts, which is reloaded on each call. The first model whose product id
     * matches supplies the flag, and 0 is returned when none matches.
     */
    public static int getOtaFlag(int productId) {
        for (SOProductModel model : getProducts(TelinkApplication.getInstance())) {
            if (model.getProductId() == productId)
                return model.getOtaFlag();
        }
        return 0;
    }
}
