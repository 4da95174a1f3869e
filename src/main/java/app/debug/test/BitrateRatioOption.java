/*
 * Holds one bitrate ratio for a list choice: applyValue turns a picked index into one of seven
 * fixed ratios, and selectedIndex turns the current ratio back into the index the list marks. The
 * two tables must list the same pairs in the same order, or a pick would show up on a different
 * row.
 */
package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.ChoiceItem;

/**
 * Maps list index 0-6 to a bitrate ratio and back; bitrateRatio starts at 0.5, index 0.
 */
public class BitrateRatioOption extends ChoiceItem {

    public BitrateRatioOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    public float bitrateRatio = 0.5f;

    @Override
    public void applyValue(int... values) {
        // Anything but a single index from 0 to 6 leaves bitrateRatio unchanged.
        if (values.length == 1) {
            if (values[0] == 0) {
                bitrateRatio = 0.5f;
            } else if (values[0] == 1) {
                bitrateRatio = 0.8f;
            } else if (values[0] == 2) {
                bitrateRatio = 1.0f;
            } else if (values[0] == 3) {
                bitrateRatio = 1.5f;
            } else if (values[0] == 4) {
                bitrateRatio = 2.0f;
            } else if (values[0] == 5) {
                bitrateRatio = 2.5f;
            } else if (values[0] == 6) {
                bitrateRatio = 3.0f;
            }
        }
    }

    @Override
    public int selectedIndex() {
        // Exact float compares hold because both sides come from the same literals; e.g. index 3
        // stores 1.5f, which matches here and returns 3.
        if (bitrateRatio == 0.5f) {
            return 0;
        } else if (bitrateRatio == 0.8f) {
            return 1;
        } else if (bitrateRatio == 1.0f) {
            return 2;
        } else if (bitrateRatio == 1.5f) {
            return 3;
        } else if (bitrateRatio == 2.0f) {
            return 4;
        } else if (bitrateRatio == 2.5f) {
            return 5;
        } else if (bitrateRatio == 3.f) {
            return 6;
        }
        // A ratio outside the table reports index 2, the row for 1.0.
        return 2;
    }


}
