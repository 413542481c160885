/*
 * Rescales the pt unit so that a design drawn designWidth pt wide fills the screen width. activate
 * adjusts the application's display metrics once, then each activity's metrics as it is created.
 * Activities created before activate runs keep their old values.
 */
package com.admin.eyepatch.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class DensityHelper {

    private final Application application;
    private final float designWidth;

    /**
     * designWidth is the width of the design drawings in pt: once activated, that many pt fill
     * the screen's width in the application and in every activity.
     */
    public DensityHelper(Application application, float designWidth) {
        this.application = application;
        this.designWidth = designWidth;
    }

    public void activate() {
        resetDensity(application.getResources().getDisplayMetrics());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                resetDensity(activity.getResources().getDisplayMetrics());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * xdpi becomes widthPixels * 72 / designWidth. A 1080-pixel-wide screen with designWidth 360
     * gets xdpi 216, so 1pt is 3 pixels and 360pt spans 1080 pixels. The metrics object is changed
     * in place.
     */
    private void resetDensity(DisplayMetrics metrics) {
        // 1pt is xdpi / 72 pixels.
        metrics.xdpi = metrics.widthPixels / designWidth * 72f;
    }
}
