package com.admin.eyepatch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogUtil {

    /**
     * The progress indicator styles a loading dialog can show.
     */
    public static final Integer[] INDICATORS = {android.R.attr.progressBarStyle,
            android.R.attr.progressBarStyleLarge, android.R.attr.progressBarStyleSmall,
            android.R.attr.progressBarStyleInverse};

    /**
     * A loading dialog with an indicator (null for the first) and a message; it is not
     * cancelled by a touch outside.
     */
    public static Dialog createLoadingDialog(Context context, String message, Integer indicator) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // The style attribute is passed as defStyleAttr of the progress bar.
        layout.addView(new ProgressBar(context, null, indicator == null ? INDICATORS[0] : indicator));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // Only outside touches are blocked; Back can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showDialog(Dialog dialog) {
        // Null, already showing and finishing-activity cases are skipped, so a dialog never opens
        // over an activity that is closing.
        if (dialog != null && !dialog.isShowing() && !isFinishing(dialog.getContext())) {
            dialog.show();
        }
    }

    /**
     * Dismisses the dialog on the main thread, whichever thread calls it.
     */
    public static void closeDialog(Dialog dialog, Context context) {
        if (dialog == null) {
            return;
        }
        // The dismissal is always posted, even from the main thread, so it runs later and its
        // checks are made at that time.
        new Handler(Looper.getMainLooper()).post(() -> {
            // It is the context passed in that is checked for finishing, not the dialog's own.
            if (dialog.isShowing() && !isFinishing(context)) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A dialog with a title and a message (either may be null) and a cancel and a confirm
     * button, each shown only when its text is given.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  String cancelText, String confirmText,
                                                  DialogInterface.OnClickListener onCancel,
                                                  DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, onCancel);
        }
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, onConfirm);
        }
        // The dialog is only created; the caller must call show().
        return builder.create();
    }

    private static boolean isFinishing(Context context) {
        // A context that is not an Activity never counts as finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
