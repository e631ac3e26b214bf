/*
 * Holds one fuel price as an int count of thousandths, with its fuel type code, time, min, max,
 * last change and owning station. It also offers static helpers to convert and format such values.
 * toMilli scales a decimal price into this int form, and formatPrice, formatDecimals and
 * getPriceEuro divide it back by 1000. Fuel types are the codes 1, 2 and 3, and parseFuelType and
 * normalizeFuelType map anything else to 1.
 */
package app.prileza;

import java.io.Serializable;
import java.text.NumberFormat;

public class FuelPrice implements Serializable {

    private long time;

    private int fuelType;
    private int price;
    private int min;
    private int max;

    private int lastChange;

    private Station station;

    /**
     * Rounds to the nearest thousandth, so 1.6589 becomes 1659.
     */
    public static int toMilli(double v) {
        return (int) Math.round(v * 1000);
    }

    /**
     * Matches e5, e10 and diesel ignoring case and returns 1 for any other text; a null argument
     * throws NullPointerException.
     */
    public static int parseFuelType(String fuelType) {
        if (fuelType.toLowerCase().equals("e5")) {
            return 1;
        }
        if (fuelType.toLowerCase().equals("e10")) {
            return 2;
        }
        if (fuelType.toLowerCase().equals("diesel")) {
            return 3;
        }
        return 1;
    }

    /**
     * Truncates instead of rounding. With two decimals, 1659 is divided by 10 to give 165.9 and
     * floored to 165. It is then divided by 100 to give 1.65 and printed with exactly two fraction
     * digits in the default locale's format.
     */
    public static String formatPrice(int iprice, int decimals) {
        double price = iprice;
        int paddingDecimals = 3 - decimals;
        price /= Math.pow(10, paddingDecimals);
        price = Math.floor(price);
        price /= Math.pow(10, decimals);
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(decimals);
        formatter.setMaximumFractionDigits(decimals);
        return formatter.format(price);
    }

    public static String formatTwoDecimals(int iprice) {
        return formatPrice(iprice, 2);
    }

    public static int normalizeFuelType(int type) {
        if (type != 1 && type != 2 && type != 3) {
            return 1;
        }
        return type;
    }

    public int getFuelType() {
        return fuelType;
    }

    /**
     * Leaves rounding to NumberFormat, unlike formatPrice, so 1659 with two decimals prints as
     * 1.66 with the default locale's separator.
     */
    public String formatDecimals(int decimals) {
        double price = getPrice();
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(decimals);
        formatter.setMaximumFractionDigits(decimals);
        return formatter.format(price / 1000);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public int getLastChange() {
        return lastChange;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public int getPrice() {
        return price;
    }

    public void setLastChange(int lastChange) {
        this.lastChange = lastChange;
    }

    /**
     * Copies every field into a new object, while the Station reference is shared rather than
     * copied.
     */
    public FuelPrice clone() {
        FuelPrice result = new FuelPrice();
        result.setPrice(getPrice());
        result.setFuelType(getFuelType());
        result.setTime(getTime());
        result.setLastChange(getLastChange());
        result.setStation(getStation());
        result.setMax(getMax());
        result.setMin(getMin());
        return result;
    }

    public double getPriceEuro() {
        double result = getPrice();
        return result / 1000;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public long getTime() {
        return time;
    }

    public Station getStation() {
        return station;
    }

}
