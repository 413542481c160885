/*
 * Checks the application object Robolectric creates: MyApplication.getContext returns it, it holds
 * a WeChat API handle, and it keeps the app language in the "setting" preferences under "zh", with
 * the region under "cn".
 */
package com.admin.eyepatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsAsTheHostStartsIt() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MyApplication.getContext());
        assertNotNull(MyApplication.mWxApi);
        // With no language saved, the device's language is stored.
        SharedPreferences setting = app.getSharedPreferences("setting", 0);
        // Nothing is saved on a first start, so the device's default language is the value written
        // back.
        assertEquals(Locale.getDefault().getLanguage(), setting.getString("zh", null));
    }

    @Test
    public void appliesTheSavedLanguage() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences setting = app.getSharedPreferences("setting", 0);
        setting.edit().putString("zh", "ja").commit();
        // Calling onCreate again makes the application read the saved language anew; "ja" alone
        // gives Locale.JAPANESE.
        app.onCreate();
        assertEquals(Locale.JAPANESE, app.getResources().getConfiguration().locale);
        // Language zh with region TW must give zh_TW, which is Locale.TRADITIONAL_CHINESE.
        setting.edit().putString("zh", "zh").putString("cn", "TW").commit();
        app.onCreate();
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);
    }
}
