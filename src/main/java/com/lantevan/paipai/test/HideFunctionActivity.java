/*
 * Debug settings screen that fills a list of option items, then creates an adapter and an item
 * click listener, both given this activity. When launched with isBeforeLogin set, the list holds
 * only the log level item; otherwise it holds grouped header, switch, choice and text items.
 * Results from screens started for an item come back through onActivityResult. There the request
 * code picks the item by its list position, the result code is applied to it, and the list is
 * redrawn. onResume also rebinds the list each time the screen returns.
 */
package com.lantevan.paipai.test;

import app.debug.test.RemoteLogOption;
import app.debug.test.MediaControlHeader;
import app.debug.test.AnetTypeOption;
import app.debug.test.HideFunctionAdapter;
import app.debug.test.HideFunctionItemClickListener;
import app.debug.test.BitrateRatioOption;
import app.debug.test.FecOrderOption;
import app.core.debug.test.HideFunctions.HideFunctionItem;
import app.debug.test.DefaultOnSwitchOption;
import app.debug.test.AlwaysOnSwitchOption;
import app.debug.test.ActionOption;
import app.debug.test.TextOption;
import app.debug.test.ToggleSwitchOption;
import app.debug.test.NoopChoiceOption;
import app.debug.test.PcapRoleOption;
import app.debug.test.PlainTextOption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class HideFunctionActivity extends Activity {

    public ListView listView;
    public Button closeButton;
    public BaseAdapter adapter;
    /**
     * onActivityResult reads the request code as a position in this list, so order matters.
     * Inserting or moving an entry shifts which item a pending result lands on.
     */
    public ArrayList<HideFunctionItem> items = new ArrayList<HideFunctionItem>();
    /**
     * Read once from the launching intent; an absent extra means false and the full list.
     */
    public boolean beforeLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.lantevan.paipai.R.layout.hide_function_activity);

        Intent intent = getIntent();

        if(intent.getBooleanExtra("isBeforeLogin", false)){
            beforeLogin = true;
        }

        closeButton = findViewById(com.lantevan.paipai.R.id.hide_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideFunctionActivity.this.finish();
            }
        });

        listView = findViewById(com.lantevan.paipai.R.id.hide_func_list);

        // Starts from an empty list, so the first item added sits at position 0.
        items.clear();

        // Both branches include a log level item, but it sits at position 0 before login and at
        // position 1 otherwise.
        if(beforeLogin){
            items.add(createLogLevelItem());

        }else{
            items.add(new ActionOption(this, "【本地日志】"));
            items.add(createLogLevelItem());
            items.add(new ToggleSwitchOption(this, "日志开关"));
            items.add(new NoopChoiceOption(this, "音频包", "关闭", "上行", "下行", "上行&下行"));
            items.add(new PcapRoleOption(this, "视频包", "关闭", "上行", "下行", "上行&下行"));
            items.add(new NoopChoiceOption(this, "PCM包", "关闭", "上行", "下行", "上行&下行"));

            items.add(new ToggleSwitchOption(this, "进程抓包"));
            items.add(new PlainTextOption(this, "压缩日志"));

            items.add(new ActionOption(this, "【远程日志】"));
            items.add(new RemoteLogOption(this, "远程日志"));
            items.add(new RemoteLogOption(this, "远程日志(PNC360)"));

            items.add(new NoopChoiceOption(this, "心跳间隔", "智能心跳", "10S", "20S", "30S", "40S", "50S", "60S"));
            items.add(new MediaControlHeader(this, "【媒体控制】"));
            items.add(new AnetTypeOption(this, "码率自适应", "关闭", "TCC", "REMB","BBR"));
            items.add(new BitrateRatioOption(this, "码率比例", "0.5", "0.8", "1.0", "1.5", "2.0", "2.5", "3.0"));
            items.add(new DefaultOnSwitchOption(this, "视频动态抖动缓冲区"));
            items.add(new AlwaysOnSwitchOption(this, "视频单呼被叫强制协商"));
            items.add(new NoopChoiceOption(this, "强制视频编码类型", "H264", "H265"));
            items.add(new NoopChoiceOption(this, "强制视频分辨率", "1080P", "720P", "VGA", "CIF", "QCIF"));
            items.add(new FecOrderOption(this, "音频fec阶数", "关闭", "3", "4", "5", "6", "8", "10"));

            items.add(new ActionOption(this, "【位置信息】"));
            items.add(new PlainTextOption(this, "触发GPS冷启动(仅测试使用)"));
            items.add(new TextOption(this, "Gis位置上报状态"));

        }

        adapter = new HideFunctionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HideFunctionItemClickListener(this));

    }

    /**
     * Builds a new SelectTagItem on each call, with a title and nine choices, so each branch above
     * gets its own instance.
     */
    public final HideFunctionItem.SelectTagItem createLogLevelItem(){

        HideFunctionItem.SelectTagItem logLevelItem = new HideFunctionItem.SelectTagItem("日志等级", "network state", "media bitrate", "fatal", "error", "warn", "info", "debug", "trace", "strace") {
            @Override
            public void applyValue(int... value) {
            }
        };

        return logLevelItem;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("HideFunctionActivity", "keycode == " + keyCode);

        // Only the first event of a press acts, so holding Back does not call finish repeatedly.
        // Back closes without setting a result; Menu and every other key fall through to the
        // default handling.
        if(event.getRepeatCount() == 0) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();

                    return true;

                case KeyEvent.KEYCODE_MENU:
                    break;
            }
        }

        Log.d("HideFunctionActivity", "end keycode == " + keyCode);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {

        // Makes the list rebind its rows each time the screen comes back to the front.
        super.onResume();

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request codes outside the list are ignored, and a negative result code returns before
        // any redraw. Example: requestCode 3 with resultCode 2 applies to the fourth item, while
        // resultCode -1 for the same item changes nothing.
        if(requestCode >= 0 && requestCode < items.size()){
            HideFunctionItem item = items.get(requestCode);
            if(resultCode < 0){
                return;
            }
            // Type 2 items must be SelectTagItem instances, or this cast throws. Type 1 items get the
            // raw code, and other types are left untouched but still trigger a redraw.
            if(item.type == 2){
                item.applyValue(((HideFunctionItem.SelectTagItem)item).toValues(resultCode));
            }else if(item.type == 1){
                item.applyValue(resultCode);
            }

            adapter.notifyDataSetChanged();
        }
    }
}
