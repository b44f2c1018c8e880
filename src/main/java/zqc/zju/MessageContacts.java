/*
 * Shows a screen with one pull-down list that switches between a private-message list and a
 * contact list, and opens ChatActivity for the tapped row. When the network test passes, onCreate
 * starts two worker threads. One fetches messages from endpoint code 94, and the other fetches
 * contacts from codes 28 and 29 and merges them by uid. Both threads post their parsed lists to
 * mUIHandler, which appends them to the backing lists and notifies the adapters on the UI thread.
 * The two tab titles swap the ListView adapter and set iscontacts, which onItemClick reads to
 * decide which row tags to read and which extras to send.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import zqc.zju.util.myWeiBoInfo;
import zqc.zju.zuiyoung.R;

/**
 * Activity that also serves as the pull-down listener, the list item listener and the click
 * listener for the return and compose buttons.
 */
public class MessageContacts extends Activity implements
		PullDownView.OnPullDownListener, OnItemClickListener, OnClickListener {
	/** 私信List适配器. */
	private MessageAdapater adapter = null;
	/**
	 * Adapter over mylist for the contacts tab; it is built in onCreate but only attached to the
	 * ListView when the contacts title is tapped.
	 */
	private CListBaser contactsAdapter = null;
	/** ListView. */
	private ListView listView = null, listView2 = null;

	/** 更新UI数据用Handler. */
	private static final int WHAT_DID_LOAD_DATA = 8;
	/**
	 * Handler what code for the merged contact list; the message list uses WHAT_DID_LOAD_DATA.
	 */
	private static final int WHAT_CONTACTS_LOAD_DATA = 9;
	/**
	 * Handler what code that shows the "no more content" toast and ends the load-more state.
	 */
	private static final int NULL = 3;
	/** 下拉刷新实例. */
	private PullDownView mPullDownView;
	/** 左上角返回键. */
	private ImageButton messagecontacts_return;
	/** 写私信按钮. */
	private ImageView messagecontacts_send;

	/**
	 * message_layout and contacts_layout are both looked up from the same view id in onCreate.
	 */
	private RelativeLayout message_layout, contacts_layout, all_layout;

	/**
	 * Tab titles; tapping one recolors both titles and swaps the list adapter.
	 */
	private TextView text_contacts, text_message;

	/** 接收私信列表. */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	/**
	 * Backing list of contactsAdapter; it is changed only inside mUIHandler, so only on the UI
	 * thread.
	 */
	private List<UserBena> mylist = new ArrayList<UserBena>();
	/** 消息num 默认从第五条开始. */
	private int RequestSeq = 5;
	/** 默认请求20条. */
	private int count = 20;

	/**
	 * True while contactsAdapter is attached, so onItemClick reads the contact row layout instead
	 * of the message row layout.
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
		// The content view must be set before the findViewById calls below can resolve the views.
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
		// 私信标题布局
		message_layout = (RelativeLayout) findViewById(R.id.message_mian_title_relayout);
		// 联系人标题布局
		contacts_layout = (RelativeLayout) findViewById(R.id.message_mian_title_relayout);
		// 私信标题
		text_message = (TextView) findViewById(R.id.message_list_view);
		// 联系人标题
		text_contacts = (TextView) findViewById(R.id.contacts_list_view);
		// 返回按钮
		messagecontacts_return = (ImageButton) findViewById(R.id.messagecontacts_return);
		// 返回注册单击事件
		messagecontacts_return.setOnClickListener(this);
		// 写私信按钮
		messagecontacts_send = (ImageView) findViewById(R.id.messagecontacts_send);
		// 写私信注册单击事件
		messagecontacts_send.setOnClickListener(this);
		// 初始化List将类
		adapter = new MessageAdapater(MessageContacts.this, list);
		// The message adapter is attached first, so the messages tab is what the screen shows on
		// open.
		listView.setAdapter(adapter);

		// Built now so the contacts handler case can notify it even if the contacts tab was never
		// opened.
		contactsAdapter = new CListBaser(MessageContacts.this, mylist);
		// 注册监听滚动事件
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops, the last visible position is compared with getCount() - 1
				// to detect the bottom; with 20 rows, a last visible position of 19 counts as the
				// bottom.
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
		if (!NetConnected.HttpTest(MessageContacts.this)) {
			// Without network nothing is fetched, and both lists stay empty until the activity is
			// recreated.
			Toast.makeText(MessageContacts.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// The two loads run on separate threads and fill separate lists, so their replies may
			// arrive in either order.
			loadData(WHAT_DID_LOAD_DATA);
			loadMsData(WHAT_CONTACTS_LOAD_DATA);
		}

		text_contacts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The colors change before the network check, so the title looks selected even
				// when the adapter is not swapped.
				message_layout.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ico_23_off));
				text_message.setTextColor(getResources().getColor(
						R.color.huise));
				text_contacts.setTextColor(Color.WHITE);
				if (!NetConnected.HttpTest(MessageContacts.this)) {
					Toast.makeText(MessageContacts.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG)
							.show();
				} else {
					// The adapter swap and iscontacts are set together, so item clicks read tags
					// from the row layout that is actually shown.
					listView.setAdapter(contactsAdapter);
					iscontacts = true;
				}
			}
		});
		text_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				contacts_layout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ico_22_on));
				text_contacts.setTextColor(getResources().getColor(
						R.color.huise));
				text_message.setTextColor(Color.WHITE);
				// 点击私信标题
				if (!NetConnected.HttpTest(MessageContacts.this)) {
					Toast.makeText(MessageContacts.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG)
							.show();
				} else {
					// Reattaches the message adapter; items already loaded into list are kept,
					// since the adapter still wraps the same list.
					listView.setAdapter(adapter);
					iscontacts = false;
				}
			}
		});
		// Registers this activity with ManageActivity under the key "MessageContacts".
		ManageActivity.addActiviy("MessageContacts", this);
	}

	/**
	 * Created as a field of an activity built on the main thread, so handleMessage runs on the UI
	 * thread where the adapter lists may be changed.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载首页
			case WHAT_DID_LOAD_DATA:
				// Results are appended rather than replacing earlier ones; an empty list leaves
				// the adapter untouched.
				if(null != msg.obj){
					@SuppressWarnings("unchecked")
					List<MessageInfo> strings = (List<MessageInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				// Called whether or not data arrived, so the pull-down view leaves its loading
				// state in every case.
				mPullDownView.notifyDidLoad();
				break;
			// 查询更多页
			case NULL:
				// Ends the load-more state after telling the user there is nothing further.
				Toast.makeText(MessageContacts.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			// 联系人
			case WHAT_CONTACTS_LOAD_DATA:
				if(null != msg.obj){
					@SuppressWarnings("unchecked")
					List<UserBena> list_con = (List<UserBena>) msg.obj;
					mylist.addAll(list_con);
					contactsAdapter.notifyDataSetChanged();
				}
				// Shares notifyDidLoad with the message case, so each of the two initial loads
				// ends the loading state when it arrives.
				mPullDownView.notifyDidLoad();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On a worker thread, fetches contact lists from codes 28 and 29 one after the other, drops
	 * entries of the second list whose uid matches one in the first, appends the rest, and posts
	 * the result under what.
	 */
	private void loadMsData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<UserBena> list1;
				try {
					// getUSerbean returns an empty list, never null, for a blank or unparsable
					// response, so the merge loops below can run on it.
					list1 = getUSerbean(getContactsData(28));
					List<UserBena> list2 = getUSerbean(getContactsData(29));
					// 去掉重复的联系人
					for (int j= 0; j < list1.size(); j ++) {
						for (int i = 0; i < list2.size(); i++) {
							if(list1.get(j).getUid().trim().equals(list2.get(i).getUid().trim())){
								list2.remove(i);
							}
						}
					}
					// 将多余的那个联系人添加到list1中。
					for (int z = 0; z < list2.size(); z++) {
						list1.add(list2.get(z));
					}
					// obtainMessage ties the message to mUIHandler and carries the caller's what
					// code, so the handler picks the contacts case.
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = list1;
					msg.sendToTarget();
				} catch (Exception e) {
					// On any exception nothing is posted, so the contacts list stays as it was.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs setMessageList on a worker thread, because it performs a network request, then hands
	 * the list to mUIHandler under the given what code.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<MessageInfo> list = setMessageList();
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = list;
				msg.sendToTarget();
			}
		}).start();
	}

	// 获取私信列表数据
	private String getRequestData() {
		// 获取应用Context
		AppData appState = ((AppData) this.getApplicationContext());
		// 私信列表URL
		String str = GetRealURL.getRealUrl(appState, 94);
		// 获取uid
		appState.getUid();

		// With the default fields this yields "&RequestSeq=5&count=20".
		String param = "&RequestSeq=" + RequestSeq + "&count=" + count;
		String allData = PostUtil.sendPost(str, param);
		return allData;
	}

	// 获取联系人列表数据
	private String getContactsData(int code) {
		// 获取应用Context
		AppData appState = ((AppData) this.getApplicationContext());
		// 联系人列表URL
		String str = GetRealURL.getRealUrl(appState, code);

		// The contact endpoints are posted with no parameters; only the code picks the URL.
		String param = "";
		String allData = PostUtil.sendPost(str, param);
		return allData;
	}

	// 联系人
	public List<UserBena> getUSerbean(String ser) {
		// Builds one UserBena per element of the top-level JSON array. Each element needs uid,
		// uname, sex and avatar_small, a count_info object and a follow_state object. A missing
		// key throws, the catch ends the loop, and the entries parsed before the failing one are
		// returned.
		List<UserBena> bean = new ArrayList<UserBena>();
		boolean notBlank = StringUtils.isNotBlank(ser);
		try {
			if (notBlank) {
				// A response that is not a JSON array throws here and yields an empty list.
				JSONArray json = new JSONArray(ser.toString());
				for (int i = 0; i <= json.length() - 1; i++) {
					UserBena be = new UserBena();
					JSONObject item = json.getJSONObject(i);
					be.setUid(item.getString("uid"));
					be.setuNmae(item.getString("uname"));
					be.setSex(item.getString("sex"));
					be.setuIcon(item.getString("avatar_small"));
					// follower, following and feed counts come from the nested count_info object,
					// not from the top-level item.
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

	// 设置私信列表
	public List<MessageInfo> setMessageList() {
		// 获取由服务器返回的数据
		String allData = getRequestData();
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		// Blank responses skip parsing and show the "no chat history" toast instead.
		if ((StringUtils.isNotBlank(allData)) && (allData.length() != 0)) {
				try {
					JSONArray json = new JSONArray(allData.toString());
					for (int i = 0; i <= json.length() - 1; i++) {
						JSONObject item = json.getJSONObject(i);
						// Each array element is turned into a MessageInfo by
						// MessageInfo.setMessageInfoAll; a parse failure keeps the items added
						// before it.
						MessageInfo infos = MessageInfo.setMessageInfoAll(item);
						list.add(infos);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		} else {
			// 在后台线程调用，Toast需在UI线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MessageContacts.this, "你还没有聊天记录", Toast.LENGTH_LONG).show();
				}
			});
		}
		// The list is returned even when empty, and the WHAT_DID_LOAD_DATA case then skips
		// appending it.
		return list;
	}

	/**
	 * Parses a JSON array into myWeiBoInfo objects through myWeiBoInfo.setWeiBoInfoAll; blank
	 * input or a parse failure returns the items collected so far.
	 */
	public List<myWeiBoInfo> setmyWeiboLists(String allData) {
		List<myWeiBoInfo> list = new ArrayList<myWeiBoInfo>();
		boolean notBlank = StringUtils.isNotBlank(allData);
		try {
			if (notBlank) {
				JSONArray json = new JSONArray(allData.toString());
				for (int i = 0; i <= json.length() - 1; i++) {
					JSONObject item = json.getJSONObject(i);
					myWeiBoInfo infos = myWeiBoInfo.setWeiBoInfoAll(item);
					list.add(infos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 重写点击事件
	@Override
	public void onClick(View v) {
		// Dispatches by view id between the return button and the compose button.
		switch (v.getId()) {
		// 按下返回键
		case R.id.messagecontacts_return:
			finish();
			break;
		// 写私信
		case R.id.messagecontacts_send:
			 // Composing a message opens MessageContacts2, the contacts-only picker.
			 Intent mIntent = new Intent(MessageContacts.this,
					 MessageContacts2.class); startActivity(mIntent);
			// Must follow startActivity to apply the slide-left transition to this launch.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	// 重写ListView点击事件
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Message rows carry their data in view tags. The ms_content tag holds the recipient
			// uid list, the msimage_icon tag the user icon, the row tag the list id, the ms_uname
			// tag the member name and the ms_time tag this user's icon.
			if (iscontacts == false) {
				// A tag of the wrong type throws ClassCastException, which the outer catch logs,
				// and then no chat is opened.
				ArrayList<String> to_uid = (ArrayList<String>) view
						.findViewById(R.id.ms_content).getTag();
				// 获取userIcon
				String user_icon = (String) view.findViewById(
						R.id.msimage_icon).getTag();
				// 获取listid
				String listidString = view.getTag().toString();
				// 获取mem_name
				String mem_names = (String) view.findViewById(R.id.ms_uname)
						.getTag();
				// 获取my_icon
				String my_icons = (String) view.findViewById(R.id.ms_time)
						.getTag();

				// Hides the unread badge on the tapped row immediately, before the chat screen
				// opens.
				view.findViewById(R.id.unread_message_num).setVisibility(
						View.GONE);
				Intent intent = new Intent(MessageContacts.this, ChatActivity.class);
				// Intent传参数
				intent.putExtra("listid", listidString);
				intent.putExtra("to_uids", to_uid);
				intent.putExtra("mem_name", mem_names);
				intent.putExtra("user_icon", user_icon);
				intent.putExtra("my_icon", my_icons);
				// 跳转到聊天界面
				startActivity(intent);

			} else {
				// 获取uid
				String user_id = (String) view.findViewById(
						R.id.sousou_item_text_fensi).getTag();
				// In contact rows the uid is stored as the tag of the follower-count text view,
				// while the name and icon come from the uname and icon views.
				String user_name = (String) view.findViewById(
						R.id.sousou_item_text_uname).getTag();
				String user_icon = (String) view.findViewById(
						R.id.sousou_item_image_iacon).getTag();
				// 跳转到聊天界面
				Intent mintent = new Intent(MessageContacts.this, ChatActivity.class)  ;
				mintent.putExtra("user_id", user_id);
				mintent.putExtra("mem_name", user_name);
				mintent.putExtra("user_icon", user_icon);
				startActivity(mintent);
			}
			
		} catch (Exception e) {
			// Any failure reading the row tags is logged, and the tap has no other effect.
			e.printStackTrace();
		}
	}

	/**
	 * Only checks the network; notifyDidRefresh runs in every case, so the refresh indicator
	 * always closes.
	 */
	@Override
	public void onRefresh() {
		if (!NetConnected.HttpTest(MessageContacts.this)) {
			Toast.makeText(MessageContacts.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if(type != 2){
				
			}
		}
		mPullDownView.notifyDidRefresh();
	}

	/**
	 * Like onRefresh, it fetches nothing and always calls notifyDidMore to end the load-more
	 * state.
	 */
	@Override
	public void onMore() {
		if (!NetConnected.HttpTest(MessageContacts.this)) {
			Toast.makeText(MessageContacts.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if(type != 2){
				
			}
		}
		mPullDownView.notifyDidMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is then also passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
