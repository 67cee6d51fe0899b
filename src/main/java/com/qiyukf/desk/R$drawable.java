package com.qiyukf.desk;

/**
 * Holds the integer IDs of the app's drawable resources. Each public static final field names one
 * drawable and can be used wherever a drawable resource ID is expected. The class has no state or
 * behaviour of its own. Under Java's rules these fields are constant variables, so the compiler
 * copies each value into every class that reads it instead of reading the field at run time. A
 * class compiled against one set of values keeps those values until it is recompiled. Editing a
 * number here does not change which image the platform loads. The ID has to match the resource
 * table packaged with the app; a mismatched ID makes Resources return a different drawable or
 * throw Resources.NotFoundException.
 */
public final class R$drawable {
    /**
     * Each ID packs three fields as 0xPPTTEEEE: a package byte, a type byte, then a 16-bit entry
     * index. Here 0x7f080006 splits into package 0x7f, type 0x08 and entry 0x0006, and reads as
     * 2131230726 in decimal. Every field in this class shares the 0x7f08 prefix, so only the low
     * 16 bits tell two drawables apart. Because the top byte is 0x7f, below 0x80, every value
     * stays a positive int, and none of them is zero.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
    /**
     * Entry indices rise by exactly one per field, in the order the names sort, with no gaps:
     * 0x0007 here, 0x0008 for the next name. Adding, removing or renaming a drawable shifts the
     * index of every name that sorts after it. For that reason a value from this class should not
     * be copied as a literal into other code or into stored data.
     */
    public static final int abc_action_bar_item_background_material = 0x7f080007;
    public static final int abc_btn_borderless_material = 0x7f080008;
    public static final int abc_btn_check_material = 0x7f080009;
    /**
     * The numeric suffixes are fixed-width text (000, 015), so their text order matches their
     * numeric order, and the IDs rise with the numbers.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
    public static final int abc_btn_colored_material = 0x7f08000c;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
    public static final int abc_btn_radio_material = 0x7f08000e;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
    /**
     * With five-digit suffixes, 00001 sorts before 00012 and takes the lower ID, 0x7f080011
     * against 0x7f080012.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
    public static final int abc_cab_background_internal_bg = 0x7f080013;
    public static final int abc_cab_background_top_material = 0x7f080014;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
    public static final int abc_control_background_material = 0x7f080016;
    public static final int abc_dialog_material_background = 0x7f080017;
    public static final int abc_edit_text_material = 0x7f080018;
    public static final int abc_ic_ab_back_material = 0x7f080019;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
    public static final int abc_ic_clear_material = 0x7f08001b;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;
    public static final int abc_ic_go_search_api_material = 0x7f08001d;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_menu_overflow_material = 0x7f080020;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;
    public static final int abc_ic_search_api_material = 0x7f080024;
    /**
     * All three sizes are two-digit, so 16dp, 36dp and 48dp take IDs 0x7f080025 to 0x7f080027 in
     * size order.
     */
    public static final int abc_ic_star_black_16dp = 0x7f080025;
    public static final int abc_ic_star_black_36dp = 0x7f080026;
    public static final int abc_ic_star_black_48dp = 0x7f080027;
    public static final int abc_ic_star_half_black_16dp = 0x7f080028;
    public static final int abc_ic_star_half_black_36dp = 0x7f080029;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002a;
    public static final int abc_ic_voice_search_api_material = 0x7f08002b;
    public static final int abc_item_background_holo_dark = 0x7f08002c;
    public static final int abc_item_background_holo_light = 0x7f08002d;
    public static final int abc_list_divider_material = 0x7f08002e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08002f;
    public static final int abc_list_focused_holo = 0x7f080030;
    public static final int abc_list_longpressed_holo = 0x7f080031;
    public static final int abc_list_pressed_holo_dark = 0x7f080032;
    public static final int abc_list_pressed_holo_light = 0x7f080033;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080034;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080035;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080036;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080037;
    public static final int abc_list_selector_holo_dark = 0x7f080038;
    public static final int abc_list_selector_holo_light = 0x7f080039;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003b;
    public static final int abc_ratingbar_indicator_material = 0x7f08003c;
    public static final int abc_ratingbar_material = 0x7f08003d;
    public static final int abc_ratingbar_small_material = 0x7f08003e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080043;
    public static final int abc_seekbar_thumb_material = 0x7f080044;
    public static final int abc_seekbar_tick_mark_material = 0x7f080045;
    public static final int abc_seekbar_track_material = 0x7f080046;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080047;
    public static final int abc_spinner_textfield_background_material = 0x7f080048;
    public static final int abc_switch_thumb_material = 0x7f080049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
    public static final int abc_tab_indicator_material = 0x7f08004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
    public static final int abc_text_cursor_material = 0x7f08004d;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004e;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004f;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080050;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080051;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080052;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080053;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080054;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080055;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080056;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_search_material = 0x7f080058;
    public static final int abc_vector_test = 0x7f080059;
    /**
     * Names sort by plain character order across the whole class, not within prefix groups. That
     * is why add_annex_back lands directly after the last abc_ name and takes 0x7f08005a.
     */
    public static final int add_annex_back = 0x7f08005a;
    public static final int admin_btn_calendar_confirm_selector = 0x7f08005b;
    public static final int admin_calendar_time_range_bg = 0x7f08005c;
    public static final int admin_card_bg = 0x7f08005d;
    public static final int admin_card_bottom_bg = 0x7f08005e;
    public static final int admin_card_top_bg = 0x7f08005f;
    public static final int admin_his_consult_category_down = 0x7f080060;
    public static final int admin_his_consult_category_up = 0x7f080061;
    public static final int admin_his_data_calendar_drop_down = 0x7f080062;
    public static final int admin_his_data_calendar_icon = 0x7f080063;
    public static final int admin_recycle_view_divider_grid_bg = 0x7f080064;
    public static final int admin_setting_selected = 0x7f080065;
    public static final int admin_setting_selector = 0x7f080066;
    public static final int admin_setting_unselected = 0x7f080067;
    public static final int admin_staff_avatar_bg = 0x7f080068;
    public static final int admin_staff_state_content_bg = 0x7f080069;
    public static final int admin_staff_state_data_valid = 0x7f08006a;
    public static final int admin_staff_state_icon_in_service = 0x7f08006b;
    public static final int admin_staff_state_icon_manager_online = 0x7f08006c;
    public static final int admin_staff_state_icon_online = 0x7f08006d;
    public static final int admin_staff_state_icon_rest = 0x7f08006e;
    public static final int admin_staff_state_icon_suspend = 0x7f08006f;
    public static final int admin_staff_state_loading_error = 0x7f080070;
    public static final int admin_staff_state_staff_valid = 0x7f080071;
    public static final int avd_hide_password = 0x7f080072;
    public static final int avd_show_password = 0x7f080073;
    public static final int back_progressbar_browser = 0x7f080074;
    public static final int back_solveed = 0x7f080075;
    public static final int back_solveing = 0x7f080076;
    public static final int back_unassigned = 0x7f080077;
    public static final int back_unsolve = 0x7f080078;
    public static final int base_title_bar_back = 0x7f080079;
    public static final int bg_btn_blue_round = 0x7f08007a;
    public static final int bg_horizontal_shadow = 0x7f08007b;
    public static final int bg_input_panel_label_knowledge = 0x7f08007c;
    public static final int bg_input_panel_translate = 0x7f08007d;
    public static final int bg_input_translate_language_popup = 0x7f08007e;
    public static final int bg_unread_count_tips = 0x7f08007f;
    public static final int bg_work_sheet_evaluation_dialog = 0x7f080080;
    public static final int bg_work_sheet_evaluation_gradient = 0x7f080081;
    public static final int bg_work_sheet_evaluation_option = 0x7f080082;
    public static final int bg_work_sheet_evaluation_remark = 0x7f080083;
    public static final int bg_work_sheet_evaluation_submit = 0x7f080084;
    public static final int bg_work_sheet_flow_evaluation_tag = 0x7f080085;
    public static final int browser_progress_bar_drawable = 0x7f080086;
    /**
     * Colour-like suffixes also compare as text, and digits come before letters. So 337eff sorts
     * before ffaa00 and gets the lower ID.
     */
    public static final int btn_corner_337eff_bg = 0x7f080087;
    public static final int btn_corner_ffaa00_bg = 0x7f080088;
    public static final int btn_login_bg = 0x7f080089;
    public static final int btn_title_arrow_down_selector = 0x7f08008a;
    public static final int btn_white_bg_selector = 0x7f08008b;
    public static final int btn_white_rectangle_bg_selector = 0x7f08008c;
    public static final int btn_work_sheet_flow_finish = 0x7f08008d;
    public static final int btn_work_sheet_flow_flow = 0x7f08008e;
    public static final int btn_work_sheet_flow_reply = 0x7f08008f;
    public static final int call_out_task_remark_down = 0x7f080090;
    public static final int call_out_task_remark_up = 0x7f080091;
    public static final int card_bg = 0x7f080092;
    public static final int card_top_bg = 0x7f080093;
    public static final int common_edit_text_bg_selector = 0x7f080094;
    public static final int common_phrases_search_bar = 0x7f080095;
    public static final int dash_board_add = 0x7f080096;
    public static final int delete_login_edit_icon = 0x7f080097;
    public static final int design_bottom_navigation_item_background = 0x7f080098;
    public static final int design_fab_background = 0x7f080099;
    public static final int design_ic_visibility = 0x7f08009a;
    public static final int design_ic_visibility_off = 0x7f08009b;
    public static final int design_password_eye = 0x7f08009c;
    public static final int design_snackbar_background = 0x7f08009d;
    public static final int desk_check_selector = 0x7f08009e;
    public static final int desk_common_list_tab_bg_selector = 0x7f08009f;
    public static final int desk_common_tab_list_on = 0x7f0800a0;
    /**
     * desk_desk_ysf_... sorts before desk_ysf_... because 'd' comes before 'y'. That is why this
     * single name sits ahead of the whole desk_ysf_ block.
     */
    public static final int desk_desk_ysf_message_recommend_detail_top_bg = 0x7f0800a1;
    /**
     * Frames 1 to 6 take consecutive IDs 0x7f0800a2 through 0x7f0800a7. desk_ysf_amplitude_list
     * follows at 0x7f0800a8 because the letter 'l' sorts after the digit '6'.
     */
    public static final int desk_ysf_amplitude_1 = 0x7f0800a2;
    public static final int desk_ysf_amplitude_2 = 0x7f0800a3;
    public static final int desk_ysf_amplitude_3 = 0x7f0800a4;
    public static final int desk_ysf_amplitude_4 = 0x7f0800a5;
    public static final int desk_ysf_amplitude_5 = 0x7f0800a6;
    public static final int desk_ysf_amplitude_6 = 0x7f0800a7;
    public static final int desk_ysf_amplitude_list = 0x7f0800a8;
    /**
     * A name that is a prefix of another sorts first. So the bare _left name takes 0x7f0800a9,
     * ahead of _left_1 at 0x7f0800aa, and all the _left names come before every _right name.
     */
    public static final int desk_ysf_audio_animation_list_left = 0x7f0800a9;
    public static final int desk_ysf_audio_animation_list_left_1 = 0x7f0800aa;
    public static final int desk_ysf_audio_animation_list_left_2 = 0x7f0800ab;
    public static final int desk_ysf_audio_animation_list_left_3 = 0x7f0800ac;
    public static final int desk_ysf_audio_animation_list_right = 0x7f0800ad;
    public static final int desk_ysf_audio_animation_list_right_1 = 0x7f0800ae;
    public static final int desk_ysf_audio_animation_list_right_2 = 0x7f0800af;
    public static final int desk_ysf_audio_animation_list_right_3 = 0x7f0800b0;
    public static final int desk_ysf_audio_cancel_record_red_bg = 0x7f0800b1;
    public static final int desk_ysf_audio_record_end = 0x7f0800b2;
    public static final int desk_ysf_audio_translate_divider_drak = 0x7f0800b3;
    public static final int desk_ysf_audio_translate_divider_light = 0x7f0800b4;
    public static final int desk_ysf_avatar_left_inner = 0x7f0800b5;
    public static final int desk_ysf_bg_product_tag_item = 0x7f0800b6;
    public static final int desk_ysf_btn_blue_bg_selector = 0x7f0800b7;
    public static final int desk_ysf_btn_grey_stroke_bg = 0x7f0800b8;
    public static final int desk_ysf_btn_white_blue_bg_selector = 0x7f0800b9;
    public static final int desk_ysf_btn_white_round_bg = 0x7f0800ba;
    public static final int desk_ysf_call_hands_free_selector = 0x7f0800bb;
    public static final int desk_ysf_emoji_ck_bg = 0x7f0800bc;
    public static final int desk_ysf_emoji_del = 0x7f0800bd;
    public static final int desk_ysf_emoji_item_selector = 0x7f0800be;
    public static final int desk_ysf_file_download_progress_bar = 0x7f0800bf;
    public static final int desk_ysf_hands_free_bg = 0x7f0800c0;
    public static final int desk_ysf_ic_add_white = 0x7f0800c1;
    public static final int desk_ysf_ic_arrow_drop_down_black_64dp = 0x7f0800c2;
    public static final int desk_ysf_ic_arrow_drop_up_black_64dp = 0x7f0800c3;
    public static final int desk_ysf_ic_bot_address = 0x7f0800c4;
    public static final int desk_ysf_ic_bot_logistic = 0x7f0800c5;
    public static final int desk_ysf_ic_bot_logistic_selector = 0x7f0800c6;
    public static final int desk_ysf_ic_bot_order = 0x7f0800c7;
    public static final int desk_ysf_ic_bot_shop = 0x7f0800c8;
    public static final int desk_ysf_ic_bot_status = 0x7f0800c9;
    public static final int desk_ysf_ic_bot_status_fail = 0x7f0800ca;
    public static final int desk_ysf_ic_bot_status_success = 0x7f0800cb;
    public static final int desk_ysf_ic_cameras_select = 0x7f0800cc;
    public static final int desk_ysf_ic_copy_query_product = 0x7f0800cd;
    public static final int desk_ysf_ic_delete = 0x7f0800ce;
    public static final int desk_ysf_ic_file_download_stop = 0x7f0800cf;
    public static final int desk_ysf_ic_input_bottom_img_and_video = 0x7f0800d0;
    public static final int desk_ysf_ic_input_bottom_more = 0x7f0800d1;
    public static final int desk_ysf_ic_input_emoji_back = 0x7f0800d2;
    public static final int desk_ysf_ic_input_keyboard_back = 0x7f0800d3;
    public static final int desk_ysf_ic_input_voice_back = 0x7f0800d4;
    public static final int desk_ysf_ic_message_plus_recommend = 0x7f0800d5;
    public static final int desk_ysf_ic_message_plus_shoot = 0x7f0800d6;
    public static final int desk_ysf_ic_message_plus_video_call = 0x7f0800d7;
    public static final int desk_ysf_ic_popup_video_back = 0x7f0800d8;
    public static final int desk_ysf_ic_progress_grey = 0x7f0800d9;
    public static final int desk_ysf_ic_progress_white = 0x7f0800da;
    public static final int desk_ysf_ic_video_pause_btn_back = 0x7f0800db;
    public static final int desk_ysf_ic_video_record_back = 0x7f0800dc;
    public static final int desk_ysf_ic_video_record_send = 0x7f0800dd;
    public static final int desk_ysf_ic_video_record_start = 0x7f0800de;
    public static final int desk_ysf_ic_video_record_stop = 0x7f0800df;
    public static final int desk_ysf_ic_video_start_back = 0x7f0800e0;
    public static final int desk_ysf_ic_video_start_btn_back = 0x7f0800e1;
    public static final int desk_ysf_ic_watch_video_finish_back = 0x7f0800e2;
    public static final int desk_ysf_ic_weibo_icon = 0x7f0800e3;
    public static final int desk_ysf_icon_download_pause = 0x7f0800e4;
    public static final int desk_ysf_icon_download_resume = 0x7f0800e5;
    public static final int desk_ysf_image_placeholder_fail = 0x7f0800e6;
    public static final int desk_ysf_image_placeholder_grey = 0x7f0800e7;
    public static final int desk_ysf_image_placeholder_loading = 0x7f0800e8;
    public static final int desk_ysf_list_selector = 0x7f0800e9;
    public static final int desk_ysf_list_transparent_selector = 0x7f0800ea;
    public static final int desk_ysf_merge_message_bg = 0x7f0800eb;
    public static final int desk_ysf_merge_message_bg_pressed = 0x7f0800ec;
    public static final int desk_ysf_merge_message_bg_selector = 0x7f0800ed;
    public static final int desk_ysf_merge_message_placeholder_bg = 0x7f0800ee;
    public static final int desk_ysf_message_button_bottom_keyboard_selector = 0x7f0800ef;
    public static final int desk_ysf_message_file_icon_doc = 0x7f0800f0;
    public static final int desk_ysf_message_file_icon_jpg = 0x7f0800f1;
    public static final int desk_ysf_message_file_icon_key = 0x7f0800f2;
    public static final int desk_ysf_message_file_icon_mp3 = 0x7f0800f3;
    public static final int desk_ysf_message_file_icon_mp4 = 0x7f0800f4;
    public static final int desk_ysf_message_file_icon_pdf = 0x7f0800f5;
    public static final int desk_ysf_message_file_icon_ppt = 0x7f0800f6;
    public static final int desk_ysf_message_file_icon_txt = 0x7f0800f7;
    public static final int desk_ysf_message_file_icon_unknown = 0x7f0800f8;
    public static final int desk_ysf_message_file_icon_xls = 0x7f0800f9;
    public static final int desk_ysf_message_file_icon_zip = 0x7f0800fa;
    public static final int desk_ysf_message_image_cover_left = 0x7f0800fb;
    public static final int desk_ysf_message_image_cover_left_pressed = 0x7f0800fc;
    public static final int desk_ysf_message_image_cover_left_selector = 0x7f0800fd;
    public static final int desk_ysf_message_image_cover_right = 0x7f0800fe;
    public static final int desk_ysf_message_image_cover_right_pressed = 0x7f0800ff;
    public static final int desk_ysf_message_image_cover_right_selector = 0x7f080100;
    public static final int desk_ysf_message_input_audio_disabled = 0x7f080101;
    public static final int desk_ysf_message_input_audio_normal = 0x7f080102;
    public static final int desk_ysf_message_input_audio_pressed = 0x7f080103;
    public static final int desk_ysf_message_input_btn_record_bg_selector = 0x7f080104;
    public static final int desk_ysf_message_input_edit_text = 0x7f080105;
    public static final int desk_ysf_message_input_edit_text_default = 0x7f080106;
    public static final int desk_ysf_message_input_edit_text_disabled = 0x7f080107;
    public static final int desk_ysf_message_input_emoji = 0x7f080108;
    public static final int desk_ysf_message_input_emoji_disabled = 0x7f080109;
    public static final int desk_ysf_message_input_emoji_pressed = 0x7f08010a;
    public static final int desk_ysf_message_input_image = 0x7f08010b;
    public static final int desk_ysf_message_input_image_disabled = 0x7f08010c;
    public static final int desk_ysf_message_input_image_pressed = 0x7f08010d;
    public static final int desk_ysf_message_input_keyboard = 0x7f08010e;
    public static final int desk_ysf_message_input_keyboard_disabled = 0x7f08010f;
    public static final int desk_ysf_message_input_keyboard_pressed = 0x7f080110;
    public static final int desk_ysf_message_input_record_selector = 0x7f080111;
    public static final int desk_ysf_message_item_clickable_item_indicator = 0x7f080112;
    public static final int desk_ysf_message_item_round_bg = 0x7f080113;
    public static final int desk_ysf_message_left_bg = 0x7f080114;
    public static final int desk_ysf_message_left_bg_no_padding = 0x7f080115;
    public static final int desk_ysf_message_left_bg_no_padding_pressed = 0x7f080116;
    public static final int desk_ysf_message_left_bg_no_padding_selector = 0x7f080117;
    public static final int desk_ysf_message_left_bg_pressed = 0x7f080118;
    public static final int desk_ysf_message_left_bg_product = 0x7f080119;
    public static final int desk_ysf_message_left_bg_product_pressed = 0x7f08011a;
    public static final int desk_ysf_message_left_bg_product_selector = 0x7f08011b;
    public static final int desk_ysf_message_left_bg_selector = 0x7f08011c;
    public static final int desk_ysf_message_notification_bg = 0x7f08011d;
    public static final int desk_ysf_message_plus_bg = 0x7f08011e;
    public static final int desk_ysf_message_plus_bg_press = 0x7f08011f;
    public static final int desk_ysf_message_plus_count = 0x7f080120;
    public static final int desk_ysf_message_plus_photo_normal = 0x7f080121;
    public static final int desk_ysf_message_plus_photo_pressed = 0x7f080122;
    public static final int desk_ysf_message_plus_photo_selector = 0x7f080123;
    public static final int desk_ysf_message_plus_recommend_selector = 0x7f080124;
    public static final int desk_ysf_message_plus_shoot_selector = 0x7f080125;
    public static final int desk_ysf_message_plus_video_call_selector = 0x7f080126;
    public static final int desk_ysf_message_plus_video_normal = 0x7f080127;
    public static final int desk_ysf_message_plus_video_pressed = 0x7f080128;
    public static final int desk_ysf_message_plus_video_selector = 0x7f080129;
    public static final int desk_ysf_message_recommend_bg = 0x7f08012a;
    public static final int desk_ysf_message_recommend_btn_selector = 0x7f08012b;
    public static final int desk_ysf_message_recommend_detail_bottom_bg = 0x7f08012c;
    public static final int desk_ysf_message_recommend_detail_content_bg = 0x7f08012d;
    public static final int desk_ysf_message_recommend_detail_yellow_bg = 0x7f08012e;
    public static final int desk_ysf_message_right_bg = 0x7f08012f;
    public static final int desk_ysf_message_right_bg_no_padding = 0x7f080130;
    public static final int desk_ysf_message_right_bg_no_padding_pressed = 0x7f080131;
    public static final int desk_ysf_message_right_bg_no_padding_selector = 0x7f080132;
    public static final int desk_ysf_message_right_bg_pressed = 0x7f080133;
    public static final int desk_ysf_message_right_bg_product_selector = 0x7f080134;
    public static final int desk_ysf_message_right_bg_robot_useful = 0x7f080135;
    public static final int desk_ysf_message_right_bg_robot_useful_pressed = 0x7f080136;
    public static final int desk_ysf_message_right_bg_robot_useful_selector = 0x7f080137;
    public static final int desk_ysf_message_right_bg_robot_useless = 0x7f080138;
    public static final int desk_ysf_message_right_bg_robot_useless_pressed = 0x7f080139;
    public static final int desk_ysf_message_right_bg_robot_useless_selector = 0x7f08013a;
    public static final int desk_ysf_message_right_bg_selector = 0x7f08013b;
    public static final int desk_ysf_message_robot_answer_evaluation_bg = 0x7f08013c;
    public static final int desk_ysf_message_separator_left = 0x7f08013d;
    public static final int desk_ysf_message_separator_right = 0x7f08013e;
    public static final int desk_ysf_message_unread_news_icon_normal = 0x7f08013f;
    public static final int desk_ysf_message_unread_news_icon_pressed = 0x7f080140;
    public static final int desk_ysf_message_unread_news_icon_selector = 0x7f080141;
    public static final int desk_ysf_message_view_bottom = 0x7f080142;
    public static final int desk_ysf_moon_page_selected = 0x7f080143;
    public static final int desk_ysf_moon_page_unselected = 0x7f080144;
    public static final int desk_ysf_music_icon_play = 0x7f080145;
    public static final int desk_ysf_new_message_notify = 0x7f080146;
    public static final int desk_ysf_play_audio_mode_earphone = 0x7f080147;
    public static final int desk_ysf_play_audio_mode_speaker = 0x7f080148;
    public static final int desk_ysf_progress_bar_grey = 0x7f080149;
    public static final int desk_ysf_progress_bar_white = 0x7f08014a;
    public static final int desk_ysf_progress_dialog_bg = 0x7f08014b;
    public static final int desk_ysf_ptr_arrow_down = 0x7f08014c;
    public static final int desk_ysf_ptr_arrow_up = 0x7f08014d;
    public static final int desk_ysf_recent_contact_ic_sending = 0x7f08014e;
    public static final int desk_ysf_record_start = 0x7f08014f;
    public static final int desk_ysf_record_video = 0x7f080150;
    public static final int desk_ysf_recording_alert = 0x7f080151;
    public static final int desk_ysf_recording_background = 0x7f080152;
    public static final int desk_ysf_recording_cancel = 0x7f080153;
    public static final int desk_ysf_recording_mic = 0x7f080154;
    public static final int desk_ysf_scrollbar_handle_holo_dark = 0x7f080155;
    public static final int desk_ysf_slide_toggle = 0x7f080156;
    public static final int desk_ysf_slide_toggle_off = 0x7f080157;
    public static final int desk_ysf_slide_toggle_on = 0x7f080158;
    public static final int desk_ysf_theme_button_shape = 0x7f080159;
    public static final int desk_ysf_unsupport_mime_type = 0x7f08015a;
    public static final int desk_ysf_video_play_icon = 0x7f08015b;
    public static final int desk_ysf_video_play_icon_pressed = 0x7f08015c;
    public static final int desk_ysf_video_play_icon_selector = 0x7f08015d;
    public static final int desk_ysf_video_progress_back = 0x7f08015e;
    public static final int desk_ysf_view_pager_indicator_selector = 0x7f08015f;
    public static final int desk_ysf_watch_video_download_progress_background = 0x7f080160;
    public static final int desk_ysf_watch_video_download_progress_foreground = 0x7f080161;
    public static final int empty_no_network = 0x7f080162;
    public static final int home_title_bar_back = 0x7f080163;
    public static final int ic_admin_tips = 0x7f080164;
    public static final int ic_admin_tips_dialog_close = 0x7f080165;
    public static final int ic_arrow_right = 0x7f080166;
    public static final int ic_arrow_right_ff6a00 = 0x7f080167;
    public static final int ic_ban_word_list = 0x7f080168;
    public static final int ic_black_right = 0x7f080169;
    public static final int ic_black_right_unenabled = 0x7f08016a;
    public static final int ic_btn_next_worksheet_back = 0x7f08016b;
    public static final int ic_call_hands_free_close = 0x7f08016c;
    public static final int ic_call_hands_free_open = 0x7f08016d;
    public static final int ic_call_out_btn_back = 0x7f08016e;
    public static final int ic_call_record_in_status_back = 0x7f08016f;
    public static final int ic_calling_activity_close = 0x7f080170;
    public static final int ic_calling_center_back = 0x7f080171;
    public static final int ic_check_box_unchecked = 0x7f080172;
    public static final int ic_checked = 0x7f080173;
    public static final int ic_clear_input = 0x7f080174;
    public static final int ic_close_ff6a00 = 0x7f080175;
    public static final int ic_create_work_sheet_enter = 0x7f080176;
    public static final int ic_default_video_img = 0x7f080177;
    public static final int ic_dial_clear_btn_back = 0x7f080178;
    public static final int ic_dial_go_call_back = 0x7f080179;
    public static final int ic_edit_text_clear = 0x7f08017a;
    public static final int ic_evaluator_two_satisfaction = 0x7f08017b;
    public static final int ic_evaluator_two_unsatisfaction = 0x7f08017c;
    public static final int ic_evalutaor_star = 0x7f08017d;
    public static final int ic_file_format_not_support = 0x7f08017e;
    /**
     * ic_free_time_out is a prefix of ic_free_time_out1, so it sorts first and takes the lower ID:
     * 0x7f08017f against 0x7f080180.
     */
    public static final int ic_free_time_out = 0x7f08017f;
    public static final int ic_free_time_out1 = 0x7f080180;
    public static final int ic_full_chart_back_arrow = 0x7f080181;
    public static final int ic_hang_up_btn_back = 0x7f080182;
    public static final int ic_hang_up_btn_keyboard = 0x7f080183;
    public static final int ic_iframe_more_data_empty = 0x7f080184;
    /**
     * The 32 and 48 suffixes sort before _down because digits precede letters.
     */
    public static final int ic_input_panel_translate_32 = 0x7f080185;
    public static final int ic_input_panel_translate_48 = 0x7f080186;
    public static final int ic_input_panel_translate_down = 0x7f080187;
    public static final int ic_item_black_popup_copy = 0x7f080188;
    public static final int ic_item_black_popup_earphone = 0x7f080189;
    public static final int ic_item_black_popup_loudspeaker = 0x7f08018a;
    public static final int ic_item_black_popup_mute = 0x7f08018b;
    public static final int ic_item_black_popup_recall = 0x7f08018c;
    public static final int ic_item_black_popup_reply = 0x7f08018d;
    public static final int ic_item_black_popup_save = 0x7f08018e;
    public static final int ic_item_black_popup_translate = 0x7f08018f;
    public static final int ic_item_common_phrase = 0x7f080190;
    public static final int ic_knowledge_document = 0x7f080191;
    public static final int ic_launcher = 0x7f080192;
    public static final int ic_launcher_about = 0x7f080193;
    public static final int ic_leave_message_start_session = 0x7f080194;
    public static final int ic_menu_arrow_right = 0x7f080195;
    public static final int ic_menu_selected = 0x7f080196;
    public static final int ic_message_recommend_mini_program = 0x7f080197;
    public static final int ic_message_recommend_no_result = 0x7f080198;
    public static final int ic_message_recommend_warning = 0x7f080199;
    public static final int ic_miniapp_icon = 0x7f08019a;
    public static final int ic_move_bottom_icon = 0x7f08019b;
    public static final int ic_move_top_icon = 0x7f08019c;
    public static final int ic_mtrl_chip_checked_black = 0x7f08019d;
    public static final int ic_mtrl_chip_checked_circle = 0x7f08019e;
    public static final int ic_mtrl_chip_close_circle = 0x7f08019f;
    public static final int ic_no_session = 0x7f0801a0;
    public static final int ic_password_hide = 0x7f0801a1;
    public static final int ic_password_show = 0x7f0801a2;
    public static final int ic_password_visible_selector = 0x7f0801a3;
    public static final int ic_path_right = 0x7f0801a4;
    public static final int ic_permission_not_authorized = 0x7f0801a5;
    public static final int ic_qiyu = 0x7f0801a6;
    public static final int ic_quick_reply_switch = 0x7f0801a7;
    public static final int ic_quick_reply_switch_selected = 0x7f0801a8;
    public static final int ic_quick_reply_switch_selector = 0x7f0801a9;
    public static final int ic_quote_message_close = 0x7f0801aa;
    public static final int ic_remind_icon = 0x7f0801ab;
    public static final int ic_right_icon_green = 0x7f0801ac;
    public static final int ic_search = 0x7f0801ad;
    public static final int ic_search_icon = 0x7f0801ae;
    public static final int ic_search_no_data = 0x7f0801af;
    public static final int ic_search_work_sheet_back = 0x7f0801b0;
    public static final int ic_send_failed = 0x7f0801b1;
    public static final int ic_session_record_empty_back = 0x7f0801b2;
    public static final int ic_session_record_no_list_back = 0x7f0801b3;
    public static final int ic_setting_icon = 0x7f0801b4;
    public static final int ic_sign_icon = 0x7f0801b5;
    public static final int ic_splash_activity_back = 0x7f0801b6;
    public static final int ic_staff_default_avatar = 0x7f0801b7;
    public static final int ic_status_bar_back = 0x7f0801b8;
    public static final int ic_status_bar_notifier = 0x7f0801b9;
    public static final int ic_tab_call_staff = 0x7f0801ba;
    public static final int ic_tab_call_staff_selected = 0x7f0801bb;
    public static final int ic_tab_call_staff_selector = 0x7f0801bc;
    public static final int ic_tab_send_msg = 0x7f0801bd;
    public static final int ic_tab_session = 0x7f0801be;
    public static final int ic_tab_session_selected = 0x7f0801bf;
    public static final int ic_tab_session_selector = 0x7f0801c0;
    public static final int ic_tab_setting = 0x7f0801c1;
    public static final int ic_tab_setting_selected = 0x7f0801c2;
    public static final int ic_tab_setting_selector = 0x7f0801c3;
    public static final int ic_tab_video_call = 0x7f0801c4;
    public static final int ic_tab_video_call_selected = 0x7f0801c5;
    public static final int ic_tab_video_call_selector = 0x7f0801c6;
    public static final int ic_tab_work_sheet = 0x7f0801c7;
    public static final int ic_tab_work_sheet_selected = 0x7f0801c8;
    public static final int ic_tab_work_sheet_selector = 0x7f0801c9;
    public static final int ic_terminal_baidu_icon = 0x7f0801ca;
    public static final int ic_terminal_douyin_icon = 0x7f0801cb;
    public static final int ic_terminal_facebook_icon = 0x7f0801cc;
    public static final int ic_terminal_h5_icon = 0x7f0801cd;
    public static final int ic_terminal_line_icon = 0x7f0801ce;
    public static final int ic_terminal_mobile_icon = 0x7f0801cf;
    public static final int ic_terminal_open_icon = 0x7f0801d0;
    public static final int ic_terminal_pc_icon = 0x7f0801d1;
    public static final int ic_terminal_twitter_icon = 0x7f0801d2;
    public static final int ic_terminal_wb_icon = 0x7f0801d3;
    public static final int ic_terminal_wx_icon = 0x7f0801d4;
    public static final int ic_terminal_wx_kf_icon = 0x7f0801d5;
    public static final int ic_terminal_wx_mini = 0x7f0801d6;
    public static final int ic_terminal_wx_work_icon = 0x7f0801d7;
    public static final int ic_terminal_xiaohongshu_icon = 0x7f0801d8;
    public static final int ic_title_bar_add = 0x7f0801d9;
    public static final int ic_title_bar_admin_switch = 0x7f0801da;
    public static final int ic_title_bar_arrow_down = 0x7f0801db;
    public static final int ic_title_bar_back_arrow = 0x7f0801dc;
    public static final int ic_title_bar_back_arrow_pressed = 0x7f0801dd;
    public static final int ic_title_bar_back_arrow_selector = 0x7f0801de;
    public static final int ic_title_bar_call_staff = 0x7f0801df;
    public static final int ic_title_bar_close = 0x7f0801e0;
    public static final int ic_title_bar_close_session = 0x7f0801e1;
    public static final int ic_title_bar_invite_evaluator = 0x7f0801e2;
    public static final int ic_title_bar_menu = 0x7f0801e3;
    public static final int ic_title_bar_more = 0x7f0801e4;
    public static final int ic_title_bar_transfer = 0x7f0801e5;
    public static final int ic_title_bar_transfer_corp = 0x7f0801e6;
    public static final int ic_title_bar_translate_off = 0x7f0801e7;
    public static final int ic_title_bar_translate_on = 0x7f0801e8;
    public static final int ic_title_bar_work_sheet = 0x7f0801e9;
    public static final int ic_title_cloud_call_mode_back = 0x7f0801ea;
    public static final int ic_transfer_off = 0x7f0801eb;
    public static final int ic_transfer_on = 0x7f0801ec;
    public static final int ic_unchecked = 0x7f0801ed;
    public static final int ic_unread_badge_bg = 0x7f0801ee;
    /**
     * ic_vip sorts before ic_vip_01 because it is a prefix of it. The two-digit suffixes keep
     * ic_vip_10 (0x7f0801f9) directly after ic_vip_09 (0x7f0801f8). ic_vip_level then follows at
     * 0x7f0801fa because the letter 'l' sorts after the digit '1'.
     */
    public static final int ic_vip = 0x7f0801ef;
    public static final int ic_vip_01 = 0x7f0801f0;
    public static final int ic_vip_02 = 0x7f0801f1;
    public static final int ic_vip_03 = 0x7f0801f2;
    public static final int ic_vip_04 = 0x7f0801f3;
    public static final int ic_vip_05 = 0x7f0801f4;
    public static final int ic_vip_06 = 0x7f0801f5;
    public static final int ic_vip_07 = 0x7f0801f6;
    public static final int ic_vip_08 = 0x7f0801f7;
    public static final int ic_vip_09 = 0x7f0801f8;
    public static final int ic_vip_10 = 0x7f0801f9;
    public static final int ic_vip_level = 0x7f0801fa;
    public static final int ic_work_sheet_detail_fold = 0x7f0801fb;
    public static final int ic_work_sheet_detail_unfold = 0x7f0801fc;
    public static final int ic_work_sheet_image_delete = 0x7f0801fd;
    public static final int icon_main_tab_dash_board = 0x7f0801fe;
    public static final int icon_main_tab_dash_board_selected = 0x7f0801ff;
    public static final int icon_main_tab_dash_board_selector = 0x7f080200;
    public static final int icon_main_tab_his_data = 0x7f080201;
    public static final int icon_main_tab_his_data_selected = 0x7f080202;
    public static final int icon_main_tab_his_data_selector = 0x7f080203;
    public static final int icon_main_tab_session_status = 0x7f080204;
    public static final int icon_main_tab_session_status_selected = 0x7f080205;
    public static final int icon_main_tab_session_status_selector = 0x7f080206;
    public static final int icon_main_tab_staff_status = 0x7f080207;
    public static final int icon_main_tab_staff_status_selected = 0x7f080208;
    public static final int icon_main_tab_staff_status_selector = 0x7f080209;
    public static final int icon_no_search_result = 0x7f08020a;
    public static final int input_panel_knowledge = 0x7f08020b;
    public static final int input_panel_phrase = 0x7f08020c;
    public static final int item_black_popup_window_arrow_down = 0x7f08020d;
    public static final int item_black_popup_window_arrow_up = 0x7f08020e;
    public static final int item_black_popup_window_bg = 0x7f08020f;
    public static final int list_view_index_letter_view_hit_point = 0x7f080210;
    public static final int login_logo = 0x7f080211;
    public static final int mtrl_snackbar_background = 0x7f080212;
    public static final int mtrl_tabs_default_indicator = 0x7f080213;
    public static final int navigation_empty_icon = 0x7f080214;
    public static final int notification_action_background = 0x7f080215;
    public static final int notification_bg = 0x7f080216;
    public static final int notification_bg_low = 0x7f080217;
    public static final int notification_bg_low_normal = 0x7f080218;
    public static final int notification_bg_low_pressed = 0x7f080219;
    public static final int notification_bg_normal = 0x7f08021a;
    public static final int notification_bg_normal_pressed = 0x7f08021b;
    public static final int notification_icon_background = 0x7f08021c;
    public static final int notification_template_icon_bg = 0x7f08021d;
    public static final int notification_template_icon_low_bg = 0x7f08021e;
    public static final int notification_tile_bg = 0x7f08021f;
    public static final int notify_panel_notification_icon_bg = 0x7f080220;
    public static final int photograph_delete = 0x7f080221;
    public static final int popup_menu_bg = 0x7f080222;
    public static final int popup_menu_white_arrow_up = 0x7f080223;
    public static final int popup_menu_white_bg = 0x7f080224;
    public static final int privacy_dialog_bg = 0x7f080225;
    public static final int queue_session_start_bg = 0x7f080226;
    public static final int red_shape = 0x7f080227;
    public static final int redbox_top_border_background = 0x7f080228;
    public static final int remark_content_border = 0x7f080229;
    public static final int search_input_bg = 0x7f08022a;
    public static final int selector_btn_white_back = 0x7f08022b;
    public static final int selector_leave_process_status = 0x7f08022c;
    public static final int selector_submit_btn_back = 0x7f08022d;
    public static final int setting_item_bg = 0x7f08022e;
    public static final int shape_bottom_dialog_back = 0x7f08022f;
    public static final int shape_bottom_sheet_bg = 0x7f080230;
    public static final int shape_calling_background = 0x7f080231;
    public static final int shape_dial_number_back = 0x7f080232;
    public static final int shape_dotted_line = 0x7f080233;
    public static final int shape_grey_circle_back = 0x7f080234;
    public static final int shape_search_bar_bg = 0x7f080235;
    public static final int shape_search_input_bg = 0x7f080236;
    public static final int shape_status_blue_circle_back = 0x7f080237;
    public static final int shape_status_gery_circle_back = 0x7f080238;
    public static final int shape_status_green_circle_back = 0x7f080239;
    public static final int shape_status_red_circle_back = 0x7f08023a;
    public static final int shape_tab_bg = 0x7f08023b;
    public static final int switch_tab_337eff_bg_stroke = 0x7f08023c;
    public static final int switch_tab_bg = 0x7f08023d;
    public static final int switch_tab_current_bg = 0x7f08023e;
    public static final int switch_tab_left_337eff = 0x7f08023f;
    public static final int switch_tab_right_337eff = 0x7f080240;
    public static final int switch_view_parent_back = 0x7f080241;
    public static final int tab_bar_bg = 0x7f080242;
    public static final int tab_selected_bg = 0x7f080243;
    public static final int title_bar_btn_bg_selector = 0x7f080244;
    public static final int tooltip_frame_dark = 0x7f080245;
    public static final int tooltip_frame_light = 0x7f080246;
    public static final int transfer_corp = 0x7f080247;
    public static final int transfer_corp_disable = 0x7f080248;
    public static final int view_holder_evaluator_back = 0x7f080249;
    public static final int view_pager_top_tab_bar_bg = 0x7f08024a;
    public static final int view_pager_top_tab_indicator_selected = 0x7f08024b;
    public static final int view_pager_top_tab_indicator_selector = 0x7f08024c;
    public static final int work_sheet_no_data = 0x7f08024d;
    public static final int work_sheet_priority_urgent = 0x7f08024e;
    public static final int work_sheet_priority_very_urgent = 0x7f08024f;
    public static final int work_sheet_transmit_no_group = 0x7f080250;
    public static final int work_sheet_transmit_no_staff = 0x7f080251;
    public static final int work_sheet_unread_indicator = 0x7f080252;
    public static final int ysf_a2ui_checkbox_check = 0x7f080253;
    public static final int ysf_a2ui_field_background = 0x7f080254;
    public static final int ysf_back_evaluator_score_down_hand = 0x7f080255;
    public static final int ysf_back_evaluator_sorce_up_hand = 0x7f080256;
    public static final int ysf_back_evaluator_star = 0x7f080257;
    public static final int ysf_bg_bot_product_detail_dialog = 0x7f080258;
    public static final int ysf_bg_video_devices_bg = 0x7f080259;
    public static final int ysf_camera_reverse = 0x7f08025a;
    public static final int ysf_card_message_flow_item_circle = 0x7f08025b;
    public static final int ysf_dialog_answer = 0x7f08025c;
    public static final int ysf_dialog_answer_off = 0x7f08025d;
    public static final int ysf_dialog_answer_on = 0x7f08025e;
    public static final int ysf_dialog_answer_pressed = 0x7f08025f;
    public static final int ysf_dialog_deny = 0x7f080260;
    public static final int ysf_dialog_deny_default = 0x7f080261;
    public static final int ysf_dialog_deny_on = 0x7f080262;
    public static final int ysf_dialog_deny_pressed = 0x7f080263;
    public static final int ysf_dialog_double_btn_left_bg_selector = 0x7f080264;
    public static final int ysf_dialog_double_btn_right_bg_selector = 0x7f080265;
    public static final int ysf_evaluation_tag_bg_selector = 0x7f080266;
    public static final int ysf_float_button = 0x7f080267;
    public static final int ysf_ic_annex_icon = 0x7f080268;
    public static final int ysf_ic_arrow_right = 0x7f080269;
    public static final int ysf_ic_change = 0x7f08026a;
    public static final int ysf_ic_dialog_close = 0x7f08026b;
    public static final int ysf_ic_evaluator_down_hand_select = 0x7f08026c;
    public static final int ysf_ic_evaluator_down_hand_unselect = 0x7f08026d;
    public static final int ysf_ic_evaluator_star_select = 0x7f08026e;
    public static final int ysf_ic_evaluator_star_unselect = 0x7f08026f;
    public static final int ysf_ic_evaluator_up_hand_select = 0x7f080270;
    public static final int ysf_ic_evaluator_up_hand_unselect = 0x7f080271;
    public static final int ysf_image_placeholder_loading = 0x7f080272;
    public static final int ysf_live_wall = 0x7f080273;
    public static final int ysf_meeting_function_container_bg = 0x7f080274;
    public static final int ysf_meeting_loacl_view_black_bg = 0x7f080275;
    public static final int ysf_meeting_mute_bg = 0x7f080276;
    public static final int ysf_meeting_staff_bg = 0x7f080277;
    /**
     * These names compare as text, character by character, not as numbers. ysf_ratio_1080 sorts
     * before ysf_ratio_480 and ysf_ratio_720 because '1' precedes '4'. Their IDs, 0x7f080278 to
     * 0x7f08027a, therefore do not rise with the resolution in the name.
     */
    public static final int ysf_ratio_1080 = 0x7f080278;
    public static final int ysf_ratio_480 = 0x7f080279;
    public static final int ysf_ratio_720 = 0x7f08027a;
    public static final int ysf_selector_pickerview_btn = 0x7f08027b;
    public static final int ysf_video_leave = 0x7f08027c;
    public static final int ysf_video_listener = 0x7f08027d;
    public static final int ysf_video_off = 0x7f08027e;
    public static final int ysf_video_on = 0x7f08027f;
    public static final int ysf_voice_off = 0x7f080280;
    public static final int ysf_voice_off_white = 0x7f080281;
    public static final int ysf_voice_on = 0x7f080282;
    /**
     * four, one, three, two and zero are in alphabetical order. Their IDs, 0x7f080283 to
     * 0x7f080287, do not follow the count the words spell, so ysf_wifi_zero holds the highest
     * value. A level cannot be mapped to one of these drawables by adding an offset to a single
     * ID; each one has to be named.
     */
    public static final int ysf_wifi_four = 0x7f080283;
    public static final int ysf_wifi_one = 0x7f080284;
    public static final int ysf_wifi_three = 0x7f080285;
    public static final int ysf_wifi_two = 0x7f080286;
    /**
     * This is the last entry, index 0x0287, which is 647 in decimal and 2131231367 as a full ID.
     * With the first entry at 0x0006, the class holds 0x0287 − 0x0006 + 1 = 642 drawable IDs.
     */
    public static final int ysf_wifi_zero = 0x7f080287;

    /**
     * The private constructor stops the class from being instantiated, and final stops it from
     * being subclassed. Everything it offers is static, so there is never a reason to create one.
     */
    private R$drawable() {}
}
