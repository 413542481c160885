/*
 * Stand-in for the small-video-record library (a native FFmpeg module, not to be had here):
 * it keeps the video cache folder the app sets.
 */
package com.zero.smallvideorecord;

public class JianXiCamera {

    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void initialize(boolean debug, String logPath) {
    }
}
