/*
 * Checks that WXPayEntryActivity.onResp finishes the activity, shows a toast and sends a local
 * broadcast for each WeChat pay result. A code of 0 must lead to wx_play_success and the
 * user-cancel code to wx_play_fail, in that order, with two toasts in all, the last one 支付失败.
 */
package com.admin.eyepatch.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.admin.eyepatch.Net;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryTest {

    @Test
    public void weChatPayAnswerIsToldAndBroadcast() {
        Net.freshBus();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("wx_play_success");
        filter.addAction("wx_play_fail");
        // Registered on the application's LocalBroadcastManager before either activity runs,
        // recording actions in arrival order.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        int[] codes = {0, PayResp.ErrCode.ERR_USER_CANCEL};
        for (int code : codes) {
            // A fresh activity per code, since each one finishes after onResp.
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = code;
            entry.onResp(resp);
            // LocalBroadcastManager delivers sendBroadcast through a main-thread handler, so
            // idling here delivers the broadcast before the next code is tried.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(entry.isFinishing());
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("[wx_play_success, wx_play_fail]", heard.toString());
    }
}
