/*
 * Serializable ArrayList of FuelPriceGroup entries with no added members.
 */
package app.station;

import java.io.Serializable;
import java.util.ArrayList;

import app.prileza.FuelPriceGroup;

public class PriceGroupList extends ArrayList<FuelPriceGroup> implements Serializable
{

}
