/*
 * Picker screen for one debug option. It takes a name, a list of values, a current value, a tag
 * and a type from the intent, and shows the values through an adapter and click listener that are
 * both given this activity. On close or Back it sets a result code. Every case reports -1 except
 * type 2 with a selection that differs from the one it opened with, which reports that selection.
 */
package com.lantevan.paipai.test;

import app.main.debug.test.HideFunctionSelectAdapter;
import app.main.debug.test.HideFunctionSelectItemClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class HideFunctionSelectActivity extends Activity {

    public ListView listView;
    public Button closeButton;
    public BaseAdapter adapter;
    public String funcName;
    public String[] funcValues = null;
    public int selectedValue = 0;
    /**
     * Copy of the opening value, compared on exit so an unchanged choice reports -1.
     */
    public int initialValue = 0;
    public int selectTag = 0;
    public int funcType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.lantevan.paipai.R.layout.hide_function_select_activity);
        // Leaving without a choice reports "no change" (-1), not RESULT_CANCELED, which reads as 0.
        setResult(-1);

        Intent intent = getIntent();
        funcName = intent.getStringExtra("funcName");
        funcValues = intent.getStringArrayExtra("funcValues");
        selectedValue = intent.getIntExtra("selectValue", 0);
        selectTag = intent.getIntExtra("selectTag", 0);
        // The default here is 1, unlike the field's -1, so an intent without funcType behaves as
        // type 1.
        funcType = intent.getIntExtra("funcType", 1);

        initialValue = selectedValue;

        TextView nameView = findViewById(com.lantevan.paipai.R.id.hide_select_tag);
        nameView.setText(funcName);

        closeButton = findViewById(com.lantevan.paipai.R.id.hide_close);

        // A positive selectTag only relabels the button; closing works the same either way.
        if(selectTag > 0){
            closeButton.setText("Save");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(funcType == 1){
                    setResult(-1);
                }else if(funcType == 2){
                    // Example: opened at 3 and left at 3 gives -1, while moved to 0 gives result
                    // 0.
                    setResult(selectedValue == initialValue ? -1 : selectedValue);
                }

                HideFunctionSelectActivity.this.finish();
            }
        });

        listView = findViewById(com.lantevan.paipai.R.id.hide_func_list);
        adapter = new HideFunctionSelectAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HideFunctionSelectItemClickListener(this));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(event.getRepeatCount() == 0) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    // Back reports exactly what the close button does, so both exits agree.
                    if(funcType == 1){
                        setResult(-1);
                    }else if(funcType == 2){
                        setResult(selectedValue == initialValue ? -1 : selectedValue);
                    }

                    finish();

                    return true;

                case KeyEvent.KEYCODE_MENU:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
