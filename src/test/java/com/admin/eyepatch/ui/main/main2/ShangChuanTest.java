/*
 * Tests for publishing a work to an activity against the stub server. The text form is
 * ShangChuanZuoPinActivity2, the media form with cover, images and video is
 * ShangChuanZuoPinActivity, and a third test publishes an entry stored in the "CaoGao" preference.
 * activity() gives the upload tests a logged-in user and a loaded details screen. works() opens
 * the resulting list, and title() and confirm() read rows and accept the publish dialog. Each test
 * checks toasts, list rows and the records left in Server.db.
 */
package com.admin.eyepatch.ui.main.main2;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.pref;
import static com.admin.eyepatch.Net.row;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static com.admin.eyepatch.ui.main.main2.ZuoPinTest.adapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;

import com.yancy.gallerypick.config.GalleryPick;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ShangChuanTest {

    /** The activity's details, with the logged-in test user's entry on file. */
    static ActivityDetailsActivity activity(int id) throws Exception {
        // Net.server() comes before the login and the seeding of the entry. The entry is stored
        // under key "1", the same uid that loggedIn uses.
        Net.server();
        Net.loggedIn("1", "13800000000");
        Server.db.getJSONObject("entries").put("1", new JSONObject().put("realname", "张三").put("nationality", "CN"));
        ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityDetailsActivity.class).putExtra("id", id)).setup().get();
        // A non-null last URL on the web view marks the details screen as loaded. The tabs are
        // only clicked after that.
        until(() -> shadowOf((android.webkit.WebView) details.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        return details;
    }

    /**
     * Casts to the framework AlertDialog, so this only works for upload screens whose confirmation
     * uses that class.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * optString returns an empty string for a row without a title, so a comparison fails instead
     * of throwing.
     */
    static String title(RecyclerView list, int position) {
        return ((JSONObject) adapter(list).getData().get(position)).optString("title");
    }

    /**
     * With a null source it builds ZuoPinActivity directly with the given flag. Otherwise it takes
     * the ZuoPinActivity that the source started. Either way it waits for at least one row.
     */
    static ZuoPinActivity works(Activity from, int flag) {
        ZuoPinActivity works = from == null ? Robolectric.buildActivity(ZuoPinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZuoPinActivity.class).putExtra("flag", flag)).setup().get()
                : next(from, ZuoPinActivity.class);
        until(() -> adapter(works.findViewById(R.id.rv)).getData().size() > 0);
        return works;
    }

    @Test
    public void textWorkUploadLikeAndEdit() throws Exception {
        ActivityDetailsActivity details = activity(1);
        click(details, R.id.tab_2);
        ShangChuanZuoPinActivity2 up = next(details, ShangChuanZuoPinActivity2.class);
        type(up, R.id.activity_title, "闭眼一分钟");
        type(up, R.id.explain, "太短");
        // The explain "太短" is two characters long, so it triggers the five-character minimum. The
        // longer text then passes, and confirm() accepts the publish dialog.
        click(up, R.id.btn);
        untilToast("作品介绍不少于5个字");
        type(up, R.id.explain, "每小时闭眼一分钟，眼睛更舒服");
        click(up, R.id.btn);
        confirm();
        untilToast("发布成功，请等待审核");

        ZuoPinActivity mine = works(up, 0);
        RecyclerView list = mine.findViewById(R.id.rv);
        assertEquals("闭眼一分钟", title(list, 0));
        assertEquals("审核中", ((TextView) row(list, 0).findViewById(R.id.tv_status)).getText().toString());
        row(list, 0).performClick();
        ZuoPinDetailsActivity work = next(mine, ZuoPinDetailsActivity.class);
        // The edit button's visibility is polled, since it changes only after the work's details
        // arrive.
        until(() -> work.findViewById(R.id.bianji).getVisibility() == View.VISIBLE);
        click(work, R.id.tab_3);
        // tab_3 is the like button, and the count of "1" comes back from the server.
        until(() -> "1".contentEquals(((TextView) work.findViewById(R.id.likenum)).getText()));
        // The list opened with flag 1 shows the liked work first.
        assertEquals("闭眼一分钟", title(works(null, 1).findViewById(R.id.rv), 0));

        // Editing reuses the text upload screen with a new title. The server record found by the
        // details intent's id must then carry that title.
        click(work, R.id.bianji);
        ShangChuanZuoPinActivity2 edit = next(work, ShangChuanZuoPinActivity2.class);
        type(edit, R.id.activity_title, "闭眼两分钟");
        click(edit, R.id.btn);
        confirm();
        untilToast("修改成功，请等待审核");
        assertEquals("闭眼两分钟", Server.byId(Server.db.getJSONArray("works"), work.getIntent().getIntExtra("id", 0)).optString("title"));
    }

    @Test
    public void mediaWorkWithImages() throws Exception {
        ActivityDetailsActivity details = activity(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(details, R.id.tab_2);
        // Seeds one older stored entry. The last assertion expects it unchanged, so publishing a
        // new work leaves this list alone.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("CaoGao", "[{\"title\":\"旧稿\"}]").commit();
        ShangChuanZuoPinActivity up = next(details, ShangChuanZuoPinActivity.class);
        type(up, R.id.title, "晨光");
        type(up, R.id.explain, "清晨醒来的第一缕光");
        // Publishing with a title and explain but no cover stops at the cover toast.
        click(up, R.id.btn);
        untilToast("请上传作品封面");
        // GalleryPick.hostPicks is set to one file path before the iv_1 click. The picker hands
        // back this path for the cover, and row 0 of the image list is fetched as it comes in.
        GalleryPick.hostPicks = Collections.singletonList(new File("src/main/res/mipmap-xhdpi/bbb.png").getAbsolutePath());
        click(up, R.id.iv_1);
        row(up.findViewById(R.id.rv), 0);
        click(up, R.id.xuanze);
        // Inserts a video row into MediaStore to get a content URI and its DATA path. This is the
        // file the screen resolves when the pick result arrives.
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        Uri chosen = up.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        Cursor row = up.getContentResolver().query(chosen, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        row.moveToFirst();
        File clip = new File(row.getString(0));
        click(up, R.id.video);
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " video/*", pick.getAction() + " " + pick.getType());
        // The metadata retriever is made to throw for this path. The first result is therefore
        // rejected, and video_de stays GONE.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(clip.getPath()), new IllegalArgumentException());
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(View.GONE, up.findViewById(R.id.video_de).getVisibility());
        // After the reset, a small file is written at the same path and the same pick is delivered
        // again. This time the video is accepted.
        ShadowMediaMetadataRetriever.reset();
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        click(up, R.id.btn);
        untilToast("发布成功，请等待审核");
        ZuoPinActivity mine = works(up, 0);
        assertEquals("晨光", title(mine.findViewById(R.id.rv), 0));
        // Finds the server record by the id of the first row in the user's list. It expects one
        // image, an uploaded cover, an .mp4 movie and a .jpg video thumbnail.
        JSONObject work = Server.byId(Server.db.getJSONArray("works"), ((JSONObject) adapter(mine.findViewById(R.id.rv)).getData().get(0)).optInt("id"));
        assertEquals("清晨醒来的第一缕光", work.optString("explain"));
        assertEquals(1, work.getJSONArray("image").length());
        assertTrue(work.optString("coverimage").contains("/uploads/"));
        assertTrue(work.optString("movie").endsWith(".mp4") && work.optString("videoimg").endsWith(".jpg"));
        assertEquals("[{\"title\":\"旧稿\"}]", pref("CaoGao"));
    }

    @Test
    public void draftWithoutVideoIsPublished() throws Exception {
        Net.server();
        Net.loggedIn("1", "13800000000");
        String bbb = new File("src/main/res/mipmap-xhdpi/bbb.png").getAbsolutePath();
        // The stored entry has a cover and one image, both pointing at a local PNG, and no video.
        // It is the only element of "CaoGao".
        JSONObject draft = new JSONObject().put("id", 2).put("type", 2).put("title", "夜读").put("explain", "灯下闭目养神")
                .put("coverimage", new JSONObject().put("url", bbb)).put("image", new JSONArray().put(new JSONObject().put("url", bbb)));
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("CaoGao", new JSONArray().put(draft).toString()).commit();
        // Opens the media screen in edit mode on a stored entry at caoGaoPosition 0, passing the
        // same JSON as "data".
        ShangChuanZuoPinActivity up = Robolectric.buildActivity(ShangChuanZuoPinActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShangChuanZuoPinActivity.class).putExtra("id", 2).putExtra("xie_xi_data", "{}").putExtra("data", draft.toString())
                .putExtra("isEdit", true).putExtra("isCaoGao", true).putExtra("caoGaoPosition", 0)).setup().get();
        row(up.findViewById(R.id.rv), 0);
        click(up, R.id.btn);
        untilToast("发布成功，请等待审核");
        // Publishing removes the entry at position 0, which leaves an empty array.
        assertEquals("[]", pref("CaoGao"));
    }
}
