/*
 * Binds a list of WeiBoInfo feed posts to rows inflated from R.layout.demo and fills each row's
 * avatar, GIF-parsed text, forwarded content, image grid, attachment names, badges, level and
 * place. It also wires the row buttons to the like, comment, forward, delete, map and image-viewer
 * screens. Like and delete requests run on background threads that send a Message to the handler
 * field, which updates the like icon or removes the entry from wbList. Bitmaps come from
 * BitmapManager's cache or a download, and each one delivered is also kept in hashmap by URL so
 * later rows can reuse it. point_m carries the position of a pending delete from the click to the
 * handler's reply.
 */
package zqc.zju.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Images_view_Activty;
import zqc.zju.IssueWeiboActivity;
import zqc.zju.LoginActivity;
import zqc.zju.SmilyParse;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.widget.MyTextViewEx;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.Search_nearby_Map;

public class WeiBoAdapater extends BaseAdapter {

	/**
	 * The caller's own list reference is stored here, so removals done by the handler also change
	 * the caller's list.
	 */
	private List<WeiBoInfo> wbList;
	private Context mContext;
	private LayoutInflater mInflater;
	private SmilyParse sp;
	private SmilyParse sp2;
	private BitmapManager bm;
	private ArrayList<String> stringarr;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Position of the row whose delete button was last pressed; stays -1 until a delete is started
	 * and is read when the delete reply arrives.
	 */
	private int point_m = -1;
	/**
	 * URL-to-Bitmap memo filled by getBitmapFromUrl and getBitmapFromUrlBig; it is checked before
	 * BitmapManager, and an entry is skipped once its bitmap reports isRecycled.
	 */
	private HashMap<String, Bitmap> hashmap = new HashMap<String, Bitmap>();
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the view
	 * changes in handleMessage run there rather than on the worker threads that send the messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Sent by ZanWeibo: arg2 holds the request code, so 16 shows the highlighted like icon
			// and any other code shows the plain one; the server reply in arg1 is not consulted.
			if (msg.what == 14) {
				// 点赞 取消点赞 接收
				ImageView images = (ImageView) msg.obj;
				if (msg.arg2 == 16) {
					images.setImageResource(R.drawable.statusdetail_comment_icon_like_highlighted);
				} else {
					images.setImageResource(R.drawable.comment_icon_like);
				}

			} else if (msg.what == 2) {

				// Removes the entry at position arg2 and hides the row view carried in obj without
				// calling notifyDataSetChanged.
				if (msg.arg1 == 1) {
					View sr = (View) msg.obj;
					wbList.remove(msg.arg2);
					sr.setVisibility(View.GONE);
				}
			} else if (msg.what == 13 && msg.obj != null) {
				// Sent by delWeiboData with the parsed "status" and "message" fields; a status of
				// "1" removes the entry at point_m, and the list is refreshed in either case.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				Toast.makeText(mContext, map.get("message"), Toast.LENGTH_LONG).show();
				if (map.get("status").equals("1")) {
					wbList.remove(point_m);
				}
				notifyDataSetChanged();
			}

		}
	};
	private ACache mCache;

	/**
	 * Only the field initializers run here; the list, inflater and context stay null.
	 */
	public WeiBoAdapater() {

	}

	/**
	 * The inflater, the ACache instance, both SmilyParse instances and the BitmapManager are
	 * created once and shared by every row this adapter draws.
	 */
	public WeiBoAdapater(Context context, List<WeiBoInfo> mData) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wbList = mData;
		mContext = context;
		mCache = ACache.get(mContext);
		sp = new SmilyParse(mContext);
		sp2 = new SmilyParse(context, 0);
		bm = new BitmapManager();
	}

	@Override
	public int getCount() {
		return wbList.size();
	}

	@Override
	public Object getItem(int position) {
		return wbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id shifts after an entry above it is removed.
		return position;
	}

	/**
	 * Returns the server-side id string of the post at the given position.
	 */
	public String getWeiBoID(int position) {
		WeiBoInfo temp = wbList.get(position);
		return temp.getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		WeiBoHolder wh;

		// View-holder pattern: the child views are looked up once per inflated row and cached in
		// its tag, and recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.demo, null);

			wh = new WeiBoHolder();
			wh.wbIcon = (ImageView) convertView.findViewById(R.id.image_icon); // 头像
			wh.wbText = (MyTextViewEx) convertView.findViewById(R.id.text_count); // 微博内容
			wh.wbTime = (TextView) convertView.findViewById(R.id.txt_time); // 时间
			wh.wbFrom = (TextView) convertView.findViewById(R.id.txt_from); // 来自
			wh.wbUser = (TextView) convertView.findViewById(R.id.txt_uname); // 用户名
			wh.postname = (TextView) convertView.findViewById(R.id.txt_post_name); // 转发用户名
			wh.wbImg = (ImageView) convertView.findViewById(R.id.imageviewss);// 转发微博图片

			wh.liner_mian = (LinearLayout) convertView.findViewById(R.id.demo_image_layouts);

			wh.wbOrign = (MyTextViewEx) convertView.findViewById(R.id.text_post_count); // 转发内容
			wh.wbzhuanfa = (TextView) convertView.findViewById(R.id.txt_zhuanfa_cunt); // 转发数量
			wh.wbpinglun = (TextView) convertView.findViewById(R.id.txt_pinglun_cunt); // 回复数量
			wh.lineryout = (LinearLayout) convertView.findViewById(R.id.demo_linerlayout);
			wh.zan_pinglun_bj = (RelativeLayout) convertView.findViewById(R.id.demo_zhanfalinersyout);

			wh.demo_image_zan = (ImageView) convertView.findViewById(R.id.demo_image_zan);// 赞
			wh.demo_image_zan_text = (TextView) convertView.findViewById(R.id.demo_image_zan_text);// 赞text
			wh.demo_image_pinglun = (ImageView) convertView.findViewById(R.id.demo_image_pinglun);// 评论
			wh.demo_image_pinglun_text = (TextView) convertView.findViewById(R.id.demo_image_pinglun_text);// 评论text
			wh.demo_image_zhuanfa = (ImageView) convertView.findViewById(R.id.demo_image_zhuanfa);// 分享
			wh.demo_image_zhuanfa_text = (TextView) convertView.findViewById(R.id.demo_image_zhuanfa_text);// 分享text

			wh.weibo_image_layout = (LinearLayout) convertView.findViewById(R.id.weibo_image_layout);
			wh.attach_list_layout = (LinearLayout) convertView.findViewById(R.id.attach_list_layout);
			wh.weibo_delete_bt = (ImageView) convertView.findViewById(R.id.weibo_delete_bt);
			wh.user_sign1 = (ImageView) convertView.findViewById(R.id.user_sign1);
			wh.user_sign2 = (ImageView) convertView.findViewById(R.id.user_sign2);
			wh.user_sign3 = (ImageView) convertView.findViewById(R.id.user_sign3);
			wh.user_sign4 = (ImageView) convertView.findViewById(R.id.user_sign4);
			wh.user_sign5 = (ImageView) convertView.findViewById(R.id.user_sign5);
			wh.user_sign6 = (ImageView) convertView.findViewById(R.id.user_sign6);
			wh.user_sign7 = (ImageView) convertView.findViewById(R.id.user_sign7);
			wh.user_sign8 = (ImageView) convertView.findViewById(R.id.user_sign8);
			wh.user_sign9 = (ImageView) convertView.findViewById(R.id.user_sign9);
			wh.user_sign10 = (ImageView) convertView.findViewById(R.id.user_sign10);
			wh.user_levle = (ImageView) convertView.findViewById(R.id.user_levle);
			wh.weibo_local_text = (TextView) convertView.findViewById(R.id.weibo_local_text);
			wh.weibo_local_layout = (LinearLayout) convertView.findViewById(R.id.weibo_local_layout);

			wh.weibo_local_text_on = (TextView) convertView.findViewById(R.id.weibo_local_text_on);

			convertView.setTag(wh);

		} else {
			wh = (WeiBoHolder) convertView.getTag();
		}
		// Final copies let the click listeners below capture this row's position and post.
		final int tion = position;
		final WeiBoInfo wb = wbList.get(position);

		// The delete button is shown only when the poster's id matches the logged-in uid held in
		// AppData.glob.
		if (wb.getUserId().equals(AppData.glob.getUid())) {
			// 是自己发的微博 删除
			wh.weibo_delete_bt.setVisibility(View.VISIBLE);
		} else {
			wh.weibo_delete_bt.setVisibility(View.GONE);
		}

		// Only non-group posts get this background set; a recycled row shown for a group post
		// keeps whatever background it already had.
		if (!wb.GetIIFBANTUANWEIBO()) {
			wh.zan_pinglun_bj.setBackgroundResource(R.drawable.bt_weibo_bj);
		}
		final ImageView weibo_image_zan = wh.demo_image_zan;

		// Toggles the like: a post that is already liked sends code 17, otherwise 16. The local
		// flag flips at once, and the icon changes only when the handler receives message 14.
		// Integer.parseInt requires a numeric id, or it throws NumberFormatException inside the
		// click.
		convertView.findViewById(R.id.demo_image_zan_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (!wb.GetIFweibo()) {
					if (wb.GetIFzan()) {
						ZanWeibo(17, Integer.parseInt(wb.getId()), weibo_image_zan);
						wb.SetIFzan(false);
					} else {
						ZanWeibo(16, Integer.parseInt(wb.getId()), weibo_image_zan);
						wb.SetIFzan(true);
					}

				} else {

					if (wb.GetIFzan()) {
						ZanWeibo(17, Integer.parseInt(wb.getId()), weibo_image_zan);
						wb.SetIFzan(false);
					} else {
						ZanWeibo(16, Integer.parseInt(wb.getId()), weibo_image_zan);
						wb.SetIFzan(true);
					}
				}
				weibo_image_zan.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dianzan_anim));
			}
		});
		// Opens IssueWeiboActivity with KEY "2" and the post id for group posts, or with KEY "9"
		// plus the post type for other posts.
		convertView.findViewById(R.id.demo_image_pinglun_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (wb.GetIIFBANTUANWEIBO()) {// 团微博
					Intent intents = new Intent(mContext, IssueWeiboActivity.class);
					intents.putExtra("KEY", "2");
					intents.putExtra("uid", wb.getId());
					mContext.startActivity(intents);
				} else {
					Intent intents = new Intent(mContext, IssueWeiboActivity.class);
					intents.putExtra("KEY", "9");
					intents.putExtra("uid", wb.getId());
					intents.putExtra("type", wb.getType());
					mContext.startActivity(intents);
				}
			}
		});
		// Forward opens IssueWeiboActivity with KEY "3" and passes the post type and user name as
		// strings.
		convertView.findViewById(R.id.demo_image_zhuanfa_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intents = new Intent(mContext, IssueWeiboActivity.class);
				intents.putExtra("KEY", "3");
				intents.putExtra("uid", wb.getId());
				intents.putExtra("post", wb.getWeibotype() + "");
				intents.putExtra("uname", wb.getUserName() + "");
				mContext.startActivity(intents);
			}
		});
		// point_m is set as soon as the confirm dialog is shown, so it already holds this row's
		// position when the user confirms and the reply arrives.
		wh.weibo_delete_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (wb.GetIFweibo()) {
					deleteWeibo(wb.getId());
					point_m = tion;
				}
			}
		});
		// Clears the avatar first so a recycled row does not show the previous post's icon while
		// the new one loads.
		wh.wbIcon.setImageDrawable(null);
		if (wb != null) {

			wh.wbUser.setText(wb.getUserName());
			wh.wbUser.setTag(wb.getId());

			// The like icon is drawn from the post's local flag, so it matches whatever the like
			// button last set.
			if (!wb.GetIFweibo()) {// 不是自己发的微博
				wh.weibo_delete_bt.setImageResource(R.drawable.ico_18_2);
				if (wb.GetIFzan()) {// 赞
					wh.demo_image_zan.setImageResource(R.drawable.statusdetail_comment_icon_like_highlighted);
				} else {
					wh.demo_image_zan.setImageResource(R.drawable.comment_icon_like);
				}
			} else {
				if (wb.GetIFzan()) {// 赞
					wh.demo_image_zan.setImageResource(R.drawable.statusdetail_comment_icon_like_highlighted);
				} else {
					wh.demo_image_zan.setImageResource(R.drawable.comment_icon_like);
				}
			}

			// The time is reformatted only when it contains '-'; otherwise wbTime keeps the text
			// it already had, which on a recycled row is the previous post's time.
			if (wb.getTime().length() != 0 && wb.getTime().indexOf("-") != -1) {
				String time = GetDatetTime(wb.getTime());
				wh.wbTime.setText(time);
			}
			if (wb.getFrom().length() != 0) {
				wh.wbFrom.setText(wb.getFrom());
			}
			String weibotext = wb.getText().toString();
			wh.wbText.insertGif(weibotext);
			// The forward name and image grid are hidden first and shown again only by the
			// branches below that need them, which resets recycled rows.
			wh.postname.setVisibility(View.GONE);
			wh.liner_mian.setVisibility(View.GONE);
			// 设置转发内容、转发图片，
			if (wb.getOrign() != null) {
				wh.wbOrign.setVisibility(View.VISIBLE);
				wh.postname.setVisibility(View.VISIBLE);
				wh.postname.setText(wb.getPostname());

				wh.wbOrign.insertGif(wb.getOrign());
				// Forwarded images use one ImageView for a single image and the nine-cell grid for
				// several.
				if (wb.getOrignImgSmall() != null) {
					wh.weibo_image_layout.setBackgroundColor(Color.parseColor("#f7f7f7"));
					if (wb.getArrayLists().size() == 1) {
						wh.wbImg.setVisibility(View.VISIBLE);
						Bitmap mnt = hashmap.get(wb.getOrignImgSmall());
						if (mnt != null && !mnt.isRecycled()) {
							wh.wbImg.setImageBitmap(mnt);
						} else {
							getBitmapFromUrl(wb.getOrignImgSmall(), wh.wbImg);

						}
					} else {
						wh.wbImg.setVisibility(View.GONE);
						wh.liner_mian.setVisibility(View.VISIBLE);
						serViewViebaer(convertView, wb.getArrayLists(), wh, wb.GetImgUrllists());
					}

				} else {
					wh.wbImg.setVisibility(View.GONE);
				}

			} else {
				wh.wbOrign.setVisibility(View.GONE);
			}

			// 图片
			if (wb.getImgMiddle() != null) {

				if (wb.getArrayLists().size() == 1) {
					wh.wbImg.setVisibility(View.VISIBLE);
					Bitmap mnt = hashmap.get(wb.getOrignImgBig());
					if (mnt != null && !mnt.isRecycled()) {
						wh.wbImg.setImageBitmap(mnt);
					} else {
						getBitmapFromUrlBig(wb.getOrignImgBig(), wh.wbImg);
					}
				} else {
					wh.wbImg.setVisibility(View.GONE);
					wh.liner_mian.setVisibility(View.VISIBLE);
					serViewViebaer(convertView, wb.getArrayLists(), wh, wb.GetImgUrllists());
				}

			} else {
				// wbImg is hidden here only when there is neither an own image nor a forwarded
				// image.
				if (wb.getOrignImgSmall() == null) {
					wh.wbImg.setVisibility(View.GONE);
				}
			}

			// All nine attachment labels are hidden first, then up to nine are shown. Each label
			// shows the text after the last '/', underlined; "files/doc/report.pdf" shows as
			// "report.pdf". Attachments past the ninth are only logged.
			if (wb.GetAttachtlists() != null && wb.GetAttachtlists().size() != 0) {
				wh.attach_list_layout.setVisibility(View.VISIBLE);
				int[] attach_id = { R.id.attach_item1, R.id.attach_item2, R.id.attach_item3, R.id.attach_item4, R.id.attach_item5, R.id.attach_item6,
						R.id.attach_item7, R.id.attach_item8, R.id.attach_item9 };
				for (int i = 0; i < attach_id.length; i++) {
					(convertView.findViewById(attach_id[i])).setVisibility(View.GONE);
				}
				for (int i = 0; i < wb.GetAttachtlists().size(); i++) {
					Log.i("jian.li", "url " + wb.GetAttachtlists().get(i));
					if (i < 9) {
						(convertView.findViewById(attach_id[i])).setVisibility(View.VISIBLE);
						int last = wb.GetAttachtlists().get(i).lastIndexOf('/') + 1;
						int length = wb.GetAttachtlists().get(i).length();
						Spanned content = Html.fromHtml("<u>" + wb.GetAttachtlists().get(i).substring(last, length) + "</u>");
						((TextView) convertView.findViewById(attach_id[i])).setText(content);
					}
				}
			} else {
				wh.attach_list_layout.setVisibility(View.GONE);
			}

			// The avatar always goes through the small-image path at 200x200.
			wh.wbIcon.setTag(wb.getId());
			getBitmapFromUrl(wb.getUserIcon(), wh.wbIcon);
			// Counts default to "0" when the post's comment or forward field is blank.
			String trans = "0";
			String comment = "0";
			if (StringUtils.isNotBlank(wb.getComment())) {
				comment = wb.getComment();
			}
			if (StringUtils.isNotBlank(wb.getTranspond_id())) {
				trans = wb.getTranspond_id();
			}

			wh.wbzhuanfa.setText("转发(" + trans + ")");
			wh.wbpinglun.setText("评论(" + comment + ")");

			// When isNotNotify fails, each action label falls back to its word ("赞", "评论", "转发")
			// in place of a number.
			if (StringUtils.isNotNotify(wb.getDiggcount())) {
				wh.demo_image_zan_text.setText(wb.getDiggcount());
			} else {
				wh.demo_image_zan_text.setText("赞");
			}

			if (StringUtils.isNotNotify(wb.getComment())) {
				wh.demo_image_pinglun_text.setText(wb.getComment());
			} else {
				wh.demo_image_pinglun_text.setText("评论");
			}

			if (StringUtils.isNotNotify(wb.getTranspond_id())) {
				wh.demo_image_zhuanfa_text.setText(wb.getTranspond_id());
			} else {
				wh.demo_image_zhuanfa_text.setText("转发");
			}
			// Only eight badge views are driven here; user_sign9 and user_sign10 are never changed
			// by this method.
			ImageView[] sign_view = { wh.user_sign1, wh.user_sign2, wh.user_sign3, wh.user_sign4, wh.user_sign5, wh.user_sign6, wh.user_sign7,
					wh.user_sign8 };

			// Parallel arrays: file name i maps to drawable i, 17 entries each, so both must be
			// edited together.
			String[] user_group_ids = { "v_star.png", "v_05.png", "v_08.png", "v_taren.png", "v_03.png", "v_09.png", "v_01.png", "v_02.png",
					"v_04.png", "v_06.png", "v_07.png", "v_10.png", "v_11.png", "v_cake.png", "v_lantern_0.png", "v_lantern_1.png", "v_lantern_2.png" };

			int[] user_group_resource = { R.drawable.v_star, R.drawable.v_05, R.drawable.v_08, R.drawable.v_taren, R.drawable.v_03, R.drawable.v_09,
					R.drawable.v_01, R.drawable.v_02, R.drawable.v_04, R.drawable.v_06, R.drawable.v_07, R.drawable.v_10, R.drawable.v_11,
					R.drawable.v_cake, R.drawable.v_lantern_0, R.drawable.v_lantern_1, R.drawable.v_lantern_2 };

			// For each of the eight slots, the badge file name after the last '/' is trimmed and
			// matched against user_group_ids; "x/v_05.png" selects R.drawable.v_05. A name with no
			// match still makes the slot visible but leaves its previous image.
			if (wb.getUserSign() != null && !wb.getUserSign().isEmpty()) {
				for (int u = 0; u < 8; u++) {
					if (u < wb.getUserSign().size()) {
						String sign_url = wb.getUserSign().get(u);
						if (StringUtils.isNotBlank(sign_url)) {
							String icon_name = sign_url.substring(sign_url.lastIndexOf("/") + 1, sign_url.length());
							for (int i = 0; i < user_group_ids.length; i++) {
								if (icon_name.trim().equals(user_group_ids[i])) {
									sign_view[u].setImageResource(user_group_resource[i]);
								}
							}
							sign_view[u].setVisibility(View.VISIBLE);
						} else {
							sign_view[u].setVisibility(View.GONE);
						}
					} else {
						sign_view[u].setVisibility(View.GONE);
					}
				}
			} else {
				for (int u = 0; u < 8; u++) {
					sign_view[u].setVisibility(View.GONE);
				}
			}

		}

		// Levels 1 to 10 map to index level-1 (level 3 uses level3), and 0 hides the icon, so
		// getUserLever must stay within 0..10 or the array lookup throws.
		int[] user_levle_resource = { R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4, R.drawable.level5, R.drawable.level6,
				R.drawable.level7, R.drawable.level8, R.drawable.level9, R.drawable.level10 };
		if (wb.getUserLever() != 0) {
			wh.user_levle.setImageResource(user_levle_resource[wb.getUserLever() - 1]);
			wh.user_levle.setVisibility(View.VISIBLE);
		} else {
			wh.user_levle.setVisibility(View.GONE);
		}
		// With a place set, "postimage" posts show the inline place text and "post" posts show the
		// place layout; any other type leaves both visibilities as they were.
		if (StringUtils.isNotBlank(wb.getPlace())) {
			wh.weibo_local_text.setText(wb.getPlace());
			wh.weibo_local_text_on.setText(wb.getPlace());
			if (wb.getWeibotype().equals("postimage")) {
				wh.weibo_local_layout.setVisibility(View.GONE);
				wh.weibo_local_text.setVisibility(View.VISIBLE);
			} else if (wb.getWeibotype().equals("post")) {
				wh.weibo_local_layout.setVisibility(View.VISIBLE);
				wh.weibo_local_text.setVisibility(View.GONE);
			}

		} else {
			wh.weibo_local_text.setVisibility(View.GONE);
			wh.weibo_local_layout.setVisibility(View.GONE);
		}

		// Opens the map with one-element lists for latitude, longitude, name and uid; the place
		// text below sends the same extras.
		wh.weibo_local_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> lat_arry = new ArrayList<String>();
				lat_arry.add(wb.getLatitude());
				ArrayList<String> lon_arry = new ArrayList<String>();
				lon_arry.add(wb.getLongitude());
				ArrayList<String> uname_array = new ArrayList<String>();
				uname_array.add(wb.getUserName());
				ArrayList<String> uid_array = new ArrayList<String>();
				uid_array.add(wb.getUserId());
				Intent map = new Intent(mContext, Search_nearby_Map.class);
				Bundle bd = new Bundle();
				bd.putStringArrayList("lat", lat_arry);
				bd.putStringArrayList("lon", lon_arry);
				bd.putStringArrayList("name", uname_array);
				bd.putStringArrayList("uid", uid_array);
				map.putExtras(bd);
				mContext.startActivity(map);
			}
		});
		wh.weibo_local_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> lat_arry = new ArrayList<String>();
				lat_arry.add(wb.getLatitude());
				ArrayList<String> lon_arry = new ArrayList<String>();
				lon_arry.add(wb.getLongitude());
				ArrayList<String> uname_array = new ArrayList<String>();
				uname_array.add(wb.getUserName());
				ArrayList<String> uid_array = new ArrayList<String>();
				uid_array.add(wb.getUserId());
				Intent map = new Intent(mContext, Search_nearby_Map.class);
				Bundle bd = new Bundle();
				bd.putStringArrayList("lat", lat_arry);
				bd.putStringArrayList("lon", lon_arry);
				bd.putStringArrayList("name", uname_array);
				bd.putStringArrayList("uid", uid_array);
				map.putExtras(bd);
				mContext.startActivity(map);

			}
		});
		/**
		 * 转发图片详情 查看
		 */
		wh.wbImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent image_intent = new Intent(mContext, Images_view_Activty.class);
				image_intent.putExtra("position", 1);
				ArrayList<String> attach_url = new ArrayList<String>();
				if (StringUtils.isNotBlank(wb.getOrignImgBig())) {
					attach_url.add(wb.getOrignImgBig());
				} else {
					attach_url.add(wb.GetImgUrllists().get(0));
				}
				image_intent.putExtra("list", attach_url);
				mContext.startActivity(image_intent);
			}
		});
		return convertView;
	}

	/**
	 * 附件图片填充相应的view
	 */
	public void serViewViebaer(View vi, final ArrayList<String> ar, final WeiBoHolder wh, final ArrayList<String> img_urls) {

		final ArrayList<String> arraylist = ar;
		final ArrayList<String> url_init = img_urls;
		View view = vi;
		wh.liner_mian_01 = ((LinearLayout) view.findViewById(R.id.demo_image_layouts_1));
		wh.liner_mian_02 = ((LinearLayout) view.findViewById(R.id.demo_image_layouts_2));
		wh.liner_mian_03 = ((LinearLayout) view.findViewById(R.id.demo_image_layouts_3));
		wh.liner_mian_01.setVisibility(View.VISIBLE);
		wh.liner_mian_02.setVisibility(View.VISIBLE);
		wh.liner_mian_03.setVisibility(View.VISIBLE);

		wh.demo_image_01 = (ImageView) view.findViewById(R.id.demo_image_01);
		wh.demo_image_02 = (ImageView) view.findViewById(R.id.demo_image_02);
		wh.demo_image_03 = (ImageView) view.findViewById(R.id.demo_image_03);
		wh.demo_image_04 = (ImageView) view.findViewById(R.id.demo_image_04);
		wh.demo_image_05 = (ImageView) view.findViewById(R.id.demo_image_05);
		wh.demo_image_06 = (ImageView) view.findViewById(R.id.demo_image_06);
		wh.demo_image_07 = (ImageView) view.findViewById(R.id.demo_image_07);
		wh.demo_image_08 = (ImageView) view.findViewById(R.id.demo_image_08);
		wh.demo_image_09 = (ImageView) view.findViewById(R.id.demo_image_09);
		wh.demo_image_01.setVisibility(View.GONE);
		wh.demo_image_02.setVisibility(View.GONE);
		wh.demo_image_03.setVisibility(View.GONE);
		wh.demo_image_04.setVisibility(View.GONE);
		wh.demo_image_05.setVisibility(View.GONE);
		wh.demo_image_06.setVisibility(View.GONE);
		wh.demo_image_07.setVisibility(View.GONE);
		wh.demo_image_08.setVisibility(View.GONE);
		wh.demo_image_09.setVisibility(View.GONE);
		ImageView[] images = { wh.demo_image_01, wh.demo_image_02, wh.demo_image_03, wh.demo_image_04, wh.demo_image_05, wh.demo_image_06, wh.demo_image_07,
				wh.demo_image_08, wh.demo_image_09 };
		for (int i = 0; i < arraylist.size(); i++) {
			if (i < 9) {
				images[i].setVisibility(View.VISIBLE);
				Bitmap map = hashmap.get(arraylist.get(i));
				if (map != null && !map.isRecycled()) {
					images[i].setImageBitmap(map);
				} else {
					getBitmapFromUrl(arraylist.get(i), images[i]);
				}
				final int position = i;
				images[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intes = new Intent(mContext, Images_view_Activty.class);
						intes.putExtra("list", url_init);
						intes.putExtra("position", position + 1);
						mContext.startActivity(intes);
					}
				});
			}

		}
	}

	/**
	 * Compares only the day-of-month: the two characters before the last space in times against
	 * characters 8..10 of today's formatted date. If the post's day is 12 and today is 14, the
	 * difference of 2 gives "前天" plus the time part. A difference of 1 gives "昨天", the same day
	 * gives "今天", and any other case, including a post day above today's, returns times from index
	 * 5 on, which drops the year and its dash.
	 */
	public String GetDatetTime(String times) {
		// 获取当前时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
		String tim = sDateFormat.format(new java.util.Date());
		// 微博时间
		String time = times.substring(times.lastIndexOf(' ') + 1, times.length());
		// 天
		String day = times.substring(times.lastIndexOf(' ') - 2, times.lastIndexOf(' '));
		String days = tim.substring(8, 10);
		if (day.equals(days)) {

			time = "今天" + time;
		} else {
			int jit = Integer.parseInt(day);
			int weibo = Integer.parseInt(days);
			if (jit < weibo) {// 说明是前面的
				int jt = weibo - jit;
				if (jt == 1) {
					time = "昨天" + time;
				} else if (jt == 2) {
					time = "前天" + time;
				} else {
					time = times.substring(5, times.length());
				}
			} else {
				time = times.substring(5, times.length());
			}

		}
		return time;

	}

	/**
	 * Sets the drawable only when SyncImageLoader.loadDrawable returns one right away; otherwise
	 * nothing is set here.
	 */
	private void loadImage(final String url, final ImageView ids) {

		ImageView imageView = ids;

		CallbackImplements callbackImplements = new CallbackImplements(imageView);

		Drawable cacheImage = SyncImageLoader.loadDrawable(url, callbackImplements);

		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);

		}

	}

	/**
	 * Shows a toast and sends nothing when offline. Otherwise a worker thread posts feed_id to the
	 * add_digg action for code 16 or the del_digg action for code 17, using the OAuth token pair
	 * from LoginActivity. A non-numeric reply leaves arg1 at 0, and the reply is sent as message
	 * 14 with the code in arg2 and the icon in obj.
	 */
	public void ZanWeibo(final int code, final int sid, final ImageView img) {
		if (!isNetworkConnected(mContext)) {

			Toast.makeText(mContext, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String realUrl = "";
					if (code == 16) {
						realUrl = "http://www.campus-feed.example/index.php?app=api&mod=WeiboStatuses&act=add_digg&oauth_token="
								+ LoginActivity.OAUTH_token + "&oauth_token_secret=" + LoginActivity.OAUTH_token_secret;
					} else if (code == 17) {
						realUrl = "http://www.campus-feed.example/index.php?app=api&mod=WeiboStatuses&act=del_digg&oauth_token="
								+ LoginActivity.OAUTH_token + "&oauth_token_secret=" + LoginActivity.OAUTH_token_secret;
					}

					String param = "feed_id=" + sid;
					String allData = PostUtil.sendPost(realUrl, param);
					int all = 0;
					try {
						all = Integer.parseInt(allData);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					Message ms = Message.obtain();
					ms.what = 14;
					ms.arg1 = all;
					ms.arg2 = code;
					ms.obj = img;
					handler.sendMessage(ms);
					Looper.myLooper().quit();
					Looper.loop();

				}
			}).start();
		}
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * isAvailable on the active network.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	private void textHighlight(TextView textView, String start, String end) {

		Spannable sp = (Spannable) textView.getText();
		String ntext = textView.getText().toString().replaceAll(" ", ":");
		int n = 0;

		while (n < ntext.length()) {

			int s = ntext.indexOf(start, n);

			if (s != -1) {
				int e = ntext.indexOf(end, (s + start.length()));

				if (e != -1) {
					e += end.length();
				} else {
					e = ntext.length();
				}

				n = e;
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				n = ntext.length();
			}
		}

	}

	/**
	 * 删除微博
	 */
	private void deleteWeibo(final String id) {
		// Only the positive button starts delWeiboData; cancel closes the dialog and leaves
		// point_m set.
		Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle("确定删除？").setMessage("您确定删除该条微博吗？").setIcon(R.drawable.weibo_delete_normal)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delWeiboData(id);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();

	}

	/**
	 * 删除微博 数据
	 */
	private void delWeiboData(final String id) {
		// Posts the id to the URL that GetRealURL builds for code 190, then reads "status" and
		// "message" into a map that it sends as message 13. A blank reply or a JSONException sends
		// no message, so nothing is removed and no toast appears.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl((AppData) mContext.getApplicationContext(), 190);
				String params = "&id=" + id;
				String allData = PostUtil.sendPost(realUrl, params);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("status")) {
							map.put("status", item.getString("status"));
						}
						if (item.has("message")) {
							map.put("message", item.getString("message"));
						}

						Message msg = handler.obtainMessage(13);
						msg.obj = map;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();

			}
		}).start();

	}

	/**
	 * 小图片
	 */
	private void getBitmapFromUrl(final String url, final ImageView imageView) {
		// Uses BitmapManager's cached bitmap when present. Otherwise it shows the default image
		// and downloads at 200x200, and the listener sets the bitmap and memoizes it only when
		// both the URL and the bitmap are non-null.
		Bitmap bitmap = bm.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			// 使用缓存中的图片
			imageView.setImageBitmap(bitmap);
			hashmap.put(url, bitmap);
		} else {
			// 设置默认图片
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image_wb));
			// 下载图片
			bm.downloadImage(url, imageView, 200, 200, new BitmapManager.onImageLoaderListener() {
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if (url != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
						hashmap.put(url, bitmap);
					}
				}
			});
		}

	}

	/**
	 * 大图片
	 */
	private void getBitmapFromUrlBig(final String url, final ImageView imageView) {
		// Same flow as getBitmapFromUrl, but the download is sized to the view width and height
		// held in AppData.glob.
		Bitmap bitmap = bm.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			// 使用缓存中的图片
			imageView.setImageBitmap(bitmap);
			hashmap.put(url, bitmap);
		} else {

			// 设置默认图片
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image_wb));
			// 下载图片
			bm.downloadImage(url, imageView, AppData.glob.getViewWidth(), AppData.glob.getViewHeight(), new BitmapManager.onImageLoaderListener() {
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {

					if (url != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
						hashmap.put(url, bitmap);
					}
				}
			});
		}

	}

	/**
	 * Clears BitmapManager's cache only; hashmap keeps its entries, and its lookups skip any
	 * bitmap that reports isRecycled.
	 */
	public void recycleBitmap() {
		bm.cleanBitmapCache();
	}

}
