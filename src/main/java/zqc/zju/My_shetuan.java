/*
 * Shows a list of clubs in one of two modes: the clubs the user has joined, or every club at the
 * user's school. On start it fetches the user's certification record on a background thread. The
 * handler then either loads the school's clubs, when class and class_id are both filled, or sends
 * the user to CertifiedInfo. Each loader thread posts a parsed UserBena list back to the handler,
 * which copies it into the shared lists field and attaches the adapter for that mode. IFRENZHENG
 * and IFDAOHANG hold that state, so onResume reloads the mode last shown.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.Alert_more;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;

public class My_shetuan extends Activity {

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
	 * the first press always shows the hint.
	 */
	private long exitTime = 0;
	private boolean IFOPEN = true;
	/**
	 * True while the school-wide list is shown and false for the joined list; onResume reads it to
	 * choose which list to reload.
	 */
	private boolean IFDAOHANG = true;
	private ListView mylistview;
	/**
	 * Filled from the certification response and appended to the school-wide request; it stays
	 * empty until message 3 sets it.
	 */
	private String school_id = "";
	/**
	 * Set only by message 3; onResume reloads a list only once this is true.
	 */
	private boolean IFRENZHENG = false;
	private int TitleTabHight;

	private TextView notify_for_info;

	/**
	 * The only backing list, read by both adapters; each handler case replaces its contents and
	 * then attaches one adapter, so only one adapter reads it at a time.
	 */
	List<UserBena> lists;
	private LinearLayout shetuan_myname;
	private TextView textView2;

	/**
	 * Handler() binds to the looper of the thread that creates the activity, so results from the
	 * worker threads update lists and views on that thread.
	 */
	Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:// 社团关注
				List<UserBena> mlists = new ArrayList<UserBena>();
				if (msg.obj != null) {
					List<UserBena> result = (List<UserBena>) msg.obj;
					// Clearing and refilling, rather than assigning a new list, keeps the same
					// object that both adapters read.
					lists.clear();
					lists.addAll(result);
					if (lists.size() == 0) {
						Toast.makeText(My_shetuan.this, "还没有加入的社团",
								2000).show();
					}
					// Attaching basedaper switches the rows to the joined-clubs style, in which
					// the notice label is visible.
					mylistview.setAdapter(basedaper);
					basedaper.notifyDataSetChanged();
				}
				break;
			case 2:// 本学校社团
				List<UserBena> mlists2 = new ArrayList<UserBena>();
				if (msg.obj != null) {
					List<UserBena> result = (List<UserBena>) msg.obj;
					lists.clear();
					lists.addAll(result);
					if (lists.size() == 0) {
						Toast.makeText(My_shetuan.this, "所在学校还没有社团",
								2000).show();
					}
					// Attaching basedaper2 switches the rows to the school-wide style, in which
					// the notice label is hidden.
					mylistview.setAdapter(basedaper2);
					basedaper2.notifyDataSetChanged();
				}
				break;
			case 3:
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// Certification counts as done only when both class and class_id are
					// non-blank; a failed parse leaves keys missing, so it falls into the else
					// branch.
					if (StringUtils.isNotBlank(map.get("class"))
							&& StringUtils.isNotBlank(map.get("class_id"))) {
						IFRENZHENG = true;
						school_id = map.get("school_id");
						// school_id is set first because the loader thread reads it when it builds
						// the request.
						LodateDataAll();
					} else {
						IFRENZHENG = false;
						setTimerNotify();
					}
				}
				break;
			case 4:
				// setTimerNotify posts "1" and then "0", and only "0" acts here, so the
				// certification screen opens once.
				if (msg.obj != null
						&& ((String) msg.obj).trim().equals("0")) {
					Intent mIntent = new Intent(My_shetuan.this,
							CertifiedInfo.class);
					mIntent.putExtra("from", "shetuan");
					startActivityForResult(mIntent, 12);
					// Finishing right after the start takes this screen off the back stack.
					finish();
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
		this.setContentView(R.layout.myshetuan_layout);
		findViewById(R.id.myningbo_imageopen).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						My_shetuan.this.finish();
					}
				});
		this.mylistview = (ListView) findViewById(R.id.myshetuan_listview);
		this.lists = new ArrayList<UserBena>();

		// With no connection no certification request is made, so IFRENZHENG stays false and
		// onResume loads nothing either.
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			getRenZhengInfo();
		}

		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 社团入口
				TextView text = (TextView) arg1
						.findViewById(R.id.shetuan_name);
				// Both adapters store the club id as the tag of the name view, and it is passed on
				// as the "uis" extra.
				Intent it = new Intent(My_shetuan.this,
						Shetuan_main_activity.class);
				it.putExtra("uis", "" + text.getTag());
				startActivityForResult(it, 0);
				overridePendingTransition(R.anim.push_rayout_in,
						R.anim.push_reayout_out);
			}
		});
		notify_for_info = (TextView) findViewById(R.id.notify_for_info);

		textView2 = (TextView) findViewById(R.id.textView2);
		shetuan_myname = (LinearLayout) findViewById(R.id.shetuan_myname);
		shetuan_myname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				String[] strings = new String[] { "我的社团", "社团导航" };

				// The title bar height is read at click time, after layout, and passed to the
				// dialog.
				TitleTabHight = findViewById(R.id.title_tab_shetuan).getHeight();
				Alert_more dialog = new Alert_more(My_shetuan.this,
						TitleTabHight, IFDAOHANG, strings,
						new Alert_more.PriorityListener() {
							@Override
							public void refreshPriorityUI(String getstring) {
								// "quanzhan" selects the joined list and "guanzhu" selects the
								// school list; the label shows the chosen mode and IFDAOHANG
								// records it for onResume.
								if (getstring.equals("quanzhan")) {
									textView2.setText("我的社团");
									LodateMesaage();
									IFDAOHANG = false;
								}
								if (getstring.equals("guanzhu")) {
									textView2.setText("社团导航");
									LodateDataAll();
									IFDAOHANG = true;
								}
							}
						});
				dialog.setOwnerActivity(My_shetuan.this);
				dialog.show();
			}
		});
		// 加入队列
		ManageActivity.addActiviy("My_shetuan", this);
	}

	@Override
	protected void onResume() {
		// onResume also runs after onCreate; on first start IFRENZHENG is still false, so only the
		// certification request from onCreate loads data.
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (IFRENZHENG) {
				if (IFDAOHANG)
					LodateDataAll();
				else
					LodateMesaage();
			}
		}
		super.onResume();
	}

	// 加载我的社团列表
	public void LodateMesaage() {

		// The blocking network call runs off the main thread, and its parsed result comes back as
		// message 1.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 67);
				String param = "";
				String allData = PostUtil.sendPost(realUrl, param);
				// allData转lsit
				Message age = Message.obtain();
				age.what = 1;
				age.obj = getListBean(allData);
				hander.sendMessage(age);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	// 加载所有社团列表（本校）
	public void LodateDataAll() {

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						((AppData) getApplicationContext()), 49);
				// If certification has not loaded yet, school_id is still empty here.
				String param = "&school_id=" + school_id;
				String allData = PostUtil.sendPost(realUrl, param);
				// allData转lsit
				Message age = Message.obtain();
				age.what = 2;
				age.obj = getListBean2(allData);
				hander.sendMessage(age);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	// 我的社团
	public List<UserBena> getListBean(final String allData) {
		// Returns an empty list for blank input. On a JSONException it keeps the beans parsed
		// before the bad element: if the third object lacks "count", the list holds two items.
		List<UserBena> list1 = new ArrayList<UserBena>();
		if (StringUtils.isNotBlank(allData)) {// 不为空的情况
			JSONArray arr;
			try {
				arr = new JSONArray(allData);
				for (int i = 0; i < arr.length(); i++) {
					UserBena bean = new UserBena();
					JSONObject objg = arr.getJSONObject(i);
					// :社团ID ：assn_id
					// logo
					// count 关注数
					// affiche 标签
					// assnname 名称
					bean.setUid(objg.getString("assn_id"));
					bean.setuNmae(objg.getString("assnname"));
					bean.setuGuanzhu(objg.getString("count"));
					bean.setHead(objg.getString("affiche"));
					// The relative logo path is joined to a fixed site prefix to form the icon
					// URL.
					bean.setuIcon("http://www.campus-club.example/" + objg.getString("logo"));
					list1.add(bean);
				}
				return list1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list1;
	}

	// 社团导航
	public List<UserBena> getListBean2(String allData) {
		// Same parsing as getListBean, but for the school-wide response, whose keys are id, title
		// and tag.
		List<UserBena> list1 = new ArrayList<UserBena>();
		if (StringUtils.isNotBlank(allData)) {// 不为空的情况
			JSONArray arr;
			try {
				arr = new JSONArray(allData);
				for (int i = 0; i < arr.length(); i++) {
					UserBena bean = new UserBena();
					JSONObject objg = arr.getJSONObject(i);
					// :社团ID ：id
					// logo
					// count 关注数
					// tag 标签
					// title 名称
					bean.setUid(objg.getString("id"));
					bean.setuNmae(objg.getString("title"));
					bean.setuGuanzhu(objg.getString("count"));
					bean.setHead(objg.getString("tag"));
					bean.setuIcon("http://www.campus-club.example/" + objg.getString("logo"));
					list1.add(bean);
				}
				return list1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list1;
	}

	/**
	 * 我加入的列表条目
	 */
	private BaseAdapter basedaper = new BaseAdapter() {
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates a new row on each call instead of reusing arg1.
			arg1 = LayoutInflater.from(My_shetuan.this).inflate(
					R.layout.my_shetuan_layout, null);
			UserBena bean = lists.get(arg0);
			((TextView) arg1.findViewById(R.id.shetuan_name)).setText(bean
					.getuNmae().trim());
			((TextView) arg1.findViewById(R.id.shetuan_name)).setTag(bean
					.getUid().trim());
			((TextView) arg1.findViewById(R.id.shetuan_gonggao)).setText(bean
					.getHead().trim());
			((TextView) arg1.findViewById(R.id.sehtuan_count)).setText(bean
					.getuGuanzhu().trim());
			((TextView) arg1.findViewById(R.id.shetuangonggao))
					.setVisibility(View.VISIBLE);// 控制显示隐藏

			ImageView image = (ImageView) arg1.findViewById(R.id.shetuan_icon);
			BitmapManager bm = new BitmapManager();
			// The icon comes from the URL built during parsing.
			bm.loadBitmap(bean.getuIcon(), image, 6);
			return arg1;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			return lists.get(arg0);
		}

		@Override
		public int getCount() {
			return lists.size();
		}
	};

	/**
	 * 所有社团
	 */
	private BaseAdapter basedaper2 = new BaseAdapter() {
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			arg1 = LayoutInflater.from(My_shetuan.this).inflate(
					R.layout.my_shetuan_layout, null);
			UserBena bean = lists.get(arg0);
			((TextView) arg1.findViewById(R.id.shetuan_name)).setText(bean
					.getuNmae().trim());
			((TextView) arg1.findViewById(R.id.shetuan_name)).setTag(bean
					.getUid().trim());
			((TextView) arg1.findViewById(R.id.shetuan_gonggao)).setText(bean
					.getHead().trim());
			((TextView) arg1.findViewById(R.id.sehtuan_count)).setText(bean
					.getuGuanzhu().trim());
			((TextView) arg1.findViewById(R.id.shetuangonggao))
					.setVisibility(View.GONE);// 控制显示隐藏

			ImageView image = (ImageView) arg1.findViewById(R.id.shetuan_icon);
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(bean.getuIcon(), image, 6);
			return arg1;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			return lists.get(arg0);
		}

		@Override
		public int getCount() {
			return lists.size();
		}
	};

	// 获取认证信息
	private void getRenZhengInfo() {
		// Message 3 is sent only for a non-blank response; if the JSON fails partway, the map
		// holds just the keys read before the failure.
		new Thread(new Runnable() {

			public void run() {
				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appData, 114);
				String param = "";
				String allData = PostUtil.sendPost(realUrl, param);
				HashMap<String, String> infomap = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData) && allData != null) {
					try {
						JSONObject item = new JSONObject(allData.toString());

						infomap.put("school_id", item.getString("school_id"));
						infomap.put("college_id", item.getString("college_id"));
						infomap.put("class_id", item.getString("class_id"));

						infomap.put("school", item.getString("school"));
						infomap.put("college", item.getString("college"));
						infomap.put("class", item.getString("class"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = hander.obtainMessage(3);
					msg.obj = infomap;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	// 未通过或者未认证提示
	private void setTimerNotify() {
		new Thread(new Runnable() {

			public void run() {
				// Counts down from 1 to 0 and posts each number as a string in message 4.
				for (int i = 1; i >= 0; i--) {
					Message msg = hander.obtainMessage(4);
					msg.obj = String.format("%d", i);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here and ExitApp decides whether to close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void ExitApp() {
		// Two presses within 2000 ms close the screen: a press at 0 ms shows the hint and records
		// the time, a press at 1500 ms finishes, and a press at 2500 ms shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			My_shetuan.this.finish();
		}
	}

}
