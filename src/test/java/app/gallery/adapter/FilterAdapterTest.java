/*
 * Binds one FilterAdapter holder to position 8 of FilterFactory.filters and taps it twice. It
 * checks that the listener gets that position once, that selectedIndex moves to it, and that only
 * rebinding reveals the selected frame.
 */
package app.gallery.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.video.filter.curve.FilterFactory;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {
    @Test
    public void tappingAFilterReportsItsTypeOnceAndMovesTheHighlight() {
        Context context = RuntimeEnvironment.getApplication();
        FilterAdapter adapter = new FilterAdapter(context, FilterFactory.filters);
        List<Integer> picked = new ArrayList<>();
        adapter.listener = picked::add;
        // The FrameLayout only serves as a parent for inflation; the view type is 0.
        FilterAdapter.FilterHolder sketch = (FilterAdapter.FilterHolder) adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(sketch, 8);
        assertEquals("素描", sketch.nameView.getText().toString());
        assertEquals(View.GONE, sketch.selectedFrame.getVisibility());

        sketch.rootView.performClick();
        // A second tap on the already selected filter reports nothing more.
        sketch.rootView.performClick();
        assertEquals(List.of(8), picked);
        assertEquals(8, adapter.selectedIndex);
        adapter.onBindViewHolder(sketch, 8);
        assertEquals(View.VISIBLE, sketch.selectedFrame.getVisibility());
    }
}
