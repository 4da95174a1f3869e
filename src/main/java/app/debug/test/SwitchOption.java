package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.SwitchItem;

public class SwitchOption extends SwitchItem {

    public SwitchOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }


    public boolean enabled = false;

    /**
     * Each call flips the switch, and arguments are ignored.
     */
    @Override
    public void applyValue(int... values) {
        enabled = !enabled;
    }

    @Override
    public boolean isOn() {
        return enabled;
    }
}
