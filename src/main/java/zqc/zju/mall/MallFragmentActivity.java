/*
 * Hosts the mall's five sections in a FragmentTabHost whose tabs are selected through separate
 * radio buttons rather than the tab indicators. onCreate fetches a session id into the static
 * AppData.sessionid before any tab is added. Each radio button selects its tab by index, checks
 * itself and unchecks the other four. The back key needs two presses within two seconds. The
 * second press finishes this activity, which clears the bitmap cache, and opens MainActivity.
 */
package zqc.zju.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import zqc.zju.MainActivity;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class MallFragmentActivity extends FragmentActivity {
	/**
	 * This order fixes the tab indexes 0 to 4 that the button listeners and showFirst use. Each
	 * tab's tag and indicator are its index as a string.
	 */
	private final Class fragments[] = { MallMainFragment.class,
			MallNearByFragment.class, MallShareFragment.class,
			MallShoppingCartFragment.class, MallMeFragment.class };
	public FragmentTabHost mTabHost;
	private RadioButton mall_main_button;
	private RadioButton mall_near_button;
	private RadioButton mall_share_button;
	private RadioButton mall_cart_button;
	private RadioButton mall_me_button;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_fragment);
		mall_main_button = (RadioButton) this
				.findViewById(R.id.mall_main_button);
		mall_near_button = (RadioButton) this
				.findViewById(R.id.mall_near_button);
		mall_share_button = (RadioButton) this
				.findViewById(R.id.mall_share_button);
		mall_cart_button = (RadioButton) this
				.findViewById(R.id.mall_cart_button);
		mall_me_button = (RadioButton) this.findViewById(R.id.mall_me_button);
		// 获取sessionId
		AppData.sessionid = PostUtil.getSessionId();
		// Logs only whether the id is set, never its value.
		Log.i("mall.debug", "=======sessionid for mall is "
				+ (AppData.sessionid != null ? "set" : "null"));
		initView();
	}

	/**
	 * Time in milliseconds of the last hinted back press. Starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab. Fragments are placed into realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		this.findViewById(R.id.mall_main_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						mTabHost.setCurrentTab(0);
						mall_main_button.setChecked(true);
						mall_near_button.setChecked(false);
						mall_share_button.setChecked(false);
						mall_cart_button.setChecked(false);
						mall_me_button.setChecked(false);

					}
				});
		this.findViewById(R.id.mall_near_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						mTabHost.setCurrentTab(1);
						mall_main_button.setChecked(false);
						mall_near_button.setChecked(true);
						mall_share_button.setChecked(false);
						mall_cart_button.setChecked(false);
						mall_me_button.setChecked(false);
					}
				});
		this.findViewById(R.id.mall_share_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						mTabHost.setCurrentTab(2);
						mall_main_button.setChecked(false);
						mall_near_button.setChecked(false);
						mall_share_button.setChecked(true);
						mall_cart_button.setChecked(false);
						mall_me_button.setChecked(false);
					}
				});
		this.findViewById(R.id.mall_cart_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						mTabHost.setCurrentTab(3);
						mall_main_button.setChecked(false);
						mall_near_button.setChecked(false);
						mall_share_button.setChecked(false);
						mall_cart_button.setChecked(true);
						mall_me_button.setChecked(false);
					}
				});
		this.findViewById(R.id.mall_me_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						mTabHost.setCurrentTab(4);
						mall_main_button.setChecked(false);
						mall_near_button.setChecked(false);
						mall_share_button.setChecked(false);
						mall_cart_button.setChecked(false);
						mall_me_button.setChecked(true);
					}
				});
		// Opens on index 1, MallNearByFragment, without changing any radio button's checked state.
		mTabHost.setCurrentTab(1);
	}

	/**
	 * Public way to jump to the first tab, with the same checked-state update that its button
	 * performs.
	 */
	public void showFirst() {
		mTabHost.setCurrentTab(0);
		mall_main_button.setChecked(true);
		mall_near_button.setChecked(false);
		mall_share_button.setChecked(false);
		mall_cart_button.setChecked(false);
		mall_me_button.setChecked(false);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		/* 按两次退出程序 */
		if (keyCode == KeyEvent.KEYCODE_BACK) { /* 是否是返回键 */
			/* 选择退出 */
			ExitApp();
			// Returning true here keeps super.onKeyDown from handling the back key.
			result = true;
			return result;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void finish() {
		// Clearing happens on every finish, including the one from ExitApp, before the activity
		// closes.
		BitmapManager bt = new BitmapManager();
		bt.cleanBitmapCache();
		super.finish();
	}

	public void ExitApp() {
		// Example: with exitTime at 0, a press at 10000 ms gives a gap over 2000, so the hint
		// shows and exitTime becomes 10000. A press at 11500 then gives a gap of 1500 and leaves
		// for MainActivity. A press at 12500 would instead show the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			/* 提示用户再按一次退出程序 */
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish(); /* 结束当前Activity */
			Intent zqc1 = new Intent(this, MainActivity.class);
			startActivity(zqc1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 弹入效果

		}
	}
}
