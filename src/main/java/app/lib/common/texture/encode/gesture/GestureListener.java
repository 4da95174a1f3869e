package app.lib.common.texture.encode.gesture;

/**
 * What the gesture surface views report, each view to the listener set on it.
 */
public interface GestureListener {
    // a short touch that stayed within the slop
    void onTap(float x, float y);

    // 1 for a swipe to the left, 2 to the right
    void onSwipe(int direction);

    // horizontal drag so far, as a fraction of the swipe threshold, -1..1
    void onScroll(float scroll);

    // pinch zoom: the new zoom level and its label, e.g. "1.5x"
    void onZoom(int level, String label);

    // a hold longer than a tap that did not travel far enough to swipe
    void onCancel();
}
