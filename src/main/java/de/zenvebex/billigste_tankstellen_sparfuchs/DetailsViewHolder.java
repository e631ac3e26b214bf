/*
 * Holds the views of one details row: a fuel price history chart with its title and legend, and a
 * container marked premium-only. The row's go-premium button is wired to this holder, which passes
 * the tap on to the owning DetailsActivity's openPremium().
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.views.FuelPriceHistoryView;

class DetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public LinearLayout premiumOnlyView;
	public FuelPriceHistoryView priceHistory;
	public TextView priceHistoryTitle;
	public TextView priceHistoryLegend;
	private Button goPremiumButton;
	private DetailsActivity activity;

	public DetailsViewHolder(View itemView, DetailsActivity activity) {
		super(itemView);
		this.activity = activity;

		priceHistory = (FuelPriceHistoryView) itemView.findViewById(R.id.detailsPriceHistory);
		priceHistoryTitle = (TextView) itemView.findViewById(R.id.detailsPriceHistoryTitle);
		priceHistoryLegend = (TextView) itemView.findViewById(R.id.detailsPriceHistoryLegend);
		goPremiumButton = (Button) itemView.findViewById(R.id.actionGoPremium);
		premiumOnlyView = (LinearLayout) itemView.findViewById(R.id.premiumOnlyView);
		goPremiumButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only goPremiumButton registers this listener, so the identity check is the one real
		// branch; any other view passed in is ignored.
		if (v == goPremiumButton) {
			activity.openPremium();
		}
	}
}
