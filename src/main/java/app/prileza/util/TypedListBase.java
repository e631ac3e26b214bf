package app.prileza.util;

import java.util.ArrayList;

/**
 * Entries keyed by an int id, kept in insertion order. Putting an entry under an id that is
 * already present replaces the old entry.
 */
public class TypedListBase<T> {

    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<T> entries = new ArrayList<>();

    public void put(int id, T entry) {
        int index = ids.indexOf(id);
        if (index < 0) {
            ids.add(id);
            entries.add(entry);
        } else {
            entries.set(index, entry);
        }
    }

    /**
     * Returns null when no entry has this id.
     */
    public T get(int id) {
        int index = ids.indexOf(id);
        return index < 0 ? null : entries.get(index);
    }

    public int getIdAt(int index) {
        return ids.get(index);
    }

    public int size() {
        return ids.size();
    }

}
