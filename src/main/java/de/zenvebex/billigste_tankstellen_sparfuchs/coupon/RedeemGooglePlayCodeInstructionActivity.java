/*
 * Tells the user how to redeem a Google Play code; its button starts the in-app purchase flow for
 * the premium product, passing "redeem gp code". When billing reports lifetime premium, checked at
 * creation and on every premium refresh, it shows a success toast and closes.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.coupon;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

public class RedeemGooglePlayCodeInstructionActivity extends BaseActivity implements View.OnClickListener {

	private Button redeemButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_google_play_code_instructions);
        super.initToolbar(savedInstanceState);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		redeemButton = (Button)findViewById(R.id.googlePlayCouponStart);
		redeemButton.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
		redeemButton.setOnClickListener(this);
		
		// Also checked at once, so the screen closes right away if lifetime premium is already
		// owned.
		finishIfPremium();
	}
	
	private void finishIfPremium() {
		if(getBillingManager().hasLifetimePremium()) {
			Toast.makeText(this, R.string.premiumLifetimeSuccessful, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void refreshPremiumState() {
		super.refreshPremiumState();
		finishIfPremium();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Only the redeem button is registered, and the check ignores clicks from any other view.
		if(v == redeemButton) {
			getBillingManager().launchInAppPurchase(this, "de.zenvebex.billigste_tankstellen_sparfuchs.premium", "redeem gp code");
		}
	}
}
