package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.ChoiceItem;

/**
 * Maps index 0-6 to frame rates 0, 3, 4, 5, 6, 8, 10 and back; the default 3 is index 1.
 */
public class FrameRateOption extends ChoiceItem {

    public FrameRateOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    public int frameRate = 3;

    @Override
    public void applyValue(int... values) {
        // Only a single index from 0 to 6 changes the rate; other input is ignored.
        if (values.length == 1) {
            switch (values[0]) {
                case 0:
                    frameRate = 0;
                    break;
                case 1:
                    frameRate = 3;
                    break;
                case 2:
                    frameRate = 4;
                    break;
                case 3:
                    frameRate = 5;
                    break;
                case 4:
                    frameRate = 6;
                    break;
                case 5:
                    frameRate = 8;
                    break;
                case 6:
                    frameRate = 10;
                    break;
            }
        }
    }

    @Override
    public int selectedIndex() {
        switch (frameRate) {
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
        // A rate outside the table reports index 1, the same as the default 3.
        return 1;
    }

}
