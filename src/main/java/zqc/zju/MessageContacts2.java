/*
 * Shows a contacts-only list that lets the user pick someone to open ChatActivity with. It reuses
 * the message_contacts layout, hides the tab title bar and the compose button, and shows a single
 * contacts title instead. onCreate starts one worker thread that fetches contacts from endpoint
 * codes 28 and 29, drops second-list entries whose uid is already in the first, and posts the
 * merged list to mUIHandler. The handler appends it to mylist and notifies mydaoer. Tapping a row
 * reads the uid, name and icon from the row's view tags and passes them to ChatActivity.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zqc.zju.adapter.CListBaser;
import zqc.zju.bean.UserBena;
import zqc.zju.newview.PullDownView;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.MessageAdapater;
import zqc.zju.util.MessageInfo;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

/**
 * Launched from the compose button of MessageContacts; it implements the same three listener
 * interfaces.
 */
public class MessageContacts2 extends Activity implements
		PullDownView.OnPullDownListener, OnItemClickListener, OnClickListener {
	
	/** 私信List适配器. */
	private MessageAdapater adapter = null;
	/**
	 * Adapter over mylist that is attached to the ListView directly in onCreate, since this screen
	 * has no tabs.
	 */
	private CListBaser mydaoer = null;
	/** ListView. */
	private ListView listView = null, listView2 = null;

	/** 联系人 Handler. */
	private static final int WHAT_DID_LOAD_DATA = 8;
	/**
	 * What code that the handler routes to its contacts case.
	 */
	private static final int WHAT_CONTACTS_LOAD_DATA = 9;
	/**
	 * What code for the "no more content" case in mUIHandler.
	 */
	private static final int NULL = 3;
	/** 下拉刷新实例. */
	private PullDownView mPullDownView;

	/**
	 * The title, message and contacts layout fields are all looked up from the same view id.
	 */
	private RelativeLayout message_mian_title_relayout, message_layout, contacts_layout, all_layout;
	
	/** 联系人标题. */
	private TextView message_contacts2_title, text_contacts, text_message;
	/** 返回按钮. */
	private ImageButton messagecontacts2_return;
	/** 写私信按钮. */
	private ImageView messagecontacts_send2;

	/** 接收私信列表. */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	/**
	 * Backing list of mydaoer; it is appended to only by mUIHandler on the UI thread.
	 */
	private List<UserBena> mylist = new ArrayList<UserBena>();
	/** 消息num 默认从第五条开始. */
	private int RequestSeq = 5;
	/** 默认请求20条. */
	private int count = 20;

	/**
	 * Starts false and is not read by this class's onItemClick, which always treats rows as
	 * contacts.
	 */
	private boolean iscontacts = false;
	/**
	 * Compared with 2 in onRefresh and onMore; it starts at 0.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the same layout as MessageContacts; the visibility changes below turn it into a
		// contacts-only screen.
		setContentView(R.layout.message_contacts);
		// 获取AllLayout主布局
		all_layout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.message_contacts, null);
		// 获取ListView列表
		mPullDownView = (PullDownView) findViewById(R.id.myms_lazylist);
		// 注册下拉刷新和加载事件
		mPullDownView.setOnPullDownListener(this);
		// 获取ListView
		listView = mPullDownView.getListView();
		// 点击私信
		listView.setOnItemClickListener(this);
		// 设置分割线
		listView.setDivider(getResources().getDrawable(R.drawable.guang_line));
		// 隐藏标题栏布局
		message_mian_title_relayout = (RelativeLayout) findViewById(R.id.message_mian_title_relayout);
		// Hides the message/contacts tab bar, so the list cannot be switched here.
		message_mian_title_relayout.setVisibility(View.GONE);
		// 显示联系人标题栏
		message_contacts2_title = (TextView) findViewById(R.id.message_contacts_title);
		// Shows the single contacts title in place of the hidden tab bar.
		message_contacts2_title.setVisibility(View.VISIBLE);
		// 私信标题布局
		message_layout = (RelativeLayout) findViewById(R.id.message_mian_title_relayout);
		// 联系人标题布局
		contacts_layout = (RelativeLayout) findViewById(R.id.message_mian_title_relayout);
		// 私信标题
		text_message = (TextView) findViewById(R.id.message_list_view);
		// 联系人标题
		text_contacts = (TextView) findViewById(R.id.contacts_list_view);
		// 返回按钮
		messagecontacts2_return = (ImageButton) findViewById(R.id.messagecontacts_return);
		// 返回注册单击事件
		messagecontacts2_return.setOnClickListener(this);
		// 写私信按钮
		messagecontacts_send2 = (ImageView) findViewById(R.id.messagecontacts_send);
		// Hides the compose button, since this screen is itself the compose picker.
		messagecontacts_send2.setVisibility(View.GONE);

		mydaoer = new CListBaser(MessageContacts2.this, mylist);
		// Attached before any data arrives; rows appear once the handler appends to mylist and
		// notifies.
		listView.setAdapter(mydaoer);
		// 注册监听滚动事件
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops, the last visible position is compared with getCount() - 1
				// to detect the bottom of the list.
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (listView.getLastVisiblePosition() == (listView
							.getCount() - 1)) {
						listView.getFirstVisiblePosition();
					} else if (listView.getFirstVisiblePosition() == 0) {

					} else {

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// true使能主动获取更多信息,false 需要在每个item布局中添加获取更多按钮
		mPullDownView.enableAutoFetchMore(true, 1);
		// -----首次加载数据
		if (!NetConnected.HttpTest(MessageContacts2.this)) {
			Toast.makeText(MessageContacts2.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// Only contacts are loaded here, with no message-list request.
			loadMsData(WHAT_CONTACTS_LOAD_DATA);
		}

		// Registers this activity with ManageActivity under the key "MessageContacts2".
		ManageActivity.addActiviy("MessageContacts2", this);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询更多页
			case NULL:
				Toast.makeText(MessageContacts2.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			// 联系人
			case WHAT_CONTACTS_LOAD_DATA:
				if(null != msg.obj){
					@SuppressWarnings("unchecked")
					List<UserBena> list_con = (List<UserBena>) msg.obj;
					// Appends instead of replacing, so each successful load adds to what is
					// already shown.
					mylist.addAll(list_con);
					mydaoer.notifyDataSetChanged();
				}
				// Ends the pull-down loading state whether or not a list arrived.
				mPullDownView.notifyDidLoad();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Same fetch-and-merge as in MessageContacts: it reads codes 28 then 29 on a worker thread,
	 * removes second-list uids that already appear in the first, and posts the merged list.
	 */
	private void loadMsData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<UserBena> list1;
				try {
					list1 = getUSerbean(getContactsData(28));
					List<UserBena> list2 = getUSerbean(getContactsData(29));
					// 去掉重复的联系人
					for (int j= 0; j < list1.size(); j ++) {
						for (int i = 0; i < list2.size(); i++) {
							// The uids are trimmed before comparing, so surrounding whitespace
							// does not keep a duplicate in the list.
							if(list1.get(j).getUid().trim().equals(list2.get(i).getUid().trim())){
								list2.remove(i);
							}
						}
					}
					// 将多余的那个联系人添加到list1中。
					for (int z = 0; z < list2.size(); z++) {
						list1.add(list2.get(z));
					}
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = list1;
					msg.sendToTarget();
				} catch (Exception e) {
					// On failure nothing is posted, and the list stays empty.
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 获取联系人列表数据
	private String getContactsData(int code) {
		// 获取应用Context
		AppData appState = ((AppData) this.getApplicationContext());
		// 联系人列表URL
		String str = GetRealURL.getRealUrl(appState, code);

		// The endpoints take no parameters; the code alone selects the URL.
		String param = "";
		String allData = PostUtil.sendPost(str, param);
		return allData;
	}

	// 联系人
	public List<UserBena> getUSerbean(String ser) {
		// Returns an empty list for blank input. Otherwise it builds one UserBena per array
		// element, and a missing key stops parsing but keeps the earlier entries.
		List<UserBena> bean = new ArrayList<UserBena>();
		boolean notBlank = StringUtils.isNotBlank(ser);
		try {
			if (notBlank) {
				JSONArray json = new JSONArray(ser.toString());
				for (int i = 0; i <= json.length() - 1; i++) {
					UserBena be = new UserBena();
					JSONObject item = json.getJSONObject(i);
					be.setUid(item.getString("uid"));
					be.setuNmae(item.getString("uname"));
					be.setSex(item.getString("sex"));
					be.setuIcon(item.getString("avatar_small"));
					// The counts come from the nested count_info object, and the following flag
					// comes from follow_state.
					JSONObject ite = item.getJSONObject("count_info");
					be.setuFensi(ite.getString("follower_count"));
					be.setuGuanzhu(ite.getString("following_count"));
					be.setuWeibo(ite.getString("feed_count"));
					be.setuIFguanzhu(item.getJSONObject("follow_state")
							.getString("following"));
					bean.add(be);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}


	// 重写点击事件
	@Override
	public void onClick(View v) {
		// Only the return button is handled here, because the compose button is hidden.
		switch (v.getId()) {
		// 按下返回键
		case R.id.messagecontacts_return:
			finish();
			break;
		default:
			break;
		}
	}

	// 重写ListView点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every row is a contact row, so the uid is read from the follower-count view's tag,
		// alongside the name and icon tags.
		try {
			// 获取uid
			String user_id = (String) view.findViewById(
					R.id.sousou_item_text_fensi).getTag();
			String user_name = (String) view.findViewById(
					R.id.sousou_item_text_uname).getTag();
			String user_icon = (String) view.findViewById(
					R.id.sousou_item_image_iacon).getTag();
			// 跳转到聊天界面
			Intent mintent = new Intent(MessageContacts2.this, ChatActivity.class)  ;
			mintent.putExtra("user_id", user_id);
			mintent.putExtra("mem_name", user_name);
			mintent.putExtra("user_icon", user_icon);
			// Opens the chat with user_id rather than the listid and to_uids extras that the
			// message-row path sends.
			startActivity(mintent);
		} catch (Exception e) {
		}
	}


	/**
	 * Only checks the network; notifyDidRefresh always runs, so the indicator closes.
	 */
	@Override
	public void onRefresh() {
		if (!NetConnected.HttpTest(MessageContacts2.this)) {
			Toast.makeText(MessageContacts2.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if(type != 2){
				
			}
		}
		mPullDownView.notifyDidRefresh();
	}

	/**
	 * Fetches nothing; notifyDidMore always runs to end the load-more state.
	 */
	@Override
	public void onMore() {
		if (!NetConnected.HttpTest(MessageContacts2.this)) {
			Toast.makeText(MessageContacts2.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if(type != 2){
				
			}
		}
		mPullDownView.notifyDidMore();
	}


}
