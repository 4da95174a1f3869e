/*
 * Labelled rectangle with a ratio, kept in public fields.
 */
package app.camera.model;

public class RecordInfo {
    public String label;
    public double ratio;
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Argument order differs from field order: ratio comes before height, and height before width.
     */
    public RecordInfo(String label, int x, int y, double ratio, int height, int width) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.ratio = ratio;
        this.height = height;
    }
}
