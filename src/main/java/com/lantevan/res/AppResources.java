package com.lantevan.res;

import com.lantevan.paipai.R;

/**
 * Resource ids the camera widgets use.
 */
public final class AppResources {
    public static final class ColorResources {
        // the selected entry of a camera menu
        public static final int chosenTextColor = R.color.chosen_text_color;
    }
}
