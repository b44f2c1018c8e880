/*
 * Shows and edits a job seeker's profile: fields are filled first from the launching Intent, then
 * overwritten by a profile fetched from the server, and finally posted back on save. Each network
 * call runs on its own background thread, packs the parsed JSON into a HashMap and sends it to
 * mUIHandler, which updates the views and the dialog on the UI thread (what 1 for load, what 2 for
 * save). The id fields trade, wage, experience, district, nature and sex_id are shared state: the
 * load result, the picker dialogs and onActivityResult write them, and saveMyinfoData reads them.
 * onClick copies the validated view text into the text fields before a save starts, so the request
 * carries what is on screen.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class QzMyInfoActivity extends Activity implements View.OnClickListener {

	private EditText qz_myinfo_name;// 姓名
	private RadioGroup qz_myinfo_sex;// 性别
	private EditText qz_myinfo_age;// 年龄
	private EditText qz_myinfo_location;// 现居住地
	private EditText qz_myinfo_jiguan;// 籍贯
	private EditText qz_myinfo_mobile;// 手机号
	private EditText qz_myinfo_email;// 邮箱
	private TextView qz_myinfo_jingyan_text;//经验
	private EditText qz_myinfo_school;//学校
	private TextView qz_myinfo_qiwang_local_text;//期望地点
	private TextView qz_myinfo_qiwang_xinzi_text;//期望薪资
	private TextView qz_myinfo_qiwang_job_text;//期望职位
	private TextView qz_myinfo_qiwang_xingzhi_text;//期望性质
	
	/**
	 * Load and save share this dialog. onCreate sets the loading text once; saveMyinfoData
	 * replaces it with the saving text, which is never set back.
	 */
	private ProgressDialog dialog;
	private List<HashMap<String, String>> mylist;
	
	private String name = "";//姓名
	private String sex = "";//性别
	private String sex_id = "";//性别id，1男2女
	private String age = "";//年龄
	private String location = "";//现居住地
	private String birthplace = "";//籍贯
	private String mobile = "";//联系电话
	private String email = "";//邮箱
	/**
	 * The id fields below start empty and stay that way unless the fetched profile, a picker
	 * dialog or onActivityResult fills them. saveMyinfoData sends whatever they hold at that
	 * moment, empty values included.
	 */
	private String trade = "";//期望行业ID
	private String district = "";//期望地区id
	private String district_cn = "";//期望地区
	private String nature = "";//期望性质id
	private String wage = "";//期望薪资id
	private String experience = "";//经验id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_myinfo);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在读取个人信息...");

		// Only these seven values come from the Intent; the id fields are not passed in and wait
		// for the server profile. sex must be present, since initView calls equals on it.
		Intent mIntent = getIntent();
		name = mIntent.getStringExtra("name");
		sex = mIntent.getStringExtra("sex");
		age = mIntent.getStringExtra("age");
		location = mIntent.getStringExtra("location");
		birthplace = mIntent.getStringExtra("birthplace");
		mobile = mIntent.getStringExtra("mobile");
		email = mIntent.getStringExtra("email");

		initView();

	}

	/**
	 * Binds the clickable rows to onClick, fills the text boxes from the Intent values and selects
	 * the sex button, then starts the server fetch. The fetch comes last, so the views and the
	 * radio listener exist before its result can arrive.
	 */
	void initView() {
		findViewById(R.id.qiuzhi_myinfo_back)
				.setOnClickListener(this);
		findViewById(R.id.qz_myinfo_jingyan).setOnClickListener(this);
		findViewById(R.id.qz_myinfo_qiwang_local).setOnClickListener(this);
		findViewById(R.id.qz_myinfo_qiwang_xinzi).setOnClickListener(this);
		findViewById(R.id.qz_myinfo_qiwang_xingzhi).setOnClickListener(this);
		findViewById(R.id.qz_myinfo_qiwang_job).setOnClickListener(this);
		findViewById(R.id.qiuzhi_myinfo_save)
				.setOnClickListener(this);
		qz_myinfo_name = (EditText) findViewById(R.id.qz_myinfo_name);
		qz_myinfo_age = (EditText) findViewById(R.id.qz_myinfo_age);
		qz_myinfo_mobile = (EditText) findViewById(R.id.qz_myinfo_mobile);
		qz_myinfo_school = (EditText) findViewById(R.id.qz_myinfo_school);
		qz_myinfo_jiguan = (EditText) findViewById(R.id.qz_myinfo_jiguan);
		qz_myinfo_email = (EditText) findViewById(R.id.qz_myinfo_email);
		qz_myinfo_location = (EditText) findViewById(R.id.qz_myinfo_location);
		qz_myinfo_jingyan_text = (TextView) findViewById(R.id.qz_myinfo_jingyan_text);
		qz_myinfo_qiwang_local_text = (TextView) findViewById(R.id.qz_myinfo_qiwang_local_text);
		qz_myinfo_qiwang_xinzi_text = (TextView) findViewById(R.id.qz_myinfo_qiwang_xinzi_text);
		qz_myinfo_qiwang_xingzhi_text = (TextView) findViewById(R.id.qz_myinfo_qiwang_xingzhi_text);
		qz_myinfo_qiwang_job_text = (TextView) findViewById(R.id.qz_myinfo_qiwang_job_text);
		qz_myinfo_name.setText(name);
		qz_myinfo_age.setText(age);
		qz_myinfo_mobile.setText(mobile);
		qz_myinfo_jiguan.setText(birthplace);
		qz_myinfo_email.setText(email);
		qz_myinfo_location.setText(location);
		qz_myinfo_sex = (RadioGroup) findViewById(R.id.qz_myinfo_sex);
		// Child 0 is taken as the male button and child 1 as the female one. Any other sex text
		// leaves both unchecked and sex_id empty.
		if (sex.equals("男")) {
			((RadioButton) qz_myinfo_sex.getChildAt(0)).setChecked(true);
			sex_id = "1";
		} else if (sex.equals("女")) {
			((RadioButton) qz_myinfo_sex.getChildAt(1)).setChecked(true);
			sex_id = "2";
		}

		// Installed before getMyinfoData, so the later setChecked calls in the load handler also
		// pass through here. For example, server sex "2" checks child 1, and if that button's text
		// trims to "女", sex_id becomes "2".
		qz_myinfo_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						// 根据ID获取RadioButton的实例
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						if (rb.getText() != null
								&& rb.getText().toString().trim()
										.equals("男")) {
							sex_id = "1";
						} else if (rb.getText() != null
								&& rb.getText().toString().trim()
										.equals("女")) {
							sex_id = "2";
						}
					}
				});
		getMyinfoData();
	}

	/**
	 * Shows the progress dialog, then on a new thread posts the user's uid twice, as mid and as
	 * user_id, to the URL GetRealURL builds for 155. Each listed JSON key that is present is
	 * copied into the map as a string.
	 */
	private void getMyinfoData() {
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				url = GetRealURL
						.getRealUrl((AppData) getApplicationContext(), 155);

				String sendRequest = "&mid=" + AppData.glob.getUid() +
						"&user_id=" + AppData.glob.getUid();
				String datas = PostUtil.sendPost(url, sendRequest);
				HashMap<String, String> item = new HashMap<String, String>();
				if (StringUtils.isNotBlank(datas) && datas != null) {
					try {
						JSONObject json = new JSONObject(datas.toString());
						if (json.has("savepath")) {
							String savepath = json.getString("savepath");
							item.put("savepath", savepath);
						}
						if (json.has("fullname")) {
							String fullname = json.getString("fullname");
							item.put("fullname", fullname);
						}
						if (json.has("sex")) {
							String sex = json.getString("sex");
							item.put("sex", sex);

						}
						if (json.has("schoolid")) {
							String schoolid = json.getString("schoolid");
							item.put("schoolid", schoolid);

						}
						if (json.has("email")) {
							String email = json.getString("email");
							item.put("email", email);

						}
						if (json.has("name")) {
							String name = json.getString("name");
							item.put("name", name);

						}
						if (json.has("mobile")) {
							String mobile = json.getString("mobile");
							item.put("mobile", mobile);

						}
						if (json.has("experience_cn")) {
							String experience_cn = json.getString("experience_cn");
							item.put("experience_cn", experience_cn);

						}
						if (json.has("experience")) {
							String experience = json.getString("experience");
							item.put("experience", experience);

						}
						if (json.has("nature_cn")) {
							String nature_cn = json.getString("nature_cn");
							item.put("nature_cn", nature_cn);

						}
						if (json.has("nature")) {
							String nature = json.getString("nature");
							item.put("nature", nature);

						}
						if (json.has("district_cn")) {
							String district_cn = json.getString("district_cn");
							item.put("district_cn", district_cn);

						}
						if (json.has("district")) {
							String district = json.getString("district");
							item.put("district", district);

						}
						if (json.has("wage_cn")) {
							String wage_cn = json.getString("wage_cn");
							item.put("wage_cn", wage_cn);

						}
						if (json.has("wage")) {
							String wage = json.getString("wage");
							item.put("wage", wage);

						}
						if (json.has("trade_cn")) {
							String trade_cn = json.getString("trade_cn");
							item.put("trade_cn", trade_cn);

						}
						if (json.has("trade")) {
							String trade = json.getString("trade");
							item.put("trade", trade);

						}
						// Kept under the key age, not birthdate; the handler reads that key to
						// fill the age box.
						if (json.has("birthdate")) {
							item.put("age", json.getString("birthdate"));
						}
						if (json.has("residence")) {
							String residence = json.getString("residence");
							item.put("residence", residence);

						}
						if (json.has("birthplace")) {
							String birthplace = json.getString("birthplace");
							item.put("birthplace", birthplace);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted even when parsing threw partway, carrying whatever keys were read
				// before the exception. When the response is blank, an empty map is posted so
				// the handler still closes the dialog.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = item;
				msg.sendToTarget();

			}
		}).start();
	}
	
	/**
	 * Posts the current field values to the URL built for 156 on a new thread and forwards the
	 * status and message to the handler. It reads only fields, never views, so onClick must copy
	 * the view text into them first.
	 */
	private void saveMyinfoData() {
		dialog.setMessage("正在保存信息。。。");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				url = GetRealURL
						.getRealUrl((AppData) getApplicationContext(), 156);

				// Every value is sent even when empty; birthdate carries the age box text and
				// residence carries the location field.
				String sendRequest = "&fullname=" + name +
						"&sex=" + sex_id +
						"&birthdate=" + age +
						"&mobile=" + mobile +
						"&email=" + email +
						"&birthplace=" + birthplace +
						"&nature=" + nature +
						"&district=" + district +
						"&experience=" + experience +
						"&wage=" + wage +
						"&trade=" + trade +
						"&residence=" + location;
				String datas = PostUtil.sendPost(url, sendRequest);
				HashMap<String, String> item = new HashMap<String, String>();
				if (StringUtils.isNotBlank(datas) && datas != null) {
					try {
						JSONObject json = new JSONObject(datas.toString());
						// Only status and message are read from the reply; any other keys are
						// ignored.
						if (json.has("status")) {
							String status = json.getString("status");
							item.put("status", status);
						}
						if (json.has("message")) {
							String message = json.getString("message");
							item.put("message", message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					item.put("message", "保存失败，请检查网络");
				}
				// The result is handed to the UI thread as what 2. A blank response posts a
				// failure message.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = item;
				msg.sendToTarget();

			}
		}).start();
	}

	/**
	 * Created while the activity is being constructed, so it is bound to that thread's looper and
	 * handleMessage runs on the UI thread, where the dialog and views may be touched.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.obj != null) {
					HashMap<String, String> item = (HashMap<String, String>) msg.obj;

					if (StringUtils.isNotBlank(item.get("savepath"))) {

					}
					// Each view is overwritten only by a non-blank value, so the Intent values
					// survive any key the server omits. The *_cn labels go to the views, while the
					// plain ids go to the fields that save uses.
					if (StringUtils.isNotBlank(item.get("fullname"))) {
						qz_myinfo_name.setText(item.get("fullname"));
					}
					if (StringUtils.isNotBlank(item.get("sex"))) {
						// setChecked fires the group listener, which then sets sex_id from the
						// button text.
						if(item.get("sex").trim().equals("1")){
							((RadioButton) qz_myinfo_sex.getChildAt(0)).setChecked(true);
						}else if(item.get("sex").trim().equals("2")){
							((RadioButton) qz_myinfo_sex.getChildAt(1)).setChecked(true);
						}
						
					}
					if (StringUtils.isNotBlank(item.get("email"))) {
						qz_myinfo_email.setText(item.get("email"));
					}
					if (StringUtils.isNotBlank(item.get("age"))) {
						qz_myinfo_age.setText(item.get("age"));
					}
					if (StringUtils.isNotBlank(item.get("mobile"))) {
						qz_myinfo_mobile.setText(item.get("mobile"));
					}
					if (StringUtils.isNotBlank(item.get("residence"))) {
						qz_myinfo_location.setText(item.get("residence"));
					}
					if (StringUtils.isNotBlank(item.get("birthplace"))) {
						qz_myinfo_jiguan.setText(item.get("birthplace"));
					}
					if (StringUtils.isNotBlank(item.get("experience_cn"))) {
						qz_myinfo_jingyan_text.setText(item.get("experience_cn"));
					}
					if (StringUtils.isNotBlank(item.get("nature_cn"))) {
						qz_myinfo_qiwang_xingzhi_text.setText(item.get("nature_cn"));
					}
					if (StringUtils.isNotBlank(item.get("wage_cn"))) {
						qz_myinfo_qiwang_xinzi_text.setText(item.get("wage_cn"));
					}
					if (StringUtils.isNotBlank(item.get("district_cn"))) {
						qz_myinfo_qiwang_local_text.setText(item.get("district_cn"));
					}
					if (StringUtils.isNotBlank(item.get("trade_cn"))) {
						qz_myinfo_qiwang_job_text.setText(item.get("trade_cn"));
					}
					// The ids enter the fields on load only here. If the server sends a label
					// without its id, the view shows the label while the field keeps its previous
					// value.
					if (StringUtils.isNotBlank(item.get("trade"))) {
						trade = item.get("trade");
					}
					if (StringUtils.isNotBlank(item.get("wage"))) {
						wage = item.get("wage");
					}
					if (StringUtils.isNotBlank(item.get("experience"))) {
						experience = item.get("experience");
					}
					if (StringUtils.isNotBlank(item.get("district"))) {
						district = item.get("district");
					}
					if (StringUtils.isNotBlank(item.get("nature"))) {
						nature = item.get("nature");
					}

				}
				break;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.obj != null) {
					HashMap<String, String> item = (HashMap<String, String>) msg.obj;
					
					// finish only requests the close, so the toast below still shows the server
					// message on both success and failure.
					if(item.get("status")!= null&& item.get("status").equals("1")){
						finish();
					}
					Toast.makeText(QzMyInfoActivity.this, item.get("message"), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Request 11 comes from the location picker and is accepted only with result 17; request 12
	 * comes from the trade picker and is accepted with result 12. Each branch sets the id field
	 * and the visible label together.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode== 11 && resultCode == 17){
			String location = data.getStringExtra("area_name");
			district = data.getStringExtra("area_id");
			qz_myinfo_qiwang_local_text.setText(location);
		}
		if(requestCode== 12 && resultCode == 12){
			String hangye = data.getStringExtra("hangye_name");
			trade = data.getStringExtra("hangye_id");
			qz_myinfo_qiwang_job_text.setText(hangye);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiuzhi_myinfo_back:
			finish();
			break;
		case R.id.qiuzhi_myinfo_save://保存
			// The six required boxes are checked in this order. The first empty one shows its
			// toast and breaks out, so no later box is copied and nothing is saved. A box holding
			// only spaces counts as empty because its text is trimmed.
			if(qz_myinfo_name.getText() == null || qz_myinfo_name.getText().toString().trim().length() ==0){
				Toast.makeText(QzMyInfoActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			name = qz_myinfo_name.getText().toString().trim();
			if(qz_myinfo_age.getText() == null || qz_myinfo_age.getText().toString().trim().length() ==0){
				Toast.makeText(QzMyInfoActivity.this, "年龄不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			age = qz_myinfo_age.getText().toString().trim();
			if(qz_myinfo_mobile.getText() == null || qz_myinfo_mobile.getText().toString().trim().length() ==0){
				Toast.makeText(QzMyInfoActivity.this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			mobile = qz_myinfo_mobile.getText().toString().trim();
			if(qz_myinfo_email.getText() == null || qz_myinfo_email.getText().toString().trim().length() ==0){
				Toast.makeText(QzMyInfoActivity.this, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			email = qz_myinfo_email.getText().toString().trim();
			if(qz_myinfo_jiguan.getText() == null || qz_myinfo_jiguan.getText().toString().trim().length() ==0){
				Toast.makeText(QzMyInfoActivity.this, "籍贯不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			birthplace = qz_myinfo_jiguan.getText().toString().trim();
			if(qz_myinfo_location.getText() == null || qz_myinfo_location.getText().toString().trim().length() ==0){
				Toast.makeText(QzMyInfoActivity.this, "现居地不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			location = qz_myinfo_location.getText().toString().trim();
			// The expected-location label is optional; district_cn takes it only when it is
			// non-blank and otherwise keeps its previous value.
			if(qz_myinfo_qiwang_local_text.getText() != null && qz_myinfo_qiwang_local_text.getText().toString().trim().length() !=0){
				district_cn = qz_myinfo_qiwang_local_text.getText().toString().trim();
			}
			saveMyinfoData();
			break;
		case R.id.qz_myinfo_jingyan:
			final String[] experiences = { "无经验","1年以下", "1-3年", "3-5年",
					"5-10年", "10年以上" };
			AlertDialog.Builder experienceBuilder = new AlertDialog.Builder(this);
			experienceBuilder.setTitle("经验");
			experienceBuilder.setItems(experiences, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					qz_myinfo_jingyan_text.setText(experiences[which]);
					// The id is offset from the list index: 1-3年 at index 2 gives 74 + 2 = "76",
					// and 无经验 gives "74".
					experience = Integer.toString(74 + which);
				}
			});
			AlertDialog experienceDialog = experienceBuilder.create();
			experienceDialog.show();	
			break;
		case R.id.qz_myinfo_qiwang_local:
			Intent intent = new Intent(QzMyInfoActivity.this,
					QzLocaltionActivity.class);
			startActivityForResult(intent, 11);
			break;
		case R.id.qz_myinfo_qiwang_xinzi:
			final String[] wages = { "面议","1000-1500元/月", "1500-2000元/月", "2000-3000元/月",
					"3000-5000元/月", "5000-10000元/月" };
			AlertDialog.Builder wageBuilder = new AlertDialog.Builder(this);
			wageBuilder.setTitle("期望薪资");
			wageBuilder.setItems(wages, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					qz_myinfo_qiwang_xinzi_text.setText(wages[which]);
					// Same scheme with base 56: 面议 gives "56", and 2000-3000元/月 at index 3 gives
					// "59".
					wage = Integer.toString(56 + which);
				}
			});
			AlertDialog thirdDialog = wageBuilder.create();
			thirdDialog.show();	
			break;
		case R.id.qz_myinfo_qiwang_job:
			// Reuses the intent variable declared in the location case. A switch body is one
			// scope, so that declaration is visible here even when its case did not run.
			intent = new Intent(this, QzHangyeActivity.class);
			startActivityForResult(intent, 12);
			break;
		case R.id.qz_myinfo_qiwang_xingzhi:
			final String[] natures = { "全职", "兼职", "实习"};
			AlertDialog.Builder natureBuilder = new AlertDialog.Builder(this);
			natureBuilder.setTitle("期望性质");
			natureBuilder.setItems(natures, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					qz_myinfo_qiwang_xingzhi_text.setText(natures[which]);
					// Nature ids count from 1: 全职 gives "1" and 实习 gives "3".
					nature = Integer.toString(which + 1);
				}
			});
			AlertDialog natureDialog = natureBuilder.create();
			natureDialog.show();	
			break;

		default:
			break;
		}
	}

}
