/*
 * On the GL thread, puts a one-row identity curve texture into the filter's first curve texture
 * slot.
 */
package app.video.filter.curve;

public class SaturationCurveTextureLoader implements Runnable {
    public final SaturationCurveFilter filter;

    public SaturationCurveTextureLoader(SaturationCurveFilter filter) {
        this.filter = filter;
    }

    @Override
    public void run() {
        filter.curveTextureIds[0] = BaseFilter.createCurveTexture(1);
    }
}
