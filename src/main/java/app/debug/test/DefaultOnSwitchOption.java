package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.SwitchItem;

/**
 * Starts on, and applyValue can only set it on, so a click from the list leaves it on.
 */
public class DefaultOnSwitchOption extends SwitchItem {

    public DefaultOnSwitchOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    public boolean enabled = true;

    @Override
    public void applyValue(int... values) {
        if (!enabled) {
            enabled = true;
        }
    }

    @Override
    public boolean isOn() {
        return enabled;
    }
}
