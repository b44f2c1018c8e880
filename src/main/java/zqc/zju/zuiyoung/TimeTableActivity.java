/*
 * Shows a timetable grid of 70 cells (10 periods by 7 days), filled from a server JSON array,
 * where each cell holds name, place and teacher text. loadAllData posts to a URL on a worker
 * thread and parses each JSON object into a string map. It sends the list to mUIHandler, which on
 * the main thread clears the grid and passes every map to parseKcTable. The shared field str_s_m
 * selects which week parity is drawn; tapping the header label toggles it and reloads. Tapping a
 * cell reads back its texts and tags and opens TimeTableInfoActivity with them.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class TimeTableActivity extends Activity implements OnClickListener {
	/**
	 * Filled in onCreate in the same order as TABLE_LAYOUT_ID, so it needs one slot for each of
	 * the 70 layout ids.
	 */
	private LinearLayout linear[] = new LinearLayout[70];
	private ImageButton time_table_back;
	private TextView dan_or_shuang;
	/**
	 * Cell background palette; parseKcTable picks an entry by cell index modulo 5, so consecutive
	 * cells cycle through the five colors.
	 */
	private final String M_CORLOR[] = { "#e3759c", "#3eaddb", "#9079c5",
			"#92c03c", "#feb743" };
	/**
	 * Week filter compared against each record's kc_week. It starts at "1", and the dan_or_shuang
	 * listener only ever switches it between "1" and "2".
	 */
	private String str_s_m = "1";
	/**
	 * Cell containers ordered by the c number, then the r number: index i is c(i/7+1)_r(i%7+1), so
	 * index 9 is c2_r3. onClick and parseKcTable treat the r part as the day and the c part as the
	 * period.
	 */
	private static final int TABLE_LAYOUT_ID[] = { R.id.c1_r1_layout,
			R.id.c1_r2_layout, R.id.c1_r3_layout, R.id.c1_r4_layout,
			R.id.c1_r5_layout, R.id.c1_r6_layout, R.id.c1_r7_layout,
			R.id.c2_r1_layout, R.id.c2_r2_layout, R.id.c2_r3_layout,
			R.id.c2_r4_layout, R.id.c2_r5_layout, R.id.c2_r6_layout,
			R.id.c2_r7_layout, R.id.c3_r1_layout, R.id.c3_r2_layout,
			R.id.c3_r3_layout, R.id.c3_r4_layout, R.id.c3_r5_layout,
			R.id.c3_r6_layout, R.id.c3_r7_layout, R.id.c4_r1_layout,
			R.id.c4_r2_layout, R.id.c4_r3_layout, R.id.c4_r4_layout,
			R.id.c4_r5_layout, R.id.c4_r6_layout, R.id.c4_r7_layout,
			R.id.c5_r1_layout, R.id.c5_r2_layout, R.id.c5_r3_layout,
			R.id.c5_r4_layout, R.id.c5_r5_layout, R.id.c5_r6_layout,
			R.id.c5_r7_layout, R.id.c6_r1_layout, R.id.c6_r2_layout,
			R.id.c6_r3_layout, R.id.c6_r4_layout, R.id.c6_r5_layout,
			R.id.c6_r6_layout, R.id.c6_r7_layout, R.id.c7_r1_layout,
			R.id.c7_r2_layout, R.id.c7_r3_layout, R.id.c7_r4_layout,
			R.id.c7_r5_layout, R.id.c7_r6_layout, R.id.c7_r7_layout,
			R.id.c8_r1_layout, R.id.c8_r2_layout, R.id.c8_r3_layout,
			R.id.c8_r4_layout, R.id.c8_r5_layout, R.id.c8_r6_layout,
			R.id.c8_r7_layout, R.id.c9_r1_layout, R.id.c9_r2_layout,
			R.id.c9_r3_layout, R.id.c9_r4_layout, R.id.c9_r5_layout,
			R.id.c9_r6_layout, R.id.c9_r7_layout, R.id.c10_r1_layout,
			R.id.c10_r2_layout, R.id.c10_r3_layout, R.id.c10_r4_layout,
			R.id.c10_r5_layout, R.id.c10_r6_layout, R.id.c10_r7_layout, };
	/**
	 * Three text views per cell, in the same cell order as TABLE_LAYOUT_ID. Cell i owns entry i*3
	 * (name, tagged with kc_id), i*3+1 (place, tagged with kc_week) and i*3+2 (teacher), giving
	 * 210 entries for 70 cells.
	 */
	private static final int TABLE_TEXT_ID[] = { R.id.c1_r1_1_text,
			R.id.c1_r1_2_text, R.id.c1_r1_3_text, R.id.c1_r2_1_text,
			R.id.c1_r2_2_text, R.id.c1_r2_3_text, R.id.c1_r3_1_text,
			R.id.c1_r3_2_text, R.id.c1_r3_3_text, R.id.c1_r4_1_text,
			R.id.c1_r4_2_text, R.id.c1_r4_3_text, R.id.c1_r5_1_text,
			R.id.c1_r5_2_text, R.id.c1_r5_3_text, R.id.c1_r6_1_text,
			R.id.c1_r6_2_text, R.id.c1_r6_3_text, R.id.c1_r7_1_text,
			R.id.c1_r7_2_text, R.id.c1_r7_3_text, R.id.c2_r1_1_text,
			R.id.c2_r1_2_text, R.id.c2_r1_3_text, R.id.c2_r2_1_text,
			R.id.c2_r2_2_text, R.id.c2_r2_3_text, R.id.c2_r3_1_text,
			R.id.c2_r3_2_text, R.id.c2_r3_3_text, R.id.c2_r4_1_text,
			R.id.c2_r4_2_text, R.id.c2_r4_3_text, R.id.c2_r5_1_text,
			R.id.c2_r5_2_text, R.id.c2_r5_3_text, R.id.c2_r6_1_text,
			R.id.c2_r6_2_text, R.id.c2_r6_3_text, R.id.c2_r7_1_text,
			R.id.c2_r7_2_text, R.id.c2_r7_3_text, R.id.c3_r1_1_text,
			R.id.c3_r1_2_text, R.id.c3_r1_3_text, R.id.c3_r2_1_text,
			R.id.c3_r2_2_text, R.id.c3_r2_3_text, R.id.c3_r3_1_text,
			R.id.c3_r3_2_text, R.id.c3_r3_3_text, R.id.c3_r4_1_text,
			R.id.c3_r4_2_text, R.id.c3_r4_3_text, R.id.c3_r5_1_text,
			R.id.c3_r5_2_text, R.id.c3_r5_3_text, R.id.c3_r6_1_text,
			R.id.c3_r6_2_text, R.id.c3_r6_3_text, R.id.c3_r7_1_text,
			R.id.c3_r7_2_text, R.id.c3_r7_3_text, R.id.c4_r1_1_text,
			R.id.c4_r1_2_text, R.id.c4_r1_3_text, R.id.c4_r2_1_text,
			R.id.c4_r2_2_text, R.id.c4_r2_3_text, R.id.c4_r3_1_text,
			R.id.c4_r3_2_text, R.id.c4_r3_3_text, R.id.c4_r4_1_text,
			R.id.c4_r4_2_text, R.id.c4_r4_3_text, R.id.c4_r5_1_text,
			R.id.c4_r5_2_text, R.id.c4_r5_3_text, R.id.c4_r6_1_text,
			R.id.c4_r6_2_text, R.id.c4_r6_3_text, R.id.c4_r7_1_text,
			R.id.c4_r7_2_text, R.id.c4_r7_3_text, R.id.c5_r1_1_text,
			R.id.c5_r1_2_text, R.id.c5_r1_3_text, R.id.c5_r2_1_text,
			R.id.c5_r2_2_text, R.id.c5_r2_3_text, R.id.c5_r3_1_text,
			R.id.c5_r3_2_text, R.id.c5_r3_3_text, R.id.c5_r4_1_text,
			R.id.c5_r4_2_text, R.id.c5_r4_3_text, R.id.c5_r5_1_text,
			R.id.c5_r5_2_text, R.id.c5_r5_3_text, R.id.c5_r6_1_text,
			R.id.c5_r6_2_text, R.id.c5_r6_3_text, R.id.c5_r7_1_text,
			R.id.c5_r7_2_text, R.id.c5_r7_3_text, R.id.c6_r1_1_text,
			R.id.c6_r1_2_text, R.id.c6_r1_3_text, R.id.c6_r2_1_text,
			R.id.c6_r2_2_text, R.id.c6_r2_3_text, R.id.c6_r3_1_text,
			R.id.c6_r3_2_text, R.id.c6_r3_3_text, R.id.c6_r4_1_text,
			R.id.c6_r4_2_text, R.id.c6_r4_3_text, R.id.c6_r5_1_text,
			R.id.c6_r5_2_text, R.id.c6_r5_3_text, R.id.c6_r6_1_text,
			R.id.c6_r6_2_text, R.id.c6_r6_3_text, R.id.c6_r7_1_text,
			R.id.c6_r7_2_text, R.id.c6_r7_3_text, R.id.c7_r1_1_text,
			R.id.c7_r1_2_text, R.id.c7_r1_3_text, R.id.c7_r2_1_text,
			R.id.c7_r2_2_text, R.id.c7_r2_3_text, R.id.c7_r3_1_text,
			R.id.c7_r3_2_text, R.id.c7_r3_3_text, R.id.c7_r4_1_text,
			R.id.c7_r4_2_text, R.id.c7_r4_3_text, R.id.c7_r5_1_text,
			R.id.c7_r5_2_text, R.id.c7_r5_3_text, R.id.c7_r6_1_text,
			R.id.c7_r6_2_text, R.id.c7_r6_3_text, R.id.c7_r7_1_text,
			R.id.c7_r7_2_text, R.id.c7_r7_3_text, R.id.c8_r1_1_text,
			R.id.c8_r1_2_text, R.id.c8_r1_3_text, R.id.c8_r2_1_text,
			R.id.c8_r2_2_text, R.id.c8_r2_3_text, R.id.c8_r3_1_text,
			R.id.c8_r3_2_text, R.id.c8_r3_3_text, R.id.c8_r4_1_text,
			R.id.c8_r4_2_text, R.id.c8_r4_3_text, R.id.c8_r5_1_text,
			R.id.c8_r5_2_text, R.id.c8_r5_3_text, R.id.c8_r6_1_text,
			R.id.c8_r6_2_text, R.id.c8_r6_3_text, R.id.c8_r7_1_text,
			R.id.c8_r7_2_text, R.id.c8_r7_3_text, R.id.c9_r1_1_text,
			R.id.c9_r1_2_text, R.id.c9_r1_3_text, R.id.c9_r2_1_text,
			R.id.c9_r2_2_text, R.id.c9_r2_3_text, R.id.c9_r3_1_text,
			R.id.c9_r3_2_text, R.id.c9_r3_3_text, R.id.c9_r4_1_text,
			R.id.c9_r4_2_text, R.id.c9_r4_3_text, R.id.c9_r5_1_text,
			R.id.c9_r5_2_text, R.id.c9_r5_3_text, R.id.c9_r6_1_text,
			R.id.c9_r6_2_text, R.id.c9_r6_3_text, R.id.c9_r7_1_text,
			R.id.c9_r7_2_text, R.id.c9_r7_3_text, R.id.c10_r1_1_text,
			R.id.c10_r1_2_text, R.id.c10_r1_3_text, R.id.c10_r2_1_text,
			R.id.c10_r2_2_text, R.id.c10_r2_3_text, R.id.c10_r3_1_text,
			R.id.c10_r3_2_text, R.id.c10_r3_3_text, R.id.c10_r4_1_text,
			R.id.c10_r4_2_text, R.id.c10_r4_3_text, R.id.c10_r5_1_text,
			R.id.c10_r5_2_text, R.id.c10_r5_3_text, R.id.c10_r6_1_text,
			R.id.c10_r6_2_text, R.id.c10_r6_3_text, R.id.c10_r7_1_text,
			R.id.c10_r7_2_text, R.id.c10_r7_3_text, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_table);

		// Every cell routes clicks to this activity's onClick, which finds the tapped cell by
		// comparing view ids.
		for (int i = 0; i < TABLE_LAYOUT_ID.length; i++) {
			linear[i] = (LinearLayout) findViewById(TABLE_LAYOUT_ID[i]);
			linear[i].setOnClickListener(this);
		}
		time_table_back = (ImageButton) findViewById(R.id.time_table_back);
		time_table_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dan_or_shuang = (TextView) findViewById(R.id.dan_or_shuang);
		dan_or_shuang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips both the label and the filter, then fetches the whole table
				// again; no list is kept after drawing, so a fresh fetch is the only way to
				// redraw.
				if (str_s_m.equals("1")) {
					dan_or_shuang.setText("双周");
					str_s_m = "2";
					loadAllData();
				} else if (str_s_m.equals("2")) {
					dan_or_shuang.setText("单周");
					str_s_m = "1";
					loadAllData();
				}
			}
		});
		loadAllData();
	}

	@Override
	public void onClick(View view) {
		for (int i = 0; i < TABLE_LAYOUT_ID.length; i++) {
			if (view.getId() == TABLE_LAYOUT_ID[i]) {
				// Reverses the cell index layout: i = 9 gives day 9 % 7 + 1 = 3 and order 9 / 7 +
				// 1 = 2, matching parseKcTable's (order-1)*7 + (day-1).
				String ke_day = Integer.toString(i % 7 + 1);
				String ke_order = Integer.toString(i / 7 + 1);
				String ke_name = ((TextView) findViewById(TABLE_TEXT_ID[i * 3]))
						.getText().toString();
				String ke_place = ((TextView) findViewById(TABLE_TEXT_ID[i * 3 + 1]))
						.getText().toString();
				String ke_teacher = ((TextView) findViewById(TABLE_TEXT_ID[i * 3 + 2]))
						.getText().toString();
				// Tags are null for cells that clearAllEditText emptied and no record refilled, so
				// tapping an empty cell sends empty id and week strings.
				String ke_id = "";
				if (findViewById(TABLE_TEXT_ID[i * 3]).getTag() != null)
					ke_id = ((TextView) findViewById(TABLE_TEXT_ID[i * 3]))
							.getTag().toString();
				String ke_week = "";
				if (findViewById(TABLE_TEXT_ID[i * 3 + 1]).getTag() != null)
					ke_week = ((TextView) findViewById(TABLE_TEXT_ID[i * 3 + 1]))
							.getTag().toString();
				Intent mIntent = new Intent(this, TimeTableInfoActivity.class);
				mIntent.putExtra("kc_day", ke_day);
				mIntent.putExtra("kc_order", ke_order);
				mIntent.putExtra("kc_name", ke_name);
				mIntent.putExtra("kc_place", ke_place);
				mIntent.putExtra("kc_teacher", ke_teacher);
				mIntent.putExtra("kc_id", ke_id);
				mIntent.putExtra("kc_week", ke_week);
				startActivityForResult(mIntent, 1);
				overridePendingTransition(R.anim.push_rayout_in,
						R.anim.push_reayout_out);
				finish();
			}
		}
	}

	/***
	 * 加载课表数据
	 */
	private void loadAllData() {
		// Network access and JSON parsing run on this worker thread; only the handler message
		// leads to view changes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// Builds the request address from the application's AppData with code 133 and
				// posts an empty body to it.
				String strUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 133);
				String strPostData = "";
				String strResult = PostUtil.sendPost(strUrl, strPostData);
				ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
				// A blank response or a JSONException sends no message, so the grid keeps whatever
				// it showed before.
				if (StringUtils.isNotBlank(strResult)) {
					try {
						JSONArray mJsonArr = new JSONArray(strResult);
						for (int i = 0; i < mJsonArr.length(); i++) {
							HashMap<String, String> mData = new HashMap<String, String>();
							JSONObject mJsonObj = mJsonArr.getJSONObject(i);
							// Each field is copied only when present, so a map can lack keys that
							// parseKcTable later reads.
							if (mJsonObj.has("kc_id"))
								mData.put("kc_id", mJsonObj.getString("kc_id"));
							if (mJsonObj.has("uid"))
								mData.put("uid", mJsonObj.getString("uid"));
							if (mJsonObj.has("kc_week"))
								mData.put("kc_week",
										mJsonObj.getString("kc_week"));
							if (mJsonObj.has("kc_day"))
								mData.put("kc_day", mJsonObj.getString("kc_day"));
							if (mJsonObj.has("kc_order"))
								mData.put("kc_order",
										mJsonObj.getString("kc_order"));
							if (mJsonObj.has("kc_span"))
								mData.put("kc_span",
										mJsonObj.getString("kc_span"));
							if (mJsonObj.has("kc_fingerprint"))
								mData.put("kc_fingerprint",
										mJsonObj.getString("kc_fingerprint"));
							if (mJsonObj.has("kc_name"))
								mData.put("kc_name",
										mJsonObj.getString("kc_name"));
							if (mJsonObj.has("kc_teacher"))
								mData.put("kc_teacher",
										mJsonObj.getString("kc_teacher"));
							if (mJsonObj.has("kc_place"))
								mData.put("kc_place",
										mJsonObj.getString("kc_place"));
							listData.add(mData);
						}
						// Message code 1 is the only case mUIHandler handles; the parsed list
						// travels as msg.obj.
						Message msg = mUIHandler.obtainMessage(1);
						msg.obj = listData;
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
	 * Draws one course record into its cell if the record belongs to the selected week parity. It
	 * reads kc_week, kc_order, kc_day, kc_name, kc_id, kc_place and kc_teacher from the map.
	 * kc_order must be 1 to 10 and kc_day 1 to 7 so the index stays within 0..69.
	 */
	private void parseKcTable(HashMap<String, String> map) {
		// A kc_week of "3" is drawn in both parities; any other value is drawn only when it equals
		// str_s_m. Surrounding whitespace is trimmed before comparing.
		if (map.get("kc_week").trim().equals(str_s_m)
				|| map.get("kc_week").trim().equals("3")) {
			// For kc_order 2 and kc_day 3 this gives (2-1)*7 + (3-1) = 9, the c2_r3 cell. It is
			// colored M_CORLOR[9 % 5] = "#feb743" and uses text entries 27, 28 and 29. Two records
			// for the same cell overwrite each other, and the later one in the list wins.
			int index = (Integer.parseInt(map.get("kc_order")) - 1) * 7
					+ (Integer.parseInt(map.get("kc_day")) - 1);
			findViewById(TABLE_LAYOUT_ID[index]).setBackgroundColor(
					Color.parseColor(M_CORLOR[index % 5]));
			((TextView) findViewById(TABLE_TEXT_ID[index * 3]))
					.setText(map.get("kc_name").toString());
			((TextView) findViewById(TABLE_TEXT_ID[index * 3])).setTag(map
					.get("kc_id").toString());
			((TextView) findViewById(TABLE_TEXT_ID[index * 3 + 1]))
					.setText(map.get("kc_place").toString());
			((TextView) findViewById(TABLE_TEXT_ID[index * 3 + 1])).setTag(map
					.get("kc_week").toString());
			((TextView) findViewById(TABLE_TEXT_ID[index * 3 + 2]))
					.setText(map.get("kc_teacher").toString());
		}
	}

	/**
	 * This resets backgrounds to white and clears every text and tag.
	 */
	private void clearAllEditText() {
		// A failure while resetting is printed and stops the reset at that point, leaving later
		// cells as they were.
		try {
			for (int i = 0; i < TABLE_LAYOUT_ID.length; i++) {
				findViewById(TABLE_LAYOUT_ID[i]).setBackgroundColor(
						Color.parseColor("#ffffff"));
			}
			for (int j = 0; j < TABLE_TEXT_ID.length; j++) {
				((TextView) findViewById(TABLE_TEXT_ID[j])).setText("");
				findViewById(TABLE_TEXT_ID[j]).setTag(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during field initialization on the main thread, so messages sent from the loader
	 * thread are handled there, where touching views is allowed.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) msg.obj;
					// Clearing first removes courses of the other parity left from the previous
					// draw, so only records that pass parseKcTable's filter remain visible.
					clearAllEditText();
					for (int i = 0; i < result.size(); i++)
						parseKcTable(result.get(i));
				}
				break;
			}
		}
	};
}
