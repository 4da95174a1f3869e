/*
 * Integer identifiers for views and view tags, each a public static final int compared by value.
 * The first group is assigned inline, so its fields are compile-time constants that other classes
 * inline and may use as switch case labels. The second group is assigned in the static
 * initializer, so those fields are not constants, cannot be case labels, and reading one
 * initializes this class first. All values share the high bits 0x7f09, and across both groups the
 * low bits rise with the names in case-sensitive character order.
 */
package app.res;

/**
 * Final class holding only static identifier fields and no mutable state.
 */
public final class ViewIds {

    /**
     * Names run in character-code order, so upper-case names come first: TRIANGLE at 0x7f09000f
     * precedes accessibility_action_clickable_span at 0x7f090012. Names differing only in case are
     * distinct fields, for example BOTTOM is 0x7f090003 and bottom is 0x7f09005f. Numbered
     * suffixes sort as text, so accessibility_custom_action_2 comes after _19 at 0x7f09001f;
     * adding an index to accessibility_custom_action_0 gives the wrong field, since 0x7f090013
     * plus 2 is 0x7f090015, the value of _10. Gaps such as 0x7f090004 and 0x7f090005 belong to no
     * field here.
     */
    public static final int BLOCK=0x7f090001,
            BOTH=0x7f090002,
            BOTTOM=0x7f090003,
            LEFT=0x7f090006,
            NONE=0x7f090008,
            NORMAL=0x7f090009,
            RIGHT=0x7f09000a,
            SELECT=0x7f09000b,
            TOP=0x7f09000e,
            TRIANGLE=0x7f09000f,
            accessibility_action_clickable_span=0x7f090012,
            accessibility_custom_action_0=0x7f090013,
            accessibility_custom_action_1=0x7f090014,
            accessibility_custom_action_10=0x7f090015,
            accessibility_custom_action_11=0x7f090016,
            accessibility_custom_action_12=0x7f090017,
            accessibility_custom_action_13=0x7f090018,
            accessibility_custom_action_14=0x7f090019,
            accessibility_custom_action_15=0x7f09001a,
            accessibility_custom_action_16=0x7f09001b,
            accessibility_custom_action_17=0x7f09001c,
            accessibility_custom_action_18=0x7f09001d,
            accessibility_custom_action_19=0x7f09001e,
            accessibility_custom_action_2=0x7f09001f,
            accessibility_custom_action_20=0x7f090020,
            accessibility_custom_action_21=0x7f090021,
            accessibility_custom_action_22=0x7f090022,
            accessibility_custom_action_23=0x7f090023,
            accessibility_custom_action_24=0x7f090024,
            accessibility_custom_action_25=0x7f090025,
            accessibility_custom_action_26=0x7f090026,
            accessibility_custom_action_27=0x7f090027,
            accessibility_custom_action_28=0x7f090028,
            accessibility_custom_action_29=0x7f090029,
            accessibility_custom_action_3=0x7f09002a,
            accessibility_custom_action_30=0x7f09002b,
            accessibility_custom_action_31=0x7f09002c,
            accessibility_custom_action_4=0x7f09002d,
            accessibility_custom_action_5=0x7f09002e,
            accessibility_custom_action_6=0x7f09002f,
            accessibility_custom_action_7=0x7f090030,
            accessibility_custom_action_8=0x7f090031,
            accessibility_custom_action_9=0x7f090032,
            action_bar=0x7f090034,
            action_bar_activity_content=0x7f090035,
            action_bar_container=0x7f090036,
            action_bar_root=0x7f090037,
            action_bar_spinner=0x7f090038,
            action_bar_subtitle=0x7f090039,
            action_bar_title=0x7f09003a,
            action_container=0x7f09003b,
            action_context_bar=0x7f09003c,
            action_divider=0x7f09003d,
            action_image=0x7f09003e,
            action_menu_divider=0x7f09003f,
            action_menu_presenter=0x7f090040,
            action_mode_bar=0x7f090041,
            action_mode_bar_stub=0x7f090042,
            action_mode_close_button=0x7f090043,
            action_text=0x7f090044,
            actions=0x7f090045,
            activity_chooser_view_content=0x7f090047,
            add=0x7f09004f,
            alertTitle=0x7f090051,
            async=0x7f090057,
            blocking=0x7f09005e,
            bottom=0x7f09005f,
            buttonPanel=0x7f090087,
            checkbox=0x7f090092,
            chronometer=0x7f090093,
            content=0x7f090099,
            contentPanel=0x7f09009a,
            custom=0x7f09009f,
            customPanel=0x7f0900a0,
            decor_content_parent=0x7f0900a2,
            default_activity_button=0x7f0900a3,
            dialog_button=0x7f0900a9,
            digital_input_line_V=0x7f0900ae,
            edit_query=0x7f0900b4,
            end=0x7f0900b5,
            expand_activities_button=0x7f0900ba,
            expanded_menu=0x7f0900bb,
            filter_root=0x7f0900c1,
            filter_thumb_image=0x7f0900c2,
            filter_thumb_name=0x7f0900c3,
            filter_thumb_selected=0x7f0900c4,
            filter_thumb_selected_bg=0x7f0900c5,
            filter_thumb_selected_icon=0x7f0900c6,
            forever=0x7f0900cb,
            gone=0x7f0900d1,
            group_divider=0x7f0900d9,
            home=0x7f0900e8,
            icon=0x7f0900ea,
            icon_group=0x7f0900eb,
            image=0x7f0900ee,
            info=0x7f0900f1,
            invisible=0x7f0900f2,
            italic=0x7f0900f3,
            item_touch_helper_previous_elevation=0x7f0900f8,
            layout=0x7f090104,
            left=0x7f09010d,
            line=0x7f09010e,
            line1=0x7f09010f,
            line3=0x7f090110,
            line_V=0x7f090111,
            listMode=0x7f090113,
            list_item=0x7f090114,
            ll_tap=0x7f09011c,
            message=0x7f090121,
            multiply=0x7f090126,
            none=0x7f090133,
            normal=0x7f090134,
            notification_background=0x7f090135,
            notification_main_column=0x7f090136,
            notification_main_column_container=0x7f090137,
            packed=0x7f09013e,
            parent=0x7f090140,
            parentPanel=0x7f090141,
            percent=0x7f090144,
            point=0x7f090147,
            progress_circular=0x7f090149,
            progress_horizontal=0x7f09014b,
            radio=0x7f09014d,
            right=0x7f090156,
            right_icon=0x7f090157,
            right_side=0x7f090158,
            rtv_msg_tip=0x7f09015b,
            screen=0x7f09015e,
            scrollIndicatorDown=0x7f090160,
            scrollIndicatorUp=0x7f090161,
            scrollView=0x7f090162,
            search_badge=0x7f090165,
            search_bar=0x7f090166,
            search_button=0x7f090167,
            search_close_btn=0x7f090168,
            search_edit_frame=0x7f090169,
            search_go_btn=0x7f09016a,
            search_mag_icon=0x7f09016b,
            search_plate=0x7f09016c,
            search_src_text=0x7f09016d,
            search_voice_btn=0x7f09016e,
            select_dialog_listview=0x7f090172,
            shortcut=0x7f090177,
            spacer=0x7f090181,
            spinner_row=0x7f090183,
            split_action_bar=0x7f090188,
            spread=0x7f090189,
            spread_inside=0x7f09018a,
            src_atop=0x7f09018b,
            src_in=0x7f09018c,
            src_over=0x7f09018d,
            start=0x7f09018f,
            submenuarrow=0x7f090192,
            submit_area=0x7f090193,
            tabMode=0x7f090198,
            tag_accessibility_actions=0x7f09019a,
            tag_accessibility_clickable_spans=0x7f09019b,
            tag_accessibility_heading=0x7f09019c,
            tag_accessibility_pane_title=0x7f09019d,
            tag_screen_reader_focusable=0x7f09019e,
            tag_transition_group=0x7f09019f,
            tag_unhandled_key_event_manager=0x7f0901a0,
            tag_unhandled_key_listeners=0x7f0901a1,
            text=0x7f0901a2,
            text2=0x7f0901a3,
            textSpacerNoButtons=0x7f0901a4,
            textSpacerNoTitle=0x7f0901a5,
            time=0x7f0901ad,
            title=0x7f0901ae,
            titleDividerNoCustom=0x7f0901af,
            title_template=0x7f0901b0,
            top=0x7f0901b2,
            topPanel=0x7f0901b3,
            trimmer_view=0x7f0901ba,
            tv_title=0x7f0901dd,
            uniform=0x7f0901e4,
            up=0x7f0901e6,
            video_frames_layout=0x7f0901e8,
            wrap=0x7f0901fc,
            wrap_content=0x7f0901fd;

