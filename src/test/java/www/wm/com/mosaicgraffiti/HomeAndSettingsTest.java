/*
 * Checks the screens around the editor. Each test builds an activity, clicks a view and takes the
 * intent it started next from the shadow, then checks that intent's action, data or target class.
 * Policy pages go through UserActions.assertPolicyPageShows, which opens the started page and
 * reads the address its web view loaded. Two tests differ only in locale: the default run expects
 * the English policy addresses from the shared CommonConfig, and the zh run expects the Chinese
 * ones.
 */
package www.wm.com.mosaicgraffiti;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import com.cysano.common.CommonConfig;
import com.cysano.common.feedback.activity.FeedbackInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, the settings rows and the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {

    @Test
    public void homeOpensThePickedPictureInTheEditorAndOpensSettings() throws IOException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.pickPicture).performClick();
        // Picking a picture goes out as an ACTION_PICK request. The answer comes back through
        // receiveResult below.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4};
        // The shadow content resolver serves these four bytes for the picked URI, so the test can
        // see exactly what the home screen copies.
        shadowOf(home.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(GraffitiViewActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets a file path rather than the URI, and that file holds the picked bytes
        // unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(new File(editor.getStringExtra("imagePath")).toPath()));

        home.findViewById(R.id.settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsRowsOpenTheirTargets() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // getNextStartedActivity takes started intents in order, so each check must follow its own
        // click directly.
        settings.findViewById(R.id.rlJianYi).performClick();
        assertEquals(FeedbackInputActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rlPingJia).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rating row opens the market details page for the app's own package.
        assertEquals(Uri.parse("market://details?id=www.wm.com.mosaicgraffiti"), store.getData());
        settings.findViewById(R.id.rlXieYi).performClick();
        UserActions.assertPolicyPageShows(settings, CommonConfig.sharedCommonConfig.mProtocol_en);
        settings.findViewById(R.id.rlYinSi).performClick();
        UserActions.assertPolicyPageShows(settings, CommonConfig.sharedCommonConfig.mPolicyUrl_en);
        settings.findViewById(R.id.rlPermission).performClick();
        // The permission row opens the system's app details page for this package.
        Intent permissions = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, permissions.getAction());
        assertEquals(Uri.parse("package:www.wm.com.mosaicgraffiti"), permissions.getData());

        // The back arrow finishes the settings screen.
        settings.findViewById(R.id.ivBack).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void settingsOpenTheChinesePagesInChinese() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.rlXieYi).performClick();
        UserActions.assertPolicyPageShows(settings, CommonConfig.sharedCommonConfig.mProtocol_cn);
        settings.findViewById(R.id.rlYinSi).performClick();
        UserActions.assertPolicyPageShows(settings, CommonConfig.sharedCommonConfig.mPolicyUrl_cn);
    }

    @Test
    public void feedbackSendsTheTypedMessageAndRefusesAnEmptyOne() {
        FeedbackInputActivity feedback = Robolectric.buildActivity(FeedbackInputActivity.class).setup().get();
        EditText input = feedback.findViewById(R.id.feedbackEditText);

        // Sending with an empty box shows a toast and starts nothing.
        feedback.findViewById(R.id.sendButton).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        input.setText("More mosaic styles, please");
        feedback.findViewById(R.id.sendButton).performClick();
        // The message is sent through a chooser, with the ACTION_SEND intent wrapped inside as
        // EXTRA_INTENT. The screen closes after sending.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("More mosaic styles, please", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }
}
