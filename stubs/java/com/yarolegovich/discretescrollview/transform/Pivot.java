/* Stand-in for DiscreteScrollView's pivot choices (com.yarolegovich.discretescrollview, not served here). */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum X {
        CENTER;

        void apply(View view) {
            view.setPivotX(view.getWidth() * 0.5f);
        }
    }

    public enum Y {
        BOTTOM;

        void apply(View view) {
            view.setPivotY(view.getHeight());
        }
    }
}
