/*
 * Shows one radio button per video resolution title and keeps the chosen resolution value in
 * shared preferences under pre_reso_type. onCreate reads the stored value and the remote SDK
 * version string first. It then builds the buttons from the title array, starting at an index
 * chosen from that version. Only after that does it attach the change listener that writes each
 * new choice back.
 */
package com.lantevan.paipai.act;

import app.crash.Logger;
import app.util.ActivityHelper;
import app.util.PrefsHelper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class WddMediaSettingActivity extends Activity implements View.OnClickListener {

    public TextView navTitle;
    public ImageView backButton;

    /**
     * Parallel to the video_reso_titles array: title i saves value i. The titles array may
     * therefore hold at most four entries, or the lookups below run past the end.
     */
    public int[] resolutionValues = new int[]{350, 340, 150, 140};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.lantevan.paipai.R.layout.activity_wdd_media_setting);

        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, findViewById(com.lantevan.paipai.R.id.toolbar));

        backButton = findViewById(com.lantevan.paipai.R.id.turn_back);
        backButton.setOnClickListener(this);

        navTitle = findViewById(com.lantevan.paipai.R.id.nav_title);
        navTitle.setText(getString(com.lantevan.paipai.R.string.video_clarity_setting));
        navTitle.setVisibility(View.VISIBLE);

        // Holds a value from resolutionValues, not an index. The default -1 matches no entry,
        // so no button starts checked.
        int savedValue = PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1);

        String[] reso = getResources().getStringArray(com.lantevan.paipai.R.array.video_reso_titles);

        RadioGroup rg = findViewById(com.lantevan.paipai.R.id.rg_reslution);

        int index = 0;

        String modsdkVersion = PrefsHelper.getInstance().preferences.getString("pre_remote_modsdk", "");

        // An empty or absent version keeps index 0, so every title gets a button, and a string
        // without exactly one @ also keeps index 0. Example: "abc@28" splits into two parts, 28 is
        // below 29, and only titles 2 and 3 are shown.
        if(modsdkVersion != null && !modsdkVersion.equals("")){

            String[] tmp = modsdkVersion.split("@");

            // Remote SDK versions below 29 skip the first two resolutions
            if(2 == tmp.length && Integer.parseInt(tmp[1])<29){

                index = 2;
            }

        }

        for (int i = index; i < reso.length; i++) {

            RadioButton radioButton = new RadioButton(this);
            RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Margin and padding values here are raw pixels, not density units.
            rp.setMargins(0, 0, 50, 0);
            radioButton.setPadding(8, 12, 8, 6);
            // The id equals the array index, so when the first two entries are skipped, the ids
            // stay 2 and 3 and still line up with resolutionValues in the listener.
            radioButton.setId(i);
            radioButton.setText(reso[i]);
            // The values are all distinct, so at most one button starts checked, and a stored
            // value outside the array checks none.
            if (resolutionValues[i] == savedValue) {
                radioButton.setChecked(true);
            }

            rg.addView(radioButton, rp);
        }

        // Registered after the loop, so the setChecked call above does not trigger a save of the
        // value that was just read.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int resolutionValue = resolutionValues[checkedId];

                SharedPreferences.Editor editor = PrefsHelper.getInstance().preferences.edit();
                // commit writes synchronously, so the new value is stored before this returns.
                editor.putInt("pre_reso_type", resolutionValue).commit();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Only the toolbar back button is routed here, and it closes the screen without touching
        // the stored choice.
        switch (v.getId()) {
            case com.lantevan.paipai.R.id.turn_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        Logger.warn("WddMediaSettingActivity", "onDestroy");
        super.onDestroy();
    }
}
