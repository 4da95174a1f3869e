/*
 * Guides the user through a dialog that lists missing permissions and settings, each row a
 * ValueHolder keyed by a numeric code. buildItems collects rows for missing storage, camera and
 * audio permissions, and showDialog shows them. A tapped row reaches handleItemClick, which opens
 * a settings screen or requests the runtime permission through the fragment, using the row code as
 * the request code. Callers then pass a code to removeGranted, which drops rows whose condition
 * now holds. Once no rows are left, it dismisses the dialog and calls onSuccess with mode.
 */
package app.camera.ui;

import app.crash.Logger;
import app.dialog.PermiInfoAdapter;
import app.dialog.PermissionDialog;
import app.dialog.ValueHolder;
import app.location.LocationHelper;
import app.util.AppUtils;
import app.wifi.WifiHotspotManager;
import app.wifi.p2p.WifiDevice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionGuide {

    public Fragment fragment;
    public PermissionCallback callback;

    public List<ValueHolder> items = new ArrayList<>();
    public PermissionDialog dialog;
    /**
     * Static, so each new guide replaces it for every guide; it holds the fragment's activity and
     * is used to build the dialog and start settings screens.
     */
    public static Context appContext;

    /**
     * Passed to the dialog as connectMode and handed back to onSuccess; the code here only reads
     * it.
     */
    public int mode = 0;

    public PermissionGuide(Fragment f, PermissionCallback callback){
        fragment = f;
        appContext = f.getActivity();
        this.callback = callback;
    }

    public void showDialog(List<ValueHolder> items, int scene){

        // The old list is cleared before being replaced; if the caller passes that same list, it
        // is emptied here and no dialog is shown.
        if(PermissionGuide.this.items != null) {
            PermissionGuide.this.items.clear();
        }
        PermissionGuide.this.items = items;
        // An empty list shows nothing and never calls onSuccess.
        if(items.size() > 0) {
            dialog = new PermissionDialog(appContext, scene);
            PermissionDialog.replaceDialog(dialog);
            dialog.connectMode = mode;
            dialog.permissions = PermissionGuide.this.items;
            dialog.setCanceledOnTouchOutside(false);
            // Only row taps act; the cancel and continue callbacks do nothing.
            dialog.callback = new PermiClickListener(PermissionGuide.this) {
                @Override
                public void itemClicked(int requestCode) {
                    handleItemClick(requestCode);
                }

                @Override
                public void cancelClick() {}
                @Override
                public void continueClick() {}
            };

            if(!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void removeGranted(int code){

        // Codes reported while no dialog is showing are dropped.
        if(dialog != null && dialog.isShowing()){
            if(items == null) return;
            int size = items.size();
            // Removing at i shifts the next row into i, and that row is not checked in this pass.
            for(int i = 0; i < items.size(); i++) {
                if(code == items.get(i).value) {
                    boolean already;
                    // The hotspot row clears once the access point is off, the location row once
                    // GPS is on, and both Wi-Fi rows once Wi-Fi is on.
                    switch (code){
                        case 51: // hotspot
                            already = !WifiHotspotManager.getInstance().isWifiApEnabled();
                            break;
                        case 31: // location
                            already = LocationHelper.getInstance(appContext).isGpsEnabled();
                            break;
                        case 32:
                        case 33: // wifi
                            already = WifiDevice.getInstance().isWifiEnabled();
                            break;
                        default: // runtime permissions are removed as soon as they are reported
                            already = true;
                            break;
                    }

                    if(already){
                        items.remove(i);
                    }
                }
            }

            // No row was removed, so the dialog is left as is.
            if(size == items.size()) return;

            // Last row gone: the dialog closes and onSuccess gets mode. With rows left, the
            // dialog's adapter is pointed at the same list and redrawn.
            if(items.size() == 0){
                dialog.dismiss();
                if(callback != null){callback.onSuccess(mode);}
            } else {
                if(dialog != null && dialog.isShowing()) {
                    PermiInfoAdapter adapter = dialog.adapter;
                    if(adapter != null) {
                        adapter.items = items;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Codes 11, 13 and 16 map to storage, camera and audio in handleItemClick. Rows come in that
     * order and only for permissions not yet granted.
     */
    public static List<ValueHolder> buildItems(){
        List<ValueHolder> permissions = new ArrayList<>();
        if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ValueHolder item = new ValueHolder(11);
            item.value = 11;
            permissions.add(item);
        }
        if(!hasPermission(Manifest.permission.CAMERA)) {
            ValueHolder item = new ValueHolder(13);
            item.value = 13;
            permissions.add(item);
        }
        if(!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            ValueHolder item = new ValueHolder(16);
            item.value = 16;
            permissions.add(item);
        }
        return permissions;
    }

    /**
     * While the application instance is null the result is false and an error is logged, so
     * callers see the permission as not granted.
     */
    public static boolean hasPermission (String permission){
        Context application = GApplication.instance;
        if(application == null) {
            Logger.error("PermissionWrapper", "hasSelfPermission context:" + application);
            return false;
        } else {
            return application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * position is an index into items, not a code; the row's value picks the action.
     */
    private void handleItemClick(int position){

        // Ignores taps once the dialog is gone or the index is past the last row, for example
        // position 3 with three rows.
        if(dialog == null || !dialog.isShowing() || items == null || items.size() - 1 < position){
            return;
        }
        ValueHolder item = items.get(position);
        int requestPermission;
        switch (item.value){
            case 51: // hotspot settings
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_MAIN);
                // Opens the tethering screen of the system settings app by explicit component.
                intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$TetherSettingsActivity"));
                appContext.startActivity(intent);
                break;
            case 33: // wifi settings
                Intent wifiIntent = new Intent();
                wifiIntent.setClassName("com.android.settings","com.android.settings.Settings$WifiSettingsActivity");
                appContext.startActivity(wifiIntent);
                break;
            case 31: // location settings
                LocationHelper locationHelper = LocationHelper.getInstance(appContext);
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                locationHelper.context.startActivity(locationIntent);
                break;
            case 32: // turn wifi on
                // From Android 10 the internet connectivity panel is opened for the user; before
                // that Wi-Fi is switched on directly and a toast tells the user.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    if(fragment != null) {
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        fragment.getActivity().startActivity(panelIntent);
                    }
                } else {
                    WifiDevice.getInstance().setWifiEnabled(true);
                    AppUtils.showToast(appContext, ""+appContext.getResources().getText(R.string.permi_toast_wifi_opening));
                }
                break;
            case 11:
            case 12:
            case 13:
            case 16:
                // The row code doubles as the request code, so the fragment's grant result carries
                // 11, 12, 13 or 16, the values removeGranted matches against.
                requestPermission = item.value;
                List<String> arrayList = new ArrayList<>();
                switch (requestPermission){
                    case 16:
                        arrayList.add(Manifest.permission.RECORD_AUDIO); break;
                    case 11:
                        arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);break;
                    // Code 12 maps to fine location, though buildItems never adds it; code 13
                    // falls to the default and requests the camera.
                    case 12:
                        arrayList.add(Manifest.permission.ACCESS_FINE_LOCATION);break;
                    default:
                        arrayList.add(Manifest.permission.CAMERA);break;
                }
                // Already granted: no request is sent, and the row stays until removeGranted drops
                // it.
                if(hasPermission(arrayList.get(0))) {return;}
                if (fragment != null) {
                    fragment.requestPermissions(arrayList.toArray(new String[0]), requestPermission);
                }
                break;
        }
    }

    /**
     * The dialog's callback: it carries the guide the dialog's rows and buttons report to.
     */
    public abstract static class PermiClickListener implements PermissionDialog.Callback {
        public final PermissionGuide guide;

        public PermiClickListener(PermissionGuide guide) {
            this.guide = guide;
        }

        public abstract void itemClicked(int requestCode);

        public abstract void cancelClick();

        public abstract void continueClick();
    }

    /**
     * A tapped row or row button of the guide's dialog, by position.
     */
    public static void handleItemClick(PermissionGuide guide, int position) {
        guide.handleItemClick(position);
    }

    /**
     * Called once the dialog's last row is removed, with the guide's mode.
     */
    public interface PermissionCallback{
        void onSuccess(int mode);
    }
}
