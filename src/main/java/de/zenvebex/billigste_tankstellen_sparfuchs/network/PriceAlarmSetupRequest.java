/*
 * Holds the fields for a price alarm setup call and reacts to the server's reply. Callers chain
 * the setters to fill in user id, auth id, fuel type, price edge, station ids and search
 * locations. toJson sends the station ids and locations only when their enabled flag is set.
 * onSuccess checks the response header and either reports success and marks the alarm as saved in
 * PreferenceStore, or routes the error code through onFailure. onFailure notifies the listener,
 * and for error 900 it clears the stored server user.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import app.station.GeoLocation;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlarmSetupRequest extends Request {

    private int userId;
    private String authId;
    private ArrayList<Integer> stationIds;
    /**
     * Created on the first addLocation call, so it stays null until a location is added.
     */
    private ArrayList<SearchLocation> locations;
    private boolean stationIdsEnabled;
    private boolean locationsEnabled;
    private SetupCallback listener;
    private PreferenceStore settings;
    private int fuelType;
    private int priceEdge;


    public PriceAlarmSetupRequest(ApiClient client) {
        super(client);
    }

    public PriceAlarmSetupRequest addLocation(SearchLocation loc) {
        if (locations == null) {
            locations = new ArrayList<SearchLocation>();
        }
        locations.add(loc);
        return this;
    }

    public PriceAlarmSetupRequest setListener(SetupCallback listener) {
        this.listener = listener;
        return this;
    }

    public PriceAlarmSetupRequest setSettings(PreferenceStore settings) {
        this.settings = settings;
        return this;
    }

    public PriceAlarmSetupRequest setAuthId(String authId) {
        this.authId = authId;
        return this;
    }

    /**
     * A null list is ignored. Each id goes through addStationId, so duplicates are kept.
     */
    public PriceAlarmSetupRequest addStationIds(ArrayList<Integer> stationIds) {
        if (stationIds != null) {
            for (Integer id : stationIds) {
                addStationId(id);
            }
        }
        return this;
    }

    public PriceAlarmSetupRequest setStationIdsEnabled(boolean enabled) {
        this.stationIdsEnabled = enabled;
        return this;
    }

    /**
     * Reports a failed request to the listener; error code 900 also resets the stored server user
     */
    @Override
    public void onFailure(int statusCode) {
        // The base class runs first, then the duration, then the listener. The settings reset
        // happens only after the listener has been told.
        super.onFailure(statusCode);
        computeDuration();
        if (listener != null) {
            listener.onError(this, statusCode);
        }
        // When reached from onSuccess with 900, the settings were already cleared there, including
        // the GCM id and the registered-and-updated flag that this block does not touch.
        if (settings != null && statusCode == 900) {
            settings.setServerUserId(0);
            settings.setServerUserAuth("");
            settings.setServerUserRegistered(false);
        }
    }

    /**
     * Evaluates the response JSONObject of this request
     */
    @Override
    public void onSuccess(JSONObject response) {
        computeDuration();
        // A missing header counts as error 1100, and a header without an errorCode falls back to
        // 1100 as well.
        JSONObject header = response.optJSONObject("header");
        if (header == null) {
            onFailure(1100);
            return;
        }
        boolean success = header.optBoolean("success", false);
        if (!success) {
            int errorCode = header.optInt("errorCode", 1100);
            if (errorCode == 900 && settings != null) {
                settings.setServerUserRegistered(false);
                settings.setServerUserRegisteredAndUpdated(false);
                settings.setServerUserId(0);
                settings.setServerUserAuth("");
                settings.setServerUserGcmId("");
            }
            onFailure(errorCode);
        } else {
            // The listener runs before setPriceAlarmSaved(true) is written.
            if (listener != null) {
                listener.onSuccess(this);
            }
            if (settings != null) {
                settings.setPriceAlarmSaved(true);
            }
        }
    }

    public PriceAlarmSetupRequest addStationId(int stationId) {
        if (stationIds == null) {
            stationIds = new ArrayList<Integer>();
        }
        stationIds.add(stationId);
        return this;
    }

    /**
     * Return the api sub url for this request
     */
    @Override
    public String getEndpoint() {
        return "pricealarm/setup";
    }

    public PriceAlarmSetupRequest setFuelType(int type) {
        fuelType = type;
        return this;
    }

    public PriceAlarmSetupRequest setPriceEdge(int priceEdge) {
        this.priceEdge = priceEdge;
        return this;
    }

    /**
     * Return the payload of this request as JSON
     */
    @Override
    public JSONObject toJson() {
        // With a null authId the key is left out, because JSONObject.put with a null value removes
        // the mapping.
        JSONObject payload = new JSONObject();
        try {
            payload.put("userId", userId);
            payload.put("authId", authId);
            payload.put("fuelType", fuelType);
            payload.put("priceEdge", priceEdge);
            JSONArray ids = new JSONArray();
            // Disabled lists are still sent, just empty. For example, stationIds [5, 7] with the
            // flag false produce "stationIds": [].
            if (stationIds != null && isStationIdsEnabled()) {
                for (Integer id : stationIds) {
                    ids.put(id.intValue());
                }
            }
            JSONArray locs = new JSONArray();
            if (locations != null && isLocationsEnabled()) {
                for (SearchLocation loc : locations) {
                    JSONObject locJson = loc.toJson();
                    // Locations without a coordinate return null from toJson and are skipped.
                    if (locJson == null) continue;
                    locs.put(locJson);
                }
            }
            payload.put("stationIds", ids);
            payload.put("locations", locs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    public PriceAlarmSetupRequest setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public boolean isStationIdsEnabled() {
        return stationIdsEnabled;
    }

    public boolean isLocationsEnabled() {
        return locationsEnabled;
    }

    public PriceAlarmSetupRequest setLocationsEnabled(boolean locationsEnabled) {
        this.locationsEnabled = locationsEnabled;
        return this;
    }

    public static interface SetupCallback extends ApiClient.ResponseErrorListener{
        public void onSuccess(PriceAlarmSetupRequest request);
    }

    public static class SearchLocation {
        private GeoLocation coordinate;
        private int radius;

        public SearchLocation(GeoLocation coordinate, int radius) {
            this.coordinate = coordinate;
            this.radius = radius;
        }

        public GeoLocation getCoordinate() {
            return coordinate;
        }

        /**
         * Returns null when there is no coordinate. put throws JSONException for a NaN or infinite
         * latitude or longitude, which the request's toJson catches.
         */
        public JSONObject toJson() throws JSONException {
            if (getCoordinate() == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("lat", getCoordinate().getLatitude());
            json.put("lon", getCoordinate().getLongitude());
            json.put("radius", getRadius());
            return json;
        }

        public int getRadius() {
            return radius;
        }
    }
}
