/*
 * Covers two screens. BangZhuActivity loads help topics from the stub server, and a tapped topic
 * starts WebViewActivity with its page URL. CaoGaoActivity lists drafts stored as a JSON array
 * under CaoGao in the setting preferences. Tapping a draft resumes it in ShangChuanZuoPinActivity,
 * and a long press followed by confirmation deletes it from the list and from the preference. The
 * row, started and confirm helpers are shared with MsgActivityTest.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.pref;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.ui.main.main5.MsgActivityTest.confirm;
import static com.admin.eyepatch.ui.main.main5.MsgActivityTest.row;
import static com.admin.eyepatch.ui.main.main5.MsgActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.main2.ShangChuanZuoPinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BangZhuCaoGaoTest {

    @Test
    public void helpTopicsOpenTheirAnswer() {
        // Only the help test starts the server; the drafts test writes its data straight into
        // preferences.
        Net.server();
        BangZhuActivity help = Robolectric.buildActivity(BangZhuActivity.class).setup().get();
        RecyclerView rv = help.findViewById(R.id.rv);
        until(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("如何申请退款？", ((TextView) row(rv, 1).findViewById(R.id.tv)).getText().toString());
        row(rv, 1).performClick();
        Intent page = started(help);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The second topic's URL carries id 2.
        assertEquals("http://shop.example/api/help/detail/id/2.html", page.getStringExtra("webUrl"));
    }

    @Test
    public void draftsAreListedResumedAndDeleted() throws Exception {
        // Both drafts carry id 3, the first with an empty cover URL and the second with no cover.
        // The resumed draft is therefore told apart by its position, and both cover shapes must
        // render.
        JSONArray drafts = new JSONArray()
                .put(new JSONObject().put("id", 3).put("title", "日落").put("coverimage", new JSONObject().put("url", "")).put("xie_xi_data", "{}"))
                .put(new JSONObject().put("id", 3).put("title", "海边").put("xie_xi_data", "{}")); // no cover
        // commit writes synchronously, so the drafts are stored before the activity is set up on
        // the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("CaoGao", drafts.toString()).commit();
        CaoGaoActivity caoGao = Robolectric.buildActivity(CaoGaoActivity.class).setup().get();
        RecyclerView rv = caoGao.findViewById(R.id.rv);
        assertEquals("海边", ((TextView) row(rv, 1).findViewById(R.id.title)).getText().toString());

        row(rv, 1).performClick();
        Intent resume = started(caoGao);
        assertEquals(ShangChuanZuoPinActivity.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("isCaoGao", false));
        // The position is passed along so the resumed draft can be matched to its place in the
        // stored array.
        assertEquals(1, resume.getIntExtra("caoGaoPosition", -1));
        assertEquals("海边", new JSONObject(resume.getStringExtra("data")).optString("title"));

        View first = row(rv, 0);
        // A long press is simulated: DOWN, then two seconds of looper time so the long-press
        // timeout passes, then UP with an event time 2000 ms later.
        long t = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // held: a long press
        first.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A long press must not open the editor; it only asks for confirmation.
        assertNull(shadowOf(caoGao).getNextStartedActivity());
        confirm();
        until(() -> rv.getAdapter().getItemCount() == 1);
        // The preference keeps only the untouched second draft.
        assertEquals("海边", new JSONArray(pref("CaoGao")).getJSONObject(0).optString("title"));
    }
}
