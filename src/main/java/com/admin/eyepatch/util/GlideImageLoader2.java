/*
 * Adapts Glide to the gallery picker's ImageLoader interface by loading a path into a
 * GalleryImageView, with one drawable as both placeholder and error image.
 */
package com.admin.eyepatch.util;

import android.app.Activity;
import android.content.Context;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

public class GlideImageLoader2 implements ImageLoader {

    @Override
    public void displayImage(Activity activity, Context context, String path, final GalleryImageView galleryImageView, int width, int height) {
        // The activity, width and height arguments are not passed on, so Glide sizes the request
        // from the target view.
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions().
                        error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image))
                .into(galleryImageView);
    }

    /**
     * Left empty, so a request to clear memory does not touch Glide's cache.
     */
    @Override
    public void clearMemoryCache() {

    }

}
