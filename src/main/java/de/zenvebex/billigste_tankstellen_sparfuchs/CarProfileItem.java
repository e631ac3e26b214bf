/*
 * Displays one car profile with its picture, its name, an adjustable tank volume and the price of
 * filling that volume at the current station. CarProfilesHolder creates it from an inflated row
 * and calls bind. The TankVolumeView then calls back in two ways: while the user drags, only the
 * displayed price is recomputed; on confirmation, the volume is written into the profile and saved
 * through the activity's database helper.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenvebex.billigste_tankstellen_sparfuchs.views.TankVolumeView;


/**
 * A single car profile shown inside a list of car profiles (See {@link CarProfilesHolder})
 */
class CarProfileItem implements TankVolumeView.VolumeListener {

    private ImageView image;
    private TextView priceText;
    private TankVolumeView tankVolumeView;
    private TextView nameText;
    private app.station.MapStation car;
    private DetailsActivity activity;
    private app.station.FuelPrice fuelPrice;
    /**
     * Volume currently chosen in the volume view; it starts as the profile's current tank volume
     * and is the only input, besides the fuel price, to the displayed price.
     */
    private double fillUpVolume;
    private View view;

    public CarProfileItem(View view, DetailsActivity activity){
        this.activity = activity;
        this.view = view;
        image = (ImageView) view.findViewById(R.id.detailsCarProfileItemImage);
        nameText = (TextView) view.findViewById(R.id.detailsCarProfileItemName);
        priceText = (TextView) view.findViewById(R.id.detailsCarProfileItemPriceForFillUp);
        tankVolumeView = (TankVolumeView) view.findViewById(R.id.detailsCarProfileItemTankVolume);
        tankVolumeView.setOnTankVolumeChangeListener(this);
    }

    public View getView(){
        return view;
    }

    @Override
    public void onVolumeConfirmed(double volume) {
        car.setCurrentTankVolume(volume);
        // The null callback means nothing is told when saving finishes; the array holds only this
        // one profile.
        activity.getDatabaseHelper().updateCarProfiles((de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper.CarProfileUpdateCallback) null, new app.station.MapStation[]{car});
    }

    public void bind(app.station.MapStation car, app.station.FuelPriceList prices, Resources resources){
        this.car = car;
        image.setImageDrawable(car.toDrawable(resources));
        nameText.setText(car.getName());
        fuelPrice = prices.findFuelPrice(car.getFuelType());
        // The slider maximum is a multiple of 100 above the tank size. A 50 tank gives 1 step, and
        // 50 + 20 is not above 100, so the maximum is 100. A 90 tank also gives 1 step, but 90 +
        // 20 exceeds 100, so the maximum is 200.
        int stepsOf20 = (int) Math.ceil(car.getTankVolume() / 100d);
        double maxVolume = car.getTankVolume() + 20 * stepsOf20 > 100 * stepsOf20 ? (stepsOf20 + 1) * 100 : stepsOf20 * 100;
        tankVolumeView.setMaxVolume(maxVolume);
        // A stored volume above the new maximum is clamped on the profile object, but the clamped
        // value is not saved here.
        if (car.getCurrentTankVolume() > maxVolume){
            car.setCurrentTankVolume(maxVolume);
        }
        fillUpVolume = car.getCurrentTankVolume();
        tankVolumeView.setVolume(car.getCurrentTankVolume());
        updatePrice();
    }

    public void updatePrice(){
        // The product of volume and price is truncated to an int before it is formatted; with no
        // price for the car's fuel type a placeholder is shown instead.
        priceText.setText(fuelPrice != null ? app.prileza.FuelPrice.formatTwoDecimals((int)(fillUpVolume * fuelPrice.getPrice())) + " \u20ac" : "-,-- \u20ac");
    }

    @Override
    public void onVolumeChanged(double amount) {
        fillUpVolume = amount;
        updatePrice();
    }
}
