/*
 * Holds string resource ids as int constants in Android's resource id layout: the high byte 0x7f
 * is the package, the next byte 0x0f is the type, and the low 16 bits are the entry, so 0x7f0f0026
 * is entry 38. Most constants are initialized inline, which makes them compile-time constants
 * copied into callers' class files. The rest are blank finals set in the static block and read at
 * run time. When passed to getString, each value must equal its string's compiled id.
 */
package app.res;

/**
 * @desc : 字符串资源 id
 */
public final class StringIds {

    /**
     * Entries 0x0000 through 0x0026 run without gaps, one per abc_ name. Across the listing, ids
     * rise in the same order as the names sorted by character code.
     */
    public static final int abc_action_bar_home_description = 0x7f0f0000;

    public static final int abc_action_bar_up_description = 0x7f0f0001;

    public static final int abc_action_menu_overflow_description = 0x7f0f0002;

    public static final int abc_action_mode_done = 0x7f0f0003;

    public static final int abc_activity_chooser_view_see_all = 0x7f0f0004;

    public static final int abc_activitychooserview_choose_application = 0x7f0f0005;

    public static final int abc_capital_off = 0x7f0f0006;

    public static final int abc_capital_on = 0x7f0f0007;

    /**
     * The twelve font family entries take consecutive ids 0x0008 to 0x0013.
     */
    public static final int abc_font_family_body_1_material = 0x7f0f0008;

    public static final int abc_font_family_body_2_material = 0x7f0f0009;

    public static final int abc_font_family_button_material = 0x7f0f000a;

    public static final int abc_font_family_caption_material = 0x7f0f000b;

    public static final int abc_font_family_display_1_material = 0x7f0f000c;

    public static final int abc_font_family_display_2_material = 0x7f0f000d;

    public static final int abc_font_family_display_3_material = 0x7f0f000e;

    public static final int abc_font_family_display_4_material = 0x7f0f000f;

    public static final int abc_font_family_headline_material = 0x7f0f0010;

    public static final int abc_font_family_menu_material = 0x7f0f0011;

    public static final int abc_font_family_subhead_material = 0x7f0f0012;

    public static final int abc_font_family_title_material = 0x7f0f0013;

    /**
     * The shortcut label entries run from 0x0014 to 0x001d, and abc_prepend_shortcut_label takes
     * the last of them.
     */
    public static final int abc_menu_alt_shortcut_label = 0x7f0f0014;

    public static final int abc_menu_ctrl_shortcut_label = 0x7f0f0015;

    public static final int abc_menu_delete_shortcut_label = 0x7f0f0016;

    public static final int abc_menu_enter_shortcut_label = 0x7f0f0017;

    public static final int abc_menu_function_shortcut_label = 0x7f0f0018;

    public static final int abc_menu_meta_shortcut_label = 0x7f0f0019;

    public static final int abc_menu_shift_shortcut_label = 0x7f0f001a;

    public static final int abc_menu_space_shortcut_label = 0x7f0f001b;

    public static final int abc_menu_sym_shortcut_label = 0x7f0f001c;

    public static final int abc_prepend_shortcut_label = 0x7f0f001d;

    public static final int abc_search_hint = 0x7f0f001e;

    public static final int abc_searchview_description_clear = 0x7f0f001f;

    public static final int abc_searchview_description_query = 0x7f0f0020;

    public static final int abc_searchview_description_search = 0x7f0f0021;

    public static final int abc_searchview_description_submit = 0x7f0f0022;

    public static final int abc_searchview_description_voice = 0x7f0f0023;

    public static final int abc_shareactionprovider_share_with = 0x7f0f0024;

    public static final int abc_shareactionprovider_share_with_application = 0x7f0f0025;

    public static final int abc_toolbar_collapse_description = 0x7f0f0026;

    /**
     * Ids jump here from 0x0026 to 0x0028, and jumps like this recur, so an id cannot be worked
     * out from its place in the list.
     */
    public static final int agree = 0x7f0f0028;

    public static final int app_crashed = 0x7f0f002b;

    public static final int back = 0x7f0f002f;

    public static final int camera_failed = 0x7f0f003a;

    public static final int cancel = 0x7f0f0043;

    /**
     * A blank final with no initializer, so the static block must assign it, and it is not a
     * compile-time constant.
     */
    public static final int exception_file;


