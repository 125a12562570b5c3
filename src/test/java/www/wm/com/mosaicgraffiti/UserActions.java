package www.wm.com.mosaicgraffiti;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does outside the app's own views: the system's permission screen, a link in a text,
 * a page that the app opens.
 */
public final class UserActions {

    private UserActions() {
    }

    /**
     * Answers the system's permission screen, and hands the result back the way Android does.
     */
    public static void answerPermissionRequest(Activity activity, boolean granted) {
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent request = shadowActivity.getNextStartedActivity();
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        shadowActivity.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    public static void clickLink(TextView textView, String linkText) {
        Spanned text = (Spanned) textView.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(linkText)) {
                span.onClick(textView);
                return;
            }
        }
        throw new AssertionError("no link " + linkText + " in " + text);
    }

    /**
     * Opens the policy page that the activity started last and checks the address it shows.
     */
    public static void assertPolicyPageShows(Activity activity, String url) {
        Intent page = shadowOf(activity).getNextStartedActivity();
        Activity pageActivity = Robolectric.buildActivity(PrivacyPolicyWebActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) pageActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
