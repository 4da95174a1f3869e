package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.SwitchItem;

/**
 * Starts on, and each applyValue flips it, so a click from the list turns it off or on again.
 */
public class DefaultOnSwitchOption extends SwitchItem {

    public DefaultOnSwitchOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    public boolean enabled = true;

    @Override
    public void applyValue(int... values) {
        enabled = !enabled;
    }

    @Override
    public boolean isOn() {
        return enabled;
    }
}
