package app.common;

/**
 * Re-exports the raw resource ids under app.common. Each value equals its app.R.raw field.
 */
public final class RawRes {
    public static final int beep = app.R.raw.beep;
    public static final int camera_focus = app.R.raw.camera_focus;
    public static final int fragment_shader = app.R.raw.fragment_shader;
    public static final int vertex_default = app.R.raw.vertex_default;

    /**
     * Screen-pass vertex shader, kept apart from vertex_default.
     */
    public static final int vertex_shader_screen = app.R.raw.vertex_shader_screen;

}
