/*
 * Moves the filter adapter's selection to this row's index on tap, redraws the old and new rows,
 * and passes the chosen filter type to the adapter's listener.
 */
package app.gallery.adapter;

import android.view.View;

public class FilterClickListener implements View.OnClickListener {
    public final FilterAdapter adapter;
    public final int           index;

    public FilterClickListener(FilterAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected row does nothing, so the listener is not called again.
        if (adapter.selectedIndex == this.index) {
            return;
        }
        int previous = adapter.selectedIndex;
        adapter.selectedIndex = this.index;
        adapter.notifyItemChanged(previous);
        adapter.notifyItemChanged(index);
        adapter.listener.onFilterSelected(adapter.filters[index]);
    }
}
