/*
 * Narrows the requested permissions to those not yet granted. It reports success at once when none
 * are missing, or else asks the system for the rest under request code 100. The activity must
 * forward its onRequestPermissionsResult here, and this class then tells the stored callback pass
 * or forbid. The one shared instance keeps only the latest callback, so a second check made before
 * the first answer arrives replaces the listener that is told.
 */
package com.branobex.allcityxiaomi.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that are not granted yet and reports the outcome.
 */
public class PermissionsUtils {
    private static final PermissionsUtils instance = new PermissionsUtils();
    private final int mRequestCode = 100;
    /**
     * Overwritten by every chekPermissions call and read only when a result with code 100 arrives.
     */
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        return instance;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), mRequestCode);
        }
    }

    /**
     * An empty result means the request was cancelled, which counts as refused.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode) {
            return;
        }
        // Starts true only if there is at least one result, then any denial turns it false:
        // {GRANTED, DENIED} gives forbid, and so does an empty array.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mPermissionsResult.passPermissons();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
