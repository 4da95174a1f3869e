/*
 * Single-method callback that hands one int result to its caller.
 */
package app.sensor.orientation;

public interface IntCallback {
    void onResult(int result);
}
