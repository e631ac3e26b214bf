/*
 * List of stations. clone builds a new list holding the same Station objects, and findById returns
 * the first station with the given id, or null when none matches.
 */
package app.prileza;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class StationList extends ArrayList<Station> implements Serializable {

    public StationList clone() {
        StationList result = new StationList();
        Iterator<Station> it = iterator();
        while (it.hasNext()) {
            Station station = it.next();
            result.add(station);
        }
        return result;
    }

    public Station findById(int stationId) {
        for (Station item : this) {
            if (item.getId() == stationId) {
                return item;
            }
        }
        return null;
    }

}
