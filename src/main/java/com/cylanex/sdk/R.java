package com.cylanex.sdk;

public final class R {
  private R() {}

  public static final class anim {
    public static final int yc_bottom_sheet_slide_in = 0x7f01000c;

    public static final int yc_bottom_sheet_slide_out = 0x7f01000d;

    public static final int yc_loading_progress_anim = 0x7f01000e;

    public static final int yc_start_sheet_slide_in = 0x7f01000f;

    public static final int yc_start_sheet_slide_out = 0x7f010010;

    private anim() {}
  }

  public static final class color {
    public static final int yc_menu_tab_text_color = 0x7f04008b;

    public static final int yc_window_background = 0x7f04008c;

    private color() {}
  }

  public static final class drawable {
    public static final int yc_draw_accent_border = 0x7f0600fd;

    public static final int yc_draw_accent_button = 0x7f0600fe;

    public static final int yc_draw_auto_login_background = 0x7f0600ff;

    public static final int yc_draw_badge_shape = 0x7f060100;

    public static final int yc_draw_border_button = 0x7f060101;

    public static final int yc_draw_bottom_sheet_dialog_background = 0x7f060102;

    public static final int yc_draw_dialog_background = 0x7f060103;

    public static final int yc_draw_input_background1 = 0x7f060104;

    public static final int yc_draw_item_background = 0x7f060105;

    public static final int yc_draw_item_background1 = 0x7f060106;

    public static final int yc_draw_item_background10 = 0x7f060107;

    public static final int yc_draw_item_background2 = 0x7f060108;

    public static final int yc_draw_item_background3 = 0x7f060109;

    public static final int yc_draw_item_background4 = 0x7f06010a;

    public static final int yc_draw_item_background5 = 0x7f06010b;

    public static final int yc_draw_item_background6 = 0x7f06010c;

    public static final int yc_draw_item_background7 = 0x7f06010d;

    public static final int yc_draw_item_background8 = 0x7f06010e;

    public static final int yc_draw_item_background9 = 0x7f06010f;

    public static final int yc_draw_menu_account_selector = 0x7f060110;

    public static final int yc_draw_recharge_bottom_bar = 0x7f060111;

    public static final int yc_draw_secondary_accent_button = 0x7f060112;

    public static final int yc_icon_account_binding = 0x7f060113;

    public static final int yc_icon_account_gift = 0x7f060114;

    public static final int yc_icon_account_manager = 0x7f060115;

    public static final int yc_icon_account_order = 0x7f060116;

    public static final int yc_icon_account_password = 0x7f060117;

    public static final int yc_icon_account_reanem = 0x7f060118;

    public static final int yc_icon_account_record = 0x7f060119;

    public static final int yc_icon_account_switch = 0x7f06011a;

    public static final int yc_icon_alipay_pay = 0x7f06011b;

    public static final int yc_icon_auto_login = 0x7f06011c;

    public static final int yc_icon_check_not_selected = 0x7f06011d;

    public static final int yc_icon_check_selected = 0x7f06011e;

    public static final int yc_icon_circle_logo = 0x7f06011f;

    public static final int yc_icon_close_gray = 0x7f060120;

    public static final int yc_icon_comment_message = 0x7f060121;

    public static final int yc_icon_coupon_expired = 0x7f060122;

    public static final int yc_icon_coupon_used = 0x7f060123;

    public static final int yc_icon_delete = 0x7f060124;

    public static final int yc_icon_dialog_background = 0x7f060125;

    public static final int yc_icon_discount_receive_state = 0x7f060126;

    public static final int yc_icon_down_arrow = 0x7f060127;

    public static final int yc_icon_editor = 0x7f060128;

    public static final int yc_icon_editor2 = 0x7f060129;

    public static final int yc_icon_expend_arrow = 0x7f06012a;

    public static final int yc_icon_feedback = 0x7f06012b;

    public static final int yc_icon_float_window = 0x7f06012c;

    public static final int yc_icon_float_window_shaking = 0x7f06012d;

    public static final int yc_icon_heart = 0x7f06012e;

    public static final int yc_icon_idcard = 0x7f06012f;

    public static final int yc_icon_menu_tab_account_opt = 0x7f060130;

    public static final int yc_icon_menu_tab_account_sel = 0x7f060131;

    public static final int yc_icon_menu_tab_msg_opt = 0x7f060132;

    public static final int yc_icon_menu_tab_msg_sel = 0x7f060133;

    public static final int yc_icon_menu_tab_service_opt = 0x7f060134;

    public static final int yc_icon_menu_tab_service_sel = 0x7f060135;

    public static final int yc_icon_menu_tab_welfare_opt = 0x7f060136;

    public static final int yc_icon_menu_tab_welfare_sel = 0x7f060137;

    public static final int yc_icon_money_saving_card = 0x7f060138;

    public static final int yc_icon_notice = 0x7f060139;

    public static final int yc_icon_office_mark = 0x7f06013a;

    public static final int yc_icon_online_service = 0x7f06013b;

    public static final int yc_icon_order_cancel = 0x7f06013c;

    public static final int yc_icon_order_fail = 0x7f06013d;

    public static final int yc_icon_order_success = 0x7f06013e;

    public static final int yc_icon_order_wait = 0x7f06013f;

    public static final int yc_icon_password_look = 0x7f060140;

    public static final int yc_icon_password_unlook = 0x7f060141;

    public static final int yc_icon_popwind_wallet_sort = 0x7f060142;

    public static final int yc_icon_problem_feedback = 0x7f060143;

    public static final int yc_icon_recharge_tag = 0x7f060144;

    public static final int yc_icon_reply = 0x7f060145;

    public static final int yc_icon_right_next = 0x7f060146;

    public static final int yc_icon_status_activity = 0x7f060147;

    public static final int yc_icon_status_coupon = 0x7f060148;

    public static final int yc_icon_status_gift = 0x7f060149;

    public static final int yc_icon_status_msg = 0x7f06014a;

    public static final int yc_icon_status_no_data = 0x7f06014b;

    public static final int yc_icon_status_trade = 0x7f06014c;

    public static final int yc_icon_switch_account = 0x7f06014d;

