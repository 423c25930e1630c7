/*
 * Wraps a stored DeviceRecord and a DeviceType into one list item and answers UI questions about
 * it. Most getters read straight from the record or delegate to the DeviceType, and several record
 * fields are returned under different names. Two StateItems, state and tempState, both start as
 * OfflineStateInfo; getActiveState picks between them, and the connection, readiness and
 * brightness queries read whichever it picks. The wiring type stored in the record drives the tab
 * lists and the writing-support check through getWritingControlType.
 */
package welrerio.telinkmeshlight.Devices;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.status.StateItem;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.state.OfflineStateInfo;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.model.BaseModelItem;
import welrerio.telinkmeshlight.model.ListItemValue;

public abstract class BaseDevice extends BaseModelItem implements com.chad.library.adapter.base.entity.MultiItemEntity {
    protected DeviceRecord info;
    private StateItem state;
    /**
     * Used in place of state only while state is off and this one is on; see getActiveState.
     */
    private StateItem tempState;

    protected DeviceType control;

    /**
     * The value only matters for DIM: 1, 2 or 3 selects DIM_COOL and anything else, such as 0 or
     * 6, selects DIM_WARM. A null type returns null rather than WritingControlType_None, so
     * callers must handle both.
     */
    public static WritingControlType toWritingControlType(int value, WiringConnectionType type) {

        if (type == null)
            return null;

        switch (type) {
            case WiringConnectionType_DIM:
                return value == 1 || value == 2 || value == 3 ? WritingControlType.WritingControlType_DIM_COOL : WritingControlType.WritingControlType_DIM_WARM;
            case WiringConnectionType_RGBW:
                return WritingControlType.WritingControlType_RGBW;
            case WiringConnectionType_RGB_CW_Both:
                return WritingControlType.WritingControlType_RGB_CW_Both;
            case WiringConnectionType_RGB_W_Both:
                return WritingControlType.WritingControlType_RGB_W_Both;
            case WiringConnectionType_RGBCW:
                return WritingControlType.WritingControlType_RGBCW;
            case WiringConnectionType_RGB:
                return WritingControlType.WritingControlType_RGB;
            case WiringConnectionType_CCT:
                return WritingControlType.WritingControlType_CCT;
            case WiringConnectionType_None:
                return WritingControlType.WritingControlType_None;
        }

        return WritingControlType.WritingControlType_None;

    }

    public BaseDevice(DeviceRecord info, DeviceType control) {
        this.info = info;
        this.control = control;
        this.state = new OfflineStateInfo();
        this.tempState = new OfflineStateInfo();
    }

    /**
     * Tests bit 7 of the product id: 130 (binary 10000010) masks to 128 and shifts to 1, so it
     * returns true, while 127 returns false; isUsedInManyScenes depends on this flag.
     */
    public boolean hasFlagBit7() {
        int productId = this.getProductId();
        return ((productId & 128) >> 7) == 1;
    }

    public String getModelName() {
        return this.control.getLabel();
    }

    public boolean hasNameSet() {
        return this.control.isHidden();
    }

    public void setState(StateItem state) {
        this.state = state;
    }

    public void setInfo(DeviceRecord info) {
        this.info = info;
    }

    public void setTempState(StateItem tempState) {
        this.tempState = tempState;
    }

    @Override
    public String getDisplayName() {
        return this.info.displayName;
    }


    @Override
    public int getItemType() {
        return 1;
    }

    public int getSortOrder() {
        return this.info.versionNum;
    }

    public int getDeviceType() {
        return control.getType();
    }

    public DeviceType getControl() {
        return control;
    }

    public boolean isLocal() {
        return control.isSwitchable();
    }

    public boolean isSupportedLocally() {
        return false;
    }

    /**
     * True when the stored OTA info for this device's mesh id names newer firmware than the
     * device reports (4- or 6-char hex revisions, as in OtaSelectActivity), or when
     * isSupportedLocally is true.
     */
    public boolean isConnectedLight() {
        PrefsManager.OtaInfo otaInfo = PrefsManager.getOtaInfo(getMeshId());
        if (otaInfo == null || TextUtils.isEmpty(otaInfo.firmwareVersion) || info.firmwareRevision == null) {
            return false;
        }
        String revision = info.firmwareRevision;
        // A 4-char revision is compared whole, and a 6-char one drops its first two chars, so
        // "01A2B3" becomes "A2B3"; any other length yields "" and returns false below.
        String compareVersion = revision.length() == 4 ? revision : revision.length() == 6 ? revision.substring(2, 6) : "";
        if (TextUtils.isEmpty(compareVersion)) {
            return false;
        }
        // Both sides are read as hex, so "A2B3" (41651) against "A2C0" (41664) returns true.
        // isSupportedLocally is only reached after the checks above pass, so it cannot make a
        // device without OTA info or a usable revision return true.
        return Integer.parseInt(compareVersion, 16) < Integer.parseInt(otaInfo.firmwareVersion, 16) || isSupportedLocally();
    }

