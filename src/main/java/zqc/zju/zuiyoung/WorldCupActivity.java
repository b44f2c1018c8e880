/*
 * Shows a grid of teams fetched from the server and sends taps either to the bet screen or to the
 * user's own bets. onCreate attaches an empty list to GridAdapter and then starts
 * loadWorldCupData. Its worker thread posts the parsed rows to mHandler, which appends them to
 * that same list on the main thread and asks the adapter to redraw. getView stores each row's
 * team_id, rate and is_del as view tags, and onItemClick reads those tags back, so both must agree
 * on which view carries which value. Only rows whose is_del is "0" open WorldCupYaZhuActivity.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MyGridView;

public class WorldCupActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private GridAdapter adapter;
	private MyGridView grid;
	/**
	 * Backing list owned by the activity; the adapter holds the same reference, so rows appear by
	 * mutating this list and calling notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> mylist;
	
	/**
	 * Icons indexed by team_id minus one, so ids must run 1 to 32; team_id "5" shows team_icon5 at
	 * index 4.
	 */
	private static int[] team_icon = new int[]{R.drawable.team_icon1,
		R.drawable.team_icon2, R.drawable.team_icon3, R.drawable.team_icon4,
		R.drawable.team_icon5, R.drawable.team_icon6, R.drawable.team_icon7, 
		R.drawable.team_icon8, R.drawable.team_icon9, R.drawable.team_icon10,
		R.drawable.team_icon11, R.drawable.team_icon12, R.drawable.team_icon13,
		R.drawable.team_icon14, R.drawable.team_icon15, R.drawable.team_icon16,
		R.drawable.team_icon17, R.drawable.team_icon18, R.drawable.team_icon19,
		R.drawable.team_icon20, R.drawable.team_icon21, R.drawable.team_icon22,
		R.drawable.team_icon23, R.drawable.team_icon24, R.drawable.team_icon25,
		R.drawable.team_icon26, R.drawable.team_icon27, R.drawable.team_icon28,
		R.drawable.team_icon29, R.drawable.team_icon30, R.drawable.team_icon31,
		R.drawable.team_icon32};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worldcup);

		findViewById(R.id.worldcup_back).setOnClickListener(this);
		findViewById(R.id.worldcup_go_button).setOnClickListener(this);
		
		mylist = new ArrayList<HashMap<String, String>>();
		
		grid = (MyGridView) findViewById(R.id.gridView_worldcup);
		adapter = new GridAdapter(this,mylist);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// Started last so the adapter is already attached when the results arrive.
		loadWorldCupData();
	}
	
	/**
	 * Runs the network call off the main thread and builds rows into a local list that is handed
	 * over whole, so mylist is only touched on the main thread.
	 */
	private void loadWorldCupData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 171 selects the team list endpoint
				String ServerIp = GetRealURL.getRealUrl((AppData)getApplicationContext(), 171);
				String param = "";
				String data = PostUtil.sendPost(ServerIp, param);
				
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				// A blank response or a JSONException sends no message, which leaves the grid
				// empty with no notice to the user.
				if(StringUtils.isNotBlank(data)){
					try {
						JSONArray jsons = new JSONArray(data);
						for(int i=0; i<jsons.length(); i++){
							HashMap<String, String> maps = new HashMap<String, String>();
							JSONObject json = jsons.getJSONObject(i);
							
							// Keys absent from the JSON are left out of the map, so later map.get
							// calls return null for them.
							if(json.has("team_id")){
								maps.put("team_id", json.getString("team_id"));
							}
							if(json.has("team_name")){
								maps.put("team_name", json.getString("team_name"));
							}
							if(json.has("rate")){
								maps.put("rate", json.getString("rate"));
							}
							if(json.has("is_del")){
								maps.put("is_del", json.getString("is_del"));
							}
							lists.add(maps);
						}
						// what = 1 is the only code mHandler acts on; the list travels in msg.obj.
						Message msg = mHandler.obtainMessage(1);
						msg.obj = lists;
						msg.sendToTarget();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.obj != null){
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>)msg.obj;
					// Appends rather than replaces, so a second load would list every team twice.
					mylist.addAll(lists);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapter over the shared list that also records each row's data as view tags for onItemClick.
	 */
	private class GridAdapter extends BaseAdapter {

		private  List<HashMap<String, String>> list;
		Activity context;
		public GridAdapter(Activity context,List<HashMap<String, String>> list) {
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
			ViewHolder holder = null;  
			// Inflates a row only when no recycled view is offered, caching its three child views
			// in a ViewHolder stored as the row's tag.
			if (convertView == null) {  
				convertView = context.getLayoutInflater().inflate(R.layout.worldcup_item, null);  
				holder = new ViewHolder();
				holder.team_img = (ImageView)convertView.findViewById(R.id.team_img);
				holder.team_name = (TextView)convertView.findViewById(R.id.team_name);
				holder.team_num = (TextView)convertView.findViewById(R.id.team_num);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> map = list.get(position);
			new BitmapManager();
			// parseInt throws on a non-numeric id, and an id outside 1..32 indexes past the array.
			holder.team_img.setImageResource(team_icon[(Integer.parseInt(map.get("team_id"))-1)]); 
			// Tag mapping: the image holds team_id, the name holds rate and the count line holds
			// is_del; onItemClick depends on this.
			holder.team_img.setTag(map.get("team_id"));
			
			holder.team_name.setText(map.get("team_name"));
			holder.team_name.setTag(map.get("rate"));
			
			holder.team_num.setText("赔率"+map.get("rate"));
			// is_del must be present in every row, because both the check below and onItemClick
			// call equals on it, which throws on null.
			holder.team_num.setTag(map.get("is_del"));
			// greyed out when the team can no longer be bet on
			if(map.get("is_del").equals("1")){
				convertView.setBackgroundColor(Color.parseColor("#22000000"));
				holder.team_name.setTextColor(Color.parseColor("#888888"));
				holder.team_num.setTextColor(Color.parseColor("#888888"));
			}
			return convertView;
		}
		class ViewHolder {
			ImageView team_img;
			TextView team_name;
			TextView team_num;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.worldcup_back:
			finish();
			break;
		case R.id.worldcup_go_button:
			Intent mIntent = new Intent(WorldCupActivity.this,MyWorldCupActivity.class);
			startActivityForResult(mIntent, 13);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Values come from the tags that getView set rather than from mylist, so position is not
		// used.
		String team_id = (String)((ImageView)view.findViewById(R.id.team_img)).getTag();
		String team_name = ((TextView)view.findViewById(R.id.team_name)).getText().toString();
		String rate = (String)((TextView)view.findViewById(R.id.team_name)).getTag();
		
		String disable = (String)((TextView)view.findViewById(R.id.team_num)).getTag();
		// Only "0" proceeds; a tap on a row with "1" or any other value is ignored.
		if(disable.equals("0")){
			Intent mIntent = new Intent(WorldCupActivity.this,WorldCupYaZhuActivity.class);
			mIntent.putExtra("team_id", team_id);
			mIntent.putExtra("team_name", team_name);
			mIntent.putExtra("rate", rate);
			startActivityForResult(mIntent, 12);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
