/*
 * Signs the user in from typed credentials, from an account picked in a stored list, or from
 * extras handed over by the launching intent. Each path checks the lengths and passes both values
 * through base64.encode, and Start posts them from a worker thread. A JSON reply without a
 * "message" key yields uid and OAuth tokens, which go into AppData.glob and the static fields. The
 * account is then appended to the saved list before MainActivity starts. Two preference files are
 * shared: FILENAME keeps the last encoded credentials, and FILENAME1 keeps a numbered account list
 * that LoadLoginUserNum reads into userList for LoginUserAdapter.
 */
package zqc.zju;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import zqc.zju.adapter.LoginUserAdapter;
import zqc.zju.adapter.LoginUserAdapter.PriorityListener;
import zqc.zju.login.LoginJihuo;
import zqc.zju.login.Zhaohuimima;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.base64;
import zqc.zju.zuiyoung.LoginChooseActivity;
import zqc.zju.zuiyoung.R;

public class LoginActivity extends Activity implements OnClickListener {

	private EditText uname; // 用户名的文本框
	private EditText upwd; // 密码文本框
	private Button loginbtn;
	private ImageView view_unam, view_pwass;
	private ListView login_user_list;
	private LoginUserAdapter userAdapter;
	private ArrayList<HashMap<String, String>> userList;

	/**
	 * Assigned only in LoadLoginUserNum from "usernum"; onClick reads it to decide whether the
	 * list button switches to the up icon.
	 */
	private int USER_NUM;

	private ImageButton user_name_list_bt;

	private Context mContext;
	/**
	 * Holds the encoded username and password of the last successful login.
	 */
	private final String FILENAME = "zuiyingyonglogin";
	/**
	 * Holds the account list as "usernum" plus 1-based "usernameN"/"passwordN" pairs of plain
	 * values.
	 */
	private final String FILENAME1 = "zuiyongloginuser";
	private SharedPreferences share1 = null;
	private SharedPreferences share = null;
	private RelativeLayout relative;
	private ProgressDialog dialogs;
	/**
	 * Written by Start after a successful login so other classes can read the tokens without an
	 * instance.
	 */
	public static String OAUTH_token_secret = "";
	public static String OAUTH_token = "";
	/**
	 * Starts at 0, so the first back press always falls into the toast branch of ExitApp.
	 */
	private long exitTime = 0;

	private final String TAG = "LoginActivity";
	/**
	 * Kept as fields so onDestroy can recycle them.
	 */
	private Bitmap bg_image, logo_image;
	private ImageView imageView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both files must be open before LoadLoginUserNum and the adapter callback, which read and
		// rewrite share1.
		share = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		share1 = getSharedPreferences(FILENAME1, Context.MODE_PRIVATE);
		mContext = this;
		try {
			setContentView(R.layout.activity_login);
		} catch (Exception e) {
			Log.e("app.debug", "LoginActivity: ", e);
		}

		// Not cancelable, so it stays up until the login thread in Start dismisses it.
		dialogs = new ProgressDialog(LoginActivity.this);
		dialogs.setMessage("正在很拼命的登录..");
		dialogs.setIndeterminate(true);
		dialogs.setCancelable(false);

		relative = (RelativeLayout) findViewById(R.id.relative_mian);

		view_unam = (ImageView) findViewById(R.id.imgsss_uname);
		view_pwass = (ImageView) findViewById(R.id.imgsss_pwds);
		findViewById(R.id.login_choose_bt).setOnClickListener(this);

		login_user_list = (ListView) findViewById(R.id.login_uname_list);
		userList = new ArrayList<HashMap<String, String>>();

