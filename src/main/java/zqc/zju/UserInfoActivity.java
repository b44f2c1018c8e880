/*
 * Shows another user's profile page. `onCreate` applies the saved header skin, wires the buttons
 * and calls `LoadUserInfo`, which posts on a worker thread and hands a flattened field map to
 * `handerl`. On the main thread, `handerl` fills the views and sets `ifguanzhu`, the follow state
 * that the follow button reads. `GuanzhuWeibo` sends a follow-state request the same way, and
 * `handerl` applies the reply. The worker thread also writes `uname`, `uicon` and `uicon_big`,
 * which the chat and avatar click handlers later read.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class UserInfoActivity extends Activity
{
	private ImageView user_head_icon;
	private TextView user_info_name;
	private TextView user_info_sex;
	private ImageView user_info_sex_icon;

	private ImageView imageView_head;
	private TextView user_info_uname;
	private TextView user_info_xuanyan;
	
	private TextView user_info_location;
	private TextView user_info_age;	
	private TextView user_info_birthday;
	private TextView user_info_home;
	private TextView user_info_xuexing;
	private TextView user_info_xingzuo;
	private TextView user_info_intro;
	
	private ImageView img_guanzhu;
	private ImageView button_msg_sent;
	private ImageButton user_info_back;
	private String uid = "";
	private String uname = "";
	private String uicon = "";
	/**
	 * Null until the first profile reply reaches `handerl`, then always "0" or "1".
	 */
	private String ifguanzhu;
	public final String FILENAME = "zuiyongSetting";
	private SharedPreferences share = null;
	/**
	 * Stays empty until the profile reply supplies avatar_big; the avatar screen gets this value.
	 */
	private String uicon_big = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 去掉Activity的title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_info);

		// `getStringExtra` returns null when the extra is absent, replacing the "" default.
		uid = getIntent().getStringExtra("uid");
		share = getSharedPreferences(FILENAME, MODE_PRIVATE);
		// Falls back to "1" when no skin has been saved, which selects skin1.
		String me_bg = share.getString("mebackgroud", "1");
        
		imageView_head = (ImageView) findViewById(R.id.imageView_head);
		
		// Must come after `imageView_head` is looked up, because `setMeBackgroud` writes into it.
		setMeBackgroud(me_bg);
		
		user_head_icon = (ImageView) findViewById(R.id.user_head_icon);
		user_info_name = (TextView) findViewById(R.id.user_info_name);
		user_info_sex_icon = (ImageView) findViewById(R.id.user_info_sex_icon);
		
		user_info_xuanyan = (TextView) findViewById(R.id.user_info_xuanyan);
		user_info_uname = (TextView) findViewById(R.id.user_info_uname);
		user_info_sex = (TextView) findViewById(R.id.user_info_sex);
		user_info_location = (TextView) findViewById(R.id.user_info_location);
		
		user_info_age = (TextView) findViewById(R.id.user_info_age);
		user_info_birthday = (TextView) findViewById(R.id.user_info_birthday);
		user_info_home = (TextView) findViewById(R.id.user_info_home);
		user_info_xuexing = (TextView) findViewById(R.id.user_info_xuexing);
		user_info_xingzuo = (TextView) findViewById(R.id.user_info_xingzuo);
		user_info_intro = (TextView) findViewById(R.id.user_info_intro);

		img_guanzhu = (ImageView) findViewById(R.id.button_guanzhu);
		button_msg_sent = (ImageView) findViewById(R.id.button_msg_sent);
		user_info_back = (ImageButton) findViewById(R.id.user_info_back);

		user_info_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent(UserInfoActivity.this,
						Homepage_activity.class);
				mIntent.putExtra("uid", uid);
				// Hands the shown uid to the home page with request code 3, then finishes so this
				// screen leaves the back stack.
				startActivityForResult(mIntent, 3);
				overridePendingTransition(R.anim.push_rayout_in,
						R.anim.push_reayout_out);
				finish();
			}
		});

		img_guanzhu.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Taps before the profile reply arrives are ignored.
				if (ifguanzhu == null)
				{
					return;
				}
				// State "0" sends request code 25, and any other state sends 26. The reply then
				// updates the icon and `ifguanzhu` through `handerl` case 2.
				if (ifguanzhu.equals("0"))
				{
					GuanzhuWeibo(25, uid);
				} else
				{
					GuanzhuWeibo(26, uid);
				}

			}
		});

		button_msg_sent.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent mintent = new Intent(UserInfoActivity.this,
						ChatActivity.class);
				// If tapped before the profile loads, the chat screen receives the "" defaults for
				// name and icon.
				mintent.putExtra("user_id", uid);
				mintent.putExtra("mem_name", uname);
				mintent.putExtra("user_icon", uicon);
				startActivity(mintent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		// 点击头像
		user_head_icon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent userhead = new Intent(UserInfoActivity.this,
						UserHeadIconActivity.class);
				userhead.putExtra("user_icon", uicon_big);
				startActivity(userhead);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Runs asynchronously, so the views show their layout defaults until `handerl` case 1
		// runs.
		LoadUserInfo();

	}

	private void LoadUserInfo()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, 21);
				String mid = appState.getUid();

				// The query fragment starts with "&": mid is the signed-in user's id from
				// `AppData`, and user_id is the profile being viewed.
				String param = "&mid=" + mid + "&user_id=" + uid;
				HashMap<String, String> map = new HashMap<String, String>();
				String allData = PostUtil.sendPost(realUrl, param);
				// For a blank response no message is sent, so the views are never filled and
				// `ifguanzhu` stays null.
				if (StringUtils.isNotBlank(allData))
				{

					try
					{
						// Keys absent from the reply are simply left out of the map. A
						// `JSONException` part-way still sends the map with whatever was stored
						// before it.
						JSONObject json = new JSONObject(allData);
						if (json.has("uname"))
						{
							map.put("uname", json.getString("uname"));
							uname = json.getString("uname");
						}
						if (json.has("sex"))
						{
							map.put("sex", json.getString("sex"));
						}
						if (json.has("avatar_middle"))
						{
							map.put("icon", json.getString("avatar_middle"));
							uicon = json.getString("avatar_middle");
						}
						if (json.has("avatar_big"))
						{
							uicon_big = json.getString("avatar_big");
						}
						if (json.has("location"))
						{
							map.put("location", json.getString("location"));
						}
						if (json.has("intro"))
						{
							map.put("intro", json.getString("intro"));
						}
						if (json.has("signature"))
						{
							map.put("signature", json.getString("signature"));
						}
						// Each profile field is an object whose "value" string is stored, e.g.
						// {"age":{"value":"20"}} puts "20" under "age".
						if (json.has("profile"))
						{
							JSONObject profile = json.getJSONObject("profile");
							if (profile.has("birthplace"))
							{
								map.put(
										"home",
										profile.getJSONObject("birthplace")
												.getString("value"));
							}
							if (profile.has("age"))
							{
								map.put("age", profile.getJSONObject("age")
										.getString("value"));
							}
							if (profile.has("birthday"))
							{
								map.put("birthday", profile
										.getJSONObject("birthday").getString(
												"value"));
							}
							if (profile.has("constellatory"))
							{
								map.put("xingzuo", profile
										.getJSONObject("constellatory")
										.getString("value"));
							}
							if (profile.has("bloodtype"))
							{
								map.put("xuexing", profile
										.getJSONObject("bloodtype").getString(
												"value"));
							}

						}
						if (json.has("follow_state"))
						{
							// The following flag, "0" or otherwise, decides the follow icon in
							// `handerl`.
							map.put("follow", json.getJSONObject("follow_state")
									.getString("following"));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = map;
					handerl.sendMessage(msg);
				}
				// `quit()` runs before `loop()`, so `loop()` returns at once and the worker thread
				// ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created during activity construction on the main thread, so `handleMessage` runs on the UI
	 * thread. `what` 1 carries the profile map and `what` 2 carries the follow state in `arg1`.
	 */
	private Handler handerl = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (msg.obj != null)
				{
					@SuppressWarnings("unchecked")
					HashMap<String, String> result = (HashMap<String, String>) msg.obj;
					BitmapManager bt = new BitmapManager();
					// The icon key is absent when the reply had no avatar_middle.
					bt.loadBitmap(result.get("icon"), user_head_icon);

					user_info_name.setText(result.get("uname"));
					user_info_sex.setText(result.get("sex"));
					
					// Only "男" after trimming shows the male icon; any other value or a missing
					// sex shows the female icon.
					if (result.get("sex") != null && result.get("sex").trim().equals("男"))
					{
						user_info_sex_icon.setBackgroundResource(R.drawable.icon_male);
					} else
					{
						user_info_sex_icon
								.setBackgroundResource(R.drawable.icon_female);
					}
					
					// Only "0" means not followed; any other value, or a missing follow_state, is
					// treated as followed ("1").
					if (result.get("follow") != null && result.get("follow").trim().equals("0"))
					{
						img_guanzhu.setImageResource(R.drawable.home_select);
						ifguanzhu = "0";
					} else
					{
						img_guanzhu.setImageResource(R.drawable.home_select_on);
						ifguanzhu = "1";
					}
					user_info_uname.setText(result.get("uname"));
					user_info_sex.setText(result.get("sex"));
					// A blank or missing location clears the field.
					if(StringUtils.isNotBlank(result.get("location")))
					{
						user_info_location.setText(result.get("location"));
					}else
					{
						user_info_location.setText("");
					}					
					// Without a non-blank signature the layout's own text is left in place.
					if(StringUtils.isNotBlank(result.get("signature")))
					{
						user_info_xuanyan.setText(result.get("signature"));
					}
					// These fields are set even when the key is missing, in which case `get`
					// returns null.
					user_info_age.setText(result.get("age"));
					user_info_birthday.setText(result.get("birthday"));
					user_info_home.setText(result.get("home"));
					user_info_xuexing.setText(result.get("xuexing"));
					user_info_xingzuo.setText(result.get("xingzuo"));
					if(StringUtils.isNotBlank(result.get("intro")))
					{
						user_info_intro.setText(result.get("intro"));
					}else
					{
						user_info_intro.setText("");
					}
				}
				break;
			case 2:
				// `Message.obtain()` starts with `arg1` 0, so a reply without a parsable following
				// value shows the not-followed icon.
				if (msg.arg1 == 1)
				{
					// 已关注
					img_guanzhu.setImageResource(R.drawable.home_select_on);
					ifguanzhu = "1";
				} else
				{
					// 未关注
					img_guanzhu.setImageResource(R.drawable.home_select);
					ifguanzhu = "0";
				}
				break;
			}
		}
	};

	public void GuanzhuWeibo(final int caode, final String userId)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				// `caode` alone picks the endpoint; the parameters match the profile request.
				String realUrl = GetRealURL.getRealUrl(appState, caode);

				String param = "&mid=" + appState.getUid() + "&user_id="
						+ userId;
				String allData = PostUtil.sendPost(realUrl, param);

				Message msg = Message.obtain();
				msg.what = 2;
				try
				{
					JSONObject json = new JSONObject(allData);
					String following = json.getString("following");
					// A following value of "1" becomes `arg1` 1 (followed), and "0" becomes 0.
					msg.arg1 = Integer.parseInt(following);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				handerl.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Repeats the back button's path to the home page, after which the key still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent mIntent = new Intent(UserInfoActivity.this,
					Homepage_activity.class);
			mIntent.putExtra("uid", uid);
			startActivityForResult(mIntent, 3);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setMeBackgroud(String me_bg)
	{
		// The saved value is trimmed and parsed: "3" selects skin3, and numbers outside 1–5 such
		// as "7" fall to skin1.
		int tag_bg = Integer.parseInt(me_bg.trim());
		switch (tag_bg)
		{
		case 1:
			imageView_head.setImageResource(R.drawable.skin1);
			break;
		case 2:
			imageView_head.setImageResource(R.drawable.skin2);
			break;
		case 3:
			imageView_head.setImageResource(R.drawable.skin3);
			break;
		case 4:
			imageView_head.setImageResource(R.drawable.skin4);
			break;
		case 5:
			imageView_head.setImageResource(R.drawable.skin5);
			break;
		default:
			imageView_head.setImageResource(R.drawable.skin1);
			break;
		}

	}
}
