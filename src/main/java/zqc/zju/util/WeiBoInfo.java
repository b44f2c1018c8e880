/*
 * Holds one feed entry as a serializable bean of mostly raw strings, and builds it from server
 * JSON. Three static setWeiBoInfoAll overloads do the parsing. Two of them read a feed item: first
 * the common fields, then a branch on its "type" for image, file or repost attachments, then user
 * group icons, level and coordinates. The third reads a reply record: it appends a bean for the
 * replied-to status to a caller's list and returns the reply bean. Parse errors are caught inside,
 * so callers get a partly filled bean rather than an exception.
 */
package zqc.zju.util;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booleans start at the values shown and change only through setters or the parsers below. Most
 * string fields stay null unless their JSON key was read.
 */
public class WeiBoInfo implements Serializable {
    /**
     * In the feed parsers, transpond and transpond_id both receive repost_count, and comment
     * receives comment_count. In the reply parser, transpond_id comes from the status's own
     * transpond_id.
     */
    private String id, userId, userName, userIcon, time, text, orign, transpond, from, comment,
            img, orignImg, favorite, orignImgSmall, imgSmall, orignImgMiddle, comment_id;
    private String transpond_id, imgMiddle;
    private String type;
    /**
     * The parsers set this to true only in the image-post branch. The other branches either set it
     * to false or leave the default.
     */
    private Boolean haveImage = false;
    private Boolean haveImagess = false;
    /**
     * No parser touches this flag; only getIFshow and SetIFSHOW read and write it.
     */
    private boolean IFSUM = false;
    /**
     * The list instance is created once here and kept; setUserSign refills it rather than
     * replacing it.
     */
    private ArrayList<String> user_sign_icon = new ArrayList<String>();
    private int user_lever = 0;
    private String orignImgBig;
    /**
     * The feed parsers overwrite this from whether ctime contains a '-'.
     */
    private boolean IFWEIBO = true;
    private String postname, strimages;
    private boolean IFBANTUANWEIBO = true;
    /**
     * array holds thumbnail URLs (attach_small), img_url_init holds full URLs (attach_url), and
     * attach holds file-attachment URLs.
     */
    private ArrayList<String> array = new ArrayList<String>();
    private ArrayList<String> attach = new ArrayList<String>();
    private ArrayList<String> img_url_init = new ArrayList<String>();
    /**
     * Set only when ctime contains '-'; otherwise it keeps its default false.
     */
    private boolean IFZAN;
    private String latitude, longitude, place, location, commentName, diggCount, WeiBoType;

    public String getType() {
        return this.type;
    }

    /**
     * Holds the caller-supplied type from the three-argument parser, separate from WeiBoType,
     * which copies the JSON "type" field.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void SetIFBANTUANWEIBO(boolean e) {
        this.IFBANTUANWEIBO = e;
    }

    public boolean GetIIFBANTUANWEIBO() {
        return this.IFBANTUANWEIBO;
    }

    public void SetIFweibo(boolean o) {
        this.IFWEIBO = o;
    }

    public boolean GetIFweibo() {
        return IFWEIBO;
    }

    public void SetWeiboType(String t) {
        this.WeiBoType = t;
    }

    public String getWeibotype() {
        return WeiBoType;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getArrayLists;
     * the same holds for SetImgUrllists and SetAttachlists.
     */
    public void SetArraylists(ArrayList<String> a) {
        this.array = a;
    }

    public void SetImgUrllists(ArrayList<String> img_url) {
        this.img_url_init = img_url;
    }

    public ArrayList<String> GetImgUrllists() {
        return this.img_url_init;
    }

    public void SetAttachlists(ArrayList<String> al) {
        this.attach = al;
    }

    public ArrayList<String> GetAttachtlists() {
        return this.attach;
    }

    public void SetIFzan(boolean zan) {
        this.IFZAN = zan;
    }

    public boolean GetIFzan() {
        return this.IFZAN;
    }

    public ArrayList<String> getArrayLists() {
        return this.array;
    }

    public void setPostname(String n) {
        this.postname = n;
    }

    public String getPostname() {
        return this.postname;
    }

    public void setImages(String a) {
        this.strimages = a;
    }

    public String getimges() {
        return this.strimages;
    }

    /**
     * Returns IFSUM, the flag written by SetIFSHOW.
     */
    public boolean getIFshow() {
        return this.IFSUM;
    }

