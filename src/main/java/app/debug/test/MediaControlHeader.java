/*
 * A HideFunctionItem.ActionItem entry that hands its label and items to the base constructor and
 * adds no behaviour of its own.
 */
package app.debug.test;

import androidx.annotation.NonNull;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem;

public class MediaControlHeader extends HideFunctionItem.ActionItem {

    public MediaControlHeader(@NonNull HideFunctionActivity act, @NonNull String text, @NonNull String... items) {
        super(text, items);
    }
}
