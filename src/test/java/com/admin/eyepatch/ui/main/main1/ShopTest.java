/*
 * Covers the shop screens: goods details with its spec popup, cart, parameters, reviews and share,
 * goods whose options or spec flags are changed, review paging after failures, and the shop home
 * list. It also holds helpers that OrderTest reuses. details opens a goods screen and waits for it
 * to load, pop returns the latest popup's content, tag taps a spec tag by its text, text reads a
 * TextView, and drag and more pull a list. Tests change Server.db in place and restore it in
 * finally blocks, so the data is back as it was even when loading throws.
 */
package com.admin.eyepatch.ui.main.main1;

import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        Net.server();
    }

    /** Drags a finger over the view by dy pixels (down when positive). */
    static void drag(View view, float dy) {
        // Sends DOWN, two MOVEs and UP at x=10 from the view's vertical middle, 10 ms apart; for
        // example dy -400 on an 800 px view goes from y 400 to 200 to 0. The looper is idled last
        // so the gesture's effects run.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens goods details for an id and returns once guige_t exists, which callers take as the
     * screen being loaded.
     */
    static CommodityDetailsActivity details(int id) {
        CommodityDetailsActivity details = Robolectric.buildActivity(CommodityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class).putExtra("id", id)).setup().get();
        until(() -> details.findViewById(R.id.guige_t) != null);
        return details;
    }

    /** The content of the popup shown last. */
    static View pop() {
        // Idles first so that a popup a click posted is shown before the latest one is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the tag with this text in the spec popup. */
    static void tag(View pop, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the string, ignoring case, so a short
        // label can also match a longer one; the first match wins, and its parent holds the click
        // listener.
        pop.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsDetailsPickSpecAddToCartParametersReviewsShare() {
        Net.loggedIn("1", "13800000000");
        CommodityDetailsActivity details = details(1);
        ViewPager pager = details.findViewById(R.id.view_pager);
        // Goods 1 reports 7 reviews; cha_kan_all moves the pager to the reviews page, index 2,
        // whose first load holds 5.
        assertEquals("用户评价(7)", text(details.getWindow().getDecorView(), R.id.pingjiaNum));
        Net.click(details, R.id.cha_kan_all);
        assertEquals(2, pager.getCurrentItem());
        View reviews = details.getSupportFragmentManager().getFragments().get(2).getView();
        until(() -> ((RecyclerView) reviews.findViewById(R.id.rv)).getAdapter().getItemCount() == 5);

        Net.click(details, R.id.btn_1);
        View sku = pop();
        tag(sku, "白色");
        tag(sku, "音乐版");
        // 白色 with 音乐版 has stock 0; picking 标准版 instead gives the selection "白色 标准版".
        assertEquals("库存:0", text(sku, R.id.tv_sku_quantity));
        tag(sku, "标准版");
        assertEquals("已选择白色 标准版", text(sku, R.id.tv_sku_info));
        // btn_jia raises the quantity before adding to the cart, after which the cartnum badge
        // turns visible.
        sku.findViewById(R.id.btn_jia).performClick();
        sku.findViewById(R.id.btn_submit).performClick();
        Net.untilToast("已加入购物车");
        until(() -> details.findViewById(R.id.cartnum).getVisibility() == View.VISIBLE);

        Net.click(details, R.id.can_shu);
        // The parameters popup lists 3 rows; share's btn_1 then opens a dialog that closes by
        // itself.
        until(() -> ((RecyclerView) pop().findViewById(R.id.rv)).getAdapter().getItemCount() == 3);
        Net.click(details, R.id.fenxiang);
        pop().findViewById(R.id.btn_1).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void specsMatchingNoOptionCannotBeBoughtOrAdded() throws Exception {
        Net.loggedIn("1", "13800000000");
        // Option index 3 is removed only while the screen loads; finally puts it back at the end
        // of the array, not at its old index.
        JSONArray options = Server.byId(Server.db.getJSONArray("goods"), 1).getJSONArray("option");
        Object whiteMusic = options.remove(3);
        CommodityDetailsActivity details;
        try {
            details = details(1);
        } finally {
            options.put(whiteMusic);
        }
        Net.click(details, R.id.guige);
        View sku = pop();
        tag(sku, "白色");
        tag(sku, "标准版");
        tag(sku, "音乐版");
        // Both the popup's btn_2 and, later, the buy path's btn_submit refuse this combination
        // with the same toast.
        sku.findViewById(R.id.btn_2).performClick();
        assertEquals("请先选择商品规格", ShadowToast.getTextOfLatestToast());
        sku.findViewById(R.id.ib_sku_close).performClick();
        // Clears the first toast so that the second assertion can only pass on a new one.
        ShadowToast.reset();
        Net.click(details, R.id.btn_2);
        pop().findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择商品规格", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsWithNoMainSpecHidesTheSpecThumbnails() throws Exception {
        // With is_main cleared on the first spec of goods 3 while the screen loads, rv0 is gone;
        // the flag goes back to 1 in finally.
        JSONObject spec = Server.byId(Server.db.getJSONArray("goods"), 3).getJSONArray("spec").getJSONObject(0);
        spec.put("is_main", 0);
        CommodityDetailsActivity details;
        try {
            details = details(3);
        } finally {
            spec.put("is_main", 1);
        }
        assertEquals(View.GONE, details.findViewById(R.id.rv0).getVisibility());
    }

    /** Pulls the reviews up for more until the condition holds. */
    static void more(View reviews, BooleanSupplier done) {
        RecyclerView list = reviews.findViewById(R.id.rv);
        // Each failed check scrolls to the last item, drags the refresh layout up 400 px and lets
        // 200 ms pass; the condition is tested first, so no extra page is pulled once it holds.
        until(() -> {
            if (!done.getAsBoolean()) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                drag(reviews.findViewById(R.id.refreshLayout), -400);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void reviewsLoadTheNextPageAfterFailedLoads() throws Exception {
        CommodityDetailsActivity details = details(1);
        Net.click(details, R.id.cha_kan_all);
        View reviews = details.getSupportFragmentManager().getFragments().get(2).getView();
        RecyclerView list = reviews.findViewById(R.id.rv);
        until(() -> list.getAdapter().getItemCount() == 5);
        // A one-element array lets the anonymous observer set a flag that the lambda given to more
        // can read.
        boolean[] answered = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        JSONObject goods = Server.byId(Server.db.getJSONArray("goods"), 1);
        goods.put("id", -1); // the server answers "no such goods"
        try {
            // Even the "no such goods" answer must end in an adapter onChanged.
            more(reviews, () -> answered[0]);
        } finally {
            goods.put("id", 1);
        }
        Object comments = goods.remove("comments"); // the server fails
        try {
            // A failed load shows the "连接服务器失败" toast.
            more(reviews, () -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            goods.put("comments", comments);
        }
        // After both failures one more pull still loads the next page, raising the count from 5 to
        // 7.
        more(reviews, () -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void shopHomeListsSlidesAndGoodsAndLoadsMore() {
        // Tab 1 lists 6 items in rv and 2 in picker once loaded.
        AppCompatActivity host = Net.main(1);
        RecyclerView list = host.findViewById(R.id.rv);
        until(() -> list.getAdapter().getItemCount() == 6
                && ((RecyclerView) host.findViewById(R.id.picker)).getAdapter().getItemCount() == 2);
        // Scrolling to the last item before the upward drag lets the pull load more, which brings
        // the list to 7.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        drag(host.findViewById(R.id.refreshLayout), -400);
        until(() -> list.getAdapter().getItemCount() == 7);
        // Position 1 is scrolled into view so that its view holder exists to be clicked; it opens
        // goods id 1.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        CommodityDetailsActivity details = next(host, CommodityDetailsActivity.class);
        assertEquals(1, details.getIntent().getIntExtra("id", 0));
        // its detail answer must land here: left pending, it would hear the next test's cart broadcast
        until(() -> ((android.support.v4.view.ViewPager) details.findViewById(R.id.view_pager)).getAdapter() != null);
    }
}
