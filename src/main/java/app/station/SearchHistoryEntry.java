package app.station;

/**
 * A searched place with its name and location, an optional id and a search count.
 */
public class SearchHistoryEntry
{
    private long id;
    private String name;
    private GeoLocation location;
    private int count;
    private long lastSearch;

    public SearchHistoryEntry(long id, String name, GeoLocation location, int count)
    {
        this.id = id;
        this.name = name;
        this.location = location;
        this.count = count;
    }

    /**
     * This and the next constructor leave id at 0. This one also leaves count at 0.
     */
    public SearchHistoryEntry(String name, GeoLocation location)
    {
        this.name = name;
        this.location = location;
    }

    public SearchHistoryEntry(String name, GeoLocation location, int count)
    {
        this.name = name;
        this.location = location;
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setLastSearch(long lastSearch)
    {
        this.lastSearch = lastSearch;
    }

    public GeoLocation getLocation()
    {
        return location;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

}
