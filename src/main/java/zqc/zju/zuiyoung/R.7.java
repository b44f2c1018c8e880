package zqc.zju.zuiyoung;

public final class R {

	public static final class menu {
		public static final int check_in=0x7f0c0000;
		public static final int creat_class=0x7f0c0001;
		public static final int edit_info_age=0x7f0c0002;
		public static final int edit_info_home=0x7f0c0003;
		public static final int edit_info_pwd=0x7f0c0004;
		public static final int edit_info_uname=0x7f0c0005;
		public static final int msg__news=0x7f0c0006;
		public static final int msg_college=0x7f0c0007;
		public static final int msg_xuexiao=0x7f0c0008;
		public static final int myinfo=0x7f0c0009;
		public static final int senior__search2=0x7f0c000a;
		public static final int set_secrecy=0x7f0c000b;
	}

	public static final class raw {
		public static final int beep=0x7f050000;
	}

	public static final class string {
		public static final int action_settings=0x7f07000e;
		public static final int app_name=0x7f07000d;
		public static final int border_bottom=0x7f070016;
		public static final int border_top=0x7f070015;
		public static final int cancel=0x7f070002;
		public static final int cancel_install_alipay=0x7f070009;
		public static final int cancel_install_msp=0x7f070008;
		public static final int confirm_title=0x7f070000;
		public static final int content_description_icon=0x7f070003;
		public static final int download=0x7f070006;
		public static final int download_fail=0x7f070007;
		public static final int ensure=0x7f070001;
		public static final int goods_qianggou_decribe=0x7f070071;
		public static final int have_bound_phone_number=0x7f070044;
		public static final int hello_world=0x7f07000f;
		public static final int image_url=0x7f070017;
		public static final int install_alipay=0x7f07000c;
		public static final int install_msp=0x7f07000b;
		public static final int login=0x7f070012;
		public static final int menu_settings=0x7f070013;
		public static final int processing=0x7f070005;
		public static final int pull_to_refresh_footer_pull_label=0x7f070021;
		public static final int pull_to_refresh_footer_refreshing_label=0x7f070022;
		public static final int pull_to_refresh_footer_release_label=0x7f070020;
		public static final int pull_to_refresh_pull_label=0x7f07001d;
		public static final int pull_to_refresh_refreshing_label=0x7f07001f;
		public static final int pull_to_refresh_release_label=0x7f07001e;
		public static final int redo=0x7f07000a;
		public static final int refresh=0x7f070004;
		public static final int remote_call_failed=0x7f070065;
		public static final int s_register_change_password_new_pwd=0x7f070040;
		public static final int s_register_change_password_old_pwd=0x7f07003f;
		public static final int s_register_change_password_re_new_pwd=0x7f070041;
		public static final int s_register_change_password_txt1=0x7f07003e;
		public static final int save_pwd=0x7f070042;
		public static final int savepwd=0x7f07001a;
		public static final int scan_text=0x7f070028;
		public static final int searchper_job_info1=0x7f070079;
		public static final int searchper_job_info10=0x7f070082;
		public static final int searchper_job_info11=0x7f070083;
		public static final int searchper_job_info12=0x7f070084;
		public static final int searchper_job_info13=0x7f070085;
		public static final int searchper_job_info14=0x7f070086;
		public static final int searchper_job_info15=0x7f070087;
		public static final int searchper_job_info16=0x7f070088;
		public static final int searchper_job_info17=0x7f070089;
		public static final int searchper_job_info18=0x7f07008a;
		public static final int searchper_job_info19=0x7f07008b;
		public static final int searchper_job_info2=0x7f07007a;
		public static final int searchper_job_info20=0x7f07008c;
		public static final int searchper_job_info21=0x7f07008d;
		public static final int searchper_job_info3=0x7f07007b;
		public static final int searchper_job_info4=0x7f07007c;
		public static final int searchper_job_info5=0x7f07007d;
		public static final int searchper_job_info6=0x7f07007e;
		public static final int searchper_job_info7=0x7f07007f;
		public static final int searchper_job_info8=0x7f070080;
		public static final int searchper_job_info9=0x7f070081;
		public static final int sure=0x7f070010;
		public static final int title_activity_MipcaActivityCapture=0x7f07005c;
		public static final int title_activity_about_zqc=0x7f070046;
		public static final int title_activity_add_school_com=0x7f07008f;
		public static final int title_activity_bound_info=0x7f070043;
		public static final int title_activity_certified_info=0x7f070045;
		public static final int title_activity_certified_info2=0x7f07004c;
		public static final int title_activity_chagepswd=0x7f070026;
		public static final int title_activity_changeskin=0x7f070058;
		public static final int title_activity_check_in=0x7f070029;
		public static final int title_activity_creat_class=0x7f070050;
		public static final int title_activity_create_gallery=0x7f070049;
		public static final int title_activity_current_visit=0x7f070061;
		public static final int title_activity_edit_info_age=0x7f07002e;
		public static final int title_activity_edit_info_home=0x7f07002f;
		public static final int title_activity_edit_info_intro=0x7f07002b;
		public static final int title_activity_edit_info_school=0x7f07002c;
		public static final int title_activity_edit_info_sing=0x7f07002d;
		public static final int title_activity_edit_info_uname=0x7f07002a;
		public static final int title_activity_file_list=0x7f070060;
		public static final int title_activity_group_org=0x7f070090;
		public static final int title_activity_image_act=0x7f070057;
		public static final int title_activity_image_file=0x7f070056;
		public static final int title_activity_kaixue_gift=0x7f070068;
		public static final int title_activity_login=0x7f070011;
		public static final int title_activity_login_choose=0x7f070092;
		public static final int title_activity_main=0x7f070014;
		public static final int title_activity_me__main=0x7f070039;
		public static final int title_activity_message_chat=0x7f070024;
		public static final int title_activity_message_contacts=0x7f070023;
		public static final int title_activity_more_app=0x7f070032;
		public static final int title_activity_more_games=0x7f070067;
		public static final int title_activity_msg__news=0x7f070033;
		public static final int title_activity_msg_center=0x7f070030;
		public static final int title_activity_msg_class=0x7f070035;
		public static final int title_activity_msg_college=0x7f070034;
		public static final int title_activity_msg_colloge=0x7f07003c;
		public static final int title_activity_msg_diggmsg=0x7f07003b;
		public static final int title_activity_msg_news__detail=0x7f070038;
		public static final int title_activity_msg_school_detail=0x7f07008e;
		public static final int title_activity_msg_shetuan=0x7f070036;
		public static final int title_activity_msg_systemmsg=0x7f07003a;
		public static final int title_activity_msg_xuexiao=0x7f07003d;
		public static final int title_activity_msg_young=0x7f070037;
		public static final int title_activity_my__gallery__detail=0x7f07004b;
		public static final int title_activity_my_disk=0x7f07005f;
		public static final int title_activity_my_erweima=0x7f07005d;
		public static final int title_activity_my_gallery=0x7f070048;
		public static final int title_activity_my_group=0x7f070031;
		public static final int title_activity_my_image=0x7f07004a;
		public static final int title_activity_myhome=0x7f070018;
		public static final int title_activity_myinfo=0x7f07001b;
		public static final int title_activity_myschool=0x7f070019;
		public static final int title_activity_nearby_map=0x7f07005e;
		public static final int title_activity_order_all=0x7f070066;
		public static final int title_activity_q_goods=0x7f07006f;
		public static final int title_activity_qiuzhi_jobdes=0x7f07005a;
		public static final int title_activity_qiuzhi_local=0x7f07005b;
		public static final int title_activity_qiuzhi_shixi=0x7f070059;
		public static final int title_activity_qunzu_create=0x7f070064;
		public static final int title_activity_qunzu_info=0x7f070062;
		public static final int title_activity_qunzu_photo=0x7f070063;
		public static final int title_activity_rank_des=0x7f07006e;
		public static final int title_activity_rank_list=0x7f07006d;
		public static final int title_activity_school_center1=0x7f070069;
		public static final int title_activity_school_center2=0x7f07006a;
		public static final int title_activity_school_center3=0x7f07006b;
		public static final int title_activity_school_center4=0x7f07006c;
		public static final int title_activity_search2=0x7f070027;
		public static final int title_activity_search__by_mms=0x7f07004e;
		public static final int title_activity_search__nearby=0x7f07004f;
		public static final int title_activity_search_job=0x7f070076;
		public static final int title_activity_search_job_info=0x7f070078;
		public static final int title_activity_search_per=0x7f070075;
		public static final int title_activity_search_resume=0x7f070077;
		public static final int title_activity_senior__search2=0x7f07004d;
		public static final int title_activity_sent_huodong=0x7f070053;
		public static final int title_activity_sent_wrw=0x7f070052;
		public static final int title_activity_set_secrecy=0x7f070047;
		public static final int title_activity_setting=0x7f070025;
		public static final int title_activity_time_table=0x7f070051;
		public static final int title_activity_time_table_info=0x7f070054;
		public static final int title_activity_user_info=0x7f070055;
		public static final int title_activity_userweibo=0x7f07001c;
		public static final int title_activity_vote_add=0x7f070074;
		public static final int title_activity_vote_detail=0x7f070073;
		public static final int title_activity_vote_main=0x7f070072;
		public static final int title_activity_weibo_share=0x7f070091;
		public static final int title_activity_zhuce_mail=0x7f070070;
	}

