package app.video.filter.curve;

/**
 * Loads the curve lookup and a white mask (leaves colours unchanged) on the GL thread.
 */
public class SkinToneTextureLoader implements Runnable {
    public final SkinToneCurveFilter filter;

    public SkinToneTextureLoader(SkinToneCurveFilter filter) {
        this.filter = filter;
    }

    @Override
    public void run() {
        filter.curveTextureIds[0] = BaseFilter.createCurveTexture(1);
        filter.maskTexture = BaseFilter.createCurveTexture(0);
    }
}
