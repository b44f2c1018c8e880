/*
 * Lists verified users fetched from the server and lets the viewer follow or unfollow each one.
 * onCreate shows a progress dialog and starts a worker thread that posts the request and parses
 * the JSON into UserBena objects. The worker then sends message 22 to mUIHandler on the main
 * thread, which closes the dialog and installs the adapter or shows a failure toast. Each row's
 * follow icon starts another worker through GuanzhuWeibo. Its reply arrives as message 3, which
 * sets that row's icon. Worker threads reach the views only through mUIHandler.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Homepage_activity;
import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class Search_showvip extends Activity {
	private ImageButton search_showvip_back;
	private ListView nearby_list;
	/**
	 * Assigned on the worker thread; the handler works with the list carried in msg.obj, which is
	 * the same list the adapter keeps.
	 */
	List<UserBena> bean;
	private Toast mToast;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search__showvip);
		nearby_list=(ListView)findViewById(R.id.showvip_list);
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在获取认证用户列表，请稍候");
		search_showvip_back=(ImageButton)findViewById(R.id.search_showvip_back);
		search_showvip_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getVipUserInfoData();
	}
	private void getVipUserInfoData() {
		dialog.show();
		Thread mthread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				
				String url = GetRealURL.getRealUrl(((AppData) Search_showvip.this
						.getApplicationContext()), 165);
				String pas = "&force=1";
				// The "&force=1" parameter is both appended to the URL and sent as the POST body.
				String develop_UID = PostUtil.sendPost(url + pas, pas);

				bean = new ArrayList<UserBena>();
				boolean loaded = false;
				if (StringUtils.isNotBlank(develop_UID)) {
					try {
						JSONObject item = new JSONObject(develop_UID);
						if (item.has("data")) {

							JSONArray array = item.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								UserBena be = new UserBena();
								JSONObject user = array.getJSONObject(i);
								// getString throws JSONException when a key is missing, which ends
								// the whole parse; only the empty message 22 is then sent and the
								// failure toast shows.
								be.setUid(user.getString("uid"));
								be.setuNmae(user.getString("uname"));
								be.setSex(user.getString("sex"));
								be.setuIcon(user.getString("avatar_middle"));

								// user_data is read as a string only to test it for blank; a
								// non-blank value is then read as an object, and a missing
								// follower_count gives "0".
								if (StringUtils.isNotBlank(user
										.getString("user_data"))) {
									JSONObject ite = user
											.getJSONObject("user_data");
									if (ite.has("follower_count"))
										be.setuFensi(ite
												.getString("follower_count"));
									else
										be.setuFensi("0");
								} else {
									be.setuFensi("0");
								}
								// Without follow_state the flag becomes "0", which the adapter
								// treats as not followed.
								if (user.has("follow_state")) {
									be.setuIFguanzhu(user.getJSONObject(
											"follow_state").getString(
											"following"));
								} else {
									be.setuIFguanzhu("0");
								}
								bean.add(be);

							}
							// Message 22 hands the parsed list to the UI thread. Without a parsed
							// list it is sent with no list.
							Message msg = mUIHandler.obtainMessage(22);
							msg.obj = bean;
							msg.sendToTarget();
							loaded = true;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!loaded) {
					mUIHandler.obtainMessage(22).sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();

			}
		});
		mthread.start();

	}
	/**
	 * caode picks the endpoint through GetRealURL; the adapter passes 25 for a user not yet
	 * followed and 26 otherwise. The reply's following value goes into arg1. If parsing fails,
	 * arg1 keeps the zero that Message.obtain starts with, and the icon shows not-followed.
	 */
	public void GuanzhuWeibo(final int caode,final String string,final ImageView imgs) {
		Thread mthread = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						String url;
						String pas;
						AppData appState = ((AppData) Search_showvip.this.getApplicationContext());
						url = GetRealURL.getRealUrl(appState, caode);
						pas = "&mid=" + appState.getUid()
								+ "&user_id=" +string ;
						String allData = PostUtil.sendPost(url, pas);
						Message age = Message.obtain();
						age.what = 3;
						age.obj = imgs;
						try {
							JSONObject item = new JSONObject(allData);
							String sr = item.getString("following");
							int r = Integer.parseInt(sr);
							age.arg1 = r;
							age.obj =imgs;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mUIHandler.sendMessage(age);
						Looper.myLooper().quit();
						Looper.loop();
					}
				});
		mthread.start();
	}
	/**
	 * Created during field initialisation on the main thread with no Looper argument, so messages
	 * sent from the workers are handled on the main thread.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				ImageView img=(ImageView)msg.obj;
				// arg1 of 1 gives ico_47, the icon the adapter uses for a followed user; any other
				// value gives ico_46.
				if (msg.arg1==1) {
					img.setImageResource(R.drawable.ico_47);
				} else {
					img.setImageResource(R.drawable.ico_46);
				}
				break;

			case 22:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null obj covers a blank reply, bad JSON, no data key or a missing field. An
				// empty data array still yields a list, which gives an empty screen and no toast.
				if (msg.obj != null
						) {
					List<UserBena> lists = null;
						lists = (List<UserBena>) msg.obj;
					ListBaser baers = new ListBaser(Search_showvip.this, lists);
					nearby_list.setAdapter(baers);
				} else {
					showToast("获取认证用户列表失败");
				}
				break;
			default:
				break;
			}
		};
	};
	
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
			// Rows are recycled, and every view and listener is set again below, so a reused row
			// keeps no data from its previous user.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.searchfends_item, null);
			}
			final UserBena userbean = bean.get(position);
			TextView txt_uname = (TextView) convertView.findViewById(R.id.sousou_item_text_uname);
			TextView txt_fensi = (TextView) convertView.findViewById(R.id.sousou_item_text_fensi);
			ImageView images_icon = (ImageView) convertView.findViewById(R.id.sousou_item_image_iacon);
			ImageView images_sex = (ImageView) convertView.findViewById(R.id.sousou_item_iamge_sex);
			final ImageView images_guanzhu = (ImageView) convertView.findViewById(R.id.sousou_item_iamge_guanzhu);
			// 是否关注
			if (userbean.getuIFguanzhu().equals("0")) {
				images_guanzhu.setImageResource(R.drawable.ico_46);
			} else {
				images_guanzhu.setImageResource(R.drawable.ico_47);
			}

			txt_uname.setText(userbean.getuNmae());
			txt_uname.setTag(userbean.getUid());
			txt_fensi.setText("粉丝：" + userbean.getuFensi());

			// Only "2" shows the female icon; every other value, including empty, shows the male
			// icon.
			if (userbean.getSex().equals("2"))
				images_sex.setImageResource(R.drawable.icon_female);
			else
				images_sex.setImageResource(R.drawable.icon_male);
			BitmapManager bm=new BitmapManager();
			bm.loadBitmap(userbean.getuIcon(), images_icon);
			images_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent inte = new Intent(Search_showvip.this,
							Homepage_activity.class);
					inte.putExtra("uid", userbean.getUid());
					startActivityForResult(inte, 0);
				}
			});
			images_guanzhu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (!NetConnected.HttpTest(Search_showvip.this)) {
						Toast.makeText(Search_showvip.this, "网络连接有误",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The flag is flipped right after the request starts, before any reply; the
					// icon changes only when message 3 arrives. For example, flag "0" sends code
					// 25 and becomes "1", and a reply with following 1 shows ico_47.
					if (userbean.getuIFguanzhu().equals("0")) {
						GuanzhuWeibo(25, userbean.getUid(),images_guanzhu);
						userbean.setuIFguanzhu("1");
					} else {
						GuanzhuWeibo(26, userbean.getUid(),images_guanzhu);
						userbean.setuIFguanzhu("0");
					}
				}
			});
			return convertView;

		}
	}
	/**
	 * Reuses one Toast so repeated failures replace the shown text instead of stacking.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once; the default handling still runs afterwards through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
