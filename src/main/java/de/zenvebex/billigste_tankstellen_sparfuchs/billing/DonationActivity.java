/*
 * Lets the user pick one of three donation sizes with radio buttons, and starts the matching
 * one-time in-app purchase when the next button is pressed.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

public class DonationActivity extends BaseActivity implements View.OnClickListener {
	private RadioButton gummyBearOption;
	private RadioButton beerOption;
	private RadioButton curryOption;
	private Button nextButton;

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			// Starts from the smallest product key, which matches the gummy-bear option checked in
			// onCreate; beer or curry replace it, and the activity name is passed as the purchase
			// source.
			String key = "de.zenvebex.billigste_tankstellen_sparfuchs.spende_1";
			if (beerOption.isChecked()) {
				key = "de.zenvebex.billigste_tankstellen_sparfuchs.spende_2.5";
			} else if (curryOption.isChecked()) {
				key = "de.zenvebex.billigste_tankstellen_sparfuchs.spende_5";
			}
			getBillingManager().launchInAppPurchase(this, key, getActivityName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);
		super.initToolbar(savedInstanceState);

		gummyBearOption = (RadioButton) findViewById(R.id.donationGummyBear);
		beerOption = (RadioButton) findViewById(R.id.donationBeer);
		curryOption = (RadioButton) findViewById(R.id.donationCurry);

		TextView thanksText = (TextView) findViewById(R.id.donationThanks);
		LinearLayout donationGroup = (LinearLayout) findViewById(R.id.donationGroup);

		// Pre-selects the smallest donation so the default key in onClick matches a visible
		// choice.
		gummyBearOption.setChecked(true);
		nextButton = (Button) findViewById(R.id.donationNext);
		nextButton.setOnClickListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; other items go to BaseActivity.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
