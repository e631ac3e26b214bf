/*
 * Builds lists of Station entries, either from a JSON array of station objects or from a plain
 * list. It also merges in stations not yet present by id and flags the stations whose price for a
 * fuel type is the lowest among open ones. fromJson fills each Station with the app.station
 * subtypes Brand, Address, OpeningHours, GeoLocation, FuelPriceList, FuelPrice and, optionally,
 * Route. The downcasts in Station and in markCheapest depend on those subtypes.
 */
package app.station;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prileza.Period;

public class StationList extends app.prileza.StationList
{
    public static StationList fromList(ArrayList<Station> list)
    {
        StationList stationList = new StationList();

        // A null list gives an empty StationList, and entries keep their order.
        if (list != null)
            for (Station station : list)
                stationList.add(station);

        return stationList;
    }

    public static StationList fromJson(JSONArray jsonStations)
    {
        StationList stationList = new StationList();

        // A null array gives an empty list, never null.
        if (jsonStations == null)
            return stationList;

        for (int i = 0; i < jsonStations.length(); i++)
        {
            // Each object is parsed in its own try. A bad entry is logged and skipped while later
            // entries still load, and because add comes last, a failure midway drops that whole
            // station.
            try
            {
                JSONObject jsonStation = jsonStations.getJSONObject(i);

                app.prileza.Station station = new Station();

                // Optional keys: when a key is absent, the field keeps whatever default the new
                // object has.
                if (jsonStation.has("id"))
                    station.setId(jsonStation.getInt("id"));

                if (jsonStation.has("name"))
                    station.setName(jsonStation.getString("name"));

                // A Brand is always attached, even when neither brand nor image is present.
                Period brand = new Brand();

                if (jsonStation.has("brand"))
                    brand.setName(jsonStation.getString("brand"));

                if (jsonStation.has("image"))
                    brand.setImageUrl(jsonStation.getString("image"));

                station.setBrand(brand);

                app.prileza.Address address = new Address();

                if (jsonStation.has("street"))
                    address.setStreet(jsonStation.getString("street"));

                if (jsonStation.has("houseNumber"))
                    address.setHouseNumber(jsonStation.getString("houseNumber"));

                if (jsonStation.has("postalCode"))
                    address.setPostalCode(jsonStation.getString("postalCode"));

                if (jsonStation.has("cityName"))
                    address.setCity(jsonStation.getString("cityName"));

                if (jsonStation.has("place"))
                    address.setPlace(jsonStation.getString("place"));

                station.setAddress(address);

                app.prileza.OpeningHours openingHours = new OpeningHours();

                if (jsonStation.has("openingTimesFormatted"))
                    openingHours.setFormattedText(jsonStation.getString("openingTimesFormatted"));

                if (jsonStation.has("isOpen"))
                    station.setOpenNow(jsonStation.getBoolean("isOpen"));

                if (jsonStation.has("nextEvent"))
                    station.setNextEvent(jsonStation.getLong("nextEvent"));

                // nextEvent -1 gives opening state 1, shown as always open, and -2 gives opening
                // state 2, shown as always closed. Any other value, or none, gives opening state 3.
                if (station.getNextEvent() == -1) station.setOpeningState(1);
                else if (station.getNextEvent() == -2) station.setOpeningState(2);
                else station.setOpeningState(3);

                station.setOpeningHours(openingHours);

                if (jsonStation.has("realDistance"))
                    station.setDistance(jsonStation.getDouble("realDistance"));

                if (jsonStation.has("realDrivingTime"))
                    station.setDrivingTime(jsonStation.getDouble("realDrivingTime"));

                GeoLocation location = null;

                // Location stays null unless both latitude and longitude are present.
                if (jsonStation.has("latitude") && jsonStation.has("longitude"))
                    location = new GeoLocation(jsonStation.getDouble("latitude"), jsonStation.getDouble("longitude"));

                station.setLocation(location);

                FuelPriceList prices = new FuelPriceList();

                // Unlike the fields above, prices is required: getJSONArray throws when it is
                // missing, so such a station is skipped. Each price likewise needs type, price and
                // time.
                JSONArray jsonPrices = jsonStation.getJSONArray("prices");
                for (int j = 0; j < jsonPrices.length(); j++)
                {
                    JSONObject jsonPrice = jsonPrices.getJSONObject(j);
                    // The price is read as an int in thousandths, for example 1589 for 1.589.
                    app.prileza.FuelPrice price = new FuelPrice(jsonPrice.getInt("type"), jsonPrice.getInt("price"));
                    price.setTime(jsonPrice.getLong("time"));
                    prices.add(price);
                }

                station.setPrices(prices);

                if (jsonStation.has("route"))
                    station.setRoute(Route.parseRoute(jsonStation.getJSONObject("route")));

                stationList.add(station);
            }
            catch (JSONException error)
            {
                error.printStackTrace();
            }
        }

        return stationList;
    }

    /**
     * Appends each station of list whose id is not yet here and returns only those new stations. A
     * repeated id inside list is skipped the second time, because findById already sees the first
     * copy.
     */
    public StationList addMissing(StationList list)
    {
        StationList addedStations = new StationList();

        for (app.prileza.Station station : list)
            if (findById(station.getId()) == null)
            {
                add(station);
                addedStations.add(station);
            }

        return addedStations;
    }

    public void markCheapest(int fuelType)
    {
        // Lowest price of this fuel type among stations open now; 0 while none was found.
        int price = 0;

        for (app.prileza.Station stationBase : this)
        {
            Station station = (Station)stationBase;
            app.prileza.FuelPrice fuelPrice = station.getFuelPrices().findFuelPrice(fuelType);

            // Stations that are closed, or that lack this fuel type, do not count toward the
            // lowest price.
            if (fuelPrice == null || !station.isOpenNow())
                continue;

            // price == 0 takes the first candidate. For example, open prices 1799, 1759 and 1789
            // leave 1759.
            if (fuelPrice.getPrice() < price || price == 0)
                price = fuelPrice.getPrice();
        }

        // If no open station has the fuel type, price stays 0, and only stations whose price for
        // it is 0 get marked.
        for (app.prileza.Station stationBase : this)
        {
            Station station = (Station)stationBase;
            app.prileza.FuelPrice fuelPrice = station.getFuelPrices().findFuelPrice(fuelType);

            // Every station with the lowest price is marked cheapest, including stations that are
            // not open now. Ties are all marked.
            if (fuelPrice != null && fuelPrice.getPrice() == price)
                stationBase.setCheapest(true);
            else
                stationBase.setCheapest(false);
        }
    }
}
