package app.sensor.orientation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Size choices for the camera and the zoom labels the gesture views show.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    StreamConfigurationMap map = StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(0x21, new Size(1600, 1200))   // JPEG
            .addOutputSize(0x21, new Size(4000, 3000))
            .addOutputSize(ImageFormat.PRIVATE, new Size(2560, 1440))
            .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080))
            .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480))
            .build();

    @Test
    public void previewIsTheLargestThatFitsTheScreenEitherWayRound() {
        assertEquals(new Size(1920, 1080), SizeCalculator.getDefaultPreviewSize(map, new Point(1080, 2340)));
        assertEquals(new Size(2560, 1440), SizeCalculator.getDefaultPreviewSize(map, new Point(2560, 1440)));
        // nothing fits: the smallest
        assertEquals(new Size(640, 480), SizeCalculator.getDefaultPreviewSize(map, new Point(320, 240)));
    }

    @Test
    public void pictureIsTheLargestAndLabelsMatchTheValues() {
        assertEquals(new Size(4000, 3000), SizeCalculator.getDefaultPictureSize(map, ImageFormat.JPEG));
        String[][] formats = SizeCalculator.getFormatStrings(new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888, 0x7777});
        assertArrayEquals(new String[]{"JPEG", "YUV_420_888", "0x7777"}, formats[0]);
        // "256" is also CameraPrefs' default for the format
        assertArrayEquals(new String[]{CameraPrefs.DEFAULT_FORMAT, "35", "30583"}, formats[1]);
        assertEquals("LEGACY", SizeCalculator.getHardwareLevelString(2));
        assertEquals("LEVEL_3", SizeCalculator.getHardwareLevelString(3));
    }

    @Test
    public void zoomLabelsCountTenthsOfTheMaximum() {
        ZoomController zoom = new ZoomController(100);
        assertEquals(15, zoom.zoomBy(15));
        assertEquals("1.5x", zoom.label);
        // past the maximum the step is dropped, below one step it is raised to 1x
        zoom.zoomBy(90);
        assertEquals("1.5x", zoom.label);
        zoom.zoomBy(-20);
        assertEquals("1x", zoom.label);
        assertEquals(20, zoom.toggleZoom());
        assertEquals("2x", zoom.label);
        assertEquals(0, zoom.toggleZoom());
        assertEquals("1x", zoom.label);
        zoom.setLevel(100);
        assertEquals("10x", zoom.label);
        // a maximum under 10 would give a zero step: 100 is used
        assertEquals(100, new ZoomController(5).max);
        // with another maximum the tenths still count in tenths of a step: 30 of 200 is 1.5x
        ZoomController wide = new ZoomController(200);
        wide.zoomBy(30);
        assertEquals("1.5x", wide.label);
        wide.setLevel(30);
        assertEquals("1.5x", wide.label);
    }
}
