/*
 * Main screen: a bottom radio group switches among five fragment tabs, and a drawer on the left
 * opens the other screens. The menus table drives both wiring the click listeners and handling
 * clicks. The settings screen is opened for a result, so it can trigger logout. onActivityResult
 * also forwards other results to the visible tab. On startup the screen size is stored in AppData,
 * and a background thread fetches the user's name and avatar, which a main-thread Handler writes
 * into AppData.
 */
package zqc.zju;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.welrevan.app.activity.MobileActivity;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.mall.MallFragmentActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.QiuZhiActivity;
import zqc.zju.zuiyoung.GroupForAnyOne;
import zqc.zju.zuiyoung.Me_Main;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.SearchPerMainActivity;
import zqc.zju.zuiyoung.ShuqiShijianActivity;
import zqc.zju.zuiyoung.Search_ByContacts;
import zqc.zju.zuiyoung.Search_nearby;
import zqc.zju.zuiyoung.Search_showvip;
import zqc.zju.zuiyoung.Senior_Search;
import zqc.zju.zuiyoung.SchoolCenterActivity;
import zqc.zju.zuiyoung.myNingbo_Main;
import zqc.zju.zuiyoung.PerRankListActivity;
import zqc.zju.zuiyoung.PresentsActivity;
import zqc.zju.zuiyoung.VoteMainActivity;
import zqc.zju.zuiyoung.WorldCupActivity;
import zqc.zju.zuiyoung.Msg_center;
import zqc.zju.zuiyoung.MyGrounp;