	public static final class style {
		public static final int AlertDialog=0x7f080002;
		public static final int AnimBottom=0x7f080003;
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
		public static final int ButtonBar=0x7f080015;
		public static final int ButtonBarButton=0x7f080016;
		public static final int ChoicePreferenceButton=0x7f08000c;
		public static final int CustomWindowTitleBackground=0x7f08001e;
		public static final int Cyan=0x7f080008;
		public static final int EditText_Normal=0x7f080019;
		public static final int FullScreenDialog=0x7f080017;
		public static final int FullscreenActionBarStyle=0x7f08001d;
		public static final int FullscreenTheme=0x7f080014;
		public static final int MMFontTipInList=0x7f08000e;
		public static final int MMFontTitleInList=0x7f08000d;
		public static final int MMFriendListItem=0x7f08000a;
		public static final int MMListCatalog=0x7f08000b;
		public static final int MMListItem=0x7f080009;
		public static final int MyDialog=0x7f080005;
		public static final int PopupAnimation=0x7f080004;
		public static final int Transparent=0x7f08001a;
		public static final int Transparent1=0x7f08001b;
		public static final int activityTitlebar=0x7f08001f;
		public static final int dialog=0x7f080010;
		public static final int footbar=0x7f080006;
		public static final int layout_wrap=0x7f08001c;
		public static final int loaddialog=0x7f080013;
		public static final int main_footbar_radio=0x7f080007;
		public static final int style2=0x7f080012;
		public static final int text_marquee=0x7f080018;
		public static final int theme_dialog=0x7f08000f;
		public static final int titleFont=0x7f080011;
	}

	public static final class styleable {
		public static final int[] ButtonBarContainerTheme={
			0x7f010002, 0x7f010003
		};
		public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
		public static final int ButtonBarContainerTheme_buttonBarStyle=0;
		public static final int[] CircleFlowIndicator={
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
			0x7f01000d
		};
		public static final int CircleFlowIndicator_activeColor=0;
		public static final int CircleFlowIndicator_activeRadius=8;
		public static final int CircleFlowIndicator_activeType=6;
		public static final int CircleFlowIndicator_centered=3;
		public static final int CircleFlowIndicator_circleSeparation=7;
		public static final int CircleFlowIndicator_fadeOut=4;
		public static final int CircleFlowIndicator_inactiveColor=1;
		public static final int CircleFlowIndicator_inactiveType=5;
		public static final int CircleFlowIndicator_radius=2;
		public static final int[] EditTextWithClearButton={
			0x7f010000, 0x7f010001
		};
		public static final int EditTextWithClearButton_clearButtonDrawable=0;
		public static final int EditTextWithClearButton_clearButtonOffset=1;
		public static final int[] ViewFlow={
			0x7f010004
		};
		public static final int ViewFlow_sidebuffer=0;
	}
}
