package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.SwitchItem;

public class SwitchOption extends SwitchItem {

    public SwitchOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }


    public boolean enabled = false;

    /**
     * Any call turns the switch on, and arguments are ignored; nothing here turns it off again.
     */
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
