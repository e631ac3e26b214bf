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
    private GeoArea route;

    private PriceList prices = new PriceList();

    private double drivingTime;
    private long nextEvent;
    private boolean cheapest;

    private Period brand;

    private int openingState;
    private boolean favorite;
    private boolean openNow;
    public Address getAddress() {
        return address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNextEvent(long nextEvent) {
        this.nextEvent = nextEvent;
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

    public void setBrand(Period brand) {
        this.brand = brand;
    }

    public void setRoute(GeoArea route) {
        this.route = route;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCheapest(boolean cheapest) {
        this.cheapest = cheapest;
    }

    public Period getBrand() {
        return brand;
    }

    public void setDrivingTime(double drivingTime) {
        this.drivingTime = drivingTime;
    }

    public void setOpeningState(int openingState) {
        this.openingState = openingState;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setOpenNow(boolean openNow) {
        this.openNow = openNow;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getNextEvent() {
        return nextEvent;
    }

    /**
     * Appends the city unless the name already contains it, ignoring case. "Station Köln" stays as
     * it is, while "Station" in Köln becomes "Station Köln". Name, address and city must all be
     * non-null.
     */
    public String getDisplayName() {
        String result = getName().trim();
        if (!result.toLowerCase().contains(getAddress().getCity().toLowerCase())) {
            result += " " + getAddress().getCity();
        }
        return result.trim();
    }

    public int getOpeningState() {
        return openingState;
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

    public double getDrivingTime() {
        return drivingTime;
    }

    public GeoArea getRoute() {
        return route;
    }

    public boolean isCheapest() {
        return cheapest;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isOpenNow() {
        return openNow;
    }

    /**
     * Compares id, location, opening hours, address, brand and name, in that order. Prices,
     * distance, driving time, opening state and the flags are ignored. Each of these references must be non-null
     * on this object or a NullPointerException is thrown. A null on the other object just gives
     * false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Station)) {
            return false;
        }
        Station other = (Station)obj;
        if (getId() != other.getId()) {
            return false;
        }
        if (!getLocation().equals(other.getLocation())) {
            return false;
        }
        if (!getOpeningHours().equals(other.getOpeningHours())) {
            return false;
        }
        if (!getAddress().equals(other.getAddress())) {
            return false;
        }
        if (!getBrand().equals(other.getBrand())) {
            return false;
        }
        if (!getName().equals(other.getName())) {
            return false;
        }
        return true;
    }

}
