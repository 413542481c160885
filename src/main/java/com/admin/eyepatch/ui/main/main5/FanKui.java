/*
 * Holds one reply in a feedback thread as three display strings and a view type. The strings are
 * fixed at construction, and getItemType returns the type so a multi-type adapter can choose the
 * row layout.
 */
package com.admin.eyepatch.ui.main.main5;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 反馈详情里的一条回复：type 0 是客服（左边），1 是自己（右边）
 */
public class FanKui implements MultiItemEntity {

    private String title;
    private String time;
    private String tou;
    private int type;

    public FanKui(String title, String time, String tou, int type) {
        this.title = title;
        this.time = time;
        this.tou = tou;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getTou() {
        return tou;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
