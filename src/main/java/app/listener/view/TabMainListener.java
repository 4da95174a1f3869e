/*
 * Forwards tab selection to the activity's switchFragment with the selected position.
 */
package app.listener.view;

import com.lantevan.paipai.act.TabMainActivity;

import app.camera.tab.TabChangeListener;

public class TabMainListener implements TabChangeListener {

    public final TabMainActivity activity;

    public TabMainListener(TabMainActivity tabMainActivity) {
        this.activity = tabMainActivity;
    }

    @Override
    public void onTabSelect(int position) {
        activity.switchFragment(position);
    }

    /**
     * Reselecting the current tab does nothing, so the fragment already shown stays.
     */
    @Override
    public void onTabReselect(int position) {
    }
}
