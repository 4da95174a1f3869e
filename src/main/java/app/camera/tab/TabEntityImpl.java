/*
 * Holds a tab's title and its selected and unselected icon values, fixed at construction, and
 * returns them unchanged through the TabEntity getters that CommonTabLayout calls.
 */
package app.camera.tab;

public class TabEntityImpl implements TabEntity {
    public String title;
    public int selectedIcon;
    public int unselectedIcon;

    public TabEntityImpl(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
