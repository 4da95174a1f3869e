package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.TextItem;

/**
 * Text item whose applyValue ignores all input; its summary comes from TextItem.
 */
public class GpsColdStartOption extends TextItem {

    public GpsColdStartOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    @Override
    public void applyValue(int... values) {

    }
}
