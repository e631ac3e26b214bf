package app.station;

/**
 * A named location with an optional id and type.
 */
public class Place2
{
    private long id;
    private String name;
    private GeoLocation location;
    private int type;
    private long lastSearch;

    public Place2(long id, String name, GeoLocation location, int type)
    {
        this.id = id;
        this.name = name;
        this.location = location;
        this.type = type;
    }

    /**
     * This and the next constructor leave id at 0. This one also leaves type at 0.
     */
    public Place2(String name, GeoLocation location)
    {
        this.name = name;
        this.location = location;
    }

    public Place2(String name, GeoLocation location, int type)
    {
        this.name = name;
        this.location = location;
        this.type = type;
    }

    public int getType()
    {
        return type;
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
