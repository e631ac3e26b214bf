/*
 * Builds the nearby-search payload from its setters and turns a successful body into a StationList
 * for the listener. When a DataSyncManager is set, toJson takes a fresh MessageCollection from it,
 * sends that state as "messages" and keeps the same object, so onSuccess can load the server's
 * answer into it. toJson therefore has to run before onSuccess, which ApiClient.send guarantees by
 * building the payload first.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import app.station.GeoLocation;
import app.station.StationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.o.DataSyncManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.o.MessageCollection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stations around a location, sorted by the server; carries the app's message state when a
 * message source is set and hands the server's messages back to it.
 */
public class NearbyRequest extends Request {

    private GeoLocation location;
    private int count;
    private int sortMode;
    private int fuelType;
    private boolean openingFilter;
    private double consumption;
    private double hourlyWage;
    private DataSyncManager messageSource;
    /**
     * Set only by toJson. It is null when no message source is set, and then the answer's messages
     * are not loaded.
     */
    private MessageCollection messageState;
    private NearbyListener listener;

    public NearbyRequest(ApiClient client) {
        super(client);
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setOpeningFilter(boolean openingFilter) {
        this.openingFilter = openingFilter;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }

    public void setHourlyWage(double hourlyWage) {
        this.hourlyWage = hourlyWage;
    }

    public void setMessageSource(DataSyncManager messageSource) {
        this.messageSource = messageSource;
    }

    public void setListener(NearbyListener listener) {
        this.listener = listener;
        setErrorListener(listener);
    }

    @Override
    public String getEndpoint() {
        return "stations/nearby";
    }

    @Override
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("location", locationJson(location));
            payload.put("count", count);
            payload.put("sortMode", sortMode);
            payload.put("fuelType", fuelType);
            payload.put("openingFilter", openingFilter);
            payload.put("consumption", consumption);
            payload.put("hourlyWage", hourlyWage);
            if (messageSource != null) {
                // Rebuilt on every toJson, so executing the request again sends the current state
                // and replaces the kept collection.
                messageState = messageSource.buildState();
                payload.put("messages", messageState.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject body = getBody(response);
        if (body == null) {
            return;
        }
        if (messageState != null) {
            // Filled before the listener is called, so the collection is already updated when
            // onStations runs.
            messageState.loadJson(body);
        }
        if (listener != null) {
            // optJSONArray gives null when "stations" is missing or not an array, and
            // StationList.fromJson receives that null as it is.
            listener.onStations(this, StationList.fromJson(body.optJSONArray("stations")));
        }
    }

    public interface NearbyListener extends ApiClient.ResponseErrorListener {
        void onStations(NearbyRequest request, StationList stations);
    }
}
