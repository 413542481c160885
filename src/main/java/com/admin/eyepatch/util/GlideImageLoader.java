/*
 * Loads banner images with Glide, using one drawable both as the placeholder while loading and as
 * the image shown when loading fails.
 */
package com.admin.eyepatch.util;

import android.content.Context;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    //自定义Glide图片加载器
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A null context skips the load entirely, so the ImageView keeps whatever it already
        // showed.
        if (context != null) {
            Glide.with(context)
                    .load(path)
                    .apply(new RequestOptions().
                            error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image))
                    .into(imageView);
        }
    }
}
