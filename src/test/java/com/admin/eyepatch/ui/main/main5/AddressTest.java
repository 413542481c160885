/*
 * Tests the address list and the add/edit form against the stub server and its in-memory store
 * Server.db. Addresses are added through the form and its region popup, then edited, made default
 * and deleted from the list. The tests check both the rows on screen and what the server stored
 * for user 501. A separate test opens the list with flag 2, where tapping a row broadcasts the
 * chosen address and closes the screen. The last test checks the form's name and phone validation.
 */
package com.admin.eyepatch.ui.main.main5;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        Net.server();
    }

    /** The row of a list at a position, laid out as on screen. */
    static View row(RecyclerView rv, int position) {
        // Fixed exact sizes force a measure and layout so the holders get bound. Without them
        // findViewHolderForAdapterPosition returns null and reading itemView would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * -1 means no adapter has been set yet, so it is not confused with a loaded but empty list of
     * 0.
     */
    private static int rows(ActivityController<OrderAddressActivity> list) {
        RecyclerView rv = list.get().findViewById(R.id.rv);
        return rv.getAdapter() == null ? -1 : ((BaseQuickAdapter) rv.getAdapter()).getData().size();
    }

    private static void reload(ActivityController<OrderAddressActivity> list, int count) {
        // The adapter is saved before pause and resume so the wait can require a new adapter
        // object. An old list that happens to have the same count cannot pass the check.
        RecyclerView before = list.get().findViewById(R.id.rv);
        RecyclerView.Adapter old = before.getAdapter();
        list.pause().resume();
        until(() -> before.getAdapter() != old && rows(list) == count);
    }

    /** Opens the region picker once the regions are loaded. */
    private static RecyclerView picker(AddOrderAddressActivity form) {
        // A one-element array lets the lambda hand the found list back. The click is retried on
        // each check, because the regions load asynchronously and the popup's list has no adapter
        // until they arrive.
        RecyclerView[] picker = new RecyclerView[1];
        until(() -> {
            click(form, R.id.aAddress);
            picker[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
            return picker[0].getAdapter() != null;
        });
        return picker[0];
    }

    /** Fills the form: the region by the picker (first province, city and area), then saves. */
    private static void save(AddOrderAddressActivity form, String name, String phone, String street) {
        RecyclerView picker = picker(form);
        // Three clicks on row 0 pick a province, a city and an area in turn; the resulting address
        // line is asserted later.
        for (int level = 0; level < 3; level++) {
            row(picker, 0).performClick();
        }
        type(form, R.id.et_name, name);
        type(form, R.id.et_phone, phone);
        type(form, R.id.et_dizhi2, street);
        click(form, R.id.btn);
        // A successful save closes the form, so the wait ends on isFinishing.
        until(form::isFinishing);
    }

    @Test
    public void addEditSetDefaultAndDelete() throws Exception {
        Net.loggedIn("501", "13850100000");
        ActivityController<OrderAddressActivity> list = Robolectric.buildActivity(OrderAddressActivity.class).setup();
        // The new user 501 starts with 0 addresses.
        until(() -> rows(list) == 0);
        click(list.get(), R.id.add);
        save(next(list.get(), AddOrderAddressActivity.class), "张三", "13850100001", "科技园2号");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        click(list.get(), R.id.add);
        save(next(list.get(), AddOrderAddressActivity.class), "李四", "13850100002", "科技园3号");
        reload(list, 2);
        RecyclerView rv = list.get().findViewById(R.id.rv);
        // The address line joins the three region names and the street, separated by single
        // spaces.
        assertEquals("广东省 深圳市 南山区 科技园2号", ((TextView) row(rv, 0).findViewById(R.id.tv_3)).getText().toString());

        // Checking the second row's box must make it the default in the store and clear the flag
        // on the first entry.
        row(rv, 1).findViewById(R.id.cb).performClick();
        until(() -> stored(1).optInt("isdefault") == 1 && stored(0).optInt("isdefault") == 0);

        row(rv, 1).findViewById(R.id.tv_edit).performClick();
        AddOrderAddressActivity edit = next(list.get(), AddOrderAddressActivity.class);
        assertEquals("李四", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
        type(edit, R.id.et_name, "王五");
        RecyclerView picker = picker(edit);
        row(picker, 1).performClick(); // a province only, then the picker is closed
        picker.getRootView().findViewById(R.id.dis).performClick();
        click(edit, R.id.btn);
        until(edit::isFinishing);
        // The edit stores the province picked before the popup was closed.
        assertEquals("广东省", stored(1).optString("province"));
        reload(list, 2);
        assertEquals("王五", ((TextView) row(rv, 1).findViewById(R.id.tv_1)).getText().toString());

        row(rv, 0).findViewById(R.id.deleted).performClick();
        // The delete asks for confirmation, and only the positive button removes the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> rows(list) == 1);
        // After row 0 is deleted, the renamed entry is the first of user 501's stored addresses;
        // revicever is the key as the store holds it.
        assertEquals("王五", stored(0).optString("revicever"));
    }

    @Test
    public void pickingForAnOrderBroadcastsTheAddress() {
        Net.loggedIn("1", "13800000000");
        String[] sent = new String[1];
        // The receiver listens on the local action json and keeps the extra of the same name, so
        // the test can read what the list sent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = intent.getStringExtra("json");
            }
        }, new IntentFilter("json"));
        // With flag 2 the list is in picking mode: the edit strip ll_et is hidden and tapping a
        // row finishes the screen.
        OrderAddressActivity pick = Robolectric.buildActivity(OrderAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderAddressActivity.class).putExtra("flag", 2)).setup().get();
        RecyclerView rv = pick.findViewById(R.id.rv);
        until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.ll_et).getVisibility());
        row(rv, 0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pick.isFinishing());
        assertTrue(sent[0].contains("科技园1号"));
    }

    @Test
    public void badNameOrPhoneIsRefused() {
        // Nothing is saved on either click: the empty name is reported first, then the short phone
        // number, and the form stays open.
        AddOrderAddressActivity form = Robolectric.buildActivity(AddOrderAddressActivity.class).setup().get();
        type(form, R.id.et_phone, "13850100003");
        click(form, R.id.btn);
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_phone, "12345");
        click(form, R.id.btn);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    /** The user 501's address at this index in the server's store. */
    private static JSONObject stored(int index) {
        JSONArray all = Server.db.optJSONArray("addresses");
        for (int i = 0; i < all.length(); i++) {
            // Only user 501's entries are counted. index-- compares before it decrements, so index
            // 1 skips one match and returns the second. If there are too few matches the method
            // returns null.
            if (all.optJSONObject(i).optString("userid").equals("501") && index-- == 0) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }
}
