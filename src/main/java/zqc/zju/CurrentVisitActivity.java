/*
 * Shows the paged list of visit records for the current user. onCreate fetches page 1 from
 * endpoint 164. When scrolling comes to rest, reaching the bottom requests the next page and
 * reaching the top reloads page 1. Each fetch runs on a worker thread, turns the JSON reply into a
 * list of string maps through getUSerbean, and posts it to the handler. The handler's what value
 * (1 first load, 2 refresh, 3 more) decides whether the rows fill an empty list, replace the list,
 * or are appended. The adapter holds the same mylists object, so every change there is followed by
 * notifyDataSetChanged.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

/**
 *用户访问记录界面
 *
 */
public class CurrentVisitActivity extends Activity {

	ListView listvew;//列表
	private List<HashMap<String, String>> mylists;//显示记录数据的链表
	private String user_id;//用户id
	private int type_show=0;//显示内容的类型  0为用户访问记录
	/**
	 * The 1-based page index sent with each fetch. onMore raises it before the request, and the
	 * handler lowers it again when that page comes back empty, so it ends on the last page that
	 * held rows.
	 */
	private int page=1;//页数
	private int count=20;//分页的每页显示数量
	ListBaser baers;//适配器
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.currentvisit_layout);

		listvew=(ListView) findViewById(R.id.myfend_listview);
		user_id=AppData.glob.getUid();
		mylists=new ArrayList<HashMap<String,String>>();
		baers=new ListBaser(this, mylists);
		listvew.setAdapter(baers);

		findViewById(R.id.myfends_imgbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				finish();
			}
		});
		// A failed check only shows a warning; the first load below is still attempted.
		if (!NetConnected.HttpTest(this)) 
		{
			Toast.makeText(this, "网络连接有误", Toast.LENGTH_SHORT).show();
		}
		//加载允许最新的用户访问记录
		Loodate(164,1);
		//设置滑动屏幕加载监听
		listvew.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Both checks run on every stop. When all rows fit on screen, or the list is empty
				// (last position -1 equals count - 1), both conditions hold, so a next-page load
				// and a refresh are both requested.
				switch (scrollState) {
				//表示停止滚动，或者惯性移动结束。这意味着ListView所要显示的数据的边界都应该确定。
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//判断是否视图已经到最后
					/** 
					 * 通过它，你可以直接获得/设置listview/gridview中滚动到最后一条，
					 * 第一条记录的Position。它的使用很简单，
					 * 用listview.getLastVisiblePosition()方法来获取当前可见区域内最后一条记录的Position，
					 * 或用listview.setSelection(position)来设定指定的第XX条记录显示为最后一条。
					 * 还有getFirstVisiblePosition()用来获取当前可见区域内第一条记录的Position。
					*/
					if(listvew.getLastVisiblePosition() == listvew.getCount()-1){
						Log.i("peng.xiong","滚动到底部");
						//滚动到底部，加载更多数据
						onMore();
					}
					//判断是否在最上面
					if(listvew.getFirstVisiblePosition() <= 0){
						Log.i("peng.xiong","滚动到顶部");
						//移到顶部，清空之前数据，并且重新加载数据
						onRefresh();
					}
					break;
				default:
					break;

				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});
		
		ManageActivity.addActiviy("MyFends_Activity", this);//添加一个活动
	}
	/**
	 * code selects the endpoint passed to GetRealURL, and what tags the reply for the handler.
	 * page and count are read when the thread runs, so the first call sends "&page=1&count=20".
	 */
	public void Loodate(final int code,final int what)
	{
		new Thread(new Runnable(){
			public void run(){
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, code);
				String param="&page="+page+"&count="+count;//拼接的参数
				Message meas=Message.obtain();
				Log.i("peng.xiong", "realUrl is "+realUrl+param);
				String allData=PostUtil.sendPost(realUrl,param);
				meas.what=what;
				meas.obj=getUSerbean(allData);
				hander.sendMessage(meas);
				Looper.myLooper().quit();
			}}).start();
	}
	/**
	 * Sends the user id instead of paging values and tags the message with the endpoint code
	 * itself, so the handler acts on the reply only when that code is 1, 2 or 3.
	 */
	public void Loodate_user(final int code)
	{
		new Thread(new Runnable(){
			public void run(){
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appState, code);
				String param="&user_id="+user_id;
				Message meas=Message.obtain();
				String allData=PostUtil.sendPost(realUrl,param);
				meas.what=code;
				meas.obj=getUSerbean(allData);
				hander.sendMessage(meas);
				Looper.myLooper().quit();
				Looper.loop();	
			}}).start();
	}
	//获取个人访问记录的数据
	public List<HashMap<String, String>> getUSerbean(String ser)
	{
		// Each array element becomes one map holding only those of uname, vuid, ctime, data and
		// face that the element has, all as strings. A blank reply gives an empty list. A reply
		// that fails partway returns the rows built before the failing element.
		List<HashMap<String, String>> bean=new ArrayList<HashMap<String,String>>();
		if (StringUtils.isNotBlank(ser))
		{
			try 
			{
				JSONArray json=new JSONArray(ser.toString());
				for(int i=0;i<=json.length()-1;i++)
				{
					HashMap<String, String> be=new HashMap<String, String>();
					JSONObject json1=json.getJSONObject(i);
					if (json1.has("uname"))
					{
						be.put("uname", json1.getString("uname"));
					}
					if (json1.has("vuid"))
					{
						be.put("vuid", json1.getString("vuid"));
					}
					if (json1.has("ctime"))
					{
						be.put("ctime",json1.getString("ctime"));
					}
					if (json1.has("data"))
					{
						be.put("data",json1.getString("data"));
					}
					if (json1.has("face"))
					{
						be.put("face",json1.getString("face"));
					}
					bean.add(be);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
		return bean;
	}
	
	/**
	 *  The Handler that gets information back from the other threads
	 */
	Handler hander=new Handler()
	{
		// Runs on the main thread because the handler was created there, so it may touch the
		// adapter and show toasts. In cases 1 and 2 an empty reply leaves the current rows
		// untouched. Case 1 fills the list only while it is still empty, so a first load that
		// arrives after a refresh has filled the list is dropped.
		public void handleMessage(Message  msg)
		{
			switch(msg.what)
			{
			// 首次加载数据
			case 1:
				if (msg.obj!=null)
				{
					List<HashMap<String, String>> lists=(List<HashMap<String, String>>) msg.obj;
					if(mylists.isEmpty() && !lists.isEmpty())
					{
						mylists.addAll(lists);
						baers.notifyDataSetChanged();
					}

				}
				break;
			// 更新访问记录数据
			case 2:
				if (msg.obj!=null)
				{
					List<HashMap<String, String>> lists=(List<HashMap<String, String>>) msg.obj;
					if (!lists.isEmpty())
					{
						// Removing the list from itself empties it in place. The adapter keeps
						// this same object, so mylists must never be replaced by a new list.
						mylists.removeAll(mylists);
						mylists.addAll(lists);
						baers.notifyDataSetChanged();
					}
				}
				break;
			// 加载更多数据
			case 3:
				if (msg.obj!=null)
				{
					List<HashMap<String, String>> lists=(List<HashMap<String, String>>) msg.obj;
					if (!lists.isEmpty())
					{

						mylists.addAll(lists);
						baers.notifyDataSetChanged();

					}
					else{
						// 没有更多内容.页数回退
						page--;
						// After the rollback, the next scroll to the bottom asks for the same page
						// again.
						Toast.makeText(CurrentVisitActivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
						baers.notifyDataSetChanged();
					}
				}
				break;

			}			
		}
	};


	/**
	 * Stores the given list itself rather than a copy, which is how the handler's edits to mylists
	 * reach the rows.
	 */
	public class ListBaser extends BaseAdapter
	{
		Context context;
		List<HashMap<String , String>> bean;
		public  ListBaser(Context conte,List<HashMap<String , String>> lists)
		{
			context=conte;
			bean=lists;
		}
		public int getCount() {
			return bean.size();
		}
		public Object getItem(int position) {
			return bean.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Rows are recycled through convertView, so every text, the image and the click listener
		 * are set again for each position. Appending "000" to ctime turns seconds into
		 * milliseconds, so "1500" becomes 1500000.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {	
			if (null==convertView)
			{
				convertView=LayoutInflater.from(CurrentVisitActivity.this).inflate(R.layout.currentvisit_item, null);
			}
			final HashMap<String , String> userbean=bean.get(position);

			TextView visit_item_uname=(TextView) convertView.findViewById(R.id.visit_item_uname);
			TextView visit_item_time=(TextView) convertView.findViewById(R.id.visit_item_time);
			TextView visit_item_content=(TextView) convertView.findViewById(R.id.visit_item_content);
			ImageView visit_item_headicon=(ImageView) convertView.findViewById(R.id.visit_item_headicon);
			
			visit_item_uname.setText(userbean.get("uname"));
			visit_item_content.setText(userbean.get("data"));
			Date d=new Date(Long.parseLong(userbean.get("ctime")+"000"));//返回的是秒数，需*1000
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			visit_item_time.setText( GetDatetTime(sf.format(d)));
			
			// A new BitmapManager is made for every row bound and loads the face URL into the head
			// icon.
			BitmapManager bm=new BitmapManager();
			bm.loadBitmap(userbean.get("face"), visit_item_headicon, 6);//设置图片
			//添加监听为了进入别人的主页
			visit_item_headicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent inte=new Intent(CurrentVisitActivity.this, Homepage_activity.class);
					// The visited user's id, taken from vuid, is passed as "uid" to their
					// homepage.
					inte.putExtra("uid", userbean.get("vuid"));
					startActivityForResult(inte, 0);
					CurrentVisitActivity.this.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}
	
	/**把yyyy-MM-dd hh:mm:ss格式的时间转化为显示用的字符串*/
	public String GetDatetTime(String times)
	{
		// If the first 10 characters (the year, month and day) match today, the result is 今天 plus
		// the time. An earlier day in the same month (first 7 characters match) one or two days
		// back gives 昨天 or 前天 plus the time. Anything else drops the first five characters and
		// keeps MM-dd HH:mm:ss. For example, day 10 viewed on day 12 of the same month gives jt =
		// 2, so 前天 followed by the time. The last day of the previous month viewed on the 1st
		// falls to the final branch.
		SimpleDateFormat  sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd hh:mm:ss");      
		String    tim    =    sDateFormat.format(new java.util.Date());//获得系统时间   
		String   time =times.substring(times.lastIndexOf(' ')+1,times.length());     //获得单前时刻的时间，例如11：25：30     
		// The two characters before the last space are the day of the month, because times ends
		// with "dd HH:mm:ss".
		String   day=times.substring(times.lastIndexOf(' ')-2, times.lastIndexOf(' '));//获取日期   
		String   days=tim.substring(8, 10);//获取当期时间的日期
		//如果发布的是今天的微薄，则显示了“今天”和时刻 。这时就不需要显示年月日了。
		if(times.substring(0, 10).equals(tim.substring(0, 10))){
			time="今天"+time;
		}else{//表明不是今天而未几天的情况，时间格式设置为昨天 前天 日期
			int jit=Integer.parseInt(day);
			int weibo=Integer.parseInt(days);
			if(jit<weibo && times.substring(0, 7).equals(tim.substring(0, 7)))
			{
				//表示发布时间小。
				int jt=weibo-jit;
				if(jt==1)
				{
					time="昨天"+time;
				}
				else if(jt==2)
				{
					time="前天"+time;
				}
				else 
				{
					time=times.substring(5, times.length());
				}
			}else{
				// 如果不在今天和昨天，前天。组合好时间。
				time=times.substring(5, times.length());
			}
		}
		return time;
	}
	
	/**
	 * 刷新 清空数据 从第一页开始拉取数据
	 */
	public void onRefresh() {
		// Resetting to page 1 and tagging the reply 2 makes the handler replace the rows instead
		// of appending them.
		page=1;
		Loodate(164,2);
	}
	/**
	 * 加载更多 请求更多数据
	 */
	public void onMore() {
		// Tagging the reply 3 makes the handler append the rows, or roll page back and show a
		// toast when none come back.
		page=page+1;
		Loodate(164,3);
	}
	
}
