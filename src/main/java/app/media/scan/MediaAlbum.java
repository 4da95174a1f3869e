/*
 * Plain holder for an album's name, its AlbumItem entries and running counts of videos and images.
 * countType adds to videoCount for type 2 and to imageCount for type 1, ignoring other values.
 */
package app.media.scan;

import java.util.ArrayList;
import java.util.List;

public class MediaAlbum {
   public String name;
   public int videoCount = 0;
   public int imageCount = 0;
   public List<AlbumItem> items = new ArrayList<>();

   public MediaAlbum() {
   }

   public void countType(int type) {
      if (type == 2) {
         videoCount += 1;
      }

      if (type == 1) {
         imageCount += 1;
      }

   }

   public static class AlbumItem {
      public int type;
      public String path;
      public int size;
      public long dateTaken;

      public AlbumItem() {
      }
   }
}
