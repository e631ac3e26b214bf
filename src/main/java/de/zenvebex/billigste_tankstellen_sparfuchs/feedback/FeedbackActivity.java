/*
 * Shows a screen of six tinted buttons that each lead out of the app: a web FAQ page, a prefilled
 * feedback mail (two buttons do this), sharing, the store listing, and a premium screen opened
 * through inherited helpers. onCreate binds the buttons and registers the activity as their single
 * click listener, so onClick tells them apart by comparing the clicked view against the stored
 * fields. The toolbar's Up button closes the screen.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Filled in onCreate; onClick compares views by identity against these, so they must be set
     * before any click can arrive.
     */
    private Button writeMailButton, faqButton, shareButton, rateButton, premiumButton, writeMailButton2;

    @Override
    public void onClick(View view)
    {
        // Only the FAQ branch fills this, and every other branch returns early, so the
        // startActivity call at the end of the method runs for the FAQ page alone.
        Intent i = null;
        if (view == faqButton)
        {
            Uri webpage = Uri.parse("http://www.app.example/faq");
            i = new Intent(Intent.ACTION_VIEW, webpage);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else if (view == writeMailButton || view == writeMailButton2)
        {
            // Stays empty when the package lookup fails, so the mail then opens with an empty body
            // instead of not opening at all.
            String commentText = "";
            try
            {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The body is three newlines, a "--" line, then "Version " followed by the
                // installed versionName, which leaves room above the footer for the user's text.
                commentText = "\n\n\n--\nVersion " + info.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            // ACTION_SENDTO with a mailto URI restricts the handlers to mail apps; the subject and
            // the version footer travel as extras.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "android@app.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Android-App");
            emailIntent.putExtra(Intent.EXTRA_TEXT, commentText);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(emailIntent);
                // The thank-you toast appears only when an activity was found for the intent;
                // otherwise the catch shows the no-mail-app message.
                Toast.makeText(this, R.string.feedback_toast, Toast.LENGTH_LONG).show();
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(this, R.string.noMailAppFound, Toast.LENGTH_LONG).show();
            }
            return;
        }
        else if (view == shareButton)
        {
            super.shareApp();
            return;
        }
        else if (view == rateButton)
        {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try
            {
                // The market: scheme opens an installed store app; when no app handles it, the
                // catch retries with the store's https page, which a browser can open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            }
            catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return;
        }
        else if (view == premiumButton)
        {
            super.openPremium();
            return;
        }
        else
        {
            return;
        }
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        super.initToolbar(savedInstanceState);

        writeMailButton = (Button) findViewById(R.id.feedbackWriteMail);
        faqButton = (Button) findViewById(R.id.feedbackFAQ);
        shareButton = (Button) findViewById(R.id.feedbackShare);
        rateButton = (Button) findViewById(R.id.feedbackRate);
        premiumButton = (Button) findViewById(R.id.feedbackPremium);
        writeMailButton2 = (Button) findViewById(R.id.feedbackWriteMail2);

        writeMailButton.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
        faqButton.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
        rateButton.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
        premiumButton.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
        writeMailButton2.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);

        writeMailButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        premiumButton.setOnClickListener(this);
        writeMailButton2.setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
