/*
 * Holds one feed entry parsed from JSON for list display, plus the static helpers that fill it.
 * The first setWeiBoInfoAll reads a comment-style object and strips one link from its content with
 * getPingl. It then moves to the nested sourceInfo post to fill the author, text, counts and image
 * URLs according to the post type. The second overload splits a reply object into the returned
 * reply entry and a status entry, which it appends to the caller's list. Both overloads catch
 * parse errors and return whatever was filled before the failure, so callers may receive partly
 * filled objects.
 */
package zqc.zju.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于微博的数据加载
 */

public class myWeiBoInfo implements Serializable {
	/**
	 * Starts false; only the postimage branch of the first setWeiBoInfoAll sets it true, and
	 * reposts keep the false default.
	 */
	private Boolean haveImage = false;
	private Boolean haveImagess = false;
	private boolean IFSUM = false;
	/**
	 * Starts true; the first setWeiBoInfoAll resets it from whether the source ctime contains a
	 * dash.
	 */
	private boolean IFWEIBO=true;
	/**
	 * Set only when IFWEIBO is chosen true, from is_digg equal to "1"; otherwise it keeps the Java
	 * default of false.
	 */
	private boolean IFZAN;
	private String from;
	private String userId;
	private String comment_id;
	private String transpond_id;
	private String WeiBoType;
	private String userName;
	private String userIcon;
	private String time;
	private String text;
	private String orign;
	private String transpond;
	private String comment;
	private String id;
	private String img;
	private String imgSmall;
	private String imgMiddle;
	private String orignImg;
	private String orignImgSmall;
	private String orignImgMiddle;
	private String favorite;
	/**
	 * The first setWeiBoInfoAll stores the link-stripped comment content here.
	 */
	private String pinglun_count;
	private String pinglun_name;
	private String pinglun_time;
	private String pinglun_icon;
	private String commentName;
	public void setpinglun_count(String pinglun_count){
		this.pinglun_count=pinglun_count;
	}
	public String getpinglun_count(){
		return this.pinglun_count;
	}
	public void setpinglun_name(String pinglun_name){
		this.pinglun_name=pinglun_name;
	}
	public String getpinglun_name(){
		return this.pinglun_name;
	}
	public void setpinglun_time(String pinglun_time){
		this.pinglun_time=pinglun_time;
	}
	public String getpinglun_time(){
		return this.pinglun_time;
	}
	public void setPinglun_icon(String pinglun_icon){
		this.pinglun_icon=pinglun_icon;
	}
	public String getPinglun_icon(){
		return this.pinglun_icon;
	}
	public void SetIFweibo(boolean aa){
		this.IFWEIBO=aa;
	}
	public boolean GetIFweibo(){
		return this.IFWEIBO;
	}
	public void SetWeiboType(String type){
		this.WeiBoType=type;
	}
	public String getWeibotype(){
		return this.WeiBoType;
	}
	/**
	 * The constructor makes this list empty, so getArrayLists returns a list even when no
	 * attachments were parsed, until SetArraylists replaces it.
	 */
	private  ArrayList<String> array;
	public myWeiBoInfo(){
		array=new ArrayList<String>();
	}
	public void SetArraylists(ArrayList<String> arra){
		this.array=arra;
	}
	public void SetIFzan(boolean aa){
		this.IFZAN=aa;
	}
	public boolean GetIFzan(){
		return this.IFZAN;
	}
	public  ArrayList<String> getArrayLists(){
		return array;
	}
	private String strimages;
	public void setPostname(String postname) {
		this.postname = postname;
	}

	public String getPostname() {
		return postname;
	}

	private String postname;
	public void setImages(String temp){
		this.strimages=temp;
	}
	public String getimges(){
		return strimages;
	}

	public boolean getIFshow() {
		return IFSUM;
	}

