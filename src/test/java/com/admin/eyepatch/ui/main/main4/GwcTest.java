/*
 * Exercises the shopping cart against the stub server that setUp starts, both as GwcActivity and
 * as tab 4 of the main screen built by Net.main. Rows are seeded through Shop for a fresh buyer.
 * The tests wait for the rows to be bound, click row checkboxes and quantity buttons, and read the
 * totals and the action button's label. The static helpers wait for rows, fetch a view inside a
 * bound row and read a TextView's text.
 */
package com.admin.eyepatch.ui.main.main4;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.Shop;
import com.admin.eyepatch.ui.main.main1.QueRenDingDanActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GwcTest {

    @Before
    public void setUp() {
        Net.server();
    }

    /** Waits until the list shows this many cart rows. */
    static void rows(RecyclerView list, int count) {
        // Matching the item count is not enough, because the adapter can report the count before
        // the holders are laid out. The last row's total view must also exist, and row returns
        // null until it does.
        until(() -> list.getAdapter().getItemCount() == count && row(list, count - 1, R.id.total) != null);
    }

    static View row(RecyclerView list, int position, int id) {
        // Idling the main looper first runs any pending layout, so a holder bound by that pass can
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null, not an exception, when the position has no bound holder yet, which lets rows keep
        // waiting.
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cartScreenChecksChangesDeletesAndChecksOut() throws Exception {
        int uid = Shop.buyer();
        Shop.cart(uid, 3, 10, 1);
        Shop.cart(uid, 4, 11, 1);
        GwcActivity cart = Robolectric.buildActivity(GwcActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.rv);
        rows(list, 2);

        // Checks the second row, then switches to edit mode with bianji. The button then counts
        // the one checked row for deletion.
        row(list, 1, R.id.cb).performClick();
        click(cart, R.id.bianji);
        assertEquals("删除(1)", text(cart, R.id.btn));
        click(cart, R.id.btn);
        Net.untilToast("删除成功");
        // After the delete, a single row remains.
        rows(list, 1);

        // The second bianji click leaves edit mode, so the button goes back to checkout.
        click(cart, R.id.bianji);
        row(list, 0, R.id.cb).performClick();
        row(list, 0, R.id.btn_jia).performClick();
        // The raised quantity shows in the total. The confirm screen's total is 10.00 higher in
        // both tests: 59.80 against 69.80, and 79.70 against 89.70.
        until(() -> "¥59.80".equals(text(cart, R.id.heji2)));
        // One checked row whose quantity went from 1 to 2 gives the count 2 on the checkout label.
        assertEquals("结算(2)", text(cart, R.id.btn));
        click(cart, R.id.btn);
        QueRenDingDanActivity confirm = next(cart, QueRenDingDanActivity.class);
        assertEquals("¥69.80", text(confirm, R.id.heji));
        // Only the one checked cart row is passed to the confirm screen in idsJson.
        assertEquals(1, new JSONObject(confirm.getIntent().getStringExtra("idsJson")).getJSONArray("ids").length());
    }

    @Test
    public void cartTabListsAndChecksOutAll() throws Exception {
        int uid = Shop.buyer();
        Shop.cart(uid, 3, 10, 2);
        Shop.cart(uid, 6, 13, 1);
        AppCompatActivity host = Net.main(4);
        RecyclerView list = host.findViewById(R.id.rv);
        rows(list, 2);
        click(host, R.id.cb_all);
        // This total is written with the full-width sign and a space, unlike the other totals, so
        // the expected string must match it exactly.
        assertEquals("￥ 79.70", text(host, R.id.heji2));
        click(host, R.id.btn);
        assertEquals("¥89.70", text(next(host, QueRenDingDanActivity.class), R.id.heji));
    }

    @Test
    public void minusStopsAtOneBeforeTheRowIsRedrawn() throws Exception {
        Shop.cart(Shop.buyer(), 3, 10, 2);
        GwcActivity cart = Robolectric.buildActivity(GwcActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.rv);
        rows(list, 1);
        // The views are taken before the clicks and read directly afterwards, so the value is
        // checked before the row is redrawn.
        View minus = row(list, 0, R.id.btn_jian);
        TextView total = (TextView) row(list, 0, R.id.total);
        minus.performClick();
        minus.performClick();
        // Starting from the seeded quantity of 2, two minus clicks stop at 1.
        assertEquals("1", total.getText().toString());
    }

    @Test
    public void changingQuantityBeyondStockIsRefused() throws Exception {
        Shop.cart(Shop.buyer(), 1, 2, 2);
        GwcActivity cart = Robolectric.buildActivity(GwcActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.rv);
        rows(list, 1);
        row(list, 0, R.id.btn_jia).performClick();
        Net.untilToast("库存不足");
        // The quantity keeps its seeded value of 2 after the refusal.
        assertEquals("2", ((TextView) row(list, 0, R.id.total)).getText().toString());
    }
}
