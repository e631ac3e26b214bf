/*
 * Serializable PriceList of fuel prices, with a multi-line text summary and a lookup by fuel type.
 */
package app.station;

import android.content.Context;

import java.io.Serializable;

import app.prileza.PriceList;

public class FuelPriceList extends PriceList implements Serializable
{
    public String formatPrices(Context context)
    {
        StringBuilder sb = new StringBuilder();

        for (app.prileza.FuelPrice fuelPrice : this)
        {
            // Newline only between entries, so there is one line per price and no trailing break.
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(FuelPrice.getFuelTypeName(context, fuelPrice.getFuelType()) + ": " + fuelPrice.formatDecimals(3) + " €");
        }

        return sb.toString();
    }

    public FuelPrice findFuelPrice(int fuelType)
    {
        // Returns the first match, cast to app.station.FuelPrice, or null when no price has that
        // type.
        for (app.prileza.FuelPrice fuelPrice : this)
            if (fuelPrice.getFuelType() == fuelType)
                return (FuelPrice)fuelPrice;

        return null;
    }

}
