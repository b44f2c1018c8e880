/*
 * Implements one compose screen that, depending on the intent's KEY extra, posts a status,
 * comments, forwards, replies or returns edited text to its caller. onCreate records the mode in
 * IFSHOWS and wires every view, and the send button dispatches on that mode. Each network call
 * runs on a short-lived thread and reports back through a Message to the UI-thread handler, which
 * shows the outcome and usually finishes the screen. Picked or photographed images go first to
 * filesList, with up to nine previews in slot lists kept by setVisibleForView. On send, LodateFile
 * uploads the images, and the handler turns the returned attachment ids into the final post via
 * SendPostImages.
 */
package zqc.zju;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.ImgFileListActivity;
import zqc.zju.util.ImgUtil;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.NotifyDialog;
import zqc.zju.zuiyoung.R;

/**
 * 
 * @ClassName: IssueWeiboActivity 
 * @Description: TODO(发布微博实现界面) 
 *
 */
public class IssueWeiboActivity extends Activity
{
	/**
	 * MIME pattern for any image type; nothing else in this class reads it.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared against resultCode in onActivityResult; Activity.RESULT_CANCELED is also 0, so a
	 * cancelled child activity is ignored entirely.
	 */
	public static final int NONE = 0;
	/**
	 * Request code for the camera intent, used both by the add-photo button and by select().
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	/**
	 * Request code that onActivityResult treats as a gallery Uri result, resolved through a
	 * MediaStore query.
	 */
	public static final int PHOTORESOULT = 3;// 结果
	private static int RESULT_LOAD_IMAGE = 1;
	
	/**
	 * Static so that the mention picker and this screen share it: false from opening the picker
	 * until onResume has appended the picked names.
	 */
	public static boolean IFAITE = true;

	private ImageButton ImageBtn;
	private ImageView imageView1 = null;
	private ImageView imageView2 = null;
	private ImageView imageView3 = null;
	private ImageView imageView4 = null;
	private ImageView imageView5 = null;
	private ImageView imageView6 = null;
	private ImageView imageView7 = null;
	private ImageView imageView8 = null;
	private ImageView imageView9 = null;
	/**
	 * Number of previews currently shown, recomputed from images_bitmaps on every
	 * setVisibleForView call.
	 */
	private int image_pic_num = 0;

	private LinearLayout image_line1_layout;
	private LinearLayout image_line2_layout;
	private LinearLayout image_line3_layout;

	private LinearLayout pic1_layout;
	private LinearLayout pic2_layout;
	private LinearLayout pic3_layout;
	private LinearLayout pic4_layout;
	private LinearLayout pic5_layout;
	private LinearLayout pic6_layout;
	private LinearLayout pic7_layout;
	private LinearLayout pic8_layout;
	private LinearLayout pic9_layout;

	private ImageButton picclose1;
	private ImageButton picclose2;
	private ImageButton picclose3;
	private ImageButton picclose4;
	private ImageButton picclose5;
	private ImageButton picclose6;
	private ImageButton picclose7;
	private ImageButton picclose8;
	private ImageButton picclose9;

	/**
	 * Parallel slot lists for the nine preview cells; index i in each of the three lists refers to
	 * the same cell.
	 */
	private ArrayList<LinearLayout> images_layout;
	private ArrayList<ImageView> images_views;
	private ArrayList<ImageButton> images_closes;
	private ArrayList<GridView> grids;
	/**
	 * images_bitmaps and images_files run in parallel (preview i shows file i); filesList is the
	 * full upload list and may hold more files than there are previews.
	 */
	private ArrayList<Bitmap> images_bitmaps;
	private ArrayList<File> images_files;

	private Bitmap resizedBitmap = null;
	private Bitmap photo = null;
	private String path = null;
	private String ImageName;
	private Cursor cursor = null;
	private Uri uriPohto = null;
	File files;
	private ArrayList<File> filesList;
	/**
	 * Attachment ids taken from upload responses, in upload order, then joined into the post's
	 * attach_id parameter.
	 */
	private ArrayList<String> attach_list;

	private final String TAG = "IssueWeiboActivity";
	private ImageButton btn_isssueweibo;
	private LinearLayout page_select;
	private LinearLayout page_checker;
	private TextView classical_face;
	private TextView super_face;
	private TextView textview;
	private LinearLayout linearlayout;
	private GridView listface;
	private GridView face_gView1, face_gView2;
	private GridView face_gView3, face_gView4;
	private GridView face_gView5;
	private EditText text_mess;
	/**
	 * Pages through the five emoticon grids built in showSmilyAlertDialog; the dots page0..page4
	 * mirror its current page.
	 */
	private ViewPager viewPager;// 表情导航条

	/**
	 * uid, tid, touid and fid are copied from intent extras per mode and concatenated unencoded
	 * into request parameters; in mode 9 touid actually holds the "type" extra, and the handler
	 * also reads it.
	 */
	private String uid = "";
	private String tid = "";
	private String touid = "";
	private String fid = "";
	/**
	 * Holds the "post" extra; in mode 4 it is both the input hint and a prefix glued in front of
	 * the reply text.
	 */
	private String weibotype = "";
	/**
	 * "1" while the share checkbox is ticked, otherwise "0"; sent as ifShareFeed with comments,
	 * and in mode 3 it decides whether a comment follows the forward.
	 */
	private String ifShareFeed = "0";
	/**
	 * Selects which parser (sp or sp2) turns a tapped emoticon code into display text.
	 */
	private boolean IFSUPER = false;// 是否是超级表情
	/**
	 * Becomes false after any non-cancelled activity result and true again once the last preview
	 * is removed; modes 1, 5 and 6 use it to choose between the text-only path and the upload
	 * path.
	 */
	private boolean IFIMAGES = true;// 为true表示没有待上传的图片
	/**
	 * Screen mode 1..10 set in onCreate from the KEY extra; the send button, SendPostImages and
	 * sendPostWeibo all branch on it.
	 */
	private int IFSHOWS = 0;

	private LinearLayout zhuanfa_or_layout;
	private CheckBox zhuanfa_or_check;
	private TextView zhuanfa_or_dec;

	private SmilyParse sp;
	private SmilyParse sp2;
	private List<Map<String, ?>> sp_list;

	private NotifyDialog sentImageDialog;
	private ImgUtil imgutil;
	private Context mContext;
	// 声明Locationlient类
	private LocationClient mLocClient;
	private LocationData mLocData;
	private BDLocation location;
	// 标志是否首次定位
	private boolean isFirstLoc = true;
	private boolean isRequest = false;

	/**
	 * Empty strings until the first location fix; both must be non-blank for the location
	 * parameters to be added to a mode 1 post.
	 */
	private String latitude = "";
	private String longitude = "";
	private String location_text = "";

	private ProgressBar weibo_location_progress;
	private TextView weibo_location_text;
	private final String FILENAME = "zuiyongSetting";
	private SharedPreferences share = null;
	/**
	 * Preference read from the "islocation" key; locating starts only when it is true and the
	 * screen is in mode 1.
	 */
	private boolean islocation = false;
	// 设置发送微博的字数
	private final int MAX_TXT_NUM = 10000;
	/**
	 * Keeps the live counter in textview and trims input above MAX_TXT_NUM characters; textview
	 * must already be assigned before this watcher is attached.
	 */
	TextWatcher watcher = new TextWatcher()
	{
		// The sequence passed to beforeTextChanged, whose length afterTextChanged compares against
		// the limit.
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Writes the raw text briefly; afterTextChanged runs next and replaces it with the
			// remaining-count label.
			textview.setText(s);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			temp = s;
		}

		public void afterTextChanged(Editable s)
		{

			try
			{
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
				editStart = text_mess.getSelectionStart();
				// Selection bounds at this moment fix where trimming ends and where the cursor
				// goes back afterwards.
				editEnd = text_mess.getSelectionEnd();
				Log.d("zqc.debug", "===editStart is " + editStart
						+ "===editEnd " + editEnd);
				Log.d("zqc.debug", "===temp.length " + temp.length());
				// Over the limit, the text from MAX_TXT_NUM to the cursor end is cut, e.g. 10,003
				// characters with the cursor at the end lose the last three.
				if (temp.length() > MAX_TXT_NUM)
				{
					Toast.makeText(IssueWeiboActivity.this,
							"你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
					s.delete(MAX_TXT_NUM, editEnd);
					int tempSelection = editStart;
					// setText re-enters this watcher; by then the length is within the limit, so
					// that nested pass only refreshes the counter.
					text_mess.setText(s);
					text_mess.setSelection(tempSelection);
				} else
				{
					// Label shows characters left, e.g. 9,990 typed gives "10/10000".
					textview.setText((MAX_TXT_NUM - temp.length()) + "/"
							+ MAX_TXT_NUM);
				}
			} catch (StackOverflowError er)
			{
				// Guards the re-entrant setText path from ending the activity; the counter is left
				// as it was.
				er.printStackTrace();
			} catch (IndexOutOfBoundsException e)
			{
				// Raised when the cut range is invalid, such as a cursor before MAX_TXT_NUM; the
				// counter is then forced to zero remaining.
				Log.e("zqc.debug", "out of bounds in TextWatcher", e);
				textview.setText("0/" + MAX_TXT_NUM);
			}
		}
	};

