/*
 * List of FuelPrice entries for one fuel type, built from a JSON array and marked exact or not by
 * the caller. The group's type is fixed at construction, and fromJson stamps it onto each price it
 * creates.
 */
package app.prileza;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelPriceGroup extends ArrayList<FuelPrice> implements Serializable {

    private int fuelType;
    private boolean exact;

    public FuelPriceGroup(int fuelType) {
        super();
        this.fuelType = fuelType;
    }

    public void setExact(boolean exact) {
        this.exact = exact;
    }

    public int getFuelType() {
        return fuelType;
    }

    /**
     * Each row needs a time or getLong throws JSONException, while a missing price, min or max
     * becomes 0.
     */
    public static FuelPriceGroup fromJson(int fuelType, JSONArray items) throws JSONException {
        FuelPriceGroup group = new FuelPriceGroup(fuelType);
        for (int i = 0; i < items.length(); i++) {
            JSONObject row = items.getJSONObject(i);
            FuelPrice price = new FuelPrice();
            price.setFuelType(fuelType);
            price.setPrice(row.optInt("price", 0));
            price.setTime(row.getLong("time"));
            price.setMin(row.optInt("min", 0));
            price.setMax(row.optInt("max", 0));
            group.add(price);
        }
        return group;
    }

    public boolean isExact() {
        return exact;
    }

    public interface Marker {
    }}
