/*
 * A choice item that changes nothing: applyValue matches indices 0 and 1 but both cases only
 * break, and selectedIndex always reports row 0.
 */
package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.ChoiceItem;

public class NoopChoiceOption extends ChoiceItem {

    public NoopChoiceOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    @Override
    public void applyValue(int... values) {
        if (values.length == 1) {
            switch (values[0]) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    }

    /**
     * 如果调用了此函数返回值是无效的
     */
    @Override
    public int selectedIndex() {
        return 0;
    }
}
