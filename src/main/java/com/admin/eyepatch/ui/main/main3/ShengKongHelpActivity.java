/*
 * Static help screen: the title and layout are set in setContentView, and the other hooks do
 * nothing.
 */
package com.admin.eyepatch.ui.main.main3;

import android.view.View;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;

public class ShengKongHelpActivity extends BaseActivity {
    @Override
    public int setContentView() {
        title="声控帮助";
        return R.layout.activity_sheng_kong_help;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
