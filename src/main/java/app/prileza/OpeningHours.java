/*
 * Models opening rules as a list of DaySchedule entries, each pairing a DaySet of day indices with
 * a list of TimeSlot entries, plus a separately stored formatted text. toJsonArray serialises each
 * rule as an object with "days" and "times" arrays, and equals compares two instances by that JSON
 * text. toString joins each rule's description, and DaySet.formatDays turns sorted day indices
 * into German short names and ranges.
 */
package app.prileza;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of day schedules with their formatted text.
 */
public class OpeningHours implements Serializable {

    /**
     * Rules are kept in list order, and that order is part of equality because it shapes the JSON
     * text.
     */
    private ArrayList<DaySchedule> rules = new ArrayList<DaySchedule>();
    private String formattedText;

    /**
     * Returns an empty array when there are no rules.
     */
    public JSONArray toJsonArray() {
        JSONArray result = new JSONArray();
        if (getRules() != null) {
            for (DaySchedule rule : getRules()) {
                try {
                    result.put(rule.toJson());
                } catch (JSONException e) {
                    // put only fails on a non-finite number, and a rule holds none.
                }
            }
        }
        return result;
    }

    public void setFormattedText(String formattedText) {
        this.formattedText = formattedText;
    }

    public String getFormattedText() {
        return formattedText;
    }

    public ArrayList<DaySchedule> getRules() {
        return rules;
    }

    /**
     * Equal when the JSON text matches, so rule order and day order matter, and the formatted text is ignored.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof OpeningHours)) {
            return false;
        }
        OpeningHours other = (OpeningHours)obj;
        if (!toJsonArray().toString().equals(other.toJsonArray().toString())) {
            return false;
        }
        return true;
    }

    /**
     * Writes one line per rule, separated by newlines, with no trailing newline.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (DaySchedule schedule : getRules()) {
            if (result.length() > 0) {
                result.append("\n");
            }
            result.append(schedule.toString());
        }
        return result.toString();
    }

    public static class DaySet {
        /**
         * Day indices 1 to 7 name Monday to Sunday and 10 a public holiday; any other value prints
         * as empty text.
         */
        ArrayList<Integer> days = new ArrayList<>();

        public static String dayName(int index) {
            if (index == 1) {
                return "Mo";
            } else if (index == 2) {
                return "Di";
            } else if (index == 3) {
                return "Mi";
            } else if (index == 4) {
                return "Do";
            } else if (index == 5) {
                return "Fr";
            } else if (index == 6) {
                return "Sa";
            } else if (index == 7) {
                return "So";
            } else if (index == 10) {
                return "Feiertag";
            }
            return "";
        }

        public ArrayList<Integer> getDays() {
            return days;
        }

        /**
         * Sorts the shared list in place, so later readers of getDays see it sorted. Consecutive
         * indices collapse, so [1, 2, 3, 5] gives "Mo - Mi, Fr". A run of two prints both days, so
         * [1, 2] gives "Mo, Di". An empty set gives empty text.
         */
        public String formatDays() {
            ArrayList<Integer> days = getDays();
            Collections.sort(days, new Comparator<Integer>() {
                @Override
                public int compare(Integer i1, Integer i2) {
                    return i1.compareTo(i2);
                }
            });
            // The daily case is decided by size alone, so any seven or eight entries, duplicates
            // included, print as daily.
            boolean isDaily = days.size() == 7 || days.size() == 8;
            if (isDaily) {
                return "Täglich";
            }
            StringBuilder result = new StringBuilder();
            int stride = 0;
            // last holds the previous day and stride is the current run's length minus one; a run
            // is written out when a gap ends it.
            int last = -1;
            for (int day : days) {
                if (last != -1) {
                    if (day - last == 1) {
                        ++stride;
                    } else {
                        if (result.length() != 0) {
                            result.append(", ");
                        }
                        // A stride of 1 means two days, written as a pair, while longer runs are
                        // written as first - last.
                        if (stride != 0) {
                            if (stride == 1) {
                                result.append(dayName(last - 1));
                                result.append(", ");
                            } else {
                                result.append(dayName(last - stride));
                                result.append(" - ");
                            }
                        }
                        result.append(dayName(last));
                        stride = 0;
                    }
                }

                last = day;
            }
            // The final run is still pending after the loop and is written out the same way.
            if (result.length() != 0) {
                result.append(", ");
            }
            if (stride != 0) {
                if (stride == 1) {
                    result.append(dayName(last - 1));
                    result.append(", ");
                } else {
                    result.append(dayName(last - stride));
                    result.append(" - ");
                }
            }
            result.append(dayName(last));
            return result.toString();
        }

        public JSONArray toJsonArray() {
            JSONArray result = new JSONArray();
            for (int day : getDays()) {
                result.put(day);
            }
            return result;
        }
    }

    public static class Tag {

        public String getLabel() {
            throw new NullPointerException();
        }

        public int getIndex() {
            throw new NullPointerException();
        }
    }

    public static class TimeSlot {

        private Tag tag;

        public String describe() {
            isValid();
            throw new NullPointerException();
        }

        public JSONObject toJson() {
            new JSONObject();
            tag.getLabel();
            throw new NullPointerException();
        }

        public Tag getTag() {
            return tag;
        }

        public boolean isValid() {
            getTag().getIndex();
            throw new NullPointerException();
        }

    }

    public static class DaySchedule {

        private DaySet days = new DaySet();
        private ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>();

        public DaySet getDays() {
            return days;
        }

        /**
         * Builds the day text, then two spaces, then the slot descriptions joined by ", ". With no
         * slots, the text ends in those two spaces.
         */
        public String describe() {
            String result = "";
            String dayInfo = getDays().formatDays();
            result += dayInfo + " ";
            StringBuilder slotInfo = new StringBuilder();
            for (TimeSlot slot : getSlots()) {
                if (slotInfo.length() != 0) {
                    slotInfo.append(", ");
                }
                slotInfo.append(slot.describe());
            }
            result += " " + slotInfo;
            return result;
        }

        /**
         * Keeps the slot order, so the same slots in a different order give different JSON and
         * make rules compare unequal.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();
            JSONArray days = getDays().toJsonArray();
            result.put("days", days);
            JSONArray times = new JSONArray();
            for (TimeSlot slot : getSlots()) {
                JSONObject row = slot.toJson();
                times.put(row);
            }
            result.put("times", times);
            return result;
        }

        public ArrayList<TimeSlot> getSlots() {
            return slots;
        }

        public String toString() {
            return describe();
        }
    }

}
