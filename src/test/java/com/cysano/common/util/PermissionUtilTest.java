/*
 * Drives PermissionUtil against a Robolectric activity built fresh in setUp, recording each
 * listener call as "granted:code" so results can be compared as text. denyLocation requests
 * location, answers the system request with a denial through UserActions and returns the dialog
 * that then shows. The settings tests set the static market in CommonConfig before clicking,
 * because the button's result depends on it.
 */
package com.cysano.common.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cysano.common.CommonConfig;
import com.cysano.common.R;
import com.cysano.common.interfaces.PermissonCheckResultListener;
import com.cysano.common.permission.dialog.ApplyPermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import www.wm.com.mosaicgraffiti.UserActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PermissionUtil.checkAndRequestPermissions: granted, denied with its dialog, and the dialog's two
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final List<String> results = new ArrayList<>();
    private final PermissonCheckResultListener listener = new PermissonCheckResultListener() {
        @Override
        public void checkResult(boolean isGranted, int requestCode) {
            results.add(isGranted + ":" + requestCode);
        }
    };
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionReportsTrueWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);

        PermissionUtil.checkAndRequestPermissions(activity, LOCATION, 7, listener, true);

        // The code passed in comes back unchanged, and a null last requested permission shows the
        // system was never asked.
        assertEquals("[true:7]", results.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionExplainsItselfAndCancelKeepsDoNotAskAgain() {
        ApplyPermissionDialog dialog = denyLocation(true);
        TextView message = dialog.findViewById(R.id.messageTextView);
        assertEquals("使用该功能需要定位权限,请前往系统设置开启权限以正常使用该功能。", message.getText().toString());
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        // Cancel with the box checked closes the dialog and reports a denial with request code 3.
        dialog.findViewById(R.id.cancel_button).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("[false:3]", results.toString());

        // A second request, denied again, reports false:3 once more, but the latest dialog is
        // still the first one, so no new dialog appeared once the box had been checked.
        PermissionUtil.checkAndRequestPermissions(activity, LOCATION, 3, listener, true);
        UserActions.answerPermissionRequest(activity, false);
        assertEquals("[false:3, false:3]", results.toString());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void goToSettingsOpensTheAppDetailsAndReportsNothing() {
        CommonConfig.sharedCommonConfig.market = "huawei";
        ApplyPermissionDialog dialog = denyLocation(false);
        dialog.findViewById(R.id.ok_button).performClick();

        // For this market the button opens the system app-details screen for this package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
        // No result reaches the listener; the launch flow moves on in onRestart instead.
        assertTrue(results.isEmpty());
    }

    @Test
    public void goToSettingsOnXiaomiOpensNothing() {
        CommonConfig.sharedCommonConfig.market = "xiaomi";
        ApplyPermissionDialog dialog = denyLocation(false);
        dialog.findViewById(R.id.ok_button).performClick();

        // For this market the button starts no activity and still reports nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    private ApplyPermissionDialog denyLocation(boolean shouldShowTip) {
        // Request code 3 is the code the tests expect back in results.
        PermissionUtil.checkAndRequestPermissions(activity, LOCATION, 3, listener, shouldShowTip);
        UserActions.answerPermissionRequest(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The cast fails the test if the latest dialog is of another type.
        return (ApplyPermissionDialog) dialog;
    }
}
