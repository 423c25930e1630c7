// Stand-in for the Telink BLE mesh SDK's opcodes (com.telink.bluetooth.light.Opcode): the mesh
// command/notification opcodes and the pairing opcodes the app uses.
package com.telink.bluetooth.light;

public enum Opcode {
    BLE_GATT_OP_CTRL_C8((byte) 0xC8),
    BLE_GATT_OP_CTRL_D4((byte) 0xD4),
    BLE_GATT_OP_CTRL_DC((byte) 0xDC),
    BLE_GATT_OP_CTRL_E0((byte) 0xE0),
    BLE_GATT_OP_CTRL_E1((byte) 0xE1),
    BLE_GATT_OP_CTRL_E9((byte) 0xE9),
    BLE_GATT_OP_CTRL_EB((byte) 0xEB),
    BLE_GATT_OP_PAIR_NETWORK_NAME((byte) 0x04),
    BLE_GATT_OP_PAIR_PASS((byte) 0x05),
    BLE_GATT_OP_PAIR_LTK((byte) 0x06),
    BLE_GATT_OP_PAIR_CONFIRM((byte) 0x07),
    BLE_GATT_OP_PAIR_ENC_REQ((byte) 0x0C),
    BLE_GATT_OP_PAIR_ENC_RSP((byte) 0x0D),
    BLE_GATT_OP_PAIR_ENC_FAIL((byte) 0x0E);

    private final byte value;

    Opcode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /** The opcode with this value, or null. */
    public static Opcode fromValue(byte value) {
        for (Opcode opcode : values()) {
            if (opcode.value == value) {
                return opcode;
            }
        }
        return null;
    }
}
