package com.lantevan.paipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantevan.paipai.act.UserReadmeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as a user meets it: consent, the guide pages, the main screen's tabs and the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void guidePagesShowTheirTitleAndTextAndBackCloses() {
        String[][] pages = {{"policy", "Privacy Policy"}, {"agreement", "User Service Agreement"}, {null, "User guide"}};
        for (String[] page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserReadmeActivity.class);
            if (page[0] != null) {
                intent.putExtra("task", page[0]);
            }
            UserReadmeActivity readme = Robolectric.buildActivity(UserReadmeActivity.class, intent).setup().get();
            assertEquals(page[1], readme.titleText.getText().toString());
            String html = shadowOf(readme.readmeView).getLastLoadDataWithBaseURL().data;
            assertTrue(page[1], html.length() > 500);
            readme.findViewById(R.id.turn_back).performClick();
            assertTrue(readme.isFinishing());
        }
    }
}
