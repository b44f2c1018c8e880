/*
 * Shows the mall's goods categories as three side-by-side lists: top level, second level and third
 * level. When the activity is created, a worker thread posts to a mall URL and parses the JSON
 * reply into nested lists of HashMaps, three levels deep. It hands the top-level list to
 * mUIHandler, which fills mList once and dismisses the progress dialog. Tapping a row that has
 * children copies them into the next column's list. Tapping a row without children, at any level,
 * opens MallSearchListBySortActivity with that row's name as the keyword and its cate_id.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;
import zqc.zju.zuiyoung.R;

public class MallSortClassActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Columns from left to right: top-level categories, children of the selected top-level row,
	 * and children of the tapped second-level row.
	 */
	private MymListView sort_name_list;
	private MymListView sort_content_list;
	private MymListView sort_child1_list;

	/**
	 * Hint texts for the second and third columns; each is hidden whenever its column's list is
	 * shown.
	 */
	private TextView sort_content_notify;
	private TextView sort_child1_notify;

	private MlistAdapter adapter;
	private ContentAdapter contentAdapter;
	private ChildAdapter childAdapter;
	private ArrayList<String> keywords;

	/**
	 * Each adapter keeps a reference to one of these lists, so a column is refreshed by clearing
	 * and refilling its list in place, never by assigning a new list.
	 */
	private List<HashMap<String, Object>> mList;
	private List<HashMap<String, Object>> conList;
	private List<HashMap<String, Object>> childList;
	/**
	 * Index of the highlighted top-level row; it starts at 0, so the first row is highlighted once
	 * data arrives.
	 */
	private int cur_pos = 0;
	private ProgressDialog dialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_sort_class);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载类目数据");

		mList = new ArrayList<HashMap<String, Object>>();
		sort_name_list = (MymListView) findViewById(R.id.sort_name_list);
		adapter = new MlistAdapter(this, mList);
		sort_name_list.setAdapter(adapter);
		sort_name_list.setOnItemClickListener(this);
		sort_name_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		findViewById(R.id.titile_back_imageview).setOnClickListener(this);

		sort_content_notify = (TextView) findViewById(R.id.sort_content_notify);
		sort_child1_notify = (TextView) findViewById(R.id.sort_child1_notify);

		conList = new ArrayList<HashMap<String, Object>>();
		sort_content_list = (MymListView) findViewById(R.id.sort_content_list);
		contentAdapter = new ContentAdapter(this, conList);
		sort_content_list.setAdapter(contentAdapter);

		childList = new ArrayList<HashMap<String, Object>>();
		sort_child1_list = (MymListView) findViewById(R.id.sort_child1_list);
		childAdapter = new ChildAdapter(this, childList);
		sort_child1_list.setAdapter(childAdapter);

		// Runs after every adapter is set, because the handler calls adapter.notifyDataSetChanged
		// when the reply arrives.
		LoadGoodsClassData();
	}

	private void LoadGoodsClassData() {
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrlForMall(appData, 18);
				// The post has an empty body; a blank or null reply goes to the else branch, which
				// still sends message 1 so the dialog is dismissed.
				String allData = PostUtil.sendPost(realUrl, "");
				ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
				Log.i("mall.sort", "realUrl is " + realUrl);
				if (StringUtils.isNotBlank(allData)) {
					try {
						// 第一层
						JSONObject obj = new JSONObject(allData);
						// Rows appear in whatever order keys() yields; sort_order is copied into
						// the map but nothing here sorts by it.
						Iterator<String> iter = obj.keys();
						while (iter.hasNext()) {
							// Every top-level value must be a JSON object; otherwise getJSONObject
							// throws and the whole load ends in the catch below.
							JSONObject sort1 = obj.getJSONObject(iter.next());
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							// Fields are copied only when present, so readers get null for a
							// missing key; getString also turns numeric values into text.
							if (sort1.has("cate_id")) {
								map1.put("cate_id", sort1.getString("cate_id"));
								Log.i("mall.sort",
										"parent cate id is "
												+ sort1.getString("cate_id"));
							}
							if (sort1.has("store_id"))
								map1.put("store_id", sort1.getString("store_id"));
							if (sort1.has("cate_name")) {
								map1.put("cate_name",
										sort1.getString("cate_name"));
							}
							if (sort1.has("parent_id"))
								map1.put("parent_id",
										sort1.getString("parent_id"));
							if (sort1.has("sort_order"))
								map1.put("sort_order",
										sort1.getString("sort_order"));
							if (sort1.has("if_show"))
								map1.put("if_show", sort1.getString("if_show"));
							if (sort1.has("flag"))
								map1.put("flag", sort1.getString("flag"));
							// The string form of "children" must be longer than 20 characters to
							// count; short values such as "[]", "{}" or "" make the node a leaf. A
							// longer value must be a JSON object, or getJSONObject throws and the
							// whole load fails.
							if (sort1.has("children")
									&& sort1.getString("children").length() > 20) {
								// 元素里还有子元素
								JSONObject children1 = sort1
										.getJSONObject("children");
								Iterator<String> iter_ch1 = children1.keys();
								// The JSON "children" value is replaced in the map by this parsed
								// list, which MlistAdapter later reads back with a cast.
								ArrayList<HashMap<String, Object>> array_ch1 = new ArrayList<HashMap<String, Object>>();
								while (iter_ch1.hasNext()) {
									JSONObject chObject = children1
											.getJSONObject(iter_ch1.next());
									HashMap<String, Object> map2 = new HashMap<String, Object>();
									if (chObject.has("cate_id")) {
										map2.put("cate_id",
												chObject.getString("cate_id"));
										Log.i("mall.sort",
												"children cate id is "
														+ chObject.getString("cate_id"));
									}
									if (chObject.has("store_id"))
										map2.put("store_id",
												chObject.getString("store_id"));
									if (chObject.has("cate_name"))
										map2.put("cate_name",
												chObject.getString("cate_name"));
									if (chObject.has("parent_id"))
										map2.put("parent_id",
												chObject.getString("parent_id"));
									if (chObject.has("if_show"))
										map2.put("if_show",
												chObject.getString("if_show"));
									if (chObject.has("flag"))
										map2.put("flag",
												chObject.getString("flag"));
									// The second level uses the same 20-character test to decide
									// whether it has children.
									if (chObject.has("children")
											&& chObject.getString("children")
													.length() > 20) {
										JSONObject children2 = chObject
												.getJSONObject("children");
										Iterator<String> iter_ch2 = children2
												.keys();
										ArrayList<HashMap<String, Object>> array_ch2 = new ArrayList<HashMap<String, Object>>();
										while (iter_ch2.hasNext()) {
											JSONObject chObject2 = children2
													.getJSONObject(iter_ch2
															.next());
											HashMap<String, Object> map3 = new HashMap<String, Object>();
											if (chObject2.has("cate_id")) {
												map3.put("cate_id",
														chObject2.getString("cate_id"));
											}
											if (chObject2.has("store_id"))
												map3.put("store_id",
														chObject2.getString("store_id"));
											if (chObject2.has("cate_name"))
												map3.put("cate_name",
														chObject2.getString("cate_name"));
											if (chObject2.has("parent_id"))
												map3.put("parent_id",
														chObject2.getString("parent_id"));
											if (chObject2.has("if_show"))
												map3.put("if_show",
														chObject2.getString("if_show"));
											if (chObject2.has("flag"))
												map3.put("flag",
														chObject2.getString("flag"));

											// The third level uses the same test; below it, no
											// "children" list is ever built.
											if (chObject2.has("children")
													&& chObject2
															.getString("children")
															.length() > 20) {
												JSONObject children3 = chObject2
														.getJSONObject("children");
												Iterator<String> iter_ch3 = children3
														.keys();

												ArrayList<HashMap<String, Object>> array_ch3 = new ArrayList<HashMap<String, Object>>();
												while (iter_ch3.hasNext()) {
													JSONObject chObject3 = children3
															.getJSONObject(iter_ch3
																	.next());
													HashMap<String, Object> map4 = new HashMap<String, Object>();
													if (chObject3
															.has("cate_id"))
														map4.put("cate_id",
																chObject3
																		.getString("cate_id"));
													if (chObject3
															.has("store_id"))
														map4.put("store_id",
																chObject3
																		.getString("store_id"));
													if (chObject3
															.has("cate_name"))
														map4.put("cate_name",
																chObject3
																		.getString("cate_name"));
													if (chObject3
															.has("parent_id"))
														map4.put("parent_id",
																chObject3
																		.getString("parent_id"));
													if (chObject3
															.has("if_show"))
														map4.put("if_show",
																chObject3
																		.getString("if_show"));
													if (chObject3.has("flag"))
														map4.put("flag",
																chObject3
																		.getString("flag"));
													if (chObject3
															.has("children")) {
														// 第四级的
													}
													// map4 never gets a "children" key, so every
													// third-column row is a leaf and ChildAdapter always
													// starts a search.
													array_ch3.add(map4);
												}
												map3.put("children", array_ch3);
											}
											array_ch2.add(map3);
										}
										map2.put("children", array_ch2);
									}
									array_ch1.add(map2);
								}
								map1.put("children", array_ch1);
							}
							array.add(map1);
						}
						// Reached only when the whole response parsed. A blank response or any
						// JSONException sends a message with no list, so mList stays as it was.
						Message msg = mUIHandler.obtainMessage(1);
						msg.obj = array;
						msg.sendToTarget();
					} catch (JSONException e) {
						Log.e("mall.sort", "exception in get sort", e);
						mUIHandler.sendEmptyMessage(1);
					}
				} else {
					mUIHandler.sendEmptyMessage(1);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image in the title bar closes this screen.
		case R.id.titile_back_imageview:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's data is read back from the tags that MlistAdapter.getView set on it, not from
		// mList; the children tag is null for a leaf row.
		ArrayList<HashMap<String, Object>> alist1 = (ArrayList<HashMap<String, Object>>) view
				.findViewById(R.id.keyword_history_name).getTag();
		String keyword = ((TextView) view.findViewById(R.id.keyword_history_name)).getText().toString();
		// Each top-level entry needs a cate_id, since calling toString on a null tag would throw
		// here.
		String cate_id = view.findViewById(R.id.line_to).getTag()
				.toString();
		if (alist1 != null && !alist1.isEmpty()) {
			// removeAll with the list itself empties conList in place, keeping the reference that
			// contentAdapter holds.
			conList.removeAll(conList);
			conList.addAll(alist1);
			contentAdapter.notifyDataSetChanged();
			sort_content_list.setVisibility(View.VISIBLE);
			sort_content_notify.setVisibility(View.GONE);
		} else {
			// A leaf top-level row hides the second column and goes straight to search; the second
			// column's hint visibility is left unchanged.
			sort_content_list.setVisibility(View.GONE);
			getSearchActivity(keyword,cate_id);
		}
		// Any top-level tap hides the third column, because its contents belonged to the previous
		// selection; childList keeps its old rows while hidden.
		sort_child1_list.setVisibility(View.GONE);
		sort_child1_notify.setVisibility(View.GONE);
		// Saved for MlistAdapter.getView, which highlights the row whose position matches cur_pos.
		cur_pos = position;
	}

	private void getSearchActivity(String keyword, String cate_id) {
		Log.i("mall.sort","keyworld is " + keyword +" cate_id is " + cate_id);
		// If either value is blank, the tap does nothing; no search starts and no message is
		// shown.
		if (StringUtils.isNotBlank(keyword) && StringUtils.isNotBlank(cate_id)) {
			Intent search = new Intent(this,
					MallSearchListBySortActivity.class);
			search.putExtra("keyword",keyword);
			search.putExtra("cate_id",cate_id);
			this.startActivity(search);
		}
	}

	/**
	 * Adapter for the top-level column; its rows carry their children list and cate_id as view
	 * tags for onItemClick.
	 */
	private class MlistAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		Activity context;

		public MlistAdapter(Activity context, List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a new row is inflated only when there is no convertView, and its
			// ViewHolder is stored as the row's tag for later reuse.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_history_list, null);

				holder = new ViewHolder();
				holder.cat_name_text = (TextView) convertView
						.findViewById(R.id.keyword_history_name);
				holder.line_to = convertView.findViewById(R.id.line_to);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> map = list.get(position);
			String cate_name = (String) map.get("cate_name");
			// Background and text color are reset on every bind. Without the reset, a recycled
			// view that once showed row 0 (cur_pos 0, highlighted) and now shows row 7 would stay
			// highlighted.
			holder.line_to.setVisibility(View.VISIBLE);
			holder.cat_name_text.setText(cate_name);
			convertView.setBackgroundResource(R.color.default_bg);
			holder.cat_name_text.setTextColor(context.getResources().getColor(
					R.color.huise));
			ArrayList<HashMap<String, Object>> alist1 = (ArrayList<HashMap<String, Object>>) map
					.get("children");
			// The tags are reset on each bind, so a recycled view always carries the data of the
			// row it now shows.
			holder.cat_name_text.setTag(alist1);
			holder.line_to.setTag(map.get("cate_id"));
			if (position == cur_pos) {
				convertView.setBackgroundResource(R.color.whiles);
				holder.cat_name_text.setTextColor(context.getResources()
						.getColor(R.color.contents_text));
			}
			return convertView;
		}

		class ViewHolder {
			TextView cat_name_text;
			View line_to;
		}
	}

	/**
	 * Adapter for the second column; no OnItemClickListener is set on that list, so taps are
	 * handled by a listener attached to each row.
	 */
	private class ContentAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		Activity context;

		public ContentAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_history_list, null);

				holder = new ViewHolder();
				holder.cat_name_text = (TextView) convertView
						.findViewById(R.id.keyword_history_name);
				holder.line_to = convertView.findViewById(R.id.line_to);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> map = list.get(position);
			final String cate_name = (String) map.get("cate_name");
			final String cate_id = (String) map.get("cate_id");
			holder.line_to.setVisibility(View.VISIBLE);
			holder.cat_name_text.setText(cate_name);
			holder.cat_name_text.setTextColor(context.getResources().getColor(
					R.color.huise));
			holder.cat_name_text.setTextSize(12.0f);
			final ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) map
					.get("children");
			// Each bind installs a new listener that captures this row's final values, replacing
			// the one left on a recycled view from its earlier row.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A row with children fills the third column; a row without children (null or
					// empty list) searches by its own name and cate_id.
					if (array != null && !array.isEmpty()) {
						// childList is emptied in place so that childAdapter, which holds the same
						// reference, sees the new rows.
						childList.removeAll(childList);
						childList.addAll(array);
						Log.i("mall.sort", "child list is " + childList.toString());
						childAdapter.notifyDataSetChanged();
						sort_child1_list.setVisibility(View.VISIBLE);
						sort_child1_notify.setVisibility(View.GONE);
					} else {
						getSearchActivity(cate_name,cate_id);
						sort_child1_list.setVisibility(View.GONE);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView cat_name_text;
			View line_to;
		}
	}

	/**
	 * Adapter for the third column; its rows never have children, so every tap opens the search
	 * screen.
	 */
	private class ChildAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		Activity context;

		public ChildAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_history_list, null);

				holder = new ViewHolder();
				holder.cat_name_text = (TextView) convertView
						.findViewById(R.id.keyword_history_name);
				holder.line_to = convertView.findViewById(R.id.line_to);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> map = list.get(position);
			final String cate_name = (String) map.get("cate_name");
			final String cate_id = (String) map.get("cate_id");
			holder.line_to.setVisibility(View.VISIBLE);
			holder.cat_name_text.setText(cate_name);
			holder.cat_name_text.setTextColor(context.getResources().getColor(
					R.color.huise));
			holder.cat_name_text.setTextSize(12.0f);
			// The listener is replaced on every bind, so a recycled row always searches with the
			// name and cate_id it currently shows.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getSearchActivity(cate_name,cate_id);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView cat_name_text;
			View line_to;
		}
	}

	/**
	 * Created with the no-argument constructor during the activity's field initialization, so it
	 * handles messages on the thread that built the activity, which is the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 加载分类数据
				// obj is null after a blank reply or a parse error; in that case no rows are
				// added.
				if (msg.obj != null) {
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
					Log.i("mall.sort", "list size is " + list.size());
					if (!list.isEmpty()) {
						// Rows are only added while mList is empty, so a second delivery would not
						// duplicate the categories.
						if (mList.isEmpty()) {
							mList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Every message with what 1 ends the loading dialog, whether or not data arrived.
				if (dialog.isShowing())
					dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
}
