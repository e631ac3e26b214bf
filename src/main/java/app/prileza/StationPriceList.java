/*
 * List of StationPrice entries whose findById scans in order and returns the first with that id,
 * or null.
 */
package app.prileza;

import java.io.Serializable;
import java.util.ArrayList;

public class StationPriceList extends ArrayList<StationPrice> implements Serializable {

    public StationPrice findById(long stationId) {
        for (StationPrice item : this) {
            if (item.getId() == stationId) {
                return item;
            }
        }
        return null;
    }

}
