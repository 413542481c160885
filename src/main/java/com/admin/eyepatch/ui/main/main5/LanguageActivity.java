/*
 * Lets the user pick one of four app languages. Each row stores a language code and a country code
 * in the "setting" preferences under the Globals keys, and sets the matching Locale on the current
 * Resources. MainActivity is then started in a new task, so the app is rebuilt in the chosen
 * language.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.MainActivity;
import com.admin.eyepatch.util.Globals;

import java.util.Locale;

public class LanguageActivity extends BaseActivity {
    @Override
    public int setContentView() {
        title = getString(R.string.yu_yan_xuan_ze);
        return R.layout.activity_language;
    }

    @Override
    public void initView() {
        findViewById(R.id.ll_0).setOnClickListener(this);
        findViewById(R.id.ll_1).setOnClickListener(this);
        findViewById(R.id.ll_2).setOnClickListener(this);
        findViewById(R.id.ll_3).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onClick(View view) {
        // Every row writes both keys, so a "TW" country left from traditional Chinese is reset to
        // empty by the other choices.
        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor edit = setting.edit();
        Configuration newConfig = new Configuration();
        Resources resources = getResources();
        switch (view.getId()){
            case R.id.ll_0://简
                edit.putString(Globals.Langae, "zh");
                edit.putString(Globals.Country, "");
                newConfig.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case R.id.ll_1://繁
                edit.putString(Globals.Langae, "zh");
                edit.putString(Globals.Country, "TW");
                newConfig.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case R.id.ll_2://英
                edit.putString(Globals.Langae, "en");
                edit.putString(Globals.Country, "");
                newConfig.locale = Locale.ENGLISH;
                break;
            case R.id.ll_3://日
                edit.putString(Globals.Langae, "ja");
                edit.putString(Globals.Country, "");
                newConfig.locale = Locale.JAPANESE;
                break;
        }
        // Saved before the restart so the choice persists beyond this one resource update.
        edit.apply();
        // updateConfiguration changes the Resources already loaded in this process, so screens
        // created afterwards pick up the new locale.
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        // mIntent and mContext are inherited from BaseActivity.
        mIntent.setClass(mContext, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A new task in place of the old one, so no screen in the old language stays behind.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }
}
