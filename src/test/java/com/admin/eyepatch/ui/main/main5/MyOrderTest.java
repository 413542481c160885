/*
 * Robolectric tests that drive MyOrderActivity and the screens its rows open, checking both what
 * the screens show and how the order records in Server.db change. Each test seeds orders with
 * Shop, opens the list on one tab through the "flag" extra, and waits with listed until the
 * adapter holds an exact number of records before touching any row. The helpers work in a set
 * order: listed lays the list out so row can find view holders, while pop and confirm first idle
 * the main looper so posted work has run before the newest popup or dialog is read. Tests also
 * edit Server.db directly to simulate events outside the app, such as a completed payment.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.Shop;
import com.yancy.gallerypick.config.GalleryPick;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.Server;

/** My orders by state and their actions, reviews, invoices and refunds, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    @Before
    public void setUp() {
        Net.server();
    }

    /** My orders on the tab MyFragment passes, once this many orders are listed. */
    private static MyOrderActivity orders(int flag, int count) {
        // setup() takes the activity through create, start and resume, so the screen's first load
        // has already started when listed begins waiting.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("flag", flag)).setup().get();
        // Returning only after the wait means callers can read rows at once; a count that never
        // matches keeps the test waiting in until.
        listed(orders, count);
        return orders;
    }

    private static void listed(Activity screen, int count) {
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Counts the adapter's data list, so only loaded records count, and compares for equality:
        // a list holding more or fewer records than count keeps the wait going. The cast requires
        // the list's adapter to be a BaseQuickAdapter.
        until(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == count);
        // Measuring and laying out at 480 by 4000 pixels makes the RecyclerView create and bind
        // view holders; without it findViewHolderForAdapterPosition finds nothing and row would
        // throw. The tall height leaves room for more than one row to be bound.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
    }

    /** The view of this id in row 0 of the screen's list. */
    private static View row(Activity screen, int id) {
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Only row 0 is reachable; on an empty or unlaid list the holder is null and this throws
        // NullPointerException, so call it after listed with a count of at least 1.
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog, which must be an AlertDialog, then idles
     * the main looper so work the click posts has run before the test checks the list or the
     * database.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject order(int id) {
        // Looks the id up in Server.db's "orders" array; confirmReceiptThenDeleteAClosedOrder
        // expects null once the order is deleted.
        return Server.byId(Server.db.optJSONArray("orders"), id);
    }

    private static View pop() {
        // Idling first lets a popup that the click showed through posted work appear before the
        // latest popup window is taken; its content view is where the pay and invoice options are
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Pulls the list up by a long drag, as a user asks for the next page. */
    private static void pullUp(Activity screen) {
        View layout = screen.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // With i from 0 to 3 the events are DOWN at y 500, MOVE to 300, MOVE to 100 and UP at
            // -100, all at x 10 and one millisecond apart: a 600-pixel upward drag delivered
            // straight to the refresh layout.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 10, 500 - i * 200, 0));
        }
        // Runs what the refresh layout posted; the page it asks for may still arrive later, so
        // callers follow this with listed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ordersByStateWithTheirCounts() throws Exception {
        int uid = Shop.buyer();
        // Five orders: one each of statuses 0, 1 and 2 and two of status 3, so the only count of 2
        // a badge can show comes from the status-3 pair.
        for (int status : new int[]{0, 1, 2, 3, 3}) {
            Shop.order(uid, status);
        }
        // The tab with flag 0 lists exactly one of the five, and its row's first button reads as
        // the pay action.
        MyOrderActivity orders = orders(0, 1);
        assertEquals("1", text(orders.findViewById(R.id.num_2)));
        assertEquals("2", text(orders.findViewById(R.id.num_5)));
        assertEquals(orders.getString(R.string.qu_fu_kuan), text(row(orders, R.id.btn1)));
        click(orders, R.id.ll_1);
        // The ll_1 tab shows all five orders, the ll_3 tab a single one.
        listed(orders, 5);
        click(orders, R.id.ll_3);
        listed(orders, 1);
        assertEquals(orders.getString(R.string.shen_qing_tui_kuan), text(row(orders, R.id.btn1)));
        row(orders, R.id.btn2).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextPagesAfterATabSwitchAndAPaymentReloadsTheFirstPage() throws Exception {
        int uid = Shop.buyer();
        int paid = Shop.order(uid, 0);
        // Six unpaid orders in all against one paid: the ll_2 tab's first page shows 5 of them, so
        // a pull-up must fetch a second page holding the sixth, giving 6.
        for (int i = 0; i < 5; i++) {
            Shop.order(uid, 0);
        }
        Shop.order(uid, 1);
        MyOrderActivity orders = orders(1, 1);
        click(orders, R.id.ll_2);
        listed(orders, 5);
        pullUp(orders);
        listed(orders, 6);
        // Marks one unpaid order paid directly in the database, then sends the same local
        // broadcast WXPayEntryTest expects on a successful WeChat payment; with five unpaid orders
        // left, a reload from the first page lists 5.
        order(paid).put("status", 1);
        LocalBroadcastManager.getInstance(orders).sendBroadcast(new Intent("wx_play_success"));
        listed(orders, 5);
    }

    @Test
    public void payComesBackUnpaidAndCancelOpensItsScreen() throws Exception {
        int id = Shop.order(Shop.buyer(), 0);
        MyOrderActivity orders = orders(0, 1);
        // The first button of an unpaid row opens a payment popup; choosing its ll_zfb option ends
        // in the pay-failed toast and the order keeps status 0.
        row(orders, R.id.btn1).performClick();
        pop().findViewById(R.id.ll_zfb).performClick();
        untilToast(orders.getString(R.string.zhi_fu_fail));
        assertEquals(0, order(id).optInt("status"));
        row(orders, R.id.btn2).performClick();
        // The second button starts QuXiaoOrderActivity carrying the order's id as the "orderid"
        // extra.
        assertEquals(id, next(orders, QuXiaoOrderActivity.class).getIntent().getIntExtra("orderid", 0));
    }

    @Test
    public void confirmReceiptThenDeleteAClosedOrder() throws Exception {
        int uid = Shop.buyer();
        int shipped = Shop.order(uid, 2);
        MyOrderActivity orders = orders(2, 1);
        // On a shipped order (status 2) the second button opens logistics for that order and the
        // first confirms receipt after a dialog, which moves the order to status 3 and out of this
        // tab, so the list empties.
        row(orders, R.id.btn2).performClick();
        assertEquals(shipped, next(orders, WuLiuActivity.class).getIntent().getIntExtra("orderid", 0));
        row(orders, R.id.btn1).performClick();
        confirm();
        listed(orders, 0);
        assertEquals(3, order(shipped).optInt("status"));
        // Seeded after the screen opened; it shows up only because switching to the ll_1 tab loads
        // again, listing the received order and this one.
        int closed = Shop.order(uid, 5);
        click(orders, R.id.ll_1);
        listed(orders, 2);
        // The test expects row 0 to be the closed order: deleting it after the dialog leaves one
        // listed and removes the record from Server.db.
        row(orders, R.id.btn2).performClick();
        confirm();
        listed(orders, 1);
        assertEquals(null, order(closed));
    }

    @Test
    public void reviewReceivedGoodsWithStarsTextAndPhoto() throws Exception {
        int id = Shop.order(Shop.buyer(), 3);
        // Sets optionid 7 on the order's first goods entry before the screen loads, so the goods
        // row bound below carries it.
        order(id).getJSONArray("goods").getJSONObject(0).put("optionid", 7);
        MyOrderActivity orders = orders(3, 1);
        // Each order row holds its own goods list, which needs its own measure and layout before
        // its first holder and that holder's btn exist.
        RecyclerView goods = (RecyclerView) row(orders, R.id.rv);
        goods.measure(0, 0);
        goods.layout(0, 0, 480, 1000);
        goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn).performClick();
        QuPingJiaActivity review = next(orders, QuPingJiaActivity.class);
        click(review, R.id.btn);
        untilToast(review.getString(R.string.qing_tian_xie_ping_jia));
        // A three-byte file is enough for a photo; its path goes into GalleryPick.hostPicks, and
        // the camera and storage permissions are granted, before the xuanze click.
        File photo = File.createTempFile("review", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        GalleryPick.hostPicks = new java.util.ArrayList<>(Collections.singletonList(photo.getPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(review, R.id.xuanze);
        click(review, R.id.star_3);
        // Appending the order id makes the text unique to this run, so the checks below can only
        // match this review.
        type(review, R.id.et, "贴着很舒服" + id);
        click(review, R.id.btn);
        until(review::isFinishing);
        // Index 0 of goods 3's comments is expected to be the new review, checked below; the
        // comment at index 1 loses its image array so a row without photos is bound as well.
        Server.byId(Server.db.getJSONArray("goods"), 3).getJSONArray("comments").getJSONObject(1).remove("image"); // a review without photos
        PingjiaListActivity list = Robolectric.buildActivity(PingjiaListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PingjiaListActivity.class).putExtra("goodsid", 3)).setup().get();
        until(() -> ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        // listed with the full data size lays the list out, binding every row, the photo-less one
        // included.
        listed(list, ((PingJiaListAdapter) ((RecyclerView) list.findViewById(R.id.rv)).getAdapter()).getData().size()); // binds each row
        JSONObject first = Server.byId(Server.db.getJSONArray("goods"), 3).getJSONArray("comments").getJSONObject(0);
        assertEquals("贴着很舒服" + id, first.optString("content"));
        assertEquals(3, first.optInt("star"));
        assertEquals(1, first.getJSONArray("image").length());
        assertEquals("贴着很舒服" + id, ((org.json.JSONObject) ((PingJiaListAdapter) ((RecyclerView) list.findViewById(R.id.rv)).getAdapter()).getData().get(0)).optString("content"));
    }

    @Test
    public void applyForAnInvoiceThenViewIt() throws Exception {
        Shop.order(Shop.buyer(), 3);
        MyOrderActivity orders = orders(3, 1);
        row(orders, R.id.tv_more).performClick();
        pop().findViewById(R.id.tv).performClick();
        ShenQingFaPiaoActivity apply = next(orders, ShenQingFaPiaoActivity.class);
        // Only the email is filled at first, so submitting must stop at the toast asking for the
        // invoicing name.
        type(apply, R.id.et_email, "me@example.com");
        click(apply, R.id.btn);
        untilToast("请输入正确的开票人姓名");
        click(apply, R.id.ll_select_type);
        // With ll_2 chosen in the type popup, company name and tax number suffice: the second
        // submit succeeds without the name the first one asked for.
        pop().findViewById(R.id.ll_2).performClick();
        type(apply, R.id.et_qi_ye_name, "护眼科技有限公司");
        type(apply, R.id.et_qi_ye_shui_hao, "91440300MA5ABCDE1X");
        click(apply, R.id.btn);
        FaPiaoActivity invoice = next(apply, FaPiaoActivity.class);
        assertEquals("申请中", text(invoice.findViewById(R.id.tv_0)));
        assertEquals("护眼科技有限公司", text(invoice.findViewById(R.id.tv_1)));
        assertEquals("91440300MA5ABCDE1X", text(invoice.findViewById(R.id.tv_2)));
        // The amount was typed nowhere, so 39.90 must come from the seeded order.
        assertEquals("39.90", text(invoice.findViewById(R.id.tv_3)));
    }

    @Test
    public void refundRequestsListAndDetails() throws Exception {
        int id = Shop.order(Shop.buyer(), 4);
        // Status 4 with refundstatus -1 gives the list's in-application label and the details'
        // under-review text; refund_reason is the text shown after the explanation label in tv_7.
        order(id).put("refundstatus", -1).put("refund_excuse", "不想要了").put("excuse", "不想要了")
                .put("refund_reason", "尺寸不合适").put("refundtime", "2026-02-01 10:00:00").put("refund_img", new JSONArray());
        TuiKuanListActivity list = Robolectric.buildActivity(TuiKuanListActivity.class).setup().get();
        listed(list, 1);
        assertEquals(list.getString(R.string.shen_qing_zhong), text(row(list, R.id.order_state)));
        row(list, R.id.btn1).performClick();
        TuiKuanDetailsActivity details = next(list, TuiKuanDetailsActivity.class);
        // The details fill in after opening, so the test waits for tv_1 to have text before
        // reading it.
        until(() -> text(details.findViewById(R.id.tv_1)).length() > 0);
        assertEquals("退款审核中", text(details.findViewById(R.id.tv_1)));
        assertEquals(details.getString(R.string.tui_kuan_shuo_ming) + " 尺寸不合适", text(details.findViewById(R.id.tv_7)));
    }
}
