package app.camera.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.crash.Logger;
import app.sensor.orientation.CameraInfo;
import app.sensor.orientation.CameraPrefs;
import app.sensor.orientation.SizeCalculator;

import com.lantevan.paipai.R;

/**
 * A {@link PreferenceFragment} that manages the camera-settings.
 */
public class CameraSettingsFragment
        extends PreferenceFragment {

    public BackClickListener backListener;

    /**
     * An object instance of {@link CameraPrefs} used
     * to access available camera-settings.
     */
    public CameraPrefs settingsStore;

    /**
     * An object instance of {@link CameraInfo} used
     * to get camera-information.
     */
    public CameraInfo cameraHelper;

    /**
     * A listener used to detect a change inside of Preference.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    Preference preference = findPreference(key);
                    CharSequence summary;

                    ListPreference listPreference;
                    String cameraId;
                    String value;

                    switch (key) {
                        // ---------- Formatter for Camera-Related Pref ----------
                        case "pref_camera_id":
                            listPreference = (ListPreference) preference;
                            cameraId = listPreference.getValue();

                            int formatVal;
                            // The format is resolved first because its integer value decides which
                            // picture sizes are listed.
                            formatVal = initPictureFormatPreference(cameraId,"pref_picture_format");
                            initPictureSizePreference(cameraId,"pref_picture_size", formatVal);

                            initPreviewSizePreference(cameraId, "pref_preview_size");
                            // set summary as Camera Name(ID)
                            summary = listPreference.getEntry();
                            break;
                        case "pref_picture_format":
                            value = ((ListPreference)preference).getValue();
                            summary = value;
                            syncCameraPreference(CameraSettingsFragment.this, key, value, "pref_camera_id");
                            // RE-BUILD PICTURE SIZE PREFERENCE
                            String newCameraId = ((ListPreference)findPreference("pref_camera_id")).getValue();
                            // The size list depends on the format, so it is rebuilt for the new
                            // choice. Format entry values must parse as integers.
                            initPictureSizePreference(newCameraId, "pref_picture_size", Integer.parseInt(value));
                            break;
                        case "pref_picture_size":
                        case "pref_preview_size":
                            value = ((ListPreference)preference).getValue();
                            summary = value;
                            syncCameraPreference(CameraSettingsFragment.this, key, value, "pref_camera_id");
                            break;

                        // ---------- Formatter for Others ----------
                        case "pref_main_camera_id":
                        // Main and aux camera choices only update their label; nothing is rebuilt
                        // or stored per camera.
                        case "pref_aux_camera_id":
                            listPreference = (ListPreference) preference;
                            summary = listPreference.getEntry();
                            break;
                        case "pref_video_camera_id":
                            listPreference = (ListPreference) preference;
                            cameraId = listPreference.getValue();

                            initVideoSizePreference(cameraId, "pref_video_size");
                            // set summary as Camera Name(ID)
                            summary = listPreference.getEntry();
                            break;
                        case "pref_video_size":
                            value = ((ListPreference)preference).getValue();
                            summary = value;
                            // Video size is scoped by the video camera id, not by the main camera
                            // id.
                            syncCameraPreference(CameraSettingsFragment.this, key, value, "pref_video_camera_id");
                            break;
                        case "pref_enable_dual_camera":
                        case "pref_restart_preview":
                            // Returning here skips setSummary, so these keys keep the summary from
                            // the XML.
                            return;

                            // ---------- Default Listener ----------
                        default:
                            // Any other key shows its stored string, or the text "null" when none
                            // is stored.
                            summary = sharedPreferences.getString(key, "null");
                            break;
                    }

                    preference.setSummary(summary);
                }
            };

    /**
     * @param key the pref_*** for actual preference
     * @param summary the value to store
     * @param defaultPrefKey the pref_*** of the camera id preference
     */
    public static void syncCameraPreference(CameraSettingsFragment settingsFragment, String key, String summary, String defaultPrefKey) {
        // Values are stored per camera: the id currently selected in defaultPrefKey scopes the
        // entry, so each camera keeps its own format and sizes.
        String cameraId = ((ListPreference)settingsFragment.findPreference(defaultPrefKey)).getValue();
        settingsFragment.settingsStore.putString(cameraId, key, summary);
    }

    // for Camera Settings
    /**
     * Initializes the value of ListPreference that has a list of cameras available in a device.
     */
    public final String initCameraIdPreference(String origKey) {
        // get a list of cameras available in a device
        String[] cameras;
        try {
            cameras = cameraHelper.cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // no camera can be listed
            cameras = new String[0];
        }

        // list the camera ids as entry values
        ListPreference currPreference = (ListPreference) findPreference(origKey);
        // Camera ids are the stored values. The visible labels add a facing name, e.g. back label
        // plus "(ID:0)".
        currPreference.setEntryValues(cameras);

        String[] cameraLabels = new String[cameras.length];

        for (int i = 0; i < cameras.length; i++) {
            CameraCharacteristics characteristics;
            try {
                characteristics = cameraHelper.cameraManager.getCameraCharacteristics(cameras[i]);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                characteristics = null;
            }
            // -1, no facing, for a camera whose characteristics cannot be read
            Integer lensFacing = characteristics == null ? -1 : characteristics.get(CameraCharacteristics.LENS_FACING);
            // Facings other than back or front, such as external cameras, get the other-camera
            // label.
            if (CameraCharacteristics.LENS_FACING_BACK == lensFacing) {
                cameraLabels[i] = backCameraLabel + "(ID:" + cameras[i] + ")";
            } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                cameraLabels[i] = frontCameraLabel + "(ID:" + cameras[i] + ")";
            } else {
                cameraLabels[i] = otherCameraLabel + "(ID:" + cameras[i] + ")";
            }
        }

        currPreference.setEntries(cameraLabels);

        if (currPreference.getValue() == null && cameras.length > 0) {
            // With no stored value the last camera is selected; for ids {"0","1","2"} that is "2".
            currPreference.setValueIndex(cameras.length - 1);
        }

        currPreference.setSummary(currPreference.getEntry());

        // Returns the selected camera id, which callers use to fill the dependent lists.
        return currPreference.getValue();
    }

    /**
     * Fills the format list for a camera, picks the stored format, and returns its integer value
     * (0, no format, for a camera whose configuration can't be read). Labels come from index 0
     * and values from index 1, which must line up with the output formats.
     */
    public final int initPictureFormatPreference(String cameraId, String prefKey) {
        // update the profiles of format (id, label)
        ListPreference currPreference = (ListPreference) findPreference(prefKey);

        StreamConfigurationMap configs = cameraHelper.getStreamConfigurationMap(cameraId);
        if (listsNothing(currPreference, configs)) return 0;
        int[] formatInIntVals = configs.getOutputFormats();
        String[][] formatEntries = SizeCalculator.getFormatStrings(formatInIntVals);

        currPreference.setEntries(formatEntries[0]);
        currPreference.setEntryValues(formatEntries[1]);

        // init to default
        String lastDefaultValue = settingsStore.getString(cameraId, prefKey, CameraPrefs.DEFAULT_FORMAT);
        int formatIndex = indexOfValue(lastDefaultValue, formatEntries[1]);

        // Writing the chosen value back keeps the store holding a value that is actually listed.
        settingsStore.putString(cameraId, prefKey, formatEntries[1][formatIndex]);

        currPreference.setValueIndex(formatIndex);
        currPreference.setSummary(currPreference.getValue());

        // get the value for the given format
        return formatInIntVals[formatIndex];
    }

    /**
     * Initializes the value of ListPreference related to
     * the picture size for the given format.
     */
    public final void initPictureSizePreference(String cameraId, String prefKey, int format) {
        ListPreference currPreference = (ListPreference) findPreference(prefKey);

        // get the list of profiles available in the device
        // for the given format
        StreamConfigurationMap configs = cameraHelper.getStreamConfigurationMap(cameraId);
        if (listsNothing(currPreference, configs)) return;
        String[] sizes = SizeCalculator.getPictureSizeStrings(configs, format);

        // set the profiles of size for the given format
        currPreference.setEntries(sizes);
        currPreference.setEntryValues(sizes);

        // init to default
        String lastDefaultValue = settingsStore.getString(cameraId, prefKey, "SharedPreference No Value");
        // This sentinel string marks a missing stored value.
        if("SharedPreference No Value".equals(lastDefaultValue)){ // no value set
            Size defSize = SizeCalculator.getDefaultPictureSize(configs, format);
            lastDefaultValue = defSize.getWidth() + "x" + defSize.getHeight();
        }
        // An unlisted value falls back to the first size.
        int sizeIndex = indexOfValue(lastDefaultValue,sizes);

        settingsStore.putString(cameraId, prefKey, sizes[sizeIndex]);

        currPreference.setValueIndex(sizeIndex);
        currPreference.setSummary(currPreference.getValue());
        Logger.debug("SettingFragment", prefKey+"--"+currPreference.getValue());
    }

    public final void initPreviewSizePreference(String cameraId, String prefKey) {
        ListPreference currPreference = (ListPreference) findPreference(prefKey);

        // get the list of preview sizes available for the camera
        StreamConfigurationMap configs = cameraHelper.getStreamConfigurationMap(cameraId);
        if (listsNothing(currPreference, configs)) return;
        String[] sizes = SizeCalculator.getPreviewSizeStrings(configs);

        // set the profiles of size
        currPreference.setEntries(sizes);
        currPreference.setEntryValues(sizes);

        // init to default
        String lastDefaultValue = settingsStore.getString(cameraId, prefKey, "SharedPreference No Value");
        if("SharedPreference No Value".equals(lastDefaultValue)){ // no value set
            // The default preview size is derived from the screen size.
            Size defSize = SizeCalculator.getDefaultPreviewSize(configs, settingsStore.screenSize);
            lastDefaultValue = defSize.getWidth() + "x" + defSize.getHeight();
        }
        int sizeIndex = indexOfValue(lastDefaultValue,sizes);

        settingsStore.putString(cameraId, prefKey, sizes[sizeIndex]);

        currPreference.setValueIndex(sizeIndex);
        currPreference.setSummary(currPreference.getValue());
        Logger.debug("SettingFragment", prefKey+"--"+currPreference.getValue());
    }

    public final void initVideoSizePreference(String cameraId, String prefKey) {
        ListPreference currPreference = (ListPreference) findPreference(prefKey);

        // get the list of video sizes available for the camera
        StreamConfigurationMap configs = cameraHelper.getStreamConfigurationMap(cameraId);
        if (listsNothing(currPreference, configs)) return;
        String[] sizes = SizeCalculator.getVideoSizeStrings(configs);

        // set the profiles of size
        currPreference.setEntries(sizes);
        currPreference.setEntryValues(sizes);

        // init to default
        String lastDefaultValue = settingsStore.getString(cameraId, prefKey, "SharedPreference No Value");
        if("SharedPreference No Value".equals(lastDefaultValue)){ // no value set
            // The default video size is derived from the screen size.
            Size defSize = SizeCalculator.getDefaultVideoSize(configs, settingsStore.screenSize);
            lastDefaultValue = defSize.getWidth() + "x" + defSize.getHeight();
        }
        int sizeIndex = indexOfValue(lastDefaultValue,sizes);

        settingsStore.putString(cameraId, prefKey, sizes[sizeIndex]);

        currPreference.setValueIndex(sizeIndex);
        currPreference.setSummary(currPreference.getValue());
        Logger.debug("SettingFragment", prefKey+"--"+currPreference.getValue());
    }

    public String frontCameraLabel;
    public String backCameraLabel;
    public String otherCameraLabel;

    /**
     * The order matters. The store and helper come first because every init method uses them.
     * Labels are loaded before initCameraIdPreference reads them. The XML is added before any
     * findPreference call. The listener is registered last, so the values written during setup do
     * not trigger it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the access to resource
        settingsStore = new CameraPrefs(getActivity());
        cameraHelper = new CameraInfo(getActivity());

        // load values for Strings
        backCameraLabel = getString(R.string.setting_back_camera);
        frontCameraLabel = getString(R.string.setting_front_camera);
        otherCameraLabel = getString(R.string.setting_other_camera);

        // add preferences defined by R.xml.camera_setting into setting menu
        addPreferencesFromResource(R.xml.camera_setting);
        // set default values in the default SharedPreferences defined by R.xml.camera_setting
        PreferenceManager.setDefaultValues(getActivity(), R.xml.camera_setting, false);

        // get the list of cameras available in a device
        String rearCameraId = initCameraIdPreference("pref_camera_id");
        // get the list of profiles available in the device
        // for the given camera and format
        int formatInInt = initPictureFormatPreference(rearCameraId, "pref_picture_format");
        // Picture sizes depend on the format chosen just above.
        initPictureSizePreference(rearCameraId, "pref_picture_size", formatInInt);
        initPreviewSizePreference(rearCameraId, "pref_preview_size");

        // get the list of cameras available in a device
        String videoCameraId = initCameraIdPreference("pref_video_camera_id");
        initVideoSizePreference(videoCameraId, "pref_video_size");

        initCameraIdPreference("pref_main_camera_id");
        initCameraIdPreference("pref_aux_camera_id");

        // establish an OnSharedPreferenceChangeListener to detect a value change.
        // this listener takes part in notifying the user of a change inside of Preference.
        // this listener is required to hold up the OnSharedPreferenceChangeListener's functionality
        // because SharedPreferences can only keep the weak reference of listener objects.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.camset_pref_settings, container ,false);
        View bottomBar = contentView.findViewById(R.id.bottom_bar);
        ImageView ivBack = contentView.findViewById(R.id.iv_menu_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping back does nothing until a listener is assigned.
                if(backListener !=null){
                    backListener.onBack();
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        //设备的分辨率处理
        Point outScreen = new Point();
        Point outReal = new Point();
        windowManager.getDefaultDisplay().getSize(outScreen);
        windowManager.getDefaultDisplay().getRealSize(outReal);

        // The bottom bar height is the real display height minus the usable height. That is the
        // space taken by system bars, e.g. 2340 - 2214 = 126 px.
        layoutParams.height = outReal.y - outScreen.y;

        return contentView;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        // Only the support-info key is handled here; every click still reaches super.
        switch (preference.getKey()){
            case "pref_support_info":
                SupportInfoDialog infoDialog = new SupportInfoDialog();
                Activity activity = getActivity();

                // collect hardware level and capabilities of every camera
                StringBuilder builder = new StringBuilder();
                CameraInfo cameraInfo = new CameraInfo(activity);
                String[] cameraIds;
                try {
                    cameraIds = cameraInfo.cameraManager.getCameraIdList();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    // no camera can be listed
                    cameraIds = new String[0];
                }
                builder.append("- - - - - - - - - -");
                builder.append("\n");
                for (String cameraId : cameraIds) {
                    builder.append("Camera ID: ");
                    builder.append(cameraId);
                    builder.append("\n");

                    CameraCharacteristics characteristics;
                    try {
                        characteristics = cameraInfo.cameraManager.getCameraCharacteristics(cameraId);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        characteristics = null;
                    }
                    // a camera whose characteristics cannot be read shows its id only
                    if (characteristics == null) continue;
                    Integer hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    builder.append("Hardware Support Level:");
                    builder.append("\n");
                    builder.append(SizeCalculator.getHardwareLevelString(hardwareLevel.intValue()));
                    builder.append("\n");
                    // Shown so the reader can rank the level printed above.
                    builder.append("(LEGACY < LIMITED < FULL < LEVEL_3)");
                    builder.append("\n");

                    builder.append("Camera Capabilities:");
                    builder.append("\n");
                    int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    for (int capability : capabilities) {
                        String capabilityName;
                        // Values 0 to 9 follow the REQUEST_AVAILABLE_CAPABILITIES constants. Any
                        // later value prints as Unknown Capabilities.
                        switch (capability) {
                            case 0:
                                capabilityName = "BACKWARD_COMPATIBLE";
                                break;
                            case 1:
                                capabilityName = "MANUAL_SENSOR";
                                break;
                            case 2:
                                capabilityName = "MANUAL_POST_PROCESSING";
                                break;
                            case 3:
                                capabilityName = "RAW";
                                break;
                            case 4:
                                capabilityName = "PRIVATE_REPROCESSING";
                                break;
                            case 5:
                                capabilityName = "READ_SENSOR_SETTINGS";
                                break;
                            case 6:
                                capabilityName = "BURST_CAPTURE";
                                break;
                            case 7:
                                capabilityName = "YUV_REPROCESSING";
                                break;
                            case 8:
                                capabilityName = "DEPTH_OUTPUT";
                                break;
                            case 9:
                                capabilityName = "CONSTRAINED_HIGH_SPEED_VIDEO";
                                break;
                            default:
                                capabilityName = "Unknown Capabilities";
                                break;
                        }
                        builder.append(capabilityName);
                        builder.append(" ");
                    }
                    builder.append("\n");
                    builder.append("- - - - - - - - - -");
                    builder.append("\n");
                }
                // The message must be set before show(), because onCreateDialog reads it.
                infoDialog.message = builder.toString();

                infoDialog.show(getFragmentManager(), SupportInfoDialog.class.getSimpleName());
                break;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Empties the list of a camera whose stream configuration can't be read (none is listed, or
     * its characteristics are refused), so it offers no choice; true when it did.
     */
    public final boolean listsNothing(ListPreference preference, StreamConfigurationMap configs) {
        if (configs != null) return false;
        preference.setEntries(new String[0]);
        preference.setEntryValues(new String[0]);
        preference.setSummary(null);
        return true;
    }

    /**
     * Returns the first match, or 0 when the value is absent. Callers index the array with the
     * result, so the array must be non-empty.
     */
    public final int indexOfValue(final String value, final String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so value changes stop reaching this
        // destroyed fragment.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
