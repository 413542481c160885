/*
 * Robolectric tests of four order-side screens: cancelling, requesting a refund, showing logistics
 * and the customer-service chat. Before each test the server is set up and user "1" is logged in;
 * the cancel, refund and logistics screens are opened by open with an "orderid" extra naming an
 * order already in Server.db (ids 1 to 3), and the tests check the screen's toasts and the record
 * Server.db holds afterwards. The chat test instead counts rows as questions and answers are
 * added.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.pick;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static com.admin.eyepatch.ui.main.main5.AddressTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.yancy.gallerypick.config.GalleryPick;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.Server;

/** The order-side screens of "my": cancel, refund, logistics, and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {

    @Before
    public void setUp() {
        Net.server();
        Net.loggedIn("1", "13800000000");
    }

    private static <T extends Activity> T open(Class<T> type, int orderid) {
        // setup() resumes the activity, so the screen's load for that order is already under way
        // when the test starts acting.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("orderid", orderid)).setup().get();
    }

    private static JSONObject order(int id) {
        return Server.byId(Server.db.optJSONArray("orders"), id);
    }

    @Test
    public void cancelAnUnpaidOrderWithAReason() {
        QuXiaoOrderActivity cancel = open(QuXiaoOrderActivity.class, 1);
        click(cancel, R.id.btn);
        // Read straight away rather than waited for, so the empty-reason check must toast within
        // the click itself.
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
        type(cancel, R.id.et, "不想买了");
        click(cancel, R.id.btn);
        until(cancel::isFinishing);
        // The cancelled order gets status -1 and the typed reason in closereason; a second cancel
        // of it is refused with a toast.
        assertEquals(-1, order(1).optInt("status"));
        assertEquals("不想买了", order(1).optString("closereason"));
        QuXiaoOrderActivity again = open(QuXiaoOrderActivity.class, 1);
        type(again, R.id.et, "再取消");
        click(again, R.id.btn);
        untilToast("该订单不能取消");
    }

    @Test
    public void requestARefundWithReasonNoteAndPhotos() throws Exception {
        File photo = File.createTempFile("refund", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The photo's path is put in GalleryPick.hostPicks and the permissions granted before the
        // screen opens, ahead of the xuanze click that adds a photo.
        GalleryPick.hostPicks = Collections.singletonList(photo.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TuiKuanActivity refund = open(TuiKuanActivity.class, 3);
        click(refund, R.id.btn);
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        // The reason row is clickable only once the screen has set its listener, so the test waits
        // for that before clicking.
        until(() -> refund.findViewById(R.id.ll).hasOnClickListeners());
        click(refund, R.id.ll);
        pick(1);
        assertEquals("商品与描述不符", ((TextView) refund.findViewById(R.id.yuanyin)).getText().toString());
        type(refund, R.id.et, "颜色不对");
        click(refund, R.id.xuanze);
        click(refund, R.id.btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(refund::isFinishing);
        JSONObject order = order(3);
        assertEquals(4, order.optInt("status"));
        // The chosen reason is stored as refund_excuse and the typed note as refund_reason; the
        // order moves to status 4 with one image.
        assertEquals("商品与描述不符", order.optString("refund_excuse"));
        assertEquals("颜色不对", order.optString("refund_reason"));
        assertEquals(1, order.optJSONArray("refund_img").length());
    }

    @Test
    public void logisticsOfAShippedOrderShowItsStepsNewestFirst() {
        WuLiuActivity wuLiu = open(WuLiuActivity.class, 2);
        RecyclerView rv = wuLiu.findViewById(R.id.rv);
        // The adapter is set only after the logistics arrive, hence the wait; order 2 has three
        // steps with the newest first.
        until(() -> rv.getAdapter() != null);
        assertEquals("顺丰速运 : SF1000000001", ((TextView) wuLiu.findViewById(R.id.tv_2)).getText().toString());
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("派送中", ((TextView) row(rv, 0).findViewById(R.id.tv_1)).getText().toString());
        RecyclerView.ViewHolder newest = rv.findViewHolderForAdapterPosition(0);
        // Rebinding the newest row's holder to position 2 must reset the text colour to
        // 0xff666666, so the newest step's colour does not carry over to a recycled row.
        rv.getAdapter().bindViewHolder(newest, 2); // the newest row's view recycled for an older step
        assertEquals(0xff666666, ((TextView) newest.itemView.findViewById(R.id.tv_1)).getCurrentTextColor());
        // Order 3 has no logistics, which the screen reports with a toast.
        open(WuLiuActivity.class, 3);
        untilToast("暂无物流信息");
    }

    @Test
    public void chatSuggestsQuestionsAndAnswersTheOneTapped() {
        KeFuChatActivity chat = Robolectric.buildActivity(KeFuChatActivity.class).setup().get();
        RecyclerView rv = chat.findViewById(R.id.rv);
        type(chat, R.id.content, "怎么充电");
        click(chat, R.id.iv_btn);
        // Sending the question gives three rows, the suggestion 1.眼罩如何充电 at index 2; tapping it
        // adds two rows ending in its answer (5), and a question with no match adds two more
        // ending in the apology (7).
        until(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("1.眼罩如何充电", ((TextView) row(rv, 2).findViewById(R.id.msg)).getText().toString());
        row(rv, 2).performClick();
        until(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("用随附的数据线连接电源,指示灯熄灭即充满。", ((TextView) row(rv, 4).findViewById(R.id.msg)).getText().toString());
        type(chat, R.id.content, "今天天气");
        click(chat, R.id.iv_btn);
        until(() -> rv.getAdapter().getItemCount() == 7);
        assertEquals("抱歉,无法回答", ((TextView) row(rv, 6).findViewById(R.id.msg)).getText().toString());
    }
}
