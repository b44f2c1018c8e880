/*
 * Shows a grid of teams fetched from the server address that GetRealURL resolves for code 173.
 * loadWorldCupData posts an empty body on a worker thread and parses the returned JSON array into
 * one string map per team. It hands the whole list to mHandler with what 1, and the handler
 * appends it to mylist on the main thread. GridAdapter holds that same list instance, so appending
 * and calling notifyDataSetChanged is enough to show new rows. Each cell shows an icon chosen by
 * team_id, the name, the rate and the score. A row with is_del "1" is drawn grey.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class MyWorldCupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the main thread,
	 * where touching mylist and the adapter is allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					// Rows are appended rather than replaced, so a second load would add the teams
					// again.
					mylist.addAll(lists);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	private GridAdapter adapter;
	private List<HashMap<String, String>> mylist;
	private MyGridView grid;
	/**
	 * 32 icons: team_id n selects index n-1, so ids 1 to 32 map to an icon, for example "5" to
	 * team_icon5.
	 */
	private static int team_icon[] = { R.drawable.team_icon1, R.drawable.team_icon2,
			R.drawable.team_icon3, R.drawable.team_icon4, R.drawable.team_icon5,
			R.drawable.team_icon6, R.drawable.team_icon7, R.drawable.team_icon8,
			R.drawable.team_icon9, R.drawable.team_icon10, R.drawable.team_icon11,
			R.drawable.team_icon12, R.drawable.team_icon13, R.drawable.team_icon14,
			R.drawable.team_icon15, R.drawable.team_icon16, R.drawable.team_icon17,
			R.drawable.team_icon18, R.drawable.team_icon19, R.drawable.team_icon20,
			R.drawable.team_icon21, R.drawable.team_icon22, R.drawable.team_icon23,
			R.drawable.team_icon24, R.drawable.team_icon25, R.drawable.team_icon26,
			R.drawable.team_icon27, R.drawable.team_icon28, R.drawable.team_icon29,
			R.drawable.team_icon30, R.drawable.team_icon31, R.drawable.team_icon32 };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_worldcup);
		findViewById(R.id.worldcup_back).setOnClickListener(this);
		mylist = new ArrayList<HashMap<String, String>>();
		grid = (MyGridView) findViewById(R.id.my_worldcup);
		// The adapter keeps a reference to mylist, not a copy, so the handler's addAll reaches it.
		adapter = new GridAdapter(this, mylist);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		
		loadWorldCupData();
	}

	private void loadWorldCupData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 173);
				String param = "";
				String ret = PostUtil.sendPost(url, param);
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				// A blank response or a JSONException sends no message, so the grid stays empty.
				if (StringUtils.isNotBlank(ret)) {
					try {
						JSONArray array = new JSONArray(ret);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> maps = new HashMap<String, String>();
							JSONObject jo = array.getJSONObject(i);
							// Keys absent from a JSON object are simply left out of that team's
							// map.
							if (jo.has("team_id")) {
								maps.put("team_id", jo.getString("team_id"));
							}
							if (jo.has("team_name")) {
								maps.put("team_name",
										jo.getString("team_name"));
							}
							if (jo.has("rate")) {
								maps.put("rate", jo.getString("rate"));
							}
							if (jo.has("is_del")) {
								maps.put("is_del", jo.getString("is_del"));
							}
							if (jo.has("score")) {
								maps.put("score", jo.getString("score"));
							}
							lists.add(maps);
						}
						// The list is posted once, after every element has been parsed.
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.worldcup_back:
			finish();
			break;

		}
	}

	/**
	 * Tapping a cell does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onDestroy() {
		super.onDestroy();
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

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = arg1;
			ViewHolder holder;
			// Recycled cells reuse the holder stored in the tag, so the views are looked up once
			// per inflated cell.
			if (arg1 == null) {
				view = context.getLayoutInflater().inflate(
						R.layout.myworldcup_item, null);
				holder = new ViewHolder();
				holder.team_img = (ImageView) view
						.findViewById(R.id.team_img);
				holder.team_name = (TextView) view
						.findViewById(R.id.team_name);
				holder.team_num = (TextView) view
						.findViewById(R.id.team_num);
				holder.team_score=(TextView)view.findViewById(R.id.team_score);
				// The inflated background and text colours are saved here because grey rows
				// overwrite them, and a recycled cell that later shows a normal row must get them
				// back.
				holder.background = view.getBackground();
				holder.nameColor = holder.team_name.getTextColors();
				holder.numColor = holder.team_num.getTextColors();
				holder.scoreColor = holder.team_score.getTextColors();
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			HashMap<String, String> map = list.get(arg0);
			BitmapManager bm = new BitmapManager();
			// The team_id string is parsed to an int and shifted to a zero-based index into
			// team_icon.
			holder.team_img.setImageResource(team_icon[Integer.parseInt(map.get("team_id"))-1]);
			holder.team_img.setTag(map.get("team_id"));
			holder.team_name.setText(map.get("team_name"));
			// The rate is stored as a tag on both the name and the rate views.
			holder.team_name.setTag(map.get("rate"));
			holder.team_num.setText("赔率" + map.get("rate"));
			holder.team_score.setText("已押注:"+map.get("score")+"小Y币");
			holder.team_num.setTag(map.get("rate"));
			// Only is_del equal to "1" greys out the row. Other rows get the layout's own colours
			// back.
			if(map.get("is_del").equals("1")){
				view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22000000")));
				holder.team_name.setTextColor(Color.parseColor("#888888"));
				holder.team_num.setTextColor(Color.parseColor("#888888"));
				holder.team_score.setTextColor(Color.parseColor("#888888"));
			} else {
				view.setBackgroundDrawable(holder.background);
				holder.team_name.setTextColor(holder.nameColor);
				holder.team_num.setTextColor(holder.numColor);
				holder.team_score.setTextColor(holder.scoreColor);
			}
			return view;
		}

		class ViewHolder {
			ImageView team_img;
			TextView team_name;
			TextView team_num;
			TextView team_score;
			Drawable background;
			ColorStateList nameColor;
			ColorStateList numColor;
			ColorStateList scoreColor;
		}
	}
}
