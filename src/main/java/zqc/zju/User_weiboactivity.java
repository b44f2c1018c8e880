/*
 * Shows a pull-to-refresh list of posts in one of three modes, chosen from the launching Intent,
 * and pages through them from a server. onCreate, onRefresh and onMore all choose the same way
 * between the one-argument LooMess (URL code 13, posts of the current uid) and the two-argument
 * LooMess (URL codes 33 or 34). Each LooMess starts a worker thread that posts a form body, parses
 * the JSON array and sends the list to a Handler on the UI thread. That handler edits list or
 * mylist and tells the PullDownView that its load, refresh or more step finished. The page field
 * is shared by all of these paths.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zqc.zju.newview.PullDownView;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.util.myWeiBoAdapater;
import zqc.zju.util.myWeiBoInfo;
import zqc.zju.zuiyoung.R;

public class User_weiboactivity extends Activity implements  PullDownView.OnPullDownListener ,
														AdapterView.OnItemClickListener,View.OnClickListener{

	private PullDownView mPullDownView; 
	/**
	 * adapter backs list and serves modes 0 and 1; mydaoer backs mylist and serves mode 2. Only
	 * one of them is set on listView, so for any given mode only one of the two handlers ever
	 * receives messages.
	 */
	private WeiBoAdapater adapter=null;
	private myWeiBoAdapater mydaoer=null;
	private ListView listView=null;
	/**
	 * Changed only by the handlers on the UI thread; the parse methods build their own local lists
	 * and hand them over in Message.obj, so these fields are not touched by worker threads.
	 */
	private List<WeiBoInfo>list=new ArrayList<WeiBoInfo>();
	private List<myWeiBoInfo>mylist=new ArrayList<myWeiBoInfo>();
	/**
	 * One-based page number sent in every request. onRefresh resets it to 1, onMore raises it by
	 * one, and an empty more-result lowers it again so that the next attempt asks for the same
	 * page.
	 */
	private int page=1;
	/**
	 * These are the Message.what codes both handlers switch on. The one-argument LooMess uses its
	 * argument directly as the code.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int NULL = 3;
	/**
	 * Mode picked in onCreate: 2 when the Intent has a "pl" extra (checked first), 1 when it has
	 * "ai", else 0. It decides the URL code and which handler and adapter receive results.
	 */
	private int type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userweibo_layout);
		
		mPullDownView=(PullDownView)findViewById(R.id.myweibo_lazylist);
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setSelector(R.color.kong);
		listView.setOnItemClickListener(this);
		listView.setDivider(this.getResources().getDrawable(R.color.kong));
	      listView.setDividerHeight(15);

		 adapter= new WeiBoAdapater(this,list); 
		 mydaoer=new myWeiBoAdapater(this, mylist);
		 Intent ent=getIntent();
		 if(ent.getStringExtra("pl")!=null){
			 listView.setAdapter(mydaoer);
			 type=2;
		}else{
			if(ent.getStringExtra("ai")!=null){
				listView.setAdapter(adapter);
				type=1;
			}else{
				listView.setAdapter(adapter);
				type=0;
			}
		}
		mPullDownView.enableAutoFetchMore(true, 1);
		findViewById(R.id.myweibo_three).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User_weiboactivity.this.finish();
				
			}
		});
		
		// When offline, only a toast is shown and no first page is requested, so the list stays
		// empty until onRefresh or onMore runs.
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			if(type==2){
				LooMess(34,WHAT_DID_LOAD_DATA);
			}else{
				if(type==1){
					LooMess(33,WHAT_DID_LOAD_DATA);
				}else{
					LooMess(WHAT_DID_LOAD_DATA);
				}
		}
		}	

		ManageActivity.addActiviy("User_weiboactivity", this);
	}

	/**
	 * Fetches one page for the current user and sends the result to handerl, with what as
	 * Message.what. page is read when the worker thread builds the body, not when this method is
	 * called.
	 */
	public void LooMess(final int what){
		 // Looper.prepare gives the worker a Looper, and calling quit before loop makes loop
		 // return at once, so the thread ends after sending its single message.
		 new Thread(new Runnable(){

		 @Override
		public void run() {
			 Looper.prepare();
			 AppData appState=(AppData)getApplicationContext();
			 String  url=GetRealURL.getRealUrl(appState, 13);
			 String mid=appState.getUid();
			 Message age=Message.obtain();
			 age.what=what;
			 // count is fixed at 20 per page. Example: the second page for uid u sends
			 // user_id=u&since_id=0&max_id=0&count=20&page=2.
			 String param="user_id="+mid+"&since_id=0&max_id=0&count=20&page="+page;
			 String allData=PostUtil.sendPost(url, param);
			 // setWeiboList never returns null, so the handler's null checks on msg.obj always
			 // pass for messages sent from here.
			 age.obj=setWeiboList(allData);
			 handerl.sendMessage(age);
			Looper.myLooper().quit();
			Looper.loop();
		}
		 }).start();
		}
	
	/**
	 * Same fetch as the one-argument form, but for URL code cd and without a user_id field, so the
	 * body starts with "&". Code 34 parses into myWeiBoInfo items and goes to myhander; any other
	 * code parses into WeiBoInfo items and goes to handerl.
	 */
	public void LooMess(final int cd,final int what){
		 new Thread(new Runnable(){
		 @Override
		public void run() {
			 Looper.prepare();
			 AppData appState=(AppData)getApplicationContext();
			 String  url=GetRealURL.getRealUrl(appState, cd);
			 appState.getUid();
			 Message age=Message.obtain();
			 age.what=what;
			 String param="&since_id=0&max_id=0&count=20&page="+page;
			 String allData=PostUtil.sendPost(url, param);
			 if(cd==34){
				 age.obj=setmyWeiboLists(allData);
				 myhander.sendMessage(age);
			 }else{
				 age.obj=setWeiboList(allData);
				 handerl.sendMessage(age);
			 }
			Looper.myLooper().quit();
			Looper.loop();
		}
		 }).start();
		}
	
  	/**
  	 * Created as a field, so it binds to the Looper of the thread constructing the activity, which
  	 * is the UI thread; workers use it to move parsed lists back before list or the adapter are
  	 * touched.
  	 */
  	Handler handerl = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					List<WeiBoInfo> ls = (List<WeiBoInfo>) msg.obj;

					if (!ls.isEmpty()) {
						// The initial load appends rather than replaces, because list starts
						// empty.
						list.addAll(ls);

						adapter.notifyDataSetChanged();
					}
					mPullDownView.notifyDidLoad();
				}
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;

					if (!strings.isEmpty()) {
						// An empty refresh result keeps the rows already shown; only a non-empty
						// result replaces them, with removeAll(list) emptying the list first.
						list.removeAll(list);
						list.addAll(strings);
						adapter.notifyDataSetChanged();

					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						list.addAll(strings);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page means the end was reached. Example: after page 3 comes
						// back empty, page returns to 2, so the next onMore asks for 3 again.
						page=page-1;
						Toast.makeText(User_weiboactivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(User_weiboactivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};
	
  	/**
  	 * Mirror of handerl for mode 2, working on mylist and mydaoer.
  	 */
  	Handler myhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					 List<myWeiBoInfo> ls = (List<myWeiBoInfo>) msg.obj;
                       
					if (!ls.isEmpty()) {
						mylist.addAll(ls);
						mydaoer.notifyDataSetChanged();
					}
					mPullDownView.notifyDidLoad();
				}
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					 List<myWeiBoInfo> strings = (List<myWeiBoInfo>) msg.obj;

					if (!strings.isEmpty()) {
						mylist.removeAll(mylist);
						mylist.addAll(strings);
						mydaoer.notifyDataSetChanged();

					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					 List<myWeiBoInfo> strings = (List<myWeiBoInfo>) msg.obj;
					if (!strings.isEmpty()) {
						mylist.addAll(strings);
						mydaoer.notifyDataSetChanged();
					} else {
						page=page-1;
						Toast.makeText(User_weiboactivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
						mydaoer.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			case NULL:
				Toast.makeText(User_weiboactivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				mydaoer.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			}
		}
	};
	
	/**
	 * Turns the response text into WeiBoInfo items. Blank input gives an empty list. If parsing
	 * fails part way, the items added before the failure are returned, because the list is
	 * declared outside the try block.
	 */
	public List<WeiBoInfo> setWeiboList(String allData){
		
		List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
		boolean notBlank=StringUtils.isNotBlank(allData);
		try {
			if(notBlank){
				JSONArray json = new JSONArray(allData.toString());
			           for(int i = 0;i<=(json.length()-1); i++){
			        	   JSONObject item = json.getJSONObject(i);
			        	   WeiBoInfo infos= WeiBoInfo.setWeiBoInfoAll(item);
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
	 * Same as setWeiboList, but builds myWeiBoInfo items for mode 2.
	 */
	public List<myWeiBoInfo> setmyWeiboLists(String allData){
		
		List<myWeiBoInfo> list = new ArrayList<myWeiBoInfo>();
		boolean notBlank=StringUtils.isNotBlank(allData);
		try {
			if(notBlank){
				JSONArray json = new JSONArray(allData.toString());
			           for(int i = 0;i<=(json.length()-1); i++){
			        	   JSONObject item = json.getJSONObject(i);
			        	   myWeiBoInfo infos= myWeiBoInfo.setWeiBoInfoAll(item);
			        	   list.add(infos);
			           }
	           return list;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return list;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The poster id comes from the tag of the row's txt_uname view; the string concatenation
		// turns a missing tag into the text "null" instead of failing.
		TextView txt=(TextView)view.findViewById(R.id.txt_uname);
		
		Intent intent =new Intent(this,WeiboParticularActivity.class);
		intent.putExtra("uids", ""+txt.getTag());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Reset before the network check, so a refresh always restarts from the first page whether
		// or not a request is sent.
		page=1;
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
			mPullDownView.notifyDidRefresh();
		}else{
			if(type==2){
				LooMess(34,WHAT_DID_REFRESH);
			}else{
				if(type==1){
					LooMess(33,WHAT_DID_REFRESH);
				}else{
					LooMess(WHAT_DID_REFRESH);
				}
		}
		}	
	}

	@Override
	public void onMore() {
		// The page is advanced before the network check; an offline attempt steps it back.
		page++;
		if(!NetConnected.HttpTest(this)){
			page--;
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
			mPullDownView.notifyDidMore();
		}else{
			if(type==2){
				LooMess(34,WHAT_DID_MORE);
			}else{
				if(type==1){
					LooMess(33,WHAT_DID_MORE);
				}else{
					LooMess(WHAT_DID_MORE);
				}
		}
		}	
	}

	@Override
	public void onClick(View v) {
	
	}
	
}
