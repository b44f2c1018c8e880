/*
 * Lists the members of the class whose id is in Myhome.bantuanid. A background thread fetches and
 * parses them. setJsonBean sorts the members by initial and inserts a letter row before each
 * group. The result reaches mUIHandler, which swaps in the list and its adapter. Tapping a member
 * row opens that user's homepage, and taps on letter rows are ignored.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.adapter.MemberListAda;
import zqc.zju.bean.UserBena;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PingYinUtil;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

/**
 * 班级成员：列出Myhome.bantuanid班级的成员，按拼音首字母分组，点击进入其主页
 */
public class MemberActivity extends Activity {

	private ListView listView;
	/** 成员及每组前的字母项（只有head，uid为null） */
	private List<UserBena> members = new ArrayList<UserBena>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member);
		((TextView) findViewById(R.id.topbar_)).setText("班级成员");
		// 分组由MemberListAda的字母项显示，不用字母条
		findViewById(R.id.sidebar).setVisibility(View.GONE);
		findViewById(R.id.topbar_image_finash).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.member_listView1);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserBena bean = members.get(position);
				// Letter rows have a null uid, so tapping a heading does nothing.
				if (bean.getUid() != null) {
					Intent inte = new Intent(MemberActivity.this, Homepage_activity.class);
					inte.putExtra("uid", bean.getUid());
					startActivity(inte);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		// Without a network the list is never loaded and stays empty.
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			JiaZaixinxi();
		}
		// Registers this screen with ManageActivity under a fixed name.
		ManageActivity.addActiviy("MemberActivity", this);
	}

	/**
	 * 后台取班级成员（35），解析后交给主线程
	 */
	public void JiaZaixinxi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appState, 35);
				// Reads the static class id at request time, so it must be set before this screen
				// opens.
				String urlParameters = "cg_id=" + Myhome.bantuanid;
				Message meag = Message.obtain();
				meag.what = 1;
				// Parsing and sorting run on the background thread. Only the finished list is
				// handed to the UI thread.
				meag.obj = setJsonBean(PostUtil.sendPost(url, urlParameters));
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 解析 [{uid, uname, userface}]，按拼音首字母排序，并在每组前插入一个字母项
	 */
	public List<UserBena> setJsonBean(String sr) {
		List<UserBena> lis = new ArrayList<UserBena>();
		try {
			JSONArray arr = new JSONArray(sr);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				UserBena bean = new UserBena();
				bean.setUid(item.getString("uid"));
				bean.setuNmae(item.getString("uname"));
				bean.setuIcon(item.getString("userface"));
				String spell = PingYinUtil.converterToFirstSpell(bean.getuNmae());
				// The first letter of the spelling, uppercased: a spelling starting with "z" gives
				// "Z". An empty spelling gives "#".
				bean.setHead(spell.length() > 0 ? spell.substring(0, 1).toUpperCase() : "#");
				lis.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Collator chinese_cmp = Collator.getInstance(Locale.CHINA);
		Collections.sort(lis, new Comparator<UserBena>() {
			@Override
			public int compare(UserBena lhs, UserBena rhs) {
				// Sorts by heading first, then by Chinese collation within a heading. "#" sorts
				// before "A" because its code is lower.
				int c = lhs.getHead().compareTo(rhs.getHead());
				return c != 0 ? c : chinese_cmp.compare(lhs.getuNmae(), rhs.getuNmae());
			}
		});
		List<UserBena> grouped = new ArrayList<UserBena>();
		for (UserBena bean : lis) {
			// Starts a new group whenever the heading changes. For example, headings A, A, B
			// produce [A], a1, a2, [B], b1.
			if (grouped.isEmpty() || !grouped.get(grouped.size() - 1).getHead().equals(bean.getHead())) {
				grouped.add(new UserBena(bean.getHead()));
			}
			grouped.add(bean);
		}
		return grouped;
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Replacing the list and the adapter together keeps click positions in step with
				// the rows shown.
				members = (List<UserBena>) msg.obj;
				if (members.isEmpty()) {
					Toast.makeText(MemberActivity.this, "班级还没有成员", Toast.LENGTH_SHORT).show();
				}
				listView.setAdapter(new MemberListAda(MemberActivity.this, members));
			}
		}
	};
}
