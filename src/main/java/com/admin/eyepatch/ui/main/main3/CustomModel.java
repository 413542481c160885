/*
 * Holds one saved custom mode: a name, two string settings, a time value and a flag for whether it
 * is in use. Only the open flag can change after construction, through setOpen; the other values
 * are fixed.
 */
package com.admin.eyepatch.ui.main.main3;

/**
 * 自定义模式：一条保存的自定义模式（名称、加热、振动、定时档位）及是否正在使用
 */
public class CustomModel {
    private String name;
    private String s4;
    private String s5;
    private int time;
    private boolean open;

    public CustomModel(String name, String s4, String s5, int time, boolean open) {
        this.name = name;
        this.s4 = s4;
        this.s5 = s5;
        this.time = time;
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public String getS4() {
        return s4;
    }

    public String getS5() {
        return s5;
    }

    public int getTime() {
        return time;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
