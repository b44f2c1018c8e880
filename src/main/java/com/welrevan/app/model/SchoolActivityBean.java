/*
 * One row of the activity list, held as display text plus four flags. Getters and setters only
 * store and return values, with no conversion, so dates, counts and image addresses arrive in
 * whatever string form was set. The booleans start as false.
 */
package com.welrevan.app.model;

/**
 * 活动列表中的一项
 */
public class SchoolActivityBean {
	private String name;
	private String aid;
	private String stime;
	private String etime;
	/**
	 * The underscore carries into the accessor names, getApply_etime and setApply_etime, so any
	 * reflection- or JSON-based mapping must use that exact spelling.
	 */
	private String apply_etime;
	private String contact;
	private String introduction;
	private String img;
	/**
	 * Kept as text rather than a number, so any counting or comparing has to parse it first.
	 */
	private String applaud;
	private boolean join;
	private boolean end;
	private boolean my;
	/**
	 * Its accessors are getIsLiked and setIsLiked, not isLiked, so a bean-style reader sees a
	 * property named isLiked, unlike join, end and my.
	 */
	private boolean isLiked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getApply_etime() {
		return apply_etime;
	}

	public void setApply_etime(String apply_etime) {
		this.apply_etime = apply_etime;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getApplaud() {
		return applaud;
	}

	public void setApplaud(String applaud) {
		this.applaud = applaud;
	}

	public boolean isJoin() {
		return join;
	}

	public void setJoin(boolean join) {
		this.join = join;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public boolean isMy() {
		return my;
	}

	public void setMy(boolean my) {
		this.my = my;
	}

	public boolean getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}
}
