/*
 * Draws one dot per page in a centred row and follows a pager. As a page scrolls, the current dot
 * shrinks and fades to the normal colour while the next one grows and takes the selected colour. A
 * touch maps to a dot index that is passed to the click listener. setCircleCount alone neither
 * remeasures nor redraws; notifyDataSetChanged does both.
 */
package com.admin.eyepatch.ui.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * 圆点指示器：当前页的圆点放大并换成选中色，点击圆点回调其序号
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {
    private int circleCount;
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;
    private int position;
    private float offset;
    private final float minRadius, maxRadius, spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private OnCircleClickListener circleClickListener;

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    public ScaleCircleNavigator(Context context) {
        super(context);
        // Sizes are in dp: radius 3 to 5 and an 8 gap, which at density 2 is 6, 10 and 16 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        minRadius = 3 * density;
        maxRadius = 5 * density;
        spacing = 8 * density;
    }

    public void setCircleCount(int count) {
        circleCount = count;
    }

    public void setNormalCircleColor(int color) {
        normalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        selectedCircleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void notifyDataSetChanged() {
        // Goes back to the first dot when the count has shrunk below the current position.
        if (position >= circleCount) {
            position = 0;
            offset = 0;
        }
        requestLayout();
        invalidate();
    }

    private float step() {
        return 2 * maxRadius + spacing;
    }

    private float left() {
        // Gives the left edge of the first dot by centring a row that is count * step - spacing
        // wide. For example, with a step of 36 (density 2), width 200 and three dots: (200 - 108 +
        // 16) / 2 = 54, giving centres 64, 100 and 136.
        return (getWidth() - circleCount * step() + spacing) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (circleCount * step()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * maxRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            // f is how selected a dot is: the current dot gets 1 - offset, the next one (wrapping
            // to dot 0 after the last) gets offset, and the others 0. With offset 0.25 at density
            // 2, the radii are 6 + 4 * 0.75 = 9 and 6 + 4 * 0.25 = 7 pixels.
            float f = i == position ? 1 - offset : i == (position + 1) % circleCount ? offset : 0;
            paint.setColor((Integer) argbEvaluator.evaluate(f, normalCircleColor, selectedCircleColor));
            canvas.drawCircle(left() + maxRadius + i * step(), cy, minRadius + (maxRadius - minRadius) * f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && circleClickListener != null && circleCount > 0) {
            // Adding half a gap splits the space between dots evenly. With the numbers above, x =
            // 85 gives (85 - 54 + 8) / 36 = 1.08, so dot 1; the result is then clamped to
            // 0..count-1.
            int index = (int) ((event.getX() - left() + spacing / 2) / step());
            circleClickListener.onClick(Math.max(0, Math.min(circleCount - 1, index)));
            performClick();
        }
        // Consumes every event, because a view that ignores ACTION_DOWN never receives the
        // ACTION_UP.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Guards the modulo below against a zero count.
        if (circleCount == 0) return;
        this.position = position % circleCount;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0f, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
