/*
 * Integer identifiers for drawable resources, kept as public static final int fields that callers
 * read by name. The first group is assigned inline, so each value is a compile-time constant that
 * other classes copy into their own code and may use as a switch case label. The second group is
 * assigned in the static initializer instead, so those fields are not constant expressions and
 * cannot serve as case labels. Each read of one goes through this class, running its initializer
 * first. Every value shares the high bits 0x7f08, and across both groups the low bits climb with
 * the alphabetical order of the names.
 */
package app.res;

/**
 * Final class with only static identifier fields and no mutable state.
 */
public final class DrawableIds {

    /**
     * Inline constants listed in name order with rising values; a new entry needs a value no other
     * field in this class uses, because callers compare identifiers by value. The values are not
     * contiguous: app_icon is 0x7f08005a and the next name, dialog_bg, is 0x7f08007d, with
     * dialog_bg_day from the static block taking 0x7f08007e between dialog_bg and dialog_bottom_bg
     * at 0x7f08007f.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=0x7f080006,
            abc_action_bar_item_background_material=0x7f080007,
            abc_btn_borderless_material=0x7f080008,
            abc_btn_check_material=0x7f080009,
            abc_btn_check_to_on_mtrl_000=0x7f08000a,
            abc_btn_check_to_on_mtrl_015=0x7f08000b,
            abc_btn_colored_material=0x7f08000c,
            abc_btn_default_mtrl_shape=0x7f08000d,
            abc_btn_radio_material=0x7f08000e,
            abc_btn_radio_to_on_mtrl_000=0x7f08000f,
            abc_btn_radio_to_on_mtrl_015=0x7f080010,
            abc_btn_switch_to_on_mtrl_00001=0x7f080011,
            abc_btn_switch_to_on_mtrl_00012=0x7f080012,
            abc_cab_background_internal_bg=0x7f080013,
            abc_cab_background_top_material=0x7f080014,
            abc_cab_background_top_mtrl_alpha=0x7f080015,
            abc_control_background_material=0x7f080016,
            abc_dialog_material_background=0x7f080017,
            abc_edit_text_material=0x7f080018,
            abc_ic_ab_back_material=0x7f080019,
            abc_ic_arrow_drop_right_black_24dp=0x7f08001a,
            abc_ic_clear_material=0x7f08001b,
            abc_ic_commit_search_api_mtrl_alpha=0x7f08001c,
            abc_ic_go_search_api_material=0x7f08001d,
            abc_ic_menu_copy_mtrl_am_alpha=0x7f08001e,
            abc_ic_menu_cut_mtrl_alpha=0x7f08001f,
            abc_ic_menu_overflow_material=0x7f080020,
            abc_ic_menu_paste_mtrl_am_alpha=0x7f080021,
            abc_ic_menu_selectall_mtrl_alpha=0x7f080022,
            abc_ic_menu_share_mtrl_alpha=0x7f080023,
            abc_ic_search_api_material=0x7f080024,
            abc_ic_star_black_16dp=0x7f080025,
            abc_ic_star_black_36dp=0x7f080026,
            abc_ic_star_black_48dp=0x7f080027,
            abc_ic_star_half_black_16dp=0x7f080028,
            abc_ic_star_half_black_36dp=0x7f080029,
            abc_ic_star_half_black_48dp=0x7f08002a,
            abc_ic_voice_search_api_material=0x7f08002b,
            abc_item_background_holo_dark=0x7f08002c,
            abc_item_background_holo_light=0x7f08002d,
            abc_list_divider_material=0x7f08002e,
            abc_list_divider_mtrl_alpha=0x7f08002f,
            abc_list_focused_holo=0x7f080030,
            abc_list_longpressed_holo=0x7f080031,
            abc_list_pressed_holo_dark=0x7f080032,
            abc_list_pressed_holo_light=0x7f080033,
            abc_list_selector_background_transition_holo_dark=0x7f080034,
            abc_list_selector_background_transition_holo_light=0x7f080035,
            abc_list_selector_disabled_holo_dark=0x7f080036,
            abc_list_selector_disabled_holo_light=0x7f080037,
            abc_list_selector_holo_dark=0x7f080038,
            abc_list_selector_holo_light=0x7f080039,
            abc_menu_hardkey_panel_mtrl_mult=0x7f08003a,
            abc_popup_background_mtrl_mult=0x7f08003b,
            abc_ratingbar_indicator_material=0x7f08003c,
            abc_ratingbar_material=0x7f08003d,
            abc_ratingbar_small_material=0x7f08003e,
            abc_scrubber_control_off_mtrl_alpha=0x7f08003f,
            abc_scrubber_control_to_pressed_mtrl_000=0x7f080040,
            abc_scrubber_control_to_pressed_mtrl_005=0x7f080041,
            abc_scrubber_primary_mtrl_alpha=0x7f080042,
            abc_scrubber_track_mtrl_alpha=0x7f080043,
            abc_seekbar_thumb_material=0x7f080044,
            abc_seekbar_tick_mark_material=0x7f080045,
            abc_seekbar_track_material=0x7f080046,
            abc_spinner_mtrl_am_alpha=0x7f080047,
            abc_spinner_textfield_background_material=0x7f080048,
            abc_switch_thumb_material=0x7f080049,
            abc_switch_track_mtrl_alpha=0x7f08004a,
            abc_tab_indicator_material=0x7f08004b,
            abc_tab_indicator_mtrl_alpha=0x7f08004c,
            abc_text_cursor_material=0x7f08004d,
            abc_text_select_handle_left_mtrl_dark=0x7f08004e,
            abc_text_select_handle_left_mtrl_light=0x7f08004f,
            abc_text_select_handle_middle_mtrl_dark=0x7f080050,
            abc_text_select_handle_middle_mtrl_light=0x7f080051,
            abc_text_select_handle_right_mtrl_dark=0x7f080052,
            abc_text_select_handle_right_mtrl_light=0x7f080053,
            abc_textfield_activated_mtrl_alpha=0x7f080054,
            abc_textfield_default_mtrl_alpha=0x7f080055,
            abc_textfield_search_activated_mtrl_alpha=0x7f080056,
            abc_textfield_search_default_mtrl_alpha=0x7f080057,
            abc_textfield_search_material=0x7f080058,
            abc_vector_test=0x7f080059,
            app_icon=0x7f08005a,
            dialog_bg=0x7f08007d,
            dialog_bottom_bg=0x7f08007f,
            dialog_privacy_bg=0x7f080080,
            dialog_privacy_bg_purple=0x7f080081,
            filter_thumb_antique=0x7f080082,
            filter_thumb_cool=0x7f080083,
            filter_thumb_crayon=0x7f080084,
            filter_thumb_healthy=0x7f080085,
            filter_thumb_original=0x7f080086,
            filter_thumb_romance=0x7f080087,
            filter_thumb_sketch=0x7f080088,
            filter_thumb_sunrise=0x7f080089,
            filter_thumb_warm=0x7f08008a,
            focus_focused=0x7f08008c,
            notif_hotspot_black_24dp=0x7f0800c6,
            notification_action_background=0x7f0800c7,
            notification_bg=0x7f0800c8,
            notification_bg_low=0x7f0800c9,
            notification_bg_low_normal=0x7f0800ca,
            notification_bg_low_pressed=0x7f0800cb,
            notification_bg_normal=0x7f0800cc,
            notification_bg_normal_pressed=0x7f0800cd,
            notification_icon_background=0x7f0800ce,
            notification_template_icon_bg=0x7f0800cf,
            notification_template_icon_low_bg=0x7f0800d0,
            notification_tile_bg=0x7f0800d1,
            notify_panel_notification_icon_bg=0x7f0800d2,
            selector_filter_selected=0x7f0800d9,
            take_filter_confirm_btn_skin_flat=0x7f0800e4,
            take_filter_random_btn_skin_flat=0x7f0800e5,
            tooltip_frame_dark=0x7f0800e6,
            tooltip_frame_light=0x7f0800e7,
            turn_off=0x7f0800e9,
            video_trimmer_seek_bar=0x7f0800ec;

    /**
     * Declared blank final, so the compiler requires the static block below to assign each of
     * these exactly once; leaving an assignment out there, or adding a second one, is a compile
     * error.
     */
    public static final int dialog_bg_day,
            focus_focusing,
            ic_outline_camera_normal_24,
            ic_outline_keyboard_voice_24,
            ic_outline_location_on_24,
            ic_outline_my_location_24,
            ic_outline_portable_wifi_off_24,
            ic_outline_sd_storage_24,
            ic_outline_wifi_24,
            video_trimmer_pause_black,
            video_trimmer_play_black,
            video_trimmer_thumb_handle;

