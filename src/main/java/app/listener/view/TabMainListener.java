package app.listener.view;

import com.lantevan.paipai.act.TabMainActivity;

import app.core.tab.TabChangeListener;

/**
 * Tab change listener bound to one TabMainActivity, held in a final field.
 */
public class TabMainListener implements TabChangeListener {

    public final TabMainActivity activity;

    public TabMainListener(TabMainActivity tabMainActivity) {
        this.activity = tabMainActivity;
    }
}
