/*
 * One person on an activity sign-up list: nickname and phone text, plus an int uid that stays 0
 * until set.
 */
package com.welrevan.app.model;

/**
 * 活动报名名单中的一人
 */
public class ActivityPeopleBean {
	private String nickname;
	private String tel;
	private int uid;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
