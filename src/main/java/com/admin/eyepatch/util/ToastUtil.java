/*
 * Shows a message as an Android toast using the application context, with either long or short
 * display duration.
 */
package com.admin.eyepatch.util;

import android.widget.Toast;

import com.admin.eyepatch.MyApplication;

public class ToastUtil {
    public static void showMsg(String msg){
        Toast toast = Toast.makeText(MyApplication.getContext(),msg,Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Same as showMsg but with the short toast duration.
     */
    public static void showMsgShort(String msg){
        Toast toast = Toast.makeText(MyApplication.getContext(),msg,Toast.LENGTH_SHORT);
        toast.show();
    }
}
