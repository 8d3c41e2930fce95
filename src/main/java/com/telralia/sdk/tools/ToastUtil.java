/*
 * Shows a message as a long-duration Android toast in the given context.
 */
package com.telralia.sdk.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showLongToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
