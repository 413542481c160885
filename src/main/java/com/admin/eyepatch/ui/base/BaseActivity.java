/*
 * Base for the app's screens that fixes the setup order in onCreate. It stores the context, intent
 * and "setting" preferences, inflates the layout id returned by setContentView(), colours the
 * status bar and wires an optional toolbar. It then calls the subclass hooks onCreate(),
 * initView() and initData() in that order. Because the toolbar is built after setContentView(), a
 * subclass can set title there. It also hides the soft keyboard when a touch-down lands outside
 * the focused EditText.
 */
package com.admin.eyepatch.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.admin.eyepatch.util.Utils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public SharedPreferences mSharedPreferences;
    public Bundle mSavedInstanceState;            //保存的状态
    public Context mContext;
    public Intent mIntent;
    public Toolbar mToolBar;
    public String title = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null on a first launch, so subclasses must null-check it.
        if (savedInstanceState != null) {
            mSavedInstanceState = savedInstanceState;
        }
        mContext = this;
        mIntent = getIntent();

        mSharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        // The layout must be inflated before setToolBar and the hooks, because they look up views
        // with findViewById.
        setContentView(setContentView());
        Utils.changeStatusBarTextColor(this, true);

        setToolBar();
        onCreate();

        initView();
        initData();
    }

    /**
     * The toolbar is optional: layouts without R.id.toolbar skip all of this. The built-in title
     * is blanked so that only titleText shows the title, and the navigation arrow finishes the
     * activity.
     */
    public void setToolBar() {
        mToolBar = findViewById(R.id.toolbar);
        if (mToolBar != null) {
            mToolBar.setTitle("");
            setSupportActionBar(mToolBar);
            TextView titleText = findViewById(R.id.titleText);
            if (titleText != null) {
                titleText.setText(title);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolBar.setNavigationOnClickListener((v -> finish()));
        }
    }

    public abstract int setContentView();

    public abstract void onCreate();

    public abstract void initView();

    public abstract void initData();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen bounds; null or any other view returns false. Example: an EditText at (100,200) of
     * size 300x80 makes a touch at (50,220) outside, so the result is true. Points exactly on an
     * edge also count as outside because the comparisons are strict.
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

}
