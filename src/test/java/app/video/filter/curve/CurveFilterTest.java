/*
 * Checks which texture unit the curve filter's draw binds to each sampler uniform. GLES20 is
 * shadowed so that uniform names map to locations and every glUniform1i is recorded under its
 * name.
 */
package app.video.filter.curve;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import app.camera.texture.render.RenderConstants;

/** The curve filter's samplers, read from the GL calls its draw makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurveFilterTest.UniformsGLES20.class)
public class CurveFilterTest {
    /** Robolectric's GL stand-in, plus a location per uniform name and the units set on them. */
    @Implements(GLES20.class)
    public static class UniformsGLES20 extends ShadowGLES20 {
        /**
         * Locations are indexes into names in first-asked order, so the first name gets 0 and a
         * repeated name keeps its location.
         */
        static final List<String> names = new ArrayList<>();
        static final Map<String, Integer> units = new HashMap<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            if (!names.contains(name)) names.add(name);
            return names.indexOf(name);
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            // Locations outside the list, such as -1, are ignored rather than recorded.
            if (location >= 0 && location < names.size()) units.put(names.get(location), x);
        }
    }

    @Test
    public void theLayerAndTheGreyMaskReachTheirOwnSamplers() {
        CurveFilter filter = (CurveFilter) FilterFactory.create(1);
        filter.init();
        // The layer and mask textures are set before the draw. The expected units are 0 for the
        // input image, and 3, 4 and 5 for the curve, the layer and the grey mask, each sampler on
        // its own unit.
        filter.layerTexture = 7;
        filter.maskTexture = 8;
        filter.draw(1, RenderConstants.toBuffer(RenderConstants.COORDS), RenderConstants.toBuffer(RenderConstants.TEXTURE_COORDS));
        assertEquals(0, (int) UniformsGLES20.units.get("inputImageTexture"));
        assertEquals(3, (int) UniformsGLES20.units.get("curve"));
        assertEquals(4, (int) UniformsGLES20.units.get("layerImage"));
        assertEquals(5, (int) UniformsGLES20.units.get("greyFrame"));
    }
}
