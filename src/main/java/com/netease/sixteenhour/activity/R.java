package com.netease.sixteenhour.activity;

public final class R {
    public static final class anim {
        public static final int animation=0x7f040000;
        public static final int fade_in=0x7f040001;
        public static final int fade_out=0x7f040002;
        public static final int home_call_anim=0x7f040003;
        public static final int slide_left_in=0x7f040004;
        public static final int slide_left_out=0x7f040005;
        public static final int slide_right_in=0x7f040006;
        public static final int slide_right_out=0x7f040007;
        public static final int umeng_socialize_fade_in=0x7f040008;
        public static final int umeng_socialize_fade_out=0x7f040009;
        public static final int umeng_socialize_shareboard_animation_in=0x7f04000a;
        public static final int umeng_socialize_shareboard_animation_out=0x7f04000b;
        public static final int umeng_socialize_slide_in_from_bottom=0x7f04000c;
        public static final int umeng_socialize_slide_out_from_bottom=0x7f04000d;
        public static final int voice_from_icon=0x7f04000e;
        public static final int voice_to_icon=0x7f04000f;
    }
    public static final class attr {
        public static final int border_inside_color=0x7f010015;
        public static final int border_outside_color=0x7f010016;
        public static final int border_thickness=0x7f010014;
        public static final int matProg_barColor=0x7f01000b;
        public static final int matProg_barSpinCycleTime=0x7f01000f;
        public static final int matProg_barWidth=0x7f010012;
        public static final int matProg_circleRadius=0x7f010010;
        public static final int matProg_fillRadius=0x7f010011;
        public static final int matProg_linearProgress=0x7f010013;
        public static final int matProg_progressIndeterminate=0x7f01000a;
        public static final int matProg_rimColor=0x7f01000c;
        public static final int matProg_rimWidth=0x7f01000d;
        public static final int matProg_spinSpeed=0x7f01000e;
        public static final int numberProgressBarStyle=0x7f010021;
        public static final int progress_current=0x7f010017;
        public static final int progress_max=0x7f010018;
        public static final int progress_reached_bar_height=0x7f01001b;
        public static final int progress_reached_color=0x7f01001a;
        public static final int progress_text_color=0x7f01001e;
        public static final int progress_text_offset=0x7f01001f;
        public static final int progress_text_size=0x7f01001d;
        public static final int progress_text_visibility=0x7f010020;
        public static final int progress_unreached_bar_height=0x7f01001c;
        public static final int progress_unreached_color=0x7f010019;
        public static final int rv_alpha=0x7f010000;
        public static final int rv_centered=0x7f010005;
        public static final int rv_color=0x7f010004;
        public static final int rv_framerate=0x7f010001;
        public static final int rv_rippleDuration=0x7f010002;
        public static final int rv_ripplePadding=0x7f010007;
        public static final int rv_type=0x7f010006;
        public static final int rv_zoom=0x7f010008;
        public static final int rv_zoomDuration=0x7f010003;
        public static final int rv_zoomScale=0x7f010009;
    }
    public static final class color {
        public static final int color_000000=0x7f060007;
        public static final int color_00000000=0x7f06000b;
        public static final int color_12161E=0x7f06001e;
        public static final int color_277DB2=0x7f06001c;
        public static final int color_37b1ff=0x7f06001b;
        public static final int color_3a3e49=0x7f060015;
        public static final int color_40000000=0x7f06000c;
        public static final int color_666666=0x7f060008;
        public static final int color_76530f=0x7f060003;
        public static final int color_808080=0x7f060016;
        public static final int color_999999=0x7f060009;
        public static final int color_EFEFEF=0x7f06001f;
        public static final int color_all=0x7f060004;
        public static final int color_black=0x7f06000f;
        public static final int color_blue=0x7f060011;
        public static final int color_blue2=0x7f060012;
        public static final int color_blue3=0x7f060013;
        public static final int color_blue_text=0x7f06001d;
        public static final int color_bule=0x7f060000;
        public static final int color_bule2=0x7f060001;
        public static final int color_bule3=0x7f060002;
        public static final int color_dddddd=0x7f06000a;
        public static final int color_f1f1f1=0x7f060014;
        public static final int color_ff0000=0x7f06000d;
        public static final int color_ff9000=0x7f06000e;
        public static final int color_gray=0x7f060010;
        public static final int color_gray1=0x7f060017;
        public static final int color_gray3=0x7f060018;
        public static final int color_gray4=0x7f060019;
        public static final int color_gray5=0x7f06001a;
        public static final int color_green=0x7f060022;
        public static final int color_regist1=0x7f060020;
        public static final int color_regist2=0x7f060021;
        public static final int color_white=0x7f060005;
        public static final int color_white4=0x7f060006;
        public static final int umeng_socialize_color_group=0x7f060024;
        public static final int umeng_socialize_comments_bg=0x7f060023;
        public static final int umeng_socialize_divider=0x7f060027;
        public static final int umeng_socialize_edit_bg=0x7f06002e;
        public static final int umeng_socialize_grid_divider_line=0x7f06002f;
        public static final int umeng_socialize_list_item_bgcolor=0x7f060026;
        public static final int umeng_socialize_list_item_textcolor=0x7f060025;
        public static final int umeng_socialize_text_friends_list=0x7f06002a;
        public static final int umeng_socialize_text_share_content=0x7f06002b;
        public static final int umeng_socialize_text_time=0x7f060028;
        public static final int umeng_socialize_text_title=0x7f060029;
        public static final int umeng_socialize_text_ucenter=0x7f06002d;
        public static final int umeng_socialize_ucenter_bg=0x7f06002c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int alphabet_size=0x7f070002;
        public static final int umeng_socialize_pad_window_height=0x7f070003;
        public static final int umeng_socialize_pad_window_width=0x7f070004;
    }
    public static final class drawable {
        public static final int accomplish_watch_icon=0x7f020000;
        public static final int add_custom_btn_no_select=0x7f020001;
        public static final int add_custom_btn_select=0x7f020002;
        public static final int agent_call_car=0x7f020003;
        public static final int agent_check_img=0x7f020004;
        public static final int agent_small_img=0x7f020005;
        public static final int agree_protocol_icon=0x7f020006;
        public static final int amp1=0x7f020007;
        public static final int amp2=0x7f020008;
        public static final int amp3=0x7f020009;
        public static final int amp4=0x7f02000a;
        public static final int amp5=0x7f02000b;
        public static final int amp6=0x7f02000c;
        public static final int amp7=0x7f02000d;
        public static final int area_select_bg=0x7f02000e;
        public static final int area_select_icon=0x7f02000f;
        public static final int area_top=0x7f020010;
        public static final int arrow_to_down=0x7f020011;
        public static final int audio_select_bg=0x7f020012;
        public static final int audio_select_color=0x7f020013;
        public static final int bank_arrow=0x7f020014;
        public static final int bank_list_item_select_bg=0x7f020015;
        public static final int bg_setting=0x7f020016;
        public static final int bg_setting2=0x7f020017;
        public static final int bg_setting3=0x7f020018;
        public static final int blue_arrows=0x7f020019;
        public static final int blue_btn_selector=0x7f02001a;
        public static final int blue_text_bg_shape=0x7f02001b;
        public static final int btn_select_bg=0x7f02001c;
        public static final int btn_style_alert_dialog_background=0x7f02001d;
        public static final int btn_style_alert_dialog_button=0x7f02001e;
        public static final int btn_style_alert_dialog_button_normal=0x7f02001f;
        public static final int btn_style_alert_dialog_button_pressed=0x7f020020;
        public static final int btn_style_alert_dialog_cancel=0x7f020021;
        public static final int btn_style_alert_dialog_cancel_normal=0x7f020022;
        public static final int btn_style_alert_dialog_special=0x7f020023;
        public static final int btn_style_alert_dialog_special_normal=0x7f020024;
        public static final int btn_style_alert_dialog_special_pressed=0x7f020025;
        public static final int bubble_background=0x7f020026;
        public static final int bubble_backgroundf=0x7f020027;
        public static final int bubble_backgroundn=0x7f020028;
        public static final int call_broker_icon=0x7f020029;
        public static final int call_car_dialog_icon=0x7f02002a;
        public static final int call_car_icon=0x7f02002b;
        public static final int call_nearcar=0x7f02002c;
        public static final int cancel_orders_icon=0x7f02002d;
        public static final int cancel_select_bg=0x7f02002e;
        public static final int cancle_img=0x7f02002f;
        public static final int chat_black_bg=0x7f020030;
        public static final int chat_button_arrow=0x7f020031;
        public static final int chat_call=0x7f020032;
        public static final int chat_cancle_img=0x7f020033;
        public static final int chat_checkbok_select_bg=0x7f020034;
        public static final int chat_driver_choose_area=0x7f020035;
        public static final int chat_driver_choose_area_up=0x7f020036;
        public static final int chat_life_icon=0x7f020037;
        public static final int chat_more_icon=0x7f020038;
        public static final int chat_photo_icon=0x7f020039;
        public static final int chat_right_icon=0x7f02003a;
        public static final int chat_tip_bg=0x7f02003b;
        public static final int chat_white_bg=0x7f02003c;
        public static final int chatfrom_bg_normal_android=0x7f02003d;
        public static final int chatfrom_voice_playing_f1=0x7f02003e;
        public static final int chatfrom_voice_playing_f2=0x7f02003f;
        public static final int chatfrom_voice_playing_f3=0x7f020040;
        public static final int chatto_bg_normal=0x7f020041;
        public static final int chatto_voice_playing_f1=0x7f020042;
        public static final int chatto_voice_playing_f2=0x7f020043;
        public static final int chatto_voice_playing_f3=0x7f020044;
        public static final int check_no_pass_bg=0x7f020045;
        public static final int check_no_pass_bg_1=0x7f020046;
        public static final int check_no_pass_bg_2=0x7f020047;
        public static final int check_no_pass_bg_3=0x7f020048;
        public static final int checkbox_register_style=0x7f020049;
        public static final int client_icon=0x7f02004a;
        public static final int client_unread_message_icon=0x7f02004b;
        public static final int commission_blue=0x7f02004c;
        public static final int commission_gary=0x7f02004d;
        public static final int commission_left=0x7f02004e;
        public static final int commission_select=0x7f02004f;
        public static final int commission_selected=0x7f020050;
        public static final int custom_chat_choosed_bg=0x7f020051;
        public static final int custom_chat_not_choose_bg=0x7f020052;
        public static final int customer_detail_modify=0x7f020053;
        public static final int customer_detail_take=0x7f020054;
        public static final int default_16img=0x7f020055;
        public static final int default_head_img=0x7f020056;
        public static final int default_headpic=0x7f020057;
        public static final int defaultpic=0x7f020058;
        public static final int delete_selector=0x7f020059;
        public static final int determine_select_bg=0x7f02005a;
        public static final int dialog_btn_select_bg=0x7f02005b;
        public static final int disagree_protocol_icon=0x7f02005c;
        public static final int driver_full=0x7f02005d;
        public static final int driver_pageone=0x7f02005e;
        public static final int driver_pageone_press=0x7f02005f;
        public static final int driver_small_img=0x7f020060;
        public static final int driver_unfull=0x7f020061;
        public static final int dropdown_anim_1=0x7f020062;
        public static final int dropdown_anim_10=0x7f020063;
        public static final int dropdown_anim_11=0x7f020064;
        public static final int dropdown_anim_12=0x7f020065;
        public static final int dropdown_anim_13=0x7f020066;
        public static final int dropdown_anim_14=0x7f020067;
        public static final int dropdown_anim_15=0x7f020068;
        public static final int dropdown_anim_16=0x7f020069;
        public static final int dropdown_anim_17=0x7f02006a;
        public static final int dropdown_anim_18=0x7f02006b;
        public static final int dropdown_anim_19=0x7f02006c;
        public static final int dropdown_anim_2=0x7f02006d;
        public static final int dropdown_anim_20=0x7f02006e;
        public static final int dropdown_anim_21=0x7f02006f;
        public static final int dropdown_anim_22=0x7f020070;
        public static final int dropdown_anim_23=0x7f020071;
        public static final int dropdown_anim_24=0x7f020072;
        public static final int dropdown_anim_25=0x7f020073;
        public static final int dropdown_anim_26=0x7f020074;
        public static final int dropdown_anim_27=0x7f020075;
        public static final int dropdown_anim_28=0x7f020076;
        public static final int dropdown_anim_29=0x7f020077;
        public static final int dropdown_anim_3=0x7f020078;
        public static final int dropdown_anim_30=0x7f020079;
        public static final int dropdown_anim_31=0x7f02007a;
        public static final int dropdown_anim_32=0x7f02007b;
        public static final int dropdown_anim_33=0x7f02007c;
        public static final int dropdown_anim_34=0x7f02007d;
        public static final int dropdown_anim_35=0x7f02007e;
        public static final int dropdown_anim_36=0x7f02007f;
        public static final int dropdown_anim_4=0x7f020080;
        public static final int dropdown_anim_5=0x7f020081;
        public static final int dropdown_anim_6=0x7f020082;
        public static final int dropdown_anim_7=0x7f020083;
        public static final int dropdown_anim_8=0x7f020084;
        public static final int dropdown_anim_9=0x7f020085;
        public static final int dujiayouhui=0x7f020086;
        public static final int emotionstore_progresscancelbtn=0x7f020087;
        public static final int evaluation=0x7f020088;
        public static final int finish=0x7f020089;
        public static final int group_item_guide_icon=0x7f02008a;
        public static final int group_mumber_icon=0x7f02008b;
        public static final int group_state_icon=0x7f02008c;
        public static final int hang_up=0x7f02008d;
        public static final int head_image=0x7f02008e;
        public static final int house_tag=0x7f02008f;
        public static final int ic_launcher=0x7f020090;
        public static final int icon_back=0x7f020091;
        public static final int icon_calculator=0x7f020092;
        public static final int icon_car=0x7f020093;
        public static final int icon_close_guide=0x7f020094;
        public static final int icon_download=0x7f020095;
        public static final int icon_houses_list=0x7f020096;
        public static final int icon_index=0x7f020097;
        public static final int icon_new=0x7f020098;
        public static final int icon_new_servermessage=0x7f020099;
        public static final int icon_recommend=0x7f02009a;
        public static final int icon_server_message=0x7f02009b;
        public static final int icon_show_server_item=0x7f02009c;
        public static final int icon_title_message=0x7f02009d;
        public static final int icon_title_more=0x7f02009e;
        public static final int identity_icon=0x7f02009f;
        public static final int identity_logo_icon=0x7f0200a0;
        public static final int image_return=0x7f0200a1;
        public static final int intr_1=0x7f0200a2;
        public static final int intr_2=0x7f0200a3;
        public static final int intr_3=0x7f0200a4;
        public static final int intr_4=0x7f0200a5;
        public static final int intr_5=0x7f0200a6;
        public static final int keybroad=0x7f0200a7;
        public static final int list_item_select_bg=0x7f0200a8;
        public static final int list_item_select_bg_white=0x7f0200a9;
        public static final int list_open_arrow=0x7f0200aa;
        public static final int login_edit_normal=0x7f0200ab;
        public static final int logo_icon=0x7f0200ac;
        public static final int main_call_broker=0x7f0200ad;
        public static final int main_call_broker_gray=0x7f0200ae;
        public static final int main_call_car=0x7f0200af;
        public static final int main_call_car_gray=0x7f0200b0;
        public static final int main_property_detail=0x7f0200b1;
        public static final int main_property_detail_gray=0x7f0200b2;
        public static final int map_gprs=0x7f0200b3;
        public static final int map_hour_icon=0x7f0200b4;
        public static final int map_hour_press_icon=0x7f0200b5;
        public static final int mass_message_icon=0x7f0200b6;
        public static final int more=0x7f0200b7;
        public static final int more_page_icon=0x7f0200b8;
        public static final int my_account_img=0x7f0200b9;
        public static final int my_car_img=0x7f0200ba;
        public static final int my_custom_img=0x7f0200bb;
        public static final int my_opinion_img=0x7f0200bc;
        public static final int my_settings_img=0x7f0200bd;
        public static final int near_car_no_select=0x7f0200be;
        public static final int near_car_select=0x7f0200bf;
        public static final int nearby_car_check=0x7f0200c0;
        public static final int next=0x7f0200c1;
        public static final int no_call=0x7f0200c2;
        public static final int no_property=0x7f0200c3;
        public static final int open_key_icon=0x7f0200c4;
        public static final int opinion_bg=0x7f0200c5;
        public static final int over_orders_icon=0x7f0200c6;
        public static final int page_witch_1=0x7f0200c7;
        public static final int page_witch_2=0x7f0200c8;
        public static final int pen=0x7f0200c9;
        public static final int pic_default=0x7f0200ca;
        public static final int pointe_map=0x7f0200cb;
        public static final int popup=0x7f0200cc;
        public static final int progress_small=0x7f0200cd;
        public static final int progress_small_icon=0x7f0200ce;
        public static final int qq=0x7f0200cf;
        public static final int qq_weibo=0x7f0200d0;
        public static final int qq_zone=0x7f0200d1;
        public static final int rating_bar=0x7f0200d2;
        public static final int rcd_cancel_icon=0x7f0200d3;
        public static final int refresh_arrow=0x7f0200d4;
        public static final int regist_agent_bg=0x7f0200d5;
        public static final int return_back=0x7f0200d6;
        public static final int right_shadow=0x7f0200d7;
        public static final int round_style_shape=0x7f0200d8;
        public static final int round_text_shape=0x7f0200d9;
        public static final int sale_bg=0x7f0200da;
        public static final int sale_da_icon=0x7f0200db;
        public static final int sale_xiao_icon=0x7f0200dc;
        public static final int search_bar_edit_normal=0x7f0200dd;
        public static final int search_bar_icon_normal=0x7f0200de;
        public static final int search_cancel=0x7f0200df;
        public static final int search_clear_normal=0x7f0200e0;
        public static final int search_clear_pressed=0x7f0200e1;
        public static final int search_edittext=0x7f0200e2;
        public static final int search_gradient=0x7f0200e3;
        public static final int search_search=0x7f0200e4;
        public static final int search_tag=0x7f0200e5;
        public static final int send_message_to_nearcar=0x7f0200e6;
        public static final int server_message_select_bg=0x7f0200e7;
        public static final int set_car=0x7f0200e8;
        public static final int set_car_blue=0x7f0200e9;
        public static final int set_headimg=0x7f0200ea;
        public static final int setting_account=0x7f0200eb;
        public static final int setting_account_blue=0x7f0200ec;
        public static final int setting_account_gray=0x7f0200ed;
        public static final int setting_broke=0x7f0200ee;
        public static final int setting_broke_blue=0x7f0200ef;
        public static final int setting_broke_gray=0x7f0200f0;
        public static final int setting_car=0x7f0200f1;
        public static final int setting_car_blue=0x7f0200f2;
        public static final int setting_car_gray=0x7f0200f3;
        public static final int setting_choose=0x7f0200f4;
        public static final int setting_choose_blue=0x7f0200f5;
        public static final int setting_choose_gray=0x7f0200f6;
        public static final int setting_collection=0x7f0200f7;
        public static final int setting_collection_blue=0x7f0200f8;
        public static final int setting_collection_gray=0x7f0200f9;
        public static final int setting_friends=0x7f0200fa;
        public static final int setting_friends_blue=0x7f0200fb;
        public static final int setting_friends_gray=0x7f0200fc;
        public static final int setting_gerenxinxi=0x7f0200fd;
        public static final int setting_lishidingdan=0x7f0200fe;
        public static final int setting_lishidingdan_blue=0x7f0200ff;
        public static final int setting_lishidingdan_gray=0x7f020100;
        public static final int setting_more=0x7f020101;
        public static final int setting_more_2=0x7f020102;
        public static final int setting_more_press=0x7f020103;
        public static final int setting_more_press_2=0x7f020104;
        public static final int setting_myaccount_blue=0x7f020105;
        public static final int setting_myaccount_gray=0x7f020106;
        public static final int setting_mycar_blue=0x7f020107;
        public static final int setting_mycar_gray=0x7f020108;
        public static final int setting_mycustomer=0x7f020109;
        public static final int setting_mycustomer_blue=0x7f02010a;
        public static final int setting_mycustomer_gray=0x7f02010b;
        public static final int setting_mysetting_blue=0x7f02010c;
        public static final int setting_mysetting_gray=0x7f02010d;
        public static final int setting_person=0x7f02010e;
        public static final int setting_person_2=0x7f02010f;
        public static final int setting_person_press=0x7f020110;
        public static final int setting_person_press_2=0x7f020111;
        public static final int setting_record=0x7f020112;
        public static final int setting_record_blue=0x7f020113;
        public static final int setting_record_gray=0x7f020114;
        public static final int setting_report=0x7f020115;
        public static final int setting_report_blue=0x7f020116;
        public static final int setting_report_gerenxinxi_blue=0x7f020117;
        public static final int setting_report_gerenxinxi_gray=0x7f020118;
        public static final int setting_report_gray=0x7f020119;
        public static final int setting_search=0x7f02011a;
        public static final int setting_search_blue=0x7f02011b;
        public static final int setting_search_gray=0x7f02011c;
        public static final int setting_set=0x7f02011d;
        public static final int setting_setting_blue=0x7f02011e;
        public static final int setting_setting_gray=0x7f02011f;
        public static final int setting_shouye=0x7f020120;
        public static final int setting_shouye_1=0x7f020121;
        public static final int setting_shouye_2=0x7f020122;
        public static final int setting_shouye_press=0x7f020123;
        public static final int setting_shouye_press_1=0x7f020124;
        public static final int setting_shouye_press_2=0x7f020125;
        public static final int setting_wenda=0x7f020126;
        public static final int setting_wenda_2=0x7f020127;
        public static final int setting_wenda_press=0x7f020128;
        public static final int setting_wenda_press_1=0x7f020129;
        public static final int setting_wenda_press_2=0x7f02012a;
        public static final int setting_wodepingjia_blue=0x7f02012b;
        public static final int setting_wodepinjia=0x7f02012c;
        public static final int setting_wodepinjia_gray=0x7f02012d;
        public static final int shape=0x7f02012e;
        public static final int shape_area_button=0x7f02012f;
        public static final int shape_black=0x7f020130;
        public static final int shape_blue=0x7f020131;
        public static final int shape_commission=0x7f020132;
        public static final int shape_discount=0x7f020133;
        public static final int shape_edit_search=0x7f020134;
        public static final int shape_gray=0x7f020135;
        public static final int shape_house_item=0x7f020136;
        public static final int shape_property_detail=0x7f020137;
        public static final int shape_search_edittext=0x7f020138;
        public static final int shouyeditu=0x7f020139;
        public static final int show_customlist_bnt_no_select=0x7f02013a;
        public static final int show_customlist_bnt_select=0x7f02013b;
        public static final int show_head_toast_bg=0x7f02013c;
        public static final int show_hourse=0x7f02013d;
        public static final int sidebar_background=0x7f02013e;
        public static final int small_map_hour_icon=0x7f02013f;
        public static final int small_map_hour_press_icon=0x7f020140;
        public static final int star1=0x7f020141;
        public static final int star2=0x7f020142;
        public static final int start_bg=0x7f020143;
        public static final int start_orders_icon=0x7f020144;
        public static final int super_identity=0x7f020145;
        public static final int tab_chat_icon=0x7f020146;
        public static final int tab_chat_press_icon=0x7f020147;
        public static final int tab_client_normal=0x7f020148;
        public static final int tab_client_press=0x7f020149;
        public static final int tab_icon_1=0x7f02014a;
        public static final int tab_icon_2=0x7f02014b;
        public static final int tab_icon_3=0x7f02014c;
        public static final int tab_icon_4=0x7f02014d;
        public static final int tab_icon_5=0x7f02014e;
        public static final int tab_icon_6=0x7f02014f;
        public static final int tab_message_icon=0x7f020150;
        public static final int tab_message_press_icon=0x7f020151;
        public static final int tab_more=0x7f020152;
        public static final int tab_more_press=0x7f020153;
        public static final int tab_person=0x7f020154;
        public static final int tab_person_press=0x7f020155;
        public static final int tab_shouye=0x7f020156;
        public static final int tab_shouye_press=0x7f020157;
        public static final int tab_txt_select_color=0x7f020158;
        public static final int tab_wenda=0x7f020159;
        public static final int tab_wenda_press=0x7f02015a;
        public static final int tag=0x7f02015b;
        public static final int test_icon_1=0x7f02015c;
        public static final int title_icon=0x7f02015d;
        public static final int title_logo_icon=0x7f02015e;
        public static final int tuijiankehu=0x7f02015f;
        public static final int umeng_socialize_action_back=0x7f020160;
        public static final int umeng_socialize_action_back_normal=0x7f020161;
        public static final int umeng_socialize_action_back_selected=0x7f020162;
        public static final int umeng_socialize_at_button=0x7f020163;
        public static final int umeng_socialize_at_normal=0x7f020164;
        public static final int umeng_socialize_at_selected=0x7f020165;
        public static final int umeng_socialize_bind_bg=0x7f020166;
        public static final int umeng_socialize_button_blue=0x7f020167;
        public static final int umeng_socialize_button_grey=0x7f020168;
        public static final int umeng_socialize_button_grey_blue=0x7f020169;
        public static final int umeng_socialize_button_login=0x7f02016a;
        public static final int umeng_socialize_button_login_normal=0x7f02016b;
        public static final int umeng_socialize_button_login_pressed=0x7f02016c;
        public static final int umeng_socialize_button_red=0x7f02016d;
        public static final int umeng_socialize_button_red_blue=0x7f02016e;
        public static final int umeng_socialize_button_white=0x7f02016f;
        public static final int umeng_socialize_button_white_blue=0x7f020170;
        public static final int umeng_socialize_default_avatar=0x7f020171;
        public static final int umeng_socialize_douban_off=0x7f020172;
        public static final int umeng_socialize_douban_on=0x7f020173;
        public static final int umeng_socialize_facebook=0x7f020174;
        public static final int umeng_socialize_fetch_image=0x7f020175;
        public static final int umeng_socialize_follow_check=0x7f020176;
        public static final int umeng_socialize_follow_off=0x7f020177;
        public static final int umeng_socialize_follow_on=0x7f020178;
        public static final int umeng_socialize_google=0x7f020179;
        public static final int umeng_socialize_light_bar_bg=0x7f02017a;
        public static final int umeng_socialize_light_bar_bg_pad=0x7f02017b;
        public static final int umeng_socialize_location_ic=0x7f02017c;
        public static final int umeng_socialize_location_off=0x7f02017d;
        public static final int umeng_socialize_location_on=0x7f02017e;
        public static final int umeng_socialize_nav_bar_bg=0x7f02017f;
        public static final int umeng_socialize_nav_bar_bg_pad=0x7f020180;
        public static final int umeng_socialize_oauth_check=0x7f020181;
        public static final int umeng_socialize_oauth_check_off=0x7f020182;
        public static final int umeng_socialize_oauth_check_on=0x7f020183;
        public static final int umeng_socialize_qq_off=0x7f020184;
        public static final int umeng_socialize_qq_on=0x7f020185;
        public static final int umeng_socialize_qzone_off=0x7f020186;
        public static final int umeng_socialize_qzone_on=0x7f020187;
        public static final int umeng_socialize_refersh=0x7f020188;
        public static final int umeng_socialize_renren_off=0x7f020189;
        public static final int umeng_socialize_renren_on=0x7f02018a;
        public static final int umeng_socialize_search_icon=0x7f02018b;
        public static final int umeng_socialize_shape_solid_black=0x7f02018c;
        public static final int umeng_socialize_shape_solid_grey=0x7f02018d;
        public static final int umeng_socialize_share_music=0x7f02018e;
        public static final int umeng_socialize_share_pic=0x7f02018f;
        public static final int umeng_socialize_share_to_button=0x7f020190;
        public static final int umeng_socialize_share_transparent_corner=0x7f020191;
        public static final int umeng_socialize_share_video=0x7f020192;
        public static final int umeng_socialize_shareboard_item_background=0x7f020193;
        public static final int umeng_socialize_sidebar_normal=0x7f020194;
        public static final int umeng_socialize_sidebar_selected=0x7f020195;
        public static final int umeng_socialize_sidebar_selector=0x7f020196;
        public static final int umeng_socialize_sina_off=0x7f020197;
        public static final int umeng_socialize_sina_on=0x7f020198;
        public static final int umeng_socialize_title_back_bt=0x7f020199;
        public static final int umeng_socialize_title_back_bt_normal=0x7f02019a;
        public static final int umeng_socialize_title_back_bt_selected=0x7f02019b;
        public static final int umeng_socialize_title_right_bt=0x7f02019c;
        public static final int umeng_socialize_title_right_bt_normal=0x7f02019d;
        public static final int umeng_socialize_title_right_bt_selected=0x7f02019e;
        public static final int umeng_socialize_title_tab_button_left=0x7f02019f;
        public static final int umeng_socialize_title_tab_button_right=0x7f0201a0;
        public static final int umeng_socialize_title_tab_left_normal=0x7f0201a1;
        public static final int umeng_socialize_title_tab_left_pressed=0x7f0201a2;
        public static final int umeng_socialize_title_tab_right_normal=0x7f0201a3;
        public static final int umeng_socialize_title_tab_right_pressed=0x7f0201a4;
        public static final int umeng_socialize_twitter=0x7f0201a5;
        public static final int umeng_socialize_tx_off=0x7f0201a6;
        public static final int umeng_socialize_tx_on=0x7f0201a7;
        public static final int umeng_socialize_wechat=0x7f0201a8;
        public static final int umeng_socialize_wechat_gray=0x7f0201a9;
        public static final int umeng_socialize_window_shadow_pad=0x7f0201aa;
        public static final int umeng_socialize_wxcircle=0x7f0201ab;
        public static final int umeng_socialize_wxcircle_gray=0x7f0201ac;
        public static final int umeng_socialize_x_button=0x7f0201ad;
        public static final int unread_message_icon=0x7f0201ae;
        public static final int update_message=0x7f0201af;
        public static final int upload_ok_icon=0x7f0201b0;
        public static final int voice_img=0x7f0201b1;
        public static final int voice_rcd_btn_nor=0x7f0201b2;
        public static final int voice_rcd_btn_pressed=0x7f0201b3;
        public static final int voice_rcd_cancel_bg=0x7f0201b4;
        public static final int voice_rcd_cancel_bg_focused=0x7f0201b5;
        public static final int voice_rcd_hint=0x7f0201b6;
        public static final int voice_rcd_hint_bg=0x7f0201b7;
        public static final int voice_to_short=0x7f0201b8;
        public static final int weibo=0x7f0201b9;
        public static final int weixin_friend=0x7f0201ba;
        public static final int weixin_zone=0x7f0201bb;
        public static final int white_select_bg=0x7f0201bc;
        public static final int xiang_sang_icon=0x7f0201bd;
        public static final int xiang_xia_icon=0x7f0201be;
        public static final int yangzhengma_bg=0x7f0201bf;
    }
    public static final class id {
        public static final int account_back=0x7f0a01c8;
        public static final int account_person_setting_name=0x7f0a01cb;
        public static final int account_roundImageView1=0x7f0a01ca;
        public static final int account_title=0x7f0a01c9;
        public static final int action_settings=0x7f0a02db;
        public static final int ad_item_v=0x7f0a0017;
        public static final int add_custom_btn=0x7f0a0121;
        public static final int add_custom_info=0x7f0a0039;
        public static final int add_custom_info_layout=0x7f0a0038;
        public static final int add_custom_layout=0x7f0a0125;
        public static final int add_custom_name=0x7f0a0036;
        public static final int add_custom_phone=0x7f0a0037;
        public static final int add_customer_layout=0x7f0a0035;
        public static final int addressbook_loading=0x7f0a0073;
        public static final int agent_call_car=0x7f0a0023;
        public static final int agent_chatObjectListview_linearlayout=0x7f0a0024;
        public static final int agent_chat_head_img=0x7f0a0021;
        public static final int agent_chat_head_linearlayout=0x7f0a0020;
        public static final int agent_chat_main_relativelayout=0x7f0a001d;
        public static final int agent_chat_title_and_list_relativelayout=0x7f0a001e;
        public static final int agent_chat_obj_name=0x7f0a0022;
        public static final int agent_empty=0x7f0a0027;
        public static final int agent_empty_login=0x7f0a0028;
        public static final int agent_no_chatobj=0x7f0a0026;
        public static final int agent_relativeChat=0x7f0a001b;
        public static final int agent_to_people_relativelayout=0x7f0a001f;
        public static final int agree_law_btn=0x7f0a0034;
        public static final int all_title_layout=0x7f0a01fa;
        public static final int apartment_broker_layout=0x7f0a0183;
        public static final int apartment_broker_view=0x7f0a0186;
        public static final int apartment_call_broker=0x7f0a0185;
        public static final int apartment_call_broker_layout=0x7f0a0184;
        public static final int apartment_call_car=0x7f0a0188;
        public static final int apartment_call_car_layout=0x7f0a0187;
        public static final int apartment_detail_image=0x7f0a004e;
        public static final int apartment_detail_layout=0x7f0a004d;
        public static final int apartment_detail_list=0x7f0a0052;
        public static final int apartment_detail_name=0x7f0a004f;
        public static final int apartment_detail_size=0x7f0a0051;
        public static final int apartment_detail_title=0x7f0a0053;
        public static final int apartment_detail_type=0x7f0a0050;
        public static final int apartment_image=0x7f0a0055;
        public static final int apartment_layout_01=0x7f0a0168;
        public static final int apartment_layout_02=0x7f0a0169;
        public static final int apartment_layout_03=0x7f0a016a;
        public static final int apartment_name=0x7f0a0056;
        public static final int apartment_rlayout=0x7f0a0054;
        public static final int apartment_size=0x7f0a0058;
        public static final int apartment_type=0x7f0a0057;
        public static final int app_title=0x7f0a003f;
        public static final int apply_agent_name=0x7f0a005a;
        public static final int apply_agent_number=0x7f0a005b;
        public static final int apply_info_layout=0x7f0a0059;
        public static final int area_button=0x7f0a0239;
        public static final int area_search_layout=0x7f0a0237;
        public static final int area_search_layout_list=0x7f0a0194;
        public static final int area_title=0x7f0a0097;
        public static final int back_upload_ok=0x7f0a0060;
        public static final int band_card_textview=0x7f0a0011;
        public static final int bank_list=0x7f0a006a;
        public static final int bank_number=0x7f0a01d1;
        public static final int bank_text=0x7f0a01cf;
        public static final int bank_textview=0x7f0a00e5;
        public static final int bound_bank_card=0x7f0a01d0;
        public static final int bound_bank_card_commit=0x7f0a006f;
        public static final int btnCallCar=0x7f0a01bd;
        public static final int btnCancel=0x7f0a00a1;
        public static final int btnDetermine=0x7f0a00a2;
        public static final int btnGetYan=0x7f0a0235;
        public static final int btnSend=0x7f0a00bb;
        public static final int btnTouchAudio=0x7f0a00b8;
        public static final int btnUPdate=0x7f0a02d2;
        public static final int btnWichdrawDeposit=0x7f0a0014;
        public static final int btn_cancel=0x7f0a00eb;
        public static final int btn_login=0x7f0a01b5;
        public static final int btn_pick_photo=0x7f0a0251;
        public static final int btn_take_photo=0x7f0a0250;
        public static final int building_basic_info_category=0x7f0a0082;
        public static final int building_basic_info_category_layout=0x7f0a0081;
        public static final int building_basic_info_developers=0x7f0a0090;
        public static final int building_basic_info_developers_layout=0x7f0a008f;
        public static final int building_basic_info_greening_rate=0x7f0a008a;
        public static final int building_basic_info_greening_rate_layout=0x7f0a0089;
        public static final int building_basic_info_household_number=0x7f0a0086;
        public static final int building_basic_info_household_number_layout=0x7f0a0085;
        public static final int building_basic_info_life=0x7f0a008e;
        public static final int building_basic_info_life_layout=0x7f0a008d;
        public static final int building_basic_info_opening_time=0x7f0a0096;
        public static final int building_basic_info_opening_time_layout=0x7f0a0095;
        public static final int building_basic_info_parking_space=0x7f0a008c;
        public static final int building_basic_info_parking_space_layout=0x7f0a008b;
        public static final int building_basic_info_property_charges=0x7f0a0094;
        public static final int building_basic_info_property_charges_layout=0x7f0a0093;
        public static final int building_basic_info_property_company=0x7f0a0092;
        public static final int building_basic_info_property_company_layout=0x7f0a0091;
        public static final int building_basic_info_status=0x7f0a0084;
        public static final int building_basic_info_status_layout=0x7f0a0083;
        public static final int building_basic_info_type=0x7f0a0080;
        public static final int building_basic_info_type_layout=0x7f0a007f;
        public static final int building_basic_info_volume_ratio=0x7f0a0088;
        public static final int building_basic_info_volume_ratio_layout=0x7f0a0087;
        public static final int building_introduction=0x7f0a0182;
        public static final int button1=0x7f0a01ac;
        public static final int button_list_commission=0x7f0a019a;
        public static final int button_list_commission_layout=0x7f0a0199;
        public static final int calculator_img=0x7f0a0277;
        public static final int callTipImage=0x7f0a0099;
        public static final int call_driver=0x7f0a01f7;
        public static final int calltiprl=0x7f0a0098;
        public static final int camera_preview=0x7f0a0285;
        public static final int cancle=0x7f0a0134;
        public static final int car_and_tele=0x7f0a0110;
        public static final int car_number_textview=0x7f0a0111;
        public static final int catalog=0x7f0a0075;
        public static final int cbLoopViewPager=0x7f0a01aa;
        public static final int change_bound_bank_card=0x7f0a01d2;
        public static final int chatObjectListview=0x7f0a0025;
        public static final int chatObjectListview_linearlayout=0x7f0a0117;
        public static final int chat_btn_area_title=0x7f0a00bc;
        public static final int chat_call_user=0x7f0a0141;
        public static final int chat_cancel_order=0x7f0a0140;
        public static final int chat_dialog_cancel=0x7f0a00c2;
        public static final int chat_dialog_close=0x7f0a00be;
        public static final int chat_dialog_content=0x7f0a00c0;
        public static final int chat_dialog_layout=0x7f0a00bd;
        public static final int chat_dialog_sure=0x7f0a00c1;
        public static final int chat_dialog_title=0x7f0a00bf;
        public static final int chat_driver_button_area=0x7f0a00c8;
        public static final int chat_driver_destination=0x7f0a00c6;
        public static final int chat_driver_destination_title=0x7f0a00c5;
        public static final int chat_driver_grid=0x7f0a00a7;
        public static final int chat_driver_layout=0x7f0a00cb;
        public static final int chat_driver_search=0x7f0a00c9;
        public static final int chat_list=0x7f0a00ce;
        public static final int chat_list_layout=0x7f0a00ca;
        public static final int chat_main_layout=0x7f0a013b;
        public static final int chat_name_textview=0x7f0a0113;
        public static final int chat_property_layout=0x7f0a00de;
        public static final int chat_property_list=0x7f0a00d1;
        public static final int chat_property_name=0x7f0a00df;
        public static final int chat_property_size=0x7f0a00cf;
        public static final int chat_property_view=0x7f0a00d0;
        public static final int chat_shuxing_textview=0x7f0a0114;
        public static final int chat_talk_layout=0x7f0a00b4;
        public static final int chat_voiceandtext_linear=0x7f0a00ad;
        public static final int checkBox=0x7f0a00d3;
        public static final int checkBox_bearby=0x7f0a01ea;
        public static final int check_all_apartment=0x7f0a017d;
        public static final int check_bg_layout=0x7f0a002e;
        public static final int check_commission_detail=0x7f0a0179;
        public static final int check_no_pass_textview=0x7f0a002f;
        public static final int chepai_rel=0x7f0a021d;
        public static final int choose_area_title=0x7f0a00e2;
        public static final int choose_area_up=0x7f0a00e3;
        public static final int city=0x7f0a021a;
        public static final int city_title=0x7f0a0219;
        public static final int commission_detail_house_name=0x7f0a00f2;
        public static final int commission_detail_housing_resources=0x7f0a00f7;
        public static final int commission_detail_housing_resources_layout=0x7f0a00f6;
        public static final int commission_detail_price=0x7f0a00f5;
        public static final int commission_detail_price_layout=0x7f0a00f4;
        public static final int commission_detail_validity_period=0x7f0a00f9;
        public static final int commission_detail_validity_period_layout=0x7f0a00f8;
        public static final int commission_hourses_avg_price=0x7f0a00f3;
        public static final int commission_housing_resources=0x7f0a00ed;
        public static final int commission_layout_01=0x7f0a00ef;
        public static final int commission_layout_02=0x7f0a00f0;
        public static final int commission_layout_03=0x7f0a00f1;
        public static final int commission_note_content_layout=0x7f0a00fb;
        public static final int commission_note_rule=0x7f0a0101;
        public static final int commission_note_rule_layout=0x7f0a0100;
        public static final int commission_note_settlement=0x7f0a00ff;
        public static final int commission_note_settlement_layout=0x7f0a00fe;
        public static final int commission_note_take=0x7f0a00fd;
        public static final int commission_note_take_layout=0x7f0a00fc;
        public static final int commission_note_title_layout=0x7f0a00fa;
        public static final int commission_price=0x7f0a00ec;
        public static final int commission_recommend_customers_layout=0x7f0a0102;
        public static final int commission_validity_period=0x7f0a00ee;
        public static final int container_view=0x7f0a01b7;
        public static final int country_lvcountry=0x7f0a0070;
        public static final int course_classify_layout=0x7f0a0135;
        public static final int course_classify_listview=0x7f0a0137;
        public static final int course_item_title=0x7f0a0139;
        public static final int custom_cancle_car=0x7f0a0116;
        public static final int custom_chat_head_img=0x7f0a010c;
        public static final int custom_chat_head_linearlayout=0x7f0a010b;
        public static final int custom_chat_main_relativelayout=0x7f0a0109;
        public static final int custom_chat_message_listview=0x7f0a00b1;
        public static final int custom_chat_sure=0x7f0a00c3;
        public static final int custom_chat_title_small_img=0x7f0a010d;
        public static final int custom_empty=0x7f0a0119;
        public static final int custom_empty_login=0x7f0a011a;
        public static final int custom_name_textview=0x7f0a013f;
        public static final int custom_no_chatobj=0x7f0a0118;
        public static final int custom_show_group_state=0x7f0a0115;
        public static final int custom_show_tip=0x7f0a00b0;
        public static final int custom_show_tip_layout=0x7f0a00af;
        public static final int custom_to_people_relativelayout=0x7f0a010a;
        public static final int customer_detail_head_img=0x7f0a0128;
        public static final int customer_detail_head_line=0x7f0a012a;
        public static final int customer_detail_main_layout=0x7f0a0127;
        public static final int customer_detail_modify=0x7f0a012b;
        public static final int customer_detail_property_name=0x7f0a007e;
        public static final int customer_detail_record_layout=0x7f0a007b;
        public static final int customer_detail_record_list=0x7f0a0131;
        public static final int customer_detail_record_text=0x7f0a007d;
        public static final int customer_detail_record_time=0x7f0a007c;
        public static final int customer_detail_record_title=0x7f0a0130;
        public static final int customer_detail_take=0x7f0a012d;
        public static final int customer_detail_take_text=0x7f0a012e;
        public static final int customer_detail_title_layout=0x7f0a0126;
        public static final int customer_detail_top_line=0x7f0a012f;
        public static final int customer_detail_user_name=0x7f0a0129;
        public static final int customer_detail_user_phone=0x7f0a012c;
        public static final int customer_list_layout=0x7f0a01e6;
        public static final int customer_listview_item_layout_head_img=0x7f0a011c;
        public static final int customer_listview_item_layout_small_img=0x7f0a011d;
        public static final int del_re=0x7f0a02d6;
        public static final int detail_name=0x7f0a01d7;
        public static final int detail_phone=0x7f0a01d8;
        public static final int detail_purpose=0x7f0a01da;
        public static final int detail_time=0x7f0a01d9;
        public static final int dialog=0x7f0a0071;
        public static final int dialog_layout=0x7f0a024f;
        public static final int dialog_view=0x7f0a01af;
        public static final int disagree_law_btn=0x7f0a0033;
        public static final int dot_group=0x7f0a019d;
        public static final int doubleRipple=0x7f0a0002;
        public static final int driver_chat_layout=0x7f0a0108;
        public static final int driver_distance=0x7f0a01f0;
        public static final int driver_groupName_textview=0x7f0a013d;
        public static final int driver_line=0x7f0a01ed;
        public static final int driver_location=0x7f0a01f2;
        public static final int driver_name=0x7f0a01ec;
        public static final int driver_phone=0x7f0a01ee;
        public static final int driver_qun_icon=0x7f0a013c;
        public static final int driver_show_tip_layout=0x7f0a00cc;
        public static final int editEmail=0x7f0a0231;
        public static final int editMessage=0x7f0a00b9;
        public static final int editPassword1=0x7f0a022f;
        public static final int editPassword2=0x7f0a0230;
        public static final int editPhoneNum=0x7f0a0233;
        public static final int editText=0x7f0a00ea;
        public static final int editUserName=0x7f0a022e;
        public static final int editYanCode=0x7f0a0234;
        public static final int email=0x7f0a021f;
        public static final int email_or_carplate=0x7f0a021e;
        public static final int fan_upload_btn=0x7f0a005f;
        public static final int fd_newpassword_txt=0x7f0a0147;
        public static final int fd_phonenumber_txt=0x7f0a0143;
        public static final int fd_sure_btn=0x7f0a0148;
        public static final int fd_yanzhengma_btn=0x7f0a0145;
        public static final int fd_yanzhengma_txt=0x7f0a0144;
        public static final int filter_edit=0x7f0a0238;
        public static final int filter_edit_list=0x7f0a0195;
        public static final int frameLayout=0x7f0a01a3;
        public static final int front_upload_ok=0x7f0a005d;
        public static final int get_money_detail_datetime=0x7f0a014b;
        public static final int get_money_detail_housename=0x7f0a014c;
        public static final int get_money_detail_money=0x7f0a014d;
        public static final int get_remaining_money=0x7f0a01d3;
        public static final int grid_main=0x7f0a00e4;
        public static final int gridview_apartment_layout_diagram=0x7f0a017f;
        public static final int groupName_textview=0x7f0a010f;
        public static final int group_headimg_layout=0x7f0a0159;
        public static final int group_imageAudio=0x7f0a015e;
        public static final int group_imageUnreadMessage=0x7f0a0161;
        public static final int group_member_gridview=0x7f0a0165;
        public static final int group_member_image=0x7f0a0163;
        public static final int group_member_name=0x7f0a0164;
        public static final int group_name_layout=0x7f0a0162;
        public static final int group_name_textview=0x7f0a015c;
        public static final int group_pb_sending=0x7f0a0160;
        public static final int group_pic_content=0x7f0a0153;
        public static final int group_pic_head_layout=0x7f0a014f;
        public static final int group_pic_name=0x7f0a0152;
        public static final int group_pic_name_layout=0x7f0a0151;
        public static final int group_pic_roundImageView=0x7f0a0150;
        public static final int group_relativeAudio=0x7f0a015d;
        public static final int group_roundImageView=0x7f0a015a;
        public static final int group_textAudioTime=0x7f0a015f;
        public static final int group_text_content=0x7f0a0158;
        public static final int group_text_head_layout=0x7f0a0154;
        public static final int group_text_name=0x7f0a0157;
        public static final int group_text_name_layout=0x7f0a0156;
        public static final int group_text_roundImageView=0x7f0a0155;
        public static final int group_voice_name_layout=0x7f0a015b;
        public static final int gview=0x7f0a0257;
        public static final int hangupBtn=0x7f0a009e;
        public static final int hangupll=0x7f0a009d;
        public static final int has_no_data=0x7f0a01db;
        public static final int header=0x7f0a02a7;
        public static final int house_detail_item_tag1=0x7f0a0172;
        public static final int house_detail_item_tag2=0x7f0a0173;
        public static final int house_detail_item_tag3=0x7f0a0174;
        public static final int house_detail_tag_layout=0x7f0a0171;
        public static final int house_list_item_addr=0x7f0a018e;
        public static final int house_list_item_commission=0x7f0a018d;
        public static final int house_list_item_favorable=0x7f0a018b;
        public static final int house_list_item_image=0x7f0a0189;
        public static final int house_list_item_name=0x7f0a018a;
        public static final int house_list_item_price=0x7f0a018c;
        public static final int house_list_item_tag1=0x7f0a0190;
        public static final int house_list_item_tag2=0x7f0a0191;
        public static final int house_list_item_tag3=0x7f0a0192;
        public static final int house_showpic_indicator_layout=0x7f0a016d;
        public static final int house_showpic_indicator_linear=0x7f0a016e;
        public static final int house_showpic_layout=0x7f0a016b;
        public static final int identity_card_back=0x7f0a0061;
        public static final int identity_card_front=0x7f0a005e;
        public static final int ima_close=0x7f0a0253;
        public static final int ima_title=0x7f0a0252;
        public static final int imageAdPrice=0x7f0a0149;
        public static final int imageAudio=0x7f0a00a9;
        public static final int imageBack=0x7f0a019e;
        public static final int imageButton1=0x7f0a003c;
        public static final int imageButton2=0x7f0a0040;
        public static final int imageCancel=0x7f0a0225;
        public static final int imageChatMore=0x7f0a00dd;
        public static final int imageDef=0x7f0a01a6;
        public static final int imageGuide=0x7f0a00b2;
        public static final int imageGuideIcon=0x7f0a0136;
        public static final int imageHead=0x7f0a00db;
        public static final int imageIdentity=0x7f0a01e9;
        public static final int imageIndex=0x7f0a026c;
        public static final int imageLocation=0x7f0a00a6;
        public static final int imageLocation_view=0x7f0a01bc;
        public static final int imageMapHourIcon=0x7f0a01bf;
        public static final int imageMapHourIconSale=0x7f0a01be;
        public static final int imageMapSwitch=0x7f0a0193;
        public static final int imageRound=0x7f0a027b;
        public static final int imageUnreadMessage=0x7f0a00ac;
        public static final int imageView=0x7f0a0132;
        public static final int imageView1=0x7f0a01c6;
        public static final int image_setting=0x7f0a014e;
        public static final int image_upload_cancle=0x7f0a01a9;
        public static final int image_upload_save=0x7f0a01a8;
        public static final int img1=0x7f0a02d5;
        public static final int img_download=0x7f0a019f;
        public static final int importSwicth=0x7f0a00b6;
        public static final int invisible=0x7f0a0005;
        public static final int law_info_layout=0x7f0a0030;
        public static final int layout_house_commission=0x7f0a0178;
        public static final int layout_house_detail_apartmentimg=0x7f0a017c;
        public static final int layout_house_detail_basic1=0x7f0a017a;
        public static final int layout_house_detail_basic2=0x7f0a017b;
        public static final int layout_house_detail_gridView=0x7f0a017e;
        public static final int layout_house_detail_introduction=0x7f0a0180;
        public static final int layout_house_detail_introduction_text=0x7f0a0181;
        public static final int lin1=0x7f0a01b9;
        public static final int lin2=0x7f0a01b8;
        public static final int linearBankName=0x7f0a006d;
        public static final int linearCallCar=0x7f0a01bb;
        public static final int linearCenterBg=0x7f0a0203;
        public static final int linearClientOrdersManage=0x7f0a00d4;
        public static final int linearCommentToast=0x7f0a00e7;
        public static final int linearHourseSynopsis=0x7f0a01a0;
        public static final int linearInfo=0x7f0a00b5;
        public static final int linearListView=0x7f0a00d2;
        public static final int linearNewVersion=0x7f0a02ce;
        public static final int linearNoData=0x7f0a0007;
        public static final int linearNumHourse=0x7f0a004c;
        public static final int linearOrdersManage=0x7f0a00d6;
        public static final int linearOtherView=0x7f0a0254;
        public static final int linearState=0x7f0a000a;
        public static final int linearText=0x7f0a00b7;
        public static final int linearTitle=0x7f0a001c;
        public static final int list=0x7f0a01c3;
        public static final int listView=0x7f0a0299;
        public static final int list_house_tag_layout=0x7f0a018f;
        public static final int listview=0x7f0a0009;
        public static final int loPageTurningPoint=0x7f0a01ab;
        public static final int load=0x7f0a022d;
        public static final int login_new_users=0x7f0a01b4;
        public static final int login_username=0x7f0a01b1;
        public static final int mCheckBox=0x7f0a0065;
        public static final int mNumberProgressBar=0x7f0a02cb;
        public static final int mainLayout=0x7f0a01b6;
        public static final int main_radio=0x7f0a027d;
        public static final int map_bubbleText=0x7f0a01c2;
        public static final int map_bubblebtn=0x7f0a01c1;
        public static final int map_search_layout=0x7f0a01ba;
        public static final int mapview=0x7f0a00a4;
        public static final int mass_calls_listview=0x7f0a00a3;
        public static final int menusetting_bg=0x7f0a0255;
        public static final int message_img=0x7f0a0273;
        public static final int mingpian_upload_btn=0x7f0a0062;
        public static final int money_from_custom_listview=0x7f0a01dc;
        public static final int money_text=0x7f0a01cc;
        public static final int money_textview=0x7f0a0013;
        public static final int msg_show_relative_voice=0x7f0a0142;
        public static final int my_account_img=0x7f0a020b;
        public static final int my_account_layout=0x7f0a020a;
        public static final int my_car_img=0x7f0a0207;
        public static final int my_car_layout=0x7f0a0206;
        public static final int my_custom_img=0x7f0a0209;
        public static final int my_custom_layout=0x7f0a0208;
        public static final int my_opinion_img=0x7f0a020d;
        public static final int my_opinion_layout=0x7f0a020c;
        public static final int my_recommend_custom_listview=0x7f0a01e7;
        public static final int my_settings_img=0x7f0a020f;
        public static final int my_setttings_layout=0x7f0a020e;
        public static final int mycar_date=0x7f0a01e1;
        public static final int mycar_evaluation=0x7f0a01e4;
        public static final int mycar_list=0x7f0a01df;
        public static final int mycar_list_empty=0x7f0a01e0;
        public static final int mycar_list_layout1=0x7f0a01dd;
        public static final int mycar_list_layout2=0x7f0a01de;
        public static final int mycar_name=0x7f0a01e2;
        public static final int mycar_plate=0x7f0a01e3;
        public static final int mycar_unevaluation=0x7f0a01e5;
        public static final int nearcar_infowindow_layout_01=0x7f0a01eb;
        public static final int nearcar_infowindow_layout_02=0x7f0a01ef;
        public static final int nearcar_infowindow_layout_03=0x7f0a01f1;
        public static final int nearcar_infowindow_layout_04=0x7f0a01f3;
        public static final int next_step=0x7f0a0236;
        public static final int no_call_linear=0x7f0a0106;
        public static final int no_custom_layout=0x7f0a01e8;
        public static final int no_server_message=0x7f0a01c4;
        public static final int nocalltext=0x7f0a0107;
        public static final int noservermessagetext=0x7f0a01c5;
        public static final int ok=0x7f0a0133;
        public static final int open_record_known=0x7f0a01f9;
        public static final int operate_layout1=0x7f0a01f4;
        public static final int operate_layout2=0x7f0a01f6;
        public static final int opinion_custom=0x7f0a0000;
        public static final int opinion_item_custom_content_textview=0x7f0a0200;
        public static final int opinion_item_custom_datetime_textview=0x7f0a01ff;
        public static final int opinion_item_server_content_textview=0x7f0a0202;
        public static final int opinion_item_server_datetime_textview=0x7f0a0201;
        public static final int opinion_operate_edit=0x7f0a01fd;
        public static final int opinion_operate_layout=0x7f0a01fb;
        public static final int opinion_operate_send=0x7f0a01fe;
        public static final int opinion_server=0x7f0a0001;
        public static final int opinion_show_listview=0x7f0a01fc;
        public static final int other_text_msg=0x7f0a00e1;
        public static final int pager=0x7f0a019c;
        public static final int part1_layout=0x7f0a00c4;
        public static final int part2_layout=0x7f0a00c7;
        public static final int password_one=0x7f0a0049;
        public static final int password_one_two=0x7f0a004a;
        public static final int password_two=0x7f0a004b;
        public static final int pb_sending=0x7f0a00ab;
        public static final int person_center_name=0x7f0a0256;
        public static final int person_setting_name=0x7f0a0212;
        public static final int personal_center_img=0x7f0a0204;
        public static final int personal_center_username=0x7f0a0205;
        public static final int phone=0x7f0a0217;
        public static final int photoimageView=0x7f0a01a4;
        public static final int post_card=0x7f0a0064;
        public static final int post_card_upload_ok=0x7f0a0063;
        public static final int progress=0x7f0a022c;
        public static final int progressBar=0x7f0a01a7;
        public static final int progressBar1=0x7f0a00e0;
        public static final int progress_bar_parent=0x7f0a02b1;
        public static final int property_horizon_listview=0x7f0a023b;
        public static final int property_id=0x7f0a023f;
        public static final int property_layout=0x7f0a023d;
        public static final int property_layout_call_broker=0x7f0a024b;
        public static final int property_layout_call_car=0x7f0a024d;
        public static final int property_layout_detail=0x7f0a0248;
        public static final int property_lineone=0x7f0a024a;
        public static final int property_list=0x7f0a023c;
        public static final int property_list_tag=0x7f0a023a;
        public static final int property_name=0x7f0a023e;
        public static final int protocol_content_webview=0x7f0a0266;
        public static final int protocol_tip_show=0x7f0a0066;
        public static final int psetting_show_name=0x7f0a0213;
        public static final int pull_to_refresh_head=0x7f0a0229;
        public static final int pull_to_refresh_load_progress=0x7f0a01ad;
        public static final int pull_to_refresh_loadmore_text=0x7f0a01ae;
        public static final int purchaseCalculator=0x7f0a0276;
        public static final int qun_icon=0x7f0a010e;
        public static final int radio_button0=0x7f0a027e;
        public static final int radio_button1=0x7f0a027f;
        public static final int radio_button2=0x7f0a0280;
        public static final int radio_button3=0x7f0a0281;
        public static final int ratingbar=0x7f0a00e9;
        public static final int rcChat_popup=0x7f0a0029;
        public static final int rc_show_datetime=0x7f0a001a;
        public static final int rc_show_name=0x7f0a0018;
        public static final int rc_show_phone=0x7f0a0019;
        public static final int reason_layout=0x7f0a0068;
        public static final int reason_text=0x7f0a0069;
        public static final int recomand_img=0x7f0a0271;
        public static final int recommend_custom_listview=0x7f0a0124;
        public static final int rectangle=0x7f0a0003;
        public static final int refreshLinear=0x7f0a022a;
        public static final int regist_agent_layout=0x7f0a002a;
        public static final int regist_bg=0x7f0a002d;
        public static final int regist_bg_layout=0x7f0a002b;
        public static final int regist_sure=0x7f0a0232;
        public static final int relativeAudio=0x7f0a00a8;
        public static final int relativeChatInfo=0x7f0a011b;
        public static final int relativeCitySelect=0x7f0a0218;
        public static final int relativeGroupInfo=0x7f0a011e;
        public static final int relativeIdentity=0x7f0a026f;
        public static final int relativeImageHead=0x7f0a00da;
        public static final int relativeImportView=0x7f0a00b3;
        public static final int relativeMessage=0x7f0a0272;
        public static final int relativeProgress=0x7f0a01a5;
        public static final int relativeRecommend=0x7f0a0270;
        public static final int relativeRefreshLayout=0x7f0a022b;
        public static final int relativeTab=0x7f0a027c;
        public static final int relativeUnreadMessage=0x7f0a0079;
        public static final int report_sure=0x7f0a0259;
        public static final int roundImageView1=0x7f0a0076;
        public static final int savePhone=0x7f0a02da;
        public static final int sc_img1=0x7f0a02d7;
        public static final int search_layout_01=0x7f0a0241;
        public static final int search_layout_02=0x7f0a0243;
        public static final int search_layout_03=0x7f0a0245;
        public static final int search_layout_05=0x7f0a0247;
        public static final int search_property_addr=0x7f0a0246;
        public static final int search_property_call_brokers=0x7f0a024c;
        public static final int search_property_call_car=0x7f0a024e;
        public static final int search_property_detail=0x7f0a0249;
        public static final int search_property_name=0x7f0a0242;
        public static final int search_property_price=0x7f0a0244;
        public static final int search_text=0x7f0a0298;
        public static final int section=0x7f0a0295;
        public static final int see_meoney_detail=0x7f0a01ce;
        public static final int sendPic=0x7f0a00ba;
        public static final int send_message=0x7f0a01f5;
        public static final int servermessage_content_webview=0x7f0a0031;
        public static final int servermessage_datetime_textview=0x7f0a0268;
        public static final int servermessage_textview_item=0x7f0a0274;
        public static final int servermessage_title_textview=0x7f0a0267;
        public static final int set_back=0x7f0a0211;
        public static final int set_car_img=0x7f0a0220;
        public static final int set_city_img=0x7f0a021b;
        public static final int set_head_img=0x7f0a0215;
        public static final int set_name=0x7f0a0214;
        public static final int set_password_img=0x7f0a0221;
        public static final int set_phone_rel=0x7f0a0216;
        public static final int set_report_img=0x7f0a0223;
        public static final int setting_background=0x7f0a0210;
        public static final int setting_exit=0x7f0a0224;
        public static final int setting_report=0x7f0a0258;
        public static final int setting_show_message=0x7f0a0045;
        public static final int setting_textview_message=0x7f0a0046;
        public static final int setting_textview_message2=0x7f0a0047;
        public static final int share_cancel=0x7f0a0265;
        public static final int share_layout_01=0x7f0a025a;
        public static final int share_layout_02=0x7f0a025c;
        public static final int share_layout_03=0x7f0a0260;
        public static final int share_layout_04=0x7f0a0264;
        public static final int share_layout_qq=0x7f0a025f;
        public static final int share_layout_qq_weibo=0x7f0a0263;
        public static final int share_layout_qq_zone=0x7f0a0262;
        public static final int share_layout_weixin_friend=0x7f0a025d;
        public static final int share_layout_weixin_zone=0x7f0a0261;
        public static final int share_layout_xinlang_weibo=0x7f0a025e;
        public static final int share_title=0x7f0a025b;
        public static final int show_choose_bank=0x7f0a006e;
        public static final int show_custom_btn=0x7f0a0122;
        public static final int show_custom_layout=0x7f0a0123;
        public static final int show_dialog_content=0x7f0a0104;
        public static final int show_dialog_sure=0x7f0a0105;
        public static final int show_dialog_title=0x7f0a0103;
        public static final int show_name_and_call_linearlayout=0x7f0a013e;
        public static final int show_server_mssage_img=0x7f0a0269;
        public static final int show_tip_to_driver=0x7f0a00cd;
        public static final int sidrbar=0x7f0a0072;
        public static final int simpleRipple=0x7f0a0004;
        public static final int slideBar=0x7f0a029a;
        public static final int start_regist_btn=0x7f0a002c;
        public static final int submit_add_custom_btn=0x7f0a003a;
        public static final int submit_apply_agent_btn=0x7f0a0067;
        public static final int sure_info_linearlayout=0x7f0a0032;
        public static final int swipe_container=0x7f0a0008;
        public static final int system_message_content_textView=0x7f0a026a;
        public static final int system_message_datetime_textView=0x7f0a026b;
        public static final int tab_iv_icon=0x7f0a026d;
        public static final int tab_tv_text=0x7f0a026e;
        public static final int tag_name=0x7f0a0167;
        public static final int take_photo_button=0x7f0a0286;
        public static final int tele_number_textview=0x7f0a0112;
        public static final int textAccountSize=0x7f0a01cd;
        public static final int textActionBarTitle=0x7f0a003e;
        public static final int textArge=0x7f0a0197;
        public static final int textAudioTime=0x7f0a00aa;
        public static final int textBank=0x7f0a0012;
        public static final int textBuildingName=0x7f0a01d5;
        public static final int textButton1=0x7f0a0042;
        public static final int textButton2=0x7f0a0044;
        public static final int textCamera=0x7f0a0227;
        public static final int textCancel=0x7f0a0228;
        public static final int textCanceltOrders=0x7f0a00d7;
        public static final int textCarCode=0x7f0a00e8;
        public static final int textCity=0x7f0a0196;
        public static final int textCityName=0x7f0a00e6;
        public static final int textClientCanceltOrders=0x7f0a00d5;
        public static final int textClientName=0x7f0a0077;
        public static final int textClientNum=0x7f0a0074;
        public static final int textClientUnreadMessage=0x7f0a007a;
        public static final int textCreateTime=0x7f0a02d0;
        public static final int textCurNewVersion=0x7f0a02cc;
        public static final int textDataEmpty=0x7f0a019b;
        public static final int textExplain=0x7f0a000c;
        public static final int textFileSize=0x7f0a02cf;
        public static final int textGallery=0x7f0a0226;
        public static final int textGroupMoreUnreadMsg=0x7f0a003d;
        public static final int textGroupName=0x7f0a011f;
        public static final int textGroupUnreadMessage=0x7f0a0120;
        public static final int textHourseDetail=0x7f0a0177;
        public static final int textHoursesAddress=0x7f0a0176;
        public static final int textHoursesFavorable=0x7f0a0175;
        public static final int textHoursesImage=0x7f0a016c;
        public static final int textHoursesName=0x7f0a016f;
        public static final int textHoursesPrice=0x7f0a0170;
        public static final int textHouseSize=0x7f0a01a2;
        public static final int textHouseType=0x7f0a01a1;
        public static final int textLineIcon=0x7f0a0138;
        public static final int textMapHourName=0x7f0a01c0;
        public static final int textMapOverlay=0x7f0a00a5;
        public static final int textMessageNum=0x7f0a01c7;
        public static final int textName=0x7f0a00a0;
        public static final int textNoMoreData=0x7f0a01f8;
        public static final int textOrdersChat=0x7f0a01d6;
        public static final int textOrdersState=0x7f0a0078;
        public static final int textOverOreds=0x7f0a00d9;
        public static final int textPhoneNum=0x7f0a009f;
        public static final int textPrice=0x7f0a000f;
        public static final int textPriceState=0x7f0a0010;
        public static final int textPrice_layout=0x7f0a000e;
        public static final int textProgress=0x7f0a009a;
        public static final int textShowTime=0x7f0a014a;
        public static final int textStartOrders=0x7f0a00d8;
        public static final int textState=0x7f0a000b;
        public static final int textTime=0x7f0a000d;
        public static final int textTips=0x7f0a009c;
        public static final int textTips_layout=0x7f0a009b;
        public static final int textTitle=0x7f0a0043;
        public static final int textType=0x7f0a0198;
        public static final int textUnreadMessage=0x7f0a0041;
        public static final int textUnreadMessage1=0x7f0a0282;
        public static final int textUnreadMessage2=0x7f0a0283;
        public static final int textUnreadMessage4=0x7f0a0284;
        public static final int textUnreadMessageNum=0x7f0a00dc;
        public static final int textUnreadMsg=0x7f0a013a;
        public static final int textVersion=0x7f0a027a;
        public static final int textVersionName=0x7f0a0222;
        public static final int textUPdateContent=0x7f0a02d1;
        public static final int textView1=0x7f0a02cd;
        public static final int textviewline=0x7f0a01d4;
        public static final int tipTextView=0x7f0a01b0;
        public static final int title=0x7f0a0296;
        public static final int toggleButton1=0x7f0a0015;
        public static final int txt_found_mypassword=0x7f0a01b3;
        public static final int umeng_socialize_alert_body=0x7f0a029d;
        public static final int umeng_socialize_alert_button=0x7f0a029f;
        public static final int umeng_socialize_alert_footer=0x7f0a029e;
        public static final int umeng_socialize_avatar_imv=0x7f0a028c;
        public static final int umeng_socialize_bind_cancel=0x7f0a02a6;
        public static final int umeng_socialize_bind_douban=0x7f0a02a4;
        public static final int umeng_socialize_bind_no_tip=0x7f0a02a5;
        public static final int umeng_socialize_bind_qzone=0x7f0a02a0;
        public static final int umeng_socialize_bind_renren=0x7f0a02a3;
        public static final int umeng_socialize_bind_sina=0x7f0a02a2;
        public static final int umeng_socialize_bind_tel=0x7f0a02a1;
        public static final int umeng_socialize_first_area=0x7f0a02aa;
        public static final int umeng_socialize_first_area_title=0x7f0a02a9;
        public static final int umeng_socialize_follow=0x7f0a02af;
        public static final int umeng_socialize_follow_check=0x7f0a02b0;
        public static final int umeng_socialize_follow_layout=0x7f0a02b5;
        public static final int umeng_socialize_full_alert_dialog_divider=0x7f0a02ad;
        public static final int umeng_socialize_full_alert_dialog_item_icon=0x7f0a028e;
        public static final int umeng_socialize_full_alert_dialog_item_status=0x7f0a0290;
        public static final int umeng_socialize_full_alert_dialog_item_text=0x7f0a028f;
        public static final int umeng_socialize_line_serach=0x7f0a0297;
        public static final int umeng_socialize_list_fds=0x7f0a0289;
        public static final int umeng_socialize_list_fds_root=0x7f0a028b;
        public static final int umeng_socialize_list_progress=0x7f0a028a;
        public static final int umeng_socialize_list_recently_fds_root=0x7f0a0288;
        public static final int umeng_socialize_location_ic=0x7f0a02b7;
        public static final int umeng_socialize_location_progressbar=0x7f0a02b8;
        public static final int umeng_socialize_platforms_lv=0x7f0a0293;
        public static final int umeng_socialize_platforms_lv_second=0x7f0a0294;
        public static final int umeng_socialize_post_fetch_image=0x7f0a02bf;
        public static final int umeng_socialize_progress=0x7f0a029b;
        public static final int umeng_socialize_second_area=0x7f0a02ac;
        public static final int umeng_socialize_second_area_title=0x7f0a02ab;
        public static final int umeng_socialize_share_at=0x7f0a02b9;
        public static final int umeng_socialize_share_bottom_area=0x7f0a02b4;
        public static final int umeng_socialize_share_edittext=0x7f0a02bd;
        public static final int umeng_socialize_share_info=0x7f0a0292;
        public static final int umeng_socialize_share_location=0x7f0a02b6;
        public static final int umeng_socialize_share_previewImg=0x7f0a02ba;
        public static final int umeng_socialize_share_previewImg_progressbar=0x7f0a02bc;
        public static final int umeng_socialize_share_previewImg_remove=0x7f0a02bb;
        public static final int umeng_socialize_share_root=0x7f0a02b2;
        public static final int umeng_socialize_share_titlebar=0x7f0a02b3;
        public static final int umeng_socialize_share_word_num=0x7f0a02be;
        public static final int umeng_socialize_shareboard_image=0x7f0a02c0;
        public static final int umeng_socialize_shareboard_pltform_name=0x7f0a02c1;
        public static final int umeng_socialize_spinner_img=0x7f0a02c2;
        public static final int umeng_socialize_spinner_txt=0x7f0a02c3;
        public static final int umeng_socialize_switcher=0x7f0a0287;
        public static final int umeng_socialize_text_view=0x7f0a028d;
        public static final int umeng_socialize_tipinfo=0x7f0a029c;
        public static final int umeng_socialize_title=0x7f0a0291;
        public static final int umeng_socialize_title_bar_leftBt=0x7f0a02c4;
        public static final int umeng_socialize_title_bar_middleTv=0x7f0a02c5;
        public static final int umeng_socialize_title_bar_middle_tab=0x7f0a02c6;
        public static final int umeng_socialize_title_bar_rightBt=0x7f0a02c9;
        public static final int umeng_socialize_title_bar_rightBt_progress=0x7f0a02ca;
        public static final int umeng_socialize_title_middle_left=0x7f0a02c7;
        public static final int umeng_socialize_title_middle_right=0x7f0a02c8;
        public static final int umeng_socialize_titlebar=0x7f0a02ae;
        public static final int umeng_xp_ScrollView=0x7f0a02a8;
        public static final int unread_servermessage=0x7f0a0275;
        public static final int usepassword=0x7f0a0146;
        public static final int user_bank_card_name=0x7f0a006b;
        public static final int user_bank_card_number=0x7f0a006c;
        public static final int user_password=0x7f0a01b2;
        public static final int username=0x7f0a0048;
        public static final int versionUpdate=0x7f0a0278;
        public static final int version_img=0x7f0a0279;
        public static final int view1=0x7f0a021c;
        public static final int viewShadow=0x7f0a00ae;
        public static final int viewpager=0x7f0a0166;
        public static final int visible=0x7f0a0006;
        public static final int voice_rcd_hint_loading=0x7f0a02d8;
        public static final int voice_rcd_hint_rcding=0x7f0a02d3;
        public static final int voice_rcd_hint_tooshort=0x7f0a02d9;
        public static final int volume=0x7f0a02d4;
        public static final int wait_check_layout=0x7f0a003b;
        public static final int webView=0x7f0a0016;
        public static final int widget31=0x7f0a0240;
        public static final int zheng_upload_btn=0x7f0a005c;
    }
    public static final class layout {
        public static final int account_detail_activity=0x7f030000;
        public static final int account_detail_item=0x7f030001;
        public static final int account_withdraw_deposit_activity=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_web_activity=0x7f030004;
        public static final int ad_bottom_item=0x7f030005;
        public static final int add_custom_list_item=0x7f030006;
        public static final int agent_chat_main=0x7f030007;
        public static final int agent_regist_recommend=0x7f030008;
        public static final int all_title=0x7f030009;
        public static final int all_title_txt=0x7f03000a;
        public static final int alter_dialog_edittext=0x7f03000b;
        public static final int alter_dialog_item=0x7f03000c;
        public static final int alter_dialog_texview=0x7f03000d;
        public static final int alter_dialog_update_password=0x7f03000e;
        public static final int apartment_detail=0x7f03000f;
        public static final int apartment_detail_list=0x7f030010;
        public static final int apartment_detail_title=0x7f030011;
        public static final int apartment_layout=0x7f030012;
        public static final int apply_agent_set_info_activity=0x7f030013;
        public static final int bank_listview=0x7f030014;
        public static final int bound_bank_card=0x7f030015;
        public static final int broker_customer_list_activity=0x7f030016;
        public static final int broker_customer_list_bottom_view=0x7f030017;
        public static final int broker_customer_list_item=0x7f030018;
        public static final int broker_customer_record=0x7f030019;
        public static final int building_basic_information=0x7f03001a;
        public static final int buttonview=0x7f03001b;
        public static final int call_car_dialog=0x7f03001c;
        public static final int car_receive_dialog=0x7f03001d;
        public static final int car_waitcall=0x7f03001e;
        public static final int chat_area_dialog=0x7f03001f;
        public static final int chat_audio__msg_left=0x7f030020;
        public static final int chat_audio__msg_right=0x7f030021;
        public static final int chat_base_voice_and_text=0x7f030022;
        public static final int chat_buttonview=0x7f030023;
        public static final int chat_dialog=0x7f030024;
        public static final int chat_dialog_for_custom=0x7f030025;
        public static final int chat_driver=0x7f030026;
        public static final int chat_import_view=0x7f030027;
        public static final int chat_mass_activity=0x7f030028;
        public static final int chat_property=0x7f030029;
        public static final int chat_refresh_header=0x7f03002a;
        public static final int chat_text_from=0x7f03002b;
        public static final int chat_text_to=0x7f03002c;
        public static final int choose_area_dialog=0x7f03002d;
        public static final int choose_bank_item=0x7f03002e;
        public static final int city_select_activity=0x7f03002f;
        public static final int city_select_item=0x7f030030;
        public static final int client_cancel_dialog=0x7f030031;
        public static final int comment_dialog=0x7f030032;
        public static final int commission=0x7f030033;
        public static final int commission_detail=0x7f030034;
        public static final int commit_customer_dialog=0x7f030035;
        public static final int custom_call=0x7f030036;
        public static final int custom_chat_main=0x7f030037;
        public static final int custom_chat_obj_layout=0x7f030038;
        public static final int custom_chat_title=0x7f030039;
        public static final int custom_recommend_activity=0x7f03003a;
        public static final int customer_detail=0x7f03003b;
        public static final int cut_photo_layout=0x7f03003c;
        public static final int dialog_list_item=0x7f03003d;
        public static final int dialog_more=0x7f03003e;
        public static final int dialog_more_item=0x7f03003f;
        public static final int driver_chat_activity=0x7f030040;
        public static final int found_mypassword_activity=0x7f030041;
        public static final int full_screen_ad_dialog_view=0x7f030042;
        public static final int get_money_from_custom_item=0x7f030043;
        public static final int grid_item=0x7f030044;
        public static final int group_chat_pic_layout_left=0x7f030045;
        public static final int group_chat_pic_layout_right=0x7f030046;
        public static final int group_chat_text_layout_left=0x7f030047;
        public static final int group_chat_text_layout_right=0x7f030048;
        public static final int group_chat_voice_layout_left=0x7f030049;
        public static final int group_chat_voice_layout_right=0x7f03004a;
        public static final int group_member_item=0x7f03004b;
        public static final int group_member_view=0x7f03004c;
        public static final int guidance_activity=0x7f03004d;
        public static final int horizontal_list_item=0x7f03004e;
        public static final int houses_detail_activity=0x7f03004f;
        public static final int houses_list_item=0x7f030050;
        public static final int houses_list_view=0x7f030051;
        public static final int image_browse_activity=0x7f030052;
        public static final int image_browse_or_introduction_activity=0x7f030053;
        public static final int image_detail_fragment=0x7f030054;
        public static final int image_upload_layout=0x7f030055;
        public static final int include_viewpager=0x7f030056;
        public static final int last_guide=0x7f030057;
        public static final int line=0x7f030058;
        public static final int listview_footer=0x7f030059;
        public static final int listview_header=0x7f03005a;
        public static final int loading_dialog_view=0x7f03005b;
        public static final int login_activity=0x7f03005c;
        public static final int map_call_activity=0x7f03005d;
        public static final int map_item_overlay=0x7f03005e;
        public static final int map_location_item=0x7f03005f;
        public static final int message_from_server_activity=0x7f030060;
        public static final int message_list_dialog=0x7f030061;
        public static final int message_list_item_dialog=0x7f030062;
        public static final int more_main_layout=0x7f030063;
        public static final int my_account_info=0x7f030064;
        public static final int my_broker_list_item=0x7f030065;
        public static final int my_customer_detail_activity=0x7f030066;
        public static final int mycarlist=0x7f030067;
        public static final int mycarlist_adapter=0x7f030068;
        public static final int myrecommend_customer_activity=0x7f030069;
        public static final int myy_identity_activity=0x7f03006a;
        public static final int nearby_car_item=0x7f03006b;
        public static final int nearcar_info_layout=0x7f03006c;
        public static final int no_more_data=0x7f03006d;
        public static final int open_record_dialog=0x7f03006e;
        public static final int opinion_activity=0x7f03006f;
        public static final int opinion_item_custom_layout=0x7f030070;
        public static final int opinion_item_server_layout=0x7f030071;
        public static final int personnal_center_activity=0x7f030072;
        public static final int personsetting=0x7f030073;
        public static final int photo_select_dialog_view=0x7f030074;
        public static final int pull_to_refresh=0x7f030075;
        public static final int register_activity=0x7f030076;
        public static final int register_stepone_activity=0x7f030077;
        public static final int search=0x7f030078;
        public static final int search_broker=0x7f030079;
        public static final int search_popupwindow=0x7f03007a;
        public static final int search_property=0x7f03007b;
        public static final int search_property_detail=0x7f03007c;
        public static final int select_pic_layout=0x7f03007d;
        public static final int setting_dialog=0x7f03007e;
        public static final int setting_grid_item=0x7f03007f;
        public static final int setting_report=0x7f030080;
        public static final int share=0x7f030081;
        public static final int show_protocol_activity=0x7f030082;
        public static final int show_servermessage_detail_activity=0x7f030083;
        public static final int show_system_message_item=0x7f030084;
        public static final int single_choice_item=0x7f030085;
        public static final int tab_item=0x7f030086;
        public static final int tab_user_more_activity=0x7f030087;
        public static final int tabhost_item=0x7f030088;
        public static final int take_photo_layout=0x7f030089;
        public static final int umeng_bak_at_list=0x7f03008a;
        public static final int umeng_bak_at_list_item=0x7f03008b;
        public static final int umeng_bak_platform_item_simple=0x7f03008c;
        public static final int umeng_bak_platform_selector_dialog=0x7f03008d;
        public static final int umeng_socialize_at_item=0x7f03008e;
        public static final int umeng_socialize_at_overlay=0x7f03008f;
        public static final int umeng_socialize_at_view=0x7f030090;
        public static final int umeng_socialize_base_alert_dialog=0x7f030091;
        public static final int umeng_socialize_base_alert_dialog_button=0x7f030092;
        public static final int umeng_socialize_bind_select_dialog=0x7f030093;
        public static final int umeng_socialize_composer_header=0x7f030094;
        public static final int umeng_socialize_failed_load_page=0x7f030095;
        public static final int umeng_socialize_full_alert_dialog=0x7f030096;
        public static final int umeng_socialize_full_alert_dialog_item=0x7f030097;
        public static final int umeng_socialize_full_curtain=0x7f030098;
        public static final int umeng_socialize_oauth_dialog=0x7f030099;
        public static final int umeng_socialize_post_share=0x7f03009a;
        public static final int umeng_socialize_shareboard_item=0x7f03009b;
        public static final int umeng_socialize_simple_spinner_item=0x7f03009c;
        public static final int umeng_socialize_titile_bar=0x7f03009d;
        public static final int update_progress=0x7f03009e;
        public static final int version_explnin_activity=0x7f03009f;
        public static final int voice_rcd_hint_window=0x7f0300a0;
        public static final int web_activity=0x7f0300a1;
    }
    public static final class menu {
        public static final int identity_popup_menu=0x7f0b0000;
        public static final int main=0x7f0b0001;
    }
    public static final class raw {
        public static final int call_music=0x7f050000;
        public static final int chat_info=0x7f050001;
        public static final int new_message=0x7f050002;
        public static final int new_receive_message=0x7f050003;
        public static final int new_voice=0x7f050004;
        public static final int protocol=0x7f050005;
    }
    public static final class string {
        public static final int action_settings=0x7f080002;
        public static final int app_name=0x7f080000;
        public static final int driver_distance=0x7f08002a;
        public static final int fase_login=0x7f08000b;
        public static final int found_password=0x7f080008;
        public static final int get_yanzhenma=0x7f08001b;
        public static final int hello_world=0x7f080001;
        public static final int input_email=0x7f080014;
        public static final int input_password=0x7f080010;
        public static final int input_username=0x7f08000e;
        public static final int load_full=0x7f080027;
        public static final int loadingMore=0x7f080029;
        public static final int login=0x7f08000a;
        public static final int mass_call_tip_string=0x7f080021;
        public static final int netError=0x7f080003;
        public static final int new_password=0x7f08001c;
        public static final int new_password_text=0x7f08001d;
        public static final int nextstep=0x7f08000f;
        public static final int no_call=0x7f080022;
        public static final int no_data=0x7f080028;
        public static final int no_server_message=0x7f080023;
        public static final int phonenuber_text=0x7f080018;
        public static final int phonenumber=0x7f080017;
        public static final int please_input_email=0x7f080015;
        public static final int please_password=0x7f080011;
        public static final int pull_to_refresh_pull_label=0x7f08002b;
        public static final int pull_to_refresh_refreshing_label=0x7f08002d;
        public static final int pull_to_refresh_release_label=0x7f08002c;
        public static final int pull_to_refresh_tap_label=0x7f08002e;
        public static final int register_new=0x7f080009;
        public static final int setting_name_text=0x7f08001e;
        public static final int setting_new_password=0x7f080020;
        public static final int setting_old_password=0x7f08001f;
        public static final int show_state_tip_agent=0x7f080025;
        public static final int show_state_tip_agent_from_custom=0x7f080026;
        public static final int show_state_tip_car=0x7f080024;
        public static final int sure=0x7f080016;
        public static final int sure_password=0x7f080012;
        public static final int sure_password_again=0x7f080013;
        public static final int umeng_example_home_btn_plus=0x7f08005f;
        public static final int umeng_socialize_back=0x7f080032;
        public static final int umeng_socialize_cancel_btn_str=0x7f080062;
        public static final int umeng_socialize_comment=0x7f080030;
        public static final int umeng_socialize_comment_detail=0x7f080031;
        public static final int umeng_socialize_content_hint=0x7f080061;
        public static final int umeng_socialize_friends=0x7f080034;
        public static final int umeng_socialize_img_des=0x7f080064;
        public static final int umeng_socialize_login=0x7f08003f;
        public static final int umeng_socialize_login_qq=0x7f08003e;
        public static final int umeng_socialize_msg_hor=0x7f08003a;
        public static final int umeng_socialize_msg_min=0x7f080039;
        public static final int umeng_socialize_msg_sec=0x7f080038;
        public static final int umeng_socialize_near_At=0x7f080033;
        public static final int umeng_socialize_network_break_alert=0x7f08002f;
        public static final int umeng_socialize_send=0x7f080035;
        public static final int umeng_socialize_send_btn_str=0x7f080063;
        public static final int umeng_socialize_share=0x7f080065;
        public static final int umeng_socialize_share_content=0x7f08003d;
        public static final int umeng_socialize_text_add_custom_platform=0x7f08005e;
        public static final int umeng_socialize_text_authorize=0x7f080041;
        public static final int umeng_socialize_text_choose_account=0x7f080040;
        public static final int umeng_socialize_text_comment_hint=0x7f080045;
        public static final int umeng_socialize_text_douban_key=0x7f08005b;
        public static final int umeng_socialize_text_friend_list=0x7f080046;
        public static final int umeng_socialize_text_loading_message=0x7f080055;
        public static final int umeng_socialize_text_login_fail=0x7f080044;
        public static final int umeng_socialize_text_qq_key=0x7f080058;
        public static final int umeng_socialize_text_qq_zone_key=0x7f080059;
        public static final int umeng_socialize_text_renren_key=0x7f08005a;
        public static final int umeng_socialize_text_sina_key=0x7f080057;
        public static final int umeng_socialize_text_tencent_key=0x7f080056;
        public static final int umeng_socialize_text_tencent_no_connection=0x7f080048;
        public static final int umeng_socialize_text_tencent_no_install=0x7f08004b;
        public static final int umeng_socialize_text_tencent_oauth_login_fail=0x7f080049;
        public static final int umeng_socialize_text_tencent_version_no_match=0x7f08004a;
        public static final int umeng_socialize_text_ucenter=0x7f080043;
        public static final int umeng_socialize_text_unauthorize=0x7f080042;
        public static final int umeng_socialize_text_visitor=0x7f080047;
        public static final int umeng_socialize_text_waitting=0x7f08004c;
        public static final int umeng_socialize_text_waitting_message=0x7f080054;
        public static final int umeng_socialize_text_waitting_qq=0x7f080051;
        public static final int umeng_socialize_text_waitting_qzone=0x7f080052;
        public static final int umeng_socialize_text_waitting_redirect=0x7f080053;
        public static final int umeng_socialize_text_waitting_share=0x7f080060;
        public static final int umeng_socialize_text_waitting_weixin=0x7f08004d;
        public static final int umeng_socialize_text_waitting_weixin_circle=0x7f08004e;
        public static final int umeng_socialize_text_waitting_yixin=0x7f08004f;
        public static final int umeng_socialize_text_waitting_yixin_circle=0x7f080050;
        public static final int umeng_socialize_text_weixin_circle_key=0x7f08005d;
        public static final int umeng_socialize_text_weixin_key=0x7f08005c;
        public static final int umeng_socialize_tip_blacklist=0x7f080036;
        public static final int umeng_socialize_tip_loginfailed=0x7f080037;
        public static final int umeng_socialize_ucenter_login_title_guide=0x7f08003b;
        public static final int umeng_socialize_ucenter_login_title_platform=0x7f08003c;
        public static final int user_name=0x7f080004;
        public static final int user_name_text=0x7f080005;
        public static final int user_password=0x7f080006;
        public static final int user_password_text=0x7f080007;
        public static final int username=0x7f08000c;
        public static final int username1=0x7f08000d;
        public static final int yanzhenma=0x7f080019;
        public static final int yanzhenma_text=0x7f08001a;
    }
    public static final class style {
        public static final int AnimTools=0x7f090005;
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int activityAnimation=0x7f090002;
        public static final int loading_dialog=0x7f090003;
        public static final int setting_dialog=0x7f090004;
        public static final int main_tab_bottom=0x7f090006;
        public static final int roomRatingBar=0x7f090007;
        public static final int CustomCheckboxTheme=0x7f09000a;
        public static final int Dialog_Fullscreen=0x7f09000c;
        public static final int MyDialogStyle=0x7f09000b;
        public static final int Theme_UMDefault=0x7f090015;
        public static final int Theme_UMDialog=0x7f090009;
        public static final int Translucent_NoTitle=0x7f090008;
        public static final int umeng_socialize_action_bar_item_im=0x7f09000e;
        public static final int umeng_socialize_action_bar_item_tv=0x7f09000f;
        public static final int umeng_socialize_action_bar_itemlayout=0x7f09000d;
        public static final int umeng_socialize_dialog_anim_fade=0x7f090013;
        public static final int umeng_socialize_dialog_animations=0x7f090012;
        public static final int umeng_socialize_popup_dialog=0x7f090011;
        public static final int umeng_socialize_popup_dialog_anim=0x7f090010;
        public static final int umeng_socialize_shareboard_animation=0x7f090014;
        public static final int umeng_socialize_divider=0x7f090016;
        public static final int umeng_socialize_list_item=0x7f090017;
        public static final int umeng_socialize_edit_padding=0x7f090018;
    }
    public static final class styleable {
        /** Attributes that can be used with a NumberProgressBar.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_current com.netease.sixteenhour.activity:progress_current}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_max com.netease.sixteenhour.activity:progress_max}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_reached_bar_height com.netease.sixteenhour.activity:progress_reached_bar_height}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_reached_color com.netease.sixteenhour.activity:progress_reached_color}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_text_color com.netease.sixteenhour.activity:progress_text_color}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_text_offset com.netease.sixteenhour.activity:progress_text_offset}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_text_size com.netease.sixteenhour.activity:progress_text_size}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_text_visibility com.netease.sixteenhour.activity:progress_text_visibility}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_unreached_bar_height com.netease.sixteenhour.activity:progress_unreached_bar_height}</code></td><td></td></tr>
       <tr><td><code>{@link #NumberProgressBar_progress_unreached_color com.netease.sixteenhour.activity:progress_unreached_color}</code></td><td></td></tr>
       </table>
       @see #NumberProgressBar_progress_current
       @see #NumberProgressBar_progress_max
       @see #NumberProgressBar_progress_reached_bar_height
       @see #NumberProgressBar_progress_reached_color
       @see #NumberProgressBar_progress_text_color
       @see #NumberProgressBar_progress_text_offset
       @see #NumberProgressBar_progress_text_size
       @see #NumberProgressBar_progress_text_visibility
       @see #NumberProgressBar_progress_unreached_bar_height
       @see #NumberProgressBar_progress_unreached_color
     */
        public static final int[] NumberProgressBar = {
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_current}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_current
        */
        public static final int NumberProgressBar_progress_current = 0;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_max}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_max
        */
        public static final int NumberProgressBar_progress_max = 1;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_reached_bar_height}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_reached_bar_height
        */
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_reached_color}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_reached_color
        */
        public static final int NumberProgressBar_progress_reached_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_text_color}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_text_color
        */
        public static final int NumberProgressBar_progress_text_color = 7;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_text_offset}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_text_offset
        */
        public static final int NumberProgressBar_progress_text_offset = 8;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_text_size}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_text_size
        */
        public static final int NumberProgressBar_progress_text_size = 6;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_text_visibility}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_text_visibility
        */
        public static final int NumberProgressBar_progress_text_visibility = 9;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_unreached_bar_height}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_unreached_bar_height
        */
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#progress_unreached_color}
          attribute's value can be found in the {@link #NumberProgressBar} array.
	   @attr name com.netease.sixteenhour.activity:progress_unreached_color
        */
        public static final int NumberProgressBar_progress_unreached_color = 2;
        /** Attributes that can be used with a ProgressWheel.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_barColor com.netease.sixteenhour.activity:matProg_barColor}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_barSpinCycleTime com.netease.sixteenhour.activity:matProg_barSpinCycleTime}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_barWidth com.netease.sixteenhour.activity:matProg_barWidth}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_circleRadius com.netease.sixteenhour.activity:matProg_circleRadius}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_fillRadius com.netease.sixteenhour.activity:matProg_fillRadius}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_linearProgress com.netease.sixteenhour.activity:matProg_linearProgress}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_progressIndeterminate com.netease.sixteenhour.activity:matProg_progressIndeterminate}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_rimColor com.netease.sixteenhour.activity:matProg_rimColor}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_rimWidth com.netease.sixteenhour.activity:matProg_rimWidth}</code></td><td></td></tr>
       <tr><td><code>{@link #ProgressWheel_matProg_spinSpeed com.netease.sixteenhour.activity:matProg_spinSpeed}</code></td><td></td></tr>
       </table>
       @see #ProgressWheel_matProg_barColor
       @see #ProgressWheel_matProg_barSpinCycleTime
       @see #ProgressWheel_matProg_barWidth
       @see #ProgressWheel_matProg_circleRadius
       @see #ProgressWheel_matProg_fillRadius
       @see #ProgressWheel_matProg_linearProgress
       @see #ProgressWheel_matProg_progressIndeterminate
       @see #ProgressWheel_matProg_rimColor
       @see #ProgressWheel_matProg_rimWidth
       @see #ProgressWheel_matProg_spinSpeed
     */
        public static final int[] ProgressWheel = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_barColor}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_barColor
        */
        public static final int ProgressWheel_matProg_barColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_barSpinCycleTime}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_barSpinCycleTime
        */
        public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_barWidth}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_barWidth
        */
        public static final int ProgressWheel_matProg_barWidth = 8;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_circleRadius}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_circleRadius
        */
        public static final int ProgressWheel_matProg_circleRadius = 6;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_fillRadius}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_fillRadius
        */
        public static final int ProgressWheel_matProg_fillRadius = 7;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_linearProgress}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_linearProgress
        */
        public static final int ProgressWheel_matProg_linearProgress = 9;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_progressIndeterminate}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_progressIndeterminate
        */
        public static final int ProgressWheel_matProg_progressIndeterminate = 0;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_rimColor}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_rimColor
        */
        public static final int ProgressWheel_matProg_rimColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_rimWidth}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_rimWidth
        */
        public static final int ProgressWheel_matProg_rimWidth = 3;
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#matProg_spinSpeed}
          attribute's value can be found in the {@link #ProgressWheel} array.
	   @attr name com.netease.sixteenhour.activity:matProg_spinSpeed
        */
        public static final int ProgressWheel_matProg_spinSpeed = 4;
        /** Attributes that can be used with a RippleView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #RippleView_rv_alpha com.netease.sixteenhour.activity:rv_alpha}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_centered com.netease.sixteenhour.activity:rv_centered}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_color com.netease.sixteenhour.activity:rv_color}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_framerate com.netease.sixteenhour.activity:rv_framerate}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_rippleDuration com.netease.sixteenhour.activity:rv_rippleDuration}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_ripplePadding com.netease.sixteenhour.activity:rv_ripplePadding}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_type com.netease.sixteenhour.activity:rv_type}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_zoom com.netease.sixteenhour.activity:rv_zoom}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_zoomDuration com.netease.sixteenhour.activity:rv_zoomDuration}</code></td><td></td></tr>
         <tr><td><code>{@link #RippleView_rv_zoomScale com.netease.sixteenhour.activity:rv_zoomScale}</code></td><td></td></tr>
         </table>
         @see #RippleView_rv_alpha
         @see #RippleView_rv_framerate
         @see #RippleView_rv_rippleDuration
         @see #RippleView_rv_zoomDuration
         @see #RippleView_rv_color
         @see #RippleView_rv_centered
         @see #RippleView_rv_type
         @see #RippleView_rv_ripplePadding
         @see #RippleView_rv_zoom
         @see #RippleView_rv_zoomScale
         */
        public static final int[] RippleView = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009
        };
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_alpha}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_alpha
         */
        public static final int RippleView_rv_alpha = 0;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_centered}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_centered
         */
        public static final int RippleView_rv_centered = 5;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_color}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_color
         */
        public static final int RippleView_rv_color = 4;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_framerate}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_framerate
         */
        public static final int RippleView_rv_framerate = 1;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_rippleDuration}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_rippleDuration
         */
        public static final int RippleView_rv_rippleDuration = 2;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_ripplePadding}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_ripplePadding
         */
        public static final int RippleView_rv_ripplePadding = 7;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_type}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_type
         */
        public static final int RippleView_rv_type = 6;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_zoom}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_zoom
         */
        public static final int RippleView_rv_zoom = 8;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_zoomDuration}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_zoomDuration
         */
        public static final int RippleView_rv_zoomDuration = 3;
        /**
         <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#rv_zoomScale}
         attribute's value can be found in the {@link #RippleView} array.
         @attr name com.netease.sixteenhour.activity:rv_zoomScale
         */
        public static final int RippleView_rv_zoomScale = 9;
        /**
        <p>Includes the following attributes:</p>
        <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #Themes_numberProgressBarStyle com.netease.sixteenhour.activity:numberProgressBarStyle}</code></td><td></td></tr>
        </table>
        @see #Themes_numberProgressBarStyle
      */
        public static final int[] Themes = {
            0x7f010021
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#numberProgressBarStyle}
          attribute's value can be found in the {@link #Themes} array.
	   @attr name com.netease.sixteenhour.activity:numberProgressBarStyle
        */
        public static final int Themes_numberProgressBarStyle = 0;
        /** Attributes that can be used with a roundedimageview.

           <p>Includes the following attributes:</p>

           <table>

           <colgroup align="left" />

           <colgroup align="left" />

           <tr><th>Attribute</th><th>Description</th></tr>

           <tr><td><code>{@link #roundedimageview_border_inside_color com.netease.sixteenhour.activity:border_inside_color}</code></td><td></td></tr>

           <tr><td><code>{@link #roundedimageview_border_outside_color com.netease.sixteenhour.activity:border_outside_color}</code></td><td></td></tr>

           <tr><td><code>{@link #roundedimageview_border_thickness com.netease.sixteenhour.activity:border_thickness}</code></td><td></td></tr>

           </table>

           @see #roundedimageview_border_inside_color
           @see #roundedimageview_border_outside_color
           @see #roundedimageview_border_thickness
         */
        public static final int[] roundedimageview = {
                0x7f010014, 0x7f010015, 0x7f010016
        };
        /**
        <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#border_inside_color}
        attribute's value can be found in the {@link #roundedimageview} array.
@attr name com.netease.sixteenhour.activity:border_inside_color
        */
        public static final int roundedimageview_border_inside_color = 1;
        /**
        <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#border_outside_color}
        attribute's value can be found in the {@link #roundedimageview} array.
@attr name com.netease.sixteenhour.activity:border_outside_color
        */
        public static final int roundedimageview_border_outside_color = 2;
        /**
        <p>This symbol is the offset where the {@link com.netease.sixteenhour.activity.R.attr#border_thickness}
        attribute's value can be found in the {@link #roundedimageview} array.
@attr name com.netease.sixteenhour.activity:border_thickness
        */
        public static final int roundedimageview_border_thickness = 0;
    }
}
