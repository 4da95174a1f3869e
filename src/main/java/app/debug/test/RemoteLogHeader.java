package app.debug.test;

import com.lantevan.paipai.test.HideFunctionActivity;

import app.core.debug.test.HideFunctions.HideFunctionItem.ActionItem;

/**
 * Adds nothing to ActionItem; name and values pass straight through.
 */
public class RemoteLogHeader extends ActionItem {

    public RemoteLogHeader(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }
}
