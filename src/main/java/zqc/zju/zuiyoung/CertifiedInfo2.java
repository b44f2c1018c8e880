/*
 * Lets the user pick an area, school, college, entry year and class through chained spinners, then
 * submits the chosen class to the server. Each lookup runs on its own thread: it posts form data
 * through PostUtil and parses a JSON array of objects, each with a title and an id. It turns that
 * array into a title-to-id map and a title list, then hands the list to mUIHandler, which gives
 * the matching spinner a fresh adapter and listener. Picking an area loads schools, a school loads
 * colleges, and a college or year loads classes, so each request uses the id chosen one step
 * above. When the class lookup is blank, an edit field opens CreatClassActivity, and saving
 * returns to CertifiedInfo only on status "1".
 */
package zqc.zju.zuiyoung;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class CertifiedInfo2 extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {

	private final String TAG = "CertifiedInfo2";
	private Spinner Spinner_area;
	private Spinner Spinner_school;
	private Spinner Spinner_college;
	private Spinner Spinner_year;

	private Spinner Spinner_class;

	private ImageView certified_back2;
	private TextView save_change_certificate2;

	private EditText edit_class;

	/**
	 * Maps each area title shown in the spinner to its area_id; if two titles are equal, the later
	 * id overwrites the earlier one, while area_array keeps both titles.
	 */
	private HashMap<String, String> area_map = new HashMap<String, String>();
	/**
	 * Set by the area selection and read by getCerSchool to build its query.
	 */
	private String area_id;
	/**
	 * Titles in server order, so a spinner position indexes straight into this list.
	 */
	private ArrayList<String> area_array = new ArrayList<String>();
	private ArrayAdapter<String> adapter_area;

	/**
	 * Replaced as a whole on the UI thread by getCerSchool rather than cleared in place.
	 */
	private HashMap<String, String> school_map = new HashMap<String, String>();
	private String school_id;
	private ArrayList<String> school_array = new ArrayList<String>();
	private ArrayAdapter<String> adapter_school;

	private HashMap<String, String> college_map = new HashMap<String, String>();
	private String college_id;
	private ArrayList<String> college_array = new ArrayList<String>();
	private ArrayAdapter<String> adapter_college;

	/**
	 * Stays empty when the class lookup is blank, so a lookup through it then yields a null
	 * class_id.
	 */
	private HashMap<String, String> class_map = new HashMap<String, String>();
	/**
	 * Becomes null or "" when no real class is selected; the save click checks it before calling
	 * saveClassCer.
	 */
	private String class_id;
	private ArrayList<String> class_array = new ArrayList<String>();
	private ArrayAdapter<String> adapter_class;

	/**
	 * Holds the selected year as text and stays null until the year spinner reports its first
	 * selection.
	 */
	private String year;
	private ArrayList<String> year_array = new ArrayList<String>();
	private ArrayAdapter<String> adapter_year;

	/**
	 * Message codes that mUIHandler switches on; GET_CLASS2_FOR_CER marks a blank class reply, and
	 * SAVE_CLASS_FOR_CER carries the save reply.
	 */
	private final int GET_AREA_FOR_CER = 51;
	private final int GET_SCHOOL_FOR_CER = 52;
	private final int GET_COLLEGE_FOR_CER = 53;
	private final int GET_CLASS_FOR_CER = 54;
	private final int GET_CLASS2_FOR_CER = 55;
	private final int SAVE_CLASS_FOR_CER = 56;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_certified_info2);

		Spinner_area = (Spinner) findViewById(R.id.Spinner_area);
		Spinner_school = (Spinner) findViewById(R.id.Spinner_school);
		Spinner_college = (Spinner) findViewById(R.id.Spinner_college);
		Spinner_year = (Spinner) findViewById(R.id.Spinner_year);
		Spinner_class = (Spinner) findViewById(R.id.Spinner_class);

		certified_back2 = (ImageView) findViewById(R.id.certified_back2);
		certified_back2.setOnClickListener(this);

		edit_class = (EditText) findViewById(R.id.edit_class);
		edit_class.setOnClickListener(this);

		save_change_certificate2 = (TextView) findViewById(R.id.save_change_certificate2);
		save_change_certificate2.setOnClickListener(this);

		// The area request starts the chain; school, college and class lookups are only triggered
		// later by spinner selections.
		getCerArea();
		setCerYear();
	}

	/**
	 * Fills year_array in descending order, from the current calendar year down to 1978 inclusive,
	 * so position 0 is the current year and there are (current year − 1977) entries.
	 */
	private void setCerYear() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// 获得从1978-今年的年份
		for (int i = year; i >= 1978; i--) {
			year_array.add(String.format("%d", i));
		}

		if (year_array != null) {
			adapter_year = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, year_array);
			adapter_year
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner_year.setAdapter(adapter_year);
			// Shares the one listener class with the other spinners; a year selection reloads the
			// class list for the current college.
			Spinner_year
					.setOnItemSelectedListener(new SpinnerSelectedListener());
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Goes back to CertifiedInfo and finishes this activity so it leaves the back stack.
		case R.id.certified_back2:
			intent = new Intent(CertifiedInfo2.this, CertifiedInfo.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
			break;
		case R.id.save_change_certificate2:
			// class_id is null or "" when the class lookup came back blank, so that case shows the
			// toast instead of saving.
			if (class_id != null && class_id.trim().length() != 0) {
				saveClassCer();
			} else {
				Toast.makeText(this, "您还没有加入任何班级", Toast.LENGTH_LONG).show();
			}
			break;
		// Hands the current college_id, school_id and year to the class creation screen;
		// onActivityResult reloads classes when it returns result code 20.
		case R.id.edit_class:
			Intent mintent = new Intent(CertifiedInfo2.this,
					CreatClassActivity.class);
			mintent.putExtra("college_id", college_id);
			mintent.putExtra("school_id", school_id);
			mintent.putExtra("year", year);
			startActivityForResult(mintent, 0);
			break;
		}
	}

	/**
	 * Runs on a new thread, posting an empty body to endpoint 118. It clears and refills the
	 * shared area fields from that thread. It then sends the same list object to mUIHandler, which
	 * queues the message on its own thread.
	 */
	private void getCerArea() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 118);
				String midString = "";

				String result = PostUtil.sendPost(urlString, midString);
				// On a blank reply nothing is cleared or sent, so the area spinner keeps whatever
				// it showed before.
				if (StringUtils.isNotBlank(result) && result != null) {
					area_map.clear();
					area_array.clear();
					try {
						JSONArray mJsonArray2 = new JSONArray(
								result.toString());
						if (mJsonArray2 != null) {
							for (int i = 0; i < mJsonArray2.length(); i++) {
								JSONObject mJsonObject2 = mJsonArray2
										.getJSONObject(i);
								area_map.put(mJsonObject2.getString("title"),
										mJsonObject2.getString("area_id"));
								area_array.add(mJsonObject2.getString("title"));
							}
						}
					} catch (JSONException e) {
						// On a parse error, the entries read before the failing one stay in the
						// list and are still sent.
						Log.e(TAG, TAG + " :" + e.toString());
					}

					Message msg = mUIHandler.obtainMessage(GET_AREA_FOR_CER);
					msg.obj = area_array;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Builds the school map and list in new local objects on the worker thread. They are swapped
	 * in inside mUIHandler.post, so the fields read by the listener change only on the UI thread.
	 */
	private void getCerSchool() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 119);
				// Uses the area_id recorded by the area selection, appended to the query as
				// "&area_id=".
				String midString = "&area_id=" + area_id;

				String result = PostUtil.sendPost(urlString, midString);
				if (StringUtils.isNotBlank(result) && result != null) {
					final HashMap<String, String> new_school_map = new HashMap<String, String>();
					final ArrayList<String> new_school_array = new ArrayList<String>();
					try {
						JSONArray mJsonArray2 = new JSONArray(
								result.toString());
						if (mJsonArray2 != null) {
							for (int i = 0; i < mJsonArray2.length(); i++) {
								JSONObject mJsonObject2 = mJsonArray2
										.getJSONObject(i);
								new_school_map.put(mJsonObject2.getString("title"),
										mJsonObject2.getString("school_id"));
								new_school_array.add(mJsonObject2
										.getString("title"));
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, TAG + " :" + e.toString());
					}

					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							school_map = new_school_map;
							school_array = new_school_array;
							Message msg = mUIHandler.obtainMessage(GET_SCHOOL_FOR_CER);
							msg.obj = school_array;
							// dispatchMessage runs handleMessage at once on the current thread,
							// which is the UI thread here because this runnable was posted.
							mUIHandler.dispatchMessage(msg);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Same pattern as getCerSchool, with endpoint 120 and keyed by the school_id from the school
	 * selection.
	 */
	private void getCerCollege() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 120);
				String midString = "&school_id=" + school_id;

				String result = PostUtil.sendPost(urlString, midString);
				if (StringUtils.isNotBlank(result) && result != null) {
					final HashMap<String, String> new_college_map = new HashMap<String, String>();
					final ArrayList<String> new_college_array = new ArrayList<String>();
					try {
						JSONArray mJsonArray2 = new JSONArray(
								result.toString());
						if (mJsonArray2 != null) {
							for (int i = 0; i < mJsonArray2.length(); i++) {
								JSONObject mJsonObject2 = mJsonArray2
										.getJSONObject(i);
								new_college_map.put(
										mJsonObject2.getString("title"),
										mJsonObject2.getString("college_id"));
								new_college_array.add(mJsonObject2
										.getString("title"));
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, TAG + " :" + e.toString());
					}

					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							college_map = new_college_map;
							college_array = new_college_array;
							Message msg = mUIHandler
									.obtainMessage(GET_COLLEGE_FOR_CER);
							msg.obj = college_array;
							mUIHandler.dispatchMessage(msg);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Queries endpoint 120's neighbour 121 with both college_id and year, so it reruns whenever
	 * either changes or a class is created. A non-blank reply goes out as GET_CLASS_FOR_CER even
	 * when it parses to no classes. A blank reply instead produces a two-entry placeholder list
	 * and GET_CLASS2_FOR_CER.
	 */
	private void getCerClass() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 121);
				String midString = "&college_id=" + college_id + "&year="
						+ year;

				String result = PostUtil.sendPost(urlString, midString);
				final HashMap<String, String> new_class_map = new HashMap<String, String>();
				final ArrayList<String> new_class_array = new ArrayList<String>();
				final int what;
				if (StringUtils.isNotBlank(result) && result != null) {
					try {
						JSONArray mJsonArray2 = new JSONArray(
								result.toString());
						if (mJsonArray2 != null) {

							for (int i = 0; i < mJsonArray2.length(); i++) {
								JSONObject mJsonObject2 = mJsonArray2
										.getJSONObject(i);
								new_class_map.put(mJsonObject2.getString("title"),
										mJsonObject2.getString("class_id"));
								new_class_array.add(mJsonObject2.getString("title"));
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, TAG + " :" + e.toString());
					}
					what = GET_CLASS_FOR_CER;
				} else {
					// Placeholder list: a blank entry and a create-class label. class_map stays
					// empty, so selecting either entry sets class_id to null.
					new_class_array.add("");
					new_class_array.add("创建班级");
					what = GET_CLASS2_FOR_CER;
				}
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// Resetting class_id means the save button cannot submit a class picked
						// under an earlier college or year.
						if (what == GET_CLASS2_FOR_CER) {
							class_id = "";
						}
						class_map = new_class_map;
						class_array = new_class_array;
						Message msg = mUIHandler.obtainMessage(what);
						msg.obj = class_array;
						mUIHandler.dispatchMessage(msg);
					}
				});
			}
		}).start();
	}

	/**
	 * Posts class_id to endpoint 126 and expects a JSON object with status and info, packed into a
	 * two-element array as [status, info]. On a parse error the unread entries stay null. On a
	 * blank reply no message is sent.
	 */
	private void saveClassCer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 126);
				String midString = "&class_id=" + class_id;

				String result = PostUtil.sendPost(urlString, midString);
				String[] string = new String[2];
				if (StringUtils.isNotBlank(result) && result != null) {
					try {
						JSONObject mJSONObject = new JSONObject(
								result.toString());
						string[0] = mJSONObject.getString("status");
						string[1] = mJSONObject.getString("info");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Message msg = mUIHandler
							.obtainMessage(SAVE_CLASS_FOR_CER);
					msg.obj = string;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread, where
	 * all the spinner and adapter work below must happen.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each list case builds a new adapter and assigns it to the field before setAdapter.
			// SpinnerSelectedListener identifies a spinner by comparing its adapter with these
			// fields.
			case GET_AREA_FOR_CER:
				if (msg.obj != null) {
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					// 数据源
					adapter_area = new ArrayAdapter<String>(
							CertifiedInfo2.this,
							android.R.layout.simple_spinner_item, result);
					// 样式
					adapter_area
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 将适配器添加到下拉列表上
					Spinner_area.setAdapter(adapter_area);
					Spinner_area
							.setOnItemSelectedListener(new SpinnerSelectedListener());

					adapter_area.notifyDataSetChanged();
				}

				break;
			case GET_SCHOOL_FOR_CER:
				if (msg.obj != null) {
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					// 数据源
					adapter_school = new ArrayAdapter<String>(
							CertifiedInfo2.this,
							android.R.layout.simple_spinner_item, result);
					// 样式
					adapter_school
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 将适配器添加到下拉列表上
					Spinner_school.setAdapter(adapter_school);
					Spinner_school
							.setOnItemSelectedListener(new SpinnerSelectedListener());

					adapter_school.notifyDataSetChanged();
				}

				break;
			case GET_COLLEGE_FOR_CER:
				if (msg.obj != null) {
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					// 数据源
					adapter_college = new ArrayAdapter<String>(
							CertifiedInfo2.this,
							android.R.layout.simple_spinner_item, result);
					// 样式
					adapter_college
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 将适配器添加到下拉列表上
					Spinner_college.setAdapter(adapter_college);
					Spinner_college
							.setOnItemSelectedListener(new SpinnerSelectedListener());

					adapter_college.notifyDataSetChanged();
				}

				break;
			case GET_CLASS_FOR_CER:
				// A real class list shows the class spinner and hides the create-class field.
				if (msg.obj != null) {
					Spinner_class.setVisibility(View.VISIBLE);
					edit_class.setVisibility(View.GONE);
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					// 数据源
					adapter_class = new ArrayAdapter<String>(
							CertifiedInfo2.this,
							android.R.layout.simple_spinner_item, result);
					// 样式
					adapter_class
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 将适配器添加到下拉列表上
					Spinner_class.setAdapter(adapter_class);
					Spinner_class
							.setOnItemSelectedListener(new SpinnerSelectedListener());

					adapter_class.notifyDataSetChanged();
				}

				break;
			case GET_CLASS2_FOR_CER:
				// A blank reply hides the class spinner, though it still gets the placeholder
				// adapter, and shows the field that opens CreatClassActivity.
				Spinner_class.setVisibility(View.GONE);
				edit_class.setVisibility(View.VISIBLE);
				ArrayList<String> result = (ArrayList<String>) msg.obj;
				// 数据源
				adapter_class = new ArrayAdapter<String>(CertifiedInfo2.this,
						android.R.layout.simple_spinner_item, result);
				// 样式
				adapter_class
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将适配器添加到下拉列表上
				Spinner_class.setAdapter(adapter_class);
				Spinner_class
						.setOnItemSelectedListener(new SpinnerSelectedListener());

				adapter_class.notifyDataSetChanged();

				break;
			case SAVE_CLASS_FOR_CER:
				if (msg.obj != null) {
					String[] Str = (String[]) msg.obj;
					// The server's info text is shown whatever the status.
					Toast.makeText(CertifiedInfo2.this, Str[1],
							Toast.LENGTH_LONG).show();
					
					// Only a trimmed status of exactly "1" returns to CertifiedInfo; any other
					// status keeps the user here.
					if(Str[0] != null&&Str[0].toString().trim().equals("1")){
						Intent intent = new Intent(CertifiedInfo2.this,
								CertifiedInfo.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_rayout_in,
								R.anim.push_reayout_out);
						finish();
					}
				}
				break;
			}
		}
	};

	/**
	 * Tells spinners apart by the adapter each one currently holds. An adapter that a newer reply
	 * has replaced matches none of the fields and is ignored.
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				if (parent.getAdapter().equals(adapter_area)) {
					// The position picks a title and the map turns it into an id; for example,
					// titles ["A","B"] at position 1 give "B", then area_map gets B's area_id.
					area_id = area_map.get(area_array.get(position));
					getCerSchool();
				} else if (parent.getAdapter().equals(adapter_school)) {
					school_id = school_map.get(school_array.get(position));
					getCerCollege();
				} else if (parent.getAdapter().equals(adapter_college)) {
					college_id = college_map.get(college_array.get(position));
					getCerClass();

				} else if (parent.getAdapter().equals(adapter_year)) {
					year = year_array.get(position);
					getCerClass();

				} else if (parent.getAdapter().equals(adapter_class)) {
					// Selecting a class only records its id; nothing is sent until the save button
					// is pressed.
					class_id = class_map.get(class_array.get(position));
				}

			} catch (IllegalStateException e) {
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Result code 0 skips everything, including the super call; only code 20 triggers a class
		// reload.
		if (resultCode != 0) {

			// 判断返回结果的业务是否处理成功
			switch (resultCode) {
			case 20:
				getCerClass();

				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
