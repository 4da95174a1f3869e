package app.main.debug.test;

import android.view.View;
import android.widget.AdapterView;

import com.lantevan.paipai.test.HideFunctionSelectActivity;

/**
 * Marks the tapped position. A choice (type 1) returns it at once, since close and Back report -1
 * for that type; a select (type 2) returns it on close or Back.
 */
public class HideFunctionSelectItemClickListener implements AdapterView.OnItemClickListener {
    public final HideFunctionSelectActivity activity;

    public HideFunctionSelectItemClickListener(HideFunctionSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedValue = position;
        activity.adapter.notifyDataSetChanged();
        if (activity.funcType == 1) {
            activity.setResult(position);
            activity.finish();
        }
    }
}
