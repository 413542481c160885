/* Stand-in for InfiniteCycleViewPager's transform listener (com.gigamole.infinitecycleviewpager, not served here). */
package com.gigamole.infinitecycleviewpager;

import android.view.View;

public interface OnInfiniteCyclePageTransformListener {

    void onPreTransform(View page, float position);

    void onPostTransform(View page, float position);
}
