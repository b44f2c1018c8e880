package zqc.zju.util;

import org.json.JSONObject;

/**
 * 聊天记录中的一条消息
 */
public class ChatEntity {

	private String image1;
	private String image2;
	private String avatar;
	private String myIcon;
	private String content;
	private String time;
	/** 别人发来的为真，自己发的为假 */
	private boolean isLeft;

	/**
	 * @param image1 附带的图片，没有时为null
	 * @param avatar 发送者头像
	 * @param content 内容
	 * @param time 发送时间（秒）
	 * @param isLeft 是否别人发来的
	 */
	public ChatEntity(String image1, String avatar, String content, String time, boolean isLeft) {
		this.image1 = image1;
		this.avatar = avatar;
		this.content = content;
		this.time = time;
		this.isLeft = isLeft;
		if (!isLeft) {
			myIcon = avatar;
		}
	}

	/**
	 * 解析会话详情中的一条消息：from_uid, content, mtime, user_info{avatar_small}, 可选image1, image2
	 */
	public static ChatEntity setChatInfoAll(JSONObject item) throws Exception {
		boolean left = !item.getString("from_uid").trim().equals(AppData.glob.getUid());
		ChatEntity entity = new ChatEntity(item.optString("image1", null), item.getJSONObject("user_info").getString(
				"avatar_small"), item.getString("content"), item.getString("mtime"), left);
		entity.image2 = item.optString("image2", null);
		return entity;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMyIcon() {
		return myIcon;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public boolean isLeft() {
		return isLeft;
	}
}
