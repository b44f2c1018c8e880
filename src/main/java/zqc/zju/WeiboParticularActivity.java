/*
 * Shows one feed post in detail, with its author, counts, text, a quoted original for reposts,
 * image, video and file attachments, and its first page of comments. onCreate binds the layout's
 * views into the shared Commentbean holder, then starts two Lodata threads (codes 9 and 8) that
 * fetch the post and its comments. Each thread posts its result to the main-thread handler as
 * message 0 or 1. Like, favorite and comment requests also run on their own threads and report
 * back as messages 14, 15 and 4. The static sid carries the post id into every request, and
 * attach_url collects image URLs for the full-screen viewer.
 */
package zqc.zju;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.Commentbean;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.ACache;
import zqc.zju.util.AdapterForLinearLayout;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.LinearLayoutForListView;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MyTextViewEx;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.WeiboShareActivity;

public class WeiboParticularActivity extends Activity implements
		android.view.View.OnClickListener {
	private ImageButton ImageBtn, imageview, imagbtn_shoucang;
	private TextView repos_zhuangfa, repos_pinglun, txt_doil, txt_tielename,
			weibo_pull_time, content;
	private LinearLayoutForListView forlistview;
	private EditText text_insert;
	/**
	 * Static, so it is shared by every instance of this screen; it is set from the "uids" extra in
	 * onCreate and again in onResume, so request threads read the id of the instance that was
	 * resumed last.
	 */
	public static String sid = "";
	/**
	 * Parsed from digg_count when the post loads, then raised or lowered by one in message 14 only
	 * after the server answers "1".
	 */
	int zan_count = 0;
	private Button weibo_add;
	private	GridView gridview;
	private HashMap<String, Bitmap> bmCache;
	private BitmapManager bm;
	private ProgressDialog dialog;
	private SmilyParse sp;
	private SmilyParse sp2;
	/**
	 * The post's type string from the detail JSON; the repost button passes it on as the "post"
	 * extra.
	 */
	private String weibotype = "";
	private ACache mCache;
	private ImageView imagbtn_zan, imagbtn_pinglun, imagbtn_zhuangfa;
	private LinearLayout rea_zan, rea_pinglun, rea_zhuangfa,rea_shoucang;
	/**
	 * Backing list for the groidview adapter: getCount, getItem and getView all index into it.
	 */
	ArrayList<String> listurl = new ArrayList<String>();
	/**
	 * Image URLs that thumbnail and icon taps hand to Images_view_Activty; message 0 appends the
	 * full attach_url for a single image, or attach_middle for each image of a multi-image post.
	 */
	ArrayList<String> attach_url = new ArrayList<String>();
	private ImageView avatar_middle, weibo_pulliages;
	private ArrayList<JSONObject> arraylist = new ArrayList<JSONObject>();
	/**
	 * Receives a locally built entry for each comment the server accepts (message 4 with arg1 3).
	 */
	private ArrayList<Commentbean> arraybeant = new ArrayList<Commentbean>();
	private Boolean IFSHOW_PL = true, IFSHOW_ZF = true;
	private boolean IFZHUANFA = true ,IFIMAGES = false, IFPOSTWEIBO = true, IFPILNGLUN = true, IFSHOWLiner = true;
	/**
	 * Holds the view references bound in onCreate; the handler writes into them, so message 0 must
	 * never be handled before onCreate has run, which holds because Lodata is only started at the
	 * end of onCreate.
	 */
	private Commentbean bean = new Commentbean();
	private String connten ="";
	/**
	 * True means the post is not yet a favorite: a click sends code 19 when true and 20 when
	 * false. Message 0 sets it false when iscoll.colled is "1".
	 */
	private boolean IFSHOUCANG = true;
	private String userid = "";
	/**
	 * True means not yet liked: a click sends 16 when true and 17 when false. Message 0 sets it
	 * false when is_digg ends with "1".
	 */
	private boolean IFZAN = true;
	private LinearLayout weibo_pull_linerar;
	/**
	 * Has eighteen slots, but the handler only fills indexes 0 to 8, the nine thumbnails bound in
	 * onCreate.
	 */
	private ImageView[] images ;
	/**
	 * Nine underlined file-name labels; attachments past the ninth are not shown.
	 */
	private TextView[] attach_text; 
	private RelativeLayout repostLinery;
	private LinearLayout attach_list_layout;
	
	/**
	 * Created on the UI thread as a field initializer, so every message sent from the worker
	 * threads is handled on the main thread, where views may be changed; msg.what picks the case.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				if (msg.obj != null) {
					// Message 0 carries the raw detail response; a JSONException anywhere in this
					// block jumps to the catch at the end, so one missing key leaves every later
					// view unfilled.
					String addl = (String) msg.obj;
					
					try {
						JSONObject jbect = new JSONObject(addl);
						weibotype = jbect.getString("type");
						userid = jbect.getString("uid");
						String ifzan = jbect.getString("is_digg");
						// Checked with endsWith, so any value ending in "1" counts as already
						// liked.
						if(ifzan.endsWith("1")){
							imagbtn_zan.setImageResource(R.drawable.statusdetail_comment_icon_like_highlighted);
							IFZAN = false;
						}
						// iscoll must be present as an object; without it, getJSONObject throws
						// and the rest of the fill is skipped.
						JSONObject jsonar = jbect.getJSONObject("iscoll");
						if(jsonar.getString("colled").equals("1")){
							IFSHOUCANG =false;
						    imagbtn_shoucang.setImageResource(R.drawable.statusdetail_icon_favorite_highlighted);
						}

						String reoist_coun = jbect.getString("repost_count");
						String comment = jbect.getString("comment_count");
						String zan_coum = jbect.getString("digg_count");
						// parseInt throws NumberFormatException on a non-numeric count, and that
						// exception is not caught by the JSONException handler around this block.
						zan_count = Integer.parseInt(zan_coum);
						bean.txt_weibo_zan.setText("赞 "+zan_count);
						pinglcom = Integer.parseInt(comment);
						repos_zhuangfa.setText("转发 " + reoist_coun);
						repos_pinglun.setText("评论 " + comment);
                        bean.txt_come.insertGif(jbect.getString("feed_content"));
						// Kept so the share button can pass the post text to WeiboShareActivity.
						connten =jbect.getString("feed_content");
						String strtim = jbect.getString("ctime");
						String tiem = GetDatetTime(strtim);
						bean.txt_time.setText(tiem);
						bean.txt_uname.setText(jbect.getString("uname"));
						m_uname = jbect.getString("uname");
						// from is optional; when it is absent, the bean keeps whatever from value
						// it already had.
						if(jbect.has("from")){
							bean.setFrom(jbect.getString("from"));
						}
						bean.txt_from.setText(bean.getFrom());
						getBitmapFromUrl(jbect.getString("avatar_small"),
								bean.img_icon);
						bean.img_posticon.setVisibility(View.GONE);
						// A repost carries the original post in transpond_data, and that object's
						// own type chooses how the quoted area is drawn: video, image, file or
						// plain text.
						if (jbect.getString("type").toString()
								.equals("repost")) {
							IFZHUANFA = false;
							final JSONObject temp1 = jbect
									.getJSONObject("transpond_data");
							// For a quoted video, a tap opens, through ACTION_VIEW, everything
							// from the first "http:" in the quoted text to its end. If the text
							// has no "http:", indexOf returns -1 and substring throws.
							if (temp1.getString("type").equals("postvideo")) {
								bean.txt_post_conm.insertGif(temp1
										.getString("feed_content"));
								bean.txt_post_name.setText(temp1
										.getString("uname"));
								bean.img_posticon.setVisibility(View.VISIBLE);
								bean.img_posticon
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													Intent intent = new Intent();
													intent.setAction(android.content.Intent.ACTION_VIEW);
													String s = temp1
															.getString("feed_content");
													String ben = s
															.substring(
																	s.indexOf("http:"),
																	s.length());
													Uri content_url = Uri
															.parse(ben);
													intent.setData(content_url);
													startActivity(intent);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
								getBitmapFromUrl(temp1.getString("flashimg"),
										bean.img_posticon);
							} else if (temp1.getString("type").equals(
									"postimage")) {
								bean.txt_post_conm.insertGif(temp1
										.getString("feed_content"));
								bean.txt_post_name.setText(temp1
										.getString("uname"));
								JSONArray arrat = temp1
										.getJSONArray("attach");
								// One image is shown large in img_posticon using its full
								// attach_url. Several images are drawn as attach_small thumbnails,
								// while attach_middle URLs are collected for the viewer.
								if (arrat.length() == 1) {
									bean.img_posticon
											.setVisibility(View.VISIBLE);
									getBitmapFromUrl(arrat.getJSONObject(0)
											.getString("attach_url"),
											bean.img_posticon);
									attach_url.add(arrat.getJSONObject(0)
											.getString("attach_url"));
									bean.img_posticon
											.setOnClickListener(WeiboParticularActivity.this);

								} else {
									bean.img_posticon.setVisibility(View.GONE);
									for (int i = 0; i < arrat.length(); i++) {
										attach_url.add(arrat.getJSONObject(i)
												.getString("attach_middle"));
										// Every URL goes into attach_url, but only the first nine
										// get a visible thumbnail and click handler.
										if (i < 9) {
											images[i].setVisibility(View.VISIBLE);
											images[i].setOnClickListener(WeiboParticularActivity.this);
											getBitmapFromUrl(
													arrat.getJSONObject(i)
															.getString(
																	"attach_small"),
													images[i]);
										}
									}
								}	
							}else if (temp1.getString("type").equals(
									"postfile")) {
								bean.txt_post_conm.insertGif(temp1
										.getString("feed_content"));
								bean.txt_post_name.setText(temp1
										.getString("uname"));
								JSONArray arrat = temp1
										.getJSONArray("attach");
								bean.img_posticon.setVisibility(View.GONE);
								attach_list_layout.setVisibility(View.VISIBLE);
								for (int i = 0; i < arrat.length(); i++) {
									Log.i("dev.user",
											arrat.getJSONObject(i)
													.getString(
															"attach_url"));
									if (i < 9) {
										attach_text[i].setVisibility(View.VISIBLE);
										// The label shows the part after the last '/': for
										// ".../docs/report.pdf", last points past that slash and
										// the text is "report.pdf". With no slash, lastIndexOf
										// gives -1, so last is 0 and the whole URL is shown.
										int last = arrat.getJSONObject(i).getString("attach_url").lastIndexOf('/')+1;
										int length = arrat.getJSONObject(i).getString("attach_url").length();								
										Spanned content = Html.fromHtml("<u>"+arrat.getJSONObject(i).getString("attach_url").substring(last,length)+"</u>");
										attach_text[i]
												.setText(content);
									}
								}
							}else {
								bean.txt_post_conm.insertGif(temp1
										.getString("feed_content"));
								bean.txt_post_name.setText(temp1
										.getString("uname"));
							}
						} else {
							// For a non-repost, the quoted-post name and text rows are hidden.
							IFZHUANFA = true;
							bean.txt_post_conm.setVisibility(View.GONE);
							bean.txt_post_name.setVisibility(View.GONE);
						}

						// These branches test the post's own type. A repost's type is "repost", so
						// none of them apply to it; its media came from the quoted branch above.
						if (jbect.getString("type").equals("postvideo")) {
							bean.img_posticon.setVisibility(View.VISIBLE);
							bean.img_posticon
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												// Same extraction as for a quoted video: the URL is
												// everything from the first "http:" to the end of
												// feed_content.
												String s = jbect
														.getString("feed_content");
												String ben = s.substring(
														s.indexOf("http:"),
														s.length());
												Intent intent = new Intent();
												intent.setAction(android.content.Intent.ACTION_VIEW);
												Uri content_url = Uri
														.parse(ben);
												intent.setData(content_url);
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
							getBitmapFromUrl(jbect.getString("flashimg"),
									bean.img_posticon);
						} else if (jbect.getString("type").toString()
								.equals("postimage")) {
							IFIMAGES = false;
							JSONArray te = jbect.getJSONArray("attach");
							// Same split as for a quoted post: one image goes to the big icon,
							// several go to thumbnails, which all open the viewer through onClick.
							if (te.length() == 1) {
								bean.img_posticon.setVisibility(View.VISIBLE);
								attach_url.add(te.getJSONObject(0)
										.getString("attach_url"));
								bean.img_posticon
										.setOnClickListener(WeiboParticularActivity.this);
								getBitmapFromUrl(te.getJSONObject(0)
										.getString("attach_url"),
										bean.img_posticon);
							} else {
								bean.img_posticon.setVisibility(View.GONE);
								for (int i = 0; i < te.length(); i++) {
									attach_url.add(te.getJSONObject(i)
											.getString("attach_middle"));
									if (i < 9) {
										images[i].setVisibility(View.VISIBLE);
										images[i].setOnClickListener(WeiboParticularActivity.this);
										getBitmapFromUrl(
												te.getJSONObject(i).getString(
														"attach_small"),
												images[i]);
									}
								}
							}
						}else if(jbect.getString("type").toString()
								.equals("postfile")){
							attach_list_layout.setVisibility(View.VISIBLE);
							JSONArray arrat = jbect
									.getJSONArray("attach");
							bean.img_posticon.setVisibility(View.GONE);
							for (int i = 0; i < arrat.length(); i++) {
								if (i < 9) {
									attach_text[i].setVisibility(View.VISIBLE);
									// Copied into a final local so that each label's listener
									// opens its own file URL.
									final String murl = arrat.getJSONObject(i)
											.getString("attach_url");
									int last = arrat.getJSONObject(i).getString("attach_url").lastIndexOf('/')+1;
									int length = arrat.getJSONObject(i).getString("attach_url").length();								
									Spanned content = Html.fromHtml("<u>"+arrat.getJSONObject(i).getString("attach_url").substring(last,length)+"</u>");
									attach_text[i].setText(content);
									attach_text[i].setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent();
											intent.setData(Uri
													.parse(murl));
											intent.setAction(Intent.ACTION_VIEW);
											startActivity(intent);
											
										}
										
									});
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} else if (msg.what == 1) {
				// Message 1 carries the comment list. The list view is made visible only when it
				// has at least one entry, and a new adapter is built on each delivery.
				ArrayList<Commentbean> array = (ArrayList<Commentbean>) msg.obj;
				if(array.size() >= 1)
				forlistview.setVisibility(View.VISIBLE);
				AdapterForLinearLayout Layoutadpater = new AdapterForLinearLayout(
						WeiboParticularActivity.this, array);
				forlistview.setAdapter(Layoutadpater);
			}else if(msg.what == 4){
				// Message 4 is the result of a repost or comment. The reply "1" means success, and
				// arg1 3 marks a comment from WeiboPinglun, for which a local entry with the
				// current time is added.
				String data = msg.obj.toString();
				if(data.equals("1")){
					if(msg.arg1 == 3){
						Commentbean ben = new Commentbean();
						ben.setUname(strluname);
						ben.setUrl(strlurl);
						java.text.SimpleDateFormat sDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
						String date = sDateFormat.format(new Date());
						ben.setTime(date);
						ben.setContmen(strlconten);
						arraybeant.add(ben);
					}
					IFPILNGLUN = false;
					Toast.makeText(WeiboParticularActivity.this, "操作成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(WeiboParticularActivity.this, "系统繁忙，操作失败", Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == 7){
				// Binds groidview to the GridView passed in obj.
				GridView gr = (GridView) msg.obj;
				gr.setAdapter(groidview);
			}else if(msg.what == 14){
				// Only a reply of "1" changes the count and icon: arg2 16 was a like (+1), any
				// other code an unlike (−1). IFZAN was already flipped when the click happened.
				if(msg.obj.equals("1")){
					if(msg.arg2 == 16){
						bean.txt_weibo_zan.setText("赞 "+(++zan_count));
						imagbtn_zan.setImageResource(R.drawable.statusdetail_comment_icon_like_highlighted);
					}else{
						bean.txt_weibo_zan.setText("赞 "+(--zan_count));
						imagbtn_zan.setImageResource(R.drawable.statusdetail_comment_icon_like);

					}
				}else{
					Toast.makeText(WeiboParticularActivity.this, "失败", Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == 15){
				// arg2 19 was an add-favorite, anything else a removal; a reply other than "1"
				// changes nothing and shows no toast.
				if(msg.obj.equals("1")){
					if(msg.arg2 == 19){			
						imagbtn_shoucang.setImageResource(R.drawable.statusdetail_icon_favorite_highlighted);
					}else{
						imagbtn_shoucang.setImageResource(R.drawable.statusdetail_icon_favorite);

					}
				}
			}
			
		};

	};
	/**
	 * strlconten holds the text of the last comment sent; message 4 reads these three to build the
	 * local comment entry.
	 */
	private String strlconten,strluname,strlurl;
	/**
	 * Comment count parsed from comment_count when the post loads.
	 */
	private int pinglcom = 0;
	private int ifzhuanfa = 0;
	/**
	 * Post id read from the "uids" extra; it is copied into sid in onCreate and onResume.
	 */
	private String useid = "";
	private String m_uname = "";
	/**
	 * The "from" extra; the value "Myhome" makes the back button open Myhome before finishing.
	 */
	private String m_from = "";

	/**
	 * The views must be bound into bean and the image and label arrays before the Lodata threads
	 * start, because their messages write straight into those references.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.weibo_pulldown);
		sp = new SmilyParse(this);
		sp2 = new SmilyParse(this,0);
		bm = new BitmapManager();
		bmCache = new HashMap<String, Bitmap>();
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在很拼命加载");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		{
			Intent ten = getIntent();
			useid = ten.getStringExtra("uids");
			m_from = ten.getStringExtra("from");
			// Publishes this post's id for the request threads, which read the static field rather
			// than useid.
			sid = useid;
			repos_zhuangfa = (TextView) findViewById(R.id.text_repost_zhuanfa);
			repos_pinglun = (TextView) findViewById(R.id.text_repost_pinglun);
			bean.img_icon = (ImageView) findViewById(R.id.weibo_pull_icon);
			bean.txt_uname = (TextView) findViewById(R.id.weibo_pull_downuname);
			bean.txt_come = (MyTextViewEx) findViewById(R.id.weibo_pull_conmm);
			bean.txt_time = (TextView) findViewById(R.id.weibo_pull_time);
			bean.txt_weibo_zan = (TextView) findViewById(R.id.weibo_publ_zancoum);
			bean.txt_from = (TextView) findViewById(R.id.txt_from);
			bean.img_posticon = (ImageView) findViewById(R.id.weibo_pull_posticon);
			bean.txt_post_name = (TextView) findViewById(R.id.weibo_pull_postname);
			bean.txt_post_conm = (MyTextViewEx) findViewById(R.id.weibo_pull_postconm);
			bean.linerlayout_01 = (LinearLayout) findViewById(R.id.weibo_pull_linerlayou_01);
			bean.linerlayout_02 = (LinearLayout) findViewById(R.id.weibo_pull_linerlayou_02);
			bean.linerlayout_03 = (LinearLayout)findViewById(R.id.weibo_pull_linerlayou_03);
			bean.imageview_01 = (ImageView) findViewById(R.id.weibo_pull_iamges_01);
			bean.imageview_02 = (ImageView) findViewById(R.id.weibo_pull_iamges_02);
			bean.imageview_03 = (ImageView) findViewById(R.id.weibo_pull_iamges_03);
			bean.imageview_04 = (ImageView) findViewById(R.id.weibo_pull_iamges_04);
			bean.imageview_05 = (ImageView) findViewById(R.id.weibo_pull_iamges_05);
			bean.imageview_06 = (ImageView) findViewById(R.id.weibo_pull_iamges_06);
			bean.imageview_07 = (ImageView) findViewById(R.id.weibo_pull_iamges_07);
			bean.imageview_08 = (ImageView) findViewById(R.id.weibo_pull_iamges_08);
			bean.imageview_09 = (ImageView) findViewById(R.id.weibo_pull_iamges_09);
			// The last nine entries come from bean fields that are not assigned here; only the
			// first nine are used by the handler.
			images = new ImageView[]{bean.imageview_01,bean.imageview_02,bean.imageview_03
					,bean.imageview_04,bean.imageview_05,bean.imageview_06,
					bean.imageview_07,bean.imageview_08,bean.imageview_09,
					bean.imageview_10,bean.imageview_11,bean.imageview_12,
					bean.imageview_13,bean.imageview_14,bean.imageview_15,
					bean.imageview_16,bean.imageview_17,bean.imageview_18};
			bean.attach_item1 = (TextView) findViewById(R.id.attach_item1);
			bean.attach_item2 = (TextView) findViewById(R.id.attach_item2);
			bean.attach_item3 = (TextView) findViewById(R.id.attach_item3);
			bean.attach_item4 = (TextView) findViewById(R.id.attach_item4);
			bean.attach_item5 = (TextView) findViewById(R.id.attach_item5);
			bean.attach_item6 = (TextView) findViewById(R.id.attach_item6);
			bean.attach_item7 = (TextView) findViewById(R.id.attach_item7);
			bean.attach_item8 = (TextView) findViewById(R.id.attach_item8);
			bean.attach_item9 = (TextView) findViewById(R.id.attach_item9);
			
			attach_list_layout = (LinearLayout)findViewById(R.id.attach_list_layout);
			attach_text = new TextView[]{bean.attach_item1,bean.attach_item2,
					bean.attach_item3,bean.attach_item4,bean.attach_item5
					,bean.attach_item6,bean.attach_item7,bean.attach_item8
					,bean.attach_item9};
			rea_zan = (LinearLayout) findViewById(R.id.weibo_pull_rela_zan);
			rea_pinglun = (LinearLayout) findViewById(R.id.weibo_pull_rela_pinlung);
			rea_zhuangfa = (LinearLayout) findViewById(R.id.weibo_pull_rela_zhuangfa);
	       	imagbtn_zan = (ImageView) findViewById(R.id.weibo_pl_zan);
			imagbtn_pinglun = (ImageView) findViewById(R.id.weibo_pl_pinglun);
			imagbtn_zhuangfa = (ImageView) findViewById(R.id.weibo_pl_zhuanfa);
			imagbtn_shoucang = (ImageButton) findViewById(R.id.weibo_pl_shoucang);
			// All four taps go to this activity's onClick switch, which tells them apart by view
			// id.
			rea_zan.setOnClickListener(this);
			rea_pinglun.setOnClickListener(this);
			rea_zhuangfa.setOnClickListener(this);
			imagbtn_shoucang.setOnClickListener(this);
			forlistview = (LinearLayoutForListView) findViewById(R.id.weibo_pull_forlistview);
			forlistview.setOnclickLinstener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}
			});
			// userid comes from the loaded post, so a tap before message 0 has arrived sends an
			// empty uid.
			bean.img_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent inte = new Intent(WeiboParticularActivity.this,
							Homepage_activity.class);
					inte.putExtra("uid", userid);
						startActivityForResult(inte, 0);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
			});
		}
		ImageBtn = (ImageButton) findViewById(R.id.weibo_pulldown_three);
		// When this screen was opened from "Myhome", Myhome is started again before this one
		// finishes; otherwise it only finishes.
		ImageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(m_from!=null&&m_from.equals("Myhome")){
					Intent it = new Intent(WeiboParticularActivity.this,Myhome.class);
					startActivityForResult(it, 0);
					overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
				}
				finish();
			}
		});

		// When offline, nothing is requested and the views keep the layout's default content.
		final boolean ret = NetConnected.HttpTest(this);
		if (!ret) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// The two threads run at the same time, so messages 0 and 1 may arrive in either
			// order; they fill different views, so the order does not matter.
			Lodata(useid, 9);
			Lodata(useid, 8);
		}
		// A long press on the post text or the quoted text offers a copy-to-clipboard dialog.
		bean.txt_come.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				longPressContent(bean.txt_come);
				return false;
			}
		});
		bean.txt_post_conm.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				longPressContent(bean.txt_post_conm);
				return false;
			}
		});
		findViewById(R.id.weibo_share_bt).setOnClickListener(this);
		ManageActivity.addActiviy("WeiboParticularActivity", this);
	}
	/**
	 * Restores sid to this post's id, because another detail screen opened meanwhile may have
	 * overwritten the static field, and resets the three action tiles that onClick darkens.
	 */
	protected void onResume() {
		super.onResume();
		sid = useid;
		NetConnected.HttpTest(this);
		rea_zan.setBackgroundColor(Color.parseColor("#f3f3f3"));
		rea_pinglun.setBackgroundColor(Color.parseColor("#f3f3f3"));
		rea_zhuangfa.setBackgroundColor(Color.parseColor("#f3f3f3"));

	}

	//
	/****************************************************************************
	 * 获取详情数据（code 9）或评论列表
	 ****************************************************************************/
	//
	public void Lodata(final String userid, final int code) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, code);
				String mid = appState.getUid();
				Message age = Message.obtain();
				if (code == 9) {
					// Parameters are appended as a form string beginning with "&"; mid is the
					// logged-in user's id from AppData.
					String param = "&id=" + userid + "&mid=" + mid;
					String allData = PostUtil.sendPost(realUrl, param);
					age.what = 0;
					age.obj = allData;
				} else {
					ArrayList<Commentbean> array = new ArrayList<Commentbean>();
					// Only the first page of at most 20 comments is requested.
					String param = "&id=" + userid
							+ "&since_id=0&max_id=0&count=20&page=1";
					String allData = PostUtil.sendPost(realUrl, param);
					if (StringUtils.isNotBlank(allData)) {
						try {
							JSONArray ar = new JSONArray(allData);
							// Each comment triggers one more blocking request (code 21) for its
							// author's name and avatar, so N comments cost N+1 requests on this
							// thread. A JSONException or null stops the loop, but the entries
							// already added are still delivered.
							for (int i = 0; i < ar.length(); i++) {
								IFPILNGLUN = false;
								Commentbean bean = new Commentbean();
								JSONObject objec = ar.getJSONObject(i);
								bean.Setifhuodong(true);
								bean.setTime(objec.getString("ctime"));
								String conten = objec.getString("content");
								// Strips the first anchor tag from the comment markup, keeping its
								// text.
								String ss = getPingl(conten);
								bean.setContmen(ss);
								String n = objec.getString("uid");
								AppData appState_01 = (AppData) getApplicationContext();
								String realUrl_01 = GetRealURL.getRealUrl(appState_01, 21);
								String mids = appState_01.getUid();
								String params = "&mid=" + mids + "&user_id="
										+ n;
								String all = PostUtil.sendPost(realUrl_01,
										params);
								JSONObject ob = new JSONObject(all);
								bean.setUname(ob.getString("uname"));
								bean.setUrl(ob.getString("avatar_small"));
								if(objec.has("from")){
									bean.setFrom(objec.getString("from"));
								}
								array.add(bean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(NullPointerException e){
							e.printStackTrace();
						}
					}
					// Sent even when the response was blank or failed to parse, in which case the
					// list may be empty or partial.
					age.what = 1;
					age.obj = array;
				}
				handler.sendMessage(age);
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	}

	//
	/****************************************************************************
	 * 转发微博
	 ****************************************************************************/
	//
	public void ZhuangfaWeibo(final String contenttest) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 15);
				String param = "&mid=" + appState.getUid()
						+ "&app_name=public&comment=commenttest&content="
						+ contenttest + "&from=2&sid=" + sid + "&type="
						+ weibotype;
				String allData = PostUtil.sendPost(realUrl, param);
				Message ms = Message.obtain();
				ms.obj = allData;
				ms.what = 4;
				handler.sendMessage(ms);
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	}

	//
	/****************************************************************************
	 * 时间转化成显示用的格式（今天/昨天/前天）
	 ****************************************************************************/
	//
	public String GetDatetTime(String times) {
		// Expects times shaped like "yyyy-MM-dd hh:mm:ss". Within the same year and month, the day of month is compared: day
		// 12 against today's 13 gives "昨天" plus the clock time.
		java.text.SimpleDateFormat sDateFormat = new java.text.SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		String tim = sDateFormat.format(new java.util.Date());
		String time = times.substring(
				times.lastIndexOf(' ') + 1, times.length());
		String day = times
				.substring(times.lastIndexOf(' ') - 2,
						times.lastIndexOf(' '));
		// tim starts with yyyy-MM-dd, so characters 8 to 9 are today's day of month, and
		// characters 0 to 6 are the year and month compared on the next line.
		String days = tim.substring(8, 10);
		boolean sameMonth = times.substring(0, 7).equals(tim.substring(0, 7));
		if (sameMonth && day.equals(days)) {
			time = "今天" + time;
		} else {
			// Reached for a different day in the same month, or for any day in another month; only
			// an earlier day in the same month can become "昨天" or "前天".
			int jit = Integer.parseInt(day);
			int weibo = Integer.parseInt(days);
			if (sameMonth && jit < weibo) {
				int jt = weibo - jit;
				if (jt == 1) {
					time = "昨天" + time;
				} else if (jt == 2) {
					time = "前天" + time;
				} else {
					// Three or more days back, or another month, drops the leading "yyyy-" and
					// shows month, day and time.
					time = times.substring(5, times.length());
				}
			} else {
				time = times.substring(5, times.length());
			}
		}
		return time;
	}

	//
	/****************************************************************************
	 * 评论
	 ****************************************************************************/
	//
	public void WeiboPinglun(final String contens) {
		strlconten = contens;
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 12);
				String param = "&row_id=" + sid
						+ "&ifShareFeed=0&app_name=public&app_uid="
						+ appState.getUid()
						+ "&to_comment_id=null&&to_uid=null&from=2&content="
						+ contens;
				String allData = PostUtil.sendPost(realUrl, param);
				Message ms = Message.obtain();
				ms.obj = allData;
				ms.arg1 = 3;
				ms.what = 4;
				handler.sendMessage(ms);
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		th.start();
	}

	/**
	 * Colors each stretch from a start marker through the next end marker blue, or through the end
	 * of the text when no end marker follows. The text must already be a Spannable, or the cast
	 * throws.
	 */
	private void textHighlight(TextView textView, String start, String end) {
		Spannable sp = (Spannable) textView.getText(); // 获取textView的内容
		// Spaces become ':' in a search copy only; the length is unchanged, so indexes map back
		// onto sp. For "a @bob: hi" with start "@" and end ":", the copy is "a:@bob::hi", s is 2
		// and e is 6+1, so "@bob:" is colored and the search resumes at 7.
		String ntext = textView.getText().toString().replaceAll(" ", ":");
		for (int n = 0; n < ntext.length();) {
			int s = ntext.indexOf(start, n); // 找出start的位置
			if (s != -1) {
				int e = ntext.indexOf(end, s + start.length()); // 找出end的位置
				if (e != -1)
				 {
					e += end.length();
				} else
					e = ntext.length(); // 如果没有找到end，就高亮到末尾
				n = e;
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), s, e,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置前景色为蓝色
				} else {
				n = ntext.length();
			}
		}
	}
	
	/**
	 * Code 16 likes and 17 unlikes; the network check runs first on the calling thread, and the
	 * reply comes back as message 14 with arg2 set to the code so the handler knows which way to
	 * move the count.
	 */
	public void ZanWeibo(final int code) {
		boolean ret = NetConnected.HttpTest(this);
		if (!ret) {
			ShowToatk("网络连接有误。请检查网络");
			return;
		}else{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, code);
				String param = "feed_id=" + sid;
				String allData = PostUtil.sendPost(realUrl, param);
				Message ms = Message.obtain();
				ms.what = 14;
				ms.arg2 = code;
				ms.obj = allData;
				handler.sendMessage(ms);
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	 }
	}
	
	/**
	 * Code 19 adds a favorite and 20 removes it; like ZanWeibo, it checks the network first and
	 * reports as message 15 with the code in arg2.
	 */
	public void ShoucangWeibo(final int code) {
		boolean ret = NetConnected.HttpTest(this);
		if (!ret) {
			ShowToatk("网络连接有误。请检查网络");
			return;
		}else{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, code);
				String param = "source_table_name=feed&source_app=public&source_id="+sid;
				String allData = PostUtil.sendPost(realUrl, param);
				Message ms = Message.obtain();
				ms.what = 15;
				ms.arg2 = code;
				ms.obj = allData;
				handler.sendMessage(ms);
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	 }
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.weibo_share_bt:
		{
			Intent share = new Intent(WeiboParticularActivity.this, WeiboShareActivity.class);
			share.putExtra("content", connten);
			startActivity(share);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
			break;
		case R.id.weibo_pull_rela_zan:
			// The tapped tile is drawn in the darker #e3e3e3 and the other two in #f3f3f3;
			// onResume sets all three back.
			rea_zan.setBackgroundColor(Color.parseColor("#e3e3e3"));
			rea_pinglun.setBackgroundColor(Color.parseColor("#f3f3f3"));
			rea_zhuangfa.setBackgroundColor(Color.parseColor("#f3f3f3"));
            // The flag flips as soon as the request is sent; the count and icon change only when
            // message 14 reports success.
            if (IFZAN) {
            	System.out.println("_______赞___");
    			IFZAN = false;
    			ZanWeibo(16);
    		} else {
    			ZanWeibo(17);
    			IFZAN = true;
    			System.out.println("_______以赞___");
    		}
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.dianzan_anim);
			imagbtn_zan.startAnimation(animation);
			break;
		case R.id.weibo_pull_rela_pinlung:
			rea_zan.setBackgroundColor(Color.parseColor("#f3f3f3"));
			rea_pinglun.setBackgroundColor(Color.parseColor("#e3e3e3"));
			rea_zhuangfa.setBackgroundColor(Color.parseColor("#f3f3f3"));
			Intent intent = new Intent(WeiboParticularActivity.this,
					IssueWeiboActivity.class);
			// Opens IssueWeiboActivity with KEY "2" and the post id; the repost tile below uses
			// KEY "3" and also passes the author name and the post type.
			intent.putExtra("KEY", "2");
			intent.putExtra("uid", sid);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.weibo_pull_rela_zhuangfa:
			rea_zan.setBackgroundColor(Color.parseColor("#f3f3f3"));
			rea_zhuangfa.setBackgroundColor(Color.parseColor("#e3e3e3"));
			rea_pinglun.setBackgroundColor(Color.parseColor("#f3f3f3"));
			{
					Intent inte = new Intent(WeiboParticularActivity.this,
							IssueWeiboActivity.class);
					inte.putExtra("KEY", "3");
					inte.putExtra("uid", sid);
					inte.putExtra("uname", m_uname);
					inte.putExtra("post",weibotype);
					startActivityForResult(inte, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			break;

		case R.id.weibo_pl_shoucang:
			rea_zan.setBackgroundResource(R.drawable.ico_17_2);
			rea_pinglun.setBackgroundResource(R.drawable.ico_17_2);
			rea_zhuangfa.setBackgroundResource(R.drawable.ico_17_2);
			if(IFSHOUCANG){
				IFSHOUCANG = false;
				ShoucangWeibo(19);
			}else{
				IFSHOUCANG = true;
				ShoucangWeibo(20);
			}
			Animation animations = AnimationUtils.loadAnimation(this, R.anim.dianzan_anim);
			imagbtn_shoucang.startAnimation(animations);
			
		   break;
		// The single large image and the first thumbnail both open the viewer at position 1.
		case R.id.weibo_pull_posticon:
			StatetImage_view_activiry(1);
			break;
		case R.id.weibo_pull_iamges_01:
			StatetImage_view_activiry(1);
			break;
		case R.id.weibo_pull_iamges_02:
			StatetImage_view_activiry(2);
			break;
		case R.id.weibo_pull_iamges_03:
			StatetImage_view_activiry(3);
			break;
		case R.id.weibo_pull_iamges_04:
			StatetImage_view_activiry(4);
			break;
		case R.id.weibo_pull_iamges_05:
			StatetImage_view_activiry(5);
			break;
		case R.id.weibo_pull_iamges_06:
			StatetImage_view_activiry(6);
			break;
		case R.id.weibo_pull_iamges_07:
			StatetImage_view_activiry(7);
			break;
		case R.id.weibo_pull_iamges_08:
			StatetImage_view_activiry(8);
			break;
		case R.id.weibo_pull_iamges_09:
			StatetImage_view_activiry(9);
			break;
		default:
			break;
		}
	}

	// 去掉评论内容中第一个<a ...>...</a>标签，只保留其中的文字
	public static String getPingl(String strss) {
		// For "hi <a href=u>@bob</a>: ok", str_1 is "hi ", str_2 runs from the first '>' to "</a>"
		// ("@bob"), and str_3 is ": ok", giving "hi @bob: ok". Text without "<a" makes indexOf
		// return -1, the substring throws, and the input is returned unchanged.
		String str_1="",str_2="",str_3="";
		try {
			str_1 = strss.substring(0, strss.indexOf("<a"));
			str_2 = strss.substring(strss.indexOf(">") + 1,
					strss.indexOf("</a>"));
			str_3 = strss.substring(strss.indexOf("</a>") + 4,
					strss.length());
		} catch (Exception e) {
			return strss;
		}
		strss = str_1 + str_2 + str_3;
		return strss;
	}
	/**
	 * Hands the whole attach_url list and the tapped position to Images_view_Activty.
	 */
	public void StatetImage_view_activiry(int tag) {
		Intent intes = new Intent(this, Images_view_Activty.class);
		intes.putExtra("list", attach_url);
		intes.putExtra("position", tag);
		startActivity(intes);
	}

	 public void ShowToatk(String sr) {
		 Toast.makeText(this, sr, Toast.LENGTH_LONG).show();
	 }
	/**
	 * Shows a one-item dialog whose choice copies the view's current text to the clipboard; the
	 * dialog is then set to 300 pixels wide and centered.
	 */
	private void longPressContent(final TextView view){
		String[] sexItems = new String[]{ "复制微博" };
		Builder builder = new AlertDialog.Builder(this);
		builder.setItems(sexItems, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		try {
			ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(view.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
		}}
		);
		AlertDialog adialog = builder.create();
		adialog.show();
		LayoutParams layoutParams = adialog.getWindow().getAttributes();
		layoutParams.width = 300;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		adialog.getWindow().setAttributes(layoutParams);
	 }

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	/**
	 * On a cache hit from BitmapManager, the bitmap is set at once. On a miss, the default_round
	 * placeholder is shown and a 200×200 download is started, whose callback sets the image only
	 * when both url and bitmap are non-null.
	 */
	private void getBitmapFromUrl(String url,final ImageView imageView){
		Bitmap bitmap = bm.showCacheBitmap(url,imageView);
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
			bmCache.put(url,bitmap);
		}else{
			imageView.setImageDrawable(WeiboParticularActivity.this.getResources().getDrawable(R.drawable.default_round));
			bm.downloadImage(url,imageView,200,200, new BitmapManager.onImageLoaderListener() {
				
				public void onImageLoader(Bitmap bitmap, String url) {
					if(url != null && bitmap!=null){
						imageView.setImageBitmap(bitmap);
						bmCache.put(url,bitmap);
					}
				}
			});
		}
	} 
	/**
	 * Recycles row views: the ImageView is stored as the row's tag on first inflation, so reused
	 * rows skip findViewById.
	 */
	BaseAdapter groidview = new BaseAdapter(){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imges = null;
				if(convertView==null){
					convertView = LayoutInflater.from(WeiboParticularActivity.this).inflate(R.layout.groidview_image_item, null);
					imges = (ImageView) convertView.findViewById(R.id.groid_images_lodate);
					convertView.setTag(imges);
				}else{
					imges = (ImageView) convertView.getTag();
				}
				// position indexes listurl directly, so the row count and getCount both follow
				// that list's size.
				String stru = listurl.get(position);
				getBitmapFromUrl(stru,imges);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return listurl.get(position);
			}

			@Override
			public int getCount() {
				return listurl.size();
			}
		
	};	
}
