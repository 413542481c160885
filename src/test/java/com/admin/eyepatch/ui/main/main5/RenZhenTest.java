/*
 * Robolectric tests of RenZhenActivity's entry form for the logged-in user. open sets up the
 * server and logs in the given uid before building the screen, so each screen loads that user's
 * entry; the first test clears user 1's entry in Server.db, fills and submits the form, then opens
 * the screen again to see the saved values shown. choose drives the list dialogs that pick
 * nationality and occupation.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class RenZhenTest {

    private static RenZhenActivity open(String uid) {
        Net.server();
        Net.loggedIn(uid, "13800000000");
        return Robolectric.buildActivity(RenZhenActivity.class).setup().get();
    }

    /** Clicks a row of the list dialog that a click on the view opened. */
    private static void choose(RenZhenActivity a, int id, int row) {
        // Kept so the wait below cannot be met by a dialog left over from an earlier choose; only
        // a new, showing dialog counts.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, id);
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Net.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), row).performClick();
    }

    private static String text(RenZhenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void submitsEntryAndShowsItAgain() throws Exception {
        Net.server();
        Server.db.getJSONObject("entries").remove("1");
        RenZhenActivity a = open("1");
        // The form is filled only after item_sex has gone, a state the screen reaches on its own
        // after opening.
        until(() -> a.findViewById(R.id.item_sex).getVisibility() == View.GONE);
        type(a, R.id.et_name, "李四");
        type(a, R.id.et_sfz, "123456789012345678");
        // Nationality row 1 turns the number field's label into 护照编号, which is why a
        // passport-style number later replaces the 18-digit one.
        choose(a, R.id.tv_guoji, 1);
        assertEquals("护照编号", text(a, R.id.tv_idCard));
        choose(a, R.id.tv_zhiye, 2);
        ((RadioButton) a.findViewById(R.id.nv)).setChecked(true);
        type(a, R.id.date, "1990-05-06");
        type(a, R.id.et_sfz, "TR1234567");
        type(a, R.id.et_phone, "13900001111");
        type(a, R.id.et_email, "li@example.com");
        click(a, R.id.btn);
        untilToast("提交成功");
        assertTrue(a.isFinishing());

        RenZhenActivity again = open("1");
        // Fields fill in after the saved entry loads, so the check waits on the name before
        // reading the rest; rows 1 and 2 of the dialogs read back as 日本 and 设计师.
        until(() -> text(again, R.id.et_name).equals("李四"));
        assertEquals("日本", text(again, R.id.tv_guoji));
        assertEquals("设计师", text(again, R.id.tv_zhiye));
        assertEquals("1990-05-06", text(again, R.id.date));
        assertTrue(((RadioButton) again.findViewById(R.id.nv)).isChecked());
    }

    @Test
    public void wrongIdNumberIsRefused() {
        RenZhenActivity a = open("2");
        type(a, R.id.et_name, "王五");
        type(a, R.id.et_sfz, "110105194912310021");
        click(a, R.id.btn);
        untilToast("请填写正确的身份证号");
    }
}
