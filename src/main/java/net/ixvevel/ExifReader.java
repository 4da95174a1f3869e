package net.ixvevel;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the EXIF tags of a JPEG held in memory.
 */
public class ExifReader {
    public static final int TAG_ORIENTATION = 0x0112;

    /**
     * Offset and pointer tags: their values depend on where the data lands in the file, so records
     * that differ only in these are still equal.
     */
    public static final Set<Short> IGNORED_IDS = new HashSet<>();

    static {
        IGNORED_IDS.add((short) 0x8769); // EXIF IFD pointer
        IGNORED_IDS.add((short) 0x8825); // GPS IFD pointer
        IGNORED_IDS.add((short) 0xA005); // interoperability IFD pointer
        IGNORED_IDS.add((short) 0x0111); // strip offsets
        IGNORED_IDS.add((short) 0x0117); // strip byte counts
        IGNORED_IDS.add((short) 0x0201); // thumbnail offset
        IGNORED_IDS.add((short) 0x0202); // thumbnail length
    }

    public ExifInterface exif;

    public void readExif(byte[] jpeg) throws IOException {
        exif = new ExifInterface(new ByteArrayInputStream(jpeg));
    }

    /**
     * The tag's value, or null when the data has no such tag. Only the orientation tag is read.
     */
    public Integer getTagIntValue(int tag) {
        if (exif == null || tag != TAG_ORIENTATION) return null;
        int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        return value < 0 ? null : value;
    }
}
