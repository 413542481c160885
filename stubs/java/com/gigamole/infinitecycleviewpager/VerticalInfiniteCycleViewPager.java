/*
 * Stand-in for InfiniteCycleViewPager's vertical pager (com.gigamole.infinitecycleviewpager, not served
 * here): the app only sets its adapter, so it is a plain ViewPager of the cards.
 */
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * This stub swipes sideways, unlike the library's pager, which swipes vertically.
 */
public class VerticalInfiniteCycleViewPager extends ViewPager {

    public VerticalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