    public void SetIFSHOW(boolean e) {
        this.IFSUM = e;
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
        return this.imgSmall;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public String getImgMiddle() {
        return this.imgMiddle;
    }

    public void setImgMiddle(String imgMiddle) {
        this.imgMiddle = imgMiddle;
    }

    public String getOrignImgSmall() {
        return this.orignImgSmall;
    }

    public void setOrignImgSmall(String orignImgSmall) {
        this.orignImgSmall = orignImgSmall;
    }

    public String getOrignImgMiddle() {
        return this.orignImgMiddle;
    }

    public void setOrignImgMiddle(String orignImgMiddle) {
        this.orignImgMiddle = orignImgMiddle;
    }

    public void setOrignImgBig(String img) {
        this.orignImgBig = img;
    }

    public String getOrignImgBig() {
        return this.orignImgBig;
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
     * Falls back to "0" when no id was set, so callers always get a non-null string. Only the
     * reply parser sets a real value, from reply_comment_id.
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

    public void setDiggcount(String d) {
        this.diggCount = d;
    }

    public String getDiggcount() {
        return this.diggCount;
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

    public void setUserSign(ArrayList<String> user_sign_icon) {
        // The current entries are cleared, then the argument's elements are copied in. The list
        // handed out by getUserSign stays the same object, and later changes to the argument do
        // not affect it.
        this.user_sign_icon.removeAll(this.user_sign_icon);
        this.user_sign_icon.addAll(user_sign_icon);
    }

    public ArrayList<String> getUserSign() {
        return this.user_sign_icon;
    }

    public void setUserLever(int user_lever) {
        this.user_lever = user_lever;
    }

    public int getUserLever() {
        return this.user_lever;
    }

    public void setLatitude(String str) {
        this.latitude = str;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLongitude(String str) {
        this.longitude = str;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setPlace(String str) {
        this.place = str;
    }

    public String getPlace() {
        return this.place;
    }

    public void setLocation(String str) {
        this.location = str;
    }

    public String getLocation() {
        return this.location;
    }

    public void setFrom(String from) {
        // Codes "0" through "3" map to fixed display labels with the same prefix; any other value,
        // such as "4" or "", gives an empty string. A null argument throws NullPointerException,
        // which the parsers' outer catch absorbs.
        if (from.equals("0"))
            this.from = "来自：网站";
        else if (from.equals("1"))
            this.from = "来自：手机网页版";
        else if (from.equals("2"))
            this.from = "来自：Andorid客户端";
        else if (from.equals("3"))
            this.from = "来自：iphone客户端";
        else
            this.from = "";
    }

    /**
     * Parses a feed item and always marks the bean with IFBANTUANWEIBO true. Unlike the
     * three-argument overload, it also reads digg_count and handles file posts, and it catches
     * OutOfMemoryError as well.
     */
    public static WeiBoInfo setWeiBoInfoAll(JSONObject item) {
        WeiBoInfo infos = new WeiBoInfo();
        infos.SetIFBANTUANWEIBO(true);
        try {
            // ctime, uid, feed_id, uname, the avatar, feed_content, repost_count and comment_count
            // are required. getString throws JSONException on a missing key, which jumps to the
            // outer catch and leaves every later field unset.
            String time = item.getString("ctime");
            infos.setTime(item.getString("ctime"));
            infos.setUserId(item.getString("uid"));
            infos.setId(item.getString("feed_id"));
            infos.setUserName(item.getString("uname"));
            // Picks the avatar size from the view width held by AppData.glob: a width of 240 uses
            // avatar_small, while 250 or more uses avatar_middle.
            if (AppData.glob.getViewWidth() < 250) {
                infos.setUserIcon(item.getString("avatar_small"));
            } else
                infos.setUserIcon(item.getString("avatar_middle"));
            infos.setText(item.getString("feed_content"));

            infos.setTranspond_id(item.getString("repost_count"));
            infos.setComment(item.getString("comment_count"));
            // Optional here, so the diggCount field stays null when the key is absent.
            if (item.has("digg_count")) {
                infos.setDiggcount(item.getString("digg_count"));
            }
            // A ctime containing '-' marks the entry as a weibo, and is_digg must then be present
            // or parsing stops at that point. Any other ctime sets the flag false and leaves IFZAN
            // at false.
            if (time.indexOf("-") != -1) {
                infos.SetIFweibo(true);

                String ifzan = item.getString("is_digg");
                // Only the exact string "1" counts as liked; "0", "true" or anything else yields
                // false.
                if (ifzan.equals("1")) {
                    infos.SetIFzan(true);
                } else {
                    infos.SetIFzan(false);
                }

            } else
                infos.SetIFweibo(false);


            infos.SetWeiboType(item.getString("type"));
            // Image post with attachments. Only the first attachment supplies orignImgBig, taken
            // from attach_url or, if that is absent, attach_middle.
            if (item.getString("type").toString().equals("postimage") && item.has("attach")) {
                JSONArray attachArray = item.getJSONArray("attach");
                ArrayList<String> arl = new ArrayList<String>();
                ArrayList<String> arl_init = new ArrayList<String>();
                for (int i = 0; i < attachArray.length(); i++) {
                    if (i == 0) {
                        if (attachArray.getJSONObject(i).has("attach_url")) {
                            infos.setOrignImgBig(attachArray.getJSONObject(i).getString("attach_url"));
                        } else {
                            infos.setOrignImgBig(attachArray.getJSONObject(i).getString("attach_middle"));
                        }
                    }
                    // Each attachment adds one thumbnail: attach_small if present, otherwise
                    // attach_url. arl therefore has one entry per attachment.
                    if (attachArray.getJSONObject(i).has("attach_small")) {
                        String url = attachArray.getJSONObject(i).getString("attach_small");
                        arl.add(url);

                        infos.setOrignImgMiddle(null);
                    } else {
                        String url = attachArray.getJSONObject(i).getString("attach_url");
                        arl.add(url);

                        infos.setOrignImgMiddle(null);

                    }

                    // Full-size URLs are added only where attach_url exists, so arl_init can be
                    // shorter than arl. For example, [{attach_small:a, attach_url:A},
                    // {attach_small:b}] gives arl [a, b] and arl_init [A].
                    if (attachArray.getJSONObject(i).has("attach_url")) {
                        String urls = attachArray.getJSONObject(i).getString("attach_url");
                        arl_init.add(urls);

                    }
                }

                // The size check keeps get(0) from running on an empty attach array. In that case
                // imgMiddle stays null but haveImage is still set true below.
                if (arl != null && arl.size() != 0) {
                    infos.setImgMiddle(arl.get(0));
                }
                infos.SetArraylists(arl);
                infos.SetImgUrllists(arl_init);
                infos.setHaveImage(true);
            } else if (item.getString("type").toString().equals("postfile") && item.has("attach")) {
                JSONArray attachArray = item.getJSONArray("attach");
                ArrayList<String> attach_list = new ArrayList<String>();
                for (int i = 0; i < attachArray.length(); i++) {
                    if (attachArray.getJSONObject(i).has("attach_url")) {
                        String url = attachArray.getJSONObject(i).getString("attach_url");
                        attach_list.add(url);
                        infos.setOrignImgMiddle(null);
                    }
                }
                infos.setOrignImgMiddle(null);
                if (infos.getArrayLists().size() != 0) {
                    infos.getArrayLists().clear();
                }

                infos.SetAttachlists(attach_list);
            } else if ("repost".equals(item.getString("type"))) {
                JSONObject temp = item.getJSONObject("transpond_data");
                infos.setOrign(temp.getString("feed_content"));
                infos.setPostname(temp.getString("uname"));
                if ("postimage".equals(temp.getString("type"))) {

                    if (temp.has("attach")) {
                        JSONArray temp1 = temp.getJSONArray("attach");
                        ArrayList<String> arl = new ArrayList<String>();
                        ArrayList<String> img_urls = new ArrayList<String>();
                        for (int j = 0; j < temp1.length(); j++) {
                            // Here every attachment must have both attach_small and attach_url,
                            // unlike the top-level image branch, which falls back between them.
                            String url = temp1.getJSONObject(j).getString("attach_small");

                            infos.setImgMiddle(null);
                            arl.add(url);
                            String url_init = temp1.getJSONObject(j).getString("attach_url");
                            img_urls.add(url_init);
                        }

                        // An empty attach array makes getJSONObject(0) throw, which ends parsing
                        // through the outer catch with transpond, from and later fields unset.
                        infos.setOrignImgSmall(temp1.getJSONObject(0).getString("attach_small"));
                        infos.SetArraylists(arl);
                        infos.SetImgUrllists(img_urls);
                    }
                }
            } else
                infos.setHaveImage(false);

            // Runs after the type branch for every type, so a failure inside a branch skips it.
            infos.setTranspond(item.getString("repost_count"));
            infos.setFrom(item.getString("from"));

            // This inner try/catch keeps a bad user_group from aborting the rest of the parse. If
            // both readings fail, the error is logged at the catch below and parsing continues
            // with expico and the coordinates.
            try {
                if (item.has("user_group")) {
                    try {
                        // user_group is first read as an array. If it is not one, getJSONArray
                        // throws JSONException and the catch below reads it as an object whose
                        // values are group objects.
                        JSONArray group_array = item.getJSONArray("user_group");
                        ArrayList<String> group_list = new ArrayList<String>();
                        for (int j = 0; j < group_array.length(); j++) {
                            JSONObject group_item = group_array.getJSONObject(j);
                            if (group_item.has("user_group_icon_url"))
                                group_list.add(group_item.getString("user_group_icon_url"));
                        }
                        // Only groups with user_group_icon_url contribute. An empty result leaves
                        // the existing sign list untouched instead of clearing it.
                        if (!group_list.isEmpty())
                            infos.setUserSign(group_list);
                    } catch (JSONException e) {
                        // user_group may also come as an object keyed by group id
                        ArrayList<String> group_list = new ArrayList<String>();
                        JSONObject group_item2 = item.getJSONObject("user_group");
                        for (Iterator<String> it = group_item2.keys(); it.hasNext(); ) {
                            JSONObject group_item = group_item2.getJSONObject(it.next());
                            if (group_item.has("user_group_icon_url"))
                                group_list.add(group_item.getString("user_group_icon_url"));
                        }
                        if (!group_list.isEmpty())
                            infos.setUserSign(group_list);
                    }

                }
            } catch (JSONException e) {
                Log.e("WeiBoInfo", "exception in weiboinfo setweiboinfo :", e);
            }

            // getInt throws on a non-numeric level, which goes to the outer catch. The coordinate
            // fields below are then skipped.
            if (item.has("expico")) {
                JSONObject level_item = item.getJSONObject("expico");
                if (level_item.has("level"))
                    infos.setUserLever(level_item.getInt("level"));
            }
            //坐标
            if (item.has("latitude")) {
                // Each location field is optional and copied as a string; absent keys leave the
                // field null.
                infos.setLatitude(item.getString("latitude"));
            }
            if (item.has("longitude")) {
                infos.setLongitude(item.getString("longitude"));
            }
            if (item.has("place")) {
                infos.setPlace(item.getString("place"));
            }
            if (item.has("location")) {
                infos.setLocation(item.getString("location"));
            }

        } catch (JSONException er) {
            // Each catch only prints the stack trace and falls through, so the caller cannot tell
            // a failed parse from a complete one.
            er.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        // Never null: a new bean is returned even when parsing stopped at the first key.
        return infos;
    }

    /**
     * 解析一条动态数据
     *
     * @param item json数据
     * @return WeiBoInfo
     */
    public static WeiBoInfo setWeiBoInfoAll(JSONObject item, boolean trr, String type) {
        // Same feed parsing as the one-argument overload, except that trr and type come from the
        // caller. It has no file-post branch (such items take the else branch with haveImage
        // false), never reads digg_count or orignImgBig, and its single catch does not cover
        // OutOfMemoryError.
        WeiBoInfo infos = new WeiBoInfo();
        infos.SetIFBANTUANWEIBO(trr);
        infos.setType(type);
        try {
            String time = item.getString("ctime");
            infos.setTime(item.getString("ctime"));
            infos.setUserId(item.getString("uid"));
            infos.setId(item.getString("feed_id"));
            infos.setUserName(item.getString("uname"));
            if (AppData.glob.getViewWidth() < 250) {
                infos.setUserIcon(item.getString("avatar_small"));
            } else
                infos.setUserIcon(item.getString("avatar_middle"));
            infos.setText(item.getString("feed_content"));
            infos.setTranspond_id(item.getString("repost_count"));
            infos.setComment(item.getString("comment_count"));
            if (time.indexOf("-") != -1) {
                infos.SetIFweibo(true);
                String ifzan = item.getString("is_digg");
                if (ifzan.equals("1")) {
                    infos.SetIFzan(true);
                } else {
                    infos.SetIFzan(false);
                }
            } else {
                infos.SetIFweibo(false);
            }

            infos.SetWeiboType(item.getString("type"));
            // The image branch also requires a has_attach key that StringUtils.isNotNotify
            // accepts. attach must then be present, and every element needs both attach_small and
            // attach_url.
            if (item.has("type") && item.getString("type").toString().equals("postimage")
                    && item.has("has_attach")
                    && StringUtils.isNotNotify(item.getString("has_attach"))) {
                JSONArray te = item.getJSONArray("attach");
                ArrayList<String> arl = new ArrayList<String>();
                ArrayList<String> img_urls = new ArrayList<String>();
                for (int i = 0; i < te.length(); i++) {
                    String url = te.getJSONObject(i).getString("attach_small");
                    arl.add(url);
                    infos.setOrignImgMiddle(null);
                    String url_init = te.getJSONObject(i).getString("attach_url");
                    img_urls.add(url_init);
                }
                // imgMiddle is the first thumbnail. An empty attach array makes getJSONObject(0)
                // throw and ends parsing through the catch at the bottom.
                infos.setImgMiddle(te.getJSONObject(0).getString("attach_small"));
                infos.setOrignImgMiddle(null);
                infos.SetArraylists(arl);
                infos.SetImgUrllists(img_urls);
                infos.setHaveImage(true);
            } else if ("repost".equals(item.getString("type"))) {
                JSONObject temp = item.getJSONObject("transpond_data");
                infos.setOrign(temp.getString("feed_content"));
                infos.setPostname(temp.getString("uname"));
                // Unlike the one-argument overload, a forwarded image post must carry attach here.
                // getJSONArray throws when it is absent, and the rest of the parse is skipped.
                if ("postimage".equals(temp.getString("type"))) {
                    JSONArray temp1 = temp.getJSONArray("attach");
                    ArrayList<String> arl = new ArrayList<String>();
                    ArrayList<String> arl_init = new ArrayList<String>();
                    for (int i = 0; i < temp1.length(); i++) {
                        String url = temp1.getJSONObject(i).getString("attach_small");
                        infos.setImgMiddle(null);
                        arl.add(url);
                        String url_init = temp1.getJSONObject(i).getString("attach_url");
                        arl_init.add(url_init);
                    }
                    infos.setOrignImgSmall(temp1.getJSONObject(0).getString("attach_small"));
                    infos.SetArraylists(arl);
                    infos.SetImgUrllists(arl_init);
                }
            } else
                infos.setHaveImage(false);

            infos.setTranspond(item.getString("repost_count"));
            // A null or unknown from code gives the behaviour described at setFrom.
            infos.setFrom(item.getString("from"));

            try {
                if (item.has("user_group")) {
                    try {
                        // Same array-then-object fallback as in the one-argument overload;
                        // failures are logged and do not stop the location parsing below.
                        JSONArray group_array = item.getJSONArray("user_group");
                        ArrayList<String> group_list = new ArrayList<String>();
                        for (int i = 0; i < group_array.length(); i++) {
                            JSONObject group_item = group_array.getJSONObject(i);
                            if (group_item.has("user_group_icon_url"))
                                group_list.add(group_item.getString("user_group_icon_url"));
                        }
                        if (!group_list.isEmpty())
                            infos.setUserSign(group_list);
                    } catch (JSONException e) {
                        // user_group may also come as an object keyed by group id
                        ArrayList<String> group_list = new ArrayList<String>();
                        JSONObject group_item2 = item.getJSONObject("user_group");
                        for (Iterator<String> it = group_item2.keys(); it.hasNext(); ) {
                            JSONObject group_item = group_item2.getJSONObject(it.next());
                            if (group_item.has("user_group_icon_url"))
                                group_list.add(group_item.getString("user_group_icon_url"));
                        }
                        if (!group_list.isEmpty())
                            infos.setUserSign(group_list);
                    }

                }
            } catch (JSONException e) {
                Log.e("WeiBoInfo", "exception in weiboinfo setweiboinfo :", e);
            }

            if (item.has("expico")) {
                JSONObject level_item = item.getJSONObject("expico");
                if (level_item.has("level"))
                    infos.setUserLever(level_item.getInt("level"));
            }
            //坐标
            if (item.has("latitude")) {
                infos.setLatitude(item.getString("latitude"));
            }
            if (item.has("longitude")) {
                infos.setLongitude(item.getString("longitude"));
            }
            if (item.has("place")) {
                infos.setPlace(item.getString("place"));
            }
            if (item.has("location")) {
                infos.setLocation(item.getString("location"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }


    public static WeiBoInfo setWeiBoInfoAll(JSONObject item, List<WeiBoInfo> wblist) throws JSONException {
        // temp_infos describes the replied-to status from "status" and is appended to wblist.
        // infos describes the reply itself and is returned.
        WeiBoInfo temp_infos = new WeiBoInfo();
        WeiBoInfo infos = new WeiBoInfo();
        try {

            JSONObject user = item.getJSONObject("user");
            JSONObject temp = item.getJSONObject("status");
            // 回复数据
            infos.setId(item.getString("weibo_id"));
            infos.setUserId(user.getString("uid"));
            infos.setUserName(user.getString("uname"));
            infos.setUserIcon(user.getString("face"));
            infos.setTime(item.getString("timestamp"));
            infos.setText(item.getString("content"));
            // The reply's orign is a fixed prefix followed by the status content, so the
            // replied-to text shows with the reply.
            infos.setOrign("回复:" + temp.getString("content"));
            // Stored so getComment_id returns the replied comment's id instead of its "0"
            // fallback.
            infos.setComment_id(item.getString("reply_comment_id"));
            // 被回复的原数据，加入列表
            temp_infos.setId(temp.getString("weibo_id"));
            temp_infos.setUserId(temp.getString("uid"));
            temp_infos.setUserName(temp.getString("uname"));
            // These lines print the user JSON to standard output; they change no state, but a
            // missing "user" key would throw here as well.
            System.out.println("++++sfs" + item.getString("user"));
            temp_infos.setUserIcon(temp.getString("face"));
            System.out.println("++++sfs1" + item.getString("user"));
            temp_infos.setTime(temp.getString("timestamp"));
            System.out.println("++++sfs2" + item.getString("user"));
            temp_infos.setText(temp.getString("content"));
            temp_infos.setTranspond_id(temp.getString("transpond_id"));
            System.out.println("++++1111" + item.getString("user"));
            // A transpond_id of "0" means nothing forwarded, and orign stays null. Otherwise
            // transpond_data is stored as text on the status bean.
            if (temp.getString("transpond_id").equals("0")) {
            } else {
                temp_infos.setOrign(temp.getString("transpond_data"));
                // The string "null" marks absent image data. When present, its picture, thumbnail
                // and middle URLs are stored on infos, the reply bean, not on temp_infos.
                if (temp.getString("type_data").toString().equals("null")) {

                } else {
                    JSONObject temp1 = temp.getJSONObject("type_data");
                    infos.setOrignImg(temp1.getString("picurl"));
                    infos.setOrignImgSmall(temp1.getString("thumburl"));
                    infos.setOrignImgMiddle(temp1.getString("thumbmiddleurl"));
                }
            }

            temp_infos.setComment(temp.getString("comment"));
            temp_infos.setTranspond(temp.getString("transpond"));
            temp_infos.setFrom(temp.getString("from"));
            temp_infos.setHaveImage(false);
            // Reached only if every read above succeeded. Any exception goes to the empty catch,
            // leaving wblist unchanged and infos partly filled.
            wblist.add(temp_infos);
            System.out.println("++++1111" + item.getString("user"));
        } catch (Exception e) {
        }
        // Prints the reply's id, icon and toString to standard output before returning it, even
        // when parsing failed.
        System.out.println("-------------" + infos.getId() + infos.getUserIcon() + infos.toString());
        return infos;
    }

    @Override
    public String toString() {
        // Concatenates the main fields with labels and newlines; unset fields appear as "null",
        // and from appears empty when its code was unknown.
        String str = "id:" + this.getId() + "\n userId" + this.getUserId()
                + "\n userName" + this.getUserName() + "\n time"
                + this.getTime() + "\n text" + this.getText() + "\n orign"
                + this.getOrign() + "\n comment" + this.getComment() + "\n from"
                + this.getFrom();
        return str;
    }


}
