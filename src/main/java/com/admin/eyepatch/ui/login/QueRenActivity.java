/*
 * Result screen shown after a successful registration or password change. Flag 0 shows the
 * registration text and any other value shows the change text, with the same icon in both cases.
 * The return button goes back to LoginActivity.
 */
package com.admin.eyepatch.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;

public class QueRenActivity extends BaseActivity {

    @Override
    public int setContentView() {
        title=getString(R.string.que_ren_ye_mian);
        return R.layout.activity_que_ren;
    }

    @Override
    public void onCreate() { // 内容布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_fanhui).setOnClickListener(this);

        ImageView iv_hint = findViewById(R.id.iv_hint);
        TextView tv_hint = findViewById(R.id.tv_hint);

        // A missing extra means 0, the registration case.
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0){
            iv_hint.setImageDrawable(getDrawable(R.drawable.ic_cheng_gong));
            tv_hint.setText(getString(R.string.gong_xi_zhu_ce_cheng_gong));
        }else {
            tv_hint.setText(getString(R.string.gong_xi_xiu_gai_cheng_gong));
            iv_hint.setImageDrawable(getDrawable(R.drawable.ic_cheng_gong));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fanhui){
            Intent intent = new Intent(this, LoginActivity.class);
            // With CLEAR_TOP, if LoginActivity is already in the back stack, the activities above
            // it, this one included, are finished and it comes to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
