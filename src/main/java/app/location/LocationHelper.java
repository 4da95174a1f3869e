/*
 * Gives one process-wide instance, created lazily under a lock with a volatile field so the double
 * check sees a fully built object, and reports whether the GPS provider is enabled.
 */
package app.location;

import android.content.Context;
import android.location.LocationManager;

public class LocationHelper {
    public LocationManager locationManager;
    public Context context;

    public static volatile LocationHelper instance = null;
    public static Object lock = new Object();

    public LocationHelper(Context context) {
        this.context = context;
        if (context != null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationHelper getInstance(Context context) {
        // Only the first caller's context is kept; a null one leaves no LocationManager, so
        // isGpsEnabled returns false.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isGpsEnabled() {
        if (null == locationManager) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
