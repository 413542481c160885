/*
 * Part of the BleService stand-in (com.ble.ble, not served here): one simulated eye mask. It
 * reads the frames of its generation (gen-1 "AA55Fx .. FF", named "LSLRX1..."; gen-2 "F0"/"F2"),
 * ignores the other kind, and answers the time, status and battery queries.
 */
package com.ble.ble;

import android.os.SystemClock;

public class Mask {
    /** Level bytes as written: gen-1 F0 byte 3 / gen-2 F0 byte 1 (level1), and the next byte (level2). */
    public int level1;
    public int level2;
    /** Power-on default stored by AA55F5: level1, level2 and the time code. */
    public int default1;
    public int default2;
    public int defaultTime;
    public int battery = 80;
    /** First generation: its name holds "LSLRX1" (set by the stack when it connects). */
    public boolean gen1 = true;
    /** Switched on and near the phone; otherwise a connection attempt times out. */
    public boolean inRange = true;
    /** Every frame written, newest last. */
    public final java.util.List<byte[]> frames = new java.util.ArrayList<>();
    private long timerEnd;

    /** Remaining timer seconds; when the timer runs out the mask stops. */
    public int remaining() {
        if (timerEnd == 0) {
            return 0;
        }
        long left = timerEnd - SystemClock.uptimeMillis();
        if (left <= 0) {
            timerEnd = 0;
            level1 = 0;
            level2 = 0;
            return 0;
        }
        return (int) ((left + 999) / 1000);
    }

    private void timer(int seconds) {
        if (seconds == 0) {
            timerEnd = 0;
            level1 = 0;
            level2 = 0;
        } else {
            timerEnd = SystemClock.uptimeMillis() + seconds * 1000L;
        }
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    synchronized byte[] write(byte[] f) {
        frames.add(f.clone());
        remaining();
        if (gen1 && f.length == 7 && u(f[0]) == 0xAA && u(f[1]) == 0x55) {
            switch (u(f[2])) {
                case 0xF0:
                    level1 = u(f[3]);
                    level2 = u(f[4]);
                    return null;
                case 0xF1:
                    timer(u(f[3]) << 8 | u(f[4]));
                    return null;
                case 0xF3:
                    int s = remaining();
                    return new byte[]{0x55, (byte) 0xAA, 0x3F, (byte) (s >> 8), (byte) s, 0, (byte) 0xFF};
                case 0xF5:
                    default1 = u(f[3]);
                    default2 = u(f[4]);
                    defaultTime = u(f[5]);
                    return null;
            }
        } else if (!gen1 && f.length == 7 && u(f[0]) == 0xF0) {
            if (u(f[1]) != 0xFF) {
                level1 = u(f[1]);
            }
            if (u(f[2]) != 0xFF) {
                level2 = u(f[2]);
            }
            if (!(u(f[3]) == 0xFF && u(f[4]) == 0xFF)) {
                timer(u(f[3]) << 8 | u(f[4]));
            }
            return null;
        } else if (!gen1 && f.length == 11 && u(f[0]) == 0xF2) {
            if (u(f[1]) == 0x01) {
                int s = remaining();
                return new byte[]{0x2F, 0x01, 0, 0, 0, (byte) level1, (byte) level2, (byte) (s >> 8), (byte) s, 0, 0};
            }
            if (u(f[1]) == 0x03) {
                return new byte[]{0x2F, 0x03, (byte) battery, 0, 0, 0, 0, 0, 0, 0, 0};
            }
        }
        return null;
    }
}
