// Stand-in for the Telink BLE mesh SDK's GATT UUIDs (com.telink.bluetooth.light.UuidInformation).
package com.telink.bluetooth.light;

import java.util.UUID;

public enum UuidInformation {
    TELINK_CHARACTERISTIC_NOTIFY("00010203-0405-0607-0809-0a0b0c0d1911"),
    TELINK_CHARACTERISTIC_COMMAND("00010203-0405-0607-0809-0a0b0c0d1912"),
    TELINK_CHARACTERISTIC_PAIR("00010203-0405-0607-0809-0a0b0c0d1914"),
    CHARACTERISTIC_FIRMWARE("00002a26-0000-1000-8000-00805f9b34fb");

    private final UUID uuid;

    UuidInformation(String uuid) {
        this.uuid = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }
}
