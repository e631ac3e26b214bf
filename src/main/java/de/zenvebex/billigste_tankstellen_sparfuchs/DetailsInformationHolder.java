/*
 * Holds the views of the station information card: the address, the opening times, a growing list
 * of fuel price rows and a complaint button. DetailsAdapter writes directly into the public fields
 * and resizes the price rows through addPriceItem. A tap on the complaint button is routed to the
 * activity.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Holder for detail informations of a station
 */
class DetailsInformationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public TextView addressText;
	public TextView openingTimesText;
	public LinearLayout priceContainer;
	/**
	 * Kept in the same order as the children of priceContainer, because the adapter binds rows by
	 * index and removes the first row by its view.
	 */
	public ArrayList<PriceItemHolder> priceItems;
    private LinearLayout complaintButton;
    private DetailsActivity activity;



	public DetailsInformationHolder(View itemView, DetailsActivity activity) {
		super(itemView);
        this.activity = activity;

		priceItems = new ArrayList<>();

		addressText = (TextView) itemView.findViewById(R.id.detailsInformationAdress);
		openingTimesText = (TextView) itemView.findViewById(R.id.detailsInformationOpeningTimes);
		priceContainer = (LinearLayout) itemView.findViewById(R.id.detailsInformationPriceContainer);
        complaintButton = (LinearLayout) itemView.findViewById(R.id.detailsActivitySendComplaint);
        complaintButton.setOnClickListener(this);
	}

	public void addPriceItem(LayoutInflater inflater){
        // The row is inflated with attachToRoot false and then added explicitly, so the container
        // and the list grow together.
        PriceItemHolder holder = new PriceItemHolder(inflater.inflate(R.layout.detail_price_item, priceContainer, false));
	    priceItems.add(holder);
        priceContainer.addView(holder.view);
    }

    @Override
    public void onClick(View view) {
        if (view == complaintButton){
            activity.openComplaint();
        }
    }
}
