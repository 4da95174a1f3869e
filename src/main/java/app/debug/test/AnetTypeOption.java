/*
 * Shows a persisted network type as one of four choices and saves the user's pick. The field is
 * read from preferences when the object is built; applyValue rewrites preferences and
 * AppUtils.anetType together, and selectedIndex turns the stored value back into a choice
 * position.
 */
package app.debug.test;

import androidx.annotation.NonNull;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem;
import app.util.AppUtils;
import app.util.PrefsHelper;

/**
 * Maps choice indexes 0..3 to stored types 0, 10, 20 and 30. The same value goes to prefs and
 * AppUtils.anetType.
 */
public class AnetTypeOption extends HideFunctionItem.ChoiceItem {

    /**
     * Read once at construction, so the item starts from the saved value, or 0 if none is stored.
     */
    public int anetType = PrefsHelper.getInstance().preferences.getInt("pre_anet_type", 0);

    public AnetTypeOption(@NonNull HideFunctionActivity act, @NonNull String text, @NonNull String... items) {
        super(text,items);
    }

    @Override
    public void applyValue(int... idx) {
        // Only a single index is applied; an empty or multi-index call writes nothing.
        if (idx.length == 1) {
            if (idx[0] == 0) {
                anetType = 0;
            }
            else if (idx[0] == 1) {
                anetType = 10;
            }
            else if (idx[0] == 2) {
                anetType = 20;
            }
            else if (idx[0] == 3) {
                anetType = 30;
            }
            // An index outside 0..3, such as 5, keeps the previous anetType but still writes it
            // back; commit() writes synchronously before the static field is updated.
            PrefsHelper.getInstance().preferences.edit().putInt("pre_anet_type", anetType).commit();
            AppUtils.anetType = anetType;
        }
    }

    @Override
    public int selectedIndex() {
        if (anetType == 0) {
            return 0;
        }
        if (anetType == 10) {
            return 1;
        }
        if (anetType == 20) {
            return 2;
        }
        if (anetType == 30) {
            return 3;
        }
        // A stored value outside the four known ones, such as 15, is shown as the first choice.
        return 0;
    }

}
