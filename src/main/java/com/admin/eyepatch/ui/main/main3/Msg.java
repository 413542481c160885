/*
 * Holds one chat line as its text and a view type. getItemType hands the type to a multi-type list
 * adapter to pick the layout, and setContent replaces the text in place.
 */
package com.admin.eyepatch.ui.main.main3;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 声控助手的一条聊天气泡: type 0 助手(左), 1 用户(右).
 */
public class Msg implements MultiItemEntity {

    private String content;
    private int type;

    public Msg(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
