/*
 * Holds one activity's detail as display text. Every field except two is a String that the plain
 * getters and setters pass through unchanged, with no parsing or checking. The two booleans, end
 * and join, are the only non-text state and stay false until they are set.
 */
package com.welrevan.app.model;

/**
 * 活动详情，各项均为显示用的文字
 */
public class ActivityDetailBean {
	private String img;
	private String address;
	private String audit;
	private String endtime;
	private String fee;
	private String name;
	private String num;
	private String peoplenum;
	private String phone;
	private String time;
	private String title;
	private String type;
	/**
	 * Kept as a raw string. Nothing here escapes or checks it, so whatever renders it gets exactly
	 * what was set.
	 */
	private String html;
	/**
	 * These flags use the is- prefix for their getters, so bean-style readers see properties named
	 * end and join.
	 */
	private boolean end;
	private boolean join;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPeoplenum() {
		return peoplenum;
	}

	public void setPeoplenum(String peoplenum) {
		this.peoplenum = peoplenum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public boolean isJoin() {
		return join;
	}

	public void setJoin(boolean join) {
		this.join = join;
	}
}
