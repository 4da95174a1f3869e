package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.ChoiceItem;

/**
 * Maps list index 0-6 to a speed factor and back; speed starts at 0.5, index 0.
 */
public class SpeedOption extends ChoiceItem {

    public SpeedOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    public float speed = 0.5f;

    @Override
    public void applyValue(int... values) {
        // Anything but a single index from 0 to 6 leaves speed unchanged.
        if (values.length == 1) {
            if (values[0] == 0) {
                speed = 0.5f;
            } else if (values[0] == 1) {
                speed = 0.8f;
            } else if (values[0] == 2) {
                speed = 1.0f;
            } else if (values[0] == 3) {
                speed = 1.5f;
            } else if (values[0] == 4) {
                speed = 2.0f;
            } else if (values[0] == 5) {
                speed = 2.5f;
            } else if (values[0] == 6) {
                speed = 3.0f;
            }
        }
    }

    @Override
    public int selectedIndex() {
        // Exact float comparison holds for the literals applyValue assigns; any other value
        // reports index 2, which is 1.0.
        if (speed == 0.5f) {
            return 0;
        } else if (speed == 0.8f) {
            return 1;
        } else if (speed == 1.0f) {
            return 2;
        } else if (speed == 1.5f) {
            return 3;
        } else if (speed == 2.0f) {
            return 4;
        } else if (speed == 2.5f) {
            return 5;
        } else if (speed == 3.f) {
            return 6;
        }
        return 2;
    }


}
