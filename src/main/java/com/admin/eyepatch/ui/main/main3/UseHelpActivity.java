/*
 * Help screen whose single button either continues to AddDeviceActivity or just closes, chosen by
 * the boolean "flag" extra, which defaults to true.
 */
package com.admin.eyepatch.ui.main.main3;

import android.view.View;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;

public class UseHelpActivity extends BaseActivity {


    @Override
    public int setContentView() {
        title = "使用帮助";
        return R.layout.activity_use_help;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {

        boolean flag = mIntent.getBooleanExtra("flag", true);
        StateButton btn = findViewById(R.id.btn);
        if (flag) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> {
                // Reuses the incoming intent so its extras pass on, then finishes so back skips
                // this screen.
                mIntent.setClass(this, AddDeviceActivity.class);
                startActivity(mIntent);
                finish();
            });
        } else {
            btn.setVisibility(View.VISIBLE);
            // In this mode the button is relabeled and only closes the screen.
            btn.setText("知道了");
            btn.setOnClickListener(v -> {
                finish();
            });

        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
