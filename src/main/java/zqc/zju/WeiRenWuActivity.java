/*
 * Shows a paged list of tasks fetched from a server, in one of five views chosen through the
 * static tpyes flag. getHuodongmenss posts a page request on a worker thread, and getListViews
 * parses the JSON reply into UserBena rows. The rows go in a Message to one of two Handlers on the
 * main thread. Those handlers either replace (what 1) or append (what 2) the rows in the single
 * shared list, which both adapters read, and pick the adapter and so the row layout. Scrolling to
 * the end requests the next page of the current view, while menu and radio clicks reset every page
 * counter and reload page 1.
 */
package zqc.zju;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.SentWrwActivity;

/**
 * Activity for the task screen. Menu items, radio buttons and scroll events all end in a call to
 * getHuodongmenss, and the two handlers are the only place the shared list changes.
 */
@SuppressLint("ResourceAsColor")
public class WeiRenWuActivity extends Activity {
	/**
	 * Static, so the scroll and click listeners reach it directly; it holds whichever of the two
	 * adapters the last handler set.
	 */
	public static ListView listview;
	private ImageView ImageBtn;
	private ImageView imageview;
	private ImageView sent_weirenwu_bt;
	
	/**
	 * Row adapter for views "0", "1" and "2"; hander sets it on the list view.
	 */
	private ListviewBser listviewbsr;
	
	/**
	 * Row adapter for views "3" and "4"; myhander sets it. It shares the same list object as
	 * listviewbsr, so swapping adapters only changes how the same rows are drawn.
	 */
	private ListviewBserMess listmess;
	
	ProgressBar bar_loading;
	RotateAnimation ra;
	
	public static RadioButton rb_remen;
	public static RadioButton rb_zuigao;
	public static RadioButton rb_zuixin;
	
	
	/**
	 * One page counter per view, starting at 1. The scroll listener raises only the counter of the
	 * current view, and every view switch sets all five back to 1.
	 */
	private int zuigao_page =1 ;
	private int zuixin_page =1 ;
	private int zuiremen_page =1 ;
	private int zuimy_page =1 ;
	
	private int zuiyijie_page =1 ;
	
	private boolean IFOPEN = true;
	
	/**
	 * True while the category menu is hidden; onClickrews flips it, and each menu item sets it
	 * back to true after hiding the menu.
	 */
	private boolean IFshow = true;
	
