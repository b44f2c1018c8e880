/*
 * Shows a list of job postings fetched from the server, filtered by the "type" extra: 1 by nature
 * code, 2 by category, 3 by category, city and trade. onCreate reads the filters, and initView
 * builds the ListView over the shared mylist, sets the title and starts LoadHotJobData at once.
 * That method's background thread posts the filter parameters and parses the reply into one map
 * per row. Message 1 of mUIHandler replaces the contents of mylist and notifies the adapter, so
 * the list is only changed on the main thread. Tapping a row reads the job id stored as the tag of
 * its title view and opens QzJobDesActivity with it.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 
 * 类名：QzShiXiActivity
 * 
 * 简介：职位列表
 *
 */
public class QzShiXiActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private LinearLayout.LayoutParams lp;
	private int count = 30;
	private ListView shixi_list;
	private List<HashMap<String, String>> mylist;
	private ProgressDialog dialog;
	/**
	 * The initial 64 applies only when type is not 1, and then it is neither sent nor used for the
	 * title; for type 1 it is replaced by the "nature" extra, which is 0 if absent.
	 */
	private int nature = 64 ;
	private int type = 0;//type:  1按性质展示职位，2按类别搜索职位，3按类别和城市搜索职位
	/**
	 * A missing string extra sets these to null, which string concatenation later writes into the
	 * parameters as "null".
	 */
	private String category = "";
	private String city = "";
	private String trade = "";
	private TextView qiuzhi_shixi_title;
	private GridAdapter adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_shixi);
		Intent mIntent = getIntent();
		type = mIntent.getIntExtra("type", 0);
		if(type == 1){		//按性质展示职位
			nature = mIntent.getIntExtra("nature", 0);
		}else if(type == 2){
			category = mIntent.getStringExtra("category");
		}else if(type == 3){
			category = mIntent.getStringExtra("category");
			city = mIntent.getStringExtra("city");
			trade = mIntent.getStringExtra("trade");
		}
		initView();
	}
	
	/**
	 * 
	 * 初始化视图
	 */
	void initView() {
		shixi_list = (ListView)findViewById(R.id.shixi_list);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new GridAdapter(this, mylist);
		shixi_list.setAdapter(adapter);
		shixi_list.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获职位列表，请稍候");
		findViewById(R.id.qiuzhi_shixi_back).setOnClickListener(this);
		qiuzhi_shixi_title = (TextView)findViewById(R.id.qiuzhi_shixi_title);
		// The title is set before the load starts, so it is visible behind the progress dialog.
		updateDialogTitle();
		LoadHotJobData();
	}
	
	/**
	 * 根据类型更新标题
	 */
	private void updateDialogTitle(){
		if(type == 1){		//按性质展示职位
			// Only 62, 63 and 64 have titles here; any other nature code leaves the layout's own
			// title.
			switch (nature) {
			case 62:
				qiuzhi_shixi_title.setText("就业51路车");
				break;
			case 63:
				qiuzhi_shixi_title.setText("兼职18路车");
				break;
			case 64:
				qiuzhi_shixi_title.setText("实习11路车");
				break;
			}
		}
		if(type == 2){
			// Types 2 and 3 take the title text from the "title" extra supplied by the caller.
			qiuzhi_shixi_title.setText(getIntent().getStringExtra("title"));
		}
		if(type == 3){
			qiuzhi_shixi_title.setText(getIntent().getStringExtra("title"));
		}
	}
	
	
	/**
	 * 获取职位列表
	 */
	private void LoadHotJobData(){
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				String urlPath = GetRealURL.getRealUrl((AppData)getApplicationContext(), 150);
				String param = "";
				// For type 0 the parameter string stays "" and the request carries no filter.
				if(type == 1){
					param = "&nature="+nature;
				}else if(type == 2){
					param = "&category="+category;
				}else if(type == 3){
					// For example, category "5", city "3" and trade "2" give
					// "&category=5&city=3&trade=2".
					param = "&category="+category+"&city="+city+"&trade="+trade;
				}
				String result = PostUtil.sendPost(urlPath, param);
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				// Message 1 is always posted, with an empty list for a blank reply. The reply is parsed as a JSON array of
				// job objects, one row each, and keys missing from an object are simply absent
				// from its map. A parse error ends the loop, and the rows read so far are still
				// posted.
				if (StringUtils.isNotBlank(result)) {
				    try {
						JSONArray alljobs = new JSONArray(result);
						for(int i=0; i<alljobs.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject item = alljobs.getJSONObject(i);
							if (item.has("jobs_id")) 
								map.put("jobs_id", item.getString("jobs_id"));
							if (item.has("jobs_name")) 
								map.put("jobs_name", item.getString("jobs_name"));
							if (item.has("company_name")) 
								map.put("company_name", item.getString("company_name"));
							if (item.has("district_cn")) 
								map.put("district_cn", item.getString("district_cn"));
							if (item.has("ctime")) 
								map.put("ctime", item.getString("ctime"));
							list.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = list;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * The adapter keeps the same list object as mylist, so the handler's in-place replacement
	 * shows up after notifyDataSetChanged.
	 */
	private class GridAdapter extends BaseAdapter {

		Activity context;
		private List<HashMap<String, String>> list;

		public GridAdapter(Activity context, List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		class ViewHolder {
			TextView job_list_item;

			TextView job_dec_item;

			TextView job_location_item;

			TextView job_time_item;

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
			// Row views are inflated once and then reused; the ViewHolder in the tag saves
			// repeating the four findViewById lookups.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_qiuzhi_shixi, null);
				holder = new ViewHolder();
				holder.job_list_item = (TextView) convertView
						.findViewById(R.id.job_list_item);
				holder.job_dec_item = (TextView) convertView
						.findViewById(R.id.job_dec_item);
				holder.job_location_item = (TextView) convertView
						.findViewById(R.id.job_location_item);
				holder.job_time_item = (TextView) convertView
						.findViewById(R.id.job_time_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.job_list_item.setText(map.get("jobs_name"));
			// The job id is kept as the title view's tag so that onItemClick can read it back from
			// the tapped row view.
			holder.job_list_item.setTag(map.get("jobs_id"));
			holder.job_dec_item.setText(map.get("company_name"));
			holder.job_location_item.setText(map.get("district_cn"));
			// ctime is treated as seconds, and appending "000" turns it into milliseconds, e.g.
			// "1400000000" becomes 1400000000000.
			Date d = new Date(Long.parseLong(map.get("ctime")+"000"));
			// Locale.CHINA sets only the formatting symbols; the date is shown in the device's
			// default time zone.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			String cd = sf.format(d);
			holder.job_time_item.setText(cd);
			return convertView;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.qiuzhi_shixi_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tag is null when the row's object had no jobs_id, and then no detail screen is
		// opened.
		String jobs_id = (String)arg1.findViewById(R.id.job_list_item).getTag();
		Intent mIntent = new Intent(this, QzJobDesActivity.class);
		if(jobs_id != null){
			mIntent.putExtra("jobs_id", jobs_id);
			startActivity(mIntent);
		}
		
	}
	/**
	 * 全局Handler
	 */
	private Handler mUIHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					if(msg.obj != null){
						ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)msg.obj;
						// Removing all elements and then adding the new ones keeps the same list
						// object that the adapter holds.
						mylist.removeAll(mylist);
						mylist.addAll(list);
						adapter.notifyDataSetChanged();
					}
					break;
				default :
					break;
					
			}
		}
	};
	
}
