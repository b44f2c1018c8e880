/*
 * Collects search filters (sex, hometown, school, college, enrollment year, birthday,
 * constellation) into string fields and, when the search button is pressed, joins them into one
 * query string that is passed to Senior_Search2. The hometown comes back from the Search_local
 * activity through onActivityResult. The school and college lists are fetched on worker threads
 * and parsed into a title-to-id map and a title list. They are then handed to mUIHandler, which
 * shows a choice dialog on the main thread and stores the chosen id. A school can only be fetched
 * after a hometown is set, and colleges are fetched for whatever school_id holds.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class Senior_Search extends Activity implements View.OnClickListener {
	/**
	 * Copy of province_id, sent as the area filter when fetching schools.
	 */
	private String area_id = "";
	private String school_id = "";
	private String college_id = "";
	private String year = "";
	private String birthday = "";
	private String xingzuo = "";
	private final String TAG = "Senior_Search";
	/**
	 * Keyed by title, so two schools with the same title keep only the last id, while school_array
	 * still lists both entries.
	 */
	private HashMap<String, String> school_map = new HashMap<String, String>();
	private ArrayList<String> school_array = new ArrayList<String>();// 学校list
	private HashMap<String, String> college_map = new HashMap<String, String>();// 学院map
	private ArrayList<String> college_array = new ArrayList<String>();// 学院list
	private ArrayList<String> year_array = new ArrayList<String>();
	/**
	 * Message codes that the worker threads post to mUIHandler to choose which dialog to show.
	 */
	private final int GET_SCHOOL_FOR_SEARCH = 72;// 接收学校
	private final int GET_COLLEGE_FOR_SEARCH = 73;// 接收学院
	private String province_id = "";
	private String city_id = "";
	private String county_id = "";
	/**
	 * Stays "0" in the query until the sex dialog sets "1" or "2".
	 */
	private String sex = "0";
	/**
	 * Sent as fixed values 1 and 20, since nothing in this class changes them.
	 */
	private int page = 1;
	private int count = 20;
	private TextView tv;
	private View mMainView;

	private Button btn;
	private TextView search_txt_sex;
	private TextView search_txt_home;
	private TextView search_txt_daxue;
	private TextView search_txt_college;
	private TextView search_txt_inschool;
	private TextView search_txt_birthday;
	private TextView search_txt__xingzuo;
	private Button search_buttton;
	int year1;
	int month1;
	int day1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.senior_search);
		iniuView();
	}

	/**
	 * Routes every filter row to this activity's onClick and caches the TextViews that show each
	 * chosen value.
	 */
	void iniuView() {
		findViewById(R.id.search_birthday).setOnClickListener(this);
		findViewById(R.id.search_college).setOnClickListener(this);
		findViewById(R.id.search_inschool).setOnClickListener(this);
		findViewById(R.id.search_sex).setOnClickListener(this);
		findViewById(R.id.search_home).setOnClickListener(this);
		findViewById(R.id.search_daxue).setOnClickListener(this);
	    findViewById(R.id.search_xingzuo).setOnClickListener(this);
		search_txt_sex = (TextView) findViewById(R.id.search_txt_sex);
		search_txt_home = (TextView) findViewById(R.id.search_txt_home);
		search_txt_daxue = (TextView) findViewById(R.id.search_txt_daxue);
		search_txt_college = (TextView) findViewById(R.id.search_txt_college);
		search_txt_inschool = (TextView) findViewById(R.id.search_txt_inschool);
		search_txt_birthday = (TextView) findViewById(R.id.search_txt_birthday);
		search_txt__xingzuo = (TextView) findViewById(R.id.search_txt_xingzuo);
        search_buttton = (Button) findViewById(R.id.search_buttton);
		findViewById(R.id.search_image_back2).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}

				});
		// Builds the query from the fields as they are at click time, so unchosen filters go out
		// empty, for example "&sex=2&province=&city=&area=&school_id=&...&page=1&count=20".
		search_buttton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			String	param = "&sex=" + sex
						+ "&province=" + province_id + "&city="
						+ city_id + "&area=" + county_id + "&school_id="
						+ school_id + "&college_id=" + college_id + "&birthday="
						+ birthday + "&year=" + year + "&constellatory="
						+ xingzuo + "&page=" + page
						+ "&count="+count;
				// Only the query string is passed on, so the search request itself is made by
				// Senior_Search2.
				Intent mintent = new Intent(Senior_Search.this,
						Senior_Search2.class);
				mintent.putExtra("param", param);
				startActivity(mintent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 15 is the request code used when starting Search_local from the hometown row.
		switch (requestCode) {
		case 15:

			// Only result code 22 with data is accepted, so backing out of Search_local keeps the
			// previous location.
			if (22 == resultCode && null != data) {

				Bundle bundle = data.getExtras();
				search_txt_home.setText(bundle.getString("location"));
				// province_id is what later unlocks the school picker.
				province_id = bundle.getString("province");
				city_id = bundle.getString("city");
				county_id = bundle.getString("area");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_sex:
			// Parallel arrays: the tapped index picks the label to show and the id to send.
			final String[] sexItems = { "男", "女" };
			final String[]sexid = {"1","2"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择性别");
			builder.setItems(sexItems, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					search_txt_sex.setText(sexItems[which]);
					sex = sexid[which];
								
					}
				});
			
			builder.create().show();

			break;
		case R.id.search_home:
		{
			Intent intent = new Intent(this, Search_local.class);
			startActivityForResult(intent, 15);
		}
			break;
		case R.id.search_daxue:
			// The school picker does nothing until a hometown with a non-empty province has been
			// chosen.
			if (null != province_id
					&& 0 != province_id.length()) {
				area_id = province_id;
				if (null != area_id) {
					getCerSchool();// 获取学校列表
			
				}
			}
			break;
		case R.id.search_college:
			// Before a school is picked, school_id is still empty, and the request goes out with
			// an empty value.
			if (null != school_id) {
				getCerCollege();// 获取学院列表
			}
			break;
		case R.id.search_inschool:
			// Enrollment year can only be one of these strings and is sent exactly as shown.
			final String[] ruxue = { "2010", "2012","2013" };
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("请选择入学年份");
			builder1.setItems(ruxue, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					search_txt_inschool.setText(ruxue[which]);
							year =ruxue[which];
					}
				});
			
			builder1.create().show();

			break;
		case R.id.search_xingzuo:
			// The displayed name itself is stored and sent as the constellatory value; no id is
			// used.
			final String[] xingzuoItems = {"双鱼座","白羊座","金牛座","双子座",
					"巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","摩羯座","水瓶座"};
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("请选择星座");
			builder2.setItems(xingzuoItems, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					search_txt__xingzuo.setText(xingzuoItems[which]);
							xingzuo =xingzuoItems[which];
					}
				});
			
			builder2.create().show();

			break;
		case R.id.search_birthday:

			// Seeds the date dialog with today's date and is reused in the listener to format the
			// picked date.
			Calendar cal = Calendar.getInstance(Locale.CHINA);
	       	cal.get(Calendar.YEAR);
			DatePickerDialog.OnDateSetListener listen1 = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {

					// 修改日历控件的年，月，日
					cal.set(Calendar.YEAR, year);
					// DatePicker months are zero-based like Calendar.MONTH, so the value passes
					// straight through; picking March gives 2, which formats as "03".
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					// Produces values such as "1995-03-07" for both the label and the birthday
					// field.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					search_txt_birthday.setText(df.format(cal.getTime()));
					birthday = df.format(cal.getTime()).trim();
				}
			};

			// 弹出日期选择对话框
			new DatePickerDialog(this,

					listen1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH)).show();


			break;
		}
	}
	/**
	 * 获取学校
	 */
	private void getCerSchool() {
		// The request runs off the main thread, as Android requires for network calls, and results
		// come back through mUIHandler.
		new Thread(new Runnable() {

			public void run() {
				String regetUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 119);
				String param = "&area_id=" +area_id;
				String allData = PostUtil.sendPost(regetUrl, param);
				// A blank response ends the thread without posting, so no dialog appears and the
				// old lists remain.
				if (StringUtils.isNotBlank(allData) && allData != null) {
					// Both collections are filled here on the worker thread and read later on the
					// main thread in the dialog callback.
					school_map.clear();
					school_array.clear();
					try {
						JSONArray array = new JSONArray(allData.toString());
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								school_map.put(item.getString("title"),
										item.getString("school_id"));
								school_array.add(item.getString("title"));
							}
						}
					} catch (JSONException e) {
						// After a parse error the message is still sent, carrying whatever entries
						// were added before the bad item.
						Log.e(TAG, "CertifiedInfo2 :" + e.toString());
					}
					Message msg = mUIHandler
							.obtainMessage(GET_SCHOOL_FOR_SEARCH);
					// The dialog receives this same list object, not a copy.
					msg.obj = school_array;
					msg.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 获取学院
	 */
	private void getCerCollege() {
		new Thread(new Runnable() {

			public void run() {
				// Same flow as getCerSchool, keyed by school_id and filling the college
				// collections.
				String regetUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 120);
				String param = "&school_id=" + school_id;
				String allData = PostUtil.sendPost(regetUrl, param);
				if (StringUtils.isNotBlank(allData) && allData != null) {
					college_map.clear();
					college_array.clear();
					try {
						JSONArray array = new JSONArray(allData.toString());
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								college_map.put(item.getString("title"),
										item.getString("college_id"));
								college_array.add(item.getString("title"));
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, "CertifiedInfo2 :" + e.toString());
					}
					Message msg = mUIHandler
							.obtainMessage(GET_COLLEGE_FOR_SEARCH);
					msg.obj = college_array;
					msg.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 获取班级
	 */
	private void getCerClass() {
		new Thread(new Runnable() {

			public void run() {
				String regetUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 121);
				// If the college or year has not been chosen, its value is sent empty.
				String param = "&college_id=" + college_id + "&year=" + year;
				String allData = PostUtil.sendPost(regetUrl, param);
				if (StringUtils.isNotBlank(allData)) {
				}
			}
		}).start();
	}

	/**
	 * 依条件搜索
	 */
	private void searchByCondition() {
		new Thread(new Runnable() {

			public void run() {
				String regetUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 122);
				// Same field order and format as the query built by the search button.
				String param = "&sex=" + sex
						+ "&province=" + province_id + "&city="
						+ city_id + "&area=" + county_id + "&school_id="
						+ school_id + "&college_id=" + college_id + "&birthday="
						+ birthday + "&year=" + year + "&constellatory="
						+ xingzuo + "&page=" + page
						+ "&count="+count;
			}
		}).start();
	}

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and can show dialogs from handleMessage.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_SCHOOL_FOR_SEARCH:
				if (null != msg.obj) {
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Senior_Search.this);
					builder.setTitle("请选择学校");
					// setItems needs an array, so the list is copied; an empty result shows a
					// titled dialog with no items.
					final String[] arrString = new String[result.size()];

					for (int i = 0; i < result.size(); i++) {
						arrString[i] = result.get(i);
					}
					final String[] liststr = arrString;
					builder.setItems(liststr, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							search_txt_daxue.setText(liststr[which]);
							// The id is looked up by the tapped title, and the new school_id is
							// what the next college fetch sends.
							school_id 	= school_map.get(liststr[which]);
						}
					});
					
					builder.create().show();
				}
				break;
			case GET_COLLEGE_FOR_SEARCH:
				if (null != msg.obj) {
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							Senior_Search.this);
					builder1.setTitle("请选择学院");
					final String[] arrString = new String[result.size()];
					for (int i = 0; i < result.size(); i++) {
						arrString[i] = result.get(i);
					}
					final String[] liststr = arrString;
					builder1.setItems(liststr, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							search_txt_college.setText(liststr[which]);
							// The chosen college_id goes into the search query.
							college_id 	= college_map.get(liststr[which]);
						}
					});
					
					builder1.create().show();
				}
				break;
			default:
				break;
			}
		};
	};
}
