package app.prileza;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Objects;

/**
 * Postal address. Every setter trims its argument, so passing null to any of them throws
 * NullPointerException. Fields never set stay null.
 */
public class Address implements Serializable {

    private String name;
    private String street;
    private String city;
    private String zip;
    private String country;

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip.trim();
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country.trim();
    }

    /**
     * Puts name and street on the first line and the zip on the next. City and country are left
     * out. An empty street is skipped, but a zip is added whenever it is non-null.
     */
    public String formatMultiLine() {
        StringBuilder buffer = new StringBuilder();
        if (getName() != null) {
            buffer.append(getName());
        }
        if (getStreet() != null && getStreet().length() != 0) {
            buffer.append(" " + getStreet());
        }
        if (getZip() != null) {
            buffer.append("\n" + getZip());
        }
        return buffer.toString();
    }

    public void setStreet(String street) {
        this.street = street.trim();
    }

    /**
     * Same fields as formatMultiLine, with the zip after a comma, e.g. "Name Street, 12345".
     */
    public String formatSingleLine() {
        StringBuilder buffer = new StringBuilder();
        if (getName() != null) {
            buffer.append(getName());
        }
        if (getStreet() != null && getStreet().length() != 0) {
            buffer.append(" " + getStreet());
        }
        if (getZip() != null) {
            buffer.append(", " + getZip());
        }
        return buffer.toString();
    }

    public void setCity(String city) {
        this.city = city.trim();
    }

    public String getStreet() {
        return street;
    }

    public void setName(String name) {
        this.name = name.trim();
    }

    /**
     * Compares field by field. Two nulls count as equal, and a null never equals a non-null value.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Address)) {
            return false;
        } else {
            Address tmpObjAddress = (Address) obj;
            if (getName() == null && tmpObjAddress.getName() != null || getName() != null && !getName().equals(tmpObjAddress.getName())) {
                return false;
            }
            if (getStreet() == null && tmpObjAddress.getStreet() != null || getStreet() != null && !getStreet().equals(tmpObjAddress.getStreet())) {
                return false;
            }
            if (getCity() == null && tmpObjAddress.getCity() != null || getCity() != null && !getCity().equals(tmpObjAddress.getCity())) {
                return false;
            }
            if (getZip() == null && tmpObjAddress.getZip() != null || getZip() != null && !getZip().equals(tmpObjAddress.getZip())) {
                return false;
            }
            if (getCountry() == null && tmpObjAddress.getCountry() != null || getCountry() != null && !getCountry().equals(tmpObjAddress.getCountry())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Built from the same fields as equals, so equal addresses share a hash code.
     */
    public int hashCode() {
        return Objects.hash(getName(), getStreet(), getCity(), getZip(), getCountry());
    }

    /**
     * Unlike the display formats, an empty street still adds its leading space. The whole string
     * is encoded at once, so the separators are encoded too: ", " becomes "%2C+".
     */
    public String formatUrlEncoded() {
        StringBuilder buffer = new StringBuilder();
        if (getName() != null) {
            buffer.append(getName());
        }
        if (getStreet() != null) {
            buffer.append(" " + getStreet());
        }
        if (getCity() != null) {
            buffer.append(", " + getCity());
        }
        if (getZip() != null) {
            buffer.append(" " + getZip());
        }
        if (getCountry() != null) {
            buffer.append(" " + getCountry());
        }
        return URLEncoder.encode(buffer.toString());
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }}
