/*
 * Holds a user's profile as strings: name, icon, counts, follow state, uid, weibo, email, mobile,
 * sex, last coordinates, distance, a join flag and head. No value is parsed or checked. Each
 * setter stores its argument, and each getter returns it unchanged. PhoneListAda reads the name,
 * uid, icon and Sex, and shows Sex as the photo count.
 */
package zqc.zju.bean;

public class UserBena {
	private String uNmae;
	private String uIcon;
	private String uGuanzhu;
	private String uFensi;
	private String uIFguanzhu;
	private String uid;
	private String uWeibo;
	private String emailString;
	private String mobileString;
	private String Sex;

	// 坐标位置
	private String last_latitude;
	private String last_longitude;
	// 距离
	private String distance;

	/**
	 * Starts as "0" rather than null, so getIsJoin returns "0" until setIsJoin is called.
	 */
	private String is_join = "0";
	private String head;

	public UserBena() {
	}

	/**
	 * Sets only head; every other field stays null and is_join stays "0".
	 */
	public UserBena(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSex() {
		return Sex;
	}

	/**
	 * The parameter is named uid, but the value goes into Sex, not the uid field.
	 */
	public void setSex(String uid) {
		this.Sex = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getuNmae() {
		return uNmae;
	}

	public void setuNmae(String uNmae) {
		this.uNmae = uNmae;
	}

	public String getuIcon() {
		return uIcon;
	}

	public void setuIcon(String uIcon) {
		this.uIcon = uIcon;
	}

	public String getuGuanzhu() {
		return uGuanzhu;
	}

	public void setuGuanzhu(String uGuanzhu) {
		this.uGuanzhu = uGuanzhu;
	}

	public String getuFensi() {
		return uFensi;
	}

	public void setuFensi(String uFensi) {
		this.uFensi = uFensi;
	}

	public String getuWeibo() {
		return uWeibo;
	}

	public void setuWeibo(String uWeibo) {
		this.uWeibo = uWeibo;
	}

	public String getuIFguanzhu() {
		return uIFguanzhu;
	}

	public void setuIFguanzhu(String uIFguanzhu) {
		this.uIFguanzhu = uIFguanzhu;
	}

	public String getEmailString() {
		return emailString;
	}

	public void setEmailString(String emailString) {
		this.emailString = emailString;
	}

	/**
	 * Getter and setter are spelled differently (Moblie and Mobile), but both use mobileString.
	 */
	public String getMoblieString() {
		return mobileString;
	}

	public void setMobileString(String mobilString) {
		this.mobileString = mobilString;
	}

	// set 和 get 坐标值
	public void setLatitude(String latitude) {
		this.last_latitude = latitude;
	}

	/**
	 * Writes last_longitude, which getLongitude returns; the coordinates are stored as text.
	 */
	public void setLongitude(String longitude) {
		this.last_longitude = longitude;
	}

	public String getLatitude() {
		return this.last_latitude;
	}

	public String getLongitude() {
		return this.last_longitude;
	}

	// get set 距离
	public void setDistance(String distance) {
		// Stored as given; nothing here computes it from the coordinates.
		this.distance = distance;
	}

	public String getDistance() {
		return this.distance;
	}

	public void setIsJoin(String num) {
		this.is_join = num;
	}

	public String getIsJoin() {
		return is_join;
	}

}
