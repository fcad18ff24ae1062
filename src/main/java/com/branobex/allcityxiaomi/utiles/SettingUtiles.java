/*
 * Static helpers for a screen's window and resources: one sets the status bar color, and the other
 * holds the font scale of the context's Resources at 1.
 */
package com.branobex.allcityxiaomi.utiles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class SettingUtiles {
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Returns the context's resources with the font scale held at 1, so the system font size does
     * not resize the screen's text.
     */
    public static Resources getResources(Context context) {
        Resources res = context.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration config = new Configuration(res.getConfiguration());
            config.fontScale = 1;
            // This changes the Resources object in place, so later reads through it also see scale
            // 1. The copied configuration keeps every other setting.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
}