    /**
     * Blank finals: the static block below must assign each exactly once, so any new field here
     * needs an assignment there or the class fails to compile. Their values interleave with the
     * inline group by name, for example bottom 0x7f09005f, btnCancel 0x7f090066, btn_cancel
     * 0x7f090070, btn_sure 0x7f090082, then buttonPanel 0x7f090087.
     */
    public static final int btnCancel,
            btnOK,
            btn_cancel,
            btn_sure,
            cancelBtn,
            dialog_digital_input_linearlayout,
            dialog_warning_layout,
            digital_input,
            digital_input_cancel,
            digital_input_ok,
            digital_input_title,
            finishBtn,
            gridview,
            icon_video_play,
            iv_open,
            iv_shortcut,
            iv_tab_icon,
            layout_surface_view,
            oneBtnMsg,
            oneBtnOK,
            oneBtnTitle,
            positionIcon,
            seekBarLayout,
            selector_dialog_listview,
            thumb,
            tvMsg,
            tv_grant,
            tv_info,
            tv_name,
            tv_readme,
            tv_tab_title,
            video_frames_recyclerView,
            video_loader,
            video_shoot_tip,
            work_notice_title;

    static {
        // btnCancel sorts before btn_cancel because 'C' has a lower character code than '_',
        // matching 0x7f090066 below 0x7f090070.
        btnCancel=0x7f090066;
        btnOK=0x7f090067;
        btn_cancel=0x7f090070;
        btn_sure=0x7f090082;
        cancelBtn=0x7f09008b;
        dialog_digital_input_linearlayout=0x7f0900aa;
        dialog_warning_layout=0x7f0900ab;
        // The digital_input names bracket the inline digital_input_line_V: digital_input_cancel is
        // 0x7f0900ad, digital_input_line_V is 0x7f0900ae and digital_input_ok is 0x7f0900af.
        digital_input=0x7f0900ac;
        digital_input_cancel=0x7f0900ad;
        digital_input_ok=0x7f0900af;
        digital_input_title=0x7f0900b0;
        finishBtn=0x7f0900c7;
        gridview=0x7f0900d2;
        icon_video_play=0x7f0900ec;
        // iv_open, iv_shortcut and iv_tab_icon take three consecutive values from 0x7f0900fc,
        // between the inline item_touch_helper_previous_elevation at 0x7f0900f8 and layout at
        // 0x7f090104.
        iv_open=0x7f0900fc;
        iv_shortcut=0x7f0900fd;
        iv_tab_icon=0x7f0900fe;
        layout_surface_view=0x7f090109;
        // oneBtnMsg, oneBtnOK and oneBtnTitle run from 0x7f09013a to 0x7f09013c, after the inline
        // notification_main_column_container at 0x7f090137 and before packed at 0x7f09013e.
        oneBtnMsg=0x7f09013a;
        oneBtnOK=0x7f09013b;
        oneBtnTitle=0x7f09013c;
        positionIcon=0x7f090148;
        seekBarLayout=0x7f09016f;
        // selector_dialog_listview at 0x7f090174 is a separate field from the inline
        // select_dialog_listview at 0x7f090172, though the two names differ only by the letters
        // "or".
        selector_dialog_listview=0x7f090174;
        // thumb at 0x7f0901ab falls between the inline textSpacerNoTitle at 0x7f0901a5 and time at
        // 0x7f0901ad.
        thumb=0x7f0901ab;
        // tvMsg sorts before the tv_ names because 'M' precedes '_'; tv_tab_title below is
        // 0x7f0901dc, one below the inline tv_title at 0x7f0901dd.
        tvMsg=0x7f0901bc;
        tv_grant=0x7f0901c3;
        tv_info=0x7f0901c6;
        tv_name=0x7f0901c8;
        tv_readme=0x7f0901cd;
        tv_tab_title=0x7f0901dc;
        // video_frames_recyclerView, video_loader and video_shoot_tip take 0x7f0901e9 to
        // 0x7f0901eb, directly after the inline video_frames_layout at 0x7f0901e8.
        video_frames_recyclerView=0x7f0901e9;
        video_loader=0x7f0901ea;
        video_shoot_tip=0x7f0901eb;
        // work_notice_title at 0x7f0901fb is the last value before the inline wrap at 0x7f0901fc
        // and wrap_content at 0x7f0901fd.
        work_notice_title=0x7f0901fb;
    }
}
