package app.videoplayer.listeners;

/**
 * One result of a background job, with its index (e.g. a thumbnail and its place in the strip).
 */
public interface Callback<T, U> {
    void onResult(T result, U index);
}
