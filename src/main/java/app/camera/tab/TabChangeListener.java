package app.camera.tab;

/**
 * Told by CommonTabLayout when a tab is tapped: onTabSelect for a new tab, onTabReselect for the
 * one already shown.
 */
public interface TabChangeListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