    /**
     * The ten filter_ entries are consecutive from 0x0069 to 0x0072, and finish follows directly
     * at 0x0073.
     */
    public static final int filter_antique = 0x7f0f0069;

    public static final int filter_cool = 0x7f0f006a;

    public static final int filter_crayon = 0x7f0f006b;

    public static final int filter_healthy = 0x7f0f006c;

    public static final int filter_none = 0x7f0f006d;

    public static final int filter_nostalgia = 0x7f0f006e;

    public static final int filter_romance = 0x7f0f006f;

    public static final int filter_sketch = 0x7f0f0070;

    public static final int filter_sunrise = 0x7f0f0071;

    public static final int filter_warm = 0x7f0f0072;


    public static final int finish = 0x7f0f0073;

    public static final int hour = 0x7f0f0087;

    /**
     * micro_second, milli_second and minute are consecutive at 0x008a to 0x008c.
     */
    public static final int micro_second = 0x7f0f008a;

    public static final int milli_second = 0x7f0f008b;

    public static final int minute = 0x7f0f008c;

    public static final int no_update_available = 0x7f0f0094;

    public static final int ok = 0x7f0f0095;

    /**
     * The permi_ blank finals from here through permi_setting receive 0x009d to 0x00b1 in the
     * static block, and permi_provide_grant fills the one remaining slot in that run.
     */
    public static final int permi_close_hotspot;

    public static final int permi_grant;

    public static final int permi_grant_audio;

    public static final int permi_grant_camera;

    public static final int permi_grant_location;

    public static final int permi_grant_storage;

    public static final int permi_open;


    public static final int permi_open_gps;

    public static final int permi_open_wifi;

    /**
     * Unlike its permi_ neighbours it is initialized inline, so among them only this one can be
     * used as a switch case label.
     */
    public static final int permi_provide_grant = 0x7f0f00a6;

    public static final int permi_readme_audio;

    public static final int permi_readme_camera;

    public static final int permi_readme_camera_barcode;

    public static final int permi_readme_gps;

    public static final int permi_readme_hotspot;

    public static final int permi_readme_location;

    public static final int permi_readme_location_for_connect;

    public static final int permi_readme_storage;

    public static final int permi_readme_wifi;

    public static final int permi_readme_wifi_hotspot;

    public static final int permi_setting;

    /**
     * permi_toast_grant and permi_toast_wifi_opening continue straight after permi_setting, at
     * 0x00b2 and 0x00b3.
     */
    public static final int permi_toast_grant = 0x7f0f00b2;

    public static final int permi_toast_wifi_opening = 0x7f0f00b3;

    public static final int search_menu_title = 0x7f0f00bd;

    public static final int second = 0x7f0f00be;

    public static final int status_bar_notification_info_overflow = 0x7f0f00d8;

    public static final int trimming = 0x7f0f00e4;

    public static final int video_shoot_tip = 0x7f0f00ed;

    public static final int warning = 0x7f0f00f0;

    /**
     * At 0x00f3, the highest id in the class.
     */
    public static final int work_notice_title = 0x7f0f00f3;

    static {
        // Runs once during class initialization, which completes before any other class can read
        // these fields.
        exception_file = 0x7f0f0053;
        permi_close_hotspot = 0x7f0f009d;
        permi_grant = 0x7f0f009e;
        permi_grant_audio = 0x7f0f009f;
        permi_grant_camera = 0x7f0f00a0;
        permi_grant_location = 0x7f0f00a1;
        permi_grant_storage = 0x7f0f00a2;
        permi_open = 0x7f0f00a3;
        permi_open_gps = 0x7f0f00a4;
        permi_open_wifi = 0x7f0f00a5;
        // 0x00a6 is passed over here because permi_provide_grant already holds it inline.
        permi_readme_audio = 0x7f0f00a7;
        permi_readme_camera = 0x7f0f00a8;
        permi_readme_camera_barcode = 0x7f0f00a9;
        permi_readme_gps = 0x7f0f00aa;
        permi_readme_hotspot = 0x7f0f00ab;
        permi_readme_location = 0x7f0f00ac;
        permi_readme_location_for_connect = 0x7f0f00ad;
        permi_readme_storage = 0x7f0f00ae;
        permi_readme_wifi = 0x7f0f00af;
        permi_readme_wifi_hotspot = 0x7f0f00b0;
        // Each blank final must be assigned exactly once in this block; leaving one out or
        // assigning it twice is a compile error.
        permi_setting = 0x7f0f00b1;
    }
}
