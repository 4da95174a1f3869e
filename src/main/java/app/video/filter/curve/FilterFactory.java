package app.video.filter.curve;

import app.camera.texture.render.RenderConstants;
import app.core.App;

import com.lantevan.paipai.R;

import java.nio.FloatBuffer;

/**
 * The filter types the filter list offers (0 none, 1 sunrise, 2 healthy, 3 romance, 4 warm,
 * 5 antique, 6 cool, 7 crayon, 8 sketch), the filter drawing each, and each one's colour.
 */
public class FilterFactory {
    public static final int[] filters = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    public static final int[] colors = {R.color.filter_color_none, R.color.filter_color_sunrise,
            R.color.filter_color_healthy, R.color.filter_color_romance, R.color.filter_color_warm,
            R.color.filter_color_antique, R.color.filter_color_cool, R.color.filter_color_crayon,
            R.color.filter_color_sketch};

    /**
     * A new filter for the type, or null where the picture is drawn as it is: type 0 and the
     * types no filter class in the tree draws.
     */
    public static BaseFilter create(int type) {
        FloatBuffer vertex = RenderConstants.toBuffer(RenderConstants.COORDS);
        FloatBuffer texture = RenderConstants.toBuffer(RenderConstants.TEXTURE_COORDS);
        switch (type) {
            case 1:
                return new CurveFilter(App.context, vertex, texture);
            case 2:
                return new SkinToneCurveFilter(App.context, vertex, texture);
            case 3:
                return new SaturationCurveFilter(App.context, vertex, texture);
            case 8:
                return new ContourGrayFilter(App.context, vertex, texture);
            default:
                return null;
        }
    }

    public static int colorOf(int type) {
        return type >= 0 && type < colors.length ? colors[type] : colors[0];
    }
}
