/*
 * Shows the details of one job posting fetched from the server and lets the user apply for it.
 * initView wires the views and click targets, reads the "jobs_id" extra and starts LoadHotJobData.
 * LoadHotJobData posts that id from a background thread, copies the known JSON fields into a
 * string map and hands it to mUIHandler as message 1. Message 1 fills the text views and sets
 * isapply from "is_apply". Clicking either apply area calls applyJobData only while isapply is
 * false; its reply comes back as message 2, which updates the same labels and flag and shows the
 * server's message in a toast.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class QzJobDesActivity extends Activity implements View.OnClickListener {
	/**
	 * Shown by LoadHotJobData and dismissed only when message 1 is handled; the apply request does
	 * not use it.
	 */
	private ProgressDialog dialog;
	/**
	 * Read once in initView from the "jobs_id" extra and sent as job_id by both the detail request
	 * and the apply request.
	 */
	private String jobs_id;
	private TextView job_name_text;// 职位名称
	private TextView job_company_name;// 公司名称
	private TextView job_company_type;// 公司性质
	private TextView job_company_guimo;// 公司规模
	private TextView job_company_renshu;// 招聘人数
	private TextView job_company_gongzi;// 工资说明
	private TextView job_company_sex;// 工作性别
	private TextView job_company_des;// 工作分类
	private TextView job_company_local;// 工作地点
	private TextView job_company_content;// 职位描述
	private TextView job_company_intro;// 公司简介
	private TextView job_is_apply1;// 是否已经申请
	private TextView job_is_apply2;// 是否已经申请
	/**
	 * Controls onClick, where true blocks a new apply request. Message 1 sets it when "is_apply"
	 * is "1", and message 2 sets it when "status" is "1"; any other value, or an absent key,
	 * resets it to false.
	 */
	private boolean isapply = false;// 是否已经申请

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_jobdes);
		initView();
	}

	void initView() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获职位详情，请稍候");
		findViewById(R.id.qiuzhi_jobdes_back).setOnClickListener(this);
		job_name_text = (TextView) findViewById(R.id.job_name_text);// 职位名称
		job_company_name = (TextView) findViewById(R.id.job_company_name);// 公司名称
		job_company_type = (TextView) findViewById(R.id.job_company_type);// 公司性质
		job_company_guimo = (TextView) findViewById(R.id.job_company_guimo);// 公司规模
		job_company_renshu = (TextView) findViewById(R.id.job_company_renshu);// 招聘人数
		job_company_gongzi = (TextView) findViewById(R.id.job_company_gongzi);// 工资说明
		job_company_sex = (TextView) findViewById(R.id.job_company_sex);// 工作性别
		job_company_des = (TextView) findViewById(R.id.job_company_des);// 工作分类
		job_company_local = (TextView) findViewById(R.id.job_company_local);// 工作地点
		job_company_content = (TextView) findViewById(R.id.job_company_content);// 职位描述
		job_company_intro = (TextView) findViewById(R.id.job_company_intro);// 公司简介
		job_is_apply1 = (TextView) findViewById(R.id.job_is_apply1);// 是否已经申请1
		job_is_apply2 = (TextView) findViewById(R.id.job_is_apply2);// 是否已经申请2
		findViewById(R.id.job_is_apply1_layout).setOnClickListener(this);
		findViewById(R.id.job_is_apply2_layout).setOnClickListener(this);
		Intent intent = getIntent();// 接收上一个页面传递过来的参数
		jobs_id = intent.getStringExtra("jobs_id");// 得到职位id
		// Runs last so that the dialog and every text view already exist when the reply arrives.
		LoadHotJobData();// 加载职位详情
	}

	private void LoadHotJobData() {
		dialog.show();
		// The request runs off the main thread, and its result reaches the views only through
		// mUIHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String url = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()),
						151);// 从服务器上获取职位
				String ps = "&job_id=" + jobs_id;
				String _body = PostUtil.sendPost(url, ps);
				HashMap<String, String> mg = new HashMap<String, String>();
				// A blank body posts no message, so the views keep their layout text and the
				// handler never runs for this load.
				if (StringUtils.isNotBlank(_body)) {
					try {
						JSONObject json = new JSONObject(_body);
						// Each field is copied only when present, so a key missing from the reply
						// reads as null in the handler.
						if (json.has("jobs_name")) {
							mg.put("jobs_name", json.getString("jobs_name"));
						}
						if (json.has("company_name")) {
							mg.put("company_name", json.getString("company_name"));
						}
						if (json.has("amount")) {
							mg.put("amount", json.getString("amount"));
						}
						if (json.has("category_cn")) {
							mg.put("category_cn", json.getString("category_cn"));
						}
						if (json.has("district_cn")) {
							mg.put("district_cn", json.getString("district_cn"));
						}
						if (json.has("wage_cn")) {
							mg.put("wage_cn", json.getString("wage_cn"));
						}
						if (json.has("contents")) {
							mg.put("contents", json.getString("contents"));
						}
						if (json.has("company_type")) {
							mg.put("company_type", json.getString("company_type"));
						}
						if (json.has("scale_cn")) {
							mg.put("scale_cn", json.getString("scale_cn"));
						}
						if (json.has("summary")) {
							mg.put("summary", json.getString("summary"));
						}
						if (json.has("is_apply")) {
							mg.put("is_apply", json.getString("is_apply"));
						}
						if (json.has("ctime")) {
							mg.put("ctime", json.getString("ctime"));
						}
						if (json.has("sex")) {
							mg.put("sex", json.getString("sex"));
						}
					} catch (JSONException e) {
						// If parsing fails part way, the fields copied before the failure are kept
						// and the partial map is still posted.
						e.printStackTrace();
					}
					Message localMessage = mUIHandler.obtainMessage(1);
					localMessage.obj = mg;
					localMessage.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private void applyJobData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String url = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()),
						152);// 申请职位
				String ps = "&job_id=" + jobs_id;
				// The reply is posted whether or not parsing succeeds. If parsing fails, the map
				// may be empty or partial, and message 2 then treats a missing status as not
				// applied.
				String _body = PostUtil.sendPost(url, ps);
				HashMap<String, String> mg = new HashMap<String, String>();
				JSONObject json;
				try {
					json = new JSONObject(_body);
					if (json.has("status")) {
						mg.put("status", json.getString("status"));
					}
					if (json.has("message")) {
						mg.put("message", json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message localMessage = mUIHandler.obtainMessage(2);
				localMessage.obj = mg;
				localMessage.sendToTarget();
			}
		}).start();
	}

	/* 处理消息 */
	private Handler mUIHandler = new Handler() {
		// The handler is created with the no-argument constructor while the activity is built, so
		// it runs on the main thread and may update the views. Code 1 carries the detail map, code
		// 2 carries the apply reply, and any other code is ignored.
		public void handleMessage(Message paramAnonymousMessage) {
			switch (paramAnonymousMessage.what) {
			default:
				return;
			case 1:// 获取职位详情
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (paramAnonymousMessage.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> result = (HashMap<String, String>) paramAnonymousMessage.obj;
					job_name_text.setText(result.get("jobs_name"));
					job_company_name.setText(result.get("company_name"));
					job_company_type.setText(result.get("company_type"));
					job_company_guimo.setText(result.get("scale_cn"));
					job_company_renshu.setText(result.get("amount"));
					job_company_gongzi.setText(result.get("wage_cn"));
					// 性别：1限男性，2限女性，其余不限
					String str = "不限";
					// Example: "1" gives 限男性 and "2" gives 限女性; "0", any other value or a missing
					// key keeps 不限.
					if (result.get("sex") != null
							&& result.get("sex").equals("1")) {
						str = "限男性";
					} else if (result.get("sex") != null
							&& result.get("sex").equals("2")) {
						str = "限女性";
					} else if (result.get("sex") != null
							&& result.get("sex").equals("2")) {
						str = "不限";
					}
					job_company_sex.setText(str);
					job_company_des.setText(result.get("category_cn"));
					job_company_local.setText(result.get("district_cn"));
					job_company_content.setText(result.get("contents"));
					job_company_intro.setText(result.get("summary"));
					// 是否申请，1为已申请
					if (result.get("is_apply") != null
							&& result.get("is_apply").equals("1")) {
						job_is_apply1.setText("已申请该职位");
						job_is_apply2.setText("已申请该职位");
						isapply = true;
					} else {
						job_is_apply1.setText("申请职位");
						job_is_apply2.setText("立即申请职位");
						isapply = false;
					}
				}
				return;
				// 申请
			case 2:
				if (paramAnonymousMessage.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> result = (HashMap<String, String>) paramAnonymousMessage.obj;
					// Status "1" marks the job as applied. Any other status, or none, restores the
					// apply labels so the user can try again.
					if (result.get("status") != null
							&& result.get("status").equals("1")) {
						job_is_apply1.setText("已申请该职位");
						job_is_apply2.setText("已申请该职位");
						isapply = true;
					} else {
						job_is_apply1.setText("申请职位");
						job_is_apply2.setText("立即申请职位");
						isapply = false;
					}
					// The toast shows the server's "message" text whether or not the apply
					// succeeded.
					Toast.makeText(QzJobDesActivity.this,
							result.get("message"), Toast.LENGTH_LONG).show();

				}
				return;
			}

		}
	};

	public void onDestroy() {
		super.onDestroy();
	}

	public void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiuzhi_jobdes_back:
			finish();
			break;
		case R.id.job_is_apply1_layout:
		case R.id.job_is_apply2_layout:
			// Both apply areas share this path. Once the job is applied for, a click only shows a
			// notice and sends no request.
			if (isapply) {
				Toast t = Toast.makeText(this, "您已经申请了该职位", 3000);
				t.show();
			} else {
				applyJobData();//申请职位
			}
			break;
		default:
			break;
		}
	}

}
