package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.ChoiceItem;

/**
 * Maps index 0-6 to audio FEC orders 0, 3, 4, 5, 6, 8, 10 and back; the default 3 is index 1.
 */
public class FecOrderOption extends ChoiceItem {

    public FecOrderOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    public int fecOrder = 3;

    @Override
    public void applyValue(int... values) {
        // Only a single index from 0 to 6 changes the order; other input is ignored.
        if (values.length == 1) {
            switch (values[0]) {
                case 0:
                    fecOrder = 0;
                    break;
                case 1:
                    fecOrder = 3;
                    break;
                case 2:
                    fecOrder = 4;
                    break;
                case 3:
                    fecOrder = 5;
                    break;
                case 4:
                    fecOrder = 6;
                    break;
                case 5:
                    fecOrder = 8;
                    break;
                case 6:
                    fecOrder = 10;
                    break;
            }
        }
    }

    @Override
    public int selectedIndex() {
        switch (fecOrder) {
            case 0:
                return 0;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 8:
                return 5;
            case 10:
                return 6;
        }
        // An order outside the table reports index 1, the same as the default 3.
        return 1;
    }

}
