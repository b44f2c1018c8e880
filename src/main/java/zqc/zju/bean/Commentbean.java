/*
 * Holds one comment: its ids, user name, time, source label, content and url, plus three boolean
 * flags that start false. It also has public widget fields: eighteen image views, nine attachment
 * text views, three layouts and several text views. No method here reads or writes these widget
 * fields; other code assigns and reads them directly. Only setFrom transforms its input, turning a
 * numeric source code into a display label; every other accessor stores or returns a value as it
 * is.
 */
package zqc.zju.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zqc.zju.widget.MyTextViewEx;

public class Commentbean {
	private String id;
	private String tid;
	private String touid;
	private String fid;
	private String uname;
	// 评论的时间
	private String time;
	// 该评论是从哪个客户端评论的
	private String from;
	// 评论的内容
	private String contmen;
	private String url;

	/**
	 * Widget references with no accessors; they stay null until outside code assigns them.
	 */
	public TextView txt_from;
	public TextView txt_post_name;
	public MyTextViewEx txt_post_conm;
	public LinearLayout linerlayout_01;
	public ImageView img_icon;
	public ImageView img_posticon;
	public ImageView imageview_01;
	public ImageView imageview_02;
	public ImageView imageview_03;
	public ImageView imageview_04;
	public ImageView imageview_05;
	public ImageView imageview_06;
	public ImageView imageview_07;
	public ImageView imageview_08;
	public ImageView imageview_09;
	public ImageView imageview_10;
	public ImageView imageview_11;
	public ImageView imageview_12;
	public ImageView imageview_13;
	public ImageView imageview_14;
	public ImageView imageview_15;
	public ImageView imageview_16;
	public ImageView imageview_17;
	public ImageView imageview_18;
	public LinearLayout linerlayout_02;
	public TextView txt_uname;
	public TextView txt_time;
	/**
	 * These flags are read and written only through the capitalised Get/Set methods below.
	 */
	private boolean ifactivity = false;
	private boolean ifhuodong = false;
	private boolean ifSchool = false;
	public MyTextViewEx txt_come;
	// 评论的附件
	public TextView attach_item1;
	public TextView attach_item2;
	public TextView attach_item3;
	public TextView attach_item4;
	public TextView attach_item5;
	public TextView attach_item6;
	public TextView attach_item7;
	public TextView attach_item8;
	public TextView attach_item9;
	public LinearLayout linerlayout_03;
	public TextView txt_weibo_zan;

	/**
	 * The accessor is spelled in lower case (getid/setid), unlike the other getters here.
	 */
	public String getid() {

		return this.id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public String getTid() {

		return this.tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTouid() {

		return this.touid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public String getFid() {

		return this.fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public boolean Getifhuodong() {
		return this.ifhuodong;
	}

	public void Setifhuodong(boolean ifhuodong) {
		this.ifhuodong = ifhuodong;
	}

	public boolean Getifactivity() {
		return this.ifactivity;
	}

	public void Setifactivity(boolean ifactivity) {
		this.ifactivity = ifactivity;
	}

	public boolean GetifSchool() {
		return this.ifSchool;
	}

	public void SetifSchool(boolean ifSchool) {
		this.ifSchool = ifSchool;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns the label built by setFrom, not the raw code; it is null if setFrom never matched a
	 * code.
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * Codes "0" to "3" map to the website, mobile web page, Android client and iPhone client
	 * labels. Any other code leaves the previous value, and a null argument throws
	 * NullPointerException because equals is called on it.
	 */
	public void setFrom(String from) {
		if (from.equals("0")) {
			this.from = "来自：网站";
		} else if (from.equals("1")) {
			this.from = "来自：手机网页版";
		} else if (from.equals("2")) {
			this.from = "来自：Andorid客户端";
		} else if (from.equals("3")) {
			this.from = "来自：iphone客户端";
		}
	}

	public String getContmen() {
		return contmen;
	}

	public void setContmen(String contmen) {
		this.contmen = contmen;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
