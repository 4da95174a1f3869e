/*
 * Keeps one shared manager, created lazily from App.context, that reports whether the device's
 * Wi-Fi hotspot is on by calling WifiManager's isWifiApEnabled through reflection. A null context
 * leaves wifiManager null, and the check then returns false.
 */
package app.wifi;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

import app.core.App;

//Wifi热点管理类
public class WifiHotspotManager {

    public Context context = null;
    public static WifiHotspotManager instance = null;

    public static WifiHotspotManager getInstance(){
        if(instance ==null ){
            instance = new WifiHotspotManager( App.context);
        }

        return instance;
    }

    private Handler wifiApHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
        }
    };

    public WifiManager wifiManager;


    public WifiHotspotManager(Context context) {
        if(context==null){
            return;
        }
        this.context = context;
        wifiManager=((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        LocationManager locationmanager = (LocationManager)(this.context.getSystemService(Context.LOCATION_SERVICE));
    }

    //判断wifi热点是否打开
    public boolean isWifiApEnabled() {
        if (wifiManager == null) {
            return false;
        }
        try {
            // The method is looked up by name at run time; if it is missing or the call throws,
            // the stack trace is printed and false is returned.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }
}
