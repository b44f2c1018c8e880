/*
 * Shows a chat conversation with one or more recipients, loads its messages and sends new ones by
 * HTTP POST, and offers a paged emoji panel that inserts faces into the input field. Network calls
 * run on plain background threads (loadData, mSentMessage, getMyimg), and each posts its result to
 * mUIHandler under a what code. The handler then updates chatEntityList and notifies the
 * ChatAdapter on the main thread. A broadcast receiver registered in onCreate triggers reloads and
 * is removed in finish. showSmilyAlertDialog builds the emoji pages from sp_list, which the face
 * buttons fill from one of two SmilyParse instances, and IFSUPER records which one so a chosen
 * face is compiled by the matching parser.
 */
package zqc.zju;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import zqc.zju.adapter.ChatAdapter;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.util.ChatEntity;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class ChatActivity extends Activity {
	/**
	 * Recipient ids sent as repeated "to" parameters; holds just user_id when that extra is
	 * present, otherwise the "to_uids" extra list, which is null if the intent carried neither.
	 */
	private ArrayList<String> to_uids;
	private String chatUname;
	private String user_icon;
	private String my_icon;
	private String user_id;
	/**
	 * Set together with msg_param by getRequestData on every conversation load, to the last URL
	 * and POST body used.
	 */
	private String msg_url;  //会话请求做缓存
	private String msg_param; //会话请求参数做缓存
	/**
	 * Parsed from the "since_id" field of each conversation response in setChatList.
	 */
	private int msg_since_id;  //会话起始id做缓存
	ListView chatListView;
	private ChatAdapter adapter;
	/**
	 * Backing list shared with the ChatAdapter; it is changed only inside mUIHandler, on the main
	 * thread, and each change is followed by notifyDataSetChanged.
	 */
	public List<ChatEntity> chatEntityList = new ArrayList<ChatEntity>();
	EditText et_input;
	private Bitmap photo;
	/**
	 * Conversation id posted as list_id when loading; when it is null a successful send appends a
	 * local entry instead of reloading from the server.
	 */
	private String listid=null;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private SmilyParse sp;
	private SmilyParse sp2;
	private ViewPager viewPager;
	private GridView face_gView1; 
	private GridView face_gView2; 
	private GridView face_gView3; 
	private GridView face_gView4; 
	private GridView face_gView5; 
	/**
	 * Faces for the current emoji set, sliced into pages of 24 (0-23, 24-47, 48-71, 72-95, then 96
	 * to the end).
	 */
	private List<Map<String, ?>> sp_list; //表情列表
	private ArrayList<GridView> grids; //表情分组
	private ImageView page0,page1,page2,page3,page4; //页面浏览控件
	private LinearLayout page_select;
	private LinearLayout page_checker;
	private String chatContent;  //输入的文字
	/**
	 * The three what codes let the single mUIHandler tell the results of the three background
	 * tasks apart.
	 */
	private static final int CHAT_LOAD_DATA = 10;  //加载会话数据的事件
	private static final int SENT_RESULT_DATA = 11;  //发送结果的事件
	private static final int GET_MY_IMG_DATA = 12;  //获取自己头像的事件
	
	private final String TAG = "ChatActivity";
	/**
	 * Chooses which parser, sp or sp2, turns a clicked face's text into display text; set by the
	 * face buttons before sp_list is swapped.
	 */
	private boolean IFSUPER = false; //是否是超级表情
	private MyBroadcastReceiver br;  //注册的广播
	private TextView classical_face;
	private TextView super_face;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		
		listid=getIntent().getStringExtra("listid");
		chatUname=getIntent().getStringExtra("mem_name");
		user_icon = getIntent().getStringExtra("user_icon");
		my_icon =getIntent().getStringExtra("my_icon");
		user_id = getIntent().getStringExtra("user_id");
		to_uids =  new ArrayList<String>();
		// A single user_id takes priority, so a conversation opened with both extras sends to that
		// one user only.
		if(user_id != null)
		   to_uids.add(user_id);
		else
		  to_uids =getIntent().getStringArrayListExtra("to_uids");
		//获取相关控件
		viewPager= (ViewPager) findViewById(R.id.chat_viewpager);
		page_select = (LinearLayout)findViewById(R.id.chat_page_select);
		page0 = (ImageView)findViewById(R.id.chat_page0_select);
		page1 = (ImageView)findViewById(R.id.chat_page1_select);
		page2 = (ImageView)findViewById(R.id.chat_page2_select);
		page3 = (ImageView)findViewById(R.id.chat_page3_select);
		page4 = (ImageView)findViewById(R.id.chat_page4_select);
		page_checker = (LinearLayout)findViewById(R.id.page_checker);
		classical_face = (TextView)findViewById(R.id.classical_face);
		super_face = (TextView)findViewById(R.id.super_face);
		sp = new SmilyParse(this);
		sp2 = new SmilyParse(this,0);   //超级表情分类0
		
		ImageView avatar_iv = (ImageView) findViewById(R.id.chat_top_avatar);
		setAsyncIcon(user_icon,avatar_iv);
		TextView nick_tv = (TextView) findViewById(R.id.chat_top_nick);
		nick_tv.setText(chatUname);
		adapter= new ChatAdapter(ChatActivity.this, chatEntityList);
		chatListView=(ListView)findViewById(R.id.lv_chat);
		chatListView.setDividerHeight(10);//分割线高度
		chatListView.setAdapter(adapter);
		et_input=(EditText)findViewById(R.id.et_input);
		
		et_input.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Tapping the input closes the emoji panel so the keyboard and the panel do not
				// both show.
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				page_checker.setVisibility(View.GONE);
			}
		});
		
		//点击返回按钮
		findViewById(R.id.chate_top_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChatActivity.this.finish();
			}
	    });
		//点击发送按钮
		findViewById(R.id.ib_send).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				try 
				{
					chatContent=et_input.getText().toString();
					et_input.setText("");
					// The field is cleared before this check, so rejected text is not kept; a null
					// recipient list or a missing name is rejected with the same empty-content
					// message.
					if(to_uids == null||chatUname==null||StringUtils.isBlank(chatContent)){
						Toast.makeText(ChatActivity.this, "内容为空，请输入", Toast.LENGTH_LONG).show();
					}else{
					  Log.i(TAG, "sent the Message!!!"+ listid);
					  // chatContent stays set after this call, because the background send and
					  // editChatEntity both read it later.
					  mSentMessage(SENT_RESULT_DATA);
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		//点击表情
		findViewById(R.id.iv_image_face).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The face button always reopens the classic set, whatever tab was last chosen.
				IFSUPER = false;
				sp_list = sp.getData();
				viewPager.setVisibility(View.VISIBLE);
				page_select.setVisibility(View.VISIBLE);
				showSmilyAlertDialog();
				page_checker.setVisibility(View.VISIBLE);
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can be null when no view holds focus, so the keyboard is hidden
				// only when there is a window token to use.
				if (ChatActivity.this.getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(ChatActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		});
		// 点击传统表情
		classical_face.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				classical_face.setBackgroundResource(R.drawable.textview_item_bg_2);
				super_face.setBackgroundResource(R.drawable.textview_item_bg);
				IFSUPER = false;
				sp_list = sp.getData();
				showSmilyAlertDialog();
			}
		});
		// 点击超级表情
		super_face.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				classical_face.setBackgroundResource(R.drawable.textview_item_bg);
				super_face.setBackgroundResource(R.drawable.textview_item_bg_2);
				IFSUPER = true;
				sp_list = sp2.getData();
				showSmilyAlertDialog();
			}
		});
		//点击图片
		findViewById(R.id.iv_tupian).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				
			}
		});
		
		// When the connectivity test fails nothing is loaded, but the receiver below is still
		// registered, so a later broadcast can still trigger a load.
		if(!NetConnected.HttpTest(ChatActivity.this)){   //网络访问失败的情况
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			loadData(CHAT_LOAD_DATA);
			// Own avatar is fetched only when the caller did not pass one; it is needed for
			// entries appended locally after a send.
			if(my_icon==null)
			  getMyimg(GET_MY_IMG_DATA);
		}
		//注册自定义广播内容
		IntentFilter myIntentFilter = new IntentFilter();  
        // Any broadcast with this action, not carrying a non-blank "reset" extra, makes
        // MyBroadcastReceiver reload the conversation.
        myIntentFilter.addAction("zqc.zju.unread"); 
        br = new MyBroadcastReceiver();
        registerReceiver(br, myIntentFilter);
        // Registers this activity with ManageActivity under the key "ChatActivity".
        ManageActivity.addActiviy("ChatActivity",this);  //加入activity管理
	}
	private String getRequestData(){
		// Runs on a background thread via setChatList; returns the raw response body, and caches
		// the URL and parameters in msg_url and msg_param.
		String allData = "";
		AppData uid = (AppData)getApplicationContext();
		String Urlmessage=GetRealURL.getRealUrl(uid,95);
		String post_param="&list_id="+listid;
		allData=PostUtil.sendPost(Urlmessage, post_param);
		msg_url = Urlmessage;
		msg_param = post_param;
		return allData;
	}
	private String getRequestDetail(){
		// Builds one "to" pair per recipient and then the URL-encoded text; for recipients
		// ["7","9"] and content "hi" the body is "&to=7&to=9&content=hi". If encoding or the post
		// throws, the error is logged and an empty string is returned.
		AppData appData = (AppData)getApplicationContext();
		String Urldetail=GetRealURL.getRealUrl(appData, 96);
		String post_detail_param = "";
		String allData="";
		for(int i=0; i<to_uids.size();i++ ){
			post_detail_param += "&to="+to_uids.get(i);
		}
		try {
			post_detail_param += "&content="+URLEncoder.encode(chatContent, "UTF-8");
			allData=PostUtil.sendPost(Urldetail, post_detail_param);
		} catch (Exception e) {
			Log.i(TAG, "error in getRequestDetail " + e);
			e.printStackTrace();
		}
		return allData;
	}
	
