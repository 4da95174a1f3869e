package app.camera.grid;

import app.gallery.adapter.SectionAdapter;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Represents a {@link GridLayoutManager.SpanSizeLookup} that
 * collaborates with {@link SectionAdapter}.
 */
public class GridSpanSizeLookup
        extends GridLayoutManager.SpanSizeLookup
{
    /**
     * Adapter instance used in this lookup.
     */
    public SectionAdapter<?, ?, ?> adapter = null;

    /**
     * Layout manager instance used in this lookup.
     */
    public GridLayoutManager layoutManager = null;

    /**
     * Headers and footers fill a whole row, using the layout manager's span count, and every other
     * position takes one span. Position flags are rebuilt first when the adapter has not built
     * them yet.
     */
    @Override
    public int getSpanSize(int index) {
        // check for header
        if (adapter.isHeader == null) {
            adapter.rebuildPositions();
        }
        // index must be a valid position in the adapter's flag arrays.
        if (adapter.isHeader[index]) {
            return layoutManager.getSpanCount();
        }
        // check for footer
        if (adapter.isFooter == null) {
            adapter.rebuildPositions();
        }
        if (adapter.isFooter[index]) {
            return layoutManager.getSpanCount();
        } else { // spans for item
            return 1;
        }
    }

    /**
     * Constructs a GridSpanSizeLookup with the given recycler view adapter
     * and layout manager to be used in the Lookup.
     * @param adapter       the adapter to be used in the Lookup
     * @param layoutManager the layout manager to be used in the Lookup
     */
    public GridSpanSizeLookup(
            final SectionAdapter<?, ?, ?> adapter,
            final GridLayoutManager layoutManager
    ) {
        // Both references are used on every span lookup, so neither may be null.
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }
}
