package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lantevan.service.IRealTimeService;
import com.lantevan.service.RealTimeService;

/**
 * Holds the application context for code that has none at hand. GApplication sets context first
 * thing in onCreate.
 */
public class App {
    public static Context context;
    public static App instance;
    public IRealTimeService service;

    public static void init() {
        getInstance();
        // Starts RealTimeService; once bound, its binder is service.
        context.bindService(new Intent(context, RealTimeService.class), getInstance().connection, Context.BIND_AUTO_CREATE);
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (IRealTimeService) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }
}
