package app.prileza;

import java.io.Serializable;

/**
 * Station with address, location, opening hours and current prices. prices starts as an empty
 * list, while the other references start null.
 */
public class Station implements Serializable {

    private int id;

    private String name;
    private double distance;
    private OpeningHours openingHours;

    private Address address;
    private GeoPoint location;
    private GeoArea area;

    private PriceList prices = new PriceList();

    private double score;
    private long lastUpdated;
    private boolean open;

    private Period period;

    private int rank;
    private boolean premium;
    private boolean selfService;
    public Address getAddress() {
        return address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setPrices(PriceList prices) {
        this.prices = prices;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setOpeningHours(OpeningHours openingHours) {
        this.openingHours = openingHours;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public void setArea(GeoArea area) {
        this.area = area;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public Period getPeriod() {
        return period;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setFavorite(boolean premium) {
        this.premium = premium;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setSelfService(boolean selfService) {
        this.selfService = selfService;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Appends the zip unless the name already contains it, ignoring case. "Station 12345" stays as
     * it is, while "Station" with zip 12345 becomes "Station 12345". Name, address and zip must
     * all be non-null.
     */
    public String getDisplayName() {
        String result = getName().trim();
        if (!result.toLowerCase().contains(getAddress().getZip().toLowerCase())) {
            result += " " + getAddress().getZip();
        }
        return result.trim();
    }

    public int getRank() {
        return rank;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public PriceList getPrices() {
        return prices;
    }

    public double getDistance() {
        return distance;
    }

    public double getScore() {
        return score;
    }

    public GeoArea getArea() {
        return area;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isFavorite() {
        return premium;
    }

    public boolean isSelfService() {
        return selfService;
    }

    /**
     * Compares id, location, opening hours, address, period and name, in that order. Prices,
     * distance, score, rank and the flags are ignored. Each of these references must be non-null
     * on this object or a NullPointerException is thrown. A null on the other object just gives
     * false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Station)) {
            return false;
        }
        Station oth = (Station)obj;
        if (getId() != oth.getId()) {
            return false;
        }
        if (!getLocation().equals(oth.getLocation())) {
            return false;
        }
        if (!getOpeningHours().equals(oth.getOpeningHours())) {
            return false;
        }
        if (!getAddress().equals(oth.getAddress())) {
            return false;
        }
        if (!getPeriod().equals(oth.getPeriod())) {
            return false;
        }
        if (!getName().equals(oth.getName())) {
            return false;
        }
        return true;
    }

}
