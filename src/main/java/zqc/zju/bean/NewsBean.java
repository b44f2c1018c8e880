/*
 * Holds five news entries flattened into one object rather than a list. The unsuffixed fields form
 * the first entry and the fields suffixed 1 to 4 form the next four. Each entry has a thumbnail,
 * title, hotID, ctime, poster and is_fabu string. All values are plain strings that start null,
 * and the accessors do no checking or conversion. Callers pick an entry by calling the accessor
 * with the matching suffix.
 */
package zqc.zju.bean;

public class NewsBean {
	private String content;
	private String thumb_pic;
	private String title;
	private String hotID;
	private String ctime;
	private String poster;
	private String is_fabu;

	/**
	 * Second entry; its fields mirror the unsuffixed set one for one.
	 */
	private String thumb_pic1;
	private String title1;
	private String hotID1;
	private String ctime1;
	private String poster1;
	private String is_fabu1;

	/**
	 * Third entry, same layout.
	 */
	private String thumb_pic2;
	private String title2;
	private String hotID2;
	private String ctime2;
	private String poster2;
	private String is_fabu2;

	/**
	 * Fourth entry, same layout.
	 */
	private String thumb_pic3;
	private String title3;
	private String hotID3;
	private String ctime3;
	private String poster3;
	private String is_fabu3;

	/**
	 * Fifth entry, same layout.
	 */
	private String thumb_pic4;
	private String title4;
	private String hotID4;
	private String ctime4;
	private String poster4;
	private String is_fabu4;

	/**
	 * These four content fields have no getter or setter in this class, so they keep their null
	 * default; only the unsuffixed content can be read or written.
	 */
	private String content1;
	private String content2;
	private String content3;
	private String content4;

	/**
	 * Creates an empty holder; every field is null until its setter runs.
	 */
	public NewsBean() {
	}

	/**
	 * The first entry's content, and the only content field reachable from outside.
	 */
	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Accessor names drop the underscore, so getThumbpic and setThumbpic read and write thumb_pic.
	 */
	public String getThumbpic() {
		return this.thumb_pic;
	}

	public void setThumbpic(String thumbpic) {
		this.thumb_pic = thumbpic;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHotID() {
		return this.hotID;
	}

	public void setHotID(String hotID) {
		this.hotID = hotID;
	}

	public String getCtime() {
		return this.ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getPoster() {
		return this.poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * getIsfabu and setIsfabu map to is_fabu. The value is kept as a string, not parsed into a
	 * boolean.
	 */
	public String getIsfabu() {
		return this.is_fabu;
	}

	public void setIsfabu(String is_fabu) {
		this.is_fabu = is_fabu;
	}

	/**
	 * From here on, each suffixed accessor pair touches only the field with the same suffix.
	 */
	public String getThumbpic1() {
		return this.thumb_pic1;
	}

	public void setThumbpic1(String thumbpic1) {
		this.thumb_pic1 = thumbpic1;
	}

	public String getTitle1() {
		return this.title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getHotID1() {
		return this.hotID1;
	}

	public void setHotID1(String hotID1) {
		this.hotID1 = hotID1;
	}

	public String getCtime1() {
		return this.ctime1;
	}

	public void setCtime1(String ctime1) {
		this.ctime1 = ctime1;
	}

	public String getPoster1() {
		return this.poster1;
	}

	public void setPoster1(String poster1) {
		this.poster1 = poster1;
	}

	public String getIsfabu1() {
		return this.is_fabu1;
	}

	public void setIsfabu1(String is_fabu1) {
		this.is_fabu1 = is_fabu1;
	}

	/**
	 * Accessors for the third entry (suffix 2).
	 */
	public String getThumbpic2() {
		return this.thumb_pic2;
	}

	public void setThumbpic2(String thumbpic2) {
		this.thumb_pic2 = thumbpic2;
	}

	public String getTitle2() {
		return this.title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getHotID2() {
		return this.hotID2;
	}

	public void setHotID2(String hotID2) {
		this.hotID2 = hotID2;
	}

	public String getCtime2() {
		return this.ctime2;
	}

	public void setCtime2(String ctime2) {
		this.ctime2 = ctime2;
	}

	public String getPoster2() {
		return this.poster2;
	}

	public void setPoster2(String poster2) {
		this.poster2 = poster2;
	}

	public String getIsfabu2() {
		return this.is_fabu2;
	}

	public void setIsfabu2(String is_fabu2) {
		this.is_fabu2 = is_fabu2;
	}

	/**
	 * Accessors for the fourth entry (suffix 3).
	 */
	public String getThumbpic3() {
		return this.thumb_pic3;
	}

	public void setThumbpic3(String thumbpic3) {
		this.thumb_pic3 = thumbpic3;
	}

	public String getTitle3() {
		return this.title3;
	}

	public void setTitle3(String title3) {
		this.title3 = title3;
	}

	public String getHotID3() {
		return this.hotID3;
	}

	public void setHotID3(String hotID3) {
		this.hotID3 = hotID3;
	}

	public String getCtime3() {
		return this.ctime3;
	}

	public void setCtime3(String ctime3) {
		this.ctime3 = ctime3;
	}

	public String getPoster3() {
		return this.poster3;
	}

	public void setPoster3(String poster3) {
		this.poster3 = poster3;
	}

	public String getIsfabu3() {
		return this.is_fabu3;
	}

	public void setIsfabu3(String is_fabu3) {
		this.is_fabu3 = is_fabu3;
	}

	/**
	 * Accessors for the fifth entry (suffix 4). Nothing links the entries, so a caller may fill
	 * some and leave others null.
	 */
	public String getThumbpic4() {
		return this.thumb_pic4;
	}

	public void setThumbpic4(String thumbpic4) {
		this.thumb_pic4 = thumbpic4;
	}

	public String getTitle4() {
		return this.title4;
	}

	public void setTitle4(String title4) {
		this.title4 = title4;
	}

	public String getHotID4() {
		return this.hotID4;
	}

	public void setHotID4(String hotID4) {
		this.hotID4 = hotID4;
	}

	public String getCtime4() {
		return this.ctime4;
	}

	public void setCtime4(String ctime4) {
		this.ctime4 = ctime4;
	}

	public String getPoster4() {
		return this.poster4;
	}

	public void setPoster4(String poster4) {
		this.poster4 = poster4;
	}

	public String getIsfabu4() {
		return this.is_fabu4;
	}

	public void setIsfabu4(String is_fabu4) {
		this.is_fabu4 = is_fabu4;
	}

}
