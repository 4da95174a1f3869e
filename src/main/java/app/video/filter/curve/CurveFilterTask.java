package app.video.filter.curve;

/**
 * Loads the curve lookup (two rows) into the filter's curve texture slot on the GL thread.
 */
public class CurveFilterTask implements Runnable {
    public final CurveFilter filter;

    public CurveFilterTask(CurveFilter filter) {
        this.filter = filter;
    }

    @Override
    public void run() {
        filter.curveTextureIds[0] = BaseFilter.createCurveTexture(2);
    }
}
