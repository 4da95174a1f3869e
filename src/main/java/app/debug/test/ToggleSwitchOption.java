/*
 * A switch that starts off and flips on every applyValue call, whatever values arrive; isOn
 * reports the state HideFunctionAdapter shows as checked.
 */
package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.SwitchItem;

public class ToggleSwitchOption extends SwitchItem {

    public ToggleSwitchOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    public boolean enabled = false;

    @Override
    public void applyValue(int... values) {
        enabled = !enabled;
    }

    @Override
    public boolean isOn() {
        return enabled;
    }
}