		// The callback's list starts with an action word: "close" carries a 1-based index of an
		// entry to delete, and "choose" carries a username and password to fill in.
		userAdapter = new LoginUserAdapter(LoginActivity.this, userList,
				new PriorityListener() {

					@Override
					public void refreshPriorityUI(ArrayList<String> getstring) {
						Log.d("app.debug", "Choose the item is " + getstring);
						if (getstring.get(0).equals("close")) {
							// The index is 1-based, so "2" removes userList element 1.
							int index = Integer.parseInt(getstring.get(1));
							userList.remove(index - 1);
							userAdapter.notifyDataSetChanged();
							// Clearing and rewriting renumbers the remaining accounts from 1 so
							// that LoadLoginUserNum's 1..usernum loop finds them all; with entries
							// 1, 2, 3 and entry 2 closed, the old third entry is stored as
							// username2 and usernum becomes 2.
							SharedPreferences.Editor editor = share1.edit();
							editor.clear();
							editor.putInt("usernum", userList.size());
							for (int i = 0; i < userList.size(); i++) {
								HashMap<String, String> map = userList.get(i);
								map.put("userindex", Integer.toString(i + 1));
								editor.putString("username" + Integer.toString(i + 1), map.get("username"));
								editor.putString("password" + Integer.toString(i + 1), map.get("password"));
							}
							editor.commit();
						} else if (getstring.get(0).equals("choose")) {
							// uname and upwd are looked up after the adapter is built, but this
							// only runs on a user tap, by which point both are set.
							uname.setText(getstring.get(1));
							upwd.setText(getstring.get(2));
							login_user_list.setVisibility(View.GONE);
						}
					}
				});

		user_name_list_bt = (ImageButton) findViewById(R.id.user_name_list_bt);
		user_name_list_bt.setOnClickListener(this);
		login_user_list.setAdapter(userAdapter);
		uname = (EditText) findViewById(R.id.unameedit);
		upwd = (EditText) findViewById(R.id.upwdedit);

		upwd.setOnKeyListener(onkey);

		loginbtn = (Button) findViewById(R.id.go);

