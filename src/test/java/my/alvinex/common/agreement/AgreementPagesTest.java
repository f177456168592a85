/*
 * Starts each agreement activity and checks three things: its public webView field has loaded the
 * matching bundled asset page, that WebView sits first in the web_view_container layout, and the
 * asset opens with a first byte above zero. A second test checks that the privacy dialog stays
 * open when back is pressed.
 */
package my.alvinex.common.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {

    private void assertShows(Class<? extends Activity> type, String page) throws Exception {
        Activity activity = Robolectric.setupActivity(type);
        // The field is read by reflection through getField, so each activity must declare a public
        // field named webView.
        WebView webView = (WebView) activity.getClass().getField("webView").get(activity);
        assertEquals("file:///android_asset/" + page, shadowOf(webView).getLastLoadedUrl());
        // The child at index 0 of the container must be this same WebView instance.
        assertEquals(webView, ((android.view.ViewGroup) activity.findViewById(my.alvinex.common.R.id.web_view_container)).getChildAt(0));
        try (InputStream in = activity.getAssets().open(page)) {
            // read returns -1 for an empty asset, so this also fails on an empty file.
            assertTrue(in.read() > 0);
        }
    }

    @Test
    public void eachAgreementPageShowsItsBundledPage() throws Exception {
        assertShows(UserAgreementActivity.class, "user_agreement.html");
        assertShows(PrivacyAgreementActivity.class, "privacy_policy.html");
        assertShows(PrivacySummaryActivity.class, "privacy_summary.html");
        assertShows(ChildPrivacyActivity.class, "child_privacy.html");
        assertShows(PersonalInfoCollectionActivity.class, "personalinfo_collection.html");
        assertShows(ThirdInfoSharingActivity.class, "third_sharing.html");
    }

    @Test
    public void privacyDialogShowsAndCannotBeCancelled() {
        PrivacyDialog dialog = new PrivacyDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // Back is pressed on the dialog itself, and the dialog must still be showing afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
