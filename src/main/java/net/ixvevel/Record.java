/*
 * Holds ExifField entries keyed by their id, at most one per id, and stamps each with this
 * record's id when it is inserted. Two records are equal when they have the same id and entry
 * count and their fields match, with ids in ExifReader.IGNORED_IDS not compared.
 */
package net.ixvevel;

import java.util.HashMap;
import java.util.Map;

public class Record {
    public final static int[] INDICES = {0, 1, 2, 3, 4};

    public final Map<Short, ExifField> entries = new HashMap<>();
    public int counter = 0;

    public ExifField put(ExifField field) {
        field.recordId = id;
        // Replaces any field with the same id and returns the one it displaced, or null if there
        // was none.
        return entries.put(field.id, field);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof Record)) {
            return false;
        }

        Record record = (Record) o;
        if (record.id != id || record.size() != size()) {
            return false;
        }

        // Each of the other record's fields is looked up here by id, and any id in IGNORED_IDS is
        // skipped, so those fields may differ.
        for (ExifField field : record.toArray()) {
            if (!ExifReader.IGNORED_IDS.contains(field.id)) {
                if (!field.equals(entries.get(field.id))) return false;
            }
        }
        return true;
    }

    public final int id;

    public Record(int id) {
        this.id = id;
    }

    public ExifField[] toArray() {
        return entries.values().toArray(new ExifField[entries.size()]);
    }

    public ExifField get(short id) {
        return entries.get(id);
    }

    public int size() {
        return entries.size();
    }

    public void remove(short id) {
        entries.remove(id);
    }
}
