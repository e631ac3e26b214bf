/*
 * Serializable GeoPoint that converts to and from the Google Maps LatLng type by copying latitude
 * and longitude. Each conversion builds a new object.
 */
package app.station;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import app.prileza.GeoPoint;

public class GeoLocation extends GeoPoint implements Serializable
{
    public GeoLocation(double latitude, double longitude)
    {
        super(latitude, longitude);
    }

    public static GeoLocation fromLatLng(LatLng latLng)
    {
        return new GeoLocation(latLng.latitude, latLng.longitude);
    }

    public LatLng toLatLng()
    {
        return new LatLng(getLatitude(), getLongitude());
    }

}
