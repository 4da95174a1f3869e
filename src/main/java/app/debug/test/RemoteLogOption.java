/*
 * A HideFunctionItem.TextItem entry that passes its label and items to the base class and
 * overrides applyValue with an empty body, so a selection changes no state.
 */
package app.debug.test;

import androidx.annotation.NonNull;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem;

public class RemoteLogOption extends HideFunctionItem.TextItem {

    public RemoteLogOption(@NonNull HideFunctionActivity act, @NonNull String text, @NonNull String... items) {
        super(text, items);
    }

    @Override
    public void applyValue(int... idx) {

    }
}