//加载会话详情
	public List<ChatEntity> setChatList(){
		// Loads the conversation and turns it into entities; a blank response yields an empty
		// list, which the handler ignores, so messages already on screen stay.
		String allData = getRequestData();
		List<ChatEntity> list1= new ArrayList<ChatEntity>();
		if(StringUtils.isNotBlank(allData)){	
			try{
				JSONObject json = new JSONObject(allData.toString());
				JSONArray item_arr = json.getJSONArray("data");
				
				// Since_id and count come back as strings, so they are parsed; a non-numeric value
				// throws and is caught below.
				msg_since_id = Integer.parseInt(json.getString("since_id"));  //数据更新坐标
				// The loop follows the response's "count" field, not the array length; count "3"
				// reads items 0, 1 and 2. If an item fails, the entries parsed so far are kept.
				for(int i=0;i<=Integer.parseInt(json.getString("count"))-1;i++)
				{
					ChatEntity infos = ChatEntity.setChatInfoAll(item_arr.getJSONObject(i));
					list1.add(infos);
				}
			}catch(Exception e){
				Log.i(TAG, "ChatActivity :" + e.toString());
				e.printStackTrace();
			}
		}
		// The parsed order is reversed before display, so the list shows entries in the opposite
		// order to the response array.
		Collections.reverse(list1);
		return list1;
	}
	/**
	 * Fetches on a new thread and hands the list to mUIHandler, because the ListView may only be
	 * touched on the main thread.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ChatEntity> list =  setChatList();
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = list;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Created in a field initializer, so it binds to the main thread's looper; every UI update
	 * from the worker threads passes through here.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHAT_LOAD_DATA:
                 if(msg.obj != null){
			       List<ChatEntity> entities = (List<ChatEntity>) msg.obj;
                   // An empty result leaves the current messages in place instead of clearing the
                   // screen.
                   if(!entities.isEmpty()){
                       chatEntityList.clear();
                       chatEntityList.addAll(entities);
     			       adapter.notifyDataSetChanged();
                   }
			 }
				break;
		    case SENT_RESULT_DATA:
				if(msg.obj != null){
				String[] sen_res = (String[]) msg.obj;
			    // Only a status of "1" (after trimming) counts as success; any other status or a
			    // missing status just shows the toast.
			    if(sen_res[0] != null && sen_res[0].trim().equals("1")){
			       // With no conversation id there is nothing to reload, so a local entry built
			       // from chatContent and my_icon is appended; otherwise the full conversation is
			       // fetched again.
			       if(listid == null ){
			          chatEntityList.add(editChatEntity());
			          adapter.notifyDataSetChanged();
			       }else
			          loadData(CHAT_LOAD_DATA);
			    }
		        // The toast shows the server's "data" text for both success and failure.
		        Toast.makeText(ChatActivity.this, sen_res[1], Toast.LENGTH_LONG).show();
				}
				break;
		    case GET_MY_IMG_DATA:
			 if(msg.obj != null){
				my_icon = (String) msg.obj;
			 }
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posts the message on a new thread and sends a two-slot array to the handler: status in slot
	 * 0, message text in slot 1; a key missing from the response leaves its slot null.
	 */
	private void mSentMessage(final int what) {
		new Thread(new Runnable() {
		         @Override
		         public void run() {
				     String result =getRequestDetail();
				     String[] resultArr = new String[2];
				     try {
					     // If the response is not valid JSON, which includes the empty string
					     // returned on failure, the exception is logged and no message reaches the
					     // handler, so the user gets no toast.
					     JSONObject resultjson = new JSONObject(result.toString());
					     if (resultjson.has("status")) { //成功或失败
							resultArr[0] = resultjson.getString("status");
					     }
					     if (resultjson.has("data")) { //返回的提示信息
							resultArr[1] = resultjson.getString("data");
				         }
					    Message msg = mUIHandler.obtainMessage(what);
					    msg.obj = resultArr;
					    msg.sendToTarget();
				     } catch (Exception e) {
					     Log.i(TAG, "error in mSentMessag " + e);
					     e.printStackTrace();
				     }
		         }
		    }).start();
	}
	
	//从网络上异步读取图片
	private void setAsyncIcon(String icon,ImageView ms_Icon){
	   final ImageView ms_Ic = ms_Icon;
	   // Loads the bitmap for the icon URL into the given view through BitmapManager.
	   BitmapManager bmpManager = new BitmapManager();
	   bmpManager.loadBitmap(icon, ms_Ic,6);
    }
	private String getMyIcon() {
		// Runs on a background thread via getMyimg; posts the current user's id and reads
		// "avatar_small" from the JSON reply, returning null when the reply is blank or the field
		// cannot be read.
		String myuid = AppData.glob.getUid();
		String url = GetRealURL.getRealUrl((AppData)getApplicationContext(),21);
		String params = "&user_id=" + myuid;
		String allData=PostUtil.sendPost(url, params);
		String myIcon_w = null;
		if(StringUtils.isNotBlank(allData)){	
			try{
				myIcon_w = (new JSONObject(allData.toString())).getString("avatar_small");
			}catch(Exception e){
				Log.i(TAG, "get_my_icon :" + e.toString());
				e.printStackTrace();
			}
		}
		Log.i(TAG, "get_my_icon :" + myIcon_w);
		return myIcon_w;
	}
	/**
	 * Sends the avatar URL to mUIHandler, which stores it in my_icon only when it is non-null.
	 */
	private void getMyimg(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String myimg = getMyIcon();
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = myimg;
				msg.sendToTarget();
			}
		}).start();
	}

	private ChatEntity editChatEntity()
	{
		ChatEntity chatEntity_w;
		// Builds an entry for the message just sent, for the case where there is no listid to
		// reload from.
		Date cerentDate=new Date(); 
		String time_w = Long.toString(cerentDate.getTime());//获取当前时间
		Log.i(TAG, "time_w " + time_w);
		if(time_w != null){
			// Drops the last three digits of the millisecond clock to get seconds, e.g.
			// "1000000000123" becomes "1000000000".
			time_w=time_w.substring(0,(time_w.length()-3));
		}
		chatEntity_w = new ChatEntity(null, my_icon, chatContent, time_w , false);  //自己发的信息接收值为假
		return chatEntity_w;
	}
	/**
	 * The back key reaches finish twice (once directly in onKeyDown, then again through the
	 * default back handling), so the second unregister throws "Receiver not registered"; that case
	 * is swallowed, and any other IllegalArgumentException is rethrown.
	 */
	@Override
	public void finish() {
		//注意在finish之前移除广播接收器
		 try {
           unregisterReceiver(br); 
         } catch (IllegalArgumentException e) {
           if (e.getMessage().contains("Receiver not registered")) {   
           } else {
              throw e;
            }
         }
        super.finish();
	}
	
	//表情选择对话框
	public void showSmilyAlertDialog() 
	{
		// Rebuilds all five pages and a new pager adapter each time the face button or a face tab
		// is pressed, so switching sets replaces the old grids.
		LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
		grids = new ArrayList<GridView>();
		//根据xml生产GridView对象
		face_gView1 = (GridView) inflater.inflate(R.layout.face_grid1, null);
		// Only the first page gets its adapter here, and sp_list must hold at least 24 entries for
		// this slice.
		final SimpleAdapter simpleAdapter = new SimpleAdapter(this, 
												sp_list.subList(0,24), R.layout.smiley_menu_item, new String[] { 
												"icon", "text" }, new int[] {
												R.id.smiley_icon, R.id.smiley_text });
		face_gView1.setAdapter(simpleAdapter);
		//添加GridView项的点击事件
		face_gView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				// The clicked item's "text" is compiled by the parser of the active set, so
				// classic and super faces render from different sources.
				String text = (String) ((HashMap<String, Object>) simpleAdapter.getItem(arg2)).get("text");
				CharSequence spanned;
				if(!IFSUPER)
					spanned = sp.compileStringToDisply(text);
				else
					spanned = sp2.compileStringToDisply(text);

				// The face goes in at the cursor when the selection ends before the last
				// character; otherwise, and when there is no cursor (start is -1), it is appended.
				// With "ab" and the cursor after "a", start 1 and end 1 < 2, so it is inserted at
				// 1.
				Editable editAble = et_input.getEditableText();
				// 获取EditText的当前光标位置
				int start = et_input.getSelectionStart();
				// 获取EditText的当前光标终点
				int end = et_input.getSelectionEnd();
				// 这里判断光标位置,其中edit.length()获取EditText的字数
				if ((start >= 0) && (end < et_input.length())) 
				{
					// 将表情添加到EditText中光标所在位置
					editAble.insert(start, spanned);
				} 
				// 否则将表情添加到文字的最后
				else 
				{
					editAble.append(spanned);
				}
			}
		});
		grids.add(face_gView1);
		
		// Pages two to five are left empty here; GuidePageChangeListener gives each its adapter
		// when that page is first selected.
		face_gView2 = (GridView) inflater.inflate(R.layout.face_grid2, null);
		grids.add(face_gView2);
		
		face_gView3 = (GridView) inflater.inflate(R.layout.face_grid3, null);
		grids.add(face_gView3);
		
		face_gView4 = (GridView) inflater.inflate(R.layout.face_grid4, null);
		grids.add(face_gView4);
		
		face_gView5 = (GridView) inflater.inflate(R.layout.face_grid5, null);
		grids.add(face_gView5);
		
		System.out.println("GridView的长度 = " + grids.size());
		// Serves the grids list directly: each page's view is its own key, hence the identity
		// check in isViewFromObject.
		PagerAdapter mPagerAdapter = new PagerAdapter() 
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) 
			{
				return arg0 == arg1;
			}

			@Override
			public int getCount() 
			{
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			// Adds the prebuilt grid for the position to the pager and returns it as that page's
			// key.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		//设置适配器
		viewPager.setAdapter(mPagerAdapter);
		//设置页面浏览情况
		page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
		// Together with the line above, resets the indicator to the first page, where a freshly
		// set adapter starts.
		page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		// Page changes drive both the indicator dots and the lazy creation of the later page
		// adapters.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	/**
	 * Only onPageSelected does real work; the scroll callbacks just print to standard output.
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener 
	{
		@Override
		public void onPageScrollStateChanged(int arg0) 
		{
			System.out.println("页面滚动" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{
			System.out.println("换页了" + arg0);
		}

		@Override
		public void onPageSelected(int arg0) 
		{
			// Each case marks its own dot as focused and the other four as unfocused; pages 1 to 4
			// also set that page's grid adapter and click listener, and do so again on every
			// visit.
			switch (arg0) 
			{
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				
				List<HashMap<String, Object>> data_list1 = new ArrayList<HashMap<String, Object>>();
				// Page 1 shows faces 24 to 47 of the current sp_list.
				final SimpleAdapter simpleAdapter2 = new SimpleAdapter(ChatActivity.this, 
														sp_list.subList(24,48), R.layout.smiley_menu_item, new String[] { 
														"icon", "text" }, new int[] {
														R.id.smiley_icon, R.id.smiley_text });
				face_gView2.setAdapter(simpleAdapter2);
				//添加GridView项的点击事件
				face_gView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
					{
						String text = (String) ((HashMap<String, Object>) simpleAdapter2.getItem(arg2)).get("text");
						CharSequence spanned;
						if(!IFSUPER)
							spanned = sp.compileStringToDisply(text);
						else
							spanned = sp2.compileStringToDisply(text);

						Editable editAble = et_input.getEditableText();
						// 获取EditText的当前光标位置
						int start = et_input.getSelectionStart();
						// 获取EditText的当前光标终点
						int end = et_input.getSelectionEnd();
						// 这里判断光标位置,其中edit.length()获取EditText的字数
						if ((start >= 0) && (end < et_input.length())) 
						{
							// 将表情添加到EditText中光标所在位置
							editAble.insert(start, spanned);
						} 
						// 否则将表情添加到文字的最后
						else 
						{
							editAble.append(spanned);
						}
					}
				});
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				
				List<HashMap<String, Object>> data_list2 = new ArrayList<HashMap<String, Object>>();
				// Page 2 shows faces 48 to 71.
				final SimpleAdapter simpleAdapter3 = new SimpleAdapter(ChatActivity.this, 
														sp_list.subList(48,72), R.layout.smiley_menu_item, new String[] { 
														"icon", "text" }, new int[] {
														R.id.smiley_icon, R.id.smiley_text });
				face_gView3.setAdapter(simpleAdapter3);
				//添加GridView项的点击事件
				face_gView3.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
					{
						String text = (String) ((HashMap<String, Object>) simpleAdapter3.getItem(arg2)).get("text");
						CharSequence spanned;
						if(!IFSUPER)
							spanned = sp.compileStringToDisply(text);
						else
							spanned = sp2.compileStringToDisply(text);

						Editable editAble = et_input.getEditableText();
						// 获取EditText的当前光标位置
						int start = et_input.getSelectionStart();
						// 获取EditText的当前光标终点
						int end = et_input.getSelectionEnd();
						// 这里判断光标位置,其中edit.length()获取EditText的字数
						if ((start >= 0) && (end < et_input.length())) 
						{
							// 将表情添加到EditText中光标所在位置
							editAble.insert(start, spanned);
						} 
						// 否则将表情添加到文字的最后
						else 
						{
							editAble.append(spanned);
						}
					}
				});
				break;
			case 3:
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				
				// Page 3 shows faces 72 to 95.
				final SimpleAdapter simpleAdapter4 = new SimpleAdapter(ChatActivity.this, 
														sp_list.subList(72,96), R.layout.smiley_menu_item, new String[] { 
														"icon", "text" }, new int[] {
														R.id.smiley_icon, R.id.smiley_text });
				face_gView4.setAdapter(simpleAdapter4);
				//添加GridView项的点击事件
				face_gView4.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
					{
						String text = (String) ((HashMap<String, Object>) simpleAdapter4.getItem(arg2)).get("text");
						CharSequence spanned;
						if(!IFSUPER)
							spanned = sp.compileStringToDisply(text);
						else
							spanned = sp2.compileStringToDisply(text);

						Editable editAble = et_input.getEditableText();
						// 获取EditText的当前光标位置
						int start = et_input.getSelectionStart();
						// 获取EditText的当前光标终点
						int end = et_input.getSelectionEnd();
						// 这里判断光标位置,其中edit.length()获取EditText的字数
						if ((start >= 0) && (end < et_input.length())) 
						{
							// 将表情添加到EditText中光标所在位置
							editAble.insert(start, spanned);
						} 
						// 否则将表情添加到文字的最后
						else 
						{
							editAble.append(spanned);
						}
					}
				});
				break;
			case 4:
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));

				// The last page takes everything from index 96 to the end, so its grid size
				// depends on how many faces the active set holds.
				final SimpleAdapter simpleAdapter5 = new SimpleAdapter(ChatActivity.this, 
														sp_list.subList(96,sp_list.size()), R.layout.smiley_menu_item, new String[] { 
														"icon", "text" }, new int[] {
														R.id.smiley_icon, R.id.smiley_text });
				face_gView5.setAdapter(simpleAdapter5);
				//添加GridView项的点击事件
				face_gView5.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
					{
						String text = (String) ((HashMap<String, Object>) simpleAdapter5.getItem(arg2)).get("text");
						CharSequence spanned;
						if(!IFSUPER)
							spanned = sp.compileStringToDisply(text);
						else
							spanned = sp2.compileStringToDisply(text);

						Editable editAble = et_input.getEditableText();
						// 获取EditText的当前光标位置
						int start = et_input.getSelectionStart();
						// 获取EditText的当前光标终点
						int end = et_input.getSelectionEnd();
						// 这里判断光标位置,其中edit.length()获取EditText的字数
						if ((start >= 0) && (end < et_input.length())) 
						{
							// 将表情添加到EditText中光标所在位置
							editAble.insert(start, spanned);
						} 
						// 否则将表情添加到文字的最后
						else 
						{
							editAble.append(spanned);
						}
					}
				});
				break;
			}
		}
	}
	//点击返回键的事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Finishes here and still passes the event on to the default handling, which is what leads
		// to the second finish call.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
		    finish();  
		}
		return super.onKeyDown(keyCode, event);
    }
	/**
	 * Reacts to the "zqc.zju.unread" broadcast by reloading the conversation, keeping the open
	 * chat current.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{
        @Override 
        public void onReceive(Context context, Intent intent) {
        	try{
        		String reset = intent.getStringExtra("reset");
        		// A blank or missing "reset" extra triggers the reload; a non-blank one is
        		// ignored.
        		if(!StringUtils.isNotBlank(reset))  //更新数据
        		loadData(CHAT_LOAD_DATA);
        	}catch(Exception e){
        		Log.i(TAG, "ChatActivity :" + e.toString());
			    e.printStackTrace();
        	}
        }
    }
 
}
