package app.core.debug.test;

/**
 * Rows of the hidden-function list (HideFunctionActivity). The type picks the row layout and what
 * a tap does: 0 switch, 1 choice and 2 select open the picker, 3 text and 4 action apply at once.
 */
public class HideFunctions {

    public abstract static class HideFunctionItem {
        public int type;
        public String name;
        public String[] values;

        public HideFunctionItem(String name, String... values) {
            this.name = name;
            this.values = values;
        }

        public abstract void applyValue(int... values);

        public String getSummary() {
            return "";
        }

        /**
         * A row with a switch; a tap calls applyValue().
         */
        public abstract static class SwitchItem extends HideFunctionItem {
            public SwitchItem(String name, String... values) {
                super(name, values);
                type = 0;
            }

            public abstract boolean isOn();
        }

        /**
         * One of values, picked in HideFunctionSelectActivity; the row shows the current one.
         */
        public abstract static class ChoiceItem extends HideFunctionItem {
            public ChoiceItem(String name, String... values) {
                super(name, values);
                type = 1;
            }

            public abstract int selectedIndex();

            @Override
            public String getSummary() {
                int i = selectedIndex();
                return i >= 0 && i < values.length ? values[i] : "";
            }
        }

        /**
         * Picked in HideFunctionSelectActivity and saved there; the result code is the position.
         */
        public abstract static class SelectTagItem extends HideFunctionItem {
            public SelectTagItem(String name, String... values) {
                super(name, values);
                type = 2;
            }

            public int[] toValues(int resultCode) {
                return new int[]{resultCode};
            }
        }

        public abstract static class TextItem extends HideFunctionItem {
            public TextItem(String name, String... values) {
                super(name, values);
                type = 3;
            }
        }

        /**
         * A section header: the divider row, a tap does nothing.
         */
        public static class ActionItem extends HideFunctionItem {
            public ActionItem(String name, String... values) {
                super(name, values);
                type = 4;
            }

            @Override
            public void applyValue(int... values) {
            }
        }
    }
}
