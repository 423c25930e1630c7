/*
 * Holds one mesh device found by scanning: the Bluetooth device, its scan result, and the mesh
 * name, address, UUIDs, status and credentials the scanner sets after decoding the advertisement.
 * The constructor derives the MAC bytes from the device address. setProductUUID must run before
 * parseVersion or getProductUUID, because bit 0x80 of the stored product UUID decides how both of
 * them decode. Instances pass between components as a Parcelable, and writeToParcel and the Parcel
 * constructor share one fixed field order.
 */
package com.telink.jisedai;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telink.util.ArrayUtils;
import com.telink.util.ByteUtils;

import java.util.Objects;

public class BleDevice implements Parcelable {

    private BluetoothDevice device;

    private ScanResult scanResult;

    private byte[] meshName;

    private byte[] password;

    private byte[] longTermKey;

    private int meshAddress;

    private int meshUUID;

    /**
     * Only the low 16 bits are kept, by setProductUUID; bit 0x80 picks which layout getProductUUID
     * and parseVersion decode.
     */
    private int productUUID;

    private int firmwareVersion;

    /**
     * The raw status byte from the advertisement, 0 to 255.
     */
    private int status;

    /**
     * device mac
     */
    private byte[] macAddress;

    private String productName;

    /**
     * Set from the low byte of productUUID when bit 0x80 is clear, and otherwise by parseVersion.
     */
    private int deviceType;

    private int hardwareType;

    public BleDevice(BluetoothDevice device, ScanResult scanResult) {
        this.device = device;
        this.scanResult = scanResult;

        // Each colon-separated pair is parsed as hex in string order, so "AB" becomes (byte) 0xAB,
        // before the reorder below.
        String[] macStr = this.device.getAddress().split(":");
        macAddress = new byte[macStr.length];
        for (int i = 0; i < macAddress.length; i++) {
            macAddress[i] = (byte) (Integer.parseInt(macStr[i], 16) & 0xFF);
        }

        //reverse mac address;
        ArrayUtils.reverse(this.macAddress, 0, this.macAddress.length - 1);
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later field. scanResult is not parceled, so a copy made this way has a null
     * scan result.
     */
    protected BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        meshName = in.createByteArray();
        password = in.createByteArray();
        longTermKey = in.createByteArray();
        meshAddress = in.readInt();
        meshUUID = in.readInt();
        productUUID = in.readInt();

        status = in.readInt();
        macAddress = in.createByteArray();
        productName = in.readString();
        deviceType = in.readInt();
        firmwareVersion = in.readInt();
        hardwareType = in.readInt();
    }

    /**
     * The factory Android uses to rebuild instances through the Parcel constructor.
     */
    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    public int getHardwareType() {
        return hardwareType;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getProductName() {
        return productName;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMeshAddress() {
        return meshAddress;
    }


    public byte[] getMeshName() {
        return meshName;
    }

    public int getMeshUUID() {
        return meshUUID;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public byte[] getPassword() {
        return password;
    }

    /**
     * When bit 0x80 is set, the two low bytes are swapped, so 0x1280 gives 0x8012. Otherwise only
     * the high byte is returned, so 0x1205 gives 0x12; its low byte has already gone to deviceType
     * in setProductUUID.
     */
    public int getProductUUID() {
        if (((productUUID & 0x80) >> 7) == 1) {
            return (productUUID & 0x00FF) << 8 | ((productUUID & 0xFF00) >> 8);
        } else {
            return productUUID >> 8;
        }

    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setHardwareType(int hardwareType) {
        this.hardwareType = hardwareType;
    }

    /**
     * 解析NewProdtouctID的fwVersionBinary值
     * fwVersionBinary = FwVersion(2B) + HwType(1B) + device type(1B) + product name(4 chars)
     */
    public void parseVersion(String fwVersionBinary) {
        Log.d("BleDevice", "NewProductID BleDevice setFirmwareVersion firmwareVersion=" + fwVersionBinary);
        // The input is hex text. With bit 0x80 set, "0201030441424344" gives firmwareVersion
        // 0x0102 after the byte swap, hardwareType 3, deviceType 4 and productName "4142". A
        // NumberFormatException keeps any fields assigned before it. A string shorter than 12
        // characters throws StringIndexOutOfBoundsException, which is not caught here.
        if (((productUUID & 0x80) >> 7) == 1) {
            try {
                int frVersion = Integer.parseInt(fwVersionBinary.substring(0, 4), 16);
                this.firmwareVersion = (frVersion & 0x00FF) << 8 | ((frVersion & 0xFF00) >> 8);


                this.hardwareType = Integer.parseInt(fwVersionBinary.substring(4, 6), 16);
                this.deviceType = Integer.parseInt(fwVersionBinary.substring(6, 8), 16);
                this.productName = fwVersionBinary.substring(8, 12);
            } catch (NumberFormatException e) {
                Log.e(BleDevice.class.getName(), Objects.requireNonNull(e.getMessage()));
            }
        } else {
            // With bit 0x80 clear, the whole string becomes the product name and no other field
            // changes.
            this.productName = fwVersionBinary;
        }

    }

    public void setLongTermKey(byte[] longTermKey) {
        this.longTermKey = longTermKey;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public void setMeshName(byte[] meshName) {
        this.meshName = meshName;
    }

    public void setMeshUUID(int meshUUID) {
        this.meshUUID = meshUUID;
    }

    @Override
    public String toString() {
        // secrets are masked so they never end up in logs
        return "BleDevice{" +
                "device=" + device +
                ", scanRecord=" + scanResult +
                ", meshName=" + ByteUtils.toHexString(meshName) +
                ", password=" + (password != null ? "****" : null) +
                ", longTermKey=" + (longTermKey != null ? "****" : null) +
                ", meshAddress=" + meshAddress +
                ", meshUUID=" + meshUUID +
                ", productUUID=" + productUUID +
                ", status=" + status +
                ", macAddress=" + ByteUtils.toHexString(macAddress) +
                '}';
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }


    /**
     * This order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeByteArray(meshName);
        dest.writeByteArray(password);
        dest.writeByteArray(longTermKey);
        dest.writeInt(meshAddress);
        dest.writeInt(meshUUID);
        dest.writeInt(productUUID);
        dest.writeInt(status);
        dest.writeByteArray(macAddress);
        dest.writeString(productName);
        dest.writeInt(deviceType);
        dest.writeInt(firmwareVersion);
        dest.writeInt(hardwareType);
    }


    public void setProductUUID(int productUUID) {
        // With bit 0x80 clear, the low byte also becomes the device type, so 0x1205 sets
        // deviceType to 5.
        this.productUUID = 0xFFFF & productUUID;
        if (((productUUID & 0x80) >> 7) == 0) {
            this.deviceType = productUUID & 0xFF;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
