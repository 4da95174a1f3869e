/*
 * Parcelable record for one image or video found by MediaReader, with media type 1 for images and
 * 2 for videos. Items order newest first by dateTaken, so Collections.sort on a list yields a
 * timeline, and they hash by path.
 */
package app.media.scan;

import android.os.Parcel;

public class MediaItem implements android.os.Parcelable, Comparable {
   public int position;
   public int mediaType;
   public int sortKey;
   public boolean checked;
   public boolean pending;
   public long duration;
   public long fileSize;
   public long dateTaken;

   public String path;
   public String displayName;
   public String mimeType;
   public String previewPath;
   public String extra;

   public float latitude;
   public float longitude;
   public MediaItem() {
      this.position = 0;
      this.sortKey = 0;
      this.path = null;
      this.previewPath = null;
   }

   /**
    * position, sortKey and previewPath are not carried through the parcel, so they come back as 0,
    * 0 and null. The reads must stay in the same order as writeToParcel.
    */
   public MediaItem(Parcel in) {
      this.position = 0;
      this.sortKey = 0;
      this.path = null;
      this.previewPath = null;
      this.path = in.readString();
      this.displayName = in.readString();
      this.mimeType = in.readString();
      this.dateTaken = in.readLong();
      this.latitude = in.readFloat();
      this.longitude = in.readFloat();
      this.fileSize = in.readLong();
      this.duration = in.readLong();
      this.extra = in.readString();
      this.mediaType = in.readInt();
      this.checked = in.readByte() != 0;
      this.pending = in.readByte() != 0;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.path);
      dest.writeString(this.displayName);
      dest.writeString(this.mimeType);
      dest.writeLong(this.dateTaken);
      dest.writeFloat(this.latitude);
      dest.writeFloat(this.longitude);
      dest.writeLong(this.fileSize);
      dest.writeLong(this.duration);
      dest.writeString(this.extra);
      dest.writeInt(this.mediaType);
      dest.writeByte((byte)(this.checked ? 1 : 0));
      dest.writeByte((byte)(this.pending ? 1 : 0));
   }

   // newest first; the difference is clamped to the int range
   @Override
   public int compareTo(Object another) {
      // If this.dateTaken is 100 and the other item's is 200, the result is 100, which is
      // positive, so this item sorts after the newer one. A non-MediaItem argument throws
      // ClassCastException.
      long diff = ((MediaItem)another).dateTaken - this.dateTaken;
      return diff > Integer.MAX_VALUE ? Integer.MAX_VALUE : (diff < -Integer.MAX_VALUE ? -Integer.MAX_VALUE : (int)diff);
   }

   /**
    * Items with equal paths hash alike; an item without a path falls back to the identity hash.
    */
   public int hashCode() {
      return this.path != null ? this.path.hashCode() : super.hashCode();
   }

   public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
      public MediaItem createFromParcel(Parcel in) {
         return new MediaItem(in);
      }

      public MediaItem[] newArray(int size) {
         return new MediaItem[size];
      }
   };
}
