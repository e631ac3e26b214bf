/*
 * Parses a price history response into one FuelPriceGroup per listed fuel type, with the covered
 * start and end times and an arbitrary attached payload. The header and body sections are each
 * optional, and findByFuelType then looks up a group by type.
 */
package app.prileza;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceHistory extends ArrayList<FuelPriceGroup> implements Serializable {

    private long startTime;
    private long endTime;
    private Object payload;

    /**
     * Without a header, the times stay 0 and every group is marked exact. With a header, startTime
     * and endTime are required and exact defaults to true. Each history row needs fuelType and
     * items, or JSONException is thrown.
     */
    public static PriceHistory fromJson(JSONObject data) throws JSONException {
        PriceHistory result = new PriceHistory();
        boolean exact = true;
        if (data.has("header")) {
            JSONObject header = data.getJSONObject("header");
            exact = header.optBoolean("exact", true);
            result.setStartTime(header.getLong("startTime"));
            result.setEndTime(header.getLong("endTime"));
        }
        if (data.has("body")) {
            JSONObject body = data.getJSONObject("body");
            if (body.has("history")) {
                JSONArray groups = body.getJSONArray("history");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject row = groups.getJSONObject(i);
                    int fuelType = row.getInt("fuelType");
                    JSONArray items = row.getJSONArray("items");
                    FuelPriceGroup group = FuelPriceGroup.fromJson(fuelType, items);
                    group.setExact(exact);
                    result.add(group);
                }
            }
        }
        return result;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns the first group of that type, or null; repeated types in the input are not merged.
     */
    public FuelPriceGroup findByFuelType(int fuelType) {
        for (FuelPriceGroup group : this) {
            if (group.getFuelType() == fuelType) {
                return group;
            }
        }
        return null;
    }

    public Object getPayload() {
        return payload;
    }

}
