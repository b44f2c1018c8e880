/*
 * Shows a pull-to-refresh list that switches between recent chat conversations and a contact list,
 * loading each on a background thread and handing the result to mUIHandler on the main thread.
 * onActivityCreated starts both loads, and the two tabs only swap the ListView's adapter and set
 * iscontacts, which onRefresh, onMore and onItemClick then read to pick the data set, the loader
 * and the screen to open. The conversation list is paged through the shared page field: onMore
 * advances it before a request, and the handler steps it back when a page comes back empty. The
 * group loaders and MylistAdapter build group rows whose join button opens Qunzu_Add_Activity.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.ChatActivity;
import zqc.zju.MainActivity;
import zqc.zju.MessageContacts2;
import zqc.zju.Qunzu_Add_Activity;
import zqc.zju.adapter.CListBaser;
import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.MessageAdapater;
import zqc.zju.util.MessageInfo;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.myWeiBoInfo;

@SuppressWarnings("deprecation")
public class GroupForAnyOne extends Fragment implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener{

	private PullDownView mPullDownView;
	private ListView listView;
	private ListView listView2;
	private ImageButton messagecontacts_return;
	private ImageView messagecontacts_send;
	private TextView create_group;
	private RelativeLayout all_layout;
	private RelativeLayout message_layout;
	private RelativeLayout contacts_layout;
	private TextView text_message;
	private TextView text_contacts;
	/**
	 * Conversation rows behind adapter; the handlers change this list in place, so the adapter
	 * shows the change after notifyDataSetChanged.
	 */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	/**
	 * Contact rows behind mydaoer, filled in place the same way.
	 */
	private List<UserBena> mylist = new ArrayList<UserBena>();
	private MessageAdapater adapter = null;
	private CListBaser mydaoer = null;
	/**
	 * RequestSeq, count and page are sent as form fields by getRequestData; page is the only one
	 * that changes, reset to 1 by onRefresh, raised by onMore and lowered by the DID_MORE_DATA
	 * case.
	 */
	private int RequestSeq = 5;
	private int count = 20;
	/**
	 * False while the conversation tab is shown and true for contacts; set by the tab clicks and
	 * read by onRefresh, onMore and onItemClick.
	 */
	private boolean iscontacts = false;
	private TextView group_btn_search;
	private EditText group_searchedit;
	/**
	 * Sent as the word field by loadSearchGroupData.
	 */
	private String keyword="";
	private TextView group_image_qres;
	private MylistAdapter adapter_all;
	private List<UserBena> mList;
	private ProgressBar bar_loading;
	/**
	 * Codes for Old_mUIHandler, separate from mUIHandler's codes below, so the number 3 means
	 * LOAD_FRESH_DATA there but NULL in mUIHandler.
	 */
	private final int LOAD_INIT_DATA=1;
	private final int LOAD_MORE_DATA=2;
	private final int LOAD_FRESH_DATA=3 ;
	private  int page=1;
	private int type=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View pView = inflater.inflate(R.layout.message_contacts,
				container, false);
		mPullDownView = (PullDownView) pView
				.findViewById(R.id.myms_lazylist);
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setOnItemClickListener(this);
		listView.setDivider(this.getResources().getDrawable(
				R.drawable.guang_line));

		// Both layout fields are looked up by the same id, so they refer to one view and both tab
		// clicks change that view's background.
		message_layout = (RelativeLayout) pView
				.findViewById(R.id.message_mian_title_relayout);
		contacts_layout = (RelativeLayout) pView
				.findViewById(R.id.message_mian_title_relayout);
		text_message = (TextView) pView.findViewById(R.id.message_list_view);
		text_contacts = (TextView) pView.findViewById(R.id.contacts_list_view);
		messagecontacts_return = (ImageButton) pView
				.findViewById(R.id.messagecontacts_return);
		messagecontacts_return.setOnClickListener(this);
		

		messagecontacts_send = (ImageView) pView
				.findViewById(R.id.messagecontacts_send);
		messagecontacts_send.setOnClickListener(this);

		// Both adapters are built here but only the conversation adapter is attached at first; the
		// contacts tab swaps mydaoer in later.
		adapter = new MessageAdapater(getActivity(), list);
		listView.setAdapter(adapter);

		mydaoer = new CListBaser(getActivity(), mylist);

		return pView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a network only the toast appears; the tab listeners, auto-fetch and initial
		// loads are then not set up.
		if (!NetConnected.HttpTest(getActivity())) {
			Toast.makeText(getActivity(), "网络连接有误。请检查网络",
					Toast.LENGTH_LONG).show();
		}else {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case SCROLL_STATE_IDLE:
						int num = listView.getLastVisiblePosition();
						int count = listView.getCount();
						int s = listView.getFirstVisiblePosition();
						break;
					default:
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			mPullDownView.enableAutoFetchMore(true, 1);
			text_contacts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Switching tabs replaces the adapter, not the rows; mylist is filled by the
					// load started at the end of this method, so contacts appear without a new
					// request.
					message_layout
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.ico_23_off));
					text_message.setTextColor(getResources().getColor(
							R.color.huise));
					text_contacts.setTextColor(Color.WHITE);
					// 加载联系人列表。
					if (!NetConnected.HttpTest(getActivity())) {
						Toast.makeText(getActivity(),
								"网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
					} else {
						// iscontacts changes only when the network check passes, so after a failed
						// check the tab colours have changed while the list and mode stay as
						// before.
						listView.setAdapter(mydaoer);
						iscontacts = true;
					}
				}
			});
			text_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					contacts_layout
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.ico_22_on));
					text_contacts.setTextColor(getResources().getColor(
							R.color.huise));
					text_message.setTextColor(Color.WHITE);

					// 加载聊天会话列表。
					if (!NetConnected.HttpTest(getActivity())) {
						Toast.makeText(getActivity(),
								"网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
					} else {
						listView.setAdapter(adapter);
						iscontacts = false;

					}

				}
			});
			// The two loads run in parallel threads and report under different codes, so they may
			// finish in either order.
			if (!NetConnected.HttpTest(getActivity())) {
				Toast.makeText(getActivity(), "网络连接有误。请检查网络",
						Toast.LENGTH_LONG).show();
			} else {
				loadData(DID_LOAD_DATA);
				loadMsData(CONTACTS_LOAD_DATA);
			}
		}
	}

	


	/*
	 * 此handler 用于接收最近会话消息。
	 */
	private Handler mUIHandler = new Handler()
	{
		// Runs on the thread that created the fragment, since a Handler built without arguments
		// binds to the current Looper, which is why the loader threads post here instead of
		// touching list, mylist or the adapters. Each case updates a data set and then tells
		// mPullDownView which operation finished.
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			switch (msg.what) {
			// Ends a fetch-more with a no-more-content notice and no change to the rows.
			case NULL:
				Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT)
						.show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case DID_LOAD_DATA:
				if (msg.obj != null) {
					List<MessageInfo> strings = (List<MessageInfo>) msg.obj;
					// The initial load only fills an empty list, so if a refresh filled it first,
					// the late initial result is dropped instead of being added twice.
					if (!strings.isEmpty() && list.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidLoad();
				break;
			case DID_FRESH_DATA:
				if (msg.obj != null) {
					List<MessageInfo> strings = (List<MessageInfo>) msg.obj;
					// An empty refresh result keeps the old rows instead of clearing the list.
					if (!strings.isEmpty()) {
						list.removeAll(list);
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case DID_MORE_DATA:
				if (msg.obj != null) {
					List<MessageInfo> strings = (List<MessageInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					} else {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT)
									.show();
						}
						// Undoes the page++ made in onMore, so the next fetch-more asks for the
						// same page again: if page 3 comes back empty, page returns to 2 and the
						// next onMore asks for 3 once more.
						page--;
					}
				}
				mPullDownView.notifyDidMore();
				break;
			case CONTACTS_LOAD_DATA:
				if (msg.obj != null) {
					List<UserBena> list_con = (List<UserBena>) msg.obj;
						// Same guard as the conversation case: initial contacts go only into an
						// empty list.
						if (!list_con.isEmpty() && mylist.isEmpty()) {
							mylist.addAll(list_con);
							mydaoer.notifyDataSetChanged();
						}
					}
				mPullDownView.notifyDidLoad();
				break;
			case CONTACTS_FRESH_DATA:
				if (msg.obj != null) {
					List<UserBena> list_con = (List<UserBena>) msg.obj;
					if (!list_con.isEmpty()) {
						mylist.removeAll(mylist);
						mylist.addAll(list_con);
						mydaoer.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case CONTACTS_MORE_DATA:
				if (msg.obj != null) {
					List<UserBena> list_con = (List<UserBena>) msg.obj;
					if (!list_con.isEmpty()) {
						// The contacts loader always returns the whole merged list, so it replaces
						// the rows instead of being appended.
						mylist.removeAll(mylist);
						mylist.addAll(list_con);
						mydaoer.notifyDataSetChanged();
					}else if (getActivity() != null) {
						Toast.makeText(getActivity(),
								"没有更多内容", Toast.LENGTH_SHORT).show();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Fills mList behind adapter_all and hides bar_loading; case 5 expects a list of group rows
	 * and case 6 a status and message map, the shapes loadSearchGroupData builds.
	 */
	private Handler Old_mUIHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INIT_DATA:
				if (msg.obj != null) {
					ArrayList<UserBena> lists = (ArrayList<UserBena>) msg.obj;
					if (!lists.isEmpty() && mList.isEmpty()) {
						mList.addAll(lists);
						adapter_all.notifyDataSetChanged();
					}
					// The bar is hidden only when a payload arrives, so a null obj leaves it
					// showing.
					bar_loading.setVisibility(View.GONE);
				}
				break;
			case LOAD_FRESH_DATA:
				if (msg.obj != null) {
					ArrayList<UserBena> lists = (ArrayList<UserBena>) msg.obj;
					if (!lists.isEmpty()) {
						mList.removeAll(mList);
						mList.addAll(lists);
						adapter_all.notifyDataSetChanged();
					}
					bar_loading.setVisibility(View.GONE);
				}
				break;
			case 5:
				//群组的搜索
				if (msg.obj != null) {
					ArrayList<UserBena> lists = (ArrayList<UserBena>) msg.obj;
					if (!lists.isEmpty()) {
						mList.removeAll(mList);
						mList.addAll(lists);
						adapter_all.notifyDataSetChanged();
					}
					bar_loading.setVisibility(View.GONE);
				}
				break;
			case 6:
				//错误搜索返回数据
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (!map.isEmpty()) {
						// Shows the server's message text and empties the list, so a failed search
						// leaves no old groups on screen.
						Toast.makeText(getActivity(), map.get("message"), Toast.LENGTH_LONG).show();;
						mList.removeAll(mList);
						adapter_all.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * mUIHandler's codes; each loader is handed the code to post, so one loader serves the
	 * initial, refresh and more cases.
	 */
	private static final int NULL = 3;
	private static final int DID_LOAD_DATA = 8;
	private static final int DID_FRESH_DATA = 9;
	private static final int DID_MORE_DATA = 10;
	private static final int CONTACTS_LOAD_DATA = 11;
	private static final int CONTACTS_FRESH_DATA = 12;
	private static final int CONTACTS_MORE_DATA = 13;
	private boolean IFCANCEL = true;

	/**
	 * Fetches two contact lists from URL ids 28 and 29 on a background thread, merges them and
	 * posts the result under what. An exception is only printed, and then nothing is posted and
	 * mPullDownView is not notified for that request.
	 */
	private void loadMsData(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<UserBena> list1 = getUSerbean(getContactsData(28));
					List<UserBena> list2 = getUSerbean(getContactsData(29));
					// Drops from list2 each user whose trimmed uid matches one in list1: with
					// list1 uids [a, b] and list2 [b, c], b is removed from list2, leaving [c].
					for (int j = 0; j < list1.size(); j++) {
						for (int i = 0; i < list2.size(); i++) {
							if (list1.get(j).getUid().trim()
									.equals(list2.get(i).getUid().trim())) {
								list2.remove(i);
							}
						}
					}
					// The remaining users go after list1's, so the example ends as [a, b, c] with
					// list1's entries first.
					for (int z = 0; z < list2.size(); z++) {
						list1.add(list2.get(z));
					}

					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = list1;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	};

	private void loadData(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Network request and parsing run off the main thread; setMessageList returns a
				// new list even on failure, so the handler gets a non-null obj.
				List<MessageInfo> list = setMessageList();
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = list;
				msg.sendToTarget();
			}
		}).start();
	}

	/*
	 * 用于获取会话列表信息
	 * 此方法用于从服务器哪儿获取一个JSON数据。。作为最近聊天列表
	 */
	private String getRequestData() {
		// URL id 94 is resolved through GetRealURL; page is read here on the loader thread after
		// onMore or onRefresh has set it.
		AppData appData = (AppData) getActivity().getApplicationContext();
		String urlString = GetRealURL.getRealUrl(appData, 94);
		appData.getUid();
		String line ="&RequestSeq=" + RequestSeq
		+ "&count=" + count+"&page="+page;
		String allData = PostUtil.sendPost(urlString, line);
		return allData;

	}

	/**
	 * POSTs an empty body to the URL for search_id and returns the raw response text.
	 */
	private String getContactsData(int search_id) {
		AppData appData = (AppData) getActivity().getApplicationContext();
		String url = GetRealURL.getRealUrl(appData, search_id);
		String line = "";
		String allData = PostUtil.sendPost(url, line);
		return allData;

	}

	/**
	 * Parses a JSON array of users; blank input gives an empty list.
	 */
	public List<UserBena> getUSerbean(String ser) {
		List<UserBena> bean = new ArrayList<UserBena>();
		boolean notBlank = StringUtils.isNotBlank(ser);
		try {
			if (notBlank) {
				JSONArray json = new JSONArray(ser.toString());
				// Each item needs uid, uname, sex, avatar_small, count_info and follow_state, and
				// org.json throws when one is missing, so the catch returns the users parsed
				// before that item: if items 0 and 1 are complete and item 2 lacks sex, two users
				// come back.
				for (int i = 0; i <= json.length() - 1; i++) {
					UserBena be = new UserBena();
					JSONObject item = json.getJSONObject(i);
					be.setUid(item.getString("uid"));
					be.setuNmae(item.getString("uname"));
					be.setSex(item.getString("sex"));
					be.setuIcon(item.getString("avatar_small"));
					JSONObject ite = item.getJSONObject("count_info");
					be.setuFensi(ite.getString("follower_count"));
					be.setuGuanzhu(ite.getString("following_count"));
					be.setuWeibo(ite.getString("feed_count"));
					be.setuIFguanzhu(item.getJSONObject("follow_state")
							.getString("following"));
					bean.add(be);
				}
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public List<MessageInfo> setMessageList() {
		String allData = getRequestData();
	    List<MessageInfo> list = new ArrayList<MessageInfo>();
		boolean notBlank = StringUtils.isNotBlank(allData);
		if (notBlank&&allData.length()!=0) {
			try {
				JSONArray json = new JSONArray(allData.toString());
				
				// A parse failure leaves the entries already added, so a partial list is returned.
				for (int i = 0; i <= json.length() - 1; i++) {
					JSONObject item = json.getJSONObject(i);
					MessageInfo infos = MessageInfo.setMessageInfoAll(item);
					list.add(infos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// 在后台线程中调用，需切回主线程显示提示
			final Activity activity = getActivity();
			// getActivity() returns null once the fragment is detached, and the toast is then
			// skipped.
			if (activity != null) activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "你还没有聊天记录", Toast.LENGTH_LONG).show();
				}
			});
		}

			return list;
	}

	/**
	 * Same parsing shape as getUSerbean for myWeiBoInfo items: blank input gives an empty list and
	 * a failing item leaves the items before it.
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
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads all groups from URL id 193 on a background thread and posts them to mUIHandler under
	 * code; UserBena is reused so that uid holds the group id, uNmae the title, uGuanzhu the
	 * count, head the tag, uWeibo the content and isJoin the join state.
	 */
	private void loadAllOfGroupData(final int code) {
		bar_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getActivity()
						.getApplicationContext();
				String url = GetRealURL.getRealUrl(appData,
						193);
				String pe = "";
				String gonggao="";
				String count="";
				String id="";
				String title="";
				String logo="";
				String is_join="";
				String allData = PostUtil.sendPost(url, pe);
				ArrayList<UserBena> lists= new ArrayList<UserBena>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							UserBena bean=new UserBena();
							JSONObject item = array.getJSONObject(i);
							// Every key is optional here; a missing key leaves that UserBena field
							// unset, unlike getUSerbean, which stops at a missing key.
							if(item.has("id")){
								id=item.getString("id");
								bean.setUid(id);
							}
							if(item.has("title")){
								title=item.getString("title");
								bean.setuNmae(title);
							}
							if(item.has("count")){
								count=item.getString("count");
								bean.setuGuanzhu(count);
							}
							if(item.has("tag")){
								gonggao=item.getString("tag");
								bean.setHead(gonggao);
							}
							if(item.has("content")){
								String content;
								content=item.getString("content");
								bean.setuWeibo(content);
							}
							if(item.has("logo")){
								logo=item.getString("logo");
								// The logo is a path under the site root, so the root is put in
								// front to give BitmapManager a full URL.
								bean.setuIcon("http://www.campus-app.example/"+logo);
							}
							if(item.has("is_join")){
								is_join=item.getString("is_join");
								bean.setIsJoin(is_join);
							}
							lists.add(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message is sent after the try, so a parse error still posts the rows added
				// before it.
				Message msg = mUIHandler
						.obtainMessage(code);
				msg.obj = lists;
				msg.sendToTarget();
				
				// quit is called before loop, so loop returns at once and the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Searches groups through the same endpoint as loadAllOfGroupData, narrowed by the word field,
	 * and posts under code 5 or 6.
	 */
	private void loadSearchGroupData(){
		bar_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getActivity()
						.getApplicationContext();
				String url = GetRealURL.getRealUrl(appData,
						193);
				String pe = "&word="+keyword;
				String gonggao="";
				String count="";
				String id="";
				String title="";
				String logo="";
				String is_join="";
				String allData = PostUtil.sendPost(url, pe);
				ArrayList<UserBena> lists= new ArrayList<UserBena>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray array = new JSONArray(allData);
						for (int i = 0; i < array.length(); i++) {
							UserBena bean=new UserBena();
							JSONObject item = array.getJSONObject(i);
							if(item.has("id")){
								id=item.getString("id");
								bean.setUid(id);
							}
							if(item.has("title")){
								title=item.getString("title");
								bean.setuNmae(title);
							}
							if(item.has("count")){
								count=item.getString("count");
								bean.setuGuanzhu(count);
							}
							if(item.has("tag")){
								gonggao=item.getString("tag");
								bean.setHead(gonggao);
							}
							if(item.has("content")){
								String content;
								content=item.getString("content");
								bean.setuWeibo(content);
							}
							if(item.has("logo")){
								logo=item.getString("logo");
								bean.setuIcon("http://www.campus-app.example/"+logo);
							}
							if(item.has("is_join")){
								is_join=item.getString("is_join");
								bean.setIsJoin(is_join);
							}
							lists.add(bean);
						}
						// Posted only after every item has parsed; unlike loadAllOfGroupData, a
						// failure posts no rows.
						Message msg = mUIHandler
								.obtainMessage(5);
						msg.obj = lists;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not a JSON array is read as an object with optional
						// status and message and posted under code 6; if that also fails, or the
						// response is blank, nothing is posted.
						HashMap<String, String> map = new HashMap<String, String>();
						
						JSONObject item;
						try {
							item = new JSONObject(allData);
							
						String status;
						String message;
						   if(item.has("status")){
								status=item.getString("status");
								map.put("status", status);
							}
							if(item.has("message")){
								message=item.getString("message");
								map.put("message", message);
							}
							Message msg = mUIHandler
									.obtainMessage(6);
							msg.obj = map;
							msg.sendToTarget();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Passes the group id, name, tag text, member count and icon to Qunzu_Add_Activity; the result
	 * for request code 7 is only forwarded to super in onActivityResult.
	 */
	private void addUserToOrg(final UserBena bean){
		Intent add = new Intent(getActivity(),Qunzu_Add_Activity.class);
		add.putExtra("org_id", bean.getUid());
		add.putExtra("name", bean.getuNmae());
		add.putExtra("gonggao", bean.getHead());
		add.putExtra("count", bean.getuGuanzhu());
		add.putExtra("icon", bean.getuIcon());
		startActivityForResult(add,7);
		getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messagecontacts_return:
			// The host must be a MainActivity, or this cast throws.
			MainActivity ac = (MainActivity) getActivity();
			ac.showLeft();
			break;
		case R.id.messagecontacts_send:
			Intent mIntent = new Intent(getActivity(), MessageContacts2.class);
			startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
		
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent,final View view,
			int position, long id) {
		try {
			// Conversation rows carry their data as view tags set by the row adapter: the
			// recipient uid list on ms_content, the icons, the list id on the row itself. The
			// unread badge is hidden before ChatActivity opens.
			if (!iscontacts) {
				ArrayList<String> to_uid = (ArrayList<String>) view
						.findViewById(R.id.ms_content).getTag();
				String user_icon = (String) view.findViewById(
						R.id.msimage_icon).getTag();
				String listidString = view.getTag().toString();
				String mem_names = (String) view.findViewById(R.id.ms_uname)
						.getTag();
				String my_icons = (String) view.findViewById(R.id.ms_time)
						.getTag();
				view.findViewById(R.id.unread_message_num).setVisibility(
						View.GONE);

				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("listid", listidString);
				intent.putExtra("to_uids", to_uid);
				intent.putExtra("mem_name", mem_names);
				intent.putExtra("user_icon", user_icon);
				intent.putExtra("my_icon", my_icons);
				startActivity(intent);

			} else {
				// Contact rows pass one user id instead of listid and to_uids.
				String user_id = (String) view.findViewById(
						R.id.sousou_item_text_fensi)
						.getTag();
				String user_name = (String) view.findViewById(
						R.id.sousou_item_text_uname)
						.getTag();
				String user_icon = (String) view
						.findViewById(R.id.sousou_item_image_iacon)
						.getTag();
				Intent mintent = new Intent(getActivity(),
						ChatActivity.class);
				mintent.putExtra("user_id", user_id);
				mintent.putExtra("mem_name", user_name);
				mintent.putExtra("user_icon", user_icon);
				startActivity(mintent);
			}
			
		} catch (Exception e) {
			// A missing or wrongly typed tag throws and lands here, so the click then opens
			// nothing.
			e.printStackTrace();
		}
	}
	@Override
	public void onRefresh() {
		if (!NetConnected.HttpTest(getActivity())) {
			Toast.makeText(getActivity(), "网络连接有误。请检查网络",
					Toast.LENGTH_LONG).show();
			// The pull view is still told the refresh finished, even though nothing was loaded.
			mPullDownView.notifyDidRefresh();
		} else {
			// page is reset in both modes, though only the conversation request sends it.
			page = 1;
			// 此时判断是 最近会话列表还是 联系人列表
			if (!iscontacts) {
				loadData(DID_FRESH_DATA);
			} else {
				loadMsData(CONTACTS_FRESH_DATA);
			}
		}
	
	}
	@Override
	public void onMore() {
		// 加载更多
		if (!NetConnected.HttpTest(getActivity())) {
			Toast.makeText(getActivity(), "网络连接有误。请检查网络",
					Toast.LENGTH_LONG).show();
			mPullDownView.notifyDidMore();
		} else {
			if (!iscontacts) {
				// Advanced before the request; the handler rolls it back if the page comes back empty.
				// Only the message list is paged.
				page++;
				loadData(DID_MORE_DATA);
			} else {
				loadMsData(CONTACTS_MORE_DATA);
			}
		}
	}

	/**
	 * Binds group rows from the list it was given, without copying, to item_qunzu_layout and sends
	 * each row's join button to addUserToOrg.
	 */
	private class MylistAdapter extends BaseAdapter {
		private List<UserBena> list;
		Activity context;

		public MylistAdapter(Activity context, List<UserBena> list){
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated only when no recycled view is offered; the holder kept in the
			// view's tag saves repeating the lookups.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_qunzu_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.shetuan_name = (TextView) convertView
						.findViewById(R.id.shetuan_name);
				viewHolder.shetuan_count = (TextView) convertView
						.findViewById(R.id.sehtuan_count);
				viewHolder.shetuan_gonggao = (TextView) convertView
						.findViewById(R.id.shetuan_gonggao);
				viewHolder.shetuan_icon = (ImageView) convertView
						.findViewById(R.id.shetuan_icon);
				viewHolder.qunzu_add_bt = (Button) convertView
						.findViewById(R.id.qunzu_add_bt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final UserBena bean = list.get(position);
			viewHolder.shetuan_name.setText(bean.getuNmae().trim());
			// The group id rides on the name view's tag.
			viewHolder.shetuan_name.setTag(bean.getUid().trim());
			viewHolder.shetuan_count.setText(bean.getuGuanzhu().trim());
			viewHolder.shetuan_gonggao.setText(bean.getHead().trim());
			viewHolder.shetuan_gonggao.setVisibility(View.VISIBLE);
			// The icon is loaded only for a non-blank URL; otherwise the image view keeps what it
			// showed before.
			if (StringUtils.isNotBlank(bean.getuIcon())) {
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap(bean.getuIcon(), viewHolder.shetuan_icon, 6);
			}

			String is_join = bean.getIsJoin();
			
			Log.i("app.debug", "is jion is "+is_join);
			// "0" offers to apply to join, "1" shows joined and "2" shows the request as pending,
			// both with the button disabled; any other value leaves the button as it was.
			if (is_join.equals("0")) {
				viewHolder.qunzu_add_bt.setText("申请加入");
			}else if(is_join.equals("1")){
				viewHolder.qunzu_add_bt.setText("已加入");
				viewHolder.qunzu_add_bt.setEnabled(false);
			}else if(is_join.equals("2")){
				viewHolder.qunzu_add_bt.setText("申请中...");
				viewHolder.qunzu_add_bt.setEnabled(false);
			}

			// A listener is set on each bind and captures this row's bean, so a recycled view
			// opens the group it now shows.
			viewHolder.qunzu_add_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addUserToOrg(bean);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView shetuan_name;
			TextView shetuan_count;
			TextView shetuan_gonggao;
			ImageView shetuan_icon;
			Button qunzu_add_bt;

		}

	}
}