/**
 * 主界面：底部按钮切换各页签，左侧滑出菜单打开其余功能
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 页签，顺序与tab_rg_menu中的按钮一致
	 */
	private final Fragment tabs[] = { new WeiBoActivity(), new QiuZhiActivity(), new myNingbo_Main(), new GroupForAnyOne(), new Me_Main() };
	/**
	 * 左侧菜单的行及其打开的界面
	 */
	private final Object menus[][] = { { R.id.actity_mall, MallFragmentActivity.class },
			{ R.id.actity_huodong, MobileActivity.class },
			{ R.id.actity_zhaopin, SearchPerMainActivity.class },
			{ R.id.actity_shuqi, ShuqiShijianActivity.class },
			{ R.id.actity_nearby, Search_nearby.class },
			{ R.id.actity_showvip, Search_showvip.class },
			{ R.id.actity_senior_search, Senior_Search.class },
			{ R.id.actity_contacts, Search_ByContacts.class },
			{ R.id.actity_weirenwu, WeiRenWuActivity.class },
			{ R.id.actity_vote, VoteMainActivity.class },
			{ R.id.actity_worldcup, WorldCupActivity.class },
			{ R.id.actity_presents, PresentsActivity.class },
			{ R.id.actity_rank, PerRankListActivity.class },
			{ R.id.actity_msg_center, Msg_center.class },
			{ R.id.actity_myningbo, My_ningboActivity.class },
			{ R.id.actity_myningbo_data, myningbo_data.class },
			{ R.id.actity_mydata, MydataActivity.class },
			{ R.id.actity_userweibo, User_weiboactivity.class },
			{ R.id.actity_focus, FocusAttentionAC.class },
			{ R.id.actity_bantuan_mess, Bantuan_mess.class },
			{ R.id.actity_school_center, SchoolCenterActivity.class },
			{ R.id.actity_sift, SiftActivity.class },
			{ R.id.actity_mytuanxue, MyTuanxueActivity.class },
			{ R.id.actity_shetuan, MyGrounp.class },
			{ R.id.actity_mian_bt, SelectBantuan.class } };
	/**
	 * Index into tabs of the fragment last shown, used to route activity results.
	 */
	private int currentTab;
	/**
	 * 设置界面的请求码，它以结果码103返回时退出登录
	 */
	private static final int SETTING = 103;
	private DrawerLayout slidingMenu;
	private View left_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppData.glob.setViewWidth(dm.widthPixels);
		AppData.glob.setViewHeight(dm.heightPixels);

		slidingMenu = (DrawerLayout) findViewById(R.id.slidingMenu);
		left_frame = findViewById(R.id.left_frame);
		RadioGroup tab_rg_menu = (RadioGroup) findViewById(R.id.tab_rg_menu);
		tab_rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to its position among the group's children. Any child at
				// position 5 or later is ignored by the bounds check in showTab.
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// Shows the first tab right away, before any button has been checked.
		showTab(0);
		for (Object[] menu : menus) {
			// Every id in menus must exist in activity_main, or findViewById returns null and this
			// throws.
			findViewById((Integer) menu[0]).setOnClickListener(this);
		}
		findViewById(R.id.actity_set_setting).setOnClickListener(this);
		loadMyInfo();
	}

	private void showTab(int index) {
		if (index < tabs.length) {
			currentTab = index;
			// The same fragment instances are reused, and replace swaps them in and out of
			// realtabcontent, so a tab's view is rebuilt each time it is shown.
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, tabs[index]).commit();
		}
	}

	/**
	 * 打开左侧菜单
	 */
	public void showLeft() {
		slidingMenu.openDrawer(left_frame);
	}

	@Override
	public void onClick(View v) {
		// The drawer closes on every click, even when no row matches.
		slidingMenu.closeDrawer(left_frame);
		for (Object[] menu : menus) {
			// Compares by unboxed int, so each click walks the whole table and starts the screen
			// whose id matches.
			if ((Integer) menu[0] == v.getId()) {
				startActivity(new Intent(this, (Class) menu[1]));
			}
		}
		if (v.getId() == R.id.actity_set_setting) {
			startActivityForResult(new Intent(this, Setting.class), SETTING);
		}
	}

	/**
	 * 页签自己调用getActivity().startActivityForResult时，结果也交给当前页签
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SETTING) {
			// Only result code 103 logs out. Any other result from settings is consumed here and
			// not forwarded to a tab.
			if (resultCode == 103) {
				logout();
			}
			return;
		}
		// Request codes with any of the upper 16 bits set come from the support library's
		// Fragment.startActivityForResult, which super.onActivityResult already dispatches. Only
		// plain codes from getActivity().startActivityForResult are forwarded, to avoid handling
		// them twice.
		if (currentTab < tabs.length && (requestCode & 0xffff0000) == 0) {
			tabs[currentTab].onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 退出登录：清除会话，回到登录界面
	 */
	private void logout() {
		// Clears both the AppData session and LoginActivity's static tokens, then replaces this
		// screen with login.
		AppData.glob.setUid(null);
		AppData.glob.setOauth_token(null);
		AppData.glob.setOauth_token_secret(null);
		LoginActivity.OAUTH_token = "";
		LoginActivity.OAUTH_token_secret = "";
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * 取得自己的昵称和头像，供其他界面显示
	 */
	private void loadMyInfo() {
		new Thread(new Runnable() {
			public void run() {
				// Builds the request URL from index 21 in GetRealURL.
				String url = GetRealURL.getRealUrl(AppData.glob, 21);
				// The parameter string starts with '&' and sends the uid as text, so a null uid
				// goes out as "null".
				String data = PostUtil.sendPost(url, "&user_id=" + AppData.glob.getUid());
				Message msg = Message.obtain();
				msg.obj = data;
				// The network call runs on this thread. Only the main-thread Handler touches
				// AppData with the result.
				myInfoHandler.sendMessage(msg);
			}
		}).start();
	}

	private Handler myInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			// A blank response changes nothing. A response without "uname" or "avatar_small"
			// throws, is logged, and also leaves the values unchanged.
			if (StringUtils.isNotBlank(data)) {
				try {
					JSONObject json = new JSONObject(data);
					AppData.glob.SetMyName(json.getString("uname"));
					AppData.glob.SetMyIcon(json.getString("avatar_small"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
