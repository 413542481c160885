/*
 * Draws a single-line, centred tab title that the indicator drives. Its colour flips at once on
 * select and deselect, while onLeave and onEnter scale the text between full size and MIN_SCALE as
 * the scroll progresses.
 */
package com.admin.eyepatch.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A tab title: the selected colour and full size on its page, the normal colour and a smaller
 * size elsewhere, scaling along as the pages scroll.
 */
public class ScaleTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private static final float MIN_SCALE = 0.9f;
    private int normalColor;
    private int selectedColor;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Adds 10dp of horizontal padding and no vertical padding.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Shrinks from 1 toward 0.9 as the page leaves: leavePercent 0.5 gives 0.95.
        scale(1f + (MIN_SCALE - 1f) * leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Grows from 0.9 to 1 as the page enters: enterPercent 0.5 gives 0.95, and 1 gives full
        // size.
        scale(MIN_SCALE + (1f - MIN_SCALE) * enterPercent);
    }

    private void scale(float s) {
        setScaleX(s);
        setScaleY(s);
    }
}
