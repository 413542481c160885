/*
 * Edits a profile for user 501, who is seeded in Server.db and logged in before each test. The
 * test changes the birth date through the date dialog, the name, the gender and the avatar. The
 * avatar comes from a temp file queued in GalleryPick.hostPicks, with the needed permissions
 * granted. After saving it checks the Name and Tou preferences, then opens a new screen to see the
 * values loaded back.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.pref;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class GeRenXinXiTest {

    @Before
    public void setUp() throws Exception {
        Net.server();
        // An empty avatar lets the first load show the old name before any upload.
        Server.db.getJSONArray("users").put(new JSONObject().put("id", 501).put("mobile", "13800000501")
                .put("username", "老名字").put("avatar", ""));
        Net.loggedIn("501", "13800000501");
    }

    @Test
    public void changedProfileShowsAgainWhenReopened() throws Exception {
        GeRenXinXiActivity info = Robolectric.buildActivity(GeRenXinXiActivity.class).setup().get();
        until(() -> "老名字".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
        // DatePickerDialog months are zero-based, so updateDate(1990, 2, 15) picks March and the
        // reopened screen shows 1990-03-15.
        click(info, R.id.dateSelect);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 2, 15);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        type(info, R.id.name, "新名字");
        click(info, R.id.nan);
        // A three-byte temp file serves as the picked image; its path is queued before the avatar
        // click and cleared right after it.
        File photo = File.createTempFile("tou", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        GalleryPick.hostPicks.add(photo.getPath());
        // Camera and storage permissions are granted so the avatar click goes ahead without a
        // prompt.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.tou);
        GalleryPick.hostPicks.clear();
        click(info, R.id.btn);
        until(info::isFinishing);
        assertEquals("新名字", pref("Name"));
        // After the upload, the stored avatar path contains /uploads/.
        assertTrue(pref("Tou").contains("/uploads/"));

        // A new activity loads the profile from the server again instead of reusing the edited
        // views.
        GeRenXinXiActivity again = Robolectric.buildActivity(GeRenXinXiActivity.class).setup().get();
        until(() -> "新名字".equals(((TextView) again.findViewById(R.id.name)).getText().toString()));
        assertEquals("1990-03-15", ((TextView) again.findViewById(R.id.date)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.nan)).isChecked());
    }
}
