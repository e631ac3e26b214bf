package app.prileza;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Objects;

/**
 * Postal address. Every setter trims its argument, so passing null to any of them throws
 * NullPointerException. Fields never set stay null.
 */
public class Address implements Serializable {

    private String street;
    private String houseNumber;
    private String postalCode;
    private String city;
    private String place;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city.trim();
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place.trim();
    }

    /**
     * Puts street and house number on the first line and the city on the next. Postal code and
     * place are left out. An empty house number is skipped, but a city is added whenever it is
     * non-null.
     */
    public String formatMultiLine() {
        StringBuilder buffer = new StringBuilder();
        if (getStreet() != null) {
            buffer.append(getStreet());
        }
        if (getHouseNumber() != null && getHouseNumber().length() != 0) {
            buffer.append(" " + getHouseNumber());
        }
        if (getCity() != null) {
            buffer.append("\n" + getCity());
        }
        return buffer.toString();
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber.trim();
    }

    /**
     * Same fields as formatMultiLine, with the city after a comma, e.g. "Street 12, City".
     */
    public String formatSingleLine() {
        StringBuilder buffer = new StringBuilder();
        if (getStreet() != null) {
            buffer.append(getStreet());
        }
        if (getHouseNumber() != null && getHouseNumber().length() != 0) {
            buffer.append(" " + getHouseNumber());
        }
        if (getCity() != null) {
            buffer.append(", " + getCity());
        }
        return buffer.toString();
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode.trim();
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setStreet(String street) {
        this.street = street.trim();
    }

    /**
     * Compares field by field. Two nulls count as equal, and a null never equals a non-null value.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Address)) {
            return false;
        } else {
            Address other = (Address) obj;
            if (getStreet() == null && other.getStreet() != null || getStreet() != null && !getStreet().equals(other.getStreet())) {
                return false;
            }
            if (getHouseNumber() == null && other.getHouseNumber() != null || getHouseNumber() != null && !getHouseNumber().equals(other.getHouseNumber())) {
                return false;
            }
            if (getPostalCode() == null && other.getPostalCode() != null || getPostalCode() != null && !getPostalCode().equals(other.getPostalCode())) {
                return false;
            }
            if (getCity() == null && other.getCity() != null || getCity() != null && !getCity().equals(other.getCity())) {
                return false;
            }
            if (getPlace() == null && other.getPlace() != null || getPlace() != null && !getPlace().equals(other.getPlace())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Built from the same fields as equals, so equal addresses share a hash code.
     */
    public int hashCode() {
        return Objects.hash(getStreet(), getHouseNumber(), getPostalCode(), getCity(), getPlace());
    }

    /**
     * Unlike the display formats, an empty house number still adds its leading space. The whole
     * string is encoded at once, so the separators are encoded too: ", " becomes "%2C+".
     */
    public String formatUrlEncoded() {
        StringBuilder buffer = new StringBuilder();
        if (getStreet() != null) {
            buffer.append(getStreet());
        }
        if (getHouseNumber() != null) {
            buffer.append(" " + getHouseNumber());
        }
        if (getPostalCode() != null) {
            buffer.append(", " + getPostalCode());
        }
        if (getCity() != null) {
            buffer.append(" " + getCity());
        }
        if (getPlace() != null) {
            buffer.append(" " + getPlace());
        }
        return URLEncoder.encode(buffer.toString());
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getStreet() {
        return street;
    }}
