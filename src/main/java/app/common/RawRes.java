package app.common;

import com.lantevan.paipai.R;

/**
 * Re-exports the raw resource ids under app.common. Each value equals its R.raw field.
 */
public final class RawRes {
    public static final int beep = R.raw.beep;
    public static final int camera_focus = R.raw.camera_focus;
    public static final int fragment_shader = R.raw.fragment_shader;
    public static final int vertex_default = R.raw.vertex_default;

    /**
     * Screen-pass vertex shader, kept apart from vertex_default.
     */
    public static final int vertex_shader_screen = R.raw.vertex_shader_screen;

}
