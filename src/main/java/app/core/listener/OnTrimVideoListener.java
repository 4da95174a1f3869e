package app.core.listener;

/**
 * The screen a VideoTrimmerView plays for (PhotoesViewActivity); the trimmer's reset button goes
 * back to that screen's pager.
 */
public interface OnTrimVideoListener {
}