    static {
        // Each value here fills a gap in the inline sequence by name order; for example
        // focus_focused above is 0x7f08008c and focus_focusing takes 0x7f08008d.
        dialog_bg_day=0x7f08007e;
        focus_focusing=0x7f08008d;
        // The ic_outline_ names occupy 0x7f0800a7 to 0x7f0800b6 with gaps, a range no inline field
        // uses; notif_hotspot_black_24dp, the next inline name, starts at 0x7f0800c6.
        ic_outline_camera_normal_24=0x7f0800a7;
        ic_outline_keyboard_voice_24=0x7f0800ad;
        ic_outline_location_on_24=0x7f0800af;
        ic_outline_my_location_24=0x7f0800b0;
        ic_outline_portable_wifi_off_24=0x7f0800b1;
        ic_outline_sd_storage_24=0x7f0800b5;
        ic_outline_wifi_24=0x7f0800b6;
        // video_trimmer_pause_black and video_trimmer_play_black sit at 0x7f0800ea and 0x7f0800eb,
        // between the inline turn_off at 0x7f0800e9 and video_trimmer_seek_bar at 0x7f0800ec;
        // video_trimmer_thumb_handle follows at 0x7f0800ed.
        video_trimmer_pause_black=0x7f0800ea;
        video_trimmer_play_black=0x7f0800eb;
        video_trimmer_thumb_handle=0x7f0800ed;
    }
}
