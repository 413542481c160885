/*
 * Stand-in for the small-video-record library's compressor (a native FFmpeg module, not to be had
 * here). With no FFmpeg the video is handed back as it is; the thumbnail is the frame at the
 * configured second when the platform's retriever gives one, else a small blank picture, written
 * as a JPEG into JianXiCamera's video cache folder.
 */
package com.zero.smallvideorecord;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.zero.smallvideorecord.model.LocalMediaConfig;
import com.zero.smallvideorecord.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileOutputStream;

public class LocalMediaCompress {

    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    public OnlyCompressOverBean startCompress() {
        String videoPath = config.getVideoPath();
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime(config.getCaptureThumbnailsTime() * 1000000L);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        File folder = new File(JianXiCamera.getVideoCachePath());
        folder.mkdirs();
        File picture = new File(folder, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new OnlyCompressOverBean(videoPath, picture.getPath());
    }
}
