/*
 * Stand-in for AndroidPicker's OptionPicker (cn.qqtheme.framework, not served here): an AlertDialog
 * with the options as a single-choice list and cancel/confirm buttons; confirm reports the chosen
 * index and item. The wheel's looks (divider, shadow, offset, cycling) have no list counterpart.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class OptionPicker {

    private final Activity activity;
    private final List<String> items;
    private int selectedIndex;
    private int textSize = 16;
    private int cancelTextColor;
    private int submitTextColor;
    private int height;
    private boolean canceledOnTouchOutside = true;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setDividerRatio(float ratio) {
    }

    public void setShadowColor(int color, int alpha) {
    }

    public void setOffset(int offset) {
    }

    public void setCycleDisable(boolean cycleDisable) {
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** An index outside the list leaves the first item selected. */
    public void setSelectedIndex(int index) {
        selectedIndex = index >= 0 && index < items.size() ? index : 0;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final int[] chosen = {selectedIndex};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.select_dialog_singlechoice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(adapter, chosen[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = which;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chosen[0] < 0 || chosen[0] >= items.size()) {
                            return;
                        }
                        selectedIndex = chosen[0];
                        if (listener != null) {
                            listener.onOptionPicked(selectedIndex, items.get(selectedIndex));
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        if (cancelTextColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
        }
        if (submitTextColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitTextColor);
        }
        if (height > 0) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    public abstract static class OnOptionPickListener {
        public abstract void onOptionPicked(int index, String item);
    }
}
