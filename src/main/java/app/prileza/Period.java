package app.prileza;

import java.io.Serializable;

/**
 * Time range with a kind.
 */
public class Period implements Serializable {

    private String kind;

    private long endTime;
    private long startTime;

    public void setLabel(String label) {
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Lowercased and trimmed, so " Day " and "day" compare equal. A null argument throws.
     */
    public void setKind(String kind) {
        this.kind = kind.toLowerCase().trim();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Only kind is compared; start and end times are ignored. Two periods with a null kind are
     * equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Period)) {
            return false;
        }
        Period oth = (Period)obj;
        return (getKind() == null && oth.getKind() == null) || (getKind() != null && getKind().equals(oth.getKind()));
    }

}
