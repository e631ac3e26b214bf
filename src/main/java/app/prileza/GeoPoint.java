/*
 * Latitude and longitude pair in degrees with a great-circle distance in metres and exact-value
 * equality.
 */
package app.prileza;

import java.io.Serializable;

public class GeoPoint implements Serializable {
    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns 0 for a null point. Degrees are converted to radians before use. For example, two
     * points one degree of latitude apart give c ≈ 0.017453, which is about 111,195 metres.
     */
    public double distanceTo(GeoPoint other) {
        if (other == null) {
            return 0;
        }
        // Haversine distance in metres
        double r = 6371000.785; // Earth radius
        double lat1 = getLatitude() * Math.PI / 180;
        double lat2 = other.getLatitude() * Math.PI / 180;
        double latDelta = (other.getLatitude() - getLatitude()) * Math.PI / 180;
        double lonDelta = (other.getLongitude() - getLongitude()) * Math.PI / 180;

        double a = Math.sin(latDelta / 2) * Math.sin(latDelta / 2) +
                Math.sin(lonDelta / 2) * Math.sin(lonDelta / 2) *
                        Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return r * c;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Compares both coordinates with exact double equality, so points that differ by any rounding
     * error are unequal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof GeoPoint)) {
            return false;
        }
        GeoPoint other = ((GeoPoint)obj);
        if (getLatitude() != other.getLatitude()) {
            return false;
        }
        if (getLongitude() != other.getLongitude()) {
            return false;
        }
        return true;
    }}
