/*
 * Lists the strings in the activity's funcValues as single-choice rows and reads funcValues and
 * selectedValue from the activity each time, so a notifyDataSetChanged after selectedValue changes
 * moves the check mark.
 */
package app.main.debug.test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lantevan.paipai.test.HideFunctionSelectActivity;

/**
 * One row per entry of activity.funcValues; the row at activity.selectedValue is checked.
 */
public class HideFunctionSelectAdapter extends BaseAdapter {
    public final HideFunctionSelectActivity activity;

    public HideFunctionSelectAdapter(HideFunctionSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null funcValues shows an empty list.
        return activity.funcValues == null ? 0 : activity.funcValues.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.funcValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_single_choice is a CheckedTextView, so both a recycled row
        // and a newly inflated one can be cast.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(activity.funcValues[position]);
        // Set on every bind because recycled rows carry the check state of the item they showed
        // before.
        row.setChecked(position == activity.selectedValue);
        return row;
    }
}
