/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview, not served here): an ImageView that
 * zooms with a pinch by plain view scaling (1x to 3x); a tap still reaches its click listener.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private boolean scaling;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // This stub only scales the view, with no panning or double-tap zoom, both of
                // which the library's PhotoView has.
                float scale = Math.max(1f, Math.min(3f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
            scaling = true;
        }
        if (scaling) {
            // a pinch is no tap: the click handling sees it cancelled
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