    public static final int yc_icon_tips = 0x7f06014e;

    public static final int yc_icon_unopened_service = 0x7f06014f;

    public static final int yc_icon_unopened_service_open = 0x7f060150;

    public static final int yc_icon_wallet_activity = 0x7f060151;

    public static final int yc_icon_wallet_bg = 0x7f060152;

    public static final int yc_icon_wechat_pay = 0x7f060153;

    public static final int yc_icon_welfare_currency_bg = 0x7f060154;

    public static final int yc_loading = 0x7f060155;

    public static final int yc_login_close = 0x7f060156;

    public static final int yc_selector_auth_switch_tab = 0x7f060157;

    public static final int yc_selector_circle_check = 0x7f060158;

    public static final int yc_selector_menu_account = 0x7f060159;

    public static final int yc_selector_menu_message = 0x7f06015a;

    public static final int yc_selector_menu_service = 0x7f06015b;

    public static final int yc_selector_menu_welfare = 0x7f06015c;

    public static final int yc_selector_radio_check = 0x7f06015d;

    public static final int yc_selector_track_check = 0x7f06015e;

    public static final int yc_svg_arrow_downward = 0x7f06015f;

    public static final int yc_svg_back = 0x7f060160;

    public static final int yc_svg_delta = 0x7f060161;

    public static final int yc_svg_next = 0x7f060162;

    public static final int yc_svg_rect_check = 0x7f060163;

    public static final int yc_svg_rect_not_check = 0x7f060164;

    public static final int yc_svg_rect_uncheck = 0x7f060165;

    private drawable() {}
  }

  public static final class id {
    public static final int ac_iv_item_dot = 0x7f070006;

    public static final int account_secondary_container = 0x7f070008;

    public static final int account_wheel_view = 0x7f070009;

    public static final int bind_mobile_container = 0x7f070027;

    public static final int bind_mobile_toolbar = 0x7f070028;

    public static final int btnApplyRebate = 0x7f070035;

    public static final int btnNowApply = 0x7f070036;

    public static final int comment_message_toolbar = 0x7f070042;

    public static final int coupon_amount_symbol = 0x7f070047;

    public static final int coupon_left_container = 0x7f070048;

    public static final int coupon_right_container = 0x7f070049;

    public static final int coupon_state = 0x7f07004a;

    public static final int coupon_toolbar = 0x7f07004b;

    public static final int coupon_view_pager = 0x7f07004c;

    public static final int editGameZone = 0x7f070054;

    public static final int editRoleId = 0x7f070055;

    public static final int editRoleName = 0x7f070056;

    public static final int frameWebview = 0x7f070070;

    public static final int game_order_edit_close = 0x7f070072;

    public static final int game_order_edit_confirm = 0x7f070073;

    public static final int game_order_edit_goods_description = 0x7f070074;

    public static final int game_order_edit_goods_name = 0x7f070075;

    public static final int game_order_edit_goods_price = 0x7f070076;

    public static final int game_order_edit_role_id = 0x7f070077;

    public static final int game_order_edit_role_name = 0x7f070078;

    public static final int game_order_edit_service_id = 0x7f070079;

    public static final int game_order_edit_service_name = 0x7f07007a;

    public static final int gift_detail_toolbar = 0x7f07007d;

    public static final int gift_toolbar = 0x7f07007e;

    public static final int gift_view_pager = 0x7f07007f;

    public static final int imageView = 0x7f07008b;

    public static final int imgGame = 0x7f07008c;

    public static final int iv_close = 0x7f070098;

    public static final int iv_sub_account = 0x7f0700a1;

    public static final int list = 0x7f0700a7;

    public static final int menu_container = 0x7f0700ba;

    public static final int menu_content = 0x7f0700bb;

    public static final int menu_list_container = 0x7f0700bc;

    public static final int menu_list_view = 0x7f0700bd;

    public static final int menu_root = 0x7f0700be;

    public static final int menu_tab_badge = 0x7f0700bf;

    public static final int menu_tab_icon = 0x7f0700c0;

    public static final int menu_tab_title = 0x7f0700c1;

    public static final int message_container = 0x7f0700c3;

    public static final int message_detail_container = 0x7f0700c4;

    public static final int message_list_refresh = 0x7f0700c5;

    public static final int message_list_view = 0x7f0700c6;

    public static final int message_tan_container = 0x7f0700c7;

    public static final int message_view_pager = 0x7f0700c8;

    public static final int modify_password_toolbar = 0x7f0700ca;

    public static final int msg_alert_cancel = 0x7f0700cc;

    public static final int msg_alert_confirm = 0x7f0700cd;

    public static final int msg_alert_content = 0x7f0700ce;

    public static final int msg_alert_space = 0x7f0700cf;

    public static final int msg_alert_title = 0x7f0700d0;

    public static final int nestedScrollView = 0x7f0700d3;

    public static final int notice_message_toolbar = 0x7f0700d8;

    public static final int permissions_description_list = 0x7f0700e0;

    public static final int permissions_description_note = 0x7f0700e1;

    public static final int picture_selector_camera = 0x7f0700e4;

    public static final int picture_selector_cancel = 0x7f0700e5;

    public static final int picture_selector_gallery = 0x7f0700e6;

    public static final int platform_currency_amount = 0x7f0700e7;

    public static final int platform_currency_selector = 0x7f0700e8;

    public static final int platform_currency_title = 0x7f0700e9;

    public static final int popwind_account_tips = 0x7f0700ea;

    public static final int popwind_account_tips_close = 0x7f0700eb;

    public static final int popwind_sort_list = 0x7f0700ec;

    public static final int privacy_policy_root_container = 0x7f0700ee;

    public static final int question_detail_container = 0x7f0700f3;

    public static final int question_detail_content = 0x7f0700f4;

    public static final int question_detail_time = 0x7f0700f5;

    public static final int question_detail_title = 0x7f0700f6;

    public static final int question_detail_toolbar = 0x7f0700f7;

    public static final int question_list_container = 0x7f0700f8;

    public static final int question_list_refresh = 0x7f0700f9;

    public static final int question_list_view = 0x7f0700fa;

    public static final int question_toolbar = 0x7f0700fb;

