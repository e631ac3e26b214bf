/*
 * Keeps one CarProfileItem per car profile inside a LinearLayout, forming the car profile card of
 * the details list. bind resizes the item list to match the profile count, rebinds every item with
 * the station's prices, and then rebuilds the container from scratch so that its children follow
 * the list order.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Holder for {@link CarProfileItem}
 */
class CarProfilesHolder extends RecyclerView.ViewHolder {
    private DetailsActivity activity;
    private LinearLayout container;
    private ArrayList<CarProfileItem> profileItems;

    public CarProfilesHolder(View itemView, DetailsActivity activity){
        super(itemView);
        this.activity = activity;
        container = (LinearLayout) itemView.findViewById(R.id.detailsCarProfilesContainer);
        profileItems = new ArrayList<>();
    }

    private void addProfileItem(LayoutInflater inflater){
        profileItems.add(new CarProfileItem(inflater.inflate(R.layout.details_car_profile_item,container, false), activity));
    }

    public void bind(app.station.MapStationList profiles, app.station.FuelPriceList prices, Context context){
        // Surplus items are dropped from the front of the list. Their views leave the container
        // only through removeAllViews below, and an empty profile list leaves the container empty.
        while(profiles.size() < profileItems.size()){
            profileItems.remove(0);
        }
        while(profiles.size() > profileItems.size()){
            addProfileItem(LayoutInflater.from(context));
        }
        for (int i = 0; i < profiles.size(); i++){
            profileItems.get(i).bind(profiles.get(i), prices, context.getResources());
        }
        container.removeAllViews();
        for(CarProfileItem profileItem : profileItems){
            container.addView(profileItem.getView());
        }
    }

}
