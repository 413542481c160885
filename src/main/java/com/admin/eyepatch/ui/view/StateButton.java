/*
 * Draws a button with white text and a plain-colour background that changes with its state. Each
 * colour setter rebuilds the whole state list, so the new colour applies at once.
 */
package com.admin.eyepatch.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button whose background colour follows its state: normal, pressed, and not enabled.
 */
public class StateButton extends AppCompatButton {

    private int normalBackgroundColor = 0xffb04b87;
    private int pressedBackgroundColor = 0xff8e3a6c;
    private int unableBackgroundColor = 0xffcccccc;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text colour is set once here, and the background setters never change it.
        setTextColor(0xffffffff);
        updateBackground();
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        updateBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        updateBackground();
    }

    public void setUnableBackgroundColor(int color) {
        unableBackgroundColor = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the disabled colour is listed
        // first and wins even while pressed. The empty state set, listed last, catches every other
        // case.
        background.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(unableBackgroundColor));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedBackgroundColor));
        background.addState(new int[]{}, new ColorDrawable(normalBackgroundColor));
        setBackground(background);
    }
}
