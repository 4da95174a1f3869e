/*
 * Builds the rows of the activity's item list. getView looks up the item at the given position in
 * activity.items and inflates one of three layouts by its type: a switch row, a divider, or a row
 * with the item's summary, and each row then gets the item name. getCount reads the same list, so
 * the list and the adapter change together.
 */
package app.debug.test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.lantevan.paipai.R;
import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem;
import app.core.debug.test.HideFunctions.HideFunctionItem.SwitchItem;

public class HideFunctionAdapter extends BaseAdapter {
    public final HideFunctionActivity activity;

    public HideFunctionAdapter(HideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HideFunctionItem item = activity.items.get(position);
        ViewGroup listItem;
        // Type 0 must be a SwitchItem or the cast throws; the switch only mirrors isOn, and taps
        // reach the item through HideFunctionItemClickListener, whose notifyDataSetChanged
        // rebuilds the row.
        if (item.type == 0) {
            listItem = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.hide_function_list_item_2, null);
            SwitchItem switchItem = (SwitchItem) item;
            final Switch sw = listItem.findViewById(R.id.hide_list_item_switch);
            sw.setChecked(switchItem.isOn());
        } else if (item.type == 4) {
            listItem = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.hide_function_list_item_divider, null);
        } else {
            listItem = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.hide_function_list_item, null);
            TextView selectorText = listItem.findViewById(R.id.hide_list_item_selector);
            selectorText.setText(item.getSummary());
        }
        // Every layout, the divider included, must hold hide_list_item_tag.
        TextView hideListItemTag = listItem.findViewById(R.id.hide_list_item_tag);
        hideListItemTag.setText(item.name);
        return listItem;
    }
}
