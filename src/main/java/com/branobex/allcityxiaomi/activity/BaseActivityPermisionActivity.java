package com.branobex.allcityxiaomi.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivityPermisionActivity extends FragmentActivity {
}
