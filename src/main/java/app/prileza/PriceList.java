/*
 * List of FuelPrice whose clone copies the list but keeps the same FuelPrice objects.
 */
package app.prileza;

import java.io.Serializable;
import java.util.ArrayList;

public class PriceList extends ArrayList<FuelPrice> implements Serializable {

    public PriceList clone() {
        PriceList result = new PriceList();
        result.addAll(this);
        return result;
    }

}
