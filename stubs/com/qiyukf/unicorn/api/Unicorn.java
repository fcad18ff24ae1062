// Stand-in for the online customer-service SDK, which no registry here serves and whose servers
// can't be reached: a plain dialog stands for its service window.
package com.qiyukf.unicorn.api;

import android.app.AlertDialog;
import android.content.Context;

public class Unicorn {
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage((source.sourceUrl + " " + source.sourceTitle + " " + source.custom).trim())
                .show();
    }
}
