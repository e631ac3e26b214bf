/*
 * Builds a Route, which is a GeoArea, from a JSON object holding distance, time and a points array
 * of [latitude, longitude] pairs.
 */
package app.station;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prileza.GeoArea;

public class Route extends GeoArea implements Serializable
{
    public static Route parseRoute(JSONObject jsonRoute)
    {
        Route route = new Route();

        try
        {
            route.recordValue(jsonRoute.getDouble("distance"));
            route.recordWeight(jsonRoute.getLong("time"));

            JSONArray jsonPoints = jsonRoute.getJSONArray("points");

            for (int i = 0; i < jsonPoints.length(); i++)
            {
                JSONArray geoPoint = jsonPoints.getJSONArray(i);
                route.addPoint(new GeoLocation(geoPoint.getDouble(0), geoPoint.getDouble(1)));
            }
        }
        catch (JSONException error)
        {
            // A missing or malformed field stops parsing at that point. The route keeps whatever
            // was read before it and is still returned, never null.
            error.printStackTrace();
        }

        return route;
    }

}
