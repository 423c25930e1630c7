/*
 * Turns a saved scene into mesh commands. sendItemCommand sends one scene-trigger command for an
 * item's address. applyToDevices first collects the connected devices that the scene's steps reach
 * and pairs each device with the step that reached it. It then sends the same trigger command for
 * the scene address, and either reports completion at once or opens a non-cancelable
 * SceneSaveDialog with the collected pairs. The added list is shared by all steps, so a device is
 * kept at most once, with the first step that reaches it.
 */
package welrerio.telinkmeshlight.Activity.scene;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.UserControl.SceneSaveDialog;
import welrerio.telinkmeshlight.data.GroupHelper;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneItem2;

public class SceneExecutor {
    /**
     * Sends command byte -5 to address 65535 with the scene address as the only payload byte. The
     * cast keeps only the low 8 bits, so an address of 300 would go out as 44.
     */
    public static void sendItemCommand(SceneItem item, Context mCxt) {
        ConnectionManager.getInstance().sendCommand((byte) -5, 65535, new byte[]{(byte) item.sceneAddress});
    }

    public static void applyToDevices(int sceneAddress, List<SceneItem2> list, final Context mCxt, SceneSaveDialog.SaveCallback mCallback) {
        // Each pair ties a device to the step that selected it, and the whole list is what the
        // dialog receives.
        ArrayList<Pair<BaseDevice, SceneItem2>> devices = new ArrayList<>();
        List<BaseDevice> added = new ArrayList<>();
        for (SceneItem2 sceneItem2 : list) {
            // type 1: single device, type 2: group
            if (sceneItem2.type == 1) {
                BaseDevice device = ConnectionManager.getInstance().findDeviceByAddress(sceneItem2.meshAddress);
                // Only connected devices with flag bit 7 set are kept. added ensures a device
                // listed both alone and in a group is added only once.
                if (device.hasFlagBit7() && device.isConnected() && !added.contains(device)) {
                    devices.add(Pair.create(device, sceneItem2));
                    added.add(device);
                }
            } else if (sceneItem2.type == 2) {
                MeshPlace mp = ConnectionManager.getInstance().getMeshPlace();
                // The group is looked up with the current place's owner and place IDs and the
                // sorted device list. When no group has that address the result is null and the
                // step is skipped.
                MeshGroup group = GroupHelper.findGroup(mCxt, mp.getOwnerUniID(), mp.getUniID(), sceneItem2.meshAddress, ConnectionManager.getInstance().getSortedDevices());
                if (group != null) {
                    for (BaseDevice device : group.getDevices()) {
                        // Group members must also match the step's deviceType, so a group step
                        // reaches only those members whose getDeviceType() equals that value.
                        if (device.hasFlagBit7() && device.getDeviceType() == sceneItem2.deviceType && device.isConnected() && !added.contains(device)) {
                            devices.add(Pair.create(device, sceneItem2));
                            added.add(device);
                        }
                    }
                }
            }
        }
        // A scene address of 0 or below sends no trigger command, but the collected devices are
        // still handled below.
        if (sceneAddress > 0) {
            ConnectionManager.getInstance().sendCommand((byte) -5, 65535, new byte[]{(byte) sceneAddress});
        }
        // With no qualifying devices the callback fires immediately and no dialog is shown.
        if (devices.isEmpty()) {
            mCallback.onComplete();
        } else {
            // The dialog opens on the main handler 200 ms after the trigger command was sent, and
            // setCancelable(false) keeps the back key from closing it.
            WelrerioLightApplication.getMainHandler().postDelayed(() -> {
                SceneSaveDialog dialog = new SceneSaveDialog(mCxt, devices, sceneAddress, mCallback);
                dialog.setCancelable(false);
                dialog.show();
            }, 200L);
        }
    }
}
