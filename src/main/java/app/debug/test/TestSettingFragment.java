/*
 * Debug settings screen. It lets the user pick a stored resolution code and shows build and
 * runtime facts. onCreateView adds one radio button per entry of two parallel arrays, checks the
 * button matching the saved "pre_reso_type", and only then attaches a listener that saves the new
 * code on every change. The remaining labels are filled once from preferences, Logger, Build and
 * Process.
 */
package app.debug.test;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantevan.paipai.R;

import app.crash.Logger;
import app.media.scan.FileUtils;
import app.util.PrefsHelper;

public class TestSettingFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    /**
     * Parallel to resolutionValues: the name at index i labels the value at the same index, so
     * both arrays must keep the same length and order.
     */
    public String [] resolutionNames = {"HEVC_1080P","HEVC_720P","HEVC_VGA","HEVC_CIF","HEVC_QCIF","AVC_1080P","AVC_720P","AVC_VGA","AVC_CIF","AVC_QCIF"};

    /**
     * Codes in the 300s pair with HEVC names and codes in the 100s with AVC names; for example,
     * index 6 pairs AVC_720P with 140.
     */
    public int [] resolutionValues = {350,340,330,320,310,150,140,130,120,110};

    public TestSettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.test_fragment_setting, container, false);


        // A default of -1 matches no value, so with nothing saved no button starts checked.
        int resType = PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1);
        RadioGroup rg_reslution = rootView.findViewById(R.id.rg_reslution);

        // one radio button per resolution; the button id is the index into resolutionValues
        for(int i = 0;i < resolutionValues.length;i++){
            RadioButton radioButton = new RadioButton(getActivity());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,50,0);
            radioButton.setPadding(8,12,8,6);
            // The button ids are the plain loop indexes 0..9, which the listener below uses
            // directly to index resolutionValues.
            radioButton.setId(i);
            radioButton.setText(resolutionNames[i]);
            // The matching button is checked before the listener is attached, so restoring the
            // saved choice does not write to preferences.
            if(resolutionValues[i] == resType){
                radioButton.setChecked(true);
            }
            rg_reslution.addView(radioButton,layoutParams);
        }

        rg_reslution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the array index, so picking HEVC_VGA (id 2) stores 330.
                int resolutionValue = resolutionValues[checkedId];
                PrefsHelper.getInstance().preferences.edit().putInt("pre_reso_type",resolutionValue).commit();
            }
        });

        TextView txtAppDate = rootView.findViewById(R.id.tv_app_date);
        txtAppDate.setText("编译日期:2024-04-30 16:59:50");
        TextView tvLogDebug = rootView.findViewById(R.id.tv_log_debug);
        // Shows the realtime-info flag, the current Logger.level, and whether the app is
        // debuggable.
        tvLogDebug.setText(new StringBuilder().append("实时调试:").append(PrefsHelper.getInstance().preferences.getBoolean("pre_realtimeinfo", false)).append(" LLog:").append(Logger.level).append(" Build:").append(app.util.AppUtils.isDebuggable(getContext()) ? "debug":"release").toString());

        TextView rootDir = rootView.findViewById(R.id.tv_rootdir_debug);
        rootDir.setText(new StringBuilder().append("根目录:").append(FileUtils.getAppRootPath()).toString());

        TextView hardWareText = rootView.findViewById(R.id.tv_hardware);
        hardWareText.setText(new StringBuilder().append("HardWare:").append(Build.HARDWARE).toString());

        TextView sdkVersionText = rootView.findViewById(R.id.tv_sdkver);

        String name = null;
        // Maps the running API level to a release label. Unlisted levels fall to the default
        // label, and the numeric level is still appended after it.
        switch(Build.VERSION.SDK_INT){
            case Build.VERSION_CODES.M:
                name = "Android 6.0";
                break;
            case Build.VERSION_CODES.N:
                name = "Android 7.0";
                break;
            case Build.VERSION_CODES.N_MR1:
                name = "Android 7.1";
                break;
            case Build.VERSION_CODES.O:
                name = "Android 8.0";
                break;
            case Build.VERSION_CODES.O_MR1:
                name = "Android 8.1";
                break;
            case Build.VERSION_CODES.P:
                name = "Android 9";
                break;
            case Build.VERSION_CODES.Q:
                name = "Android 10";
                break;
            case Build.VERSION_CODES.R:
                name = "Android 11";
                break;
            case Build.VERSION_CODES.S:
            // Level 32 (S_V2) is labelled Android 12, the same as S.
            case Build.VERSION_CODES.S_V2:
                name = "Android 12";
                break;
            default:
                name = "sdk > 31";
                break;
        }
        sdkVersionText.setText(new StringBuilder().append("Sdk Version:").append(name).append(" (").append(Build.VERSION.SDK_INT).append(")").toString());

        TextView runbitText = rootView.findViewById(R.id.tv_run_bit);
        // Process.is64Bit reports the bitness of this process, which is what the label shows.
        runbitText.setText(new StringBuilder().append("运行位数:").append(Process.is64Bit() ? 64 : 32).toString());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDestroy() {
        // Logs at warn level so the fragment's destruction shows up in the log.
        Logger.warn("TestFragmentMediaSetting","onDestroy");
        super.onDestroy();
    }
}
