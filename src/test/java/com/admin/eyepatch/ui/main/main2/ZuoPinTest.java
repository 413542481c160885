/*
 * Tests for the works list, a work's details, its comments, replies and likes, and a missing work.
 * community() and adapter() are shared with the other tests in this package. community() resets
 * the stub server, logs in user "1" and opens the main screen on tab 2. typeInPopup() fills the
 * comment popup that the details screen shows when its input is tapped. last() reads the comments
 * Server.db holds, so a test can check what reached the server.
 */
package com.admin.eyepatch.ui.main.main2;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.row;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ZuoPinTest {

    /** The community tab of the main screen. */
    static FragmentActivity community() {
        Net.server();
        Net.loggedIn("1", "13800000000");
        return Net.main(2);
    }

    /**
     * The cast assumes the list uses BaseQuickAdapter. Any other adapter throws
     * ClassCastException.
     */
    static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    /**
     * Works on the latest popup, so it must be called after the tap that opens the comment popup.
     */
    private static void typeInPopup(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) pop.getContentView().findViewById(R.id.et)).setText(text);
        pop.getContentView().findViewById(R.id.btn).performClick();
    }

    @Test
    public void allWorksThenCommentReplyAndLike() throws Exception {
        FragmentActivity host = community();
        click(host, R.id.cb_2);
        until(() -> host.findViewById(R.id.rf) != null);
        // cb_2 switches to the all-works view. Advancing the main looper three seconds runs work
        // posted after the switch before rv is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView works = host.findViewById(R.id.rv);
        until(() -> adapter(works).getData().size() >= 2);
        row(works, 0).performClick();
        ZuoPinDetailsActivity details = next(host, ZuoPinDetailsActivity.class);
        RecyclerView comments = details.findViewById(R.id.rv2);
        // BaseQuickAdapter's getItemCount can exceed its data size because it also counts header,
        // footer and empty views. This is why it reaches 2 here while the data later holds a
        // single comment.
        until(() -> comments.getAdapter().getItemCount() >= 2);
        row(comments, 0);
        assertEquals("安睡一夜", ((TextView) details.findViewById(R.id.title)).getText().toString());

        click(details, R.id.et);
        // "好" is one character, under the three-character minimum, so only the second text is
        // posted.
        typeInPopup("好");
        untilToast("不少于3个字");
        typeInPopup("光线真柔和");
        until(() -> adapter(comments).getData().size() == 1);
        ((RefreshLayout) details.findViewById(R.id.refreshLayout)).autoRefresh();
        // The locally added comment has no id, so optInt gives 0. After the refresh, a positive id
        // shows the row came back from the server.
        until(() -> ((JSONObject) adapter(comments).getData().get(0)).optInt("id") > 0);
        row(comments, 1).findViewById(R.id.reply).performClick();
        HuiFuDetailsActivity reply = next(details, HuiFuDetailsActivity.class);
        type(reply, R.id.content, "谢谢夸奖");
        click(reply, R.id.btn);
        RecyclerView replies = reply.findViewById(R.id.rv);
        until(() -> adapter(replies).getData().size() == 1);

        // The like count is captured before tapping, and the wait only needs the text to change.
        String likes = ((TextView) details.findViewById(R.id.likenum)).getText().toString();
        click(details, R.id.tab_3);
        until(() -> !likes.equals(((TextView) details.findViewById(R.id.likenum)).getText().toString()));
    }

    @Test
    public void noShareBeforeDetailsAndSloganCommentReachesItsAuthor() {
        Net.server();
        Net.loggedIn("2", "13800000001");
        // No work 999 exists on the stub server, so the details screen reports it missing. Its
        // share button then opens no popup at all.
        ZuoPinDetailsActivity missing = Robolectric.buildActivity(ZuoPinDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZuoPinDetailsActivity.class).putExtra("id", 999)).setup().get();
        untilToast("作品不存在");
        click(missing, R.id.toolbar_iv);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        ZuoPinDetailsActivity slogan = Robolectric.buildActivity(ZuoPinDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZuoPinDetailsActivity.class).putExtra("id", 1)).setup().get();
        RecyclerView comments = slogan.findViewById(R.id.rv2);
        until(() -> comments.getAdapter().getItemCount() >= 2);
        click(slogan, R.id.et);
        typeInPopup("口号真好听");
        until(() -> "口号真好听".equals(last().optString("content")));
        // The commenter is user 2, while touid is 1, so the comment is addressed to user 1 rather
        // than to the commenter.
        assertEquals(1, last().optInt("touid"));
    }

    /** The comment the server stored last. */
    private static JSONObject last() {
        // An empty array gives an empty object. optString then returns "" and the wait keeps
        // polling.
        JSONArray comments = Server.db.optJSONArray("comments");
        return comments.length() == 0 ? new JSONObject() : comments.optJSONObject(comments.length() - 1);
    }
}
