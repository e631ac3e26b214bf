/*
 * Flat record of one station's price for a single fuel type: id, brand, coordinates and the price
 * as a double. Unlike FuelPrice, it holds raw coordinates rather than a GeoPoint or Station.
 */
package app.prileza;

import java.io.Serializable;

public class StationPrice implements Serializable {

    private long id;
    private String brand;
    private double longitude;
    private int fuelType;
    private double price;
    private double latitude;

    /**
     * Leaves the id at 0 and every other field at its default until set.
     */
    public StationPrice() {
    }

    public StationPrice(long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getFuelType() {
        return fuelType;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public double getPrice() {
        return price;
    }

}
