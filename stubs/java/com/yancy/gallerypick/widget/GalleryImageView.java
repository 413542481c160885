/* Stand-in for GalleryPick's thumbnail view (com.yancy.gallerypick, not served here): a plain ImageView. */
package com.yancy.gallerypick.widget;

import android.content.Context;
import android.widget.ImageView;

public class GalleryImageView extends ImageView {

    public GalleryImageView(Context context) {
        super(context);
    }
}