    public static final int realname_auth = 0x7f0700fd;

    public static final int realname_auth_container = 0x7f0700fe;

    public static final int realname_auth_idcard = 0x7f0700ff;

    public static final int realname_auth_name = 0x7f070100;

    public static final int realname_auth_toolbar = 0x7f070101;

    public static final int realname_idcard = 0x7f070102;

    public static final int realname_name = 0x7f070103;

    public static final int rebate_apply_toolbar = 0x7f070104;

    public static final int rebate_detail_container = 0x7f070105;

    public static final int rebate_detail_secondary_container = 0x7f070106;

    public static final int rebate_detail_toolbar = 0x7f070107;

    public static final int rebate_order_list_toolbar = 0x7f070108;

    public static final int rebate_order_list_view = 0x7f070109;

    public static final int rebate_order_refresh_layout = 0x7f07010a;

    public static final int recharge_activity_check = 0x7f07010b;

    public static final int recharge_activity_container = 0x7f07010c;

    public static final int recharge_activity_describe = 0x7f07010d;

    public static final int recharge_activity_describe_index = 0x7f07010e;

    public static final int recharge_activity_describe_text = 0x7f07010f;

    public static final int recharge_activity_describe_title = 0x7f070110;

    public static final int recharge_activity_selector = 0x7f070111;

    public static final int recharge_activity_subtitle = 0x7f070112;

    public static final int recharge_activity_title = 0x7f070113;

    public static final int recharge_ali_pay_check = 0x7f070114;

    public static final int recharge_alipay_pay_method = 0x7f070115;

    public static final int recharge_back = 0x7f070116;

    public static final int recharge_balance = 0x7f070117;

    public static final int recharge_balance_amount = 0x7f070118;

    public static final int recharge_balance_check = 0x7f070119;

    public static final int recharge_balance_selector = 0x7f07011a;

    public static final int recharge_balance_title = 0x7f07011b;

    public static final int recharge_bottom_bar = 0x7f07011c;

    public static final int recharge_container = 0x7f07011d;

    public static final int recharge_coupon_amount = 0x7f07011e;

    public static final int recharge_coupon_next = 0x7f07011f;

    public static final int recharge_coupon_selector = 0x7f070120;

    public static final int recharge_coupon_title = 0x7f070121;

    public static final int recharge_describe_confirm = 0x7f070122;

    public static final int recharge_describe_list_view = 0x7f070123;

    public static final int recharge_describe_title = 0x7f070124;

    public static final int recharge_discount_amount = 0x7f070125;

    public static final int recharge_discount_selector = 0x7f070126;

    public static final int recharge_discount_title = 0x7f070127;

    public static final int recharge_game_logo = 0x7f070128;

    public static final int recharge_game_name = 0x7f070129;

    public static final int recharge_goods = 0x7f07012a;

    public static final int recharge_goods_amount = 0x7f07012b;

    public static final int recharge_goods_amount_container = 0x7f07012c;

    public static final int recharge_goods_amount_symbol = 0x7f07012d;

    public static final int recharge_header = 0x7f07012e;

    public static final int recharge_now_pay = 0x7f07012f;

    public static final int recharge_order_container = 0x7f070130;

    public static final int recharge_order_hint = 0x7f070131;

    public static final int recharge_order_list = 0x7f070132;

    public static final int recharge_order_number = 0x7f070133;

    public static final int recharge_order_refresh_layout = 0x7f070134;

    public static final int recharge_order_secondary = 0x7f070135;

    public static final int recharge_order_toolbar = 0x7f070136;

    public static final int recharge_pay_amount = 0x7f070137;

    public static final int recharge_third_pay_container = 0x7f070138;

    public static final int recharge_wechat_pay_check = 0x7f070139;

    public static final int recharge_wechat_pay_method = 0x7f07013a;

    public static final int recharge_welfare_amount = 0x7f07013b;

    public static final int recharge_welfare_check = 0x7f07013c;

    public static final int recharge_welfare_coin = 0x7f07013d;

    public static final int recharge_welfare_selector = 0x7f07013e;

    public static final int recharge_welfare_title = 0x7f07013f;

    public static final int refresh_footer_end_line = 0x7f070140;

    public static final int refresh_footer_loading = 0x7f070141;

    public static final int refresh_footer_start_line = 0x7f070142;

    public static final int refresh_footer_tip = 0x7f070143;

    public static final int refresh_header_arrow = 0x7f070144;

    public static final int refresh_header_center = 0x7f070145;

    public static final int refresh_header_progress = 0x7f070146;

    public static final int refresh_header_title = 0x7f070147;

    public static final int refresh_header_update = 0x7f070148;

    public static final int refresh_layout = 0x7f070149;

    public static final int refresh_list_view = 0x7f07014a;

    public static final int rlStart = 0x7f07015b;

    public static final int rl_money = 0x7f07015e;

    public static final int secondary_account_container = 0x7f07016f;

    public static final int secondary_account_list_add = 0x7f070170;

    public static final int secondary_account_list_switcher = 0x7f070171;

    public static final int secondary_account_toolbar = 0x7f070172;

    public static final int secondary_container = 0x7f070173;

    public static final int selector_cancel = 0x7f070175;

    public static final int selector_confirm = 0x7f070176;

    public static final int selector_title = 0x7f070177;

    public static final int service_container = 0x7f070178;

    public static final int service_list = 0x7f070179;

    public static final int service_online = 0x7f07017a;

    public static final int service_problem_feedback = 0x7f07017b;

    public static final int service_secondary_container = 0x7f07017c;

    public static final int service_toolbar = 0x7f07017d;

    public static final int state_view_container = 0x7f0701a0;

    public static final int state_view_icon = 0x7f0701a1;

    public static final int state_view_text = 0x7f0701a2;

    public static final int time_wheel_view = 0x7f0701b1;

    public static final int token_exceed_confirm = 0x7f0701b5;

    public static final int trade_bottom_button = 0x7f0701b8;

    public static final int trade_list_refresh = 0x7f0701b9;

    public static final int trade_list_view = 0x7f0701ba;

    public static final int tv_bind_flag = 0x7f0701c4;

    public static final int tv_login_account = 0x7f0701ce;

