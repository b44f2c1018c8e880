/*
 * Shows one of four paged activity lists, loading ten items at a time on a background thread.
 * run() picks a server interface by the current list kind and sends the page request, and getInfo
 * parses the reply and posts the outcome to the inherited handler. The overridden hooks then
 * append items, update the adapter, end the footer refresh and dismiss the progress dialog.
 * Pulling the footer loads the next page, while a broadcast on action Tag or a restart clears the
 * list and reloads from page 1. page and start are changed from both the worker and the UI thread.
 */
package com.welrevan.app.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.adapter.MobileListAdapter;
import com.welrevan.app.model.Model;
import com.welrevan.app.model.SchoolActivityBean;
import com.welrevan.app.util.PostUtil;
import com.welrevan.app.widget.PullToRefreshView;
import com.welrevan.app.widget.PullToRefreshView.OnFooterRefreshListener;
import com.welrevan.popup.MobilePopup;

import java.util.ArrayList;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.SendHuoDongActivity;

public class MobileActivity extends BaseActivity implements OnFooterRefreshListener{

	/**
	 * Also the broadcast action this activity listens for, so another screen switches the list by
	 * sending an intent with this action and an int extra "message".
	 */
	public static final String Tag 			= "com.welrevan.app.activity.MobileActivity";
	
	/**
	 * List kinds held in message and carried in the broadcast extra; run and getInfo switch on
	 * them.
	 */
	public static final int schoolMobile = 1;
	public static final int previousMobile = 2;
	public static final int tuijianhuodong = 3;
	public static final int myMobile = 4;
	
	
	ListView mobile_list;
	MobileListAdapter adapter;
	private ProgressDialog dialog;
	ImageView mobile;
	ImageView mobile_arrow;
	TextView mobile_title;
	ClickListern clickListern;
	
	MobilePopup popup;
	PullToRefreshView mobile_poll_list;
	
	/**
	 * Time of the last press counted by ExitApp, in milliseconds; starting at 0 makes the first
	 * press always show the hint.
	 */
	private long exitTime = 0;
	private boolean IFOPEN = true;

	
	/**
	 * Number of items loaded since the last reset; each non-empty parse adds its item count.
	 */
	private int start = 0;
	private int size = 10;
	/**
	 * 1-based page sent to the server. It is raised before each footer load and lowered again when
	 * that load fails or comes back empty, so the next pull asks for the same page: on page 2 a
	 * pull makes it 3, an empty reply returns it to 2, and the next pull requests 3 again.
	 */
	private int page = 1;

	private int message = schoolMobile;//默认显示“活动大厅”界面
	
