/*
 * Collects a poll title, two to ten options and a closing day, then posts them and closes on
 * success. onClick routes every button. The add button reveals the next hidden option row. Each
 * close button blanks and hides its own row. The time field opens a date picker that sets
 * deadline. Submit validates the form and posts it on a background thread. mUIHandler gets the
 * server's status and message back, always shows a toast, and returns RESULT_OK only when the
 * status is "1".
 */
package zqc.zju.zuiyoung;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 发起投票：标题、两到十个选项和截止日期，以204发出。成功后以RESULT_OK返回，投票列表随之刷新
 */
public class VoteInfoAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index i in OPTS and index i in CLOSES belong to the same option row. The close handler
	 * relies on this pairing to blank the right field.
	 */
	private static final int[] OPTS = { R.id.vote_add_opt1, R.id.vote_add_opt2, R.id.vote_add_opt3, R.id.vote_add_opt4,
			R.id.vote_add_opt5, R.id.vote_add_opt6, R.id.vote_add_opt7, R.id.vote_add_opt8, R.id.vote_add_opt9,
			R.id.vote_add_opt10 };
	private static final int[] CLOSES = { R.id.vote_opt_close1, R.id.vote_opt_close2, R.id.vote_opt_close3,
			R.id.vote_opt_close4, R.id.vote_opt_close5, R.id.vote_opt_close6, R.id.vote_opt_close7,
			R.id.vote_opt_close8, R.id.vote_opt_close9, R.id.vote_opt_close10 };

	private EditText vote_add_content;
	private TextView vote_add_time;
	/** 截止时间（秒），未选时为0 */
	private long deadline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_vote_add_activity);

		vote_add_content = (EditText) findViewById(R.id.vote_add_content);
		vote_add_time = (TextView) findViewById(R.id.vote_add_time);
		vote_add_time.setOnClickListener(this);
		findViewById(R.id.vote_main_back).setOnClickListener(this);
		findViewById(R.id.vote_add_submit).setOnClickListener(this);
		findViewById(R.id.add_option_bt).setOnClickListener(this);
		for (int id : CLOSES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_main_back:
			finish();
			break;
		case R.id.add_option_bt:
			// 显示下一个隐藏的选项
			for (int id : OPTS) {
				// Visibility is toggled on the field's parent, which is the whole option row, not
				// on the field itself.
				View row = (View) findViewById(id).getParent();
				// The first row that is not visible is the one shown. So after closing row 3, the
				// next tap brings row 3 back before any later row.
				if (row.getVisibility() != View.VISIBLE) {
					row.setVisibility(View.VISIBLE);
					// Returns instead of breaking, so the ten-options toast below is reached only
					// when every row is already visible.
					return;
				}
			}
			Toast.makeText(this, "最多十个选项", Toast.LENGTH_LONG).show();
			break;
		case R.id.vote_add_time:
			pickDeadline();
			break;
		case R.id.vote_add_submit:
			submit();
			break;
		default:
			// 删除选项：清空并隐藏这一行
			for (int i = 0; i < CLOSES.length; i++) {
				// Clearing the text matters because submit reads all ten fields, shown or hidden.
				// A hidden row that still had text would otherwise be posted.
				if (CLOSES[i] == v.getId()) {
					((EditText) findViewById(OPTS[i])).setText("");
					((View) v.getParent()).setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/**
	 * 选择截止日期，投票到当天结束为止
	 */
	private void pickDeadline() {
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar end = Calendar.getInstance();
				// Calendar.set does not touch the current milliseconds; the division by 1000 on
				// the next line drops them.
				end.set(year, month, day, 23, 59, 59);
				// Seconds since the epoch, the value the 204 request sends. Any picked day gives a
				// non-zero value, and submit treats non-zero as chosen.
				deadline = end.getTimeInMillis() / 1000;
				vote_add_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void submit() {
		// Declared final so the background thread can read it.
		final String title = vote_add_content.getText().toString().trim();
		final ArrayList<String> opts = new ArrayList<String>();
		for (int id : OPTS) {
			String opt = ((EditText) findViewById(id)).getText().toString().trim();
			if (StringUtils.isNotBlank(opt)) {
				opts.add(opt);
			}
		}
		// The checks run in order (title, then option count, then deadline), so only the first
		// problem is reported.
		if (!StringUtils.isNotBlank(title)) {
			Toast.makeText(this, "请输入投票标题", Toast.LENGTH_LONG).show();
		} else if (opts.size() < 2) {
			Toast.makeText(this, "请至少填写两个选项", Toast.LENGTH_LONG).show();
		} else if (deadline == 0) {
			Toast.makeText(this, "请选择截止时间", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 204);
					StringBuilder params = new StringBuilder("&title=" + URLEncoder.encode(title) + "&deadline=" + deadline);
					// Each option becomes its own repeated opt field, in row order. For example,
					// two options give &opt=A&opt=B after the title and deadline.
					for (String opt : opts) {
						params.append("&opt=").append(URLEncoder.encode(opt));
					}
					String data = PostUtil.sendPost(url, params.toString());
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						// A reply that fails to parse leaves the map empty. The handler then shows
						// 发起失败 and keeps the form open.
						JSONObject json = new JSONObject(data);
						map.put("status", json.optString("status"));
						map.put("msg", json.optString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A message is sent even when parsing failed, so every submit ends with a
					// toast.
					mUIHandler.obtainMessage(1, map).sendToTarget();
				}
			}).start();
		}
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			Toast.makeText(VoteInfoAddActivity.this, StringUtils.isNotBlank(map.get("msg")) ? map.get("msg") : "发起失败",
					Toast.LENGTH_LONG).show();
			// Any status other than "1" keeps the form open so the user can try again.
			if ("1".equals(map.get("status"))) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
