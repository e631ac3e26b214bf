/*
 * Serializable target that GeoArea forwards its recorded values and weights to.
 */
package app.prileza;

import java.io.Serializable;

public class Accumulator implements Serializable {
    public void addValue(double value) {
    }

    public void addWeight(double v) {

    }}
