/*
 * Shows the premium sales screen: a RecyclerView of premium features framed by a scroll-down
 * header and a price-plan footer, plus a bar that describes the current premium state. Prices and
 * premium status come from the BillingManager provided by BaseActivity. onBillingUpdate and
 * refreshPremiumState push them into the BillingAdapter and rebuild the state bar. Purchases start
 * from the adapter's rows or from a deep link, and the extra_from value read in onCreate is passed
 * along as the source of purchases and analytics hits.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.campaigns.TankTalerActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

import java.util.List;

public class BillingActivity extends BaseActivity implements
		View.OnClickListener,
		BillingManager.InventoryListener {
	private TextView premiumStateView;
    private PremiumFeature routeFeature;
    private PremiumFeature priceHistoryFeature;
    private PremiumFeature lsdFeature;
	private PremiumFeature priceAlarmFeature;
    private PremiumFeature profileFeature;
	private PremiumFeature adFreeFeature;
    private PremiumFeature newFeature;
    private PremiumFeature supportFeature;
	private RecyclerView recyclerView;
	private BillingAdapter adapter;
	private SmoothLinearLayoutManager layoutManager;
	private String source;

	/**
	 * Every analytics hit from this screen describes the same single product, built fresh each
	 * time.
	 */
	private com.google.android.gms.analytics.ecommerce.Product buildPremiumProduct() {
		com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product();
		product.setId("premium");
		product.setName("Premium-Version");
		return product;
	}

	/**
	 * Feeds the premium flag and SKU to the adapter, which uses both to decide whether its header
	 * and footer appear, then rebuilds the state bar. A premium user with no SKU gets the
	 * unlimited text and the test SKU gets the trial text. The four option SKUs show their
	 * matching price, and any other SKU shows the subscription text with an empty price.
	 */
	private void updatePremiumState() {
		boolean premiumUnlocked = getBillingManager().hasAnyPremium();
		boolean hasLifetime = getBillingManager().hasLifetimePremium();

		String sku = getBillingManager().getPremiumSku();
        adapter.setPremium(premiumUnlocked);
		adapter.setCurrentSku(sku);
		adapter.notifyDataSetChanged();

		if (premiumUnlocked) {
			premiumStateView.setVisibility(View.VISIBLE);
			if (sku == null) {
				premiumStateView.setText(R.string.premiumStatePremiumUnlimited);
			} else if (sku.equals("premium-test-abo")) {
				premiumStateView.setText(getString(R.string.premiumStateNonGPTrial));
			} else {
				String price = "";
				if (sku.equals("premium_option_4")) {
					price = getBillingManager().getLargePrice();
				} else if (sku.equals("premium_option_3")) {
					price = getBillingManager().getLongPrice();
				} else if (sku.equals("premium_option_2")) {
					price = getBillingManager().getMediumPrice();
				} else if (sku.equals("premium_option_1")) {
					price = getBillingManager().getShortPrice();
				}
				premiumStateView.setText(getString(R.string.premiumStateAbo, price));
			}
		} else {
			premiumStateView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles view intents whose first path segment is lifetime by starting the in-app purchase at
	 * once, passing the full data string as source; any other path only opens the screen.
	 */
	private void handleDeepLink() {
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Uri data = getIntent().getData();
			List<String> params = data.getPathSegments();
			System.out.println(getIntent().getDataString());
			if (params.size() > 0 && params.get(0).equals("lifetime")) {
				getBillingManager().launchInAppPurchase(this, "de.zenvebex.billigste_tankstellen_sparfuchs.premium", getIntent().getDataString());
			}
		}
	}

	@Override
	public void onBillingUpdate() {
		// Refreshes all four plan prices in the adapter and then the premium state whenever
		// billing data changes.
		super.onBillingUpdate();
		adapter.setOption1Price(getBillingManager().getShortPrice());
		adapter.setOption2Price(getBillingManager().getMediumPrice());
		adapter.setOption3Price(getBillingManager().getLongPrice());
		adapter.setOption4Price(getBillingManager().getLargePrice());
		adapter.notifyDataSetChanged();
		updatePremiumState();
	}

	@Override
	public void refreshPremiumState() {
		super.refreshPremiumState();
		updatePremiumState();
	}

	/**
	 * The last adapter position is the price-plan footer only while the adapter shows header and
	 * footer; otherwise this scrolls to the last feature.
	 */
	public void scrollToPricePlans() {
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
	}

	/**
	 * Lifetime premium is bought as a one-time in-app product, unlike startPurchase, which
	 * launches a subscription.
	 */
	public void launchLifetimePurchase() {
        getBillingManager().launchInAppPurchase(this, "de.zenvebex.billigste_tankstellen_sparfuchs.premium", source);
	}

    public void openTankTaler() {
        Intent i = new Intent(this, TankTalerActivity.class);
        startActivity(i);
    }

	public void reloadPurchases() {
		// Passes this activity, which implements InventoryListener, to the purchase query.
		getBillingManager().queryPurchases(this);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
		super.initToolbar(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Source label for analytics and purchase calls; it is null when the starting intent set
		// no extra_from.
		source = getIntent().getStringExtra("extra_from");

		routeFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_route_title), getString(R.string.billing_activity__feature_description_route_description), R.drawable.ic_map_black_48dp, R.drawable.feature_route);
		priceHistoryFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_pricehistory_title), getString(R.string.billing_activity__feature_description_pricehistory_description), R.drawable.ic_timeline_black_48dp, R.drawable.feature_preisverlauf);

		lsdFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_lsd_title), getString(R.string.billing_activity__feature_description_lsd_description), R.drawable.ic_euro_48dp, R.drawable.feature_lsd);
		priceAlarmFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_pricealarm_title), getString(R.string.billing_activity__feature_description_pricealarm_description), R.drawable.ic_alarm_black_48dp, R.drawable.feature_preisalarm);

		profileFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_profile_title), getString(R.string.billing_activity__feature_description_profile_description), R.drawable.ic_directions_car_white_48dp, R.drawable.feature_fahrzeugprofile);

		adFreeFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_adfree_title), getString(R.string.billing_activity__feature_description_adfree_description), R.drawable.ic_cancel_black_48dp);

		newFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_new_title), getString(R.string.billing_activity__feature_description_new_description), R.drawable.ic_fiber_new_black_48dp);

		supportFeature = new PremiumFeature(getString(R.string.billing_activity__feature_description_support_title), getString(R.string.billing_activity__feature_description_support_description), R.drawable.ic_tag_faces_black_48dp, R.drawable.feature_support);

		premiumStateView = (TextView)findViewById(R.id.premiumStateBar);

		recyclerView = (RecyclerView) findViewById(R.id.billingRecyclerView);
		layoutManager = new SmoothLinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new BillingAdapter(this);
		// Runs before any feature is added, so the adapter already knows whether to reserve header
		// and footer positions; premiumStateView and adapter must exist by this point.
		updatePremiumState();

		adapter.addFeature(routeFeature);
		adapter.addFeature(priceHistoryFeature);
		adapter.addFeature(lsdFeature);
		adapter.addFeature(priceAlarmFeature);
		adapter.addFeature(profileFeature);
		adapter.addFeature(adFreeFeature);
        adapter.addFeature(newFeature);
        adapter.addFeature(supportFeature);

		adapter.setOption1Price(getBillingManager().getShortPrice());
		adapter.setOption2Price(getBillingManager().getMediumPrice());
		adapter.setOption3Price(getBillingManager().getLongPrice());
        adapter.setOption4Price(getBillingManager().getLargePrice());
		// The adapter is attached only after features and prices are in place, so the first layout
		// already has complete rows.
		recyclerView.setAdapter(adapter);

		setTitle("");

		// check for deep links
		handleDeepLink();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen; other items go to BaseActivity.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onInventoryLoaded(List<com.android.billingclient.api.g> inappPurchases, List<com.android.billingclient.api.g> subsPurchases) {
		// A null list counts as zero purchases in the toast.
		int inCount = 0;
		if (inappPurchases != null) {
			inCount = inappPurchases.size();
		}
		int subCount = 0;
		if (subsPurchases != null) {
			subCount = subsPurchases.size();
		}
		Toast.makeText(this, getString(R.string.refreshedPurchaseHistoryResult, inCount, subCount), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.android.gms.analytics.HitBuilders.HitBuilder<com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder> builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
		// Logs an impression of the premium product under the source label each time the screen
		// becomes visible.
		builder.addImpression(buildPremiumProduct(), source);
		getAnalytics().send(builder.build());
	}

    /**
     * Records a product click for analytics on every tap, then expands or collapses the row only
     * for features that have a big image.
     */
    public void onFeatureClicked(PremiumFeature feature, int position) {
        com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("click");
        productAction.setProductActionList(source);
        com.google.android.gms.analytics.HitBuilders.HitBuilder<com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder> eventBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        eventBuilder.addProduct(buildPremiumProduct());
        eventBuilder.setProductAction(productAction);
        getAnalytics().send(eventBuilder.build());

        if (feature.hasBigImage()) {
            feature.setToggled(!feature.isToggled());
            adapter.notifyItemChanged(position);
        }
    }

	/**
	 * Starts a subscription purchase for the given SKU, tagged with the source label.
	 */
	public void startPurchase(String sku) {
		getBillingManager().launchSubscription(this, sku, source);
	}
}
