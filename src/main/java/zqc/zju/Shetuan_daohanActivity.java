/*
 * Shows a list of clubs fetched from the server, in one of two modes chosen by the intent's "view"
 * extra: "1" loads every club with endpoint code 62 under the title "社团导航", and any other value
 * loads the user's own clubs with code 67. Loadat fetches and parses on a background thread, then
 * posts the rows to mUIHandler on the main thread, which swaps the list field and attaches
 * basedaper. Tapping a row closes this screen and opens Shetuan_main_activity for that club.
 * Tapping a row's status label opens SetBanjiName to apply to join.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class Shetuan_daohanActivity extends Activity {
	private ListView listvew;
	private List<UserBena> list = new ArrayList<UserBena>();
	/**
	 * Built during field initialisation on the main thread, so it handles messages there; only
	 * what 1 is used. An empty result keeps the previous rows and only shows a toast.
	 */
	Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<UserBena> rows = (List<UserBena>) msg.obj;
				if (rows.size() >= 1) {
					list = rows;
					// Reattaching the adapter makes the ListView query getCount and getView again
					// against the new list.
					listvew.setAdapter(basedaper);
				} else 
					Toast.makeText(Shetuan_daohanActivity.this, "没有更多社团信息", 3000).show();
				break;
			}
		}
	};
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shetuantaohang_layout);
		listvew = (ListView) findViewById(R.id.shetuandaohang_list);
		// The intent must carry a "view" extra: without it, type is null and the equals calls
		// below throw.
		type = getIntent().getStringExtra("view");
		findViewById(R.id.topbar_image_finash).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Shetuan_daohanActivity.this.finish();
					}
				});
		if (type.equals("1"))
			((TextView) findViewById(R.id.topbar_)).setText("社团导航");
		else
			((TextView) findViewById(R.id.topbar_)).setText("我的社图");
		if (!NetConnected.HttpTest(Shetuan_daohanActivity.this))
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		else {
			if (type.equals("1"))
				Loadat(62);
			else {
				Loadat(67);
			}
		}
		listvew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Shetuan_daohanActivity.this.finish();
				TextView text = (TextView) view
						.findViewById(R.id.item_shetuan_name);
				Intent it = new Intent(Shetuan_daohanActivity.this, Shetuan_main_activity.class);
				// The tag was set to the club id in getView; a null tag would become the string
				// "null".
				it.putExtra("uis", text.getTag() + "");
				Shetuan_daohanActivity.this.startActivityForResult(it, 0);
				Shetuan_daohanActivity.this.overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
			}
		});
		ManageActivity.addActiviy("Shetuan_daohanActivity", this);
	}

	/**
	 * onCreate and onResume both run on first display, so in mode "1" the list is requested twice
	 * at start. Mode "2" loads only in onCreate.
	 */
	protected void onResume() {
		if (!NetConnected.HttpTest(Shetuan_daohanActivity.this))
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		else {
			if (type.equals("1"))
				Loadat(62);
		}
		super.onResume();
	}

	/**
	 * code picks the server endpoint through GetRealURL and also the parser: 62 uses getListBean's
	 * keys, and any other code uses getMyListBean's keys. The request sends an empty parameter
	 * string.
	 */
	public void Loadat(final int code) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrl(appState, code);
				appState.getUid();
				String  param ="";;
				Message meag = Message.obtain();
				meag.what = 1;
				String allData = PostUtil.sendPost(realUrl, param);
				if (code == 62)
					meag.obj = getListBean(allData);
				else
					meag.obj = getMyListBean(allData);
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Inflates a fresh row on every call and binds name, id tag, notice text, count and icon from
	 * list. The notice value (Head) also sets the status label: "1" shows joined, grey and
	 * disabled; "0" shows can apply; "2" shows pending, grey and disabled; any other value hides
	 * the label. In mode "2" the label is always hidden.
	 */
	BaseAdapter basedaper = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Shetuan_daohanActivity.this)
					.inflate(R.layout.my_shetuan_layout_item, null);
			final UserBena bean = list.get(position);
			((TextView) view.findViewById(R.id.item_shetuan_name))
					.setText(bean.getuNmae());
			((TextView) view.findViewById(R.id.item_shetuan_name)).setTag(bean
					.getUid());
			((TextView) view.findViewById(R.id.item_shetuan_gonggao))
					.setText(bean.getHead());
			((TextView) view.findViewById(R.id.item_sehtuan_count))
					.setText(bean.getuGuanzhu());
			TextView texts = (TextView) view
					.findViewById(R.id.item_shetuan_add);
			Resources rs = getResources();
			if (type.equals("2")) {
				texts.setVisibility(view.GONE);
			}else{
				if ((bean.getHead()).equals("1")) {
				texts.setText("已经加入");
				texts.setTextColor(rs.getColor(R.color.huise));
				texts.setEnabled(false);
			} else if ((bean.getHead()).equals("0")) {
				texts.setText("可以申请");
				texts.setEnabled(true);
			} else if ((bean.getHead()).equals("2")) {
				texts.setText("申请中");
				texts.setTextColor(rs.getColor(R.color.huise));
				texts.setEnabled(false);
			} else{
				texts.setVisibility(view.GONE);
			}
			}
			
			// The click carries "name"="4" and the club id as "stid".
			texts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(Shetuan_daohanActivity.this,
							SetBanjiName.class);
					it.putExtra("name", "4");
					it.putExtra("stid", bean.getUid());
					Shetuan_daohanActivity.this.startActivityForResult(it, 0);
					Shetuan_daohanActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			ImageView image = (ImageView) view
					.findViewById(R.id.item_shetuan_icon);
						// A new BitmapManager is created for each row that is bound.
						BitmapManager bm = new BitmapManager();
						bm.loadBitmap(bean.getuIcon(), image);
			return view;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, which onItemClick does not use.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	};

	/**
	 * Expects a JSON array of objects with keys id, title, count, affiche and logo. The icon URL
	 * is the site base plus logo. A JSONException stops the loop and returns the rows parsed so
	 * far: if the third object lacks "title", two rows come back.
	 */
	public List<UserBena> getListBean(String sr) {
		List<UserBena> list = new ArrayList<UserBena>();
		try {
			JSONArray arr = new JSONArray(sr);
			for (int i = 0; i < arr.length(); i++) {
				UserBena bean = new UserBena();
				JSONObject objg = arr.getJSONObject(i);
				bean.setUid(objg.getString("id"));
				bean.setuNmae(objg.getString("title"));
				bean.setuGuanzhu(objg.getString("count"));
				bean.setHead(objg.getString("affiche"));
				bean.setuIcon("http://www.campusclub.example/"
						+ objg.getString("logo"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same as getListBean, but the id and name come from assn_id and assnname.
	 */
	public List<UserBena> getMyListBean(String sr) {
		List<UserBena> list = new ArrayList<UserBena>();
		try {
			JSONArray arr = new JSONArray(sr);
			for (int i = 0; i < arr.length(); i++) {
				UserBena bean = new UserBena();
				JSONObject objg = arr.getJSONObject(i);
				bean.setUid(objg.getString("assn_id"));
				bean.setuNmae(objg.getString("assnname"));
				bean.setuGuanzhu(objg.getString("count"));
				bean.setHead(objg.getString("affiche"));
				bean.setuIcon("http://www.campusclub.example/"
						+ objg.getString("logo"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