    public static final int tv_verified_flag = 0x7f0701e0;

    public static final int txtActivityContentHint = 0x7f0701e2;

    public static final int txtActivityStatus = 0x7f0701e3;

    public static final int txtActivityTime = 0x7f0701e4;

    public static final int txtActivityTitle = 0x7f0701e5;

    public static final int txtActivityType = 0x7f0701e6;

    public static final int txtApplyStatus = 0x7f0701e7;

    public static final int txtApplyTime = 0x7f0701e8;

    public static final int txtApplyType = 0x7f0701e9;

    public static final int txtDistributionMethod = 0x7f0701ea;

    public static final int txtGameName = 0x7f0701eb;

    public static final int txtOrderNo = 0x7f0701ec;

    public static final int txtRechargeMoney = 0x7f0701ed;

    public static final int txtRechargeTime = 0x7f0701ee;

    public static final int txtRewardDes = 0x7f0701ef;

    public static final int txtRewardDesHint = 0x7f0701f0;

    public static final int txtRewardSelect = 0x7f0701f1;

    public static final int txtTopHint = 0x7f0701f2;

    public static final int txtTrumpet = 0x7f0701f3;

    public static final int wallet_container = 0x7f070205;

    public static final int wallet_recharge_toolbar = 0x7f070206;

    public static final int wallet_secondary_container = 0x7f070207;

    public static final int wallet_sort = 0x7f070208;

    public static final int wallet_toolbar = 0x7f070209;

    public static final int web_pay_content = 0x7f07020d;

    public static final int web_pay_toolbar = 0x7f07020e;

    public static final int welfare_coin_container = 0x7f070211;

    public static final int welfare_coin_secondary_container = 0x7f070212;

    public static final int welfare_coin_sort = 0x7f070213;

    public static final int welfare_coin_toolbar = 0x7f070214;

    public static final int welfare_container = 0x7f070215;

    public static final int welfare_root = 0x7f070216;

    public static final int welfare_secondary_container = 0x7f070217;

    public static final int welfare_view_pager = 0x7f070218;

    public static final int wheel_day = 0x7f070219;

    public static final int wheel_hour = 0x7f07021a;

    public static final int wheel_minutes = 0x7f07021b;

    public static final int wheel_month = 0x7f07021c;

    public static final int wheel_option_first = 0x7f07021d;

    public static final int wheel_option_second = 0x7f07021e;

    public static final int wheel_option_third = 0x7f07021f;

    public static final int wheel_second = 0x7f070220;

    public static final int wheel_year = 0x7f070221;

    public static final int xt_11_10 = 0x7f070224;

    public static final int xt_account_tv_version_code = 0x7f070225;

    public static final int xt_active_ll = 0x7f070226;

    public static final int xt_active_tv_2det = 0x7f070227;

    public static final int xt_active_tv_desc = 0x7f070228;

    public static final int xt_active_tv_expiration = 0x7f070229;

    public static final int xt_active_tv_line = 0x7f07022a;

    public static final int xt_active_tv_status = 0x7f07022b;

    public static final int xt_active_tv_time = 0x7f07022c;

    public static final int xt_active_tv_title = 0x7f07022d;

    public static final int xt_btn_switch_account = 0x7f07022e;

    public static final int xt_cb_wx = 0x7f07022f;

    public static final int xt_cb_zfb = 0x7f070230;

    public static final int xt_change_nickname_tv_title = 0x7f070231;

    public static final int xt_commit_change = 0x7f070232;

    public static final int xt_confirm_layout = 0x7f070233;

    public static final int xt_dialog_delete_image = 0x7f070234;

    public static final int xt_dialog_rl_top = 0x7f070235;

    public static final int xt_edit_account = 0x7f070236;

    public static final int xt_edit_code = 0x7f070237;

    public static final int xt_edit_password = 0x7f070238;

    public static final int xt_edit_phone = 0x7f070239;

    public static final int xt_edit_verification_code = 0x7f07023a;

    public static final int xt_effective_time = 0x7f07023b;

    public static final int xt_et_account = 0x7f07023c;

    public static final int xt_et_again_new_password = 0x7f07023d;

    public static final int xt_et_amount = 0x7f07023e;

    public static final int xt_et_code = 0x7f07023f;

    public static final int xt_et_feedback = 0x7f070240;

    public static final int xt_et_new_password = 0x7f070241;

    public static final int xt_et_nickname = 0x7f070242;

    public static final int xt_et_phone = 0x7f070243;

    public static final int xt_et_remarks = 0x7f070244;

    public static final int xt_et_small = 0x7f070245;

    public static final int xt_feedback_det_icon_feedback = 0x7f070246;

    public static final int xt_feedback_det_icon_reply = 0x7f070247;

    public static final int xt_feedback_det_tv_createtime = 0x7f070248;

    public static final int xt_feedback_det_tv_message = 0x7f070249;

    public static final int xt_feedback_det_tv_replycreatetime = 0x7f07024a;

    public static final int xt_feedback_det_tv_replymessage = 0x7f07024b;

    public static final int xt_feedback_tv_message = 0x7f07024c;

    public static final int xt_feedback_tv_reply_message = 0x7f07024d;

    public static final int xt_feedback_tv_status = 0x7f07024e;

    public static final int xt_feedback_tv_time = 0x7f07024f;

    public static final int xt_floating_dot = 0x7f070250;

    public static final int xt_floating_icon = 0x7f070251;

    public static final int xt_floating_shake = 0x7f070252;

    public static final int xt_forget_password = 0x7f070253;

    public static final int xt_game_name = 0x7f070254;

    public static final int xt_gift_code = 0x7f070255;

    public static final int xt_gift_content = 0x7f070256;

    public static final int xt_gift_copy = 0x7f070257;

    public static final int xt_gift_icon = 0x7f070258;

    public static final int xt_gift_instructions = 0x7f070259;

    public static final int xt_gift_last = 0x7f07025a;

    public static final int xt_gift_name = 0x7f07025b;

    public static final int xt_gift_period = 0x7f07025c;

    public static final int xt_gift_progress = 0x7f07025d;

    public static final int xt_gift_receive = 0x7f07025e;

    public static final int xt_image_recommend = 0x7f07025f;

