package com.admin.eyepatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.Server;

/** Test helpers: the server stand-in, and driving screens as a user does. */
public final class Net {

    /**
     * The app's broadcast bus empty, as in a new process: LocalBroadcastManager is a static
     * singleton that outlives a test, and screens earlier tests left open (never destroyed) would
     * still hear this test's broadcasts (ShengKongActivity resets a zero timer to 15 minutes,
     * QueRenDingDanActivity answers a WeChat pay result).
     */
    public static void freshBus() {
        try {
            // LocalBroadcastManager is reached by its private static field name. If a library
            // update renames it, every test fails here with AssertionError.
            java.lang.reflect.Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
            bus.setAccessible(true);
            // With the instance cleared, the next getInstance builds an empty one.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the server calls of earlier tests finish and drops their answers: they belong to
     * screens of a test that is over, and would otherwise reach this test's main looper.
     */
    private static void dropEarlierAnswers() {
        // Waits at most 15 s, polling every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && callsRunning()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // OkGo hands answers to the main thread through this Handler, so clearing its messages
        // drops the ones already queued.
        com.lzy.okgo.OkGo.getInstance().getDelivery().removeCallbacksAndMessages(null);
    }

    private static boolean callsRunning() {
        // A call counts as running while a thread named "okgo" has a frame in
        // com.lzy.okgo.request; idle pool threads have none.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().equals("okgo")) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.lzy.okgo.request")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts the server stand-in (once per JVM), on a fresh broadcast bus with no answer of an
     * earlier test's calls pending.
     */
    public static void server() {
        // Answers are dropped before the bus reset so that no leftover answer can broadcast on the
        // new bus.
        dropEarlierAnswers();
        freshBus();
        try {
            Server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; the app's calls answer on other threads. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper runs before each check because answers from other threads are only
            // delivered by posts to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The latest toast goes into the failure message to show where the flow stopped.
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void untilToast(String text) {
        // Only the latest toast is compared, so a matching toast replaced by a later one is
        // missed.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Work posted by the click handler runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity this one starts, checks its class and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The start can follow a server answer, so this waits rather than checking once.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent must name its component; an implicit intent fails here with
        // NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks an item of the list dialog shown last (a picker) and confirms it. */
    public static void pick(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No row view is passed; the index serves as both position and id.
        dialog.getListView().performItemClick(null, index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded test user in, as the login screens save it. */
    public static void loggedIn(String uid, String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("Userid", uid).putString("Phone", phone).putBoolean("IS_LOGIN", true).commit();
    }

    /**
     * The main screen as the app opens it once the privacy notice was accepted, on tab n (1 shop,
     * 2 community, 3 devices, 4 cart, 5 me), with the permissions it asks for granted.
     */
    public static MainActivity main(int tab) {
        // With isShowHintPop false the privacy notice is not shown again.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putBoolean("isShowHintPop", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This also gives the main screen a fresh broadcast bus.
        Ble.stack();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 is unused so tab numbers start at 1.
        click(main, new int[]{0, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5}[tab]);
        return main;
    }

    public static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getString(key, null);
    }

    /** The row view at the adapter position (headers count), laid out as a screen would. */
    public static View row(RecyclerView list, int position) {
        // Width is exactly 720 and height at most 4000, so rows past 4000 px get no holder and
        // throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, Math.max(list.getMeasuredHeight(), 4000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
