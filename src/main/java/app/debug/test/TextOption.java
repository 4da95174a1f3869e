/*
 * A text item whose summary is always empty and whose applyValue ignores its input, so only its
 * name identifies it in a list.
 */
package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.TextItem;

public class TextOption extends TextItem {

    public TextOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void applyValue(int... values) {

    }
}
