package app.station;

import java.io.Serializable;

import app.prileza.StationPriceList;
import app.prileza.StationPrice;

/**
 * add() accepts only MapStation entries, and every cast from StationPrice in this class relies on
 * that.
 */
public class MapStationList extends StationPriceList implements Serializable
{
    /**
     * Highlights the first {@code count} stations plus the station with the given id.  If that
     * leaves more than {@code count} stations highlighted, the first other highlighted station
     * loses its highlight.  Without a positive count smaller than the list size, all stations are
     * highlighted.
     *
     * @return The station with the given id, else the first highlighted station, else null.
     */
    public MapStation selectStation(int count, long centerStationId)
    {
        MapStation centerStation = null;

        // Only this branch limits highlighting, so a count of zero or less, or a list no longer
        // than count, highlights every station.
        if (count > 0 && size() > count)
        {
            int i = 0;

            for (StationPrice stationBase : this)
            {
                MapStation station = (MapStation)stationBase;

                // The center station counts toward i. For example, with count 3 and the center at
                // index 5, indices 0, 1, 2 and 5 get highlighted, and the loop below removes the
                // highlight from index 0.
                if (stationBase.getId() == centerStationId || i < count)
                {
                    station.setHighlighted(true);
                    i += 1;
                } else
                    station.setHighlighted(false);

                if (stationBase.getId() == centerStationId)
                    centerStation = station;
            }

            // This is only true when the center lay beyond the first count entries. In that case
            // exactly one station is over the limit.
            if (count < countHighlighted())
                for (StationPrice stationBase : this)
                {
                    MapStation station = (MapStation) stationBase;

                    if (station.getHighlighted() && station.getId() != centerStationId)
                    {
                        station.setHighlighted(false);
                        break;
                    }
                }
        }
        else
            for (StationPrice stationBase : this)
            {
                MapStation station = (MapStation)stationBase;
                station.setHighlighted(true);

                if (stationBase.getId() == centerStationId)
                    centerStation = station;
            }

        // This runs when no station has centerStationId. The first highlighted station is
        // returned, or null for an empty list.
        if (centerStation == null)
            for (StationPrice stationBase : this)
            {
                MapStation station = (MapStation) stationBase;

                if (station.getHighlighted())
                {
                    centerStation = station;
                    break;
                }
            }

        return centerStation;
    }

    @Override
    public boolean add(StationPrice station)
    {
        // Entries of other types are refused with false instead of being stored, which keeps the
        // casts valid.
        if (!(station instanceof MapStation))
            return false;

        return super.add(station);
    }

    public int countHighlighted()
    {
        int count = 0;

        for (StationPrice stationBase : this)
            if (((MapStation)stationBase).getHighlighted())
                count += 1;

        return count;
    }

    @Override
    public MapStation get(int index)
    {
        return (MapStation)super.get(index);
    }

}