    public static final int xt_img_switch_account_loading = 0x7f070260;

    public static final int xt_input_layout = 0x7f070261;

    public static final int xt_item = 0x7f070262;

    public static final int xt_item_fixed_money = 0x7f070263;

    public static final int xt_iv_active_dot = 0x7f070264;

    public static final int xt_iv_activity = 0x7f070265;

    public static final int xt_iv_change_sub_account = 0x7f070266;

    public static final int xt_iv_check_tag = 0x7f070267;

    public static final int xt_iv_coupon_dot = 0x7f070268;

    public static final int xt_iv_default = 0x7f070269;

    public static final int xt_iv_delete = 0x7f07026a;

    public static final int xt_iv_feedback_dot = 0x7f07026b;

    public static final int xt_iv_game_icon = 0x7f07026c;

    public static final int xt_iv_gift_dot = 0x7f07026d;

    public static final int xt_iv_head_icon = 0x7f07026e;

    public static final int xt_iv_infinite_receive = 0x7f07026f;

    public static final int xt_iv_notice_dot = 0x7f070270;

    public static final int xt_iv_record_dot = 0x7f070271;

    public static final int xt_iv_tag = 0x7f070272;

    public static final int xt_iv_update = 0x7f070273;

    public static final int xt_iv_verified = 0x7f070274;

    public static final int xt_iv_wx = 0x7f070275;

    public static final int xt_iv_zfb = 0x7f070276;

    public static final int xt_layout_active = 0x7f070277;

    public static final int xt_layout_bar = 0x7f070278;

    public static final int xt_layout_denomination = 0x7f070279;

    public static final int xt_layout_discount = 0x7f07027a;

    public static final int xt_layout_gift = 0x7f07027b;

    public static final int xt_layout_input = 0x7f07027c;

    public static final int xt_layout_transaction = 0x7f07027d;

    public static final int xt_layout_wx_pay = 0x7f07027e;

    public static final int xt_layout_zfb_pay = 0x7f07027f;

    public static final int xt_list_view = 0x7f070280;

    public static final int xt_ll_default = 0x7f070281;

    public static final int xt_ll_expired = 0x7f070282;

    public static final int xt_ll_margin = 0x7f070283;

    public static final int xt_ll_order_info_operating = 0x7f070284;

    public static final int xt_ll_order_over = 0x7f070285;

    public static final int xt_ll_pay_type = 0x7f070286;

    public static final int xt_ll_ticket_over = 0x7f070287;

    public static final int xt_ll_unused = 0x7f070288;

    public static final int xt_ll_used = 0x7f070289;

    public static final int xt_ll_wallet_over = 0x7f07028a;

    public static final int xt_ll_welfare_currency = 0x7f07028b;

    public static final int xt_loading = 0x7f07028c;

    public static final int xt_look_again_new_pwd_icon = 0x7f07028d;

    public static final int xt_look_new_pwd_icon = 0x7f07028e;

    public static final int xt_look_pwd_icon = 0x7f07028f;

    public static final int xt_lv_list = 0x7f070290;

    public static final int xt_message_bubble_active = 0x7f070291;

    public static final int xt_message_bubble_feedback = 0x7f070292;

    public static final int xt_message_bubble_notice = 0x7f070293;

    public static final int xt_message_tab_active = 0x7f070294;

    public static final int xt_message_tab_active_ll = 0x7f070295;

    public static final int xt_message_tab_feedback = 0x7f070296;

    public static final int xt_message_tab_feedback_ll = 0x7f070297;

    public static final int xt_message_tab_notice = 0x7f070298;

    public static final int xt_message_tab_notice_ll = 0x7f070299;

    public static final int xt_new_pwd = 0x7f07029a;

    public static final int xt_notice_det_tv_content = 0x7f07029b;

    public static final int xt_notice_det_tv_time = 0x7f07029c;

    public static final int xt_notice_det_tv_title = 0x7f07029d;

    public static final int xt_notice_ll = 0x7f07029e;

    public static final int xt_notice_tv_2det = 0x7f07029f;

    public static final int xt_notice_tv_desc = 0x7f0702a0;

    public static final int xt_notice_tv_expiration = 0x7f0702a1;

    public static final int xt_notice_tv_line = 0x7f0702a2;

    public static final int xt_notice_tv_status = 0x7f0702a3;

    public static final int xt_notice_tv_time = 0x7f0702a4;

    public static final int xt_notice_tv_title = 0x7f0702a5;

    public static final int xt_old_pwd = 0x7f0702a6;

    public static final int xt_order_info_pay_amount = 0x7f0702a7;

    public static final int xt_order_info_pay_type = 0x7f0702a8;

    public static final int xt_order_ll_voucher = 0x7f0702a9;

    public static final int xt_permissions_description_check = 0x7f0702aa;

    public static final int xt_permissions_description_content = 0x7f0702ab;

    public static final int xt_permissions_description_list = 0x7f0702ac;

    public static final int xt_permissions_description_title = 0x7f0702ad;

    public static final int xt_permissions_prompt_cancel = 0x7f0702ae;

    public static final int xt_permissions_prompt_confirm = 0x7f0702af;

    public static final int xt_permissions_prompt_logo = 0x7f0702b0;

    public static final int xt_permissions_prompt_title = 0x7f0702b1;

    public static final int xt_privacy_policy = 0x7f0702b2;

    public static final int xt_privacy_policy_check = 0x7f0702b3;

    public static final int xt_privacy_policy_check_icon = 0x7f0702b4;

    public static final int xt_privacy_policy_confirm = 0x7f0702b5;

    public static final int xt_privacy_policy_confirm_container = 0x7f0702b6;

    public static final int xt_privacy_policy_container = 0x7f0702b7;

    public static final int xt_privacy_policy_title = 0x7f0702b8;

    public static final int xt_pwd_rule = 0x7f0702b9;

    public static final int xt_question_item_icon = 0x7f0702ba;

    public static final int xt_question_item_name = 0x7f0702bb;

    public static final int xt_question_item_next = 0x7f0702bc;

    public static final int xt_question_item_rl = 0x7f0702bd;

    public static final int xt_question_list_item_content = 0x7f0702be;

