/*
 * Named Bitmap thumbnail keyed by an int id, held in public fields.
 */
package app.camera.model;

import android.graphics.Bitmap;

public class Thumbnail {
    public int id;
    public String name;
    public Bitmap thumbnail;
}
