/*
 * Shows one timetable slot so the user can add a course there or edit or delete an existing one,
 * starting from values passed in the launching intent's extras. A non-blank kc_id puts the screen
 * in edit mode (delete and modify buttons); otherwise it is in add mode (save button).
 * setDayAndOrder turns the numeric day and period into a header label and fills the inputs. Each
 * server action runs on a new thread that builds a query string from the shared kc_ fields, posts
 * it, and passes a status/message array to mUIHandler as message 1, 2 or 3. On status "1", the
 * handler reopens TimeTableActivity and finishes this screen, as the back button and back key also
 * do.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class TimeTableInfoActivity extends Activity implements View.OnClickListener {
	private ImageButton kcb_modify_back;// 关闭修改课程页面
	private TextView kcb_number;// 第几节课
	private EditText kcb_name;// 课程名称输入
	private EditText kcb_place;// 上课地点
	private EditText kcb_teacher;// 老师姓名
	private TextView delete_kc_bt;// 删除课程

	private TextView modify_kc_bt;// 修改按钮
	private TextView modify_kc_titile;// 修改课程标题
	private TextView save_time_table;// 保存到课程表
	private TextView time_table_week;// 课程表周次
	/**
	 * The course fields hold strings taken from the intent and later from the inputs and the week
	 * dialog; the worker threads read them when they build each request.
	 */
	private String kc_week = "";// 添加课程数据
	private String kc_day = "";
	private String kc_order = "";
	private String kc_span = "";
	private String kc_name = "";
	private String kc_teacher = "";
	private String kc_place = "";
	private String day_str = "";
	private String order_str = "";
	private String kc_id = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_table_info);

		// Extras are read before the views are bound because setDayAndOrder, called last, writes
		// them into those views; getStringExtra returns null for an absent extra, which replaces
		// the empty-string defaults.
		Intent mIntent = getIntent();// 获得传递的intent中的值
		kc_day = mIntent.getStringExtra("kc_day");
		kc_order = mIntent.getStringExtra("kc_order");
		kc_name = mIntent.getStringExtra("kc_name");
		kc_place = mIntent.getStringExtra("kc_place");
		kc_teacher = mIntent.getStringExtra("kc_teacher");
		kc_id = mIntent.getStringExtra("kc_id");
		kc_week = mIntent.getStringExtra("kc_week");

		time_table_week = (TextView) findViewById(R.id.time_table_week);
		time_table_week.setOnClickListener(this);

		save_time_table = (TextView) findViewById(R.id.save_time_table);
		save_time_table.setOnClickListener(this);

		kcb_name = (EditText) findViewById(R.id.kcb_name);
		kcb_place = (EditText) findViewById(R.id.kcb_place);
		kcb_teacher = (EditText) findViewById(R.id.kcb_teacher);
		kcb_number = (TextView) findViewById(R.id.kcb_number);
		modify_kc_titile = (TextView) findViewById(R.id.modify_kc_titile);
		kcb_modify_back = (ImageButton) findViewById(R.id.kcb_modify_back);
		kcb_modify_back.setOnClickListener(this);
		delete_kc_bt = (TextView) findViewById(R.id.delete_kc_bt);
		delete_kc_bt.setOnClickListener(this);

		modify_kc_bt = (TextView) findViewById(R.id.modify_kc_bt);
		modify_kc_bt.setOnClickListener(this);
		// kc_id alone decides the mode, so a course without an id can only be saved as new and
		// never deleted or modified here.
		if (StringUtils.isNotBlank(kc_id)) {// 修改课程
			delete_kc_bt.setVisibility(View.VISIBLE);
			modify_kc_bt.setVisibility(View.VISIBLE);
			save_time_table.setVisibility(View.GONE);
		} else {// 添加课程
			delete_kc_bt.setVisibility(View.GONE);
			modify_kc_bt.setVisibility(View.GONE);
			save_time_table.setVisibility(View.VISIBLE);
		}

		setDayAndOrder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kcb_modify_back:// 关闭查看课程窗口
			// Opens the timetable again with the custom slide transition instead of only
			// finishing, then finishes this screen.
			Intent mIntent = new Intent(TimeTableInfoActivity.this,
					TimeTableActivity.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
			break;
		case R.id.time_table_week:
			final String[] sexItems = { "全周次 ", "单  周 ", "双  周 " };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择周次");
			builder.setItems(sexItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stores the item index, not its label: 0 all weeks, 1 odd weeks, 2 even
					// weeks. Saving or modifying turns 0 into "3".
					kc_week = String.format("%d", which);
					time_table_week.setText(sexItems[which]);
				}
			});
			builder.create().show();
			break;
		case R.id.save_time_table:// 保存课程信息
			saveTimeTable();
			break;
		case R.id.delete_kc_bt:// 删除课程
			deleteKcInfo();
			break;
		case R.id.modify_kc_bt:// 修改课程信息
			// Editing requires a course name and returns early without one; an empty place or
			// teacher only shows a toast, and the request still goes out with an empty string.
			kc_name = kcb_name.getText().toString();
			if (null == kc_name || kc_name.trim().length() == 0) {
				Toast.makeText(this, "请填写课程名称", Toast.LENGTH_LONG).show();
				return;
			}
			kc_place = kcb_place.getText().toString();
			if (null == kc_place || kc_place.trim().length() == 0) {
				Toast.makeText(this, "请填写上课地点", Toast.LENGTH_LONG).show();
				kc_place = "";
			}
			kc_teacher = kcb_teacher.getText().toString();
			if (null == kc_teacher || kc_teacher.trim().length() == 0) {
				Toast.makeText(this, "请填写老师姓名", Toast.LENGTH_LONG).show();
				kc_teacher = "";
			}
			// The dialog stores index 0 for all weeks, which the server takes as "3".
			if ("0".equals(kc_week))
				kc_week = "3";
			editKcInfo();
			break;
		}
	}

	/**
	 * Prepares an add request. A week that was never chosen defaults to "3" with a prompt, and
	 * dialog index "0" also becomes "3", while "1" and "2" pass through. The day and period checks
	 * only show a toast, and only an empty name stops the save.
	 */
	private void saveTimeTable() {
		if (null == kc_week || kc_week.trim().length() == 0) {
			kc_week = "3";
			Toast.makeText(TimeTableInfoActivity.this, "请选择周次",
					Toast.LENGTH_LONG).show();
		} else {
			if (kc_week.trim().equals("0"))
				kc_week = "3";
		}
		if (null == kc_day || kc_day.trim().length() == 0) {
			Toast.makeText(TimeTableInfoActivity.this, "无法完成",
					Toast.LENGTH_LONG).show();
		}
		if (null == kc_order || kc_order.trim().length() == 0) {
			Toast.makeText(TimeTableInfoActivity.this, "无法完成",
					Toast.LENGTH_LONG).show();
		}
		kc_name = kcb_name.getText().toString();
		if (null == kc_name || kc_name.trim().length() == 0) {
			Toast.makeText(TimeTableInfoActivity.this, "请填写课程名称",
					Toast.LENGTH_LONG).show();
			return;
		}
		kc_place = kcb_place.getText().toString();
		if (null == kc_place || kc_place.trim().length() == 0) {
			Toast.makeText(TimeTableInfoActivity.this, "请填写上课地点",
					Toast.LENGTH_LONG).show();
			kc_place = "";
		}
		kc_teacher = kcb_teacher.getText().toString();
		if (null == kc_teacher || kc_teacher.trim().length() == 0) {
			Toast.makeText(TimeTableInfoActivity.this, "请填写老师姓名",
					Toast.LENGTH_LONG).show();
			kc_teacher = "";
		}
		// A course added from this screen always spans one period.
		kc_span = "1";
		sentAddKcb();
	}

	/**
	 * Posts the add request with the parameters as the body only. A non-blank response is parsed
	 * as JSON, and its status, message and optional new id reach mUIHandler as message 1. A blank
	 * response or a JSON error sends no message, so the screen stays as it is.
	 */
	private void sentAddKcb() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each action passes its own number to GetRealURL: 132 here, 134 for delete and
				// 135 for edit.
				String realUrl = GetRealURL
						.getRealUrl(
								(AppData) getApplicationContext(),
								132);
				// kc_location packs day, order and span as "day,order,span"; for example Tuesday,
				// third period, span 1 gives "2,3,1". The text values are encoded here, as in
				// editKcInfo.
				String param = "&kc_week=" + kc_week + "&kc_location="
						+ kc_day + "," + kc_order + "," + kc_span + "&kc_name="
						+ Myinfo.stringencode(kc_name) + "&kc_teacher="
						+ Myinfo.stringencode(kc_teacher) + "&kc_place="
						+ Myinfo.stringencode(kc_place);
				String allData = PostUtil.sendPost(realUrl, param);
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						String[] result = new String[3];
						result[0] = item.getString("status");
						result[1] = item.getString("message");
						// result[2] stays null when the response has no kc_id; the handler reads
						// only result[0] and result[1].
						if (item.has("kc_id"))
							result[2] = item.getString("kc_id");
						Message msg = mUIHandler
								.obtainMessage(1);
						msg.obj = result;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Maps kc_day 1 to 7 to weekday labels and kc_order 1 to 10 to period labels; a number outside
	 * those ranges leaves that label empty. Both values must be numeric strings, because
	 * Integer.parseInt throws otherwise. For example, kc_day "2" and kc_order "3" give the Tuesday
	 * label, two spaces, then the third-period label.
	 */
	private void setDayAndOrder() {
		switch (Integer.parseInt(kc_day)) {
		case 1:
			day_str = "周一";
			break;
		case 2:
			day_str = "周二";
			break;
		case 3:
			day_str = "周三";
			break;
		case 4:
			day_str = "周四";
			break;
		case 5:
			day_str = "周五";
			break;
		case 6:
			day_str = "周六";
			break;
		case 7:
			day_str = "周日";
			break;
		}
		switch (Integer.parseInt(kc_order)) {
		case 1:
			order_str = "第一节课";
			break;
		case 2:
			order_str = "第二节课";
			break;
		case 3:
			order_str = "第三节课";
			break;
		case 4:
			order_str = "第四节课";
			break;
		case 5:
			order_str = "第五节课";
			break;
		case 6:
			order_str = "第六节课";
			break;
		case 7:
			order_str = "第七节课";
			break;
		case 8:
			order_str = "第八节课";
			break;
		case 9:
			order_str = "第九节课";
			break;
		case 10:
			order_str = "第十节课";
			break;
		}
		kcb_number.setText(new StringBuilder(day_str).append("  ").append(
				order_str).toString());
		// Only non-null extras are copied into the inputs, so in add mode the fields keep the
		// layout's defaults.
		if (kc_name != null) {
			kcb_name.setText(kc_name);
		}
		if (kc_place != null) {
			kcb_place.setText(kc_place);
		}
		if (kcb_teacher != null) {
			kcb_teacher.setText(kc_teacher);
		}
		if (kc_id != null && kc_id.trim().length() != 0) {
			modify_kc_titile.setText("修改课程");
		}
		// Shows the week code received from the intent: "1" odd weeks, "2" even weeks, "3" all
		// weeks; any other value leaves the layout's text.
		if (kc_week != null && kc_week.trim().length() != 0) {
			if (kc_week.equals("1")) {
				time_table_week.setText("单  周 ");
			}
			if (kc_week.equals("2")) {
				time_table_week.setText("双  周 ");
			}
			if (kc_week.equals("3")) {
				time_table_week.setText("全周次 ");
			}
		}
	}

	// 返回键回到课程表
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reopens the timetable and finishes this screen, and the event is still
		// passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(TimeTableInfoActivity.this,
					TimeTableActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes by kc_id alone, appending the parameter to the URL and also posting it as the body.
	 * A non-blank response always produces message 2; if the JSON cannot be parsed, the array is
	 * sent with null entries.
	 */
	private void deleteKcInfo() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String realUrl = GetRealURL
						.getRealUrl(
								(AppData) getApplicationContext(),
								134);
				String param = "&kc_id=" + kc_id;
				String allData = PostUtil.sendPost(realUrl + param, param);
				if (StringUtils.isNotBlank(allData)) {
					String[] result = new String[2];
					try {
						JSONObject item = new JSONObject(allData);
						result[0] = item.getString("status");
						result[1] = item.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler
							.obtainMessage(2);
					msg.obj = result;
					msg.sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Sends kc_id with the edited week, name, teacher and place; the day and period are not part
	 * of this request. It sends parameters both in the URL and in the body, and produces message 3
	 * in the same way delete produces message 2.
	 */
	private void editKcInfo() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String realUrl = GetRealURL
						.getRealUrl((AppData) TimeTableInfoActivity.this
								.getApplicationContext(),
								135);
				String param = "&kc_id=" + kc_id + "&kc_week=" + kc_week + "&kc_name="
						+ Myinfo.stringencode(kc_name) + "&kc_teacher="
						+ Myinfo.stringencode(kc_teacher) + "&kc_place="
						+ Myinfo.stringencode(kc_place);
				String allData = PostUtil.sendPost(realUrl + param, param);
				if (StringUtils.isNotBlank(allData)) {
					String[] result = new String[2];
					try {
						JSONObject item = new JSONObject(allData);
						result[0] = item.getString("status");
						result[1] = item.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler
							.obtainMessage(3);
					msg.obj = result;
					msg.sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Created together with the activity on the UI thread, so handleMessage runs there and may
	 * update views and start activities. All three codes show the server's message, and only
	 * status "1" returns to the timetable; any other status leaves this screen open with its
	 * inputs for another attempt.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 添加课程
				if (msg.obj != null) {
					String[] result = (String[]) msg.obj;
					Toast.makeText(TimeTableInfoActivity.this, result[1],
							Toast.LENGTH_LONG).show();
					if (result[0] != null && result[0].equals("1")) {
						Intent mIntent = new Intent(TimeTableInfoActivity.this,
								TimeTableActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_rayout_in,
								R.anim.push_reayout_out);
						finish();
					}
				}
				break;
			case 2:// 删除课程
				if (msg.obj != null) {
					String[] result = (String[]) msg.obj;
					Toast.makeText(TimeTableInfoActivity.this, result[1],
							Toast.LENGTH_LONG).show();
					if (result[0] != null && result[0].equals("1")) {
						Intent mIntent = new Intent(TimeTableInfoActivity.this,
								TimeTableActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_rayout_in,
								R.anim.push_reayout_out);
						finish();
					}
				}
				break;
			case 3:// 修改课程
				if (msg.obj != null) {
					String[] result = (String[]) msg.obj;
					Toast.makeText(TimeTableInfoActivity.this, result[1],
							Toast.LENGTH_LONG).show();
					if (result[0] != null && result[0].equals("1")) {
						Intent mIntent = new Intent(TimeTableInfoActivity.this,
								TimeTableActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_rayout_in,
								R.anim.push_reayout_out);
						finish();
					}
				}
				break;
			}
		}
	};

}
