/*
 * Builds a toast, places it at the given gravity with zero x and y offsets, and shows it in one
 * call.
 */
package com.branobex.allcityxiaomi.utiles;

import android.content.Context;
import android.widget.Toast;

public class ToastUtiles {
    public static void makeToast(Context context, int gravity, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
