package net.ixvevel;

/**
 * One EXIF field: its tag id and the id of the record (IFD) that holds it.
 */
public class Field2 {
    public short id;
    public int recordId;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Field2)) return false;
        Field2 other = (Field2) o;
        return id == other.id && recordId == other.recordId;
    }
}
