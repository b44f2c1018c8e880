/*
 * Searches blog entries and photo albums on a server by school, college, group and name filters,
 * and shows the results in one of two lists. Each filter row opens ShijianChooseActivity, and
 * onActivityResult takes back the chosen id and name. The search action then starts a worker
 * thread for blog entries or an AsyncTask for albums, depending on the selected tab. The blog
 * threads parse the JSON into maps and post them to mUIHandler, which refills the mylist that
 * MListAdapter shares. The album task builds its own SimpleAdapter and installs it on the gallery
 * list, and tapping a row in either list opens a detail screen.
 */
package zqc.zju.zuiyoung;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class ShijianMainActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private LinearLayout shijian_search_layout;
	private RelativeLayout message_layout;
	private ListView shijian_gallery_list;
	private ListView shijian_blog_list;
	/**
	 * Backing list passed by reference to MListAdapter; mUIHandler refills it in place, so the
	 * adapter sees new rows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mylist;
	private MListAdapter adapter;
	/**
	 * Blog-load dialog, shown by LoadAllBlogData or by the search click and dismissed by
	 * mUIHandler for either message.
	 */
	private ProgressDialog mdialog;
	private EditText shijian_textedit;
	/**
	 * Name filter, read from the text field when an album search starts and sent only with album
	 * requests.
	 */
	private String realname = "";

	/**
	 * Filter ids set by onActivityResult; an empty string means no filter, and when all three are
	 * blank the blog search falls back to the unfiltered paged load.
	 */
	private String school_id = "";
	private String college_id = "";
	private String tuanti_id = "";
	/**
	 * Paging values sent only with the unfiltered blog load; no method here changes them, so that
	 * load asks for page 1 with 20 entries.
	 */
	private int page = 1;
	private int count = 20;

	private TextView shijian_school;
	private TextView shijian_college;
	private TextView shijian_tuanti;

	private LinearLayout shijian_sousou;
	// 日志、照片的 列表
	private TextView text_message;
	private TextView text_contacts;
	/**
	 * Selected tab: true for albums and false for blog entries; it decides what the search action
	 * loads. ISLISTSHOW becomes true once a search has run, and then switching tabs reloads data.
	 */
	private boolean ISPHOTO = true;
	// 是否显示
	private boolean ISLISTSHOW = false;

	@SuppressWarnings("unchecked")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the parsed list, which may be empty or cut short by a JSON error;
			// what 2 carries a message for a blank response, clears the list and shows the message
			// as a toast.
			switch (msg.what) {
			case 1:
				if (mdialog.isShowing()) {
					mdialog.dismiss();
				}
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					// removeAll with itself empties the list in place; the adapter holds this same
					// object, so assigning a new list would not reach it.
					mylist.removeAll(mylist);
					mylist.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (mdialog.isShowing()) {
					mdialog.dismiss();
				}
				if (msg.obj != null) {
					mylist.removeAll(mylist);
					adapter.notifyDataSetChanged();
					Toast.makeText(ShijianMainActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();	
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shijian_main);
		shijian_school = (TextView) findViewById(R.id.shijian_school);
		shijian_college = (TextView) findViewById(R.id.shijian_college);
		shijian_tuanti = (TextView) findViewById(R.id.shijian_tuanti);
		findViewById(R.id.shijian_school_layout).setOnClickListener(this);
		findViewById(R.id.shijian_college_layout).setOnClickListener(this);
		findViewById(R.id.shijian_tuanti_layout).setOnClickListener(this);
		findViewById(R.id.shijian_sousou).setOnClickListener(this);
		shijian_gallery_list = (ListView) findViewById(R.id.shijian_gallery_list);
		shijian_blog_list = (ListView) findViewById(R.id.shijian_blog_list);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new MListAdapter(this, mylist);
		shijian_blog_list.setAdapter(adapter);

		mdialog = new ProgressDialog(this);

		findViewById(R.id.shijian_search_button).setOnClickListener(this);
		findViewById(R.id.shuqishijian_back).setOnClickListener(this);
		findViewById(R.id.message_list_view).setOnClickListener(this);
		findViewById(R.id.contacts_list_view).setOnClickListener(this);

		message_layout = (RelativeLayout) findViewById(R.id.message_mian_title_relayout);
		text_message = (TextView) findViewById(R.id.message_list_view);
		text_contacts = (TextView) findViewById(R.id.contacts_list_view);
		shijian_search_layout = (LinearLayout) findViewById(R.id.shijian_search_layout);
		mdialog.setMessage("正在获取学校列表，请稍候");
		shijian_blog_list.setOnItemClickListener(this);
		shijian_textedit = (EditText) findViewById(R.id.shijian_textedit);
	}

	private void LoadAllBlogData() {
		// Shown on the UI thread before the worker starts; mUIHandler dismisses it when the result
		// arrives.
		mdialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives the worker its own Looper; at the end, quit followed by
				// loop makes loop return at once, so the thread ends.
				Looper.prepare();
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 177);
				// The same parameter string is appended to the URL and also sent as the POST body,
				// for example "&page=1&count=20".
				String data = "&page=" + page + "&count=" + count;
				url = url + data;
				String blogData = PostUtil.sendPost(url, data);
				ArrayList<HashMap<String, String>> blogList = new ArrayList<HashMap<String, String>>(); 
				// A blank response goes to message 2; otherwise each array element becomes a map
				// holding only the keys it has, and the list is posted even if parsing stopped
				// part way.
				if (StringUtils.isNotBlank(blogData)) {
					try {
						JSONArray blogArray = new JSONArray(blogData);
						for (int i = 0; i < blogArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject = blogArray.getJSONObject(i);
							if (jsonObject.has("id")) {
								map.put("id", jsonObject.getString("id"));
							}
							if (jsonObject.has("title")) {
								map.put("title", jsonObject.getString("title"));
							}
							if (jsonObject.has("uid")) {
								map.put("uid", jsonObject.getString("uid"));
							}
							if (jsonObject.has("content")) {
								map.put("content", jsonObject.getString("content"));
							}
							if (jsonObject.has("cTime")) {
								map.put("cTime", jsonObject.getString("cTime"));
							}
							if (jsonObject.has("cover")) {
								map.put("cover", jsonObject.getString("cover"));
							}
							if (jsonObject.has("readCount")) {
								map.put("readCount", jsonObject.getString("readCount"));
							}
							blogList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(1);
					msg.obj = blogList;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(2);
					msg.obj = "没有符合条件的日志";
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Does not show mdialog itself; the search click shows it first, while a tab switch calls this
	 * with no dialog.
	 */
	private void LoadSearchBlogData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 180);
				// Only the school and college ids go into this request, and either may be an empty
				// string.
				String data = "&school=" + school_id + "&college_id="
						+ college_id;
				url = url + data;
				String blogData = PostUtil.sendPost(url, data);
				ArrayList<HashMap<String, String>> blogList = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(blogData)) {
					try {
						JSONArray blogArray = new JSONArray(blogData);
						for (int i = 0; i < blogArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject = blogArray.getJSONObject(i);
							if (jsonObject.has("id")) {
								map.put("id", jsonObject.getString("id"));
							}
							if (jsonObject.has("title")) {
								map.put("title", jsonObject.getString("title"));
							}
							if (jsonObject.has("uid")) {
								map.put("uid", jsonObject.getString("uid"));
							}
							if (jsonObject.has("content")) {
								map.put("content",
										jsonObject.getString("content"));
							}
							if (jsonObject.has("cTime")) {
								map.put("cTime", jsonObject.getString("cTime"));
							}
							if (jsonObject.has("cover")) {
								map.put("cover", jsonObject.getString("cover"));
							}
							if (jsonObject.has("readCount")) {
								map.put("readCount",
										jsonObject.getString("readCount"));
							}
							blogList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(1);
					msg.obj = blogList;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(2);
					msg.obj = "没有符合条件的日志";
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each chooser starts with its own request code, and result code 11 marks a choice; any
		// other result leaves the filter and its label unchanged.
		if (requestCode == 11 && resultCode == 11) {// school
			school_id = data.getStringExtra("id");
			shijian_school.setText(data.getStringExtra("name"));
		}
		if (requestCode == 12 && resultCode == 11) {// college
			college_id = data.getStringExtra("id");
			shijian_college.setText(data.getStringExtra("name"));
		}
		if (requestCode == 13 && resultCode == 11) {// tuanti
			tuanti_id = data.getStringExtra("id");
			shijian_tuanti.setText(data.getStringExtra("name"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tab switch restyles the header; once a search has run, it also reloads that tab's data
		// with the current filters and swaps which list is visible.
		case R.id.message_list_view:
			ISPHOTO = true;
			message_layout.setBackgroundResource(R.drawable.ico_22_on);
			text_contacts.setTextColor(getResources().getColor(R.color.huise));
			text_message.setTextColor(Color.WHITE);
			if (ISLISTSHOW) {
				// 相册加载
				new getGalleryInfoTysk().execute();
				shijian_blog_list.setVisibility(View.GONE);
				shijian_gallery_list.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.contacts_list_view:
			ISPHOTO = false;
			message_layout.setBackgroundResource(R.drawable.ico_23_off);
			text_message.setTextColor(getResources().getColor(R.color.huise));
			text_contacts.setTextColor(Color.WHITE);
			if (ISLISTSHOW) {
				// 日志加载
				LoadSearchBlogData();
				shijian_blog_list.setVisibility(View.VISIBLE);
				shijian_gallery_list.setVisibility(View.GONE);
			}
			break;
		case R.id.shuqishijian_back:
			finish();
			break;
		// Reopens the filter panel and hides both lists and this button; clearing ISLISTSHOW stops
		// tab switches from reloading until the next search.
		case R.id.shijian_search_button:
			if (shijian_search_layout.getVisibility() != View.VISIBLE) {
				shijian_search_layout.setVisibility(View.VISIBLE);
			}
			shijian_blog_list.setVisibility(View.GONE);
			shijian_gallery_list.setVisibility(View.GONE);
			findViewById(R.id.shijian_search_button).setVisibility(View.GONE);
			ISLISTSHOW = false;
			break;
		case R.id.shijian_school_layout:// 选择学校
			Intent school = new Intent(this, ShijianChooseActivity.class);
			school.putExtra("type", 1);
			startActivityForResult(school, 11);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.shijian_college_layout:// 选择学院
			// Choosing a college needs a school id, because the chooser is given school_id;
			// without one the click does nothing.
			if (StringUtils.isNotBlank(school_id)) {
				Intent college = new Intent(this, ShijianChooseActivity.class);
				college.putExtra("type", 2);
				college.putExtra("school_id", school_id);
				startActivityForResult(college, 12);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.shijian_tuanti_layout:// 选择社团、班级
			Intent tuandui = new Intent(this, ShijianChooseActivity.class);
			tuandui.putExtra("type", 3);
			startActivityForResult(tuandui, 13);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.shijian_sousou:// 开始搜索
			// Album search reads the name field at this moment; blog search ignores it.
			if (ISPHOTO) {// 照片
				realname = shijian_textedit.getText().toString();
				new getGalleryInfoTysk().execute();
				shijian_search_layout.setVisibility(View.GONE);
				if (shijian_gallery_list.getVisibility() != View.VISIBLE) {
					shijian_gallery_list.setVisibility(View.VISIBLE);
				}
			} else {// 日志
				if (!mdialog.isShowing()) {
					mdialog.show();
				}
				// With no filter chosen, the paged unfiltered load runs; any chosen filter sends
				// the filtered request instead.
				if (StringUtils.isBlank(school_id)
						&& StringUtils.isBlank(college_id)
						&& StringUtils.isBlank(tuanti_id)) {
					// 为空时加载全部
					LoadAllBlogData();
					shijian_search_layout.setVisibility(View.GONE);
					if (shijian_blog_list.getVisibility() != View.VISIBLE) {
						shijian_blog_list.setVisibility(View.VISIBLE);
					}
				} else {
					// 加载搜索
					LoadSearchBlogData();
					shijian_search_layout.setVisibility(View.GONE);
					if (shijian_blog_list.getVisibility() != View.VISIBLE) {
						shijian_blog_list.setVisibility(View.VISIBLE);
					}
				}
			}
			// Both paths bring back the search button and set ISLISTSHOW, so later tab switches
			// reload data.
			findViewById(R.id.shijian_search_button).setVisibility(View.VISIBLE);
			ISLISTSHOW = true;
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String blog_id = "";
		// The blog id comes from the tag that getView put on the title view, not from the
		// position.
		blog_id = view.findViewById(R.id.blog_title).getTag().toString();
		Intent mIntent = new Intent(ShijianMainActivity.this,ShijianBlog_Detail.class);
		mIntent.putExtra("blog_id",blog_id);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Draws blog rows straight from the shared mylist without copying it, so changes made by
	 * mUIHandler appear after notifyDataSetChanged.
	 */
	private class MListAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;
		Activity context;

		public MListAdapter(Activity context, List<HashMap<String, String>> list) {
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once and then reused; the ViewHolder kept as the row tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.shijian_blog_item, null);
				holder = new ViewHolder();
				holder.blog_title = (TextView) convertView
						.findViewById(R.id.blog_title);
				holder.blog_read_num = (TextView) convertView
						.findViewById(R.id.blog_read_num);
				holder.blog_time = (TextView) convertView
						.findViewById(R.id.blog_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.blog_title.setText(map.get("title"));
			// Stores the entry id for onItemClick to read back.
			holder.blog_title.setTag(map.get("id"));
			holder.blog_read_num.setText("浏览次数:" + map.get("readCount"));
			// cTime is in seconds, and appending "000" turns it into milliseconds. For example,
			// "1400000000" becomes 1400000000000. A row without cTime shows no date.
			String time = "";
			if (map.get("cTime") != null) {
				Date d = new Date(Long.parseLong(map.get("cTime") + "000"));
				SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
				time = sf.format(d);
			}
			holder.blog_time.setText("发布时间:" + time);
			return convertView;
		}

		class ViewHolder {
			TextView blog_title;
			TextView blog_read_num;
			TextView blog_time;
		}
	}

	/**
	 * Loads albums on a background thread and builds the whole SimpleAdapter there, cover images
	 * included; onPostExecute then installs it on the gallery list on the UI thread.
	 */
	private class getGalleryInfoTysk extends
			AsyncTask<Void, Void, SimpleAdapter> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// A new dialog for each run, created on the UI thread before the background work
			// starts.
			dialog = new ProgressDialog(ShijianMainActivity.this);
			dialog.setMessage("正在载入相册列表");
			dialog.show();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected SimpleAdapter doInBackground(Void... params) {
			String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 181);
			// The body carries school, college and realname; an unset filter is sent as an empty
			// value.
			String uid = "&school_id=" + school_id + "&college_id=" + college_id + "&realname=" + realname;
			String data = PostUtil.sendPost(url, uid);
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
			if (StringUtils.isNotBlank(data)) {
				JSONArray datajason;
				try {
					datajason = new JSONArray(data);
					int i = datajason.length();
					for (int j = 0; j < i; j++) {
						JSONObject json = datajason.getJSONObject(j);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", json.get("id"));
						//相册名字
						map.put("name", json.get("name"));
						//相册照片数
						map.put("photoCount", "(" + json.get("photoCount")
								+ ")");
						Log.i("lrz","photocount=" + json.get("photoCount"));
						// 建立日期
						Long time = Long.valueOf(json.getString("cTime"));
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String date = sdf.format(new Date(time * 1000));
						map.put("cTime", date);
						// 权限
						map.put("status",inttoString(json.getInt("privacy")));
						// 封面
						Drawable btmap = AsyncImageLoader.loadImageFromUrl(json.getString("coverImagePath"));
						if (btmap != null) {
							map.put("image", btmap);
						} else {
							map.put("image",getResources().getDrawable(R.drawable.url_image_failed));
						}
						// 相册的状态标志
						map.put("status_icon",inttoIcon(json.getInt("privacy")));
						datas.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Keys match view ids by position: name, count and status go to text views, while
			// image and status_icon go to image views.
			SimpleAdapter adapter = new SimpleAdapter(ShijianMainActivity.this,
					datas, R.layout.my_gallery_item, new String[] { "name",
							"photoCount", "image", "status", "status_icon" },
					new int[] { R.id.mygallery_name, R.id.mygallery_pnum,
							R.id.mygallery_cover, R.id.mygallery_status,
							R.id.mygallery_status_icon });
			return adapter;
		}

		@Override
		protected void onPostExecute(SimpleAdapter result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			final ListView list = (ListView) ShijianMainActivity.this.findViewById(R.id.shijian_gallery_list);
			list.setDividerHeight(20);
			list.setDivider(ShijianMainActivity.this.getResources().getDrawable(R.color.whiles));
			list.setAdapter(result);
			// SimpleAdapter's own ImageView binding expects a resource id or a URI string, so this
			// binder sets Drawable values itself; returning false leaves every other value to the
			// default binding.
			result.setViewBinder(new ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if ((view instanceof ImageView) && (data instanceof Drawable)) {
						ImageView iv = (ImageView) view;
						iv.setImageDrawable((Drawable) data);
						return true;
					} else {
						return false;
					}

				}
			});
			list.setOnItemClickListener(new OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					HashMap<String, Object> map = (HashMap<String, Object>) list
							.getItemAtPosition(position);
					// The album id keeps whatever JSON type it had and is parsed to int here
					// through its string form.
					int albumId = Integer.valueOf(map.get("id").toString());
					Intent intent = new Intent(ShijianMainActivity.this,
							My_Gallery_Detail.class);
					intent.putExtra("albumId", albumId);
					intent.putExtra("albumName", map.get("name").toString());
					intent.putExtra("cTime", map.get("cTime").toString());
					intent.putExtra("pnum", map.get("photoCount").toString());
					intent.putExtra("private", "0");
					startActivityForResult(intent, 15);
				}
			});
		}
	}

	/**
	 * Unknown privacy values fall back to the label for 1, which matches inttoIcon.
	 */
	private String inttoString(int status) {
		String result;
		switch (status) {
		case 1:
			result = "所有人可见";
			break;
		case 2:
			result = "仅自己和粉丝可见";
			break;
		case 3:
			result = "仅自己可见";
			break;
		case 4:
			result = "凭密码访问";
			break;
		default:
			result = "所有人可见";
		}
		return result;
	}

	/**
	 * Uses the same cases as inttoString, so a row's label and icon agree.
	 */
	private Drawable inttoIcon(int status) {
		Drawable icon;
		switch (status) {
		case 1:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_all);
			break;
		case 2:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_friends);
			break;
		case 3:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_me);
			break;
		case 4:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_answerquestions);
			break;
		default:
			icon = getResources().getDrawable(R.drawable.icon_albumpermissions_all);
		}
		return icon;

	}
}
