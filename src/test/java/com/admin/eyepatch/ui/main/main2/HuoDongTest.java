/*
 * Robolectric tests that drive the community tab, opened by ZuoPinTest.community() against the
 * stub server. The first test searches the activity pager down to one match and opens that
 * activity's details, which load a web page and show a share popup. From the details it opens the
 * entries list and re-sorts it with the tabs. The second test rebuilds the community fragment,
 * then removes it and keeps running for two seconds. Most steps wait with until, because loads and
 * UI updates finish asynchronously.
 */
package com.admin.eyepatch.ui.main.main2;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.ui.main.main2.ZuoPinTest.adapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.admin.eyepatch.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HuoDongTest {

    /**
     * Reads the "id" of the list's first data row. optInt yields 0 when the key is absent, so a
     * wait on a particular id keeps polling instead of matching early.
     */
    private static int firstId(RecyclerView list) {
        return ((JSONObject) adapter(list).getData().get(0)).optInt("id");
    }

    @Test
    public void searchOpenShareAndSortEntries() {
        FragmentActivity host = ZuoPinTest.community();
        until(() -> host.findViewById(R.id.hc) != null);
        ViewPager hc = host.findViewById(R.id.hc);
        // Waits for all three pages before searching, so the later count of 1 shows that the
        // search narrowed the pager.
        until(() -> hc.getAdapter() != null && hc.getAdapter().getCount() == 3);
        type(host, R.id.search, "摄影");
        click(host, R.id.search_icon);
        // The adapter count changes before the pager lays out its page, so the wait also requires
        // one child view before child 0 is used.
        until(() -> hc.getAdapter().getCount() == 1 && hc.getChildCount() == 1);
        hc.getChildAt(0).findViewById(R.id.item).performClick();

        ActivityDetailsActivity details = next(host, ActivityDetailsActivity.class);
        WebView web = details.findViewById(R.id.webView);
        // The details screen loads the page of activity 2, the one the search matched.
        until(() -> "http://eyepatch.example/api/activity/page/id/2".equals(shadowOf(web).getLastLoadedUrl()));
        click(details, R.id.toolbar_iv);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(share.isShowing());

        // tab_1 on the details screen opens the entries list. In its first order, the entry with
        // id 3 comes first.
        click(details, R.id.tab_1);
        ZuoPinListActivity entries = next(details, ZuoPinListActivity.class);
        RecyclerView list = entries.findViewById(R.id.rv);
        until(() -> adapter(list).getData().size() == 2);
        assertEquals(3, firstId(list));
        // tab_2 puts id 2 first and tab_3 puts id 3 first. A second tap on tab_3 brings id 2 back
        // to the top, so that tab flips its order on each tap.
        click(entries, R.id.tab_1);
        click(entries, R.id.tab_2);
        until(() -> firstId(list) == 2);
        click(entries, R.id.tab_3);
        until(() -> firstId(list) == 3);
        click(entries, R.id.tab_3);
        until(() -> firstId(list) == 2);
    }

    @Test
    public void communityRebuiltKeepsTwoPagesAndLeavingBeforeItsListIsSafe() {
        FragmentActivity host = ZuoPinTest.community();
        FragmentManager manager = host.getSupportFragmentManager();
        Fragment community = manager.findFragmentByTag("2");
        // Detaching and then attaching rebuilds the fragment's view. The count of 2 checks that
        // the rebuilt view_pager still holds two pages.
        manager.beginTransaction().detach(community).commitNow();
        manager.beginTransaction().attach(community).commitNow();
        assertEquals(2, ((ViewPager) host.findViewById(R.id.view_pager)).getAdapter().getCount());

        manager.beginTransaction().remove(community).commitNow();
        // Spins for two seconds of wall-clock time after removal, so any reply the fragment asked
        // for arrives while it is gone.
        long answered = System.currentTimeMillis() + 2000;
        until(() -> System.currentTimeMillis() > answered);
    }
}