    public boolean isVersionSupported() {
        return control.hasColor();
    }

    /**
     * True while the main state is on or the temporary state is off; false only when state is off
     * and tempState is on, the same case where getActiveState switches to tempState.
     */
    public boolean isBusy() {
        return this.state.isOn() || !tempState.isOn();
    }

    public boolean isStateValid() {
        return this.state.isOn();
    }

    /**
     * Reads getActiveState, so a device whose main state is off can still count as connected
     * through tempState; isReady works the same way.
     */
    public boolean isConnected() {
        return this.getActiveState().isOn();
    }

    public boolean isReady() {

        return this.getActiveState().isActive();
    }

    public boolean isAvailable() {
        return true;
    }

    //return true if it support this feature
    public boolean isSupportedFeature() {
        return control.needsRefresh();
    }

    /**
     * return true if only the temporary state reports the device as on
     */
    public boolean isTempStateOnly() {
        return !state.isOn() && tempState.isOn();
    }

    public boolean hasChannels() {
        return this.control.isConfigurable();
    }

    public boolean isWritingSupported() {
        return this.control.supportsControl(this.getWritingControlType());
    }

    public boolean isOtaSupported() {
        return control.isReadOnly();
    }

    public String getBaseName() {
        return control.getDescription();
    }

    public int getChannelCount() {
        return control.getIconType();
    }

    /**
     * Fills a default name first when displayName is null or empty, so the result is never empty.
     */
    public String getOrFillDisplayName() {
        if (TextUtils.isEmpty(this.info.displayName)) {
            this.fillDefaultName();
        }
        return this.info.displayName;
    }

    public void fillDefaultName() {
        if (!TextUtils.isEmpty(this.info.displayName)) {
            return;
        }
        // Writes into the shared record; mesh address 5 gives "<description> - 5". The channel
        // names below are set only on this path, so a device that already has a name never gets
        // them.
        this.info.displayName = this.getBaseName() + " - " + this.info.meshAddress;

        if (control.isTypeE()) {
            this.info.value1 = AppUtils.getString2(R.string.name_channel_1);
            this.info.value2 = AppUtils.getString2(R.string.name_channel_2);
            this.info.value3 = AppUtils.getString2(R.string.name_channel_3);
            this.info.value4 = AppUtils.getString2(R.string.name_channel_4);
        }
    }

    public ArrayList<ActivityTabBase.TabInfo> getTabs() {
        return control.getTabs(this.getWritingControlType());
    }

    public int getStatusCode() {
        return this.info.versionNum;
    }

    public String getAddress() {
        return this.info.placeUniId;
    }

    public int getNumber() {

        return this.info.meshAddress;
    }

    public DeviceRecord getInfo() {
        return this.info;
    }

    public int getModelType() {
        return control.getIconRes();
    }

    @SuppressLint("Range")
    public float getBrightness() {
        return this.getActiveState().getScale();
    }

    public int getProductId() {
        return this.info.deviceType;
    }

    public ArrayList<ListItemValue> getValueList(WiringConnectionType type) {
        return control.getWiringItems(type);
    }

    /**
     * Falls back to tempState only when state is off and tempState is on; in every other case,
     * including both off, the main state wins.
     */
    public StateItem getActiveState() {
        return (!state.isOn() && tempState.isOn()) ? tempState : state;
    }

    public String getCustomName() {
        return this.info.uuid;
    }

    /**
     * Returns the record's otaFlag, which isConnectedLight uses as the key for stored OTA info.
     */
    public int getMeshId() {
        return this.info.otaFlag;
    }

    public WritingControlType getWritingControlType() {
        return WritingControlType.fromValue(this.info.getWiringType());
    }

    /**
     * Returns "--" for a null type, the wiring name alone when hasNameSet is false or no list
     * entry matches, and otherwise "name, item". Value 7 is looked up as 1, so 7 and 1 give the
     * same label.
     */
    public String getDisplayLabel(int value, WiringConnectionType type) {

        if (type == null)
            return "--";

        String label = type.getName();

        ArrayList<ListItemValue> valueList = this.getValueList(type);
        if (hasNameSet()) {
            ListItemValue item = ListItemValue.findByValue(value == 7 ? 1 : value, valueList);
            if (item != null) {
                return label + ", " + item.getName();
            }
        }
        return label;
    }

    /**
     * Counts the connection manager's scenes that contain this device, but only when product bit 7
     * is set. Sixteen or more matching scenes return true; fewer scenes, or a clear bit 7, return
     * false.
     */
    public boolean isUsedInManyScenes() {
        if (!this.hasFlagBit7()) {
            return false;
        }

        int sceneCount = 0;
        for (SceneItem scene : ConnectionManager.getInstance().getScenes()) {
            if (scene.containsDevice(this)) {
                ++sceneCount;
            }
        }
        return sceneCount >= 16;
    }

}
