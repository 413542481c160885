/*
 * Stand-in for InfiniteCycleViewPager's horizontal pager (com.gigamole.infinitecycleviewpager, not served
 * here): a ViewPager whose pages shrink as they move off centre, with the transform listener called
 * around each page's transform. Positions are the adapter's own, so getRealItem is the current item.
 */
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    private OnInfiniteCyclePageTransformListener transformListener;

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (transformListener != null) {
                    transformListener.onPreTransform(page, position);
                }
                float scale = 1f - 0.2f * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
                if (transformListener != null) {
                    transformListener.onPostTransform(page, position);
                }
            }
        });
    }

    public void setOnInfiniteCyclePageTransformListener(OnInfiniteCyclePageTransformListener listener) {
        this.transformListener = listener;
    }

    public int getRealItem() {
        return getCurrentItem();
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
