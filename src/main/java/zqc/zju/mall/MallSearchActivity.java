/*
 * Shows a search screen with a keyword box and a list of past keywords kept in private
 * SharedPreferences. Tapping a past keyword copies it into the box. The search button sends the
 * trimmed keyword to MallSearchListActivity, stores it in history unless it is already there, and
 * closes this screen. History is loaded into `keywords`, then posted through mUIHandler, which
 * appends it to the adapter's backing list on the main thread.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.popup.SousouPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zqc.zju.util.AppData;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MallSearchActivity extends Activity implements View.OnClickListener {
	/**
	 * Labels handed to SousouPopup together with TAG.
	 */
	private String[] mcontent = { "商品", "店铺" };
	private SousouPopup popup;
	private TextView text_switch;
	private String TAG = "zqc.zjiu.mall.MallSearchActivity";
	private EditText search_edit;
	private ListView history_list;
	private MlistAdapter adapter;
	private String from = "";
	/**
	 * The same list instance is given to MlistAdapter, so rows appear once the handler appends to
	 * it and calls notifyDataSetChanged.
	 */
	private List<String> mList;
	private final String FILENAME = "mallsearchkeywords";
	private SharedPreferences share = null;
	/**
	 * Mirrors the stored "numble" count read in getKeywordsHistory; saveKeyword writes the next
	 * slot, numble + 1.
	 */
	private int numble = 0;
	/**
	 * History as read at load time; saveKeyword checks it for duplicates.
	 */
	private ArrayList<String> keywords;
	/**
	 * Built without a Looper argument during activity construction, so it runs on the main thread;
	 * message what 1 carries an ArrayList<String>.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> result_data = (ArrayList<String>) msg.obj;
					// An empty history leaves the list and adapter untouched.
					if (!result_data.isEmpty()) {
						mList.addAll(result_data);
						adapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_search);
		// MallSearchListActivity sends "from" = "2" when returning here, along with its current
		// keyword.
		from = getIntent().getStringExtra("from");
		popup = new SousouPopup(getLayoutInflater(), mcontent, TAG);
		share = getSharedPreferences(FILENAME, Activity.MODE_PRIVATE);
		text_switch = (TextView) findViewById(R.id.text_switch);
		text_switch.setOnClickListener(this);
		findViewById(R.id.image_switch).setOnClickListener(this);
		search_edit = (EditText) findViewById(R.id.search_edit);
		if (from.equals("2")) {
			search_edit.setText(getIntent().getStringExtra("keyword"));
		}
		findViewById(R.id.search_button).setOnClickListener(this);

		history_list = (ListView) findViewById(R.id.history_list);

		// Must exist before getKeywordsHistory runs, because the handler appends into it.
		mList = new ArrayList<String>();
		adapter = new MlistAdapter(this, mList);
		history_list.setAdapter(adapter);
		// The result arrives as a message, so rows are filled on a later main-loop pass after
		// onCreate returns.
		getKeywordsHistory();
	}

	// History is stored as "key1".."keyN" with the count under "numble"
	private void getKeywordsHistory() {
		keywords = new ArrayList<String>();
		numble = share.getInt("numble", 0);
		// Slots are 1-based: a count of 3 reads key1, key2 and key3, and a missing slot reads as
		// "".
		for (int i = 0; i < numble; i++) {
			String key = share.getString("key" + (i + 1), "");
			keywords.add(key);
		}
		Message msg = mUIHandler.obtainMessage(1);
		msg.obj = keywords;
		msg.sendToTarget();
	}

	private void LoadGoodsClassData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				ArrayList<HashMap<String, Object>> result_data = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < 8; i++) {
					new HashMap<String, Object>();
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = result_data;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			getSearchList();
			break;

		default:
			break;
		}
	}

	private void getSearchList() {
		String keyword = search_edit.getText().toString().trim();
		// A keyword that is empty after trimming only shows a toast; nothing is saved and the
		// screen stays open.
		if (StringUtils.isBlank(keyword))
			Toast.makeText(this, "请输入搜索的关键之", Toast.LENGTH_LONG).show();
		else {
			Intent search_list = new Intent(this, MallSearchListActivity.class);
			search_list.putExtra("keyword", keyword);
			// Request code 1; finish() follows at once, so no result is handled here.
			startActivityForResult(search_list, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Runs after the list screen is started; finish() then removes this screen from the
			// back stack.
			saveKeyword(keyword);
			finish();
		}
	}

	private void saveKeyword(String keyword) {
		// Exact, case-sensitive match against the history loaded at start; a duplicate is neither
		// rewritten nor moved.
		for (int i = 0; i < keywords.size(); i++) {
			if (keywords.get(i).equals(keyword)) {
				return;
			}
		}
		SharedPreferences.Editor editor = share.edit();
		// Example: with numble 2, this writes numble = 3 and key3 = keyword; commit() writes
		// synchronously.
		editor.putInt("numble", numble + 1);
		editor.putString("key" + (numble + 1), keyword);
		editor.commit();
	}

	private class MlistAdapter extends BaseAdapter {
		Activity context;
		private List<String> list;

		public MlistAdapter(Activity context, List<String> list) {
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
				holder.keyword_history_name = (TextView) convertView
						.findViewById(R.id.keyword_history_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String map = list.get(position);
			if (StringUtils.isNotBlank(map)) {
				holder.keyword_history_name.setText(map);
			}
			// A new listener is set on every bind, so a recycled row fills the box with the
			// keyword at its current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only fills the box; the search starts when the button is pressed.
					if(StringUtils.isNotBlank(map)){
						search_edit.setText(map);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView keyword_history_name;
		}
	}
}
