/*
 * Tests the message screen for user 601, who gets three notices before each test: two ORDER
 * notices for orders 77 and 78 and one SYSTEM notice with msgtype 5 for item 5. The order list is
 * shown first. Tapping a message opens the order and clears its unread mark, and a long press with
 * confirmation deletes it. Tab 4 lists the system notices, and a msgtype 5 notice opens the item's
 * detail screen. The static row, started and confirm helpers are also used by BangZhuCaoGaoTest.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.main1.CommodityDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MyApi;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

    @Before
    public void setUp() throws Exception {
        Net.server();
        Net.loggedIn("601", "13800000601");
        MyApi.notify(601, MyApi.ORDER, "已发货", "您的订单已发货", 77);
        MyApi.notify(601, MyApi.ORDER, "已创建", "您的订单已创建", 78);
        // The msgtype is set on the stored notice itself, and it decides whether a tap opens an
        // item.
        MyApi.notify(601, MyApi.SYSTEM, "上新", "新款眼罩上架", 5).put("msgtype", 5);
    }

    /** Row i of a list, laid out. */
    static View row(RecyclerView rv, int i) {
        // Fixed exact sizes force a layout so holders exist; without one,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static Intent started(Activity from) {
        // It peeks first so the wait does not take the intent, then getNextStartedActivity takes
        // it, so each call returns one started activity.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void messagesByTypeOpenOneDeleteOneAndSeeNotices() {
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        RecyclerView rv = msg.findViewById(R.id.rv);
        // The order tab shows only the two ORDER notices; the SYSTEM one sits under tab 4.
        until(() -> rv.getAdapter().getItemCount() == 2);

        row(rv, 0).findViewById(R.id.layout).performClick();
        Intent order = started(msg);
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        // Row 0 holds the notice created last, order 78, so the list is newest first.
        assertEquals(78, order.getIntExtra("orderid", 0));
        until(() -> row(rv, 0).findViewById(R.id.isread).getVisibility() == View.GONE);

        // A long press on the other row asks for confirmation before the delete.
        row(rv, 1).findViewById(R.id.layout).performLongClick();
        confirm();
        untilToast("删除成功");
        until(() -> rv.getAdapter().getItemCount() == 1);

        click(msg, R.id.tab_4);
        // The notices list is looked up inside the frame, because the activity has its own rv as
        // well.
        RecyclerView notices = msg.findViewById(R.id.frame).findViewById(R.id.rv);
        until(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
        assertEquals("新款眼罩上架", ((TextView) row(notices, 0).findViewById(R.id.content)).getText().toString());
        row(notices, 0).findViewById(R.id.layout).performClick();
        Intent goods = started(msg);
        assertEquals(CommodityDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(5, goods.getIntExtra("id", 0));
        // Rebinding the row shows the read state that the tap just set.
        notices.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, row(notices, 0).findViewById(R.id.isread).getVisibility());
    }

    @Test
    public void aNoticeOfAnotherKindOpensNothing() throws Exception {
        Net.loggedIn("602", "13800000602");
        // A notice with msgtype 1 and a link of 0 belongs to the same user but a kind that opens
        // nothing.
        MyApi.notify(602, MyApi.SYSTEM, "维护", "今晚系统维护", 0).put("msgtype", 1);
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        click(msg, R.id.tab_4);
        RecyclerView notices = msg.findViewById(R.id.frame).findViewById(R.id.rv);
        until(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
        row(notices, 0).findViewById(R.id.layout).performClick();
        // The tap still marks the notice read.
        until(() -> row(notices, 0).findViewById(R.id.isread).getVisibility() == View.GONE);
        notices.getAdapter().notifyDataSetChanged();
        row(notices, 0).findViewById(R.id.layout).performClick();
        // Null means neither tap, before or after the rebind, started any screen.
        assertNull(shadowOf(msg).getNextStartedActivity());
    }
}
