/* Stand-in for the BLE SDK's data helpers (com.ble.api, not served here). */
package com.ble.api;

public class DataUtil {

    /** "AA55f3" (either case) to {0xAA, 0x55, 0xF3}; an odd length is read with a leading 0. */
    public static byte[] hexToByteArray(String hex) {
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