	/**
	 * Requires a KEY extra, since key.equals is called on it directly; each recognised key sets
	 * IFSHOWS, the title, hint and which controls are visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.issueweibo_layout);

		// Read before the mode branches, but used only after them to decide whether locating
		// starts.
		share = super.getSharedPreferences(FILENAME, MODE_PRIVATE);
		islocation = share.getBoolean("islocation", false);

		Intent ent = this.getIntent();
		String key = ent.getStringExtra("KEY");
		TextView txtv = (TextView) this.findViewById(R.id.textView11);

		mContext = this;

		imgutil = new ImgUtil(this);

		image_line1_layout = (LinearLayout) findViewById(R.id.image_line1_layout);
		image_line2_layout = (LinearLayout) findViewById(R.id.image_line2_layout);
		image_line3_layout = (LinearLayout) findViewById(R.id.image_line3_layout);

		pic1_layout = (LinearLayout) findViewById(R.id.pic1_layout);
		pic2_layout = (LinearLayout) findViewById(R.id.pic2_layout);
		pic3_layout = (LinearLayout) findViewById(R.id.pic3_layout);
		pic4_layout = (LinearLayout) findViewById(R.id.pic4_layout);
		pic5_layout = (LinearLayout) findViewById(R.id.pic5_layout);
		pic6_layout = (LinearLayout) findViewById(R.id.pic6_layout);
		pic7_layout = (LinearLayout) findViewById(R.id.pic7_layout);
		pic8_layout = (LinearLayout) findViewById(R.id.pic8_layout);
		pic9_layout = (LinearLayout) findViewById(R.id.pic9_layout);

		page_select = (LinearLayout) findViewById(R.id.page_select);
		page_checker = (LinearLayout) findViewById(R.id.page_checker);
		classical_face = (TextView) findViewById(R.id.classical_face);
		super_face = (TextView) findViewById(R.id.super_face);

		// The three slot lists are filled in display order, so index 0 is the first cell on the
		// first row.
		images_layout = new ArrayList<LinearLayout>();
		images_layout.add(pic1_layout);
		images_layout.add(pic2_layout);
		images_layout.add(pic3_layout);
		images_layout.add(pic4_layout);
		images_layout.add(pic5_layout);
		images_layout.add(pic6_layout);
		images_layout.add(pic7_layout);
		images_layout.add(pic8_layout);
		images_layout.add(pic9_layout);

		imageView1 = (ImageView) findViewById(R.id.pic1);
		imageView2 = (ImageView) findViewById(R.id.pic2);
		imageView3 = (ImageView) findViewById(R.id.pic3);
		imageView4 = (ImageView) findViewById(R.id.pic4);
		imageView5 = (ImageView) findViewById(R.id.pic5);
		imageView6 = (ImageView) findViewById(R.id.pic6);
		imageView7 = (ImageView) findViewById(R.id.pic7);
		imageView8 = (ImageView) findViewById(R.id.pic8);
		imageView9 = (ImageView) findViewById(R.id.pic9);

		images_views = new ArrayList<ImageView>();
		images_views.add(imageView1);
		images_views.add(imageView2);
		images_views.add(imageView3);
		images_views.add(imageView4);
		images_views.add(imageView5);
		images_views.add(imageView6);
		images_views.add(imageView7);
		images_views.add(imageView8);
		images_views.add(imageView9);

		picclose1 = (ImageButton) findViewById(R.id.picclose1);
		picclose2 = (ImageButton) findViewById(R.id.picclose2);
		picclose3 = (ImageButton) findViewById(R.id.picclose3);
		picclose4 = (ImageButton) findViewById(R.id.picclose4);
		picclose5 = (ImageButton) findViewById(R.id.picclose5);
		picclose6 = (ImageButton) findViewById(R.id.picclose6);
		picclose7 = (ImageButton) findViewById(R.id.picclose7);
		picclose8 = (ImageButton) findViewById(R.id.picclose8);
		picclose9 = (ImageButton) findViewById(R.id.picclose9);

		images_closes = new ArrayList<ImageButton>();
		images_closes.add(picclose1);
		images_closes.add(picclose2);
		images_closes.add(picclose3);
		images_closes.add(picclose4);
		images_closes.add(picclose5);
		images_closes.add(picclose6);
		images_closes.add(picclose7);
		images_closes.add(picclose8);
		images_closes.add(picclose9);

		// Empty at start; these collections fill only through onActivityResult.
		images_bitmaps = new ArrayList<Bitmap>();
		images_files = new ArrayList<File>();
		filesList = new ArrayList<File>();
		attach_list = new ArrayList<String>();

		zhuanfa_or_layout = (LinearLayout) findViewById(R.id.zhuanfa_or_layout);
		zhuanfa_or_check = (CheckBox) findViewById(R.id.zhuanfa_or_check);
		zhuanfa_or_dec = (TextView) findViewById(R.id.zhuanfa_or_dec);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		sp = new SmilyParse(mContext);
		sp2 = new SmilyParse(mContext, 0);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		page3 = (ImageView) findViewById(R.id.page3_select);
		page4 = (ImageView) findViewById(R.id.page4_select);

		text_mess = (EditText) findViewById(R.id.issuweribo_editText);
		text_mess.setFocusable(true);
		text_mess.setFocusableInTouchMode(true);
		text_mess.requestFocus();
		btn_isssueweibo = (ImageButton) findViewById(R.id.btn_isssueweibo);

		// Key "1": a public post with image and camera buttons and no share checkbox; only this
		// mode can turn on locating.
		if (key.equals("1"))
		{
			txtv.setText("发布微博");
			findViewById(R.id.issueweibo_addimages).setVisibility(View.VISIBLE);

			findViewById(R.id.issueweibo_addphoto).setVisibility(View.VISIBLE);

			zhuanfa_or_layout.setVisibility(View.GONE);

			IFSHOWS = 1;
		} else if (key.equals("2"))
		{
			// Key "2": a comment on post uid; the checkbox reuses ifShareFeed to also share it to
			// the user's own feed.
			uid = ent.getStringExtra("uid");
			text_mess.setHint("说点什么吧......");
			txtv.setText("评论");

			zhuanfa_or_layout.setVisibility(View.VISIBLE);

			zhuanfa_or_dec.setText("同时转发到我的微博");
			IFSHOWS = 2;
		} else if (key.equals("3"))
		{
			// Key "3": forwards post uid; the checkbox here means also comment to the named
			// author.
			uid = ent.getStringExtra("uid");

			weibotype = ent.getStringExtra("post");

			zhuanfa_or_layout.setVisibility(View.VISIBLE);

			zhuanfa_or_dec.setText("同时评论给 " + ent.getStringExtra("uname"));

			text_mess.setHint("说点什么吧......");
			txtv.setText("转发微博");
			IFSHOWS = 3;
		} else if (key.equals("4"))
		{
			// Key "4": a reply where weibotype is shown as the hint and later prefixed to the
			// content.
			uid = ent.getStringExtra("uid");

			weibotype = ent.getStringExtra("post");

			zhuanfa_or_layout.setVisibility(View.VISIBLE);
			zhuanfa_or_dec.setText("同时转发到我的微博");
			txtv.setText("回复评论");
			text_mess.setHint(weibotype);
			findViewById(R.id.btn_at_images).setVisibility(View.GONE);
			IFSHOWS = 4;
		} else if (key.equals("5"))
		{
			// Key "5": a squad post with image controls; sent through sendPostWeibo or the upload
			// path.
			findViewById(R.id.issueweibo_addimages).setVisibility(View.VISIBLE);
			findViewById(R.id.issueweibo_addphoto).setVisibility(View.VISIBLE);
			IFSHOWS = 5;
			txtv.setText("发布班团微博");
			text_mess.setHint("说点什么吧......");
			findViewById(R.id.btn_at_images).setVisibility(View.GONE);
		} else if (key.equals("6"))
		{
			// Key "6": an association post; text-only sending goes through SendShetuanWeibo
			// instead of sendPostWeibo.
			findViewById(R.id.issueweibo_addimages).setVisibility(View.VISIBLE);
			findViewById(R.id.issueweibo_addphoto).setVisibility(View.VISIBLE);
			IFSHOWS = 6;
			txtv.setText("发布社团微博");
			text_mess.setHint("说点什么吧......");
			findViewById(R.id.btn_at_images).setVisibility(View.GONE);
		} else if (key.equals("7"))
		{
			// Key "7": comment on the item whose id arrives in "uid", sent by SendhuodongWeibo.
			findViewById(R.id.issueweibo_addimages).setVisibility(View.GONE);
			findViewById(R.id.issueweibo_addphoto).setVisibility(View.GONE);
			IFSHOWS = 7;
			txtv.setText("评论活动");
			text_mess.setHint("说点什么吧......");
			uid = ent.getStringExtra("uid");
			findViewById(R.id.btn_at_images).setVisibility(View.GONE);
		} else if (key.equals("8"))
		{
			// Key "8": reply to a comment; tid, touid and fid are passed straight into
			// huifuhuodongWeibo's request.
			findViewById(R.id.issueweibo_addimages).setVisibility(View.GONE);
			findViewById(R.id.issueweibo_addphoto).setVisibility(View.GONE);
			IFSHOWS = 8;
			txtv.setText("回复评论");
			text_mess.setHint("说点什么吧......");
			tid = ent.getStringExtra("tid");
			touid = ent.getStringExtra("touid");
			fid = ent.getStringExtra("fid");
			findViewById(R.id.btn_at_images).setVisibility(View.GONE);
		} else if (key.equals("9"))
		{
			// Key "9": comment whose "type" extra is kept in touid and picks "squad" for "1" or
			// "Assn" for "2".
			findViewById(R.id.issueweibo_addimages).setVisibility(View.GONE);
			findViewById(R.id.issueweibo_addphoto).setVisibility(View.GONE);
			IFSHOWS = 9;
			txtv.setText("评论");
			text_mess.setHint("说点什么吧......");
			uid = ent.getStringExtra("uid");
			touid = ent.getStringExtra("type");
			findViewById(R.id.btn_at_images).setVisibility(View.GONE);
		} else if (key.equals("huodong"))
		{
			txtv.setText("活动介绍");
			text_mess.setHint("说点什么吧......");
			
			// Key "huodong": preloads the text; it is set before the watcher is attached, so the
			// counter is not updated for it.
			String mtextm = getIntent().getStringExtra("text");
			if(StringUtils.isNotBlank(mtextm))
			{
				text_mess.setText(mtextm);
			}

			findViewById(R.id.btn_at_images).setVisibility(View.GONE);
			IFSHOWS = 10;
		}

		// Looked up before attaching the watcher, which writes to this view on every change.
		textview = (TextView) findViewById(R.id.issuweribo_text);

		text_mess.addTextChangedListener(watcher);
		linearlayout = (LinearLayout) findViewById(R.id.issweibo_linerarlayout);
		imageView1 = (ImageView) findViewById(R.id.pic1);
		ImageBtn = (ImageButton) findViewById(R.id.isssimages_1);
		ImageBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		// Opens the classic emoticon set and hides the soft keyboard so the pager takes its place.
		findViewById(R.id.issuweibo_image_face).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						IFSUPER = false;
						sp_list = sp.getData();
						showSmilyAlertDialog();
						viewPager.setVisibility(View.VISIBLE);
						page_select.setVisibility(View.VISIBLE);
						page_checker.setVisibility(View.VISIBLE);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (IssueWeiboActivity.this.getCurrentFocus() != null)
							imm.hideSoftInputFromWindow(IssueWeiboActivity.this
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});

		// Switching tabs swaps the tab backgrounds and sp_list, then rebuilds all grids and
		// returns to page 0.
		classical_face.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				classical_face
						.setBackgroundResource(R.drawable.textview_item_bg_2);
				super_face.setBackgroundResource(R.drawable.textview_item_bg);
				IFSUPER = false;
				sp_list = sp.getData();
				showSmilyAlertDialog();
			}
		});

		super_face.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				classical_face
						.setBackgroundResource(R.drawable.textview_item_bg);
				super_face.setBackgroundResource(R.drawable.textview_item_bg_2);
				IFSUPER = true;
				sp_list = sp2.getData();
				showSmilyAlertDialog();
			}
		});

		// Tapping the text area folds away the emoticon pager and its indicators.
		text_mess.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				page_checker.setVisibility(View.GONE);
			}
		});

		// Request 20 pairs with result code 22 in onActivityResult, which reads the "files" path
		// list.
		findViewById(R.id.issueweibo_addimages).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						Intent intent = new Intent(IssueWeiboActivity.this,
								ImgFileListActivity.class);
						startActivityForResult(intent, 20);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

					}
				});

		// Uses request code 1, the same value as PHOTOHRAPH, so its result goes through the camera
		// branch.
		findViewById(R.id.issueweibo_addphoto).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 1);

					}
				});

		// Checks the network first, then dispatches by IFSHOWS; modes with no matching branch do
		// nothing.
		btn_isssueweibo.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				if (!NetConnected.HttpTest(IssueWeiboActivity.this))
				{
					Toast.makeText(IssueWeiboActivity.this, "网络连接有误。请检查网络",
							Toast.LENGTH_LONG).show();
					return;
				}

				if (IFSHOWS == 1)
				{
					// With nothing pending, a text-only post is sent; otherwise a progress dialog
					// shows while LodateFile uploads and the handler chains to SendPostImages.
					if (IFIMAGES)
					{
						sendPostWeibo();

					} else
					{
						sentImageDialog = new NotifyDialog(
								IssueWeiboActivity.this);
						if (sentImageDialog != null)
						{
							sentImageDialog.show();
							sentImageDialog.setUpdateText("正在处理...");
							LodateFile(filesList);
						}
					}

				}
				// 评论微博
				else if (IFSHOWS == 2)
				{

					// filterEmoji strips characters outside the kept ranges before the blank
					// check, so text made only of those characters is treated like other text.
					String content = filterEmoji(text_mess.getText()
							.toString());

					if (StringUtils.isNotBlank(content))
					{
						WeiboPinglun("public", content);
					} else
					{
						Toast.makeText(IssueWeiboActivity.this, "内容不能为空",
								Toast.LENGTH_LONG).show();
					}

				}
				// 转发微博
				else if (IFSHOWS == 3)
				{

					String content = filterEmoji(text_mess.getText()
							.toString());

					if (StringUtils.isNotBlank(content))
					{
						ZhuangfaWeibo(content, weibotype);
						// Resetting to "0" before WeiboPinglun starts its thread means that
						// comment is sent with ifShareFeed=0; both requests report separately to
						// the handler.
						if (ifShareFeed == "1")// 转发同时评论
						{
							ifShareFeed = "0";
							WeiboPinglun("public", content);
						}
					} else
					{
						Toast.makeText(IssueWeiboActivity.this, "内容不能为空",
								Toast.LENGTH_LONG).show();
					}

					// 回复微博评论
				} else if (IFSHOWS == 4)
				{
					String content = filterEmoji(text_mess.getText()
							.toString());

					if (StringUtils.isNotBlank(content))
					{
						// The reply text is the hint text directly followed by the user's input,
						// with no separator.
						WeiboPinglun("public", weibotype
								+ content);
					} else
					{
						Toast.makeText(IssueWeiboActivity.this, "内容不能为空",
								Toast.LENGTH_LONG).show();
					}

					// 发布班团微博
				} else if (IFSHOWS == 5)
				{
					// Same two paths as mode 1 but without the progress dialog.
					if (IFIMAGES)
					{
						sendPostWeibo();

					} else
					{
						LodateFile(filesList);
					}

					// 发布社团微博
				} else if (IFSHOWS == 6)
				{
					if (IFIMAGES)
					{
						SendShetuanWeibo();
					} else
					{
						LodateFile(filesList);
					}
					// 发布活动评论
				} else if (IFSHOWS == 7)
				{
					// Modes 7 and 8 do their own content checks, rejecting anything of one
					// character or less.
					SendhuodongWeibo();

					// 回复活动评论
				} else if (IFSHOWS == 8)
				{
					huifuhuodongWeibo();

					// 评论
				} else if (IFSHOWS == 9)
				{
					String content = filterEmoji(text_mess.getText()
							.toString());

					if (StringUtils.isNotBlank(content))
					{
						// A type other than "1" or "2" sends nothing and shows no message.
						if (touid.equals("1"))
						{
							WeiboPinglun("squad", content);
						} else if (touid.equals("2"))
						{
							WeiboPinglun("Assn", content);
						}

					} else
					{
						Toast.makeText(IssueWeiboActivity.this, "内容不能为空",
								Toast.LENGTH_LONG).show();
					}

				} else if (IFSHOWS == 10)
				{
					String content = filterEmoji(text_mess.getText()
							.toString());

					if (StringUtils.isNotBlank(content))
					{
						Intent mIntent = getIntent();   
						Bundle bundle= new Bundle();
						bundle.putString("content", content);
						mIntent.putExtras(bundle);
				        // Returns the filtered text to the caller with result code 17 instead of
				        // posting it.
				        setResult(17, mIntent);   
				        finish();

					} else
					{
						Toast.makeText(IssueWeiboActivity.this, "内容不能为空",
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		findViewById(R.id.btn_at_images).setOnClickListener(
				new OnClickListener()
				{

					public void onClick(View v)
					{

						startActivity(new Intent(IssueWeiboActivity.this,
								Aite_fends_activity.class));

						// Cleared so onResume knows to pull the picked names from
						// Aite_fends_activity.strleng.
						IFAITE = false;

					}
				});

		findViewById(R.id.picclose1).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Each close button removes its own slot's preview and that preview's file from the
				// upload list. setVisibleForView then redraws from the shortened list, so later
				// pictures shift one slot left.
				images_bitmaps.remove(0);
				filesList.remove(images_files.remove(0));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		// Same removal as the first slot, for index 1; the button only shows while that slot holds
		// a preview, so the index exists.
		findViewById(R.id.picclose2).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(1);
				filesList.remove(images_files.remove(1));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		findViewById(R.id.picclose3).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(2);
				filesList.remove(images_files.remove(2));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		findViewById(R.id.picclose4).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(3);
				filesList.remove(images_files.remove(3));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		findViewById(R.id.picclose5).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(4);
				filesList.remove(images_files.remove(4));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		findViewById(R.id.picclose6).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(5);
				filesList.remove(images_files.remove(5));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		findViewById(R.id.picclose7).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(6);
				filesList.remove(images_files.remove(6));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		findViewById(R.id.picclose8).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(7);
				filesList.remove(images_files.remove(7));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		findViewById(R.id.picclose9).setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				images_bitmaps.remove(8);
				filesList.remove(images_files.remove(8));
				setVisibleForView();

				if (images_bitmaps.size() <= 0)
				{
					linearlayout.setVisibility(View.GONE);
					IFIMAGES = true;
				}
			}
		});

		// Only toggles ifShareFeed; the request builders read the field when they send.
		zhuanfa_or_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							ifShareFeed = "1";
						} else
						{
							ifShareFeed = "0";
						}
					}
				});
		
		weibo_location_progress = (ProgressBar)findViewById(R.id.weibo_location_progress);
		weibo_location_text = (TextView)findViewById(R.id.weibo_location_text);
		// Location is requested only for a mode 1 post whose preference is on; the progress bar
		// stays until the first address arrives.
		if(islocation&&(IFSHOWS == 1))
		{
			weibo_location_progress.setVisibility(View.VISIBLE);
			initLoacationInfo();
		}
		
		ManageActivity.addActiviy(TAG, this);
	}

	/**
	 * Back calls the overridden finish, which frees bitmaps and stops location, before the default
	 * key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();			
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Uploads every file one after another on a worker thread and hands the list of raw responses,
	 * in file order, to the handler as message 88.
	 */
	@SuppressWarnings("deprecation")
	public void LodateFile(final ArrayList<File> files)
	{

		// Disabled so a second tap cannot start a parallel upload; the handler re-enables it on
		// message 88.
		btn_isssueweibo.setClickable(false);
		new Thread(new Runnable()
		{
			public void run()
			{
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				final String realUrl = GetRealURL.getRealUrl(appState, 45);
				appState.getUid();
				Message mess = Message.obtain();
				ArrayList<String> allData = new ArrayList<String>();
				// An upload that returns a blank string keeps its place in the list; the handler
				// skips it when collecting ids.
				for (int m = 0; m < files.size(); m++)
				{
					allData.add(PostUtil

					.uploadFile(files.get(m), realUrl));

				}
				mess.what = 88;
				mess.obj = allData;
				handler.sendMessage(mess);

				// quit before loop makes loop return at once, so the thread ends right after
				// posting its message.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// 回复活动评论
	public void huifuhuodongWeibo()
	{
		// Length must exceed 1, so "a" is rejected while "ab" is sent; the result arrives as
		// message 12 and is parsed as JSON.
		final String content = filterEmoji(text_mess.getText().toString());
		if (content.length() > 1)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					Looper.prepare();
					AppData appState = ((AppData) getApplicationContext());
					final String realUrl = GetRealURL.getRealUrl(appState, 75);
					final String param = "&tid=" + Welcome.uid + "&content="
							+ Myinfo.stringencode(content) + "&touid=" + touid + "&fid=" + fid;
					String allData = PostUtil.sendPost(realUrl, param);
					Log.e("____", realUrl + param);

					Message ms = Message.obtain();
					ms.obj = allData;
					ms.what = 12;
					handler.sendMessage(ms);

					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else
		{
			Toast.makeText(IssueWeiboActivity.this, "微博信息不能为空",
					Toast.LENGTH_LONG).show();
		}
	}

	// 发布活动评论
	public void SendhuodongWeibo()
	{
		// Sends the comment against the id in uid using the same endpoint as huifuhuodongWeibo;
		// the handler treats both replies as message 12.
		final String content = filterEmoji(text_mess.getText().toString());
		if (content.length() > 1)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					Looper.prepare();
					AppData appState = ((AppData) getApplicationContext());
					final String realUrl = GetRealURL.getRealUrl(appState, 75);
					final String param = "&tid=" + uid + "&content=" + Myinfo.stringencode(content);
					String allData = PostUtil.sendPost(realUrl, param);

					Message ms = Message.obtain();
					ms.obj = allData;
					ms.what = 12;
					handler.sendMessage(ms);

					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else
		{
			Toast.makeText(IssueWeiboActivity.this, "微博信息不能为空",
					Toast.LENGTH_LONG).show();
		}
	}

	// 发布社团微博
	public void SendShetuanWeibo()
	{
		// Text-only association post; success means a non-blank response other than "0", reported
		// as arg1 1 or 2.
		final String content = filterEmoji(text_mess.getText().toString());
		if (content.length() > 1)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					Looper.prepare();
					AppData appState = ((AppData) getApplicationContext());
					final String realUrl = GetRealURL.getRealUrl(appState, 10);
					final String param = "&mid=" + appState.getUid()
							+ "&app_name=assn&"
							+ "comment=commenttest&content=" + Myinfo.stringencode(content)
							+ "&from=2&sid=" + uid + "&type=feed&send_obj="
							+ Shetuan_main_activity.uis;
					String allData = PostUtil.sendPost(realUrl, param);
					boolean success = false;
					// Same success rule as sendPostWeibo, so "0", empty or null responses all
					// count as failure.
					if (StringUtils.isNotBlank(allData) && !"0".equals(allData))
					{
						success = true;
					}
					Message.obtain();
					Message mes = Message.obtain();
					if (success)
					{
						mes.arg1 = 1;
					} else
					{
						mes.arg1 = 2;
					}
					handler.sendMessage(mes);

					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else
		{
			Toast.makeText(IssueWeiboActivity.this, "微博信息不能为空",
					Toast.LENGTH_LONG).show();
		}

	}

	// 转发微博
	public void ZhuangfaWeibo(final String contenttest, String weibotype)
	{
		// Button stays disabled until the handler processes message 5.
		btn_isssueweibo.setClickable(false);

		new Thread(new Runnable()
		{
			public void run()
			{
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				final String realUrl = GetRealURL.getRealUrl(appState, 15);
				final String param = "&mid=" + appState.getUid()
						+ "&app_name=public&" + "comment=commenttest&content="
						+ Myinfo.stringencode(contenttest) + "&from=2&sid=" + uid + "&type=feed";
				String allData = PostUtil.sendPost(realUrl, param);

				Message ms = Message.obtain();
				ms.obj = allData;
				ms.what = 5;
				handler.sendMessage(ms);

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	// 发表微博评论
	public void WeiboPinglun(final String app_name, final String contens)
	{

		// Sends a comment on row uid; arg1 3 keeps the message out of the handler's arg1 1 and 2
		// branches so it reaches the what == 4 branch.
		btn_isssueweibo.setClickable(false);
		new Thread(new Runnable()
		{
			public void run()
			{
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				final String realUrl = GetRealURL.getRealUrl(appState, 12);
				// ifShareFeed is read here on the worker thread, so its value at that moment is
				// what is sent.
				final String param = "&row_id=" + uid + "&ifShareFeed="
						+ ifShareFeed + "&app_name=" + app_name + "&app_uid="
						+ appState.getUid() + "&to_comment_id=null"
						+ "&&to_uid=null&from=2&content=" + Myinfo.stringencode(contens);
				String allData = PostUtil.sendPost(realUrl, param);
				Log.i("zqc.debug", "contens is :" + contens);
				Message ms = Message.obtain();
				ms.obj = allData;
				ms.arg1 = 3;
				ms.what = 4;
				handler.sendMessage(ms);

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Runs on the UI thread; arg1 is tested before what, so post results (what 0, arg1 1 or 2)
	 * never reach the what branches.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A finished post: clears text, previews and lists, then closes the screen.
			if (msg.arg1 == 1)
			{
				if (sentImageDialog != null)
					sentImageDialog.dismiss();
				Toast.makeText(IssueWeiboActivity.this, "发送成功",
						Toast.LENGTH_LONG).show();
				text_mess.setText("");
				destorypic();
				IFIMAGES = true;
				linearlayout.setVisibility(View.GONE);
				files = null;
				filesList.clear();
				finish();
			} else if (msg.arg1 == 2)
			{

				// A failed post only re-enables the button, with no message shown.
				btn_isssueweibo.setClickable(true);

			} else if (msg.what == 4)
			{
				// Response "1" is success; with no touid (modes 2, 3 and 4) the screen also opens
				// the detail view for uid after finishing.
				if (msg.obj != null)
				{
					if (msg.obj.toString().equals("1"))
					{
						if (touid.equals("1"))
						{
							Toast.makeText(IssueWeiboActivity.this, "评论成功",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (touid.equals("2"))
						{
							Toast.makeText(IssueWeiboActivity.this, "评论成功",
									Toast.LENGTH_LONG).show();
							finish();
						} else
						{
							Toast.makeText(IssueWeiboActivity.this, "评论成功",
									Toast.LENGTH_LONG).show();
							finish();

							Intent intent = new Intent(IssueWeiboActivity.this,
									WeiboParticularActivity.class);
							intent.putExtra("uids", uid);
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.push_rayout_in,
									R.anim.push_reayout_out);
						}
					} else
					{
						Toast.makeText(IssueWeiboActivity.this, "评论失败",
								Toast.LENGTH_LONG).show();
					}

				}
				btn_isssueweibo.setClickable(true);
			} else if (msg.what == 5)
			{
				// Forward result from ZhuangfaWeibo; any response other than "1" is reported as a
				// failure.
				if (msg.obj != null)
				{
					if (msg.obj.toString().equals("1"))
					{
						Toast.makeText(IssueWeiboActivity.this, "转发成功",
								Toast.LENGTH_LONG).show();
						finish();
					} else
					{
						Toast.makeText(IssueWeiboActivity.this, "转发失败",
								Toast.LENGTH_LONG).show();
					}

				}
				btn_isssueweibo.setClickable(true);
			} else if (msg.what == 88)
			{
				// Each non-blank response must be JSON with an "info" array whose first element
				// carries attach_id; responses without one add no id.
				ArrayList<String> data = (ArrayList<String>) msg.obj;
				if (msg.obj != null)
				{
					try
					{
						JSONObject ob;
						String att = null;
						attach_list.clear();
						// Ids are appended in response order, so attach_id lists images in the
						// order they were uploaded.
						for (int i = 0; i < data.size(); i++)
						{
							if (StringUtils.isNotBlank(data.get(i)))
							{
								ob = new JSONObject(data.get(i));
								if (ob.has("info"))
								{
									JSONArray sr = ob.getJSONArray("info");

									if (sr.getJSONObject(0).has("attach_id"))
									{
										att = sr.getJSONObject(0).getString(
												"attach_id");
										attach_list.add(att);
									}

								}
							}

						}
						if (attach_list != null)
						{
							SendPostImages(attach_list);
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
						Toast.makeText(IssueWeiboActivity.this, "发送图片失败！",
								Toast.LENGTH_SHORT).show();
					}

				}
				btn_isssueweibo.setClickable(true);
			} else if (msg.what == 12)
			{
				if (msg.obj != null && msg.obj.toString() != "null")
				{
					if (StringUtils.isNotBlank(msg.obj.toString()))
					{
						JSONObject ob;
						try
						{
							// Expects JSON with "status"; on "1" it closes the screen held in
							// Welcome.huodongParticular and reopens Welcome, otherwise shows
							// "msg".
							ob = new JSONObject(msg.obj.toString());
							if (ob.getString("status").equals("1"))
							{
								Welcome.huodongParticular.finish();
								Intent intent = new Intent(
										IssueWeiboActivity.this,
										Welcome.class);
								intent.putExtra("tage", Welcome.uid);
								startActivityForResult(intent, 0);
								overridePendingTransition(
										R.anim.push_rayout_in,
										R.anim.push_reayout_out);
								finish();
							} else
							{
								Toast.makeText(IssueWeiboActivity.this,
										ob.getString("msg"), Toast.LENGTH_LONG)
										.show();
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}

			} else
			{
				// Reached by any message with no recognised arg1 or what.
				Toast.makeText(IssueWeiboActivity.this, "发送失败,请检查一下网络",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Brings up the keyboard, and after the mention picker appends its text to the end of the
	 * input.
	 */
	protected void onResume()
	{
		InputMethodManager inputManager = (InputMethodManager) text_mess
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(text_mess, 0);
		// If strleng is still empty, IFAITE stays false and the check runs again on the next
		// resume.
		if (!IFAITE)
		{
			if (Aite_fends_activity.strleng.length() > 0)
			{
				String usertext = text_mess.getText().toString();

				text_mess.setText(usertext + Aite_fends_activity.strleng);

				// Cursor goes one past the old text end, e.g. "hi" plus "@x " gives "hi@x " with
				// the cursor at 3.
				text_mess.setSelection(usertext.length() + 1);
				IFAITE = true;
				Aite_fends_activity.strleng = "";
			}

		}
		super.onResume();

	}

	/**
	 * Three request codes are handled: camera (1), gallery Uri (3) and picker (20 with result 22).
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (resultCode != NONE)
		{
			if (requestCode == PHOTOHRAPH)
			{
				// Only the latest camera bitmap is kept in photo; the previous one is released
				// first.
				if (photo != null && !photo.isRecycled())
				{
					photo.recycle();
					photo = null;
				}
				// Files are capped at 18; previews are added only while fewer than 9 files are
				// listed.
				if (filesList.size() < 18)
				{
					Bundle bundle = data.getExtras();
					photo = (Bitmap) bundle.get("data");
					int w = photo.getWidth();
					int h = photo.getHeight();
					// Camera thumbnails are scaled to 320×240, or 240×320 when taller than wide,
					// e.g. a 160×120 thumbnail scales by 2.0 on each axis.
					int neww = 320, newh = 240;
					if (h > w)
					{
						neww = 240;
						newh = 320;
					}
					// 计算缩放比例
					float scaleWidth = ((float) neww) / w;
					// Both axes scale independently, so the aspect ratio can change to match the
					// target size.
					float scaleHeight = ((float) newh) / h;
					// 取得想要缩放的matrix参数
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					resizedBitmap = Bitmap.createBitmap(photo, 0, 0, w, h,
							matrix, true);

					ByteArrayOutputStream baos = null;
					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					try
					{
						// Encoded as JPEG at quality 100 and written under the "zqc" folder on
						// external storage.
						baos = new ByteArrayOutputStream();
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								baos);
						byte[] byteArray = null;
						byteArray = baos.toByteArray();

						// The name joins a 14-digit yyyyMMddHHmmss stamp with the current file
						// count, so two photos taken in the same second still differ.
						String saveDir = Environment
								.getExternalStorageDirectory() + "/zqc";
						File dir = new File(saveDir);
						if (!dir.exists())
						{
							dir.mkdir();// 创建文件夹
						}
						// 以当前时间创建图片的名称
						ImageName = "/zqc" + IssueWeiboActivity.getStringToday()
								+ String.format("%d", filesList.size()) + ".jpg";

						File file = new File(saveDir, ImageName);
						file.delete();
						if (!file.exists())
						{
							file.createNewFile();// 创建文件
						}

						fos = new FileOutputStream(file);
						bos = new BufferedOutputStream(fos);
						bos.write(byteArray);
						// 将文件路径保存起来
						path = file.getPath();
						files = file;
						// The file is always queued for upload even when no preview slot is left.
						if (filesList.size() < 9)
						{
							images_bitmaps.add(resizedBitmap);
							images_files.add(file);
							setVisibleForView();
						}
						// Added after the preview so the name's count and the preview check both
						// use the size before this photo.
						filesList.add(file);
					} catch (IOException e)
					{
						e.printStackTrace();
					} finally
					{
						// 关闭各种流
						try
						{
							if (baos != null)
								baos.close();
							if (bos != null)
								bos.close();
							if (fos != null)
								fos.close();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				} else
				{
					Toast.makeText(this, "最多只能发18张图片...", Toast.LENGTH_LONG)
							.show();
				}
			}
			// 处理通过Uri返回的图片
			if (requestCode == PHOTORESOULT)
			{
				// Resolves the Uri to a file path through the MediaStore DATA column; the limit
				// here is 9 files, not 18.
				Uri uri = data.getData();
				uriPohto = uri;
				if (filesList.size() < 9)
				{
					String[] pojo = { MediaStore.Images.Media.DATA };
					cursor = managedQuery(uri, pojo, null, null, null);
					if (cursor != null)
					{
						ContentResolver cr = this.getContentResolver();
						int coulunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(coulunm_index);// 获取图片路径

						files = new File(path);
						// Queued before the extension check, so files other than jpg or png are
						// uploaded without a preview.
						filesList.add(files);
						if (path.endsWith("jpg") || path.endsWith("png"))
						{
							try
							{
								Bitmap bitmap = BitmapFactory
										.decodeStream(cr.openInputStream(uri));
								images_bitmaps.add(bitmap);
								images_files.add(files);
								setVisibleForView();
							} catch (FileNotFoundException e)
							{
								e.printStackTrace();
							} catch (OutOfMemoryError e)
							{
								Log.e(TAG, e.toString());
							}
						}
					}
				} else
				{
					Toast.makeText(this, "最多只能发9张图片...", Toast.LENGTH_LONG)
							.show();
				}
			}
			// The picker returns file paths under "files"; each is queued while fewer than 18 are
			// listed.
			if (requestCode == 20
					&& resultCode == 22)
			{

				Bundle bundle = data.getExtras();
				ArrayList<String> fileList = (ArrayList<String>) bundle
						.get("files");
				if (fileList != null)
				{
					for (int i = 0; i < fileList.size(); i++)
					{
						if (filesList.size() < 18)
						{
							path = fileList.get(i);
							files = new File(path);
							filesList.add(files);
							if (path.endsWith("jpg") || path.endsWith("png"))
							{
								// i counts within this batch only; previews are decoded to fit
								// 200×200.
								if (i < 9)
								{
									try
									{
										Bitmap bitmap = imgutil.getPathBitmap(
												Uri.fromFile(new File(path)),
												200, 200);
										images_bitmaps.add(bitmap);
										images_files.add(files);

										setVisibleForView();

									} catch (FileNotFoundException e)
									{
										e.printStackTrace();
									}

								}

							}
						} else
						{
							Toast.makeText(IssueWeiboActivity.this,
									"最多只能发18张图片...", Toast.LENGTH_LONG).show();
						}
					}

				}
			}
			// Any non-cancelled result, including a failed one, marks uploads as pending.
			IFIMAGES = false;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 初始化表情面板内容
	 */
	public void showSmilyAlertDialog()
	{
		// Rebuilds all five grids and a new pager adapter on each call; only the first grid gets
		// data here, the rest when their page is selected.
		LayoutInflater inflater = LayoutInflater.from(IssueWeiboActivity.this);
		grids = new ArrayList<GridView>();
		face_gView1 = (GridView) inflater.inflate(R.layout.face_grid1, null);
		// The first page shows sp_list entries 0 to 23, so sp_list needs at least 24 entries.
		final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext,
				sp_list.subList(0, 24), R.layout.smiley_menu_item, new String[]
				{ "icon", "text" }, new int[]
				{ R.id.smiley_icon, R.id.smiley_text });
		face_gView1.setAdapter(simpleAdapter);

		face_gView1.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
					int which, long id)
			{

				String text = (String) ((HashMap<String, ?>) simpleAdapter
						.getItem(which)).get("text");
				CharSequence charSequence;
				if (!IFSUPER)
					charSequence = sp.compileStringToDisply(text);
				else
					charSequence = sp2.compileStringToDisply(text);
				Editable editAble = text_mess.getEditableText();
				int start = text_mess.getSelectionStart();
				int end = text_mess.getSelectionEnd();
				// Inserts at the cursor unless the selection reaches the end, in which case it
				// appends, e.g. a cursor at 2 in "hello" inserts there, at 5 it appends.
				if (start >= 0 && end < text_mess.length())
					editAble.insert(start, charSequence);
				else
					editAble.append(charSequence);

			}
		});
		grids.add(face_gView1);

		face_gView2 = (GridView) inflater.inflate(R.layout.face_grid2, null);
		grids.add(face_gView2);

		face_gView3 = (GridView) inflater.inflate(R.layout.face_grid3, null);
		grids.add(face_gView3);

		face_gView4 = (GridView) inflater.inflate(R.layout.face_grid4, null);
		grids.add(face_gView4);

		face_gView5 = (GridView) inflater.inflate(R.layout.face_grid5, null);
		grids.add(face_gView5);

		System.out.println("GridView的长度 = " + grids.size());
		// Pages are the prebuilt grids themselves, added to and removed from the pager by
		// position.
		PagerAdapter mPagerAdapter = new PagerAdapter()
		{

			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				return arg0 == arg1;
			}

			@Override
			public int getCount()
			{
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object)
			{

				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position)
			{

				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		// Setting the adapter shows page 0, so the first dot is marked focused to match.
		viewPager.setAdapter(mPagerAdapter);
		page0.setImageDrawable(getResources().getDrawable(
				R.drawable.page_focused));
		page1.setImageDrawable(getResources().getDrawable(
				R.drawable.page_unfocused));
		page2.setImageDrawable(getResources().getDrawable(
				R.drawable.page_unfocused));
		page3.setImageDrawable(getResources().getDrawable(
				R.drawable.page_unfocused));
		page4.setImageDrawable(getResources().getDrawable(
				R.drawable.page_unfocused));
		// A new listener each rebuild binds grids 2 to 5 lazily as the user swipes.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	// 表情页指示点
	private ImageView page0;
	/**
	 * Dot indicators for the five emoticon pages; exactly one shows focused at a time.
	 */
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;

	// 指引页面更改事件监听器
	private class GuidePageChangeListener implements OnPageChangeListener
	{

		/**
		 * Only logs; page state changes are handled in onPageSelected.
		 */
		public void onPageScrollStateChanged(int arg0)
		{
			System.out.println("页面滚动" + arg0);

		}

		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			System.out.println("换页了" + arg0);
		}

		/**
		 * Focuses dot index and binds that page's grid to its 24-entry slice; page 0 was already
		 * bound in showSmilyAlertDialog.
		 */
		public void onPageSelected(int index)
		{
			switch (index)
			{
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				// 表情
				List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
				
				// Page 1 shows entries 24 to 47 and uses the same insert-or-append rule as page 0.
				final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext,
				sp_list.subList(24, 48), R.layout.smiley_menu_item,
				new String[]
				{ "icon", "text" }, new int[]
				{ R.id.smiley_icon, R.id.smiley_text });
				face_gView2.setAdapter(simpleAdapter);

				face_gView2.setOnItemClickListener(new OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id)
					{
						String text = (String) ((HashMap<String, ?>) simpleAdapter
								.getItem(which)).get("text");
						CharSequence charSequence;
						if (!IFSUPER)
							charSequence = sp.compileStringToDisply(text);
						else
							charSequence = sp2.compileStringToDisply(text);
						Editable editAble = text_mess.getEditableText();

						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();

						if (start >= 0 && end < text_mess.length())
							editAble.insert(start, charSequence);
						else
							editAble.append(charSequence);
					}
				});
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				// 表情
				List<HashMap<String, String>> list3 = new ArrayList<HashMap<String, String>>();

				// Page 2 shows entries 48 to 71.
				final SimpleAdapter simpleAdapter1 = new SimpleAdapter(mContext,
						sp_list.subList(48, 72), R.layout.smiley_menu_item,
						new String[]
						{ "icon", "text" }, new int[]
						{ R.id.smiley_icon, R.id.smiley_text });
				face_gView3.setAdapter(simpleAdapter1);
				face_gView3.setOnItemClickListener(new OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id)
					{
						String text = (String) ((HashMap<String, ?>) simpleAdapter1
								.getItem(which)).get("text");
						CharSequence charSequence;
						if (!IFSUPER)
							charSequence = sp.compileStringToDisply(text);
						else
							charSequence = sp2.compileStringToDisply(text);
						Editable editAble = text_mess.getEditableText();

						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();

						if (start >= 0 && end < text_mess.length())
							editAble.insert(start, charSequence);
						else
							editAble.append(charSequence);
					}
				});
				break;
			case 3:
				// 表情
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				// Page 3 shows entries 72 to 95.
				final SimpleAdapter simpleAdapter2 = new SimpleAdapter(mContext,
						sp_list.subList(72, 96), R.layout.smiley_menu_item,
						new String[]
						{ "icon", "text" }, new int[]
						{ R.id.smiley_icon, R.id.smiley_text });
				face_gView4.setAdapter(simpleAdapter2);
				face_gView4.setOnItemClickListener(new OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id)
					{
						String text = (String) ((HashMap<String, ?>) simpleAdapter2
								.getItem(which)).get("text");
						CharSequence charSequence;
						if (!IFSUPER)
							charSequence = sp.compileStringToDisply(text);
						else
							charSequence = sp2.compileStringToDisply(text);
						Editable editAble = text_mess.getEditableText();

						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();

						if (start >= 0 && end < text_mess.length())
							editAble.insert(start, charSequence);
						else
							editAble.append(charSequence);
					}
				});
				break;
			case 4:
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				// The last page takes everything from 96 to the end, so it may hold more or fewer
				// than 24 icons.
				final SimpleAdapter simpleAdapter3 = new SimpleAdapter(mContext,
						sp_list.subList(96, sp_list.size()),
						R.layout.smiley_menu_item, new String[]
						{ "icon", "text" }, new int[]
						{ R.id.smiley_icon, R.id.smiley_text });
				face_gView5.setAdapter(simpleAdapter3);
				face_gView5.setOnItemClickListener(new OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id)
					{
						String text = (String) ((HashMap<String, ?>) simpleAdapter3
								.getItem(which)).get("text");
						CharSequence charSequence;
						if (!IFSUPER)
							charSequence = sp.compileStringToDisply(text);
						else
							charSequence = sp2.compileStringToDisply(text);
						Editable editAble = text_mess.getEditableText();

						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();

						if (start >= 0 && end < text_mess.length())
							editAble.insert(start, charSequence);
						else
							editAble.append(charSequence);
					}
				});
				break;
			default:
				break;

			}

		}

	}

	/**
	 * Offered from the "add more" preview slot; camera results use PHOTOHRAPH, and album picks use
	 * request 20 like the add-images button.
	 */
	public void select()
	{
		new AlertDialog.Builder(this)
				.setTitle("消息").setMessage("请选择照片来源!")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, PHOTOHRAPH);
					}
				}).setNegativeButton("相册",
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog,
									int which)
							{

								Intent intent = new Intent(
										IssueWeiboActivity.this,
										ImgFileListActivity.class);
								startActivityForResult(intent, 20);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}).show();
	}

	/**
	 * Local-time stamp with one-second resolution, used in camera file names.
	 */
	public static String getStringToday()
	{
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	// 销毁用过的图片
	private void destorypic()
	{

		// Frees every bitmap this screen holds and empties the file and id lists; finish and a
		// successful post call it.
		if (photo != null && !photo.isRecycled())
		{
			photo.recycle();
			photo = null;
			imageView1.setImageResource(R.drawable.detail_pic_loading);
			path = null;
		}

		// Clears only the list of preview views; the views stay in the layout.
		if (images_views != null)
		{
			images_views.clear();
			path = null;
		}

		if (filesList != null)
		{

			filesList.clear();
		}
		if (attach_list != null)
		{

			attach_list.clear();
		}
		// Bitmaps are recycled before the list is cleared; images_files is cleared alongside so
		// both lists stay in step.
		if (images_bitmaps != null)
		{
			for (int i = 0; i < images_bitmaps.size(); i++)
			{
				if (images_bitmaps.get(i) != null
						&& !images_bitmaps.get(i).isRecycled())
					images_bitmaps.get(i).recycle();
			}

			images_bitmaps.clear();
			images_files.clear();
		}
		if (resizedBitmap != null && !resizedBitmap.isRecycled())
		{
			resizedBitmap.recycle();
		}
		// Asks the runtime to collect the recycled bitmaps sooner.
		System.gc();

	}

	/**
	 * Posts the text with the uploaded attachment ids; mode 1, 5 or 6 selects the parameter set,
	 * and other modes send an empty parameter string.
	 */
	public void SendPostImages(ArrayList<String> seend_ids)
	{
		// Read on the UI thread before the worker starts, so later edits do not change what is
		// sent.
		final String content = filterEmoji(text_mess.getText().toString());
		new Thread(new Runnable()
		{
			public void run()
			{
				Looper.prepare();

				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 43);
				String param = "";
				String attach_id_str = "";
				// Ids are joined with "|", e.g. ["12","34","56"] becomes "12|34|56"; an empty list
				// gives "".
				for (int i = 0; i < seend_ids.size(); i++)
				{
					if (i < seend_ids.size() - 1)
					{
						attach_id_str += seend_ids.get(i).toString() + "|";
					} else if (i == seend_ids.size() - 1)
					{
						attach_id_str += seend_ids.get(i).toString();
					}

				}

				if (IFSHOWS == 1)
				{
					param = "&mid=" + appState.getUid() + "&from=2&content="
							+ Myinfo.stringencode(content)
							+ "&app_name=public&app_id=0&type=post&status=1"
							+ "&attach_id=" + attach_id_str;

					// Location is added only when both coordinates are set; place is the raw
					// address string.
					if (StringUtils.isNotBlank(latitude)
							&& StringUtils.isNotBlank(longitude))
					{
						param += "&location=1&latitude=" + latitude
								+ "&longitude=" + longitude + "&place="
								+ location_text;
					} else
					{
						param += "&location=0";
					}
				} else if (IFSHOWS == 5)
				{
					param = "&mid=" + appState.getUid() + "&from=2&content="
							+ Myinfo.stringencode(content)
							+ "&app_name=squad&app_id=0&type=post&status=1"
							+ "&attach_id=" + attach_id_str;
				} else if (IFSHOWS == 6)
				{
					param = "&mid=" + appState.getUid() + "&from=2&content="
							+ Myinfo.stringencode(content)
							+ "&app_name=assn&app_id=0&type=post&status=1"
							+ "&attach_id=" + attach_id_str + "&send_obj="
							+ Shetuan_main_activity.uis;
				}

				String allData = PostUtil.sendPost(realUrl, param);
				Log.d("zqc.debug", "realUrl " + realUrl + param);
				Message mes = Message.obtain();
				// Any response other than "0" counts as success here, unlike sendPostWeibo which
				// also rejects blank responses.
				if (!allData.equals("0"))
				{
					mes.arg1 = 1;
				} else
				{
					mes.arg1 = 2;
				}
				handler.sendMessage(mes);

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Text-only post for modes 1 and 5; the result returns as arg1 1 or 2.
	 */
	public void sendPostWeibo()
	{
		// Disabled before the blank check; the else branch re-enables it when nothing is sent.
		btn_isssueweibo.setClickable(false);
		final String content = filterEmoji(text_mess.getText().toString());

		if (StringUtils.isNotBlank(content))
		{
			new Thread()
			{
				@Override
				public void run()
				{
					Looper.prepare();
					AppData appState = (AppData) getApplicationContext();
					String param = "";

					// Mode 1 goes to the public app with optional location, mode 5 to squad with
					// none.
					if (IFSHOWS == 1)
					{
						param = "&mid=" + appState.getUid() + "&from=2&content="
								+ Myinfo.stringencode(content)
								+ "&app_name=public&app_id=0&type=post";

						if (StringUtils.isNotBlank(latitude)
								&& StringUtils.isNotBlank(longitude))
						{
							param += "&location=1&latitude=" + latitude
									+ "&longitude=" + longitude + "&place="
									+ location_text;
						} else
						{
							param += "&location=0";
						}
					} else if (IFSHOWS == 5)
					{
						param = "&mid=" + appState.getUid() + "&from=2&content="
								+ Myinfo.stringencode(content)
								+ "&app_name=squad&app_id=0&type=post";
					}

					// Same endpoint index as SendShetuanWeibo; the app_name parameter tells the
					// posts apart.
					final String realUrl = GetRealURL.getRealUrl(appState, 10);
					String allData = PostUtil.sendPost(realUrl, param);
					Log.d("zqc.debug", "realUrl is " + realUrl + param);
					boolean success = false;
					// Success needs a non-blank response other than "0".
					if (StringUtils.isNotBlank(allData) && !"0".equals(allData))
					{
						success = true;
					}
					Message mes = Message.obtain();
					if (success)
					{
						mes.arg1 = 1;
					} else
					{
						mes.arg1 = 2;
					}
					handler.sendMessage(mes);

					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		} else
		{
			btn_isssueweibo.setClickable(true);
			Toast.makeText(IssueWeiboActivity.this, "微博信息不能为空",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Redraws the nine preview cells from images_bitmaps: filled cells, then one "add more" cell,
	 * then hidden cells.
	 */
	private void setVisibleForView()
	{
		image_pic_num = images_bitmaps.size();
		// Counts above 9 leave the layout untouched.
		if (image_pic_num <= 9)
		{
			linearlayout.setVisibility(View.VISIBLE);

			// Rows are revealed by count, e.g. 1–2 shows row 1, 3–5 row 2, 6 or more row 3; rows
			// are never hidden here.
			if (image_pic_num >= 1 && image_pic_num < 3)
			{
				image_line1_layout.setVisibility(View.VISIBLE);
			}
			if (image_pic_num >= 3 && image_pic_num < 6)
			{
				image_line2_layout.setVisibility(View.VISIBLE);
			}
			if (image_pic_num >= 6)
			{
				image_line3_layout.setVisibility(View.VISIBLE);
			}
			// Filled cells show their bitmap and close button and are not clickable, so only the
			// close button acts on them.
			for (int i = 0; i < image_pic_num; i++)
			{
				images_layout.get(i).setVisibility(View.VISIBLE);
				images_views.get(i).setImageBitmap(images_bitmaps.get(i));
				images_views.get(i).setClickable(false);
				images_closes.get(i).setVisibility(View.VISIBLE);
			}
			// Cell number count becomes the add button, e.g. with 4 previews cell 4 opens
			// select(); with 9 there is none.
			if (image_pic_num < 9)
			{
				images_layout.get(image_pic_num).setVisibility(View.VISIBLE);
				images_closes.get(image_pic_num).setVisibility(View.GONE);
				images_views.get(image_pic_num).setImageResource(
						R.drawable.compose_pic_add_more);
				images_views.get(image_pic_num).setClickable(true);
				images_views.get(image_pic_num).setOnClickListener(
						new OnClickListener()
						{

							public void onClick(View v)
							{
								select();
							}
						});
			}
			// Starts one past the add cell, so with 4 previews cells 5–8 are hidden.
			for (int i = image_pic_num + 1; i < 9; i++)
			{
				images_layout.get(i).setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Every exit path runs through here, so the cursor, bitmaps and location client are released
	 * before the activity closes.
	 */
	public void finish()
	{
		Log.d("zqc.debug", "on finish======");
		// cursor is set only by the gallery Uri branch of onActivityResult.
		if (cursor != null)
			cursor.close();
		destorypic();
		if (mLocClient != null)
		{
			mLocClient.stop();
		}
		super.finish();
	}

	/**
	 * 过滤emoji 或者 其他非文字类型的字符
	 */
	private String filterEmoji(String source)
	{
		// Returns the input unchanged when it is blank or has no kept character.
		if (!containsEmoji(source))
		{
			return source;// 不含可保留的普通字符时直接返回
		}
		StringBuilder buf = null;

		int len = source.length();

		// Keeps only chars that isEmojiCharacter accepts, e.g. a letter, a surrogate pair and
		// another letter become the two letters.
		for (int i = 0; i < len; i++)
		{
			char codePoint = source.charAt(i);

			if (isEmojiCharacter(codePoint))
			{ // 普通字符予以保留
				if (buf == null)
				{
					buf = new StringBuilder(source.length());
				}

				buf.append(codePoint);
			}
		}

		// buf stays null only if nothing was kept, which the containsEmoji check above already
		// rules out.
		if (buf == null)
		{
			return source;
		} else
		{
			// Equal length means every char was kept, so the original string is returned.
			if (buf.length() == len)
			{// 长度未变时不必toString
				buf = null;
				return source;
			} else
			{
				return buf.toString();
			}
		}
	}

	/**
	 * 判断字符串中是否含有非Emoji的普通字符
	 */
	public static boolean containsEmoji(String source)
	{
		// Despite the name, true means at least one kept character exists; blank input returns
		// false.
		if (StringUtils.isBlank(source))
		{
			return false;
		}

		int len = source.length();

		// Stops at the first kept character.
		for (int i = 0; i < len; i++)
		{
			char codePoint = source.charAt(i);

			if (isEmojiCharacter(codePoint))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断字符是否为可保留的普通字符（非Emoji）
	 */
	private static boolean isEmojiCharacter(char codePoint)
	{
		// Accepts tab, LF, CR, NUL and the ranges 0x20–0xD7FF and 0xE000–0xFFFD; surrogate halves
		// 0xD800–0xDFFF, 0xFFFE, 0xFFFF and other control chars are rejected.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	

	/**
	 * 定位SDK监听函数
	 */
	private class BDLocationListenerImpl implements BDLocationListener
	{

		/**
		 * Stores each fix in location and mLocData and refreshes the coordinate strings that later
		 * posts read.
		 */
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location == null)
				return;

			// Kept for setLocationText, which reads the address from the latest fix.
			IssueWeiboActivity.this.location = location;
			mLocData.latitude = location.getLatitude();
			mLocData.longitude = location.getLongitude();
			mLocData.accuracy = location.getRadius();
			mLocData.direction = location.getDerect();
			// 更新定位数据
			latitude = Double.toString(mLocData.latitude);
			longitude = Double.toString(mLocData.longitude);
			Log.i("zqc.debug", "latitude :" + latitude + "  longitude:"
					+ longitude);

			// The address label updates on the first fix or after a request; isRequest is never
			// set in this class.
			if (isFirstLoc || isRequest)
			{
				isRequest = false;
				setLocationText();
			}
			// Double.toString never gives a blank string, so any non-null fix clears isFirstLoc
			// and the label stops updating.
			if (StringUtils.isNotBlank(latitude)
					&& StringUtils.isNotBlank(longitude))
			{
				isFirstLoc = false;
			}

		}

		/**
		 * Points of interest are ignored; only onReceiveLocation feeds the post.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}

	/**
	 * Starts periodic locating, every 5000 ms with GPS on and full address data, until finish
	 * stops the client.
	 */
	private void initLoacationInfo()
	{
		mLocData = new LocationData();
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListenerImpl());
		LocationClientOption option = new LocationClientOption();
		// "all" requests address details, which setLocationText needs through getAddrStr.
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Cache is allowed; the listener receives a fix about every 5 seconds.
		option.setScanSpan(5000);
		option.disableCache(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
		Log.i("zqc.debug", " 定位开始！！！");
	}

	/**
	 * Shows the latest address in place of the progress bar and keeps it in location_text for the
	 * post's place parameter.
	 */
	private void setLocationText()
	{
		String location_text = location.getAddrStr();
		this.location_text = location_text;
		weibo_location_text.setText(location_text);
		weibo_location_progress.setVisibility(View.GONE);
		weibo_location_text.setVisibility(View.VISIBLE);
	}

}
