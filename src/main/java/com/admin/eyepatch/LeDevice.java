/*
 * Holds one Bluetooth device as a nickname, name, address and signal value. Identity comes only
 * from the address, so sets and lists treat two entries with the same address as one device.
 */
package com.admin.eyepatch;

import java.io.Serializable;

/**
 * 蓝牙设备：昵称、名称、地址和信号；地址相同即为同一设备
 */
public class LeDevice implements Serializable {
    private String nickname;
    private String name;
    private String address;
    private int rssi;

    public LeDevice(String nickname, String name, String address) {
        this(nickname, name, address, 0, null);
    }

    public LeDevice(String nickname, String name, String address, int rssi, byte[] scanRecord) {
        // A null nickname becomes an empty string, so getNickname never returns null. Name and
        // address are kept as given.
        this.nickname = nickname == null ? "" : nickname;
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        // A null address never equals anything, not even another device with a null address.
        return o instanceof LeDevice && address != null && address.equals(((LeDevice) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
