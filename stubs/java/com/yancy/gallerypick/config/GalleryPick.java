/*
 * Stand-in for GalleryPick's picker (com.yancy.gallerypick, not served here). The photo gallery is the
 * host's: `open` hands back the paths set in hostPicks (what the user picks there). A single pick
 * returns the first; a multiple pick returns the paths already chosen plus the new ones, up to the
 * config's maximum. With nothing picked the user has cancelled. Crop is not done: the picked file
 * is handed back as it is.
 */
package com.yancy.gallerypick.config;

import android.app.Activity;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.ArrayList;
import java.util.List;

public class GalleryPick {

    /** The paths the host's gallery user picks; set by the host (a test or the start runner). */
    public static List<String> hostPicks = new ArrayList<>();

    private static final GalleryPick instance = new GalleryPick();
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    public void open(Activity activity) {
        IHandlerCallBack callBack = galleryConfig.iHandlerCallBack;
        // All callbacks run inside open before it returns, unlike GalleryPick, which reports later
        // from its picker screen.
        callBack.onStart();
        List<String> picks = hostPicks == null ? new ArrayList<String>() : hostPicks;
        if (picks.isEmpty()) {
            callBack.onCancel();
            callBack.onFinish();
            return;
        }
        List<String> result = new ArrayList<>();
        if (galleryConfig.multiSelect) {
            result.addAll(galleryConfig.pathList);
            for (String path : picks) {
                if (result.size() < galleryConfig.maxSize && !result.contains(path)) {
                    result.add(path);
                }
            }
        } else {
            result.add(picks.get(0));
        }
        callBack.onSuccess(result);
        callBack.onFinish();
    }
}
