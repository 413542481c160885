/*
 * Covers buying and order handling. Tests follow the buy-now path from goods details through the
 * spec popup, the confirm screen and the payment choice to order details, then the logged-out and
 * no-address refusals, confirming receipt, deleting an order and the customer service page.
 * buyNow, order and confirm are package-visible steps built on ShopTest's details, pop, tag and
 * text helpers. Buyers and orders are created in the server data through Shop before a screen is
 * opened, and every test starts with Net.server().
 */
package com.admin.eyepatch.ui.main.main1;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static com.admin.eyepatch.ui.main.main1.ShopTest.details;
import static com.admin.eyepatch.ui.main.main1.ShopTest.pop;
import static com.admin.eyepatch.ui.main.main1.ShopTest.tag;
import static com.admin.eyepatch.ui.main.main1.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.Shop;
import com.admin.eyepatch.ui.login.LoginActivity;
import com.admin.eyepatch.ui.main.main5.OrderAddressActivity;
import com.admin.eyepatch.ui.main.main5.OrderDetailsActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        Net.server();
    }

    /** Buy now of one "标准" of goods 3 from its details screen. */
    static CommodityDetailsActivity buyNow() {
        CommodityDetailsActivity details = details(3);
        // btn_2 opens the spec popup for buying; the login check happens here, while the address
        // check comes after submit, so the caller decides which screen or toast to expect.
        click(details, R.id.btn_2);
        View sku = pop();
        tag(sku, "标准");
        sku.findViewById(R.id.btn_submit).performClick();
        return details;
    }

    /**
     * Opens order details for an order id and returns once btn1 has a click listener, which is
     * when the order's actions can be pressed.
     */
    static OrderDetailsActivity order(int orderid) {
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("orderid", orderid)).setup().get();
        until(() -> order.findViewById(R.id.btn1).hasOnClickListeners());
        return order;
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog, and idles
     * the main looper so work posted by the click runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmOrderCreatesItAndPayingLeavesItUnpaid() throws Exception {
        // Shop.buyer() yields a user id whose name shows as "买家" plus that id on the confirm
        // screen.
        int uid = Shop.buyer();
        QueRenDingDanActivity confirm = next(buyNow(), QueRenDingDanActivity.class);
        View screen = confirm.getWindow().getDecorView();
        assertEquals("买家" + uid, text(screen, R.id.name));
        // One 标准 of goods 3 totals ¥39.90, with 10.00 of it delivery fee, as order details repeats
        // later.
        assertEquals("10.00", text(screen, R.id.expfee));
        assertEquals("¥39.90", text(screen, R.id.heji));
        click(confirm, R.id.ll_address);
        // The address row opens the address list with flag 2.
        assertEquals(2, shadowOf(confirm).getNextStartedActivity().getIntExtra("flag", 0));
        Net.type(confirm, R.id.et, "周末送");
        ((View) confirm.findViewById(R.id.heji).getParent()).findViewById(R.id.btn).performClick(); // the rows hold a review btn too
        // The payment popup counts as ready once its ll_wx option exists.
        until(() -> pop().findViewById(R.id.ll_wx) != null);
        View pay = pop();
        pay.findViewById(R.id.ll_wx).performClick();
        // Choosing ll_wx shows a dialog that closes by itself; dis then dismisses the popup, and
        // the unpaid order opens in OrderDetailsActivity.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        pay.findViewById(R.id.dis).performClick();
        OrderDetailsActivity order = next(confirm, OrderDetailsActivity.class);
        View detail = order.getWindow().getDecorView();
        // The unpaid order shows 待付款, the typed remark and the total with the fee in parentheses.
        until(() -> "待付款".equals(text(detail, R.id.type)));
        assertEquals("周末送", text(detail, R.id.remark));
        assertEquals("39.90( 含运费10.00)", text(detail, R.id.orderTotal));
        click(order, R.id.btn1);
        // Paying again through ll_zfb ends in the zhi_fu_fail toast.
        pop().findViewById(R.id.ll_zfb).performClick();
        untilToast(order.getString(R.string.zhi_fu_fail));
    }

    @Test
    public void buyingLoggedOutGoesToLogin() {
        CommodityDetailsActivity details = details(1);
        click(details, R.id.btn_2);
        // While logged out, btn_2 shows the qing_xian_login toast and then starts LoginActivity.
        untilToast(details.getString(R.string.qing_xian_login));
        next(details, LoginActivity.class);
    }

    @Test
    public void buyingWithoutAddressAsksForOne() {
        // User 2 is logged in but, as the test name says, has no address, so submit ends in the
        // address toast and OrderAddressActivity.
        Net.loggedIn("2", "13800000001");
        CommodityDetailsActivity details = buyNow();
        untilToast(details.getString(R.string.qing_xian_she_zhi_shou_huo_di_zhi));
        assertEquals(OrderAddressActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderDetailsConfirmReceiptThenDeleteClosed() throws Exception {
        int uid = Shop.buyer();
        // An order made with Shop.order(uid, 2) offers que_ding_shou_huo on btn1; after
        // confirming, btn1 turns into shen_qing_tui_kuan.
        OrderDetailsActivity shipped = order(Shop.order(uid, 2));
        assertEquals(shipped.getString(R.string.que_ding_shou_huo), text(shipped.getWindow().getDecorView(), R.id.btn1));
        click(shipped, R.id.btn1);
        confirm();
        until(() -> shipped.getString(R.string.shen_qing_tui_kuan).equals(text(shipped.getWindow().getDecorView(), R.id.btn1)));
        assertEquals(0xff333333, ((TextView) shipped.findViewById(R.id.tv4)).getCurrentTextColor()); // received: no longer grey
        // An order made with Shop.order(uid, 5) is deleted through btn1: after confirming, the
        // screen finishes and the yi_shan_chu toast shows.
        OrderDetailsActivity closed = order(Shop.order(uid, 5));
        click(closed, R.id.btn1);
        confirm();
        until(closed::isFinishing);
        untilToast(closed.getString(R.string.yi_shan_chu));
    }

    @Test
    public void customerServicePageAnswersATypedQuestion() throws Exception {
        OrderDetailsActivity paid = order(Shop.order(Shop.buyer(), 1));
        // btn2 starts a web page whose address comes as webUrl; the test posts a question to it
        // through OkGo's OkHttp client and checks the reply text.
        click(paid, R.id.btn2);
        String page = shadowOf(paid).getNextStartedActivity().getStringExtra("webUrl");
        okhttp3.Response answer = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(page)
                .post(new FormBody.Builder().add("utterance", "眼罩如何充电").build()).build()).execute();
        assertEquals(200, answer.code());
        assertTrue(answer.body().string().contains("用随附的数据线连接电源"));
    }
}
