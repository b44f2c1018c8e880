/*
 * Shows a grid of popular job categories fetched from the server, plus entry points that open
 * other screens. Once the fragment's activity exists and a network check passes, LoadHotJobData
 * fetches up to count categories on a worker thread and hands them to mUIHandler. The handler
 * refills the list that the grid adapter shares. The chosen area, with a default set in its
 * fields, is updated from the location picker's result and passed to the search screen. Tapping a
 * category opens QzShiXiActivity filtered by that category's id.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.MainActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MyGridView;

/**
 * 求职优选列表
 * 
 */
public class QiuZhiActivity extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private EditText qiuzhi_textedit;
	private MyGridView grid;
	private ProgressBar bar_loading;
	/**
	 * Backing list shared with GridAdapter; it is cleared and refilled in place, never replaced,
	 * so the adapter keeps seeing the current data.
	 */
	private List<HashMap<String, String>> mylist;
	private GridAdapter adapter;
	private TextView qz_location_name;//求职地点
	/**
	 * Sent as the count parameter of the category request.
	 */
	private int count = 30;
	private String area_id = "330200";//默认地点为宁波
	private String area_name = "宁波";//默认地点为宁波
	/**
	 * Application object saved while the fragment is attached; the worker thread uses it if the
	 * fragment has lost its activity by then.
	 */
	private AppData parentAppData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pView = inflater.inflate(R.layout.activity_qiuzhi, container, false);
		pView.findViewById(R.id.qiuzhi_back).setOnClickListener(this);
		initView(pView);
		return pView;
	}

	void initView(View pView) {
		grid = (MyGridView) pView.findViewById(R.id.gridView_qiuzhi);
		bar_loading = (ProgressBar) pView.findViewById(R.id.bar_loading);
		// The spinner stays visible until the first category message arrives; if no message comes,
		// it is never hidden.
		bar_loading.setVisibility(View.VISIBLE);
		qiuzhi_textedit = (EditText) pView.findViewById(R.id.qiuzhi_textedit);
		pView.findViewById(R.id.shixi_layout).setOnClickListener(this);
		pView.findViewById(R.id.jianzhi_layout).setOnClickListener(this);
		pView.findViewById(R.id.chuangye_layout).setOnClickListener(this);
		pView.findViewById(R.id.peixun_layout).setOnClickListener(this);
		pView.findViewById(R.id.rencaiziyuan_layout).setOnClickListener(this);
		pView.findViewById(R.id.makejianli_layout).setOnClickListener(this);
		pView.findViewById(R.id.qiuzhimore_layout).setOnClickListener(this);
		pView.findViewById(R.id.jiuye_layout).setOnClickListener(this);
		pView.findViewById(R.id.qiuzhi_jianli).setOnClickListener(this);
		qz_location_name = (TextView)pView.findViewById(R.id.qz_location_name);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new GridAdapter(getActivity(), mylist);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		
		pView.findViewById(R.id.qz_location_layout).setOnClickListener(this);
		pView.findViewById(R.id.qz_search_bar_layout).setOnClickListener(this);
		qiuzhi_textedit.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Without a connection only a toast is shown and nothing loads; parentAppData is set just
		// before the fetch, so the worker's fallback is always filled when it is used.
		if(!NetConnected.HttpTest(getActivity()))
		{
			Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}
		else 
		{
			parentAppData = (AppData)getActivity().getApplicationContext();
			LoadHotJobData();
		}
	}

	private void LoadHotJobData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Gives this worker thread a Looper so that the Handler created at the end has one
				// to bind to.
				Looper.prepare();
					AppData appState;
					// getActivity() returns null once the fragment is detached, so the saved
					// parentAppData stands in.
					if(QiuZhiActivity.this.getActivity() != null)
						appState = (AppData)QiuZhiActivity.this.getActivity().getApplicationContext();
					else
						appState = parentAppData;
					
					String realUrl = GetRealURL.getRealUrl(appState, 149);

					String param = "&count=" + count;

					String allData = PostUtil.sendPost(realUrl, param);
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					if (StringUtils.isNotBlank(allData)) {

						try {
							// The reply is a JSON array of category objects, and each one becomes
							// a map holding whichever of id, categoryname and CatCount it carries.
							// If parsing fails part way, the items read so far are still sent.
							JSONArray array = new JSONArray(allData);
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = array.getJSONObject(i);

								if (item.has("id"))
									map.put("id", item.getString("id"));
								if (item.has("categoryname"))
									map.put("categoryname",item.getString("categoryname"));
								if (item.has("CatCount"))
									map.put("CatCount", item.getString("CatCount"));

								list.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Sent only for a non-blank reply, so an empty response leaves the grid
						// empty and the spinner showing.
						Message msg = mUIHandler
								.obtainMessage(1);
						msg.obj = list;
						msg.sendToTarget();
					}
				// Queues a quit on this thread's own looper; Looper.loop() below then runs that
				// runnable and returns, which ends the thread after a single pass.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();
	}
	

	/**
	 * Bound to the main thread, where the fragment is constructed, so it may update the grid and
	 * the spinner.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (bar_loading.getVisibility() == View.VISIBLE) {
					bar_loading.setVisibility(View.GONE);
				}
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;

					// Clearing and refilling the same list object keeps the adapter's reference
					// valid before notifyDataSetChanged redraws the grid.
					mylist.removeAll(mylist);
					mylist.addAll(list);
					adapter.notifyDataSetChanged();
					qiuzhi_textedit.requestFocus();
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 comes from the location picker, and 17 is the result code it must
		// return; the area label changes only when a name came back, and the id is taken as it is
		// for the next search.
		if(requestCode == 11 && resultCode == 17){
			
			area_name = data.getStringExtra("area_name");
			if(area_name != null)
				qz_location_name.setText(area_name);
			
			area_id = data.getStringExtra("area_id");
			
			
		}
		
	}

	private class GridAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;
		Activity context;

		public GridAdapter(Activity context, List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			TextView text;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view;
			ViewHolder holder;
			// Reuses the recycled row when one is given; the text view's tag carries the category
			// id that onItemClick reads back.
			if (arg1 == null) {
				view = context.getLayoutInflater().inflate(
						R.layout.item_qiuzhi, null);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.hot_list_item);
				view.setTag(holder);
				arg1 = view;
			} else {
				view = arg1;
				holder = (ViewHolder) arg1.getTag();
			}
			HashMap<String, String> map = list.get(arg0);
			holder.text.setText(map.get("categoryname"));
			holder.text.setTag(map.get("id"));
			return arg1;
		}

	}

	@Override
	public void onClick(View arg0) {

		// Most entries open another screen; the listing entries open QzShiXiActivity with type 1
		// and a nature number, while category taps use type 2.
		switch (arg0.getId()) {
		// 点击地址栏，进行地址的选择
		case R.id.qz_location_layout:
			Intent loacal = new Intent(getActivity(), QzLocaltionActivity.class);
			// The picked area comes back in onActivityResult under request code 11.
			startActivityForResult(loacal, 11);

			break;
		case R.id.qiuzhi_jianli:
			Intent jianli = new Intent(getActivity(), QzJianLiActivity.class);
			startActivity(jianli);
			break;
		case R.id.qiuzhi_back:
			((MainActivity) getActivity()).showLeft();
			break;
		case R.id.shixi_layout:// 实习
			Intent shixiIntent = new Intent(getActivity(),  
					QzShiXiActivity.class);  
			shixiIntent.putExtra("type", 1);
			shixiIntent.putExtra("nature", 64);
			startActivity(shixiIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.jianzhi_layout:// 兼职
			Intent jianzhiIntent = new Intent(getActivity(),
					QzShiXiActivity.class);
			jianzhiIntent.putExtra("type", 1);
			jianzhiIntent.putExtra("nature", 63);
			startActivity(jianzhiIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.jiuye_layout:// 就业
			Intent jiuyeIntent = new Intent(getActivity(),  
					QzShiXiActivity.class);
			jiuyeIntent.putExtra("type", 1);
			jiuyeIntent.putExtra("nature", 62);
			startActivity(jiuyeIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.chuangye_layout:

			Intent chuangye = new Intent(getActivity(), QzChuangYeActivity.class);
			startActivity(chuangye);
			break;
		// Both of these entries share one placeholder toast.
		case R.id.peixun_layout:
		case R.id.rencaiziyuan_layout:
		
		Toast.makeText(getActivity(), "敬请期待...", Toast.LENGTH_LONG).show(); 
			break;
		case R.id.makejianli_layout:

			Intent jianli1 = new Intent(getActivity(), QzJianLiActivity.class);
			startActivity(jianli1);

			break;
		case R.id.qiuzhimore_layout:
			
			Toast.makeText(getActivity(), "敬请期待...", Toast.LENGTH_LONG).show();
			break;
		case R.id.qz_search_bar_layout:
		case R.id.qiuzhi_textedit:
			// The search screen opens with the area chosen at that moment, so its results follow
			// the picker.
			Intent zhiwei = new Intent(getActivity(), QzZhiweiActivity.class);
			zhiwei.putExtra("area_id", area_id);
			zhiwei.putExtra("area_name", area_name);
			
			startActivity(zhiwei);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The id tag set in getView identifies the category; a row whose data had no id gets a
		// null tag, and the tap is ignored.
		String category = (String) arg1.findViewById(R.id.hot_list_item).getTag();
		String title = (String) ((TextView)arg1.findViewById(R.id.hot_list_item)).getText();
		
		if(category != null){
			Intent mIntent = new Intent(getActivity(), QzShiXiActivity.class);
			mIntent.putExtra("type", 2);
			mIntent.putExtra("category", category);
			mIntent.putExtra("title", title);
			startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
