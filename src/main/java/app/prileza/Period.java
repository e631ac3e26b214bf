package app.prileza;

import java.io.Serializable;

/**
 * Time range with a name.
 */
public class Period implements Serializable {

    private String name;

    private long endTime;
    private long startTime;

    public void setImageUrl(String imageUrl) {
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    /**
     * Lowercased and trimmed, so " Day " and "day" compare equal. A null argument throws.
     */
    public void setName(String name) {
        this.name = name.toLowerCase().trim();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Only name is compared; start and end times are ignored. Two periods with a null name are
     * equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Period)) {
            return false;
        }
        Period other = (Period)obj;
        return (getName() == null && other.getName() == null) || (getName() != null && getName().equals(other.getName()));
    }

}
