/*
 * Tests feedback against the stub server for user 1. A submitted entry opens its detail screen
 * with no replies. A reply inserted straight into Server.db then shows in a freshly built detail
 * screen. Sending from that screen appends the user's own line to the thread. The history screen
 * lists the new entry first. A second test checks that empty content and a bad contact are refused
 * with toasts.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class FanKuiTest {

    @Before
    public void setUp() {
        Net.server();
        Net.loggedIn("1", "13800000000");
    }

    /**
     * The detail thread is read through its adapter's data list.
     */
    private static FanKuiXiangQingAdapter thread(FanKuiXiangQingActivity details) {
        return (FanKuiXiangQingAdapter) ((RecyclerView) details.findViewById(R.id.rv)).getAdapter();
    }

    @Test
    public void sendFeedbackThenReplyInItsThreadAndFindItInTheHistory() throws Exception {
        FanKuiActivity fanKui = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
        type(fanKui, R.id.et_2, "蓝牙连不上");
        type(fanKui, R.id.et_1, "a@b.cn");
        click(fanKui, R.id.btn);
        untilToast("感谢您的反馈");
        FanKuiXiangQingActivity unanswered = next(fanKui, FanKuiXiangQingActivity.class);
        until(() -> "蓝牙连不上".equals(((TextView) unanswered.findViewById(R.id.title)).getText().toString()));
        // With no reply yet, the reply block ll_huifu is hidden.
        assertEquals(View.GONE, unanswered.findViewById(R.id.ll_huifu).getVisibility());

        int id = unanswered.getIntent().getIntExtra("feedbackid", 0);
        // The reply is put straight into the store under the feedback's id; its own id is id *
        // 1000 + 1, for example 4001 for feedback 4. A new activity is built from the same intent
        // so it fetches the thread again.
        Server.byId(Server.db.getJSONArray("feedback"), id).getJSONArray("reply")
                .put(new JSONObject().put("id", id * 1000 + 1).put("username", "客服").put("content", "请先重启眼罩"));
        FanKuiXiangQingActivity details = Robolectric.buildActivity(FanKuiXiangQingActivity.class, unanswered.getIntent()).setup().get();
        until(() -> thread(details).getData().size() == 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_huifu).getVisibility());

        // The Name preference is set to the mobile used at login before the user's reply is sent.
        details.getSharedPreferences("setting", 0).edit().putString("Name", "13800000000").commit();
        type(details, R.id.et, "重启后也不行");
        click(details, R.id.btn);
        until(() -> thread(details).getData().size() == 2);
        assertEquals("重启后也不行", thread(details).getData().get(1).getTitle());
        // The appended entry is the user's own line, item type 1, after the support reply.
        assertEquals(1, thread(details).getData().get(1).getItemType());

        // The history is opened from the original feedback screen, which is still alive.
        click(fanKui, R.id.chakan);
        FanKuiJiLuActivity history = next(fanKui, FanKuiJiLuActivity.class);
        RecyclerView rv = history.findViewById(R.id.rv);
        until(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("蓝牙连不上", ((FanKuiJiLuRecyclerAdapter) rv.getAdapter()).getData().get(0).optString("content"));
    }

    @Test
    public void emptyOrBadFeedbackIsNotSent() {
        FanKuiActivity fanKui = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
        click(fanKui, R.id.btn);
        untilToast("请告诉我们您的想法");
        type(fanKui, R.id.et_2, "内容");
        type(fanKui, R.id.et_1, "12345");
        click(fanKui, R.id.btn);
        // A contact of 12345 is refused with the string resource for a correct phone number.
        untilToast(fanKui.getString(R.string.qing_shu_ru_zheng_que_phone));
    }
}
