/*
 * Shows four test screens in a ViewPager driven by a tab strip, with a back button that closes the
 * activity. onCreate builds the four fragments once and hands them to an inner adapter. The
 * adapter maps positions 0 to 3 onto those fields and records the fragment it last returned in
 * currentFragment. The activity listens on the default EventBus from onCreate until onDestroy.
 * Each posted String is parsed through the CountReport singleton, and a code of 2001 opens the
 * call screen with the shared Brightness instance.
 */
package com.lantevan.paipai.test;

import app.device.info.Brightness;
import app.device.info.CountReport;
import app.crash.Logger;
import app.util.ActivityHelper;
import app.debug.test.TestDebugFragment;
import app.debug.test.TestMediaFragment;
import app.debug.test.TestSettingFragment;
import app.debug.test.WifiDirectTestFragment;
import app.debug.test.TestPageChangeListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantevan.paipai.R;
import com.lantevan.uitab.NavigationTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试用主页，负责各种测试项
 */
public class TestMainActivity extends AppCompatActivity implements View.OnClickListener {

    public WifiDirectTestFragment wifiDirectFragment;
    public TestSettingFragment settingFragment;
    public TestMediaFragment mediaFragment;
    public TestDebugFragment debugFragment;

    /**
     * Set to wifiDirectFragment in onCreate, then overwritten by every getItem call, so it holds
     * the fragment the adapter created last, not necessarily the page on screen.
     */
    public Fragment currentFragment;
    public ViewPager viewPager;
    public NavigationTabStrip tabStrip;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.warn("TestMainActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_main_activity);
        ActivityHelper.setupStatusBar(this);
        viewPager = findViewById(R.id.vp);
        tabStrip = findViewById(R.id.nts_center);
        backButton = findViewById(R.id.turn_back);
        backButton.setOnClickListener(this);
        // Pairs with the unregister in onDestroy; Strings posted before this point never reach
        // onString.
        EventBus.getDefault().register(this);


        wifiDirectFragment = new WifiDirectTestFragment();
        settingFragment = new TestSettingFragment();
        mediaFragment = new TestMediaFragment();
        debugFragment = new TestDebugFragment();
        // 设置默认界面为第一个Tab
        currentFragment = wifiDirectFragment;
        // The adapter takes its page count from this array's length, while getItem maps only
        // positions 0 to 3.
        String[] titles = getResources().getStringArray(R.array.test_nav_titles);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), titles));
        viewPager.setOnPageChangeListener(new TestPageChangeListener(this));
        // A limit of 4 keeps up to four pages on each side of the current one alive, so all four
        // fragments stay created while tabs are switched.
        viewPager.setOffscreenPageLimit(4);
        tabStrip.setViewPager(viewPager);
        // select the first tab
        tabStrip.tabIndex = 0;
        if (tabStrip.hasViewPager) {
            tabStrip.viewPager.setCurrentItem(0, true);
        }
        tabStrip.postInvalidate();

    }

    /**
     * MAIN mode delivers on the main thread, and every String posted to the default bus arrives
     * here, not only ones meant for this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String data) {
        if (data == null)
            return;
        // parseJson updates the singleton's fields: code is copied now, while content is read
        // later inside the runnable.
        CountReport.getInstance().parseJson(data);
        final int code = CountReport.getInstance().code;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 2001) {
                    if (Brightness.instance == null) {
                        Brightness.instance = new Brightness();
                    }
                    Brightness talkInfo = Brightness.instance;
                    String json = CountReport.getInstance().content;
                    try {
                        JSONObject object = new JSONObject(json);
                        // optInt gives 0 when "codT" is absent. A parse failure keeps the previous
                        // level (the codec TalkCalleeActivity reads) and still starts the call screen.
                        talkInfo.level = object.optInt("codT");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // REORDER_TO_FRONT brings an existing TalkCalleeActivity in this task to the
                    // front instead of stacking a new one.
                    Intent intent = new Intent().setClass(TestMainActivity.this, TalkCalleeActivity.class);
                    if (Brightness.instance == null) {
                        Brightness.instance = new Brightness();
                    }
                    // The Brightness object goes into the Intent as an extra, so its class must be
                    // Serializable or Parcelable.
                    intent.putExtra("TalkInfo", Brightness.instance);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public String[] titles;

        public TabPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
         * position yet, so the four prebuilt fragments are returned rather than new ones.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    currentFragment = wifiDirectFragment;
                    break;
                case 1:
                    currentFragment = settingFragment;
                    break;
                case 2:
                    currentFragment = mediaFragment;
                    break;
                case 3:
                    currentFragment = debugFragment;
                    break;
                default:
                    break;
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position comes from the pager and stays below getCount, which keeps it inside the
            // array.
            return titles[position];
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow is the only view given this listener in onCreate.
        if (view.getId() == R.id.turn_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Logger.warn("TestMainActivity", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.warn("TestMainActivity", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.warn("TestMainActivity", "onResume");
    }
}
