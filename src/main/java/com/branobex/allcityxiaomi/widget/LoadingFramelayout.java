/*
 * Construction passes only the context to FrameLayout and adds no child views.
 */
package com.branobex.allcityxiaomi.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty layer over the screen; with no background and no click handling it leaves what lies
 * below visible and touchable.
 */
public class LoadingFramelayout extends FrameLayout {
    public LoadingFramelayout(Context context, int type) {
        super(context);
    }
}