    public static final int xt_question_list_item_title = 0x7f0702bf;

    public static final int xt_re_new_pwd = 0x7f0702c0;

    public static final int xt_recharge_gird_view = 0x7f0702c1;

    public static final int xt_rl_act_record_over = 0x7f0702c2;

    public static final int xt_rl_auto_login = 0x7f0702c3;

    public static final int xt_rl_binding_phone = 0x7f0702c4;

    public static final int xt_rl_default = 0x7f0702c5;

    public static final int xt_rl_float_window = 0x7f0702c6;

    public static final int xt_rl_gift_over = 0x7f0702c7;

    public static final int xt_rl_look_pwd_icon = 0x7f0702c8;

    public static final int xt_rl_money_saving_navigation = 0x7f0702c9;

    public static final int xt_rl_record_icon = 0x7f0702ca;

    public static final int xt_rl_trumpet_manage = 0x7f0702cb;

    public static final int xt_rl_update_password = 0x7f0702cc;

    public static final int xt_rl_verified = 0x7f0702cd;

    public static final int xt_rl_version = 0x7f0702ce;

    public static final int xt_rl_view = 0x7f0702cf;

    public static final int xt_root_layout = 0x7f0702d0;

    public static final int xt_scroll_view = 0x7f0702d1;

    public static final int xt_send_code = 0x7f0702d2;

    public static final int xt_sv_account = 0x7f0702d3;

    public static final int xt_sw_auto_login = 0x7f0702d4;

    public static final int xt_sw_float_window = 0x7f0702d5;

    public static final int xt_text_custom_money = 0x7f0702d6;

    public static final int xt_text_give = 0x7f0702d7;

    public static final int xt_text_limit = 0x7f0702d8;

    public static final int xt_text_money = 0x7f0702d9;

    public static final int xt_text_view = 0x7f0702da;

    public static final int xt_text_view_two = 0x7f0702db;

    public static final int xt_tv_act_record = 0x7f0702dc;

    public static final int xt_tv_act_record_count = 0x7f0702dd;

    public static final int xt_tv_activation_code = 0x7f0702de;

    public static final int xt_tv_active = 0x7f0702df;

    public static final int xt_tv_active_count = 0x7f0702e0;

    public static final int xt_tv_add_account = 0x7f0702e1;

    public static final int xt_tv_amount = 0x7f0702e2;

    public static final int xt_tv_auto_login = 0x7f0702e3;

    public static final int xt_tv_back = 0x7f0702e4;

    public static final int xt_tv_bind_mobile = 0x7f0702e5;

    public static final int xt_tv_binding_phone = 0x7f0702e6;

    public static final int xt_tv_cancel = 0x7f0702e7;

    public static final int xt_tv_condition = 0x7f0702e8;

    public static final int xt_tv_confirm_cancel = 0x7f0702e9;

    public static final int xt_tv_confirm_submit = 0x7f0702ea;

    public static final int xt_tv_content = 0x7f0702eb;

    public static final int xt_tv_copy = 0x7f0702ec;

    public static final int xt_tv_count = 0x7f0702ed;

    public static final int xt_tv_coupon_denomination = 0x7f0702ee;

    public static final int xt_tv_coupon_name = 0x7f0702ef;

    public static final int xt_tv_coupon_range = 0x7f0702f0;

    public static final int xt_tv_coupon_validity_period = 0x7f0702f1;

    public static final int xt_tv_cumulative_consumption = 0x7f0702f2;

    public static final int xt_tv_current_balance = 0x7f0702f3;

    public static final int xt_tv_default = 0x7f0702f4;

    public static final int xt_tv_determine = 0x7f0702f5;

    public static final int xt_tv_discount = 0x7f0702f6;

    public static final int xt_tv_discount_count = 0x7f0702f7;

    public static final int xt_tv_discount_denomination = 0x7f0702f8;

    public static final int xt_tv_discount_name = 0x7f0702f9;

    public static final int xt_tv_discount_range = 0x7f0702fa;

    public static final int xt_tv_discount_validity_period = 0x7f0702fb;

    public static final int xt_tv_draw = 0x7f0702fc;

    public static final int xt_tv_draw_content = 0x7f0702fd;

    public static final int xt_tv_expired = 0x7f0702fe;

    public static final int xt_tv_expired_count = 0x7f0702ff;

    public static final int xt_tv_feedback_cancel = 0x7f070300;

    public static final int xt_tv_feedback_submit = 0x7f070301;

    public static final int xt_tv_float_window = 0x7f070302;

    public static final int xt_tv_fuli_count = 0x7f070303;

    public static final int xt_tv_game_name = 0x7f070304;

    public static final int xt_tv_gift = 0x7f070305;

    public static final int xt_tv_gift_count = 0x7f070306;

    public static final int xt_tv_gift_name = 0x7f070307;

    public static final int xt_tv_jian = 0x7f070308;

    public static final int xt_tv_jihuo = 0x7f070309;

    public static final int xt_tv_length = 0x7f07030a;

    public static final int xt_tv_login = 0x7f07030b;

    public static final int xt_tv_man = 0x7f07030c;

    public static final int xt_tv_mode = 0x7f07030d;

    public static final int xt_tv_next = 0x7f07030e;

    public static final int xt_tv_nick_name = 0x7f07030f;

    public static final int xt_tv_order_amount = 0x7f070310;

    public static final int xt_tv_order_info_cancel = 0x7f070311;

    public static final int xt_tv_order_info_make_up = 0x7f070312;

    public static final int xt_tv_order_info_states = 0x7f070313;

    public static final int xt_tv_order_name = 0x7f070314;

    public static final int xt_tv_order_number = 0x7f070315;

    public static final int xt_tv_order_over = 0x7f070316;

    public static final int xt_tv_order_time = 0x7f070317;

    public static final int xt_tv_over = 0x7f070318;

    public static final int xt_tv_overage = 0x7f070319;

    public static final int xt_tv_pay = 0x7f07031a;

    public static final int xt_tv_phone = 0x7f07031b;

    public static final int xt_tv_platform = 0x7f07031c;

    public static final int xt_tv_price = 0x7f07031d;

    public static final int xt_tv_receive_tip = 0x7f07031e;

