/*
 * Feeds the station details list. The list shows one information card first, then an optional car
 * profile card, then an optional campaign card, then three price history cards covering 48 hours,
 * 7 days and 30 days. The activity fills the adapter through its setters. Price histories arrive
 * one at a time through addPriceHistory. Each history card looks up the history whose payload
 * matches its period and draws the group for the selected fuel type. The highlighted flag decides
 * whether that chart is shown fully or dimmed behind the premium overlay.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.station.TimeFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Adapter to bind data to detail views for petrol stations
 */
class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    private DetailsActivity activity;
    private int fuelType;
    /**
     * Loaded histories in arrival order. A history card shows loading text until one with its
     * payload appears here.
     */
    private ArrayList<app.prileza.PriceHistory> priceHistories;
    private app.station.Station station;
    private app.station.MapStationList carProfiles;
    private Campaign campaign;
    /**
     * When false, every history card shows the premium-only overlay and draws its chart at 30%
     * opacity.
     */
    private boolean highlighted;

    public DetailsAdapter(DetailsActivity activity){
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        priceHistories = new ArrayList<>();
    }

    /**
     * Maps a view position to the period code of its price history card:
     * 48 (last 48 hours), 2 (last 7 days), 30 (last 30 days) or 0
     */
    private int getHistoryPeriod(int viewPosition){
        int pos = viewPosition;
        if (carProfiles != null) pos -= 1;
        if (campaign != null) pos -= 1;
        // With both optional cards present, view position 3 becomes 1 after the two subtractions,
        // giving 48; positions 4 and 5 give 2 and 30.
        return pos == 1 ? 48 : (pos == 2 ? 2 : (pos == 3 ? 30 : 0));
    }

    public void setFuelType(int fuelType){
        this.fuelType = fuelType;
    }

	public void addPriceHistory(app.prileza.PriceHistory history){
        if (priceHistories == null){
            priceHistories = new ArrayList<>();
        }
		priceHistories.add(history);
		// Rebinding all cards lets the card whose payload matches swap its loading text for the
		// chart.
		notifyDataSetChanged();
	}

    public void setCarProfiles(app.station.MapStationList profiles){
        carProfiles = profiles;
        notifyDataSetChanged();
    }

	public void setStation(app.station.Station station){
        // Neither this setter nor setCampaign notifies the list, so their changes appear only
        // after a later notifying call such as setCarProfiles or setHighlighted.
        this.station = station;
	}

    public void setCampaign(Campaign campaign){
        this.campaign = campaign;
    }

    public void setHighlighted(boolean highlighted){
        this.highlighted = highlighted;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount(){
        if (station == null) return 0;
        // Nothing is listed until a station is set. After that there are always the information
        // card and three history cards, plus one for each optional card present.
        return 4 + (carProfiles != null ? 1 : 0) + (campaign != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position){
        if (position == 0 && station != null) return 1;
        int viewType = 2;
        if (position == 1 && carProfiles != null) viewType = 3;
        // Position 1 goes to the campaign only when there are no car profiles; otherwise the
        // campaign sits at position 2. Every remaining position keeps type 2, a history card.
        if (position == (carProfiles != null ? 2 : 1) && campaign != null) viewType = 4;
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailsInformationHolder){
            DetailsInformationHolder infoHolder = (DetailsInformationHolder) holder;
            // A distance of 0 is treated as unknown and is left out. Otherwise meters are shown as
            // kilometers with at most one decimal in the default locale, so 1240 becomes 1.2 km.
            if (station.getDistance() != 0) {
                NumberFormat numberFormat = DecimalFormat.getInstance();
                numberFormat.setMaximumFractionDigits(1);
                infoHolder.addressText.setText(activity.getString(R.string.detailActivityAdressWithDistance, station.getAddress().formatMultiLine(), numberFormat.format( station.getDistance() / 1000.0) + " km"));
            } else {
                infoHolder.addressText.setText(station.getAddress().formatMultiLine());
            }
            infoHolder.openingTimesText.setText(station.getOpeningHours().getFormattedText());
            int priceCount = station.getFuelPrices() != null ? station.getFuelPrices().size() : 0;
            // Price rows are added at the end or removed from the front until there is exactly one
            // row per fuel price, and then every row is rebound in order.
            while (priceCount > infoHolder.priceItems.size()){
                infoHolder.addPriceItem(inflater);
            }
            while(priceCount < infoHolder.priceItems.size()){
                PriceItemHolder toRemove = infoHolder.priceItems.get(0);
                infoHolder.priceContainer.removeView(toRemove.view);
                infoHolder.priceItems.remove(toRemove);
            }
            if (station.getFuelPrices() != null) {
                int i = 0;
                for (app.prileza.FuelPrice entry : station.getFuelPrices()) {
                    // Each entry must be an app.station.FuelPrice, or the cast throws a
                    // ClassCastException.
                    app.station.FuelPrice price = (app.station.FuelPrice) entry;
                    PriceItemHolder priceHolder = infoHolder.priceItems.get(i);
                    // INVISIBLE rather than GONE keeps the labels of all rows aligned, while only
                    // the first row shows the icon.
                    priceHolder.icon.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
                    priceHolder.labelText.setText(app.station.FuelPrice.getFuelTypeName(activity, price.getFuelType()));
                    priceHolder.priceText.setText(price.formatPrice().append(" \u20ac"));
                    priceHolder.lastChangeText.setText(TimeFormatter.formatCountUp(price.getTime(), activity));
                    i++;
                }
            }
        } else if (holder instanceof CarProfilesHolder){
            ((CarProfilesHolder) holder).bind(carProfiles, station.getFuelPrices(), activity);
        } else if (holder instanceof CampaignViewHolder){
            ((CampaignViewHolder) holder).bind(campaign);
        } else {
            DetailsViewHolder priceHolder = (DetailsViewHolder) holder;
            boolean isPremium = highlighted;
            if (isPremium){
                priceHolder.premiumOnlyView.setVisibility(View.GONE);
                priceHolder.priceHistory.setAlpha(1f);
            } else {
                priceHolder.premiumOnlyView.setVisibility(View.VISIBLE);
                priceHolder.priceHistory.setAlpha(0.3f);
            }

            // payload is the number of days the price history covers
            int payload = 2;
            int titleID = R.string.priceHistoryTitle48Hours;
            if (getHistoryPeriod(position) == 2){
                payload = 7;
                titleID = R.string.priceHistoryTitle7Days;
            } else if (getHistoryPeriod(position) == 30){
                payload = 30;
                titleID = R.string.priceHistoryTitle30Days;
            }

            app.prileza.PriceHistory relevantPriceHistory = null;
            for (app.prileza.PriceHistory priceHistory : priceHistories){
                // If several loaded histories share a payload, the last one added wins.
                if (priceHistory.getPayload().equals(payload)){
                    relevantPriceHistory = priceHistory;
                }
            }
            boolean hasLoaded = false;
            if (relevantPriceHistory != null){
                hasLoaded = true;
                // A missing group for the selected fuel type is still passed to the chart, and in
                // that case the legend stays hidden.
                app.prileza.FuelPriceGroup group = relevantPriceHistory.findByFuelType(fuelType);
                priceHolder.priceHistory.setPriceHistory(group);
                priceHolder.priceHistory.setMinTime(relevantPriceHistory.getStartTime());
                priceHolder.priceHistory.setMaxTime(relevantPriceHistory.getEndTime());
                priceHolder.priceHistory.setGenerateMinMax(false);
                if (group != null) {
                    priceHolder.priceHistoryLegend.setVisibility(group.isExact() ? View.GONE : View.VISIBLE);
                } else {
                    priceHolder.priceHistoryLegend.setVisibility(View.GONE);
                }
            }
            // The loading text stays until a history with this card's payload has arrived; after
            // that, an empty chart means no data.
            priceHolder.priceHistory.setEmptyText(hasLoaded ? activity.getResources().getString(R.string.price_history_no_data) : activity.getResources().getString(R.string.price_history_loading));
            priceHolder.priceHistoryTitle.setText(titleID);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1){
            return new DetailsInformationHolder(inflater.inflate(R.layout.details_information, parent, false), activity);
        } else if (viewType == 3){
            return new CarProfilesHolder(inflater.inflate(R.layout.details_car_profiles, parent, false), activity);
        } else if (viewType == 4){
            return new CampaignViewHolder(inflater.inflate(R.layout.details_campaign, parent, false), activity);
        } else {
            // View type 2, and any other unknown type, produces a price history card.
            return new DetailsViewHolder(inflater.inflate(R.layout.details_price_history, parent, false), activity);
        }
    }
}
