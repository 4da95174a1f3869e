package net.ixvevel;

/**
 * One EXIF field: its tag id and the id of the record (IFD) that holds it.
 */
public class ExifField {
    public short id;
    public int recordId;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExifField)) return false;
        ExifField other = (ExifField) o;
        return id == other.id && recordId == other.recordId;
    }
}
