package com.lantevan.paipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lantevan.paipai.act.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of this part that needs no peer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void aboutShowsTitleAndCopyrightAndBackCloses() {
        AboutActivity about = open(AboutActivity.class, intent(AboutActivity.class));
        assertEquals("About", about.titleView.getText().toString());
        assertEquals("Copyright (c) LanteVan", ((TextView) about.findViewById(R.id.copy_right_tv)).getText().toString());
        about.findViewById(R.id.turn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