    public static final int xt_tv_recharge_over = 0x7f07031f;

    public static final int xt_tv_register = 0x7f070320;

    public static final int xt_tv_reminder = 0x7f070321;

    public static final int xt_tv_send = 0x7f070322;

    public static final int xt_tv_server = 0x7f070323;

    public static final int xt_tv_small_account = 0x7f070324;

    public static final int xt_tv_spend_order_amount = 0x7f070325;

    public static final int xt_tv_spend_order_comm_name = 0x7f070326;

    public static final int xt_tv_spend_order_create_time = 0x7f070327;

    public static final int xt_tv_spend_order_id = 0x7f070328;

    public static final int xt_tv_spend_order_status = 0x7f070329;

    public static final int xt_tv_status = 0x7f07032a;

    public static final int xt_tv_sub_account = 0x7f07032b;

    public static final int xt_tv_sub_account_name = 0x7f07032c;

    public static final int xt_tv_submit = 0x7f07032d;

    public static final int xt_tv_switch_account = 0x7f07032e;

    public static final int xt_tv_switch_account_loading = 0x7f07032f;

    public static final int xt_tv_synopsis = 0x7f070330;

    public static final int xt_tv_text = 0x7f070331;

    public static final int xt_tv_ticket_count = 0x7f070332;

    public static final int xt_tv_time = 0x7f070333;

    public static final int xt_tv_tips = 0x7f070334;

    public static final int xt_tv_title = 0x7f070335;

    public static final int xt_tv_transaction = 0x7f070336;

    public static final int xt_tv_transaction_count = 0x7f070337;

    public static final int xt_tv_trumpet_manage = 0x7f070338;

    public static final int xt_tv_type = 0x7f070339;

    public static final int xt_tv_unused = 0x7f07033a;

    public static final int xt_tv_unused_count = 0x7f07033b;

    public static final int xt_tv_update_bind_phone = 0x7f07033c;

    public static final int xt_tv_update_password = 0x7f07033d;

    public static final int xt_tv_use_condition = 0x7f07033e;

    public static final int xt_tv_used = 0x7f07033f;

    public static final int xt_tv_used_count = 0x7f070340;

    public static final int xt_tv_username = 0x7f070341;

    public static final int xt_tv_valid_period = 0x7f070342;

    public static final int xt_tv_verified = 0x7f070343;

    public static final int xt_tv_version = 0x7f070344;

    public static final int xt_tv_voucher_name = 0x7f070345;

    public static final int xt_tv_wallet_over = 0x7f070346;

    public static final int xt_tv_welfare_currency = 0x7f070347;

    public static final int xt_wallet_list = 0x7f070348;

    public static final int xt_wallet_spring = 0x7f070349;

    public static final int yc_app_auth_login = 0x7f07034a;

    public static final int yc_auth_switch_container = 0x7f07034b;

    public static final int yc_qq_account = 0x7f07034c;

    public static final int yc_qq_container = 0x7f07034d;

    public static final int yc_qq_logo = 0x7f07034e;

    public static final int yc_qq_title = 0x7f07034f;

    public static final int yc_wallet_sort = 0x7f070350;

    public static final int yc_wechat_account = 0x7f070351;

    public static final int yc_wechat_container = 0x7f070352;

    public static final int yc_wechat_logo = 0x7f070353;

    public static final int yc_wechat_title = 0x7f070354;

    public static final int yx_auth_switch_account_tab = 0x7f070355;

    public static final int yx_auth_switch_mobile_tab = 0x7f070356;

    public static final int yx_auth_switch_quick_tab = 0x7f070357;

    public static final int yx_auth_switch_register_tab = 0x7f070358;

    private id() {}
  }

  public static final class layout {
    public static final int yc_activity_web_pay = 0x7f090065;

    public static final int yc_dialog_add_sub_account = 0x7f090066;

    public static final int yc_dialog_auth_switch = 0x7f090067;

    public static final int yc_dialog_auto_login = 0x7f090068;

    public static final int yc_dialog_forget_password = 0x7f090069;

    public static final int yc_dialog_game_notice = 0x7f09006a;

    public static final int yc_dialog_gift_receive_alert = 0x7f09006b;

    public static final int yc_dialog_loading = 0x7f09006c;

    public static final int yc_dialog_modify_nickname = 0x7f09006d;

    public static final int yc_dialog_msg_alert = 0x7f09006e;

    public static final int yc_dialog_non_service = 0x7f09006f;

    public static final int yc_dialog_online_service = 0x7f090070;

    public static final int yc_dialog_permissions_prompt = 0x7f090071;

    public static final int yc_dialog_permissions_prompt_footer = 0x7f090072;

    public static final int yc_dialog_picture_selector = 0x7f090073;

    public static final int yc_dialog_privacy_policy = 0x7f090074;

    public static final int yc_dialog_problem_feedback = 0x7f090075;

    public static final int yc_dialog_recharge_activity_describe = 0x7f090076;

    public static final int yc_dialog_recharge_coupon_list = 0x7f090077;

    public static final int yc_dialog_recharge_order_edit = 0x7f090078;

    public static final int yc_dialog_reset_password = 0x7f090079;

    public static final int yc_dialog_secondary_account_delete = 0x7f09007a;

    public static final int yc_dialog_secondary_account_list = 0x7f09007b;

    public static final int yc_dialog_secondary_account_selector = 0x7f09007c;

    public static final int yc_dialog_setting_password = 0x7f09007d;

    public static final int yc_dialog_time_selector = 0x7f09007e;

    public static final int yc_dialog_token_exceed_alert = 0x7f09007f;

    public static final int yc_dialog_update = 0x7f090080;

    public static final int yc_fragment_account = 0x7f090081;

    public static final int yc_fragment_account_login = 0x7f090082;

    public static final int yc_fragment_add_secondary_account = 0x7f090083;

    public static final int yc_fragment_app_auth_login = 0x7f090084;

    public static final int yc_fragment_bind_mobile = 0x7f090085;

    public static final int yc_fragment_bind_mobile_1 = 0x7f090086;

    public static final int yc_fragment_bind_mobile_2 = 0x7f090087;

