/*
 * Sends the collected station ids with the sort and fill-up figures, and optionally a location and
 * the message state. On success it keeps the resulting StationList on the request and also passes
 * it to the listener. The message state works as in the nearby search: it is built in toJson and
 * filled from the answer's body in onSuccess, so the payload must be built first, as
 * ApiClient.send does.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import app.station.GeoLocation;
import app.station.StationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.o.DataSyncManager;
import de.zenvebex.billigste_tankstellen_sparfuchs.o.MessageCollection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stations by id (unknown ids are left out), with distances when a location is set; sort mode and
 * the fill-up figures as for the nearby search.
 */
public class StationIdsRequest extends Request {

    private GeoLocation location;
    /**
     * setStationIds replaces this with the caller's own list object, so later addStationId calls
     * append to that list.
     */
    private ArrayList<Integer> stationIds = new ArrayList<Integer>();
    private int sortMode;
    private int fuelType;
    /**
     * Sent as "liter"; the nearby search has no such field.
     */
    private double liter;
    private double consumption;
    private double hourlyWage;
    private DataSyncManager messageSource;
    private MessageCollection messageState;
    private StationIdsListener listener;
    private StationList stations;

    public StationIdsRequest(ApiClient client) {
        super(client);
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public void addStationId(int stationId) {
        stationIds.add(stationId);
    }

    public void setStationIds(ArrayList<Integer> stationIds) {
        this.stationIds = stationIds;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setLiter(double liter) {
        this.liter = liter;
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

    public void setListener(StationIdsListener listener) {
        this.listener = listener;
        setErrorListener(listener);
    }

    /** The stations of the answer; null before it or after an error. */
    public StationList getStations() {
        return stations;
    }

    @Override
    public String getEndpoint() {
        return "stations/ids";
    }

    @Override
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("stationIds", new JSONArray(stationIds));
            // Written only when a location is set; without one the payload has no "location" key.
            if (location != null) {
                payload.put("location", locationJson(location));
            }
            payload.put("sortMode", sortMode);
            payload.put("fuelType", fuelType);
            payload.put("liter", liter);
            payload.put("consumption", consumption);
            payload.put("hourlyWage", hourlyWage);
            if (messageSource != null) {
                // Rebuilt on every toJson; the kept collection is the one filled from the answer.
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
            messageState.loadJson(body);
        }
        // Stored before the listener is called, so getStations already returns it inside
        // onStations.
        stations = StationList.fromJson(body.optJSONArray("stations"));
        if (listener != null) {
            listener.onStations(this, stations);
        }
    }

    public interface StationIdsListener extends ApiClient.ResponseErrorListener {
        void onStations(StationIdsRequest request, StationList stations);
    }
}