	public void SetIFSHOW(boolean a) {
		this.IFSUM = a;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public String getTranspond_id() {
		return transpond_id;
	}

	public void setTranspond_id(String transpond_id) {
		this.transpond_id = transpond_id;
	}

	public String getImgSmall() {
		return imgSmall;
	}

	public void setImgSmall(String imgSmall) {
		this.imgSmall = imgSmall;
	}

	public String getImgMiddle() {
		return imgMiddle;
	}

	public void setImgMiddle(String imgMiddle) {
		this.imgMiddle = imgMiddle;
	}

	public String getOrignImgSmall() {
		return orignImgSmall;
	}

	public void setOrignImgSmall(String orignImgSmall) {
		this.orignImgSmall = orignImgSmall;
	}

	public String getOrignImgMiddle() {
		return orignImgMiddle;
	}

	public void setOrignImgMiddle(String orignImgMiddle) {
		this.orignImgMiddle = orignImgMiddle;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getOrignImg() {
		return orignImg;
	}

	public void setOrignImg(String orignImg) {
		this.orignImg = orignImg;
	}

	/**
	 * Falls back to "0" when no id was set, so callers get a string instead of null.
	 */
	public String getComment_id() {
		if (comment_id != null) {
			return comment_id;
		} else {
			return "0";
		}

	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTranspond() {
		return transpond;
	}

	public void setTranspond(String transpond) {
		this.transpond = transpond;
	}

	public String getOrign() {
		return orign;
	}

	public void setOrign(String orign) {
		this.orign = orign;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Boolean getHaveImage() {
		return haveImage;
	}

	public void setHaveImage(Boolean haveImage) {
		this.haveImage = haveImage;
	}

	public Boolean getHaveImagess() {
		return haveImagess;
	}

	public void setHaveImagess(Boolean haveImage) {
		this.haveImagess = haveImage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Maps the client code to a display label, for example "2" becomes "来自：Andorid客户端". Any other
	 * code keeps the previous value, which is null on a new object, and a null argument throws
	 * NullPointerException.
	 */
	public void setFrom(String from) {
		if (from.equals("0")) {
			this.from = "来自：" + "网站";
		} else if (from.equals("1")) {
			this.from = "来自：" + "手机网页版";
		} else if (from.equals("2")) {
			this.from = "来自：" + "Andorid客户端";
		} else if (from.equals("3")) {
			this.from = "来自：" + "iphone客户端";
		}
	}

	/**
	 * Parses a comment item whose sourceInfo holds the post it belongs to. Each read uses
	 * getString or getJSONObject, so a missing key throws and ends the parsing early.
	 */
	public static myWeiBoInfo setWeiBoInfoAll(JSONObject item) {
		myWeiBoInfo infos = new myWeiBoInfo();
		try {
			// The content goes through getPingl to drop the first anchor tag before it is stored.
			String ser=item.getString("content");
			ser=getPingl(ser);
			infos.setpinglun_count(ser);
			infos.setpinglun_time(item.getString("ctime"));
			JSONObject ob=item.getJSONObject("user_info");
			infos.setPinglun_icon(ob.getString("avatar_small"));
			infos.setpinglun_name(ob.getString("uname"));
			// From here on, item is the nested source post, so every later key is read from
			// sourceInfo.
			item=item.getJSONObject("sourceInfo");
			String time=item.getString("ctime");
			infos.setTime(item.getString("ctime"));
			infos.setUserId(item.getString("uid"));
			infos.setId(item.getString("feed_id"));
			infos.setUserName(item.getString("uname"));

			
			// A view width below 250 picks the small avatar URL; 250 or more picks the middle one.
			if(AppData.glob.getViewWidth() <250){
				infos.setUserIcon(item.getString("avatar_small"));
			}else{
				infos.setUserIcon(item.getString("avatar_middle"));
			}
			infos.setText(item.getString("feed_content"));
			// repost_count is stored here as transpond_id and again further down as transpond.
			infos.setTranspond_id(item.getString("repost_count"));
			infos.setComment(item.getString("comment_count"));
			// A source ctime that contains a dash marks the entry as a post and reads the like
			// flag. Any other time format sets IFWEIBO false and leaves IFZAN untouched.
			if(time.indexOf("-")!=-1)
			{
				infos.SetIFweibo(true);
				if(item.getString("is_digg").equals("1"))
				{
					infos.SetIFzan(true);
				}
				else
				infos.SetIFzan(false);
			}
			else
			{
				infos.SetIFweibo(false);
			}
			infos.SetWeiboType(item.getString("type"));
			// Image post: each attachment's attach_small URL goes into the list, and the first
			// becomes imgMiddle. An empty attach array makes getJSONObject(0) throw, so the list
			// stays empty and haveImage stays false.
			if (item.getString("type").toString().equals("postimage")) {
				JSONArray te = item.getJSONArray("attach");
				ArrayList<String> arl = new ArrayList<String>();
				for (int i = 0; i < te.length(); i++) {
					String url = te.getJSONObject(i).getString("attach_small");
					arl.add(url);
					infos.setOrignImgMiddle(null);
				}
				infos.setImgMiddle(te.getJSONObject(0).getString("attach_small"));
				infos.setOrignImgMiddle(null);
				infos.SetArraylists(arl);
				infos.setHaveImage(true);
			} else if ("repost".equals(item.getString("type"))) {
				JSONObject temp = item.getJSONObject("transpond_data");
				infos.setOrign(temp.getString("feed_content"));
				infos.setPostname(temp.getString("uname"));
				if ("postimage".equals(temp.getString("type"))) {

					JSONArray temp1 = temp.getJSONArray("attach");
					ArrayList<String> arl = new ArrayList<String>();

					for (int i = 0; i < temp1.length(); i++) {
						String url = temp1.getJSONObject(i).getString(
								"attach_small");
						infos.setImgMiddle(null);
						arl.add(url);
					}
					infos.setOrignImgSmall(temp1.getJSONObject(0).getString(
							"attach_small"));
					infos.SetArraylists(arl);

				}
			} else {
				infos.setHaveImage(false);
			}
			infos.setTranspond(item.getString("repost_count"));
			// This runs last, so an exception anywhere above skips it and from stays null.
			infos.setFrom(item.getString("from"));

		} catch (Exception e) {
			// Errors are only printed; the partly filled object is still returned.
			e.printStackTrace();
		}
		return infos;

	}
	/**
	 * Parses a reply item. The returned object describes the reply itself, while a second object
	 * built from the nested status is appended to wblist.
	 */
	public static myWeiBoInfo setWeiBoInfoAll(JSONObject item,
			List<myWeiBoInfo> wblist) throws JSONException {
		myWeiBoInfo temp_infos = new myWeiBoInfo();
		myWeiBoInfo infos = new myWeiBoInfo();
		try {
			JSONObject user = item.getJSONObject("user");
			JSONObject temp = item.getJSONObject("status");
			infos.setId(item.getString("weibo_id"));
			infos.setUserId(user.getString("uid"));
			infos.setUserName(user.getString("uname"));
			infos.setUserIcon(user.getString("face"));
			infos.setTime(item.getString("timestamp"));
			infos.setText(item.getString("content"));
			// The replied-to status text gets the prefix 回复: so that it reads as a quoted reply.
			infos.setOrign("回复:"+temp.getString("content"));
			infos.setComment_id(item.getString("reply_comment_id"));

			temp_infos.setId(temp.getString("weibo_id"));
			temp_infos.setUserId(temp.getString("uid"));
			temp_infos.setUserName(temp.getString("uname"));
			System.out.println("++++sfs" + item.getString("user"));
			temp_infos.setUserIcon(temp.getString("face"));

			System.out.println("++++sfs1" + item.getString("user"));
			temp_infos.setTime(temp.getString("timestamp"));
			System.out.println("++++sfs2" + item.getString("user"));
			temp_infos.setText(temp.getString("content"));
			temp_infos.setTranspond_id(temp.getString("transpond_id"));
			System.out.println("++++1111" + item.getString("user"));
			// A transpond_id of "0" means no forwarded content. Otherwise transpond_data fills
			// orign, and when type_data is not the JSON null (which getString renders as "null"),
			// its three picture URLs are copied.
			if (!"0".equals(temp.getString("transpond_id"))) {
				temp_infos.setOrign(temp.getString("transpond_data"));
				if (!temp.getString("type_data").toString().equals("null")) {
					JSONObject temp1 = temp.getJSONObject("type_data");
					temp_infos.setOrignImg(temp1.getString("picurl"));
					temp_infos.setOrignImgSmall(temp1.getString("thumburl"));
					temp_infos.setOrignImgMiddle(temp1.getString("thumbmiddleurl"));
				}

			}
			temp_infos.setComment(temp.getString("comment"));
			temp_infos.setTranspond(temp.getString("transpond"));
			temp_infos.setFrom(temp.getString("from"));
			temp_infos.setHaveImage(false);

			// Reached only if every status read succeeded, so a failure leaves wblist unchanged.
			wblist.add(temp_infos);

			System.out.println("++++1111" + item.getString("user"));
		} catch (Exception e) {

		}
		// Runs even after a swallowed exception, which is silent, so infos may hold only the
		// fields set before the failure.
		System.out.println("-------------" + infos.getId()
				+ infos.getUserIcon() + infos.toString());

		return infos;

	}

	/**
	 * Used by the debug print in the second setWeiBoInfoAll; it puts eight fields one per line.
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("id:" + this.getId() + "\n ");
		buffer.append("userId" + this.getUserId() + "\n ");
		buffer.append("userName" + this.getUserName() + "\n ");
		buffer.append("time" + this.getTime() + "\n ");
		buffer.append("text" + this.getText() + "\n ");
		buffer.append("orign" + this.getOrign() + "\n ");
		buffer.append("comment" + this.getComment() + "\n ");
		buffer.append("from" + this.getFrom());
		return buffer.toString();
	}
	public static String getPingl(String strss)
	{
		 String str_1="";
		String str_2="";
		String str_3="";
		try 
		{
		str_1=strss.substring(0, strss.indexOf("<a"));
		str_2=strss.substring(strss.indexOf(">")+1,strss.indexOf("</a>"));
		str_3=strss.substring(strss.indexOf("</a>")+4,strss.length());
		}
		catch (Exception e) 
		{
			return strss;
		}
		return str_1+str_2+str_3;
	}
}
