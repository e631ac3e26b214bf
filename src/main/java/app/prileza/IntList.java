/*
 * Ordered list of ints that is read from, and written back to, slash-separated text.
 */
package app.prileza;

import java.util.ArrayList;

public class IntList {

    private ArrayList<Integer> values = new ArrayList<>();

    /**
     * Blank parts are skipped, and unparsable ones are printed as a stack trace and dropped. For
     * example, " 1/ x /3" gives [1, 3], which toString writes back as "1/3". Duplicates are kept,
     * and a null string throws.
     */
    public static IntList parse(String values) {
        IntList result = new IntList();
        for (String part : values.split("/")) {
            if (!part.trim().isEmpty()) {
                try {
                    result.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException err) {
                    err.printStackTrace();
                }
            }
        }
        return result;
    }

    public void add(int value) {
        values.add(value);
    }

    /**
     * Scans in order and returns true on the first equal value.
     */
    public boolean contains(int value) {
        for (int i : values) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Integer value : values) {
            if (result.length() > 0) {
                result.append("/");
            }
            result.append(value);
        }
        return result.toString();
    }

}