    public static final int yc_fragment_bind_mobile_3 = 0x7f090088;

    public static final int yc_fragment_bind_mobile_4 = 0x7f090089;

    public static final int yc_fragment_comment_message_detail = 0x7f09008a;

    public static final int yc_fragment_coupon = 0x7f09008b;

    public static final int yc_fragment_gift = 0x7f09008c;

    public static final int yc_fragment_gift_detail = 0x7f09008d;

    public static final int yc_fragment_menu = 0x7f09008e;

    public static final int yc_fragment_message = 0x7f09008f;

    public static final int yc_fragment_message_detail = 0x7f090090;

    public static final int yc_fragment_message_list = 0x7f090091;

    public static final int yc_fragment_mobile_login = 0x7f090092;

    public static final int yc_fragment_modify_password = 0x7f090093;

    public static final int yc_fragment_question_detail = 0x7f090094;

    public static final int yc_fragment_question_list = 0x7f090095;

    public static final int yc_fragment_quick_login = 0x7f090096;

    public static final int yc_fragment_realname_auth = 0x7f090097;

    public static final int yc_fragment_realname_auth_edit = 0x7f090098;

    public static final int yc_fragment_realname_auth_result = 0x7f090099;

    public static final int yc_fragment_rebate_apply = 0x7f09009a;

    public static final int yc_fragment_rebate_detail = 0x7f09009b;

    public static final int yc_fragment_rebate_order_list = 0x7f09009c;

    public static final int yc_fragment_recharge = 0x7f09009d;

    public static final int yc_fragment_recharge_order_detail = 0x7f09009e;

    public static final int yc_fragment_recharge_order_list = 0x7f09009f;

    public static final int yc_fragment_refresh_list = 0x7f0900a0;

    public static final int yc_fragment_secondary_account = 0x7f0900a1;

    public static final int yc_fragment_service = 0x7f0900a2;

    public static final int yc_fragment_trade_list = 0x7f0900a3;

    public static final int yc_fragment_wallet = 0x7f0900a4;

    public static final int yc_fragment_wallet_recharge = 0x7f0900a5;

    public static final int yc_fragment_welfare = 0x7f0900a6;

    public static final int yc_fragment_welfare_coin = 0x7f0900a7;

    public static final int yc_fragment_welfare_coin_note = 0x7f0900a8;

    public static final int yc_item_activity_list = 0x7f0900a9;

    public static final int yc_item_activity_message = 0x7f0900aa;

    public static final int yc_item_comment_message = 0x7f0900ab;

    public static final int yc_item_coupon_list = 0x7f0900ac;

    public static final int yc_item_discount = 0x7f0900ad;

    public static final int yc_item_gift = 0x7f0900ae;

    public static final int yc_item_gift_list = 0x7f0900af;

    public static final int yc_item_login_record = 0x7f0900b0;

    public static final int yc_item_nav_menu_tab = 0x7f0900b1;

    public static final int yc_item_notice_message = 0x7f0900b2;

    public static final int yc_item_permissions_description = 0x7f0900b3;

    public static final int yc_item_permissions_description_note = 0x7f0900b4;

    public static final int yc_item_question_list = 0x7f0900b5;

    public static final int yc_item_rebate_order = 0x7f0900b6;

    public static final int yc_item_recharge_activity_describe = 0x7f0900b7;

    public static final int yc_item_recharge_coupon = 0x7f0900b8;

    public static final int yc_item_recharge_order = 0x7f0900b9;

    public static final int yc_item_secondary_account = 0x7f0900ba;

    public static final int yc_item_secondary_account_list = 0x7f0900bb;

    public static final int yc_item_service_question = 0x7f0900bc;

    public static final int yc_item_trade_list = 0x7f0900bd;

    public static final int yc_item_wallet_quick = 0x7f0900be;

    public static final int yc_item_wallet_record = 0x7f0900bf;

    public static final int yc_item_wallet_sort = 0x7f0900c0;

    public static final int yc_item_welfare_coin_record = 0x7f0900c1;

    public static final int yc_popwind_account_tips = 0x7f0900c2;

    public static final int yc_popwind_login_record = 0x7f0900c3;

    public static final int yc_popwind_wallet_sort = 0x7f0900c4;

    public static final int yc_widget_float_window = 0x7f0900c5;

    public static final int yc_widget_option_wheel_view = 0x7f0900c6;

    public static final int yc_widget_order_info_pay_type = 0x7f0900c7;

    public static final int yc_widget_refresh_footer = 0x7f0900c8;

    public static final int yc_widget_refresh_header = 0x7f0900c9;

    public static final int yc_widget_state_layout = 0x7f0900ca;

    public static final int yc_widget_time_wheel_view = 0x7f0900cb;

    private layout() {}
  }

  public static final class string {
    public static final int yc_check_verification_code = 0x7f0b010d;

    public static final int yc_send_verification_code = 0x7f0b010e;

    private string() {}
  }

  public static final class style {
    public static final int YCSDK_AppTheme_ThemeOverlay_AlertDialog = 0x7f0c0163;

    public static final int YCSDK_AppTheme_ThemeOverlay_BottomSheetDialog = 0x7f0c0164;

    public static final int YCSDK_AppTheme_ThemeOverlay_BottomSheetDialog_Animation = 0x7f0c0165;

    public static final int YCSDK_AppTheme_ThemeOverlay_FullScreen_AlertDialog = 0x7f0c0166;

    public static final int YCSDK_AppTheme_ThemeOverlay_FullScreen_Animation = 0x7f0c0167;

    public static final int YCSDK_AppTheme_ThemeOverlay_Menu = 0x7f0c0168;

    public static final int YCSDK_AppTheme_ThemeOverlay_Menu_Animation = 0x7f0c0169;

    public static final int YCSDK_AppTheme_ThemeOverlay_Transparent_AlertDialog = 0x7f0c016a;

    public static final int YCSDK_AppTheme_ThemeOverlay_Transparent_BottomSheetDialog = 0x7f0c016b;

    private style() {}
  }

  public static final class xml {
    public static final int file_provider_paths = 0x7f0e0001;

    public static final int yc_sdk_version = 0x7f0e0004;

    private xml() {}
  }
}
