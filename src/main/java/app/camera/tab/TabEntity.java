package app.camera.tab;

/**
 * One tab of CommonTabLayout: its title and its icons when selected and when not.
 */
public interface TabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
