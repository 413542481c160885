/*
 * Shows a help screen titled 帮助 that contains a single drawable image loaded into a scroll
 * container.
 */
package com.admin.eyepatch;

import android.view.View;
import android.widget.ImageView;

import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.Utils;
import com.bumptech.glide.Glide;

public class HintImgActivity extends BaseActivity {

    @Override
    public int setContentView() {
        title = "帮助";
        return R.layout.activity_hint_img;
    }

    @Override
    public void onCreate() {
        Utils.changeStatusBarTextColor(this, true);
    }

    @Override
    public void initView() {
        View scrollView = findViewById(R.id.nsc);
        scrollView.setNestedScrollingEnabled(false);
        ImageView imageView = findViewById(R.id.iv);
        // Glide loads the drawable asynchronously, tied to the image view's lifecycle.
        Glide.with(imageView).load(R.drawable.hint_img).into(imageView);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
