/*
 * Lets the user pick a province, city and county from three cascading spinners whose options come
 * from the server, then returns the chosen names and ids to the calling activity. Each level is
 * fetched on its own background thread, which POSTs a parent id and parses a JSON array of objects
 * that carry a title and an area_id. The thread hands the list to mUIHandler, which builds a fresh
 * adapter for that level's spinner. Selecting an item records its name and id and starts the fetch
 * for the next level down, so province_id must be set before cities load and city_id before
 * counties. The submit button puts the current choices into the result intent with code 22 and
 * closes.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class Search_local extends Activity {
	/**
	 * Each level keeps a title list in spinner order and a map from trimmed title to area_id; the
	 * listener looks the id up by the trimmed title at the selected position.
	 */
	private HashMap<String, String> city_map = new HashMap<String, String>();
	private ArrayList<String> city_array = new ArrayList<String>();
	private ArrayList<String> province_array = new ArrayList<String>();
	private HashMap<String, String> province_map = new HashMap<String, String>();
	private ArrayList<String> area_array = new ArrayList<String>();
	private HashMap<String, String> area_map = new HashMap<String, String>();
	private EditText display;
	private ArrayAdapter<String> province_adapter;// 省级ArrayAdapter
	private ArrayAdapter<String> county_adapter;// 县级ArrayAdapter
	private ArrayAdapter<String> city_adapter;// 地级ArrayAdapter
	private Spinner province_spinner, city_spinner, county_spinner;// 声明三个下拉列表的变量
	private String strProvince, strCity, strCounty;// 用户选择的省，地，县,以及三个结果字符串
	/**
	 * Server area_id values of the current selections; province_id and city_id become the pid of
	 * the next fetch, and all three are returned on submit.
	 */
	private String province_id,city_id,area_id;
	private Button sub;
	private Integer provinceId, cityId, areaId;
	private ImageButton editInfolocal_return;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editinfo_local);
		sub = (Button) this.findViewById(R.id.editinfolocal_uname_sub);
		editInfolocal_return = (ImageButton) findViewById(R.id.editInfolocal_return);
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		county_spinner = (Spinner) findViewById(R.id.county_spinner);
		// Only the province list is fetched here; the city and county lists load once a province
		// and then a city is selected.
		getSerProvince(GET_PROVINCE_FOR_SEARCH);
		sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new myasyncTask().execute();
			}
		});
		editInfolocal_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * If a level was never selected, its name field is null, so string concatenation writes "null"
	 * for that part of location, and its id extra is null.
	 */
	class myasyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Bundle data = new Bundle();
			data.putString("location", strProvince + " " + strCity + " "
					+ strCounty);
			data.putString("province", province_id);
			data.putString("city", city_id);
			data.putString("area", area_id);
			// Reuses the intent that started this activity to carry the result; the caller
			// receives result code 22 in onActivityResult.
			Intent intent = getIntent();
			intent.putExtras(data);
			Search_local.this.setResult(22, intent);
			finish();
			return null;
		}

		protected void onPostExecute(HashMap<String, Object> result) {
		}
	}

	/**
	 * The fetch threads send these what codes and the handler picks the spinner to fill by them,
	 * so each fetch method must be called with its matching code.
	 */
	private final int GET_PROVINCE_FOR_SEARCH = 75, GET_CITY_FOR_SEARCH = 76,
			GET_AREA_FOR_SEARCH = 77;// 省地县对应的msg.what
	/**
	 * Created with the activity on the main thread, so all spinner updates run there; a message
	 * whose obj is null is ignored.
	 */
	private Handler mUIHandler = new Handler() {// 用于接受消息的Handler
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PROVINCE_FOR_SEARCH:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					province_adapter = new ArrayAdapter<String>(
							Search_local.this,
							android.R.layout.simple_spinner_item, result);
					province_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 选择列表的样式
					// Setting a new adapter makes the spinner select its first item, which fires
					// SpinnerSelectedListener and so loads that province's cities; the counties
					// follow in the same way.
					province_spinner.setAdapter(province_adapter);
					province_spinner
							.setOnItemSelectedListener(new SpinnerSelectedListener());
					province_adapter.notifyDataSetChanged();
				}
				break;
			case GET_CITY_FOR_SEARCH:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					city_adapter = new ArrayAdapter<String>(Search_local.this,
							android.R.layout.simple_spinner_item, result);
					city_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 选择列表的样式
					city_spinner.setAdapter(city_adapter);
					city_spinner
							.setOnItemSelectedListener(new SpinnerSelectedListener());
					city_adapter.notifyDataSetChanged();
				}
				break;
			case GET_AREA_FOR_SEARCH:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					county_adapter = new ArrayAdapter<String>(
							Search_local.this,
							android.R.layout.simple_spinner_item, result);
					county_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 选择列表的样式
					// County selection ends the chain: it only records strCounty and area_id.
					county_spinner.setAdapter(county_adapter);
					county_spinner
							.setOnItemSelectedListener(new SpinnerSelectedListener());
					county_adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the counties under city_id, so city_id must already hold the selected city's id when
	 * this is called.
	 */
	private void getSerArea(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlApi = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 123);
				String data = "&pid=" + city_id;
				String result = PostUtil.sendPost(urlApi + data, data);
				if (StringUtils.isNotBlank(result) && result != null) {
					// Both lists are built fresh before parsing. If parsing fails partway, the entries
					// read so far are still sent to the spinner.
					final HashMap<String, String> newAreaMap = new HashMap<String, String>();
					final ArrayList<String> newAreaArray = new ArrayList<String>();
					// 解析JSON,获得HarshMap数据
					try {
						JSONArray ts = new JSONArray(result.toString());
						if (ts != null) {
							for (int i = 0; i < ts.length(); i++) {
								JSONObject itemObject = ts.getJSONObject(i);
								newAreaMap.put(itemObject.getString("title")
										.trim(), itemObject
										.getString("area_id"));
								newAreaArray.add(itemObject.getString("title"));
							}

						}
					} catch (JSONException e) {
						Log.e("Search_local", " :" + e.toString(), e);
					}
					// Posted to the same handler before the message below, so area_map and
					// area_array are swapped first and the listener never indexes the new adapter
					// against the old lists.
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							area_map = newAreaMap;
							area_array = newAreaArray;
						}
					});
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = newAreaArray;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Unlike the city and county fetches, this fills province_map and province_array in place on
	 * the worker thread and sends that same list to the handler; pid is fixed at 0 for this first
	 * level.
	 */
	private void getSerProvince(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlApi = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(),
						123);
				String data = "&pid=" + 0;
				// Here the pid is sent only as the body and is not appended to the URL.
				String result = PostUtil.sendPost(urlApi, data);
				// A blank reply sends no message, so the spinner keeps whatever it showed before.
				if (StringUtils.isNotBlank(result) && result != null) {
					province_map.clear();
					province_array.clear();
					// 解析JSON,获得HarshMap数据
					try {
						JSONArray ts = new JSONArray(result.toString());
						if (ts != null) {
							for (int i = 0; i < ts.length(); i++) {
								JSONObject itemObject = ts.getJSONObject(i);
								province_map.put(itemObject.getString("title")
										.trim(),
										itemObject.getString("area_id"));
								// Province titles are trimmed here, while the city and county
								// lists keep the raw title; the listener trims before each lookup,
								// so the titles still match the map keys.
								province_array
										.add(itemObject.getString("title").trim());
							}
						}
					} catch (JSONException e) {
						Log.e("Search_local", " :" + e.toString());
					}
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = province_array;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Fetches the cities under province_id and, like getSerArea, builds new collections that are
	 * swapped in on the main thread before the city adapter is replaced.
	 */
	private void getSerCity(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlApi = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(),
						123);
				// For a province whose area_id is "11", the request carries "&pid=11".
				String data = "&pid=" + province_id;
				String result = PostUtil.sendPost(urlApi + data, data);
				if (StringUtils.isNotBlank(result) && result != null) {
					final HashMap<String, String> newCityMap = new HashMap<String, String>();
					final ArrayList<String> newCityArray = new ArrayList<String>();
					// 解析JSON,获得HarshMap数据
					try {
						JSONArray ts = new JSONArray(result.toString());
						if (ts != null) {
							for (int i = 0; i < ts.length(); i++) {
								JSONObject itemObject = ts.getJSONObject(i);
								newCityMap.put(itemObject.getString("title")
										.trim(),
										itemObject.getString("area_id"));
								newCityArray.add(itemObject.getString("title"));
							}
						}
					} catch (JSONException e) {
						Log.e("Search_local", " :" + e.toString());
					}
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							city_map = newCityMap;
							city_array = newCityArray;
						}
					});
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = newCityArray;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * One class serves all three spinners and tells them apart by comparing parent's adapter with
	 * the adapter fields; ArrayAdapter does not override equals, so this is an identity check
	 * against the newest adapter of each level.
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			try {
				if (parent.getAdapter().equals(province_adapter)) {
					strProvince = province_array.get(pos).trim();
					province_id = province_map
							.get(province_array.get(pos).trim());
					// Picking a province only reloads the cities; the county spinner keeps its old
					// list until the selection of the new first city calls getSerArea.
					getSerCity(GET_CITY_FOR_SEARCH);
				} else if (parent.getAdapter().equals(city_adapter)) {
					strCity = city_array.get(pos).trim();
					city_id = city_map.get(city_array.get(pos).trim());
					getSerArea(GET_AREA_FOR_SEARCH);
				} else if (parent.getAdapter().equals(county_adapter)) {
					strCounty = area_array.get(pos).trim();
					area_id = area_map.get(area_array.get(pos).trim());
				}
			} catch (IllegalStateException e) {
				Log.e("Search_local", e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
