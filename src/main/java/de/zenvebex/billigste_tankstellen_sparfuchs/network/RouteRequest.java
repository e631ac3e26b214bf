/*
 * Sends the waypoints in the order they were added, plus the fuel type. A successful body must
 * carry a "route" object, parsed by Route.parseRoute, and its "stations" array becomes a
 * StationList. Both go to the listener together, which setListener also registers for errors.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import app.station.GeoLocation;
import app.station.Route;
import app.station.StationList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A route through the waypoints and the stations with the fuel type along it, in route order.
 */
public class RouteRequest extends Request {

    /**
     * Kept in insertion order, which is the order sent. Entries are never removed, so reusing the
     * request extends the route.
     */
    private ArrayList<GeoLocation> waypoints = new ArrayList<GeoLocation>();
    private int fuelType;
    private Listener listener;

    public RouteRequest(ApiClient client) {
        super(client);
    }

    public void addWaypoint(GeoLocation waypoint) {
        waypoints.add(waypoint);
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        setErrorListener(listener);
    }

    @Override
    public String getEndpoint() {
        return "stations/route";
    }

    @Override
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            JSONArray points = new JSONArray();
            for (GeoLocation waypoint : waypoints) {
                points.put(locationJson(waypoint));
            }
            payload.put("waypoints", points);
            payload.put("fuelType", fuelType);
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
        Route route;
        try {
            // getJSONObject throws when "route" is missing, so an answer without a route reports
            // code 2 instead of calling the listener.
            route = Route.parseRoute(body.getJSONObject("route"));
        } catch (JSONException e) {
            onFailure(2);
            return;
        }
        if (listener != null) {
            listener.onRouteLoaded(this, StationList.fromJson(body.optJSONArray("stations")), route);
        }
    }

    public interface Listener extends ApiClient.ResponseErrorListener {
        void onRouteLoaded(RouteRequest request, StationList stations, Route route);
    }
}
