/*
 * Keeps an ordered list of GeoPoints, returned by reference from getPoints. Recorded values and
 * weights are passed to its own Accumulator.
 */
package app.prileza;

import java.io.Serializable;
import java.util.ArrayList;

public class GeoArea implements Serializable {

    private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
    private Accumulator stats = new Accumulator();

    public ArrayList<GeoPoint> getPoints() {
        return points;
    }

    public void recordValue(double value) {
        stats.addValue(value);
    }

    public void addPoint(GeoPoint point) {
        points.add(point);
    }

    public void recordWeight(double weight) {
        stats.addWeight(weight);
    }

}
