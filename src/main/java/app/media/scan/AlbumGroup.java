/*
 * Parcelable bundle of a named list of MediaItem entries plus a flag marking the combined group.
 * MediaReader.loadAlbums builds one such group with isAll set, and it holds every scanned item.
 */
package app.media.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumGroup implements Parcelable {
    public String albumName;
    public ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    public boolean isAll;

    public AlbumGroup() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: name, typed item list, then
     * the flag byte. Changing one side without the other corrupts unparcelling.
     */
    public AlbumGroup(Parcel in) {
        this.albumName = in.readString();
        this.items = in.createTypedArrayList(MediaItem.CREATOR);
        this.isAll = in.readByte() != 0;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumName);
        dest.writeTypedList(this.items);
        dest.writeByte((byte) (this.isAll ? 1 : 0));
    }

    public static final Creator<AlbumGroup> CREATOR = new Creator<AlbumGroup>() {
        public AlbumGroup createFromParcel(Parcel in) {
            return new AlbumGroup(in);
        }

        public AlbumGroup[] newArray(int size) {
            return new AlbumGroup[size];
        }
    };

}