	ArrayList<SchoolActivityBean> schoolList = new ArrayList<SchoolActivityBean>();
	private ImageView send_huodong_bt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile);
		
		//注册广播，用于从其他界面改变message的值
		registerBoradcast();
		// initUI must run before startLoad, which shows the dialog created there.
		initUI();
		startLoad();
		
		findViewById(R.id.mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobileActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBoradcast();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the screen reloads the current list kind from page 1; the list stays
		// hidden until a success shows it again.
		mobile_poll_list.setVisibility(View.GONE);
		schoolList.clear();
		start = 0;
		page = 1;
		startLoad();
	}
	
	/**
	 * dataLoadSuccess, dataLoadFaile, dataLoadNo and connectFaile each dismiss this dialog when
	 * their result arrives.
	 */
	@Override
	public void startLoad() {
		dialog.setMessage("正在获取活动列表");
		dialog.show();
		Log.d("app.debug", "******page ***** " + page);
		super.startLoad();
	}
	
	
	public void initUI(){
		popup = new MobilePopup(getLayoutInflater());
		
		clickListern = new ClickListern();
		mobile = (ImageView) findViewById(R.id.mobile);
		mobile_title = (TextView) findViewById(R.id.mobile_title);
		mobile_list = (ListView) findViewById(R.id.mobile_list);
		mobile_poll_list = (PullToRefreshView) findViewById(R.id.mobile_poll_list);
		mobile_arrow = (ImageView) findViewById(R.id.mobile_arrow);
		
		mobile_poll_list.setOnFooterRefreshListener(this);
		mobile_arrow.setOnClickListener(clickListern);
		mobile_title.setOnClickListener(clickListern);
		// Hidden until dataLoadSuccess shows it, so an empty or failed first load leaves no list
		// on screen.
		mobile_poll_list.setVisibility(View.GONE);
		
		dialog = new ProgressDialog(this);
		mobile_list.setDividerHeight(10);
		mobile_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used directly as an index into schoolList, and that item's aid is
				// passed under key "aid".
				Intent intent = new Intent(MobileActivity.this, MobileDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", schoolList.get(position).getAid());
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		send_huodong_bt = (ImageView) findViewById(R.id.send_huodong_bt);
		send_huodong_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// This activity finishes right after starting the send screen with request
					// code 0.
					Intent mIntent = new Intent(MobileActivity.this,SendHuoDongActivity.class);
			    	startActivityForResult(mIntent, 0);
			    	MobileActivity.this.finish();
			}
		});
		
	}
	/**
	 * 注册广播
	 */
	private void registerBoradcast()
	{
		// Registered on AppData.glob rather than on this activity, so the unregister in onDestroy
		// must stay paired with this call.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Tag);
		AppData.glob.registerReceiver(mBroadcastReceiver, myIntentFilter);
		
	}
	/**
	 * 注销广播
	 */
	private void unregisterBoradcast()
	{
		AppData.glob.unregisterReceiver(mBroadcastReceiver);
	}
	
	//当其他界面修改 广播，使此处的message显示不同的界面信息
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String tag =intent.getAction();
				if(tag.toString().equals(Tag))
				{
					// State is reset and the adapter emptied first, so old items vanish even when
					// the extra holds an unknown kind; in that case nothing is loaded and the
					// title is kept.
					mobile_poll_list.setVisibility(View.GONE);
					schoolList.clear();
					start = 0;
					page = 1;
					if(adapter!=null){
						adapter.setList(schoolList);
						adapter.notifyDataSetChanged();
					}
					int mes = intent.getExtras().getInt("message");
					
					switch (mes) {
					case MobileActivity.schoolMobile:
						MobileActivity.this.message = MobileActivity.schoolMobile;
						startLoad();
						mobile_title.setText("活动大厅");
						break;
					case MobileActivity.previousMobile:
						MobileActivity.this.message = MobileActivity.previousMobile;
						startLoad();
						mobile_title.setText("最新活动");
						break;
					case MobileActivity.tuijianhuodong:
						MobileActivity.this.message = MobileActivity.tuijianhuodong;
						startLoad();
						mobile_title.setText("已发布活动");
						break;
					case MobileActivity.myMobile:
						MobileActivity.this.message = MobileActivity.myMobile;
						startLoad();
						mobile_title.setText("已参与活动");
						break;
					default:
						break;
					}
				}
			}
		};

	@Override
	public void run() {
		
		// 每种列表对应一个服务端接口编号
		switch (message) {
		
		case MobileActivity.schoolMobile:
			// 77, 137, 138 and 79 select the server interface for each kind; the query is the same
			// for all, e.g. "&page=2&count=10" on page 2.
			String url2 = GetRealURL.getRealUrl(AppData.glob, 77);
			String content2 = "&page="+page+"&count="+size;
			String json2 = PostUtil.sendGetRequest(url2, content2);
			getInfo(json2);
			break;
		case MobileActivity.previousMobile:
			String url1 = GetRealURL.getRealUrl(AppData.glob, 137);
			String content1 = "&page="+page+"&count="+size;
			
		
			String json1 = PostUtil.sendGetRequest(url1, content1);
			getInfo(json1);
			break;
		case MobileActivity.tuijianhuodong:
			String url3 = GetRealURL.getRealUrl(AppData.glob, 138);
			String content3 = "&page="+page+"&count="+size;
		
			String json3 = PostUtil.sendGetRequest(url3, content3);
			getInfo(json3);
			break;
		case MobileActivity.myMobile:
			String url4 = GetRealURL.getRealUrl(AppData.glob, 79);
			String content4 = "&page="+page+"&count="+size;
			
		
			String json4 = PostUtil.sendGetRequest(url4, content4);
			getInfo(json4);
			
			
			break;
		}
	}
	
	
	
	/**
	 * Parses the response for the current list and posts the outcome. A null parse posts
	 * dataLoadFaile, an empty one posts dataLoadNo with list-specific text, and otherwise the
	 * items are posted with dataLoadSuccess, which appends them on the main thread. Only the
	 * joined list passes true, true to the parser. Always returns null.
	 */
	public String getInfo(String content){
		Message msg ;
		switch (message) {
		case schoolMobile:
			ArrayList<SchoolActivityBean> activity1 = Model.getSchoolActivity(content,false,false);
			if(activity1!=null){
				
				if(activity1.size()!=0){
					start+=activity1.size();
				
					handler.obtainMessage(dataLoadSuccess, activity1).sendToTarget();
				}else{
					// page is lowered on the worker thread before the message is posted, so the UI
					// hook sees the restored value.
					page--;
					
					msg = handler.obtainMessage(dataLoadNo,"没有活动的数据");
					handler.sendMessage(msg);
				}
				
			}else{
				page--;
				handler.sendEmptyMessage(dataLoadFaile);
			}
			break;
		case previousMobile:
			ArrayList<SchoolActivityBean> activity2 = Model.getSchoolActivity(content,false,false);
			if(activity2!=null){
				
				if(activity2.size()!=0){
					start+=activity2.size();
					
					handler.obtainMessage(dataLoadSuccess, activity2).sendToTarget();
				}else{
					page--;
					
					msg = handler.obtainMessage(dataLoadNo,"没有最新活动的数据");
					handler.sendMessage(msg);
				}
				
			}else{
				page--;
				handler.sendEmptyMessage(dataLoadFaile);
			}
			break;
		case tuijianhuodong:
			ArrayList<SchoolActivityBean> activity3 = Model.getSchoolActivity(content,false,false);
			if(activity3!=null){
				
				if(activity3.size()!=0){
					start+=activity3.size();
					
					handler.obtainMessage(dataLoadSuccess, activity3).sendToTarget();
				}else{
					page--;
					
					msg = handler.obtainMessage(dataLoadNo,"您还没有发布任何活动");
					handler.sendMessage(msg);
				}
				
			}else{
				page--;
				handler.sendEmptyMessage(dataLoadFaile);
			}
			break;
		case myMobile:
			ArrayList<SchoolActivityBean> activity4 = Model.getSchoolActivity(content,true,true);
			if(activity4!=null){
				
				if(activity4.size()!=0){
					start+=activity4.size();
					
					handler.obtainMessage(dataLoadSuccess, activity4).sendToTarget();
				}else{
					page--;
					
					msg = handler.obtainMessage(dataLoadNo,"您还没有参与任何活动");
					handler.sendMessage(msg);
				}
			}else{
				page--;
				handler.sendEmptyMessage(dataLoadFaile);
			}
			break;
		}
		return null;
	}

	@Override
	public void connectFaile(Object obj) {
		// No request was made, so page is undone here rather than in getInfo; an offline first
		// load leaves page at 0, and the next pull asks for 1 again.
		super.connectFaile(null);
		page--;
		mobile_poll_list.onFooterRefreshComplete();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void dataLoadFaile(Object obj) {
		// page was already lowered in getInfo before this was posted, so it is not touched here.
		super.dataLoadFaile(null);
		mobile_poll_list.onFooterRefreshComplete();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void dataLoadSuccess(Object obj) {
		mobile_poll_list.setVisibility(View.VISIBLE);
		// obj is the non-empty list posted by getInfo; the cast is unchecked.
		schoolList.addAll((ArrayList<SchoolActivityBean>) obj);
		
		
		
		// Built on the first success and bound to schoolList itself. Each load's items are appended
		// to that list here on the main thread, so a notify is enough.
		if(adapter==null){
			adapter = new MobileListAdapter(getLayoutInflater(),this);
			
			adapter.setList(schoolList);
			mobile_list.setAdapter(adapter);
			mobile_poll_list.onFooterRefreshComplete();
		}else{
			adapter.notifyDataSetChanged();
			mobile_poll_list.onFooterRefreshComplete();
		}
		
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void dataLoadNo(Object obj) {
			// obj is the list-specific text from getInfo; a dataLoadNo posted without text falls
			// back to the base toast.
			if(obj!=null){
				Toast.makeText(AppData.glob, (String)obj, 3000).show();
				
			}else{
				super.dataLoadNo(null);
			}
			// Every result hook ends the footer refresh so the user can pull again.
			mobile_poll_list.onFooterRefreshComplete();
			
			if(dialog.isShowing()){
				dialog.dismiss();
			}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Raised before loading so run() requests the next page; the failure and empty paths undo
		// it.
		page++;
		startLoad();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean dealed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back closes this screen at once and returns true to consume the key.
			finish();
			dealed = true;
			
			
		}else {
			dealed = super.onKeyDown(keyCode, event);
		}

		return dealed;
	}
	public void ExitApp() {
		// Two presses within 2000 ms exit: a press at 0 ms shows the hint, one at 1500 ms
		// finishes, and one at 2500 ms instead shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	

	class ClickListern implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Paging is reset to page 1 by the broadcast receiver when a list is chosen from the popup.
			
			int[]location = new int[2];
			
			// location receives the title's x and y on screen and is passed with the title to the
			// popup.
			mobile_title.getLocationOnScreen(location);
			
			popup.show(mobile_title,location);
		}

		
		
	}

}
