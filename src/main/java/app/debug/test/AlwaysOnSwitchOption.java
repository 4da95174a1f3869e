/*
 * A switch item whose isOn is always true and whose applyValue does nothing, so its row redraws as
 * checked after every tap.
 */
package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.SwitchItem;

public class AlwaysOnSwitchOption extends SwitchItem {

    public AlwaysOnSwitchOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    @Override
    public void applyValue(int... values) {

    }

    @Override
    public boolean isOn() {
        return true;
    }
}
