/*
 * Holds one support-chat message: its text, a view type that getItemType returns for a multi-type
 * adapter, and an isClick flag the list can read to treat the line as tappable. All values are
 * fixed at construction.
 */
package com.admin.eyepatch.ui.main.main5;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 客服聊天的一条消息: type 0 客服(左), 1 用户(右); isClick 为可点的推荐问题.
 */
public class Msg implements MultiItemEntity {

    private String content;
    private int type;
    private boolean isClick;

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
