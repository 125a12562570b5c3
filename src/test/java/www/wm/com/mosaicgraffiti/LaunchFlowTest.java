/*
 * Runs TunXunSplashActivity through its launch paths against a local MockWebServer at the remote
 * config address. Every request gets the current remoteConfig string, so a test can change the
 * answer before a fetch. Its policy code becomes the stored remote policy version, and its exit
 * flag decides what disagreeing does. Preferences and CommonConfig are shared across the process,
 * so each test sets the state it relies on: first-launch and agreement flags, granted permissions,
 * or a newer policy fetched by launchAfterPolicyUpdate.
 */
package www.wm.com.mosaicgraffiti;

import android.Manifest;
import android.app.Dialog;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cysano.common.CommonConfig;
import com.cysano.common.permission.dialog.PolicyDialog;
import com.cysano.common.permission.dialog.PrivacyPolicyDialog;
import com.cysano.common.util.Preferences;
import com.cysano.common.util.RemoteCommonConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch flow through TunXunSplashActivity: privacy policy, remote config, permissions, home.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /**
     * Started before each test and shut down after it.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Read on every request, so assigning it changes the next answer. The default is policy
     * version 1 with exit on disagreement.
     */
    private String remoteConfig = "{\"policyCode\":1,\"isExitWhenDisagreePrivacyPolicy\":true}";

    @Before
    public void startConfigServer() throws IOException {
        // A dispatcher, unlike queued responses, answers however many requests a test makes.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(remoteConfig);
            }
        });
        server.start();
        // MockWebServer picks its port at start, so the shared config address is reset in every
        // test.
        CommonConfig.sharedCommonConfig.remoteCommonConfigUrl = server.url("/config").toString();
    }

    @After
    public void stopConfigServer() throws IOException {
        server.shutdown();
    }

    @Test
    @Config(qualifiers = "zh")
    public void firstLaunchInChineseShowsThePolicyUntilAgreed() {
        TunXunSplashActivity splash = Robolectric.buildActivity(TunXunSplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog);
        TextView message = dialog.findViewById(R.id.message);
        // The zh qualifier selects the Chinese dialog text. The message must hold its fixed
        // greeting, and the permission list must show three rows.
        assertTrue(message.getText().toString().contains("欢迎使用马赛克涂鸦"));
        RecyclerView permissions = dialog.findViewById(R.id.permissionRv);
        assertEquals(3, permissions.getAdapter().getItemCount());
        // Both links are clickable spans in the message, and each opens its policy page at the
        // Chinese address.
        UserActions.clickLink(message, "用户协议");
        UserActions.assertPolicyPageShows(splash, CommonConfig.sharedCommonConfig.mProtocol_cn);
        UserActions.clickLink(message, "隐私政策");
        UserActions.assertPolicyPageShows(splash, CommonConfig.sharedCommonConfig.mPolicyUrl_cn);

        // On a first launch, disagreeing shows a toast, keeps the dialog up and requests no
        // permission.
        dialog.findViewById(R.id.disagree).performClick();
        assertEquals("同意《用户协议》和《隐私政策》后才能使用马赛克涂鸦。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // Agreeing closes the dialog, stores the agreement and starts the permission requests with
        // READ_PHONE_STATE.
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Preferences.getSharedPreference().getIsPrivacyPolicyAgree());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        // A non-first launch with the policy agreed and every permission granted leaves the splash
        // nothing to ask.
        Preferences.getSharedPreference().setIsFirstLauncher(false);
        Preferences.getSharedPreference().setIsPrivacyPolicyAgree(true);
        grantAll();

        TunXunSplashActivity splash = Robolectric.buildActivity(TunXunSplashActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackFromThePermissionSettingsGoesOnWithTheNextPermission() {
        Preferences.getSharedPreference().setIsFirstLauncher(false);
        Preferences.getSharedPreference().setIsPrivacyPolicyAgree(true);
        // The shared market value is set before launch. With it, a denied permission is followed
        // by a dialog whose OK button opens the app details settings.
        CommonConfig.sharedCommonConfig.market = "huawei";
        ActivityController<TunXunSplashActivity> controller = Robolectric.buildActivity(TunXunSplashActivity.class).setup();
        TunXunSplashActivity splash = controller.get();

        UserActions.answerPermissionRequest(splash, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Leaving for settings and coming back is driven as pause, stop, restart, start, resume.
        // On resume the splash goes on to WRITE_EXTERNAL_STORAGE.
        controller.pause().stop().restart().start().resume();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void remoteConfigIsKeptAndItsNewPolicyIsAskedForOnTheNextLaunch() throws Exception {
        TunXunSplashActivity splash = launchAfterPolicyUpdate();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agree).performClick();

        // Agreeing to the newer policy raises the local version to 2 and lets the launch go home.
        assertEquals(2, Preferences.getSharedPreference().getLocalPrivacyPolicyVersion());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingWithTheNewPolicyClosesItWhenExitIsNotRequired() throws Exception {
        TunXunSplashActivity splash = launchAfterPolicyUpdate();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.disagree).performClick();

        // With the exit flag false, disagreeing only closes the dialog. The local version stays 1
        // and home still opens.
        assertFalse(dialog.isShowing());
        assertEquals(1, Preferences.getSharedPreference().getLocalPrivacyPolicyVersion());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBrokenConfigAnswerIsIgnoredAndTheStoredValuesStay() throws Exception {
        // An exception on the fetch's worker thread would not fail the test, so a default handler
        // collects any such exceptions for the check below.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // An HTML error page and an empty body, neither of them a config object.
            for (String answer : new String[] {"<html>502 Bad Gateway</html>", ""}) {
                remoteConfig = answer;
                RemoteCommonConfigUtil.getInstance().getRemoteCommonConfig(CommonConfig.sharedCommonConfig.remoteCommonConfigUrl);
                // Blocks until the server has the request, so the wait below starts only once the
                // call is under way.
                server.takeRequest();
                // OkHttp names its worker after the call while the call runs.
                String worker = "OkHttp " + server.url("/");
                while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith(worker))) {
                    Thread.sleep(20);
                }
            }
        } finally {
            // Restored in finally so the collecting handler does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        assertEquals(Collections.emptyList(), crashes);
        // Neither broken answer moved the stored remote version from 1.
        assertEquals(1, Preferences.getSharedPreference().getRemotePrivacyPolicyVersion());
    }

    /**
     * An earlier launch agreed to version 1; the remote config now says 2, exit not required.
     */
    private TunXunSplashActivity launchAfterPolicyUpdate() throws InterruptedException {
        Preferences preferences = Preferences.getSharedPreference();
        preferences.setIsFirstLauncher(false);
        preferences.setIsPrivacyPolicyAgree(true);
        grantAll();
        // The newer policy: version 2, exit not required.
        remoteConfig = "{\"policyCode\":2,\"isExitWhenDisagreePrivacyPolicy\":false}";

        // Fetching before the splash is built leaves the new values stored, as an earlier launch
        // would have.
        RemoteCommonConfigUtil.getInstance().getRemoteCommonConfig(CommonConfig.sharedCommonConfig.remoteCommonConfigUrl);
        // The main looper is not idled here, so the value is stored by another thread. The loop
        // sleeps in 50 ms steps, up to about 5 s, until version 2 appears.
        for (int i = 0; i < 100 && preferences.getRemotePrivacyPolicyVersion() != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, preferences.getRemotePrivacyPolicyVersion());
        assertFalse(preferences.isExitWhenDisagreePrivacyPolicy());

        TunXunSplashActivity splash = Robolectric.buildActivity(TunXunSplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A newer policy shows PolicyDialog, not the first-launch PrivacyPolicyDialog.
        assertTrue(dialog instanceof PolicyDialog);
        assertTrue(dialog.isShowing());
        return splash;
    }

    private static void grantAll() {
        // Granted through the application's shadow, so a launch already finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