		view_unam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uname.setText("");
			}
		});

		view_pwass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				upwd.setText("");
			}
		});

		// Focus on one field hides the clear icon of the other field, and losing focus shows it
		// again.
		uname.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					view_pwass.setVisibility(View.VISIBLE);
				} else {
					view_pwass.setVisibility(View.GONE);
				}
			}
		});
		upwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					view_unam.setVisibility(View.VISIBLE);
				} else {
					view_unam.setVisibility(View.GONE);
				}
			}
		});
		loginbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获取输入框的内容
				String username = uname.getText().toString().trim();
				String userpwd = upwd.getText().toString().trim();
				// 用户名和密码都过短时提示用户
				if (username.length() <= 6 && userpwd.length() <= 5) {
					Toast.makeText(LoginActivity.this, "密码或账号长度不正确", Toast.LENGTH_LONG).show();
				} else {
					// The encoded pair is what Start sends and stores in FILENAME, while the plain
					// pair goes into the account list.
					byte[] resultname = base64.encode(username.getBytes());
					byte[] resultpwd = base64.encode(userpwd.getBytes());
					String unames = new String(resultname);
					String upwd = new String(resultpwd);
					// Start is called only when NetConnected.HttpTest returns true.
					if (NetConnected.HttpTest(LoginActivity.this)) {
						Start(unames, upwd, username, userpwd);
					} else {
						Toast.makeText(LoginActivity.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// "找回密码"字段的功能完成
		TextView textvie_zhao = (TextView) findViewById(R.id.zhaohuimia);
		textvie_zhao.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textvie_zhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After starting Zhaohuimima with request code 0, this activity finishes.
				Intent intent = new Intent(LoginActivity.this,
						Zhaohuimima.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		});

		// "激活账号"字段的功能完成
		TextView textvie_jihuo = (TextView) findViewById(R.id.jihuozhanghao);
		textvie_jihuo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textvie_jihuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LoginJihuo.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		});

		// Must run before the automatic login below so that checkUserSaved sees the accounts
		// already stored.
		LoadLoginUserNum();

		// 如果通过注册，获取账号密码直接登录
		if (getIntent().getIntExtra("isreg", 0) == 1) {
			Log.d("app.debug", "****************yes*****************");
			// 获取输入框的内容
			String username = getIntent().getStringExtra("uname").trim();
			String userpwd = getIntent().getStringExtra("password").trim();
			Log.d("app.debug", "****************yes*****************"
					+ username);

			// 用户名和密码都过短时提示用户
			if (username.length() <= 6 && userpwd.length() <= 5) {
				Toast.makeText(LoginActivity.this, "密码或账号长度不正确", Toast.LENGTH_LONG).show();
			} else {
				byte[] resultname = base64.encode(username.getBytes());
				byte[] resultpwd = base64.encode(userpwd.getBytes());
				String unames = new String(resultname);
				String upwd = new String(resultpwd);
				if (NetConnected.HttpTest(LoginActivity.this)) {
					Start(unames, upwd, username, userpwd);
				} else {
					Toast.makeText(LoginActivity.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
				}
			}
		}
		// Bitmaps are read through AppData.readBitMap and held for recycling in onDestroy.
		bg_image = AppData.readBitMap(LoginActivity.this, R.drawable.bg_01);
		relative.setBackgroundDrawable(new BitmapDrawable(bg_image));

		logo_image = AppData.readBitMap(LoginActivity.this, R.drawable.logo);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setImageBitmap(logo_image);
		// Registers this activity with ManageActivity under TAG.
		ManageActivity.addActiviy(TAG, LoginActivity.this);

	}

	/**
	 * Enter in the password field repeats the login-button steps and consumes the key; any other
	 * key returns false so normal handling continues.
	 */
	View.OnKeyListener onkey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// 获取输入框的内容
				String username = uname.getText().toString().trim();
				String userpwd = upwd.getText().toString().trim();
				// 用户名和密码都过短时提示用户
				if (username.length() <= 6 && userpwd.length() <= 5) {
					Toast.makeText(LoginActivity.this, "密码跟账号长度不正确",
							Toast.LENGTH_LONG).show();
				} else {
					byte[] resultname = base64.encode(username.getBytes());
					byte[] resultpwd = base64.encode(userpwd.getBytes());
					String unames = new String(resultname);
					String upwd = new String(resultpwd);
					if (NetConnected.HttpTest(LoginActivity.this)) {
						Start(unames, upwd, username, userpwd);
					} else {
						Toast.makeText(LoginActivity.this, "网络连接有误。请检查网络",
								Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Rebuilds userList from entries 1..usernum, filling a map's keys only when neither value
	 * reads back as the "0" default and skipping names already listed after trimming.
	 */
	private void LoadLoginUserNum() {
		USER_NUM = share1.getInt("usernum", 0);
		if (USER_NUM != 0) {
			// Empties the list first so a repeated call does not duplicate entries; the adapter
			// holds this same list object, so notifyDataSetChanged shows the new contents.
			userList.removeAll(userList);
			for (int i = 1; i <= USER_NUM; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				String username = share1.getString("username"
						+ Integer.toString(i), "0");
				String userpwd = share1.getString("password"
						+ Integer.toString(i), "0");
				if (!username.equals("0") && !userpwd.equals("0")) {
					map.put("username", username);
					map.put("password", userpwd);
					map.put("userindex", Integer.toString(i));
				}
				boolean isFirst = true;
				for (int j = 0; j < userList.size(); j++) {
					if (userList.get(j).get("username").trim()
							.equals(username.trim())) {
						isFirst = false;
					}
				}
				if (isFirst) {
					userList.add(map);
				}
			}
			userAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first pair is the encoded credentials that are sent and stored; the second pair is the
	 * plain values saved to the account list. The dialog is shown on the calling thread and
	 * dismissed from the worker on every shown outcome.
	 */
	public void Start(final String username, final String userpwd,final String musername, final String muserpwd) {
		dialogs.show();
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				if (username != null && userpwd != null) {
					try {
						// The address comes from GetRealURL.getRealUrl, and the parameter string
						// starts with "&" and joins the encoded uid and passwd.
						String url = GetRealURL.getRealUrl(AppData.glob, 0);
						String param = "&uid=" + username + "&passwd="
								+ userpwd;
						String result = PostUtil.sendPost(url, param);
						if (result == null || result.length() <= 0) {
							dialogs.dismiss();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast
											.makeText(LoginActivity.this,
													"请确认网络连接", Toast.LENGTH_LONG)
											.show();
								}
							});
						}
						JSONObject json = new JSONObject(result);
						// A reply with a "message" key counts as a failed login; otherwise uid,
						// oauth_token_secret and oauth_token are all read, and a missing one
						// throws into the catch below.
						if (!json.has("message")) {
							dialogs.dismiss();

							String uid = json.getString("uid");
							String oauth_token_secret = json
									.getString("oauth_token_secret");
							String oauth_token = json.getString("oauth_token");

							OAUTH_token_secret = oauth_token_secret;
							OAUTH_token = oauth_token;

							AppData.glob.setUid(uid);
							AppData.glob.setOauth_token(oauth_token);
							AppData.glob.setOauth_token_secret(oauth_token_secret);
							SharedPreferences.Editor editor = share.edit();
							editor.putString("username", username);
							editor.putString("password", userpwd);
							editor.commit();
							SharedPreferences.Editor editor1 = share1.edit();
							// A new account gets number usernum + 1, so with two saved accounts it
							// is written as username3/password3 and usernum becomes 3.
							// checkUserSaved compares against the in-memory userList, not the
							// file.
							int usernumbers = share1.getInt("usernum", 0);
							boolean isSaved = checkUserSaved(musername);
							if(!isSaved){
								editor1.putInt("usernum", usernumbers + 1);
								editor1.putString("username"
										+ Integer.toString(usernumbers + 1),
										musername);
								editor1.putString("password"
										+ Integer.toString(usernumbers + 1),
										muserpwd);
								editor1.commit();
							}

							getMain();
						} else {
							dialogs.dismiss();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Runs through runOnUiThread because the toast is shown from
									// the worker thread's result.
									ShowDialog("用户名称或者密码错误，请重新输入！");
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						dialogs.dismiss();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	}

	/**
	 * Trims each stored name but not the argument; callers pass already-trimmed input.
	 */
	private boolean checkUserSaved(String stoString) {
		for (int i = 0; i < userList.size(); i++) {
			if(userList.get(i).get("username").trim().equals(stoString)){
				return true;
			}
		}
		return false;
	}

	/**
	 * A downward swipe of at least 200 px that moves at most 100 px sideways hides the keyboard
	 * when a view has focus. For example, down at (300,100) and up at (280,350) gives dy 250 and
	 * dx -20, so the keyboard hides; any movement to the right does nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = event.getX();
			downy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float upx = event.getX();
			float upy = event.getY();
			if (upx > downx) {

			} else {
				if ((upy - downy) >= 200) {
					if (upx - downx <= 100 && this.getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else if ((downx - upx) > (250)) {

				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Set on ACTION_DOWN and read on the following ACTION_UP.
	 */
	float downx = 0;
	float downy = 0;

	/**
	 * Uses mContext, the activity itself, so it must be called on the UI thread, as Start does
	 * through runOnUiThread.
	 */
	public void ShowDialog(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	}

	private void getMain() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * The list button toggles the account list. The choose button opens LoginChooseActivity with
	 * request code 33 and hides itself until onResume shows it again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_name_list_bt:
			if (login_user_list.getVisibility() != View.VISIBLE) {
				login_user_list.setVisibility(View.VISIBLE);
				if (USER_NUM != 0) {
					findViewById(R.id.user_name_list_bt).setBackgroundResource(
							R.drawable.up_bt_icon);
				}
			} else {
				login_user_list.setVisibility(View.GONE);
				findViewById(R.id.user_name_list_bt).setBackgroundResource(
						R.drawable.down_bt_icon);
			}
			break;
		case R.id.login_choose_bt:
			Intent choose = new Intent(LoginActivity.this,
					LoginChooseActivity.class);
			startActivityForResult(choose, 33);
			overridePendingTransition(R.anim.push_bottom_in, 0);
			findViewById(R.id.login_choose_bt).setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onResume() {
		findViewById(R.id.login_choose_bt).setVisibility(View.VISIBLE);
		super.onResume();
	}

	/**
	 * Back is routed to ExitApp and consumed; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A press more than 2000 ms after the last recorded one shows a toast and records the time,
	 * while a closer press finishes; presses at 5000 and 6500 ms are 1500 ms apart, so the second
	 * one finishes.
	 */
	public void ExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(LoginActivity.this, "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Recycles the two decoded bitmaps only if they are still live, then nulls them and requests a
	 * collection.
	 */
	public void onDestroy() {
		Log.d("app.debug", "loginActivity destory!!!");
		if (bg_image != null && !bg_image.isRecycled()) {
			bg_image.recycle();
			bg_image = null;

		}

		if (logo_image != null && !logo_image.isRecycled()) {
			logo_image.recycle();
			logo_image = null;
		}
		System.gc();
		super.onDestroy();

	}

	/**
	 * Only request code 33, from LoginChooseActivity, is handled: result 12 shows a toast, and 13
	 * and 14 open Zhaohuimima and LoginJihuo, finishing this activity as the text links do.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		if (arg0 == 33 && arg1 == 12) {
			Toast.makeText(LoginActivity.this, "敬请期待", Toast.LENGTH_LONG).show();
		}
		if (arg0 == 33 && arg1 == 13) {
			Intent intent = new Intent(LoginActivity.this,
					Zhaohuimima.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			finish();
		}
		if (arg0 == 33 && arg1 == 14) {
			Intent intent = new Intent(LoginActivity.this,
					LoginJihuo.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			finish();
		}
	}
}
