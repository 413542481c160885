package com.admin.eyepatch;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The host's audio capture limits, which Robolectric's Visualizer leaves to native code (null and 0):
 * use with @Config(shadows = HostVisualizer.class) where the music scene runs.
 */
@Implements(Visualizer.class)
public class HostVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    /**
     * The rate is in milliHertz, so 20000 means 20 captures per second.
     */
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
