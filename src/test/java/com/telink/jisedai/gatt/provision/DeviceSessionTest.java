/*
 * Robolectric test that runs DeviceSession against a StandInLight through LightLink, a
 * GattController. LightLink routes pair-characteristic reads and writes to the light's pair
 * methods, sends every other write to the light's command input, and returns the light's packets
 * as notifications on the notify characteristic. The test logs in with the light's current mesh
 * name and password, sets and verifies new credentials, then checks the address on both the device
 * and the light found under the new mesh name.
 */
package com.telink.jisedai.gatt.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.telink.bluetooth.light.UuidInformation;
import com.telink.jisedai.BleDevice;
import com.telink.jisedai.gatt.GattController;
import com.telink.jisedai.gatt.GattStateAdapter;
import com.telink.jisedai.gatt.NotifyListener;
import com.telink.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import standin.mesh.StandInLight;
import standin.mesh.StandInMesh;

@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {

    /** The GATT link to one stand-in light. */
    static class LightLink implements GattController {
        final StandInLight light;
        BleDevice device;
        NotifyListener listener;

        LightLink(StandInLight light) {
            this.light = light;
        }

        /**
         * Only the pair characteristic can be read; any other UUID yields null.
         */
        public byte[] read(UUID uuid) {
            return uuid.equals(UuidInformation.TELINK_CHARACTERISTIC_PAIR.getUuid()) ? light.readPair() : null;
        }

        public void write(UUID uuid, byte[] payload, boolean noResponse) {
            if (uuid.equals(UuidInformation.TELINK_CHARACTERISTIC_PAIR.getUuid())) light.writePair(payload);
            else light.writeCommand(payload);
        }

        public void connect() {
            // The lambda reads listener only when a packet arrives, so setNotifyListener must have
            // been called by then.
            light.attach(packet -> listener.onNotification(UuidInformation.TELINK_CHARACTERISTIC_NOTIFY.getUuid(), packet));
        }

        public void disconnect() { }
        public void setNotifyListener(NotifyListener listener) { this.listener = listener; }
        public void setStateListener(GattStateAdapter listener) { }
        public BleDevice getDevice() { return device; }
        public void setDevice(BleDevice device) { this.device = device; }
        /**
         * The link always reports connected and sends no state changes, since setStateListener
         * drops its listener.
         */
        public boolean isConnected() { return true; }
    }

    /** A factory-state light is logged in to, moved to the place's mesh and given its address. */
    @Test
    public void provisionsLightIntoMesh() throws Exception {
        // The property is set before StandInMesh.find, so the lights are looked up with it in
        // place.
        System.setProperty("telink.mesh", "telink_mesh1:123:7");
        StandInLight light = StandInMesh.find("telink_mesh1").get(0);
        byte[] mac = light.getMac();
        // The MAC bytes are reversed into colon form, last byte first; %02X on a byte gives two
        // hex digits even for negative values.
        String address = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[5], mac[4], mac[3], mac[2], mac[1], mac[0]);
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        LightLink link = new LightLink(light);
        link.device = new BleDevice(manager.getAdapter().getRemoteDevice(address), null);
        // The login uses the mesh name and password that appear in the property string.
        link.device.setMeshName(HexUtils.toBytes("telink_mesh1", 16));
        link.device.setPassword(HexUtils.toBytes("123", 16));
        DeviceSession session = new DeviceSession(link);

        // Login must succeed with the light's current credentials before new ones are sent.
        assertTrue(session.authenticate());
        byte[] name = HexUtils.toBytes("home", 16);
        byte[] password = HexUtils.toBytes("secret", 16);
        session.setCredentials(name, password, HexUtils.toBytes("key", 16));
        // verify is given the same name, password and key that were just set.
        assertTrue(session.verify(name, password, HexUtils.toBytes("key", 16)));
        session.setRetryCount(9);

        // Both checks expect 9, the value passed to setRetryCount; the second also requires the
        // light to be found under the new mesh name "home".
        assertEquals(9, link.device.getMeshAddress());
        assertEquals(9, StandInMesh.find("home").get(0).getAddress());
    }
}
