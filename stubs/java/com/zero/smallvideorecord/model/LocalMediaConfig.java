/*
 * Stand-in for the small-video-record library's compression settings (a native FFmpeg module, not to
 * be had here). Buidler is the library's own spelling, as the app calls it.
 */
package com.zero.smallvideorecord.model;

public class LocalMediaConfig {

    private String videoPath;
    private int captureThumbnailsTime;
    private AutoVBRMode mode;
    private int framerate;

    public String getVideoPath() {
        return videoPath;
    }

    /** Seconds into the video for the thumbnail. */
    public int getCaptureThumbnailsTime() {
        return captureThumbnailsTime;
    }

    public static class Buidler {
        private final LocalMediaConfig config = new LocalMediaConfig();

        public Buidler setVideoPath(String videoPath) {
            config.videoPath = videoPath;
            return this;
        }

        public Buidler captureThumbnailsTime(int seconds) {
            config.captureThumbnailsTime = seconds;
            return this;
        }

        public Buidler doH264Compress(AutoVBRMode mode) {
            config.mode = mode;
            return this;
        }

        public Buidler setFramerate(int framerate) {
            config.framerate = framerate;
            return this;
        }

        public LocalMediaConfig build() {
            return config;
        }
    }
}
