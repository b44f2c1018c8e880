/*
 * Runs a screen for editing a job seeker's resume. It loads the resume from request 207 on a
 * worker thread, then fills the form through mUIHandler, and saves all fields with request 206.
 * Pickers for dates, position, area and pay write both a shown label and a code into shared
 * fields. Typed text fields are copied into those same fields only when commit is pressed. For the
 * head photo, a camera or gallery image goes through the crop action, is saved as a JPEG, and
 * LodateFile uploads it as request 205. A result of "1" from that upload triggers a save, and a
 * save with status "1" reloads the form, so these steps run in that order when each succeeds.
 */
package zqc.zju.zuiyoung;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class SearchPerResumeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView searchper_resume_birthday,searchper_location_text, searchper_ctime_text;
	private TextView searchper_resume_job_op,searchper_pay_text;
	/**
	 * These fields hold what doSaveAllInfo sends; they are filled by the load handler, by the
	 * picker dialogs, or by the commit case of onClick.
	 */
	private String arr_time = "";//到岗时间
	private String fullname;//姓名
	private String sex = "";//性别
	/**
	 * district, wage and trade hold codes taken from areas, pays and js_ids, while district_cn,
	 * wage_cn and trade_cn hold the matching labels shown on screen.
	 */
	private String district = "";//期望工作地点
	private String wage = "";//预期薪资
	private String trade = "";//职位
	private String trade_cn = "";
	private String district_cn;
	private String wage_cn;
	private String cadre = "";//管理经验
	/**
	 * Slots 1 to 4 match entries 0 to 3 of the education_cn and awards arrays in the load reply,
	 * through the key names in edutimes, educons, awtimes and awcons.
	 */
	private String edutime1;
	private String edutime2;
	private String edutime3;
	private String edutime4;
	private String educon1;
	private String educon2;
	private String educon3;
	private String educon4;
	private String awtime1;
	private String awtime2;
	private String awtime3;
	private String awtime4;
	private String awcon1;
	private String awcon2;
	private String awcon3;
	private String awcon4;
	private String edu_cn;
	private String mobile;
	private String residence;
	private String introduce;//自我介绍
	private String impression;//针对行业建议
	private String birthdate = "";
	private EditText searchper_resume_xueli;
	private EditText searchper_resume_name,
			searchper_resume_phone, searchper_resume_address;
	private EditText searchper_edu_time1, searchper_edu_time2,
			searchper_edu_time3, 			searchper_edu_time4,
			searchper_edu_con1, searchper_edu_con2, searchper_edu_con3,
			searchper_edu_con4, searchper_awt_time1, searchper_awt_time2,
			searchper_awt_time3, searchper_awt_time4, searchper_awt_con1,
			searchper_awt_con2, searchper_awt_con3, searchper_awt_con4,
			searchper_intro_content, searchper_suggest_content;
	private RadioButton searchper_sex_bt1, searchper_sex_bt2,
			searchper_cadre_bt1, searchper_cadre_bt2;
	private RadioGroup searchper_resume_sex, searchper_resume_ganbu;
	/**
	 * Read once in onCreate; both date pickers open on this instant, not on a date already chosen
	 * or loaded.
	 */
	private Calendar cal;
	/**
	 * Months are 0-based as Calendar gives them; one is added only when the date text is built.
	 */
	private int year1, month1, day1, year2, month2, day2;
	/**
	 * One progress dialog serves loading, saving and uploading; each show replaces the message of
	 * the previous one.
	 */
	private ProgressDialog dialog;
	private ImageView searchper_resume_head;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for startActivityForResult; the crop step uses the literal 2, so these must
	 * stay different from 2 and from each other.
	 */
	private final int PHOTOHRAPH = 1;
	private final int PHOTORESOULT = 3;
	/**
	 * Camera bitmap; it is recycled in onActivityResult after resizing and by destorypic before a
	 * new pick.
	 */
	private Bitmap photo = null;
	private String path = null;
	private Bitmap resizedBitmap = null;
	/**
	 * The file most recently handed to the crop activity.
	 */
	private File files;
	/**
	 * Kept so onDestroy can close the gallery query.
	 */
	private Cursor cursor;
	private String attach_url;
	/**
	 * Set only when an upload reply has result "1"; once set, every later save adds it as pic.
	 */
	private String attach_id;
	private String ImageName;
	private int[] searchper_job_info_id = { R.string.searchper_job_info1,
			R.string.searchper_job_info2, R.string.searchper_job_info3,
			R.string.searchper_job_info4, R.string.searchper_job_info5,
			R.string.searchper_job_info6, R.string.searchper_job_info7,
			R.string.searchper_job_info8, R.string.searchper_job_info9,
			R.string.searchper_job_info10, R.string.searchper_job_info11,
			R.string.searchper_job_info12, R.string.searchper_job_info13,
			R.string.searchper_job_info14, R.string.searchper_job_info15,
			R.string.searchper_job_info16, R.string.searchper_job_info17,
			R.string.searchper_job_info18, R.string.searchper_job_info19,
			R.string.searchper_job_info20, R.string.searchper_job_info21 };
	/**
	 * Parallel to tradeItems, 21 entries each: picking item i stores tradeItems[i] as trade_cn and
	 * js_ids[i] as trade, and getTradeCN reverses the lookup, so both arrays must keep the same
	 * order.
	 */
	private String[] js_ids = { "1", "3", "4", "5", "6", "15", "16", "17",
			"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
			"29", "30" };
	/**
	 * 职位信息 PHP开发工程师 系统测试工程师 WEB前端工程师 系统构架师 服务器工程师 网络营销推广 电子商城运营经理 企业文案专员 客服 网络编辑
	 * 平面设计师 网页设计师 手机端界面设计 FLASH动漫设计 IOS开发工程师 Android开发工程师 游戏开发人员 游戏策划师
	 * 招商营销主管 广告招商 人力资源
	 */
	String[] tradeItems = new String[] {"PHP开发工程师","系统测试工程师","WEB前端工程师","系统构架师","服务器工程师","网络营销推广","电子商城运营经理",
			"企业文案专员","客服","网络编辑","平面设计师","网页设计师","手机端界面设计","FLASH动漫设计","IOS开发工程师","Android开发工程师","游戏开发人员",
			"游戏策划师","招商营销主管","广告招商","人力资源"};
	/**
	 * Parallel to localItems in onClick, six entries each, read by the index of the chosen item.
	 */
	private String[] areas = new String[] { "116", "111", "112", "113", "114",
			"115" };
	/**
	 * Parallel to payItems in onClick, seven entries each, read by the index of the chosen item.
	 */
	private String[] pays = new String[] { "55", "57", "58", "59", "60", "61",
			"110" };

	/**
	 * Map keys for the resume data: the entry at index i of a JSON array goes under key i, and the
	 * handler reads the same names back.
	 */
	private String[] edutimes = new String[] { "edutime1", "edutime2",
			"edutime3", "edutime4" };
	private String[] educons = new String[] { "educon1", "educon2", "educon3",
			"educon4" };
	private String[] awtimes = new String[] { "awtime1", "awtime2", "awtime3",
			"awtime4" };
	private String[] awcons = new String[] { "awcon1", "awcon2", "awcon3",
			"awcon4" };

	/**
	 * Built during field setup on the main thread, so messages run on the UI thread. Worker
	 * threads send what 1 for the photo upload, 2 for loaded resume data and 3 for the save reply.
	 * Each carries a HashMap of strings, which is empty when the reply was blank or failed to
	 * parse at its first key.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// When the upload result is "1", the new id is stored and the commit case of onClick
			// runs, so the photo is saved along with whatever the form holds at that moment.
			case 1:
				if (msg.obj != null) {
					HashMap<String, String> hashmap = (HashMap<String, String>) msg.obj;
					Toast.makeText(SearchPerResumeActivity.this,
							hashmap.get("message"), Toast.LENGTH_LONG).show();
					if (StringUtils.isNotBlank(hashmap.get("result"))
							&& hashmap.get("result").equals("1")) {
						attach_id = hashmap.get("attach_id");
						Log.d("app.debug", "attach id is change ===== "
								+ attach_id);
						// Passing the commit view routes through its case in onClick, which reads
						// every text field again before doSaveAllInfo starts.
						onClick(findViewById(R.id.seachper_resume_commit));
					}
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Each key is applied only when not blank, so a field missing from the reply keeps
			// both its widget text and its stored value; an empty map leaves the form as it was.
			case 2:
				if (msg.obj != null) {
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					Log.d("app.debug", "======= maps is" + maps.toString());
					if (!maps.isEmpty()) {
						if (StringUtils.isNotBlank(maps.get("fullname"))) {
							searchper_resume_name.setText(maps.get("fullname"));
							fullname = maps.get("fullname");
						}
						// Checking a button can fire the group listener, which sets sex from the
						// label; the assignment below then overwrites it with the raw reply value,
						// untrimmed.
						if (StringUtils.isNotBlank(maps.get("sex"))) {
							if (maps.get("sex").trim().equals("1")) {
								searchper_sex_bt1.setChecked(true);
							} else if (maps.get("sex").trim().equals("0")) {
								searchper_sex_bt2.setChecked(true);
							}
							sex = maps.get("sex");
						}
						if (StringUtils.isNotBlank(maps.get("birthdate"))) {
							searchper_resume_birthday.setText(maps
									.get("birthdate"));
							birthdate = maps.get("birthdate");
						}
						if (StringUtils.isNotBlank(maps.get("cadre"))) {
							if (maps.get("cadre").trim().equals("1")) {
								searchper_cadre_bt1.setChecked(true);
							} else if (maps.get("cadre").trim().equals("0")) {
								searchper_cadre_bt2.setChecked(true);
							}
							cadre = maps.get("cadre");
						}
						if (StringUtils.isNotBlank(maps.get("edu_cn"))) {
							searchper_resume_xueli.setText(maps.get("edu_cn"));
							edu_cn = maps.get("edu_cn");
						}
						if (StringUtils.isNotBlank(maps.get("mobile"))) {
							searchper_resume_phone.setText(maps.get("mobile"));
							mobile = maps.get("mobile");
						}
						if (StringUtils.isNotBlank(maps.get("residence"))) {
							searchper_resume_address.setText(maps.get("residence"));
							residence = maps.get("residence");
						}
						if (StringUtils.isNotBlank(maps.get("residence"))) {
							searchper_resume_address.setText(maps.get("residence"));
							residence = maps.get("residence");
						}
						// trade first gets a label through getTradeCN, and trade_cn, when present,
						// replaces that label; getTradeCN gives null for an id that is not in
						// js_ids.
						if (StringUtils.isNotBlank(maps.get("trade"))) {
							trade = maps.get("trade");
							searchper_resume_job_op.setText(getTradeCN(trade.trim()));
						}
						if (StringUtils.isNotBlank(maps.get("trade_cn"))) {
							searchper_resume_job_op.setText(maps.get("trade_cn"));
							trade_cn = maps.get("trade_cn");
						}
						// district and wage store only codes here; their shown labels come from
						// district_cn and wage_cn below.
						if (StringUtils.isNotBlank(maps.get("district"))) {
							district = maps.get("district");
						}
						if (StringUtils.isNotBlank(maps.get("district_cn"))) {
							searchper_location_text.setText(maps.get("district_cn"));
							district_cn = maps.get("district_cn");
						}
						
						if (StringUtils.isNotBlank(maps.get("wage"))) {
							wage = maps.get("wage");
						}
						if (StringUtils.isNotBlank(maps.get("wage_cn"))) {
							searchper_pay_text.setText(maps.get("wage_cn"));
							wage_cn = maps.get("wage_cn");
						}
						if (StringUtils.isNotBlank(maps.get("arr_time"))) {
							searchper_ctime_text.setText(maps.get("arr_time"));
							arr_time = maps.get("arr_time");
						}
						if (StringUtils.isNotBlank(maps.get("edutime1"))) {
							searchper_edu_time1.setText(maps.get("edutime1"));
							edutime1 = maps.get("edutime1");
						}
						if (StringUtils.isNotBlank(maps.get("edutime2"))) {
							searchper_edu_time2.setText(maps.get("edutime2"));
							edutime2 = maps.get("edutime2");
						}
						if (StringUtils.isNotBlank(maps.get("edutime3"))) {
							searchper_edu_time3.setText(maps.get("edutime3"));
							edutime3 = maps.get("edutime3");
						}
						if (StringUtils.isNotBlank(maps.get("edutime4"))) {
							searchper_edu_time4.setText(maps.get("edutime4"));
							edutime4 = maps.get("edutime4");
						}
						if (StringUtils.isNotBlank(maps.get("educon1"))) {
							searchper_edu_con1.setText(maps.get("educon1"));
							educon1 = maps.get("educon1");
						}
						if (StringUtils.isNotBlank(maps.get("educon2"))) {
							searchper_edu_con2.setText(maps.get("educon2"));
							educon2 = maps.get("educon2");
						}
						if (StringUtils.isNotBlank(maps.get("educon3"))) {
							searchper_edu_con3.setText(maps.get("educon3"));
							educon3 = maps.get("educon3");
						}
						if (StringUtils.isNotBlank(maps.get("educon4"))) {
							searchper_edu_con4.setText(maps.get("educon4"));
							educon4 = maps.get("educon4");
						}
						
						if (StringUtils.isNotBlank(maps.get("awtime1"))) {
							searchper_awt_time1.setText(maps.get("awtime1"));
							awtime1 = maps.get("awtime1");
						}
						if (StringUtils.isNotBlank(maps.get("awtime2"))) {
							searchper_awt_time2.setText(maps.get("awtime2"));
							awtime2 = maps.get("awtime2");
						}
						if (StringUtils.isNotBlank(maps.get("awtime3"))) {
							searchper_awt_time3.setText(maps.get("awtime3"));
							awtime3 = maps.get("awtime3");
						}
						if (StringUtils.isNotBlank(maps.get("awtime4"))) {
							searchper_awt_time4.setText(maps.get("awtime4"));
							awtime4 = maps.get("awtime4");
						}
						if (StringUtils.isNotBlank(maps.get("awcon1"))) {
							searchper_awt_con1.setText(maps.get("awcon1"));
							awcon1 = maps.get("awcon1");
						}
						if (StringUtils.isNotBlank(maps.get("awcon2"))) {
							searchper_awt_con2.setText(maps.get("awcon2"));
							awcon2 = maps.get("awcon2");
						}
						if (StringUtils.isNotBlank(maps.get("awcon3"))) {
							searchper_awt_con3.setText(maps.get("awcon3"));
							awcon3 = maps.get("awcon3");
						}
						if (StringUtils.isNotBlank(maps.get("awcon4"))) {
							searchper_awt_con4.setText(maps.get("awcon4"));
							awcon4 = maps.get("awcon4");
						}
						if (StringUtils.isNotBlank(maps.get("introduce"))) {
							searchper_intro_content.setText(maps.get("introduce"));
							introduce = maps.get("introduce");
						}
						if (StringUtils.isNotBlank(maps.get("impression"))) {
							searchper_suggest_content.setText(maps.get("impression"));
							impression = maps.get("impression");
						}
						// The pic value is handed to BitmapManager, which loads it into the head
						// view.
						if(StringUtils.isNotBlank(maps.get("pic"))){
							BitmapManager bt = new BitmapManager();
							bt.loadBitmap(maps.get("pic"), searchper_resume_head);
						}
					}
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			// status arrives as the text form of the integer read in doSaveAllInfo, so only a
			// reply of 1 reloads the form from the server.
			case 3:
				if(msg.obj != null){
					HashMap<String, String> mmap = (HashMap<String, String>) msg.obj;
					if(StringUtils.isNotBlank(mmap.get("message"))){
						Toast.makeText(SearchPerResumeActivity.this, mmap.get("message"), Toast.LENGTH_LONG).show();
					}
					if(StringUtils.isNotBlank(mmap.get("status"))&&mmap.get("status").trim().equals("1")){
						Log.d("app.debug", "**** update start");
						LoadResumeData();
					}
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Click wiring covers back, head image, commit and the four picker fields; the other views are
	 * plain inputs read at commit time. Loading starts last, after every view field is bound,
	 * because the handler writes into them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchper_resume);
		((View) findViewById(R.id.vote_main_back)).setOnClickListener(this);
		searchper_resume_head = (ImageView) findViewById(R.id.searchper_resume_head);
		searchper_resume_head.setOnClickListener(this);
		((View) findViewById(R.id.seachper_resume_commit))
				.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		searchper_resume_birthday = (TextView) findViewById(R.id.searchper_resume_birthday);
		searchper_resume_birthday.setOnClickListener(this);
		cal = Calendar.getInstance();
		/* 取得当前日期 */
		year1 = cal.get(Calendar.YEAR);
		month1 = cal.get(Calendar.MONTH);
		day1 = cal.get(Calendar.DAY_OF_MONTH);
		searchper_resume_job_op = (TextView) findViewById(R.id.searchper_resume_job_op);
		searchper_resume_job_op.setOnClickListener(this);
		searchper_location_text = (TextView) findViewById(R.id.searchper_location_text);
		searchper_location_text.setOnClickListener(this);
		searchper_pay_text = (TextView) findViewById(R.id.searchper_pay_text);
		searchper_pay_text.setOnClickListener(this);
		searchper_ctime_text = (TextView) findViewById(R.id.searchper_ctime_text);
		searchper_ctime_text.setOnClickListener(this);
		searchper_resume_name = (EditText) findViewById(R.id.searchper_resume_name);
		searchper_resume_sex = (RadioGroup) findViewById(R.id.searchper_resume_sex);
		searchper_resume_ganbu = (RadioGroup) findViewById(R.id.searchper_resume_ganbu);
		searchper_resume_xueli = (EditText) findViewById(R.id.searchper_resume_xueli);
		searchper_resume_phone = (EditText) findViewById(R.id.searchper_resume_phone);
		searchper_resume_address = (EditText) findViewById(R.id.searchper_resume_address);
		searchper_edu_time1 = (EditText) findViewById(R.id.searchper_edu_time1);
		searchper_edu_time2 = (EditText) findViewById(R.id.searchper_edu_time2);
		searchper_edu_time3 = (EditText) findViewById(R.id.searchper_edu_time3);
		searchper_edu_time4 = (EditText) findViewById(R.id.searchper_edu_time4);
		searchper_edu_con1 = (EditText) findViewById(R.id.searchper_edu_con1);
		searchper_edu_con2 = (EditText) findViewById(R.id.searchper_edu_con2);
		searchper_edu_con3 = (EditText) findViewById(R.id.searchper_edu_con3);
		searchper_edu_con4 = (EditText) findViewById(R.id.searchper_edu_con4);
		searchper_awt_time1 = (EditText) findViewById(R.id.searchper_awt_time1);
		searchper_awt_time2 = (EditText) findViewById(R.id.searchper_awt_time2);
		searchper_awt_time3 = (EditText) findViewById(R.id.searchper_awt_time3);
		searchper_awt_time4 = (EditText) findViewById(R.id.searchper_awt_time4);
		searchper_awt_con1 = (EditText) findViewById(R.id.searchper_awt_con1);
		searchper_awt_con2 = (EditText) findViewById(R.id.searchper_awt_con2);
		searchper_awt_con3 = (EditText) findViewById(R.id.searchper_awt_con3);
		searchper_awt_con4 = (EditText) findViewById(R.id.searchper_awt_con4);
		searchper_intro_content = (EditText) findViewById(R.id.searchper_intro_content);
		searchper_suggest_content = (EditText) findViewById(R.id.searchper_suggest_content);
		searchper_sex_bt1 = (RadioButton) findViewById(R.id.searchper_sex_bt1);
		searchper_sex_bt2 = (RadioButton) findViewById(R.id.searchper_sex_bt2);
		searchper_cadre_bt1 = (RadioButton) findViewById(R.id.searchper_cadre_bt1);
		searchper_cadre_bt2 = (RadioButton) findViewById(R.id.searchper_cadre_bt2);
		// The code comes from the button's label text, not its id: 男 gives "1", 女 gives "0", and
		// any other label leaves sex unchanged.
		searchper_resume_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						if (rb.getText() != null
								&& rb.getText().toString().trim().equals("男")) {
							sex = "1";
						} else if (rb.getText() != null
								&& rb.getText().toString().trim().equals("女")) {
							sex = "0";
						}
					}
				});
		
		// Same label rule as for sex: 是 gives "1", 否 gives "0", any other label leaves cadre
		// unchanged.
		searchper_resume_ganbu
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						if (rb.getText() != null
								&& rb.getText().toString().trim().equals("是")) {
							cadre = "1";
						} else if (rb.getText() != null
								&& rb.getText().toString().trim().equals("否")) {
							cadre = "0";
						}
					}
				});
		LoadResumeData();
	}

	/**
	 * Posts the uid to request 207 on a new thread and copies the listed keys of the JSON reply
	 * into a string map, which is sent as what 2 even when empty. education_cn and awards are
	 * flattened by index; for example, the second awards item's time goes under awtime2.
	 */
	private void LoadResumeData() {
		dialog.setMessage("正在加载数据...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl;
				String params;
				String allData;
				realUrl = GetRealURL.getRealUrl(appState, 207);
				params = "&uid=" + appState.getUid();
				allData = PostUtil.sendPost(realUrl, params);
				Log.d("app.debug", "===== realUrl " + realUrl + params);
				HashMap<String, String> maps = new HashMap<String, String>();
				// A blank reply skips parsing; a JSONException stops it, but keys already put are
				// still sent.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if(obj.has("fullname")){
							maps.put("fullname", obj.getString("fullname"));
						}
						if(obj.has("sex")){
							maps.put("sex",obj.getString("sex"));
						}
						if(obj.has("mobile")){
							maps.put("mobile",obj.getString("mobile"));
						}
						if(obj.has("edu_cn")){
							maps.put("edu_cn",obj.getString("edu_cn"));
						}
						if(obj.has("cadre")){
							maps.put("cadre",obj.getString("cadre"));
						}
						if(obj.has("birthdate")){
							maps.put("birthdate",obj.getString("birthdate"));
						}
						if(obj.has("residence")){
							maps.put("residence",obj.getString("residence"));
						}
						if(obj.has("district")){
							maps.put("district",obj.getString("district"));
						}
						if(obj.has("district_cn")){
							maps.put("district_cn",obj.getString("district_cn"));
						}
						if(obj.has("wage")){
							maps.put("wage",obj.getString("wage"));
						}
						if(obj.has("wage_cn")){
							maps.put("wage_cn",obj.getString("wage_cn"));
						}
						if(obj.has("trade")){
							maps.put("trade",obj.getString("trade"));
						}
						if(obj.has("trade_cn")){
							maps.put("trade_cn",obj.getString("trade_cn"));
						}
						if(obj.has("arr_time")){
							maps.put("arr_time",obj.getString("arr_time"));
						}
						if(obj.has("introduce")){
							maps.put("introduce",obj.getString("introduce"));
						}
						if(obj.has("impression")){
							maps.put("impression",obj.getString("impression"));
						}
						if(obj.has("pic")){
							maps.put("pic",obj.getString("pic"));
						}
						if (obj.has("education_cn")) {
							JSONArray array = obj.getJSONArray("education_cn");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								if(item.has("time")){
									maps.put(edutimes[i], item.getString("time"));
								}
								if(item.has("content")){
									maps.put(educons[i], item.getString("content"));
								}
							}
						}
						if(obj.has("awards")){
							JSONArray array_two = obj.getJSONArray("awards");
							for (int i = 0; i < array_two.length(); i++) {
								JSONObject item = array_two.getJSONObject(i);
								if(item.has("time")){
									maps.put(awtimes[i], item.getString("time"));
									Log.d("app.debug", "edu start ====="+item.getString("time"));
								}
								if(item.has("content")){
									maps.put(awcons[i], item.getString("content"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("app.debug", "excpetion in searchperresume", e);
					}
				}

				// obtainMessage ties the message to mUIHandler, so sendToTarget delivers it on the
				// UI thread, where the widgets can be changed.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();

			}
		}).start();
	}
	/**
	 * Sends every field to request 206 as one parameter string. Text field values are encoded
	 * here; the other values are concatenated as they stand, so one never set goes out empty.
	 * birthdate and arr_time have passed through stringencode, at the date pickers.
	 */
	private void doSaveAllInfo(){
		dialog.setMessage("正在保存数据...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl;
				String params;
				String allData;
				realUrl = GetRealURL.getRealUrl(appState, 206);
				params = "&uid=" + appState.getUid() + "&fullname=" + stringencode(fullname)
						+ "&sex=" + sex + "&birthdate=" + birthdate
						+ "&edu_cn=" + stringencode(edu_cn)
						+ "&mobile=" + stringencode(mobile)
						+ "&residence=" + stringencode(residence) + "&arr_time=" + arr_time
						+ "&cadre=" + cadre + "&introduce=" + stringencode(introduce)
						+ "&impression=" + stringencode(impression) + "&trade=" + trade
						+ "&trade_cn=" + stringencode(trade_cn) + "&district=" 
						+ district  + "&wage=" + wage
						+ "&edutime1=" + stringencode(edutime1) + "&edutime2=" + stringencode(edutime2)
						+ "&edutime3=" + stringencode(edutime3) + "&edutime4=" + stringencode(edutime4)
						+ "&educon1=" + stringencode(educon1) + "&educon2=" 
						+ stringencode(educon2) + "&educon3=" 
						+ stringencode(educon3) + "&educon4=" + stringencode(educon4) + "&awtime1="
						+ stringencode(awtime1) + "&awtime2=" + stringencode(awtime2) + "&awtime3="
						+ stringencode(awtime3) + "&awtime4=" + stringencode(awtime4) + "&awcon1="
						+ stringencode(awcon1) + "&awcon2=" + stringencode(awcon2) + "&awcon3="
						+ stringencode(awcon3) + "&awcon4=" + stringencode(awcon4);
				// pic is added only after an upload has set attach_id; saves before any upload
				// leave the parameter out.
				if(StringUtils.isNotBlank(attach_id)){
					params += "&pic="+attach_id;
				}
				allData = PostUtil.sendPost(realUrl, params);
				Log.d("app.debug", "===== realUrl " + realUrl + params);
				HashMap<String, String> map = new HashMap<String, String>();
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONObject obj = new JSONObject(allData);
						// getInt turns the status back into text for the handler; a non-numeric
						// status throws JSONException, and the map then holds no keys.
						if(obj.has("status")){
							map.put("status", String.valueOf(obj.getInt("status")));
						}
						if(obj.has("message")){
							map.put("message", obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent even with an empty map, so case 3 still dismisses the dialog.
				Message msg = mUIHandler.obtainMessage(3);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();

			}
		}).start();
	}
	/**
	 * Dispatches on the view id; the handler also calls this with the commit button after an
	 * upload, so the commit case runs without a user tap too.
	 */
	public void onClick(View view) {
		DatePickerDialog.OnDateSetListener listener;
		Intent main_list = null;
		switch (view.getId()) {
		// Opens SearchPerMainActivity with a slide animation and finishes this screen; edits not
		// yet saved are dropped.
		case R.id.vote_main_back:
			main_list = new Intent(SearchPerResumeActivity.this,
					SearchPerMainActivity.class);
			startActivity(main_list);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
			break;
		// Copies every typed input into the shared fields just before saving; sex, cadre, dates,
		// trade, district and wage are already set by their listeners or by the load.
		case R.id.seachper_resume_commit:
			fullname = searchper_resume_name.getText().toString();
			edu_cn = searchper_resume_xueli.getText().toString();
			residence = searchper_resume_address.getText().toString();
			mobile = searchper_resume_phone.getText().toString();
			edutime1 = searchper_edu_time1.getText().toString();
			edutime2 = searchper_edu_time2.getText().toString();
			edutime3 = searchper_edu_time3.getText().toString();
			edutime4 = searchper_edu_time4.getText().toString();
			educon1 = searchper_edu_con1.getText().toString();
			educon2 = searchper_edu_con2.getText().toString();
			educon3 = searchper_edu_con3.getText().toString();
			educon4 = searchper_edu_con4.getText().toString();
			awtime1 = searchper_awt_time1.getText().toString();
			awtime2 = searchper_awt_time2.getText().toString();
			awtime3 = searchper_awt_time3.getText().toString();
			awtime4 = searchper_awt_time4.getText().toString();
			awcon1 = searchper_awt_con1.getText().toString();
			awcon2 = searchper_awt_con2.getText().toString();
			awcon3 = searchper_awt_con3.getText().toString();
			awcon4 = searchper_awt_con4.getText().toString();
			introduce = searchper_intro_content.getText().toString();
			impression = searchper_suggest_content.getText().toString();
			doSaveAllInfo();
			break;
		case R.id.searchper_resume_head:
			select();
			break;
		case R.id.searchper_resume_birthday:
			/* 调用DatePickerDialog控件，让用户选择 */
			listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					year1 = year;
					month1 = monthOfYear;
					day1 = dayOfMonth;
					// monthOfYear is 0-based, so choosing 5 March 1990 gives month1 = 2 and the
					// text 1990-03-05; that same text, URL-encoded, becomes birthdate.
					searchper_resume_birthday
							.setText(year1 + "-" + get2Number(month1 + 1)
									+ "-" + get2Number(day1));
					birthdate = stringencode(year1 + "-" + get2Number(month1 + 1)
							+ "-" + get2Number(day1));
				}
			};

			Dialog dialog = new DatePickerDialog(this, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.searchper_resume_job_op:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("职位");
			builder.setItems(tradeItems,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Picking item i shows tradeItems[i] and stores js_ids[i] as trade;
							// for example, the first item stores "1".
							searchper_resume_job_op.setText(tradeItems[which]);
							trade = js_ids[which];
							trade_cn = tradeItems[which];
						}
					}
			
					);
			builder.create().show();
			break;
		// localItems and areas are read by the same index, so a new area here needs a code at the
		// same place in areas.
		case R.id.searchper_location_text:
			final String[] localItems = new String[] { "宁波", "北京", "上海", "美国", "深圳",
					"南京" };
			AlertDialog.Builder builder_loc = new AlertDialog.Builder(this);
			builder_loc.setTitle("期望地区");
			builder_loc.setItems(localItems,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							searchper_location_text.setText(localItems[which]);
							// Code and label are stored together, so district and district_cn
							// always come from one choice.
							district = areas[which];
							district_cn = localItems[which];
						}
					});
			builder_loc.create().show();
			break;
		// payItems and pays are read by the same index, so a new pay range needs a code at the
		// same place in pays.
		case R.id.searchper_pay_text:
			final String[] payItems = new String[] { "面议", "1000~2000元/月",
					"2000~3000元/月", "3000~5000元/月",
					"5000~8000元/月", "8000~12000元/月", "12000元以上/月" };
			AlertDialog.Builder builder_pay = new AlertDialog.Builder(this);
			builder_pay.setTitle("期望薪资");
			builder_pay.setItems(payItems,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							searchper_pay_text.setText(payItems[which]);
							wage = pays[which];
							wage_cn = payItems[which];
						}
					});
			builder_pay.create().show();
			break;
		case R.id.searchper_ctime_text:
			/* 调用DatePickerDialog控件，让用户选择 */
			listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					year2 = year;
					month2 = monthOfYear;
					day2 = dayOfMonth;
					// Same pattern as the birthday picker, filling year2, month2, day2 and an
					// encoded arr_time.
					searchper_ctime_text
							.setText(year2 + "-" + get2Number(month2 + 1) + "-"
									+ get2Number(day2));
					arr_time = stringencode(year2 + "-" + get2Number(month2 + 1) + "-"
							+ get2Number(day2));
				}
			};

			Dialog dialog1 = new DatePickerDialog(this, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dialog1.show();
			break;
		}

	}
	/**
	 * Both choices first call destorypic to drop the previous camera bitmap; the camera returns as
	 * PHOTOHRAPH and the gallery as PHOTORESOULT, and both continue in onActivityResult.
	 */
	public void select() {
		new AlertDialog.Builder(this)
				.setTitle("消息")
				.setMessage("请选择照片来源!")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						destorypic();
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						startActivityForResult(intent, PHOTOHRAPH);
					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						destorypic();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTORESOULT);
					}
				}).show();
	}
	/**
	 * Every photo path ends at the crop activity (request 2), whose result getImageToView saves
	 * and uploads; a cancelled result at any step ends the chain with nothing uploaded.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != this.RESULT_CANCELED) {
			if (requestCode == PHOTOHRAPH) {
				{
						if (photo != null && !photo.isRecycled()) {
							photo.recycle();
							photo = null;
						}
						Bundle bundle = data.getExtras();
						// The capture intent has no output uri, so the result is the small bitmap
						// in the data extra.
						photo = (Bitmap) bundle.get("data");
						int w = photo.getWidth();
						int h = photo.getHeight();
						int newWidth = 0 ;
						int newHeight = 0;
						// A portrait image becomes 240x320 and any other becomes 320x240, with
						// each axis scaled on its own. For example, 120x160 gives scales 2.0 and
						// 2.0, while 150x160 gives 1.6 and 2.0.
						if (h > w) {
							newWidth = 240;
							newHeight = 320;
						} else {
							newWidth = 320;
							newHeight = 240;
						}
						// 计算缩放比例
						float scaleWidth = ((float) newWidth) / w;
						float scaleHeight = ((float) newHeight) / h;
						// 取得想要缩放的matrix参数
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						// 得到新的图片
						resizedBitmap = Bitmap.createBitmap(photo, 0, 0, w, h,
								matrix, true);
						if (photo != null && !photo.isRecycled()) {
							photo.recycle();
							photo = null;
						}
						ByteArrayOutputStream baos = null;
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						try {
							baos = new ByteArrayOutputStream();
							resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									baos);
							byte[] byteArray = baos.toByteArray();
							String saveDir = Environment
									.getExternalStorageDirectory() + "/zqc";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir(); // 创建文件夹
							}
							// The name is /zqc plus a 14-digit stamp plus .jpg, so two saves
							// within one second write to the same file.
							ImageName = "/zqc"
									+ SearchPerResumeActivity.getStringToday()
									+ ".jpg";
							File file = new File(saveDir, ImageName);
							// A file that existed and was deleted is recreated, a missing one is
							// created, and the FileOutputStream below truncates it in either case.
							if (file.delete() || !file.exists()) {
								file.createNewFile();
							}
							fos = new FileOutputStream(file);
							bos = new BufferedOutputStream(fos);
							bos.write(byteArray);
							path = file.getPath();
							files = file;
							startPhotoZoom(Uri.fromFile(files));
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (baos != null)
									baos.close();
								if (bos != null)
									bos.close();
								if (fos != null)
									fos.close();
								if (resizedBitmap != null
										&& !resizedBitmap.isRecycled()) {
									resizedBitmap.recycle();
									resizedBitmap = null;
									System.gc();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
				}
			}
			// Finds the file path of the picked image through its content uri; only paths ending
			// in jpg or png, in that case, go on to checkfiles and the crop, and any other path
			// ends here without a message.
			if (requestCode == PHOTORESOULT) {
				Uri uri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				cursor = SearchPerResumeActivity.this.managedQuery(uri,
						projection, null, null, null);
				try {
					if (cursor != null) {
						ContentResolver crs = SearchPerResumeActivity.this
								.getContentResolver();
						int coulunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(coulunm_index);
						// Any exception from the query or the path lookup is caught below, so a
						// failed pick ends quietly.
						if(path.endsWith("jpg")||path.endsWith("png")){
							path = checkfiles(path);
							files = new File(path);
							startPhotoZoom(Uri.fromFile(files));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 2 is the request code passed by startPhotoZoom; because return-data is set, the
			// cropped bitmap comes back in the data extra.
			if (requestCode == 2) {
				// 裁剪结果：保存到本地并上传
				if (data != null) {
					getImageToView(data);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Local time to the second as 14 digits without separators; used only to name saved images.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * Returns the path to crop. With an EXIF rotation of 90, 180 or 270 degrees, the image is
	 * decoded, possibly downsampled, rotated and saved as a new JPEG. Without one, only images
	 * large on both axes are downsampled and saved again. In any other case, or after a failure
	 * before the write, the original path is returned.
	 */
	private String checkfiles(String oldPath) {
		String path = oldPath;
		String file_m = oldPath;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(file_m);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// -1 is the default when the tag is absent; it, and any value other than the three rotate
		// constants, leaves degree at 0.
		int orc = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, -1);
		int degree = 0; 
		Log.i("app.debug","****rotation is "+orc+"   path"+file_m); 
	     switch (orc) { 
	     case ExifInterface.ORIENTATION_ROTATE_90: 
	         degree = 90; 
	         break; 
	     case ExifInterface.ORIENTATION_ROTATE_180: 
	         degree = 180; 
	         break; 
	     case ExifInterface.ORIENTATION_ROTATE_270: 
	         degree = 270; 
	         break; 
	     } 
		// Check if the photo is taken with rotation
		if (degree != 0) {
			Bitmap pic = null;
			try {
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					float pw = 720f;
					float ph = 960f;
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(Uri.fromFile(new File(file_m))),
							null, op);
					int w = op.outWidth;
					int h = op.outHeight;
					// w / pw is float division, so the ceiling counts 720x960 boxes per side:
					// 2448x3264 gives wd 4 and hd 4, so inSampleSize is 4, while 1000x900 gives 2
					// and 1, so there is no sampling.
					int wd = (int)Math.ceil(w / pw);
					int hd = (int)Math.ceil(h / ph);
					// Sampling applies only when both factors exceed 1, and the larger factor is
					// used.
					if (wd > 1 && hd > 1) {
						if (wd > hd)
							op.inSampleSize = wd;
						else
							op.inSampleSize = hd;
					}
					op.inJustDecodeBounds = false;
					pic = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(Uri.fromFile(new File(file_m))),
							null, op);
				}
				Log.i("app.debug","picW: "+pic.getWidth()+"  picH: "+pic.getHeight());
				if (pic != null) {
					
					Matrix m = new Matrix();
					// Rotating about the centre and then applying the matrix in createBitmap
					// yields a bitmap sized for the rotated image, so 90 and 270 degrees swap
					// width and height.
					m.setRotate(degree, (float) pic.getWidth() / 2,
							(float) pic.getHeight() / 2);
					Bitmap transformed = Bitmap.createBitmap(pic, 0, 0,
							pic.getWidth(), pic.getHeight(), m, true);
					if (transformed != null) {
						pic.recycle();
						ByteArrayOutputStream baos = null;
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						try {
							baos = new ByteArrayOutputStream();
							transformed.compress(Bitmap.CompressFormat.JPEG,
									100, baos);
							byte[] byteArray = baos.toByteArray();

							String saveDir = Environment
									.getExternalStorageDirectory() + "/zqc";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir(); // 创建文件夹
							}
							// Joins the stamp, the source file name from after its last slash up
							// to but not including its final character, and .jpg.
							String ImageName = "/zqc"
									+ SearchPerResumeActivity.getStringToday()
									+ file_m.substring(file_m.lastIndexOf("/")+1, file_m.length()-1)+ ".jpg";
							File file = new File(saveDir, ImageName);
							if (file.delete() || !file.exists()) {
								file.createNewFile();
							}
							fos = new FileOutputStream(file);
							bos = new BufferedOutputStream(fos);
							bos.write(byteArray);
							path = file.getPath();
							if (transformed != null
									&& !transformed.isRecycled()) {
								transformed.recycle();
							}
							System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (baos != null)
									baos.close();
								if (bos != null)
									bos.close();
								if (fos != null)
									fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// Reached on OutOfMemoryError, which is an Error and not an Exception; path still
				// holds oldPath unless the new file was already written.
				e.printStackTrace();
				System.gc();
			}
			// Check if the photo is normal
		} else {

			try {
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					float pw = 720f;
					float ph = 960f;
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(Uri.fromFile(new File(file_m))),
							null, op);
					int w = op.outWidth;
					int h = op.outHeight;
					int wd = (int)Math.ceil(w / pw);
					int hd = (int)Math.ceil(h / ph);
					// 只有大图才重新采样保存，否则沿用原图路径
					if (wd > 1 && hd > 1) {
						if (wd > hd)
							op.inSampleSize = wd;
						else
							op.inSampleSize = hd;
						op.inJustDecodeBounds = false;
						Bitmap pic = BitmapFactory.decodeStream(getContentResolver()
								.openInputStream(Uri.fromFile(new File(file_m))),
								null, op);
						Log.i("app.debug","picW: "+pic.getWidth()+"  picH: "+pic.getHeight());
						ByteArrayOutputStream baos = null;
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						try {
							baos = new ByteArrayOutputStream();
							pic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] byteArray = baos.toByteArray();

							String saveDir = Environment.getExternalStorageDirectory()
									+ "/zqc";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir(); // 创建文件夹
							}
							String ImageName = "/zqc"
									+ SearchPerResumeActivity.getStringToday()
									+ file_m.substring(file_m.lastIndexOf("/")+1, file_m.length()-1)+ ".jpg";
							File file = new File(saveDir, ImageName);
							if (file.delete() || !file.exists()) {
								file.createNewFile();
							}
							fos = new FileOutputStream(file);
							bos = new BufferedOutputStream(fos);
							bos.write(byteArray);
							path = file.getPath();
							if (pic != null && !pic.isRecycled()) {
								pic.recycle();
							}
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (baos != null)
									baos.close();
								if (bos != null)
									bos.close();
								if (fos != null)
									fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Asks an activity that handles the crop action for a square crop returned as a 320x320 bitmap
	 * in the result's data extra; the result comes back as request 2.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框比例及输出尺寸
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Writes the cropped bitmap as a JPEG whose name holds the stamp and myheadimage, then hands
	 * the file to LodateFile; the bitmap is recycled after that, since the upload thread reads the
	 * file, not the bitmap.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			@SuppressWarnings("deprecation")
			Drawable drawble = new BitmapDrawable(photo); 
			ByteArrayOutputStream baos = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] byteArray = baos.toByteArray();
				String saveDir = Environment.getExternalStorageDirectory()
						+ "/zqc";
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir(); // 创建文件夹
				}
				String ImageName = "/zqc"
						+ SearchPerResumeActivity.getStringToday() + "myheadimage"
						+ ".jpg";
				Log.i("app.debug","file path is========="+ImageName);
				File file = new File(saveDir, ImageName);
				if (file.delete() || !file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				bos.write(byteArray);
				// Flushing before LodateFile puts all bytes in the file before the upload thread
				// reads it; the stream is closed only later, in finally.
				bos.flush();
				SearchPerResumeActivity.this.LodateFile(file);
				if (photo != null && !photo.isRecycled()) {
					photo.recycle();
					photo = null;
					System.gc(); // 提醒系统及时回收
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null)
						baos.close();
					if (bos != null)
						bos.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * path is cleared only when a live bitmap is held; otherwise it keeps its last value.
	 */
	private void destorypic() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
			path = null;
		}
	}

	/*
	 * 文件上传
	 */
	public void LodateFile(File file) {
		// Copied to a final local so the anonymous Runnable can read it.
		final File files = file;
		dialog.setMessage("正在上传图片");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 205);
				appState.getUid();
				Message.obtain();
				// uploadFile sends the file to request 205; result is read with getInt and turned
				// into text, so case 1 compares it with "1".
				String allData = PostUtil.uploadFile(files, realUrl);
				Log.d("app.debug", "====all data is "+allData);
				HashMap<String, String> map = new HashMap<String, String>();
				if(StringUtils.isNotBlank(allData)){
					try{
						JSONObject jsonObject = new JSONObject(allData);
						if(jsonObject.has("result")){
							map.put("result", String.valueOf(jsonObject.getInt("result")));
						}
						if(jsonObject.has("message")){
							map.put("message",jsonObject.getString("message"));
						}
						if(jsonObject.has("attach_id")){
							map.put("attach_id", jsonObject.getString("attach_id"));
						}
					}catch(JSONException e){
						Log.e("app.debug", "Myinfo :" + e.toString(), e);
					}
				}
				// Sent even when the map is empty, so case 1 still dismisses the dialog.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Linear search of js_ids; returns the tradeItems entry at the same index, or null when the id
	 * is absent.
	 */
	private String getTradeCN(String trade){
		String s = null;
		for(int i=0;i<js_ids.length;i++){
			if(js_ids[i].equals(trade)){
				s = tradeItems[i];
				break;
			}
		}
		return s;
	}
	/**
	 * Pads 0 to 9 with a leading zero: 3 gives "03", 12 gives "12".
	 */
	private String get2Number(int i){
		return i/10 == 0 ? "0"+i : i+"";
	}
	/**
	 * Uses the platform default charset. For date strings, made only of digits and hyphens, the
	 * output equals the input.
	 */
	private String stringencode(String string){
		String result = URLEncoder.encode(string);
		return result;
	}
	
	/**
	 * Closes the gallery cursor and detaches the head image drawable before the base class
	 * teardown.
	 */
	@Override
	public void onDestroy() {
		if(cursor!=null){
			cursor.close();
		}
		searchper_resume_head.setImageDrawable(null);
		super.onDestroy();
	}
}
