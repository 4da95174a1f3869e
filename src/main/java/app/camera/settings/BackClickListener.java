/*
 * Callback the settings fragment runs when its back icon is tapped, if set.
 */
package app.camera.settings;

public interface BackClickListener {
   void onBack();
}
