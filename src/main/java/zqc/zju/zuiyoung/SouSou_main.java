/*
 * Shows a list of users fetched when the screen opens and lets the user search for others by
 * keyword, then returns the chosen user to the screen that started it. Network calls run on
 * background threads. Each thread posts its parsed list to mUIHandler, and the message's what
 * value picks the branch that updates the UI. IFSOUSOU records which adapter is showing, because
 * the two row layouts store the uid differently and the click handler must read it the right way.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class SouSou_main extends Activity {
	private ListView listviews;
	private SousouAdapter user_adapter;
	private TextView search;
	private ProgressDialog dialog;
	private EditText edit_uname;
	/**
	 * True while the list shows user_adapter's default users, and false after a search result has
	 * replaced it. onItemClick uses it to choose between reading the clicked row's Map and reading
	 * the uid tag on the row's view.
	 */
	private boolean IFSOUSOU = true;
	/**
	 * This same list object is handed to SousouAdapter, so adding to it in the handler and calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<Map<String, String>> user_list = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousou_main);
		listviews = (ListView) findViewById(R.id.sousou_listview_1);
		listviews.setSelector(R.color.kong);
		listviews.setDivider(this.getResources().getDrawable(R.color.kong));
		listviews.setDividerHeight(2);
		user_adapter = new SousouAdapter(SouSou_main.this, user_list);
		listviews.setAdapter(user_adapter);

		search = (TextView) findViewById(R.id.sousou_btn_search);
		edit_uname = (EditText) findViewById(R.id.sousou_textvoew);
		final ImageButton back = (ImageButton) findViewById(R.id.search_image_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on every click; the what-1 branch of mUIHandler dismisses
				// it once results arrive.
				dialog = new ProgressDialog(SouSou_main.this);
				dialog.setMessage("正在很拼命搜搜");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				search.setTextColor(getResources().getColor(R.color.blue));
				// A blank keyword starts no request, so nothing in the list changes.
				if (StringUtils.isNotBlank(edit_uname.getText().toString())) {
					LodaWeibo(24,
							edit_uname.getText().toString(), 1);
				}

			}
		});
		listviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String m_uid;
				String m_uname;
				// The default rows hold HashMap instances built in loadUserData, so the uid and
				// uname are read from the map. Search rows are UserBena objects, so the uid comes
				// from the tag that ListBaser.getView set on the name view.
				if (IFSOUSOU) {
					HashMap<String, Object> map = (HashMap<String, Object>) listviews
							.getItemAtPosition(position);
					m_uid = map.get("uid").toString();
					m_uname = map.get("uname").toString();
				} else {
					m_uid = (String) view.findViewById(
							R.id.sousou_item_text_uname).getTag();
					m_uname = (String) ((TextView) view
							.findViewById(R.id.sousou_item_text_uname))
							.getText();

				}
				// The launching intent is reused to carry uid and uname back, and result code 17
				// tells the caller a user was picked.
				Intent inte = getIntent();
				inte.putExtra("uid", m_uid);
				inte.putExtra("uname", m_uname);
				setResult(17, inte);
				finish();
			}
		});
		// The what value 2 routes the fetched list to the branch that fills user_adapter.
		loadUserData(2);

	}

	/**
	 * Sends "key=" plus the keyword by POST to the URL that GetRealURL gives for code, parses the
	 * reply with getUSerbean and posts the list to mUIHandler with the given what. onCreate calls
	 * it with code 24 and what 1.
	 */
	public void LodaWeibo(final int code, final String cont, final int what) {
		new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String url = GetRealURL.getRealUrl(appState, code);
				String param = "key=" + cont;
				String allData = PostUtil.sendPost(url, param);
				System.out.println(allData);
				// mUIHandler was created on the main thread, so handleMessage runs there even
				// though this message comes from the worker thread.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = getUSerbean(allData);
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Expects a JSON array of user objects. Each one must hold uid, uname, sex, avatar_big, a
	 * count_info object and a follow_state object. A blank reply gives an empty list.
	 */
	public List<UserBena> getUSerbean(String ser) {
		List<UserBena> bean = new ArrayList<UserBena>();
		boolean notBlank = StringUtils.isNotBlank(ser);
		try {
			if (notBlank) {

				JSONArray json = new JSONArray(ser.toString());
				for(int i=0;i<=json.length()-1;i++){
					UserBena be=new UserBena();
					JSONObject item=json.getJSONObject(i);
					be.setUid(item.getString("uid"));
					be.setuNmae(item.getString("uname"));
					be.setSex(item.getString("sex"));
					be.setuIcon(item.getString("avatar_big"));
					JSONObject ite=item.getJSONObject("count_info");
					be.setuFensi(ite.getString("follower_count"));
					be.setuGuanzhu(ite.getString("following_count"));
					be.setuWeibo(ite.getString("feed_count"));
					JSONObject count=item.getJSONObject("follow_state");
					String guanzhu= count.getString("following");
					be.setuIFguanzhu(guanzhu);
					bean.add(be);
				}
				
			}
			// If any element lacks a field, the exception ends the loop and the users already
			// added are still returned. For example, with three elements where the second has no
			// count_info, only the first is returned.
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;

	}

	/**
	 * Fetches the default users from the URL for code 91. The reply is a JSON object whose values
	 * are user objects; their keys are ignored.
	 */
	private void loadUserData(final int what) {
		new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				AppData apps = (AppData) SouSou_main.this
						.getApplicationContext();
				String urlString = GetRealURL.getRealUrl(apps,
						91);
				List<Map<String, String>> userlist = new ArrayList<Map<String, String>>();
				// If this returns null, the keys() call throws, the catch swallows it, and an
				// empty list is still posted.
				JSONObject data = PostUtil.sendPost2(urlString, "");
				try {
					Iterator<String> key = data.keys();
					while (key.hasNext()) {
						HashMap<String, String> user = new HashMap<String, String>();
						String k = key.next();
						JSONObject s = (JSONObject) data.get(k);
						user.put("uname", s.getString("uname"));
						user.put("sex", s.getString("sex"));
						String local = s.getString("location");
						user.put("uid", s.getString("uid"));
						System.out.println(local);
						// A location that arrives as the text "null" is replaced with a
						// placeholder, so the row never shows the word "null".
						if (local.equals("null")) {
							user.put("location", "暂无信息");	
						} else {
							user.put("location", local);
						}
						user.put("headicon", s.getString("avatar_small"));
						userlist.add(user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent whether parsing succeeded or not, so the UI branch always
				// runs and the edit box always gets focus.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = userlist;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Binds each Map from loadUserData to a sousoufends_item row showing name, sex icon, avatar
	 * and location.
	 */
	private class SousouAdapter extends BaseAdapter {
		private Context mcontext;

		private List<Map<String, String>> userlist;

		public SousouAdapter(Context mcontext,
				List<Map<String, String>> userlist) {
			super();
			this.mcontext = mcontext;
			this.userlist = userlist;
		}

		@Override
		public int getCount() {
			return userlist.size();
		}

		@Override
		public Object getItem(int position) {
			return userlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and every field is reset below, so no value from an
			// old row stays visible.
			if (convertView == null) {
				convertView = LayoutInflater.from(SouSou_main.this).inflate(
						R.layout.sousoufends_item, null);
			}
			Map<String, String> itemmap = userlist.get(position);
			TextView uname = (TextView) convertView
					.findViewById(R.id.sousou_item_uname);

			uname.setText(itemmap.get("uname"));
			uname.setTag(itemmap.get("uid"));
			ImageView usex = (ImageView) convertView
					.findViewById(R.id.sousou_item_sex);
			// Sex "2" shows the female icon; any other value shows the male icon.
			if (itemmap.get("sex").equals("2")) {
				usex.setImageResource(R.drawable.icon_female);
			} else {

				usex.setImageResource(R.drawable.icon_male);
			}
			ImageView headicon = (ImageView) convertView
					.findViewById(R.id.sousou_item_headicon);
			BitmapManager bt = new BitmapManager();
			bt.loadBitmap(itemmap.get("headicon"), headicon);
			TextView loacation = (TextView) convertView
					.findViewById(R.id.sousou_item_local);
			loacation.setText(itemmap.get("location"));

			return convertView;
		}

	}

	/**
	 * Binds search results (UserBena) to searchfends_item rows showing name, follower count, sex
	 * icon and avatar.
	 */
	private class ListBaser extends BaseAdapter {
		Context context;
		List<UserBena> bean;

		public ListBaser(Context conte, List<UserBena> er) {
			this.context = conte;
			this.bean = er;

		}

		@Override
		public int getCount() {
			return bean.size();
		}

		@Override
		public Object getItem(int position) {
			return bean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(SouSou_main.this).inflate(
						R.layout.searchfends_item, null);
			}
			UserBena userbean = bean.get(position);

			TextView txt_uname = (TextView) convertView
					.findViewById(R.id.sousou_item_text_uname);
			TextView txt_fensi = (TextView) convertView
					.findViewById(R.id.sousou_item_text_fensi);

			ImageView images_icon = (ImageView) convertView
					.findViewById(R.id.sousou_item_image_iacon);
			ImageView images_sex = (ImageView) convertView
					.findViewById(R.id.sousou_item_iamge_sex);
			ImageView view = (ImageView) convertView
					.findViewById(R.id.sousou_item_iamge_guanzhu);
			BitmapManager bm;
			userbean.getuIFguanzhu().equals("0");
			txt_uname.setText(userbean.getuNmae());
			// onItemClick reads this tag as the uid when IFSOUSOU is false.
			txt_uname.setTag(userbean.getUid());
			txt_fensi.setText("粉丝：" + userbean.getuFensi());

			if (userbean.getSex().equals("2")) {
				images_sex.setImageResource(R.drawable.icon_female);
			} else {
				images_sex.setImageResource(R.drawable.icon_male);
			}
			bm = new BitmapManager();
			bm.loadBitmap(userbean.getuIcon(), images_icon);
			return convertView;
		}

	}

	/**
	 * Runs on the main thread. what 1 shows search results, what 2 fills the default list, and
	 * what 3 sets an icon on the ImageView passed in obj.
	 */
	Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the keyboard and swaps the list to a new ListBaser built from the search
			// results, then marks the default list as no longer showing.
			case 1:
				InputMethodManager imm = (InputMethodManager) SouSou_main.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				SouSou_main.this.dialog.dismiss();
				List<UserBena> lists = (List<UserBena>) msg.obj;
				ListBaser baers = new ListBaser(SouSou_main.this, lists);
				listviews.setAdapter(baers);
				search.setTextColor(getResources().getColor(R.color.black));
				IFSOUSOU = false;
				// An empty result still replaces the list, so the user sees an empty list plus a
				// toast saying nobody matched.
				if (lists.size() == 0) {
					Toast.makeText(SouSou_main.this, "没有找到符合条件的人", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if (msg.obj != null) {
					List<Map<String, String>> list_so = (List<Map<String, String>>) msg.obj;
					// Rows are added only if the fetch returned some and the default list is still
					// empty, so a repeated delivery cannot duplicate rows.
					if (!list_so.isEmpty()&&user_adapter.isEmpty()) {
						user_list.addAll(list_so);
						user_adapter.notifyDataSetChanged();
					}
				}
				// If a search result already replaced the default list before this load finished,
				// the flag stays false so clicks keep reading the search rows' tags.
				if (listviews.getAdapter() == user_adapter) {
					IFSOUSOU=true;
				}
				edit_uname.setFocusable(true);  
				edit_uname.setFocusableInTouchMode(true);  
				
				edit_uname.requestFocus(); 
				break;
			case 3:
				ImageView img = (ImageView) msg.obj;

				// arg1 of 1 selects ico_47, and any other value selects ico_46.
				if (msg.arg1 == 1) {
					img.setImageResource(R.drawable.ico_47);
				} else {
					img.setImageResource(R.drawable.ico_46);
				}
				break;
			}
		}
	};
}
