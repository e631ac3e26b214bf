/*
 * Coupon redemption screen. A click reads the trimmed code: 23 characters are treated as a Google
 * Play code and lead to the instruction screen, anything else is sent with CouponRequest while the
 * refresh layout shows progress. The request answers through the CouponListener methods:
 * onCouponType starts an in-app purchase, onCouponUntil stores when a premium trial ends and
 * closes, onCouponInvalid marks the field and onError shows the error bar. Each premium state
 * refresh closes the screen.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.coupon;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.CouponRequest;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.Request;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.RefreshLayout;

import java.text.DateFormat;
import java.util.GregorianCalendar;

public class CouponActivity extends BaseActivity implements View.OnClickListener, CouponRequest.CouponListener {

	private EditText couponCodeField;
	private TextView errorText;
	private RefreshLayout refreshLayout;
	private Button redeemButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
        super.initToolbar(savedInstanceState);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        couponCodeField = (EditText) findViewById(R.id.couponActivityCode);
		errorText = (TextView)findViewById(R.id.errorStateBar);
		refreshLayout = (RefreshLayout)findViewById(R.id.swipeRefreshLayout);

		redeemButton = (Button)findViewById(R.id.couponActivityRedeem);
		// Tints the button background in the primary color using multiply mode.
		redeemButton.getBackground().setColorFilter(getResources().getColor(R.color.material_primary), PorterDuff.Mode.MULTIPLY);
		redeemButton.setOnClickListener(this);

		// The error bar stays hidden until setErrorState reports a non-zero state.
		errorText.setVisibility(View.GONE);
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

	private void setLoading(boolean loading) {
		refreshLayout.setRefreshing(loading);
	}

	@Override
	public void refreshPremiumState() {
		super.refreshPremiumState();
		// Every premium refresh closes the screen, whatever the new status is.
		finish();
	}

	@Override
	public void onCouponType(int couponType) {
		setLoading(false);
		
		// Coupon types 2 to 5 each start the purchase of a different lifetime premium product; any
		// other type only ends the loading state.
		switch(couponType) {
		case 2:
			// launch in app purchase 100#
			getBillingManager().launchInAppPurchase(this, "premium_lifetime_100", "coupon");
			break;
		case 3:
			getBillingManager().launchInAppPurchase(this, "premium_lifetime_150", "coupon");
			break;
		case 4:
			getBillingManager().launchInAppPurchase(this, "premium_lifetime_200", "coupon");
			break;
		case 5:
			getBillingManager().launchInAppPurchase(this, "premium_lifetime_500", "coupon");
			break;
		}
	}
	
	@Override
	public void setErrorState(int errorState, int errorCode) {
		super.setErrorState(errorState, errorCode);
		
		// Returns early while the bar has not been looked up yet.
		if(errorText == null) {
			return;
		}
		
		if(errorState == 0) {
			errorText.setVisibility(View.GONE);
		} else {
			errorText.setVisibility(View.VISIBLE);

			// State 0 hides the bar; 2 shows no internet, 3 a server error, and any other value,
			// such as the 5 from onError, an unknown error.
			if(errorState == 2) {
				errorText.setText(R.string.error_no_internet);
			} else if(errorState == 3) {
				errorText.setText(R.string.error_server_error);
			} else {
				errorText.setText(R.string.error_unknown);
			}
		}
	}

	@Override
	public void onError(Request request, int errorCode) {
		setLoading(false);
		// Maps request error codes to states: 1 gives 2, codes 2, 500 or 1100 give 3, and anything
		// else, for example 404, gives 5.
		if(errorCode == 1) {
			setErrorState(2, errorCode);
		} else if(errorCode == 2 || errorCode == 500 || errorCode == 1100) {
			setErrorState(3, errorCode);
		} else {
			setErrorState(5, errorCode);
		}
	}

	@Override
	public void onCouponUntil(long until) {
		// Stores the trial end in milliseconds, then shows it formatted as a date in the default
		// locale.
		getSettings().setPremiumTestActiveUntil(until);

		// show toast
        GregorianCalendar c = new GregorianCalendar();
		c.setTimeInMillis(until);
		String date = DateFormat.getDateInstance().format(c.getTime());

		String text = getString(R.string.have_fun_with_premium, date);
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		
		// finish activity
		finish();
		// finish does not stop this method, so the loading indicator is still turned off.
		setLoading(false);
	}
	
	@Override
	public void onCouponInvalid() {
		// show error
		couponCodeField.setError(getString(R.string.coupon_code_invalid));
		setLoading(false);
	}

	@Override
	public void onClick(View v) {
		String code = couponCodeField.getText().toString().trim();
		
		// Clears any error from an earlier attempt before the new one.
		errorText.setVisibility(View.GONE);
		
		// Exactly 23 characters after trimming sends no request and replaces this screen with the
		// instructions; a 12-character code, for example, goes to the server.
		if(code.length() == 23)	{
			// show google play code instructions
			startActivity(new Intent(this, RedeemGooglePlayCodeInstructionActivity.class));
			finish();
			
		} else {
			setLoading(true);
			
			CouponRequest c = new CouponRequest(getApiClient());
			c.setCouponCode(code);
			c.setListener(this);
			c.execute();
		}
	}
}
