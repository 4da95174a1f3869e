/*
 * Handles a tap on a row of the activity's item list. Items of types 0, 3 and 4 change in place
 * and the list is redrawn; any other type opens HideFunctionSelectActivity with the item's name,
 * values and type. It reads activity.items by the same position HideFunctionAdapter uses.
 */
package app.debug.test;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lantevan.paipai.test.HideFunctionActivity;
import com.lantevan.paipai.test.HideFunctionSelectActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem;
import app.core.debug.test.HideFunctions.HideFunctionItem.ChoiceItem;

public class HideFunctionItemClickListener implements AdapterView.OnItemClickListener {
    public final HideFunctionActivity activity;

    public HideFunctionItemClickListener(HideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HideFunctionItem item = activity.items.get(position);
        if (item.type == 0 || item.type == 3 || item.type == 4) {
            // The empty argument list leaves the effect to the item: the toggle switches flip,
            // while AlwaysOnSwitchOption and the shown choice items ignore it.
            item.applyValue();
            activity.adapter.notifyDataSetChanged();
            return;
        }
        Intent intent = new Intent(activity.getApplicationContext(), HideFunctionSelectActivity.class);
        intent.putExtra("funcName", item.name);
        intent.putExtra("funcValues", item.values);
        // 带过去的数据, 给selectValue赋初值
        intent.putExtra("funcType", item.type);
        // Type 1 passes its current index; type 2 passes fixed tag 3 and no position (-1), so any
        // pick counts as a change; other types send no selectValue.
        switch (item.type) {
            case 2:
                intent.putExtra("selectTag", 3);
                intent.putExtra("selectValue", -1);
                break;
            case 1:
                // Type 1 must be a ChoiceItem, or this cast throws.
                ChoiceItem choiceItem = (ChoiceItem) item;
                intent.putExtra("selectValue", choiceItem.selectedIndex());
                break;
        }
        // The position is the request code, so the result comes back tagged with the item it is
        // for.
        activity.startActivityForResult(intent, position);
    }
}
