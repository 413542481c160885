package com.admin.eyepatch.ui.main.main5;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One chat bubble: its text, its side (type 0 the service, 1 the user) and whether a tap asks it
 * again (a suggested question).
 */
public class Msg implements MultiItemEntity {

    private final String content;
    private final int type;
    private final boolean isClick;

    public Msg(String content, int type, boolean isClick) {
        this.content = content;
        this.type = type;
        this.isClick = isClick;
    }

    public String getContent() {
        return content;
    }

    public boolean getIsClick() {
        return isClick;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
