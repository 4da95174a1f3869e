/*
 * A debug screen that shows local device facts next to values read back from preferences under
 * remote keys, and links to two other screens. onCreateView builds every label in one pass from
 * ScreenInfo statics, Build fields, the codec list and preferences. The labels are not refreshed
 * afterwards. Clicks on the two buttons start activities, and the system-apps switch writes its
 * state to a shared preference.
 */
package app.debug.test;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.UserReadmeActivity;
import com.lantevan.paipai.test.HideFunctionActivity;

import java.util.List;
import java.util.HashMap;

import app.crash.Logger;
import app.util.PrefsHelper;
import app.video.codec.ScreenInfo;
import app.video.codec.VideoCodecLister;
import app.common.util.BitmapUtil;

public class TestDebugFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public Button crashLogButton;
    public Button diagnosisButton;
    public Switch sysappSwitch;
    public View rootView;

    public TestDebugFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug("TestFragmentDebug", "onCreateView. ");
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        rootView = inflater.inflate(R.layout.test_fragment_debug, container, false);
        crashLogButton = rootView.findViewById(R.id.btn_crash_log);
        crashLogButton.setOnClickListener(this);
        diagnosisButton = rootView.findViewById(R.id.btn_diagnosis);
        diagnosisButton.setOnClickListener(this);
        sysappSwitch = rootView.findViewById(R.id.switch_sysapp);
        // The listener is attached before setChecked, so restoring a stored true fires
        // onCheckedChanged and writes the same value back.
        sysappSwitch.setOnCheckedChangeListener(this);
        sysappSwitch.setChecked(PrefsHelper.getInstance().preferences.getBoolean("pre_show_system_apps", false));

        TextView txtSceen = rootView.findViewById(R.id.tv_sceen_size);
        // Dimensions come from ScreenInfo's static fields as they stand when the view is created.
        txtSceen.setText(new StringBuilder().append("屏幕大小:").append(ScreenInfo.screenWidth).append(" x ").append(ScreenInfo.screenHeight).toString());

        TextView txtReal = rootView.findViewById(R.id.tv_sceen_real);
        txtReal.setText(new StringBuilder().append("实际屏幕:").append(ScreenInfo.realWidth).append(" x ").append(ScreenInfo.realHeight).toString());

        TextView txtBrightnes = rootView.findViewById(R.id.tv_brightness);
        txtBrightnes.setText(new StringBuilder().append("屏幕亮度:").append(BitmapUtil.getScreenBrightness(getContext())).toString());

        TextView sdkText = rootView.findViewById(R.id.tv_sdk_int);
        sdkText.setText(new StringBuilder().append("ModelSdk:").append(android.os.Build.MODEL).append("@").append(Build.VERSION.SDK).toString());

        // Each map is read by the keys "isenc", "type", "maxW" and "maxH".
        List<HashMap<String, Object>> list = VideoCodecLister.listVideoCodecs();
        String codecInfo = "";
        // Only AVC and HEVC entries add a line, and other MIME types are skipped. For example, an
        // AVC encoder with maxW 1920 and maxH 1080 appends "avcEnc:1920x1080\n", and a decoder of
        // the same type would append "avcDec:…" instead.
        for (HashMap map : list) {
            if (map.get("isenc").equals(Boolean.TRUE)) {
                if (map.get("type").equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    codecInfo = new StringBuilder().append(codecInfo).append("avcEnc:").append(map.get("maxW")).append("x").append(map.get("maxH")).append("\n").toString();
                } else if(map.get("type").equals(MediaFormat.MIMETYPE_VIDEO_HEVC)){
                    codecInfo = new StringBuilder().append(codecInfo).append("hevcEnc:").append(map.get("maxW")).append("x").append(map.get("maxH")).append("\n").toString();
                }
            } else {
                if (map.get("type").equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    codecInfo = new StringBuilder().append(codecInfo).append("avcDec:").append(map.get("maxW")).append("x").append(map.get("maxH")).append("\n").toString();
                } else if(map.get("type").equals(MediaFormat.MIMETYPE_VIDEO_HEVC)){
                    codecInfo = new StringBuilder().append(codecInfo).append("hevcDec:").append(map.get("maxW")).append("x").append(map.get("maxH")).append("\n").toString();
                }
            }
        }

        // When no AVC or HEVC codec was listed, the codec view keeps whatever text the layout gave
        // it.
        if (!codecInfo.equals("")) {
            TextView videoCodecText = rootView.findViewById(R.id.tv_video_codec);
            videoCodecText.setText("VCodec:\n" + codecInfo);
        }

        TextView txtRestSceen = rootView.findViewById(R.id.tv_remote_sceen_size);
        // The remote values below come only from preferences. Missing strings show as empty, and a
        // missing brightness shows as -1.
        txtRestSceen.setText(new StringBuilder().append("屏幕大小:").append(PrefsHelper.getInstance().preferences.getString("pre_remote_ds", "")).toString());

        TextView txtRestReal = rootView.findViewById(R.id.tv_remote_sceen_real);
        txtRestReal.setText(new StringBuilder().append("实际屏幕:").append(PrefsHelper.getInstance().preferences.getString("pre_remote_rs", "")).toString());

        TextView txtRestBrightnes = rootView.findViewById(R.id.tv_remote_brightness);
        txtRestBrightnes.setText(new StringBuilder().append("屏幕亮度:").append(PrefsHelper.getInstance().preferences.getInt("pre_remote_brightness", -1)).toString());

        TextView sdkRestText = rootView.findViewById(R.id.tv_remote_sdk_int);
        sdkRestText.setText(new StringBuilder().append("ModelSdk:").append(PrefsHelper.getInstance().preferences.getString("pre_remote_modsdk", "")).toString());

        TextView codecRestText = rootView.findViewById(R.id.tv_remote_video_codec);
        // Unlike the local codec view, this one is always set, even when the stored string is
        // empty.
        codecRestText.setText(new StringBuilder().append("VCodec:\n").append(PrefsHelper.getInstance().preferences.getString("pre_remote_vcodec", "")).toString());

        return rootView;
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        // A view id not handled here returns early, so startActivity is reached only with an
        // intent built in one of the cases.
        switch (view.getId()) {
            case R.id.btn_crash_log:
                intent = new Intent();
                intent.setClass(getContext(), UserReadmeActivity.class);
                // The "task" extra set to "test" is what UserReadmeActivity receives from this
                // button.
                intent.putExtra("task", "test");
                break;
            case R.id.btn_diagnosis:
                intent = new Intent(getContext(), HideFunctionActivity.class);
                break;
            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the system-apps switch is handled; other compound buttons are ignored.
        switch (compoundButton.getId()) {
            case R.id.switch_sysapp:
                PrefsHelper.getInstance().putBoolean("pre_show_system_apps", isChecked);
                break;
        }
    }
}
