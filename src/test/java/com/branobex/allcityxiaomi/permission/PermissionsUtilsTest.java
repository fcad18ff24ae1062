/*
 * Robolectric tests of PermissionsUtils as MainActivity uses it: launch asks for four permissions,
 * only ungranted ones are requested, and results forwarded through MainActivity's
 * onRequestPermissionsResult reach the callback. Outcome appends one word per callback, so the
 * order of outcomes is checked as a single string. Grants and denials are made on the
 * application's shadow, and the activity's permission checks read them from there.
 */
package com.branobex.allcityxiaomi.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import com.branobex.allcityxiaomi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilsTest {
    static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS};
    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;

    static class Outcome implements PermissionsUtils.IPermissionsResult {
        String said = "";

        public void passPermissons() {
            said += "pass ";
        }

        public void forbitPermissons() {
            said += "forbid ";
        }
    }

    @Test
    public void launchAsksForTheFourPermissions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing granted, MainActivity's launch requests all four permissions in this order.
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void onlyMissingPermissionsAreAskedForAndNoneWhenAllAreGranted() {
        // With camera granted beforehand, only the other three are requested, in their original
        // order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(ALL[0], ALL[2], ALL[3]),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Once all four are granted, chekPermissions calls pass at once and makes no new request,
        // so the last request is still the same object.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        Outcome outcome = new Outcome();
        PermissionsUtils.getInstance().chekPermissions(activity, ALL, outcome);
        assertEquals("pass ", outcome.said);
        assertSame(before, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void resultsReachTheCallerThroughTheActivity() {
        // Granted at launch so that no request of MainActivity's own is pending, then withdrawn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denying all four after launch makes the next chekPermissions request every one of them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ALL);
        Outcome outcome = new Outcome();
        PermissionsUtils.getInstance().chekPermissions(activity, ALL, outcome);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;

        // All granted gives pass, and one denial gives forbid.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{GRANTED, GRANTED, GRANTED, GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{GRANTED, DENIED, GRANTED, GRANTED});
        // A different request code is ignored and adds nothing, while an empty result gives
        // forbid; together these make "pass forbid forbid ".
        activity.onRequestPermissionsResult(request.requestCode + 1, asked, new int[]{GRANTED, GRANTED, GRANTED, GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[0]);
        assertEquals("pass forbid forbid ", outcome.said);
    }
}
