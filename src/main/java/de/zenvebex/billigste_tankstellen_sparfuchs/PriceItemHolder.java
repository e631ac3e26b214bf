/*
 * Holds the views of one fuel price row on the station information card: its icon, fuel label,
 * price and time since the last change. DetailsInformationHolder creates it from an inflated row,
 * and DetailsAdapter fills the public fields and removes the row again by its view.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A view holder for displaying a single {@link app.station.FuelPrice} in a detail view of a station
 */
class PriceItemHolder{

    public ImageView icon;
    public TextView labelText;
    public TextView priceText;
    public TextView lastChangeText;
    public View view;

    public PriceItemHolder(View view){
        this.view = view;
        icon = (ImageView) this.view.findViewById(R.id.detailPriceItemImageView);
        labelText = (TextView) this.view.findViewById(R.id.detailPriceItemLabelTextView);
        priceText = (TextView) this.view.findViewById(R.id.detailPriceItemPriceTextView);
        lastChangeText = (TextView) this.view.findViewById(R.id.detailPriceItemLastChangeTextView);
    }
}
