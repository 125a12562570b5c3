/*
 * Calls showPrivacyPolicyDialog on a Robolectric activity after setting only the Preferences
 * values each case needs, and records the callback's calls as "sure" and "cancel" in order. Values
 * a test leaves unset are read at their Preferences defaults: first launch true, agreement false,
 * exit on disagree true and both versions 1. The preferences come from getSharedPreference, so
 * init must have run when the application started.
 */
package com.cysano.common.util;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cysano.common.R;
import com.cysano.common.permission.dialog.PolicyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of showPrivacyPolicyDialog: first launch, a newer remote version, exit on disagree
 * required or not, and the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommonConfigUtilTest {

    private final List<String> callbacks = new ArrayList<>();
    private final RemoteCommonConfigUtil.RemoteCommonConfigCallback callback = new RemoteCommonConfigUtil.RemoteCommonConfigCallback() {
        @Override
        public void onSure() {
            callbacks.add("sure");
        }

        @Override
        public void onCancel() {
            callbacks.add("cancel");
        }
    };
    private FragmentActivity activity;
    private Preferences preferences;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        preferences = Preferences.getSharedPreference();
    }

    @Test
    public void firstLaunchShowsNothingAndTakesTheAgreementForTheRemoteVersion() {
        preferences.setIsPrivacyPolicyAgree(true);
        preferences.setRemotePrivacyPolicyVersion(3);

        // On the first launch with agreement already given, sure comes at once and no dialog
        // shows.
        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(activity, false, callback);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[sure]", callbacks.toString());
        // The first-launch flag is cleared and the local version takes the remote 3, so the next
        // launch does not count 3 as newer.
        assertFalse(preferences.isFirstLauncher());
        assertEquals(3, preferences.getLocalPrivacyPolicyVersion());
    }

    @Test
    public void newerVersionWithExitRequiredKeepsTheDialogUntilAgreed() {
        preferences.setIsFirstLauncher(false);
        preferences.setIsPrivacyPolicyAgree(true);
        // Remote 2 is above the local default of 1, so the dialog appears and no callback runs
        // until the user answers.
        preferences.setRemotePrivacyPolicyVersion(2);

        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(activity, false, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(callbacks.isEmpty());

        // Exit on disagree is true by default, so disagree keeps the dialog up, shows the disagree
        // notice with the app name and reports cancel.
        dialog.findViewById(R.id.disagree).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.disagree_info, "Mosaic Graffiti"), ShadowToast.getTextOfLatestToast());
        assertEquals("[cancel]", callbacks.toString());

        // Agree closes the dialog, reports sure and stores the remote version as local, along with
        // the update agreement.
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[cancel, sure]", callbacks.toString());
        assertEquals(2, preferences.getLocalPrivacyPolicyVersion());
        assertTrue(preferences.isPrivacyPolicyUpdateAgree());
    }

    @Test
    public void notAgreedWithoutExitRequiredAsksOnEveryLaunch() {
        preferences.setIsFirstLauncher(false);
        // With exit not required and agreement still false by default, the policy dialog with the
        // tips_message4 text appears even though the versions are equal.
        preferences.setIsExitWhenDisagreePrivacyPolicy(false);

        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(activity, false, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDialog);
        assertEquals(activity.getString(R.string.tips_message4), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Here disagree closes the dialog and reports cancel.
        dialog.findViewById(R.id.disagree).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("[cancel]", callbacks.toString());
    }

    @Test
    public void updateDialogShowsItsOwnMessageOrCallsNothing() {
        preferences.setIsFirstLauncher(false);
        preferences.setIsPrivacyPolicyAgree(true);

        // Passing true while the versions are equal shows nothing and calls neither method.
        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(activity, true, callback);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(callbacks.isEmpty());

        // Once the remote version is 2, the same call shows the dialog with the tips_message3
        // text.
        preferences.setRemotePrivacyPolicyVersion(2);
        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(activity, true, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tips_message3), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
