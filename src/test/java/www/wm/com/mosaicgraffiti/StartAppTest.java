/*
 * Starts the app the way Android does. The launcher activity is found by resolving a MAIN/LAUNCHER
 * intent against the package, not named in the test, and is built with that intent. The first
 * launch is answered as a user would: agree to the policy, then grant three permission requests in
 * turn. After that the splash must have started MainActivity and be finishing, and the home screen
 * built from that intent must show its pick-picture button.
 */
package www.wm.com.mosaicgraffiti;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.cysano.common.CommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher activity as Android starts it, the first launch answered as a user
 * would, and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherAnswersFirstLaunchAndOpensHome() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued answer: policy version 1, exit on disagreement.
        server.enqueue(new MockResponse().setBody("{\"policyCode\":1,\"isExitWhenDisagreePrivacyPolicy\":true}"));
        server.start();
        CommonConfig.sharedCommonConfig.remoteCommonConfigUrl = server.url("/config").toString();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // setPackage limits resolution to this app, so the match is its own launcher activity.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);
        // The class is loaded by the resolved name, so the test follows whichever activity the
        // manifest marks as the launcher.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // Each pass grants the next pending request, so three passes answer all three.
        for (int i = 0; i < 3; i++) {
            UserActions.answerPermissionRequest(splash, true);
        }

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.findViewById(R.id.pickPicture).isShown());
        server.shutdown();
    }
}
