/*
 * Supplies the rows of the billing screen: premium feature rows, optionally framed by a
 * scroll-down button header and a price-plan footer. Whether the frame appears is recomputed from
 * the premium flag and the current SKU whenever either is set. When the frame is shown, feature
 * positions are shifted by one.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.util.ArrayList;

class BillingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<PremiumFeature> features;
	private String option1Price, option2Price, option3Price, option4Price;
	// header (scroll-down button) and footer (price plans) are shown
	private boolean showHeaderFooter = false;
	private BillingActivity activity;
	private LayoutInflater inflater;
	private String currentSku;
	private boolean premium;

	public BillingAdapter(BillingActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Maps an adapter position to a feature index. Example: with header and footer and eight
	 * features, positions 1 to 8 give features 0 to 7.
	 */
	public PremiumFeature getFeature(int position) {
		if (showHeaderFooter) {
			position--;
		}
		return features.get(position);
	}

	public void addFeature(PremiumFeature feature) {
		if (features == null) {
			features = new ArrayList<>();
		}
		features.add(feature);
		notifyDataSetChanged();
	}

	public void setCurrentSku(String currentSku) {
		this.currentSku = currentSku;
		// The frame is hidden only for a premium user with no SKU. Neither setter notifies the
		// view, so the caller must refresh the adapter afterwards.
		showHeaderFooter = !premium || currentSku != null;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
		showHeaderFooter = !premium || currentSku != null;
	}

	public void setOption1Price(String option1Price) {
		this.option1Price = option1Price;
	}

	public void setOption2Price(String option2Price) {
		this.option2Price = option2Price;
	}

    public void setOption3Price(String option3Price) {
        this.option3Price = option3Price;
    }

    public void setOption4Price(String option4Price) {
        this.option4Price = option4Price;
    }

	@Override
	public int getItemCount() {
		// Adds two for header and footer; with no features added yet, the count is two or zero.
		int offset = 0;
		if (showHeaderFooter) {
            offset = 2;
		}
		if (features == null) {
			return offset;
		} else {
			return features.size() + offset;
		}
	}

	@Override
	public int getItemViewType(int position) {
        // The header is type 2 at position 0, the footer is type 3 at the last position, and
        // everything else is type 1. With eight features and the frame shown, position 0 gives 2,
        // positions 1 to 8 give 1, and position 9 gives 3.
        if (position == 0 && showHeaderFooter) {
            return 2;
        } else if (position + 1 == getItemCount() && showHeaderFooter) {
            return 3;
        } else {
            return 1;
        }
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only feature and price-plan holders are bound; the header holder is left as created.
		if (holder instanceof PremiumFeatureViewHolder) {
			((PremiumFeatureViewHolder) holder).bind(getFeature(position), position);
		} else if (holder instanceof PricePlanViewHolder) {
			PricePlanViewHolder pricePlanViewHolder = (PricePlanViewHolder) holder;
            // The extra footer button requires both that the billing manager allows donations and
            // that app campaign 1000 is active.
            boolean showAvoidFwtyButton = activity.getBillingManager().shouldShowDonate() && activity.getSettings().getActiveAppCampaigns().contains(1000);
			pricePlanViewHolder.bind(option1Price, option2Price, option3Price, option4Price, currentSku, premium, showAvoidFwtyButton);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.billing_button_scroll_down, parent, false);
            return new ChoosePriceButtonViewHolder(view, activity);
        } else if (viewType == 3) {
			View view = inflater.inflate(R.layout.billing_footer, parent, false);
			return new PricePlanViewHolder(view, activity);
		} else {
			View view = inflater.inflate(R.layout.item_premium_feature, parent, false);
			return new PremiumFeatureViewHolder(activity, view);
		}
	}
}
