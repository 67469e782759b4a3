/*
 * Shows short toasts, from plain text or a string resource id, using the context from
 * MyApplication.getContext() rather than one passed in by the caller.
 */
package com.fenlalix.braincar.utils;

import android.widget.Toast;

import com.fenlalix.braincar.base.MyApplication;

public class ToastUtils {
    public static void makeText(String text){
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(int id){
        Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getResources().getString(id), Toast.LENGTH_SHORT).show();
    }
}
