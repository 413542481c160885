package com.admin.eyepatch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.admin.eyepatch.ui.login.GuideActivity;
import com.admin.eyepatch.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start runner (README: mvn test -Pstart): starts the server stand-in and the app as the
 * launcher would, lets the main looper run, follows each activity it starts (through the guide),
 * visits the main screen's five tabs (the seeded user logged in for the cart and "me" tabs) and
 * saves a screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /**
     * The path is relative to the working directory, which under Maven is the module root.
     */
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        stubserver.Server.start();
        screens.mkdirs();
        // The host: the user grants what the app asks for, and the Bluetooth stack is there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ble.stack();
        // The launch intent comes from the manifest's launcher activity, as a tap on the icon
        // would start it.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Each pass saves one screen, so a chain of screens that never reaches MainActivity stops
        // after 10.
        while (next != null && shot < 10) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Two simulated seconds let delayed work run, such as a timer that starts the next
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            save(activity, activity.getClass().getSimpleName());
            // The guide moves on only from its start button, which the runner reaches by jumping
            // to page 2.
            if (activity instanceof GuideActivity) {
                ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2);
                shadowOf(Looper.getMainLooper()).idle();
                activity.findViewById(R.id.btn_start).performClick();
            }
            // getNextStartedActivity returns null when nothing was started, which also ends the
            // loop.
            next = activity instanceof MainActivity ? null : shadowOf(activity).getNextStartedActivity();
        }
        // The tabs are visited only when the chain ended on the main screen.
        if (!(activity instanceof MainActivity)) {
            return;
        }
        // The login is saved after the start chain, so the start screens saw a logged-out user.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("Userid", "1").putString("Phone", "13800000000").putString("Name", "13800000000")
                .putString("nickname", "null").putBoolean("IS_LOGIN", true).commit();
        int[] tabs = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Server answers come on other threads, so the runner idles, sleeps, then idles again
            // to deliver what arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(activity, "tab" + (i + 1));
        }
    }

    private void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Width and height are at least 1 because createBitmap rejects 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Files are numbered in visit order, for example "3-GuideActivity.png".
        File png = new File(screens, ++shot + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + png);
    }
}
