/*
 * Holds process-wide session state: screen size, login identity and tokens, role, name and icon,
 * settings flags, unread counters and check-in data, all read and written through plain accessors.
 * onCreate publishes the instance in the static glob and installs CrashHandler. Other code reads
 * state through AppData.glob, which is null before that point. Two helpers check network
 * connectivity and decode bitmaps from resources.
 */
package zqc.zju.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;

/**
 * 得到全局变量
 */
public class AppData extends Application {

	/**
	 * Assigned only in onCreate and stays null until the Application instance is created.
	 */
	public static AppData glob; // 全局实例
	/**
	 * Both dimensions stay zero until their setters are called; nothing here measures the screen.
	 */
	private int viewwidth; // 当前屏幕宽度
	private int viewheight; // 当前屏幕高度

	private String uid;
	private String oauth_token;
	private String oauth_token_secret;
	private int myrole;
	private String name;
	private String icon;

	/**
	 * Push defaults to on, as does the guanggao flag.
	 */
	private boolean isonoffservice = true; // 是否开启推送
	private boolean isguanggao = true;

	public static final boolean DEBUG = false; // 调试模式
	
	/**
	 * A host without a scheme, unlike MALL_URL, which has one and ends in a slash.
	 */
	public static final String SITE_URL = "www.campusnet.example";
	public static final String MALL_URL = "http://mall.campusnet.example/";
	
	/**
	 * Null until setCacheDir_m supplies a path.
	 */
	private String cachedir;

	/**
	 * Unread counters are kept as strings that start at 0 and are stored exactly as given, with no
	 * parsing or checks.
	 */
	private String unread_notify = "0";
	private String unread_digg = "0";
	private String unread_atme = "0";
	private String unread_comment = "0";
	private String unread_message = "0";
	private String new_folower_count = "0";
	private String unread_news = "0";
	private String unread_class = "0";
	private String unread_school_affiche = "0"; // 校内招聘
	private String unread_public_affiche = "0"; // 公开招聘
	private String unread_total = "0";
	private int ischeckin = 0;
	private boolean isnotification = false;
	private String checkinDays = "0";
	private String checkinTotalDays = "0";
	private boolean islocation = false;
	/**
	 * Static and initially null, and kept apart from the glob instance.
	 */
	public static String sessionid = null;
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setMyrole(int myrole) {
		this.myrole = myrole;
	}

	public int getMyrole() {
		return myrole;
	}

	public String getMyName() {
		return name;
	}

	public void SetMyName(String name) {
		this.name = name;
	}

	public String getMyIcon() {
		return icon;
	}

	public void SetMyIcon(String icon) {
		this.icon = icon;
	}

	public void setOnOffService(boolean isonoffservice) {
		this.isonoffservice = isonoffservice;
	}

	public boolean getOnOffService() {
		return isonoffservice;
	}

	public int getViewWidth() {
		return viewwidth;
	}

	public int getViewHeight() {
		return viewheight;
	}

	public void setViewWidth(int viewwidth) {
		this.viewwidth = viewwidth;
	}

	public void setViewHeight(int viewheight) {
		this.viewheight = viewheight;
	}
	public void setCacheDir_m(String cachedir) {
		this.cachedir = cachedir;
	}

	public String getCacheDir_m() {
		return cachedir;
	}
	public void setGuanggao(boolean isguanggao) {
		this.isguanggao = isguanggao;
	}

	public boolean getGuanggao() {
		return isguanggao;
	}

	/**
	 * Keeps a reference to the crash handler on the Application.
	 */
	CrashHandler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// glob is assigned before the crash handler is installed; CrashHandler.init receives this
		// Application.
		glob = this;
		// 将系统默认的处理异常的处理器 更换为自己定义的Handler
		handler = CrashHandler.getInstance();
		handler.init(this);
	}

	public void setUnread_notify(String unread_notify) {
		this.unread_notify = unread_notify;
	}

	public String getUnread_notify() {
		return unread_notify;
	}

	public void setUnread_digg(String unread_digg) {
		this.unread_digg = unread_digg;
	}

	public String getUnread_digg() {
		return unread_digg;
	}

	public void setUnread_atme(String unread_atme) {
		this.unread_atme = unread_atme;
	}

	public String getUnread_atme() {
		return unread_atme;
	}

	public void setUnread_comment(String unread_comment) {
		this.unread_comment = unread_comment;
	}

	public String getUnread_comment() {
		return unread_comment;
	}

	public void setUnread_message(String unread_message) {
		this.unread_message = unread_message;
	}

	public String getUnread_message() {
		return unread_message;
	}

	public void setNew_folower_count(String new_folower_count) {
		this.new_folower_count = new_folower_count;
	}

	public String getNew_folower_count() {
		return new_folower_count;
	}

	public void setUnread_news(String unread_news) {
		this.unread_news = unread_news;
	}

	public String getUnread_news() {
		return unread_news;
	}

	public void setUnread_class(String unread_class) {
		this.unread_class = unread_class;
	}

	public String getUnread_class() {
		return unread_class;
	}

	public void setUnread_school_affiche(String unread_school_affiche) {
		this.unread_school_affiche = unread_school_affiche;
	}

	public String getUnread_school_affiche() {
		return unread_school_affiche;
	}

	public void setUnread_public_affiche(String unread_public_affiche) {
		this.unread_public_affiche = unread_public_affiche;
	}

	public String getUnread_public_affiche() {
		return unread_public_affiche;
	}

	public void setUnread_total(String unread_total) {
		this.unread_total = unread_total;
	}

	public String getUnread_total() {
		return unread_total;
	}

	public void setCheckin(int ischeckin) {
		this.ischeckin = ischeckin;
	}

	public int getCheckin() {
		return ischeckin;
	}

	public void setNotification(boolean isnotification) {
		this.isnotification = isnotification;
	}

	public boolean getNotification() {
		return isnotification;
	}

	public void setCheckinDays(String checkinDays) {
		this.checkinDays = checkinDays;
	}
	public void setCheckinTotalDays(String checkinTotaldays) {
		this.checkinTotalDays = checkinTotaldays;
	}
	public String getCheckinDays() {
		return checkinDays;
	}
	public String getCheckinTotalDays() {
		return checkinTotalDays;
	}
	public void setIsLocation(boolean islocation) {
		this.islocation = islocation;
	}

	public boolean getIsLocation() {
		return islocation;
	}
	/**
	 * Returns false when there is no active network; otherwise returns whether that network is
	 * connected or still connecting.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}

	/**
	 * Decodes a raw resource at ARGB_8888, four bytes per pixel, with the purgeable and
	 * input-shareable options set; returns null if the data cannot be decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
