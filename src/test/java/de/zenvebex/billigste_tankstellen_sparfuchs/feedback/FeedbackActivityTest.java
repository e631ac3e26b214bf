/*
 * Taps each button of the feedback screen and inspects the intent it started: a mail draft with
 * subject and version text, the FAQ link, a share chooser, the premium screen and the store rating
 * page. The second half changes what the package manager resolves. It then checks that rating
 * falls back to the web page and that a toast appears when no mail app exists. click is the shared
 * step for every button: tap it, then take the next started activity.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.billing.BillingActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void buttonsOpenMailFaqShareRateAndPremium() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        Intent mail = click(activity, R.id.feedbackWriteMail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("android@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback Android-App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Version 2.0"));
        assertEquals("http://www.app.example/faq", click(activity, R.id.feedbackFAQ).getDataString());
        // The share button starts a wrapper intent, so the SEND action is found inside its
        // EXTRA_INTENT rather than on the started intent itself.
        assertEquals(Intent.ACTION_SEND, click(activity, R.id.feedbackShare)
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals(BillingActivity.class.getName(), click(activity, R.id.feedbackPremium).getComponent().getClassName());

        String market = "market://details?id=" + activity.getPackageName();
        assertEquals(market, click(activity, R.id.feedbackRate).getDataString());
        // Without a store app the same page opens on the web.
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        // With activity checking on, only registered intents resolve. The web page does, while the
        // market link and the mail intent do not, which selects the fallbacks checked next.
        shadowOf(TestSupport.app()).checkActivities(true);
        assertEquals(web, click(activity, R.id.feedbackRate).getDataString());
        // Without a mail app the screen stays and says so.
        assertNull(click(activity, R.id.feedbackWriteMail));
        assertEquals("Keine E-Mail-App gefunden", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns null when the tap started no activity, which the mail check relies on.
     */
    private static Intent click(FeedbackActivity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
