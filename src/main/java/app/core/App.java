package app.core;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. GApplication sets context first
 * thing in onCreate.
 */
public class App {
    public static Context context;
    public static App instance;

    public static void init() {
        getInstance();
    }

    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }
}