	/**
	 * Set to "1" in onCreate to match rb_zuixin being checked there (being static, it would keep an
	 * earlier screen's value). It is read by the scroll and item-click listeners to tell which view
	 * is shown.
	 */
	public static String tpyes = "1";
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weirenwu_main);
		bar_loading=(ProgressBar) findViewById(R.id.huodong_bar_loading);
		listview =(ListView) findViewById(R.id.rewnu_listView);
		rb_remen =(RadioButton) findViewById(R.id.radio_remen);
		rb_zuigao =(RadioButton) findViewById(R.id.radio_zuigao);
		sent_weirenwu_bt =(ImageView) findViewById(R.id.sent_weirenwu_bt);
		rb_zuixin =(RadioButton) findViewById(R.id.radio_zuixin);
		
		rb_zuixin.setChecked(true);
		tpyes = "1";
		// First load: view "1" asks page 1 with order_type 0 from state 69, and what 1 makes the
		// handler replace the rows.
		getHuodongmenss(1,1,0,69);
		// list is already a non-null empty ArrayList here because field initializers run at
		// construction, before onCreate, whatever their place in the source.
		listviewbsr = new ListviewBser(list);
		listmess =new ListviewBserMess(list);
		findViewById(R.id.myningbo_imageopen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 滚动状态改变时调用
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				
				// 0 is AbsListView.SCROLL_STATE_IDLE, so a page is requested only once scrolling
				// stops.
				case 0:
					// 加载更多
					if (listview.getLastVisiblePosition() == listview.getCount() - 1) {
						if(tpyes.equals("0")){
							zuigao_page = zuigao_page+1;
							getHuodongmenss(2,zuigao_page,2,69);					
						}else if(tpyes.equals("1")){
							zuixin_page = zuixin_page+1;
							getHuodongmenss(2,zuixin_page,0,69);
						}else if(tpyes.equals("2")){
							zuiremen_page = zuiremen_page+1;
							getHuodongmenss(2,zuiremen_page,1,69);
						}else if(tpyes.equals("3")){
							zuimy_page = zuimy_page+1;
							getHuodongmenss(2,zuimy_page,1,70);
						}else if(tpyes.equals("4")){
							zuiyijie_page = zuiyijie_page+1;
							getHuodongmenss(2,zuiyijie_page,1,71);
						}
					}
					listview.getFirstVisiblePosition();
					break;
				}
			}
			/**
			 * 滚动时一直调用
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		// 为ListView条目设置监听器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position是当前条目的索引值
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The task id was stored as the tag of a text view in getView. Views "3" and "4"
				// use the myhander row layout, so the tag is read from that layout's view.
				String content1 =null;
				if(tpyes.equals("3")){
					content1 = ((TextView) view.findViewById(R.id.huodong_mess_textView1))
							.getTag().toString();
				}else if(tpyes.equals("4")){
					content1 = ((TextView) view.findViewById(R.id.huodong_mess_textView1))
							.getTag().toString();
				}else{
				 content1 = ((TextView) view.findViewById(R.id.huodong_natme_textView))
						.getTag().toString();
				}
				// The task id goes to Welcome under the extra key "tage".
				Intent it = new Intent(WeiRenWuActivity.this, Welcome.class);
				it.putExtra("tage", content1);
				startActivityForResult(it, 0);
				overridePendingTransition(R.anim.push_rayout_in,
						R.anim.push_reayout_out);
			}
		});
		
		// Task-hall menu item: hides the menu, shows all three radio buttons, checks rb_zuixin and
		// reloads view "1" from page 1.
		findViewById(R.id.more_layout1).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						((TextView)findViewById(R.id.renwu_textView1)).setText("任务大厅");
						findViewById(R.id.weirenwu_linermian).setVisibility(View.GONE);
						IFshow =true;
						zuigao_page = 1;
						zuiremen_page = 1;
						zuixin_page = 1;
						zuimy_page = 1;
						zuiyijie_page = 1;
						rb_remen.setVisibility(View.VISIBLE);
						rb_zuigao.setVisibility(View.VISIBLE);
						tpyes = "1";
						rb_zuixin.setChecked(true);
						rb_zuixin.setVisibility(View.VISIBLE);
						getHuodongmenss(1,1,0,69);
					}
				});
		
		// Accepted-tasks item: view "4", radio buttons hidden, page 1 from state 71, so the reply
		// goes to myhander.
		findViewById(R.id.more_layout2).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						((TextView)findViewById(R.id.renwu_textView1)).setText("已接任务");
						findViewById(R.id.weirenwu_linermian).setVisibility(View.GONE);
						IFshow =true;
						zuigao_page = 1;
						zuiremen_page = 1;
						zuixin_page = 1;
						zuimy_page = 1;
						zuiyijie_page = 1;
						tpyes = "4";
						rb_remen.setVisibility(View.GONE);
						rb_zuigao.setVisibility(View.GONE);
						rb_zuixin.setVisibility(View.GONE);
						getHuodongmenss(1,1,1,71);
					}
				});
		
		// My-tasks item: view "3", radio buttons hidden, page 1 from state 70, also handled by
		// myhander.
		findViewById(R.id.more_layout3).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						((TextView)findViewById(R.id.renwu_textView1)).setText("我的任务");
						findViewById(R.id.weirenwu_linermian).setVisibility(View.GONE);
						IFshow =true;
						zuigao_page = 1;
						zuiremen_page = 1;
						zuixin_page = 1;
						zuimy_page = 1;
						zuiyijie_page = 1;
						tpyes = "3";
						rb_remen.setVisibility(View.GONE);
						rb_zuigao.setVisibility(View.GONE);
						rb_zuixin.setVisibility(View.GONE);
						getHuodongmenss(1,1,1,70);
					}
				});
		
		
		// Each radio button resets every counter and reloads page 1 of its own view with its own
		// order_type: "1" uses 0, "2" uses 1, "0" uses 2, all from state 69.
		rb_zuixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zuigao_page = 1;
				zuiremen_page = 1;
				zuixin_page = 1;
				zuimy_page = 1;
				zuiyijie_page = 1;
				tpyes = "1";
				getHuodongmenss(1,1,0,69);
			}
		});
		
		rb_remen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zuigao_page = 1;
				zuiremen_page = 1;
				zuixin_page = 1;
				zuimy_page = 1;
				zuiyijie_page = 1;
				tpyes = "2";
				getHuodongmenss(1,1,1,69);
			}
		});
		
		rb_zuigao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zuigao_page = 1;
				zuiremen_page = 1;
				zuixin_page = 1;
				zuimy_page = 1;
				zuiyijie_page = 1;
				tpyes = "0";
				getHuodongmenss(1,1,2,69);
			}
		});
		
		
		// Opens SentWrwActivity and finishes this screen.
		sent_weirenwu_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(WeiRenWuActivity.this, SentWrwActivity.class);
				startActivityForResult(mIntent, 0);
				finish();
				
			}
		});
		
		
		ManageActivity.addActiviy("WeiRenWuActivity", this);
	}

	/**
	 * The only row store. Both adapters read it, and it is changed only inside the handlers, on
	 * the main thread.
	 */
	private List<UserBena> list = new ArrayList<UserBena>();
	
	/**
	 * what picks replace (1) or append (2) in the handler; page and types become query parameters;
	 * state picks the URL and the handler. Nothing is sent when offline.
	 */
	public void getHuodongmenss(final int what, final int page,final int types,final int state) {
			// Offline: only a toast is shown, no thread starts and no message is sent.
			if (!NetConnected.HttpTest(WeiRenWuActivity.this)) {
				Toast.makeText(WeiRenWuActivity.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
			} else {
				bar_loading.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						AppData appState = ((AppData) WeiRenWuActivity.this.getApplicationContext());
						String url = GetRealURL.getRealUrl(appState,state);
						appState.getUid();
						String param = null;
						
						// Query string appended to the POST, e.g. page 3 and types 1 give
						// "&page=3&order_type=1".
						param ="&page="+page+"&order_type="+types;
						Message mess = Message.obtain();
						
						String allData = PostUtil.sendPost(url, param);
						// States 70 and 71 go to myhander and any other state to hander. A null
						// reply still sends a message with a null obj, so the handler hides the
						// spinner and takes its null branch.
						if(state==70){
							mess.what = what;
							if (allData != null)
								mess.obj = getListViews(allData);
							myhander.sendMessage(mess);
						}else if(state==71){
							mess.what = what;
							if (allData != null)
								mess.obj = getListViews(allData);
							myhander.sendMessage(mess);
						}else{
							mess.what = what;
							if (allData != null)
								mess.obj = getListViews(allData);
							hander.sendMessage(mess);
						}
						
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
	}
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and can
	 * change the list and views.
	 */
	Handler myhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bar_loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// A non-empty result replaces the rows. An empty result clears them.
				if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
					listview.setAdapter(listmess);
					@SuppressWarnings("unchecked")
					List<UserBena> beans = (List<UserBena>) msg.obj;
					if (!beans.isEmpty()) {
						list.removeAll(list);
						list.addAll(beans);
						listmess.notifyDataSetChanged();
					} 
				}else{
					listview.setAdapter(listmess);
					list.removeAll(list);
					listmess.notifyDataSetChanged();
					Toast.makeText(WeiRenWuActivity.this, "您还没有接受任何任务", Toast.LENGTH_LONG).show();
				}
				break;
			// Append. A null result shows the no-more toast; an empty non-null list changes
			// nothing and shows no toast.
			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<UserBena> beans = (List<UserBena>) msg.obj;
					if (!beans.isEmpty()) {
						list.addAll(beans);
						listmess.notifyDataSetChanged();
                    } 
				}else{
					Toast.makeText(WeiRenWuActivity.this, "没有更多任务了", 300).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Handler for views "0", "1" and "2", using the listviewbsr layout.
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bar_loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// Replace: the rows are cleared even when the new page is empty. A null result
				// leaves the old rows and adapter in place and only shows a toast.
				if (msg.obj != null) {
					listview.setAdapter(listviewbsr);
					@SuppressWarnings("unchecked")
					List<UserBena> beans = (List<UserBena>) msg.obj;
					list.removeAll(list);
					listviewbsr.notifyDataSetChanged();
					if (!beans.isEmpty()) {
						list.addAll(beans);
						listviewbsr.notifyDataSetChanged();
					} 
				}else{
					Toast.makeText(WeiRenWuActivity.this, "没有更多任务了", 300).show();
				}
				break;
			// Append; both an empty and a null result show the no-more toast.
			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<UserBena> beans = (List<UserBena>) msg.obj;
					if (!beans.isEmpty()) {
						list.addAll(beans);
						listviewbsr.notifyDataSetChanged();
					}else{
						Toast.makeText(WeiRenWuActivity.this, "没有更多任务了", 300).show();
					}
                } else {
                	Toast.makeText(WeiRenWuActivity.this, "没有更多任务了", 300).show();
                }
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses a JSON array of task objects. Keys map to setters as tid→setUid, title→setHead,
	 * gold→setSex, avatar→setuIcon and status→setuGuanzhu, while task_time in seconds becomes a
	 * relative time string in setuFensi.
	 */
	public List<UserBena> getListViews(String all) {
		List<UserBena> lsr = new ArrayList<UserBena>();
		try {
			JSONArray arra = new JSONArray(all);
			for (int i = 0; i < arra.length(); i++) {
				JSONObject objec = arra.getJSONObject(i);
				UserBena bean = new UserBena();
				bean.setUid(objec.getString("tid"));
				bean.setHead(objec.getString("title"));
				bean.setSex(objec.getString("gold"));
				bean.setuIcon(objec.getString("avatar"));
				bean.setuGuanzhu(objec.getString("status"));
				
				String time =objec.getString("task_time");
				long a= Long.parseLong(time);
				
				String ser = getDistanceTime(a);
				bean.setuFensi(ser);
				lsr.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lsr;
	}
	
	// 切换任务分类菜单的显示
	public void onClickrews(View v) {
		// Only clicks on renwu_textView1 toggle the category menu; clicks on any other view do
		// nothing.
		if (v.getId() == R.id.renwu_textView1) {
			if(IFshow){
				findViewById(R.id.weirenwu_linermian).setVisibility(View.VISIBLE);
				IFshow =false;
			}else{
				findViewById(R.id.weirenwu_linermian).setVisibility(View.GONE);
				IFshow =true;
			}
		}
	}
	
	/**
	 * Inflates a fresh act_list_item row for each call and stores the task id as the tag of the
	 * title view, where the item-click listener reads it.
	 */
	class ListviewBser extends BaseAdapter {
		List<UserBena> coun;

		public ListviewBser(List<UserBena> count) {
			this.coun = count;
		}

		@Override
		public int getCount() {
			return coun.size();
		}

		@Override
		public Object getItem(int position) {
			return coun.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(WeiRenWuActivity.this).inflate(
					R.layout.act_list_item, null);
			UserBena bean = coun.get(position);

			ImageView icon = (ImageView) view
					.findViewById(R.id.huodong_imageView1);
			BitmapManager  bm = new BitmapManager();
			bm.loadBitmap(bean.getuIcon(), icon);

			(((TextView) view.findViewById(R.id.huodong_natme_textView)))
					.setText(bean.getHead());
			 (((TextView) view.findViewById(R.id.huodong_natme_textView)))
			 .setTag(bean.getUid());
			 
			 
			((TextView) view.findViewById(R.id.huodng_gold_textView)).setText(bean.getSex()+"最币");
			((TextView) view.findViewById(R.id.huodong_time_textView)).setText("发布时间:"+bean.getuFensi());
			return view;
		}

	}
	
	/**
	 * Row adapter with a status label. Status "1" shows 未完成 and "2" shows 已完成 on the huise
	 * background; any other value leaves the label as inflated.
	 */
	public class ListviewBserMess extends BaseAdapter {
		List<UserBena> coun;
		public ListviewBserMess(List<UserBena> count) {
			this.coun = count;
		}
		@Override
		public int getCount() {
			return coun.size();
		}

		@Override
		public Object getItem(int position) {
			return coun.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(WeiRenWuActivity.this).inflate(
					R.layout.rwnwu_act_list_item, null);
			UserBena bean = coun.get(position);
			ImageView icon = (ImageView) view
					.findViewById(R.id.houdongmess_imageView1);
			BitmapManager  bm = new BitmapManager();
			bm.loadBitmap(bean.getuIcon(), icon);

			(((TextView) view.findViewById(R.id.huodong_mess_textView1)))
					.setText(bean.getHead());
			 (((TextView) view.findViewById(R.id.huodong_mess_textView1)))
			 .setTag(bean.getUid());
			 (((TextView) view.findViewById(R.id.huodong_mess_textView3)))
			 .setText(bean.getSex()+"最币");
			 (((TextView) view.findViewById(R.id.huodong_mees_teimetextView4)))
			 .setText("接受时间"+bean.getuFensi());
			 
			 TextView text_zt =(TextView) view.findViewById(R.id.duoong_zhuangtai_imageView2);
			 if(bean.getuGuanzhu().equals("1")){
				
					text_zt.setText("未完成");
			 }else if(bean.getuGuanzhu().equals("2")){
				 text_zt.setText("已完成");
				 text_zt.setBackgroundColor(getResources().getColor(R.color.huise));
			 }
			return view;
		}

	}
	
	
	/**
	 * Back does not close the screen directly; it goes through ExitApp's double-press check.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			    ExitApp();
			    return true;
		  }else{
		   return super.onKeyDown(keyCode, event);
		  }
		 }
	
	/**
	 * Finishes only when two presses come within 2000 ms, e.g. presses at t and t+1500 finish, but
	 * a second press at t+2500 shows the toast again and restarts the window.
	 */
	public void ExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	
	public void ShowToast(String sr){
		Toast.makeText(this, sr, 2000).show();
	}
	
	/**
	 * time2 is a Unix time in seconds, and the absolute difference from now is used, so past and
	 * future times are treated alike.
	 */
	public static String getDistanceTime(long time2){
		String rs="";// 返回结果
		Date now = new Date();
		long day =0;
		long hour =0;
		long min =0;
		long sec =0;
		try {
			
			long time1 = now.getTime();
			time2 = time2*1000;// 要算出差值，需要将时间戳转成毫秒
			long diff;
			if(time1<time2) {
				diff = time2 - time1;
			} else {
				diff = time1 - time2;
			}
			
			// day and hour are whole totals of the difference, e.g. 90 minutes gives day 0 and
			// hour 1.
			day = diff / (24 * 60 * 60 * 1000);
			hour = (diff / (60 * 60 * 1000) );
			min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			sec = (diff/1000-day*24*60*60-hour*60*60-min*60);
			
		

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Under one hour: 30 minutes gives hour 0 and min 30, so "30分钟前", and under one minute
		// gives "刚刚".
		if(hour==0){
			if(min==0){
				rs="刚刚";
			}else{
				rs=min+"分钟前";
			}
		}else if(day==0&&hour<=4){
			rs=hour+"小时前";
		}else{
			// Five hours or more: the day of month of now is compared with that of the timestamp.
			// A difference of 0 gives "今天 HH:mm", 1 gives "昨天 HH:mm", and anything else gives
			// "MM-dd HH:mm".
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			// DateFormat.format accepts a Number as epoch milliseconds, which is why time2 was
			// converted to milliseconds above. The default time zone is used.
			String d =format.format(time2);
			Date date =null;
			try {
				date = format.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if( now.getDate()-date.getDate()==0){
				DateFormat df2=new SimpleDateFormat("HH:mm");
				rs="今天  "+df2.format(time2);
			}else if(now.getDate()-date.getDate()==1){
				DateFormat df2=new SimpleDateFormat("HH:mm");
				rs="昨天  "+df2.format(time2);
			}else{
				DateFormat df2=new SimpleDateFormat("MM-dd HH:mm");
				rs=df2.format(time2);
				
			}
		}
		return rs;
	}
	
	
	
	
	/**
	 * Compares ti, in "MM-dd HH:mm" form, with the current time, checking month, then day, then
	 * hour; minutes and year are not compared. Returns true when now is later, e.g. ti "05-10
	 * 14:30" at 05-10 15:00 gives true.
	 */
	public static boolean CheckTime(String ti){//判断是否过时
		boolean ifno =false;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String its = formatter.format(curDate);
			
			// Fixed offsets: characters 0-1 are the month, 3-4 the day and 6-7 the hour.
			int month1 =Integer.parseInt(ti.substring(0,2));
			int day1 =Integer.parseInt(ti.substring(3,5));
			int hour1 =Integer.parseInt(ti.substring(6,8));
			
			int month2 =Integer.parseInt(its.substring(0,2));
			int day2 =Integer.parseInt(its.substring(3,5));
			int hour2 =Integer.parseInt(its.substring(6,8));
			
			
			
			
			if(month2<=month1){
				if(month2==month1){
					if(day2<=day1){
						if(day2==day1){
							if(hour2<=hour1){
								ifno =false;
							}else{
								ifno =true;
							}
						}else{
							ifno =false;
						}
					}else{
						ifno =true;
					}
				}else{
					ifno =false;
				}
			}else{
				ifno =true;
			}
			
			
		} catch (NumberFormatException e) {
			// Non-numeric fields are treated as not expired.
			ifno =false;
		}
		return ifno;
	}

}
