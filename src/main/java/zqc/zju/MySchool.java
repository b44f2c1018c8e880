/*
 * Shows a school's or college's page of posts for the signed-in user, choosing which by the "from"
 * extra kept in type. On start a background request fetches the user's certification details. With
 * a class on record, a second request fetches the header, which fills the name, intro and counters
 * and then triggers the first page of posts; without one, the activity opens the certification
 * screen and closes. The certification, header and post requests each run on a new thread and hand
 * their result to mUIHandler, which updates the shared list on the main thread and tells
 * PullDownView that the load, refresh or more step is done. The page field drives paging: refresh
 * resets it to 1, more advances it, and an empty page rolls it back.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.zuiyoung.AddSchoolComActivity;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.MsgSchool_Detail;
import zqc.zju.zuiyoung.R;

/**
 * Acts as its own pull-down, list-item and click listener, so onCreate wires every callback below
 * to this instance.
 */
public class MySchool extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener ,View.OnClickListener{
	private PullDownView mPullDownView;
	private ImageView banji_icon;
	/**
	 * True while lineralayout is hidden and the view sits at 0 degrees; animaes flips it on each
	 * call.
	 */
	private boolean IFSTATEAT=true;
	private boolean IFOPEN=true;
	RotateAnimation rotateanimation;
	private TextView school_blog_num,school_fanc_num;
	private ImageView imageview;
	private ImageView ImageBtn;

	/**
	 * Backing rows for the post list. The same instance goes to AdapterSchool, so handler changes
	 * show once a notify call runs; each map holds only the keys the server item had.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Context mContext;
	// adapter
	private AdapterSchool adapter = null;
	private ListView listView = null;
	/**
	 * Message codes: 0 to 2 match the PullDownView load, refresh and more steps, 3 reports no more
	 * content, 4 carries the certification array, and 5 and 66 appear as literals below.
	 */
	private final int GET_RENZHENG_INFO=4;
	
	private static final int NULL = 3;
	/**
	 * Page number sent with each post request, starting at 1; onRefresh resets it, onMore
	 * increments it, and an empty more result steps it back.
	 */
	private int page=1;
	private boolean IFRENZHENG=false;
	private String fanc_num,blog_num;
	private TextView text_banjiname,notify_for_info;
	private RelativeLayout bantuan_picture,bantuan_friends;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private TextView school_name_text;
	private String school_id,college_id;
	private String intro;//简介
	/**
	 * Static, so the value outlives this instance; it starts true, case 66 clears it on a short
	 * header response, and it gates the picture and friends buttons.
	 */
	public static boolean  IFBANTUANRENSHU=true;
	private String college_name;
	private String school_name;
	private String type;
	private LinearLayout progressbar;
	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	private long exitTime=0;
	private ListView lineralayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.school_activity_main);
		type=getIntent().getStringExtra("from");//=1为学校
		mPullDownView = (PullDownView) findViewById(R.id.bantuan_weibolistview);
		school_name_text=(TextView)findViewById(R.id.school_name_text);
		text_banjiname=(TextView)findViewById(R.id.bantuanbanji_name);
		banji_icon=(ImageView)findViewById(R.id.bantuanimage_icon);
		bantuan_picture=(RelativeLayout)findViewById(R.id.bantuan_picture);
		bantuan_picture.setOnClickListener(this);
		bantuan_friends=(RelativeLayout)findViewById(R.id.bantuan_friends);
		bantuan_friends.setOnClickListener(this);
		notify_for_info=(TextView)findViewById(R.id.notify_for_info);
		school_blog_num=(TextView)findViewById(R.id.school_blog_num);
		school_fanc_num=(TextView)findViewById(R.id.school_fanc_num);
		findViewById(R.id.imageButton_open).setOnClickListener(this);
		findViewById(R.id.send_school_comment).setOnClickListener(this);
		list=new ArrayList<HashMap<String, String>>();
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setSelector(R.color.kong);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.color.kong));
		listView.setDividerHeight(15);		
	    adapter=new AdapterSchool(this, list);
	    listView.setAdapter(adapter);
	    mPullDownView.enableAutoFetchMore(true, 1);
		
	    // With no connection nothing is requested, so the list stays empty and the header keeps
	    // its layout text.
	    if(!NetConnected.HttpTest(this)){
	    	Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
	    }else{
	      getRenZhengInfo(); 
	    }

	}
	
    /**
     * Fetches certification details off the main thread and posts them with code 4 as a six-slot
     * array: school_id, college_id, class_id, school, college, class. A blank response sends no
     * message, so the page goes no further. A JSON error leaves the remaining slots null.
     */
    private void getRenZhengInfo(){//得到认证信息
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String realUrl=GetRealURL.getRealUrl((AppData) getApplicationContext(), 114);
				String allData=PostUtil.sendPost(realUrl,"");
				String[] infomap=new String[6];
						if(StringUtils.isNotBlank(allData)){
							try {
								JSONObject item = new JSONObject(allData.toString()); 
								infomap[0]=item.getString("school_id");
								infomap[1]=item.getString("college_id");
								infomap[2]=item.getString("class_id");
								infomap[3]=item.getString("school");
								infomap[4]=item.getString("college");
								infomap[5]=item.getString("class");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg=mUIHandler.obtainMessage(GET_RENZHENG_INFO);
							msg.obj=infomap;
							msg.sendToTarget();
						}
					
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void showToastk(String sr){
		Toast.makeText(this, sr, 2000).show();
	}
	/**
	 * Built during activity construction on the main thread, so every case runs there and may
	 * touch views and the shared list.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if(msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					// The first load fills only an empty list with a non-empty page; if rows
					// already exist, for example because a refresh finished first, this page is
					// dropped.
					if (list.isEmpty() && (!lists.isEmpty())) {
						list.addAll(lists);
						adapter.notifyDataSetInvalidated();
					}
				}		
				// Always called, even with no rows, so PullDownView leaves its loading state.
				mPullDownView.notifyDidLoad();
				break;
				
			case WHAT_DID_REFRESH:				
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					// An empty refresh keeps the old rows instead of clearing the list.
					if (!lists.isEmpty()) {
						list.removeAll(list);
						list.addAll(lists);
						adapter.notifyDataSetInvalidated();
					}
				}
				 mPullDownView.notifyDidRefresh();
				break;
				
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!lists.isEmpty()) {
						list.addAll(lists);
						adapter.notifyDataSetInvalidated();
					} else {
						// onMore had already advanced page, so stepping back makes the next pull
						// ask for the same page again: page 3 returns nothing, page returns to 2,
						// and the next onMore requests 3 again.
						page -= 1;
						Toast.makeText(MySchool.this, "没有更多内容", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}
				 mPullDownView.notifyDidMore();
				break;
			// Ends the more step like an empty more result, but leaves page unchanged.
			case NULL:
				Toast.makeText(MySchool.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
			break;
			case GET_RENZHENG_INFO:
				if(msg.obj!=null){
				String[] map=(String[])msg.obj;
				// Certified only when both the class name (slot 5) and class_id (slot 2) are
				// non-blank; otherwise the list is hidden and setTimerNotify leads to the
				// certification screen.
				if(StringUtils.isNotBlank(map[5])&&StringUtils.isNotBlank(map[2])) {
				   IFRENZHENG=true;			
				   JiaZaixinxi();
				}else{	
				   setTimerNotify();
				   mPullDownView.setVisibility(View.GONE);
				   IFRENZHENG=false;			
				}
				}
				break;
			case 5:
				if(msg.obj!=null){
					String headdata=(String) msg.obj;
					// setTimerNotify sends "1" and then "0"; only "0" opens CertifiedInfo, with
					// "shetuan" and request code 12, and closes this screen.
					if (headdata.trim().equals("0")) {
						Intent	mIntent = new Intent(MySchool.this, CertifiedInfo.class);
						mIntent.putExtra("from", "shetuan");
						startActivityForResult(mIntent, 12);
						finish();
					}
				}
			break;
			case 66:          //学校或者学院信息
				if(msg.obj!=null){
					  // The response counts as header data only if it is non-blank and longer than
					  // 82 characters; anything shorter clears IFBANTUANRENSHU and ends the more
					  // state.
					  if(StringUtils.isNotBlank((String) msg.obj) && msg.obj.toString().length()>82 )  {
						  IFBANTUANRENSHU=true;
						  try {
							String s=msg.obj.toString();
							JSONObject json=new JSONObject(s);
							// The id goes into school_id or college_id by type, and loadData, the
							// comment button and the check below read only that matching field.
							if(json.has("schoolcollege_id")){
								if(type.equals("1")){
									school_id=json.getString("schoolcollege_id");
								}else {
									college_id=json.getString("schoolcollege_id");
								}						
							}
							
							
							
							if(json.has("schoolcollege_name")){
								school_name =json.getString("schoolcollege_name");
								school_name_text.setText(school_name);
							}
							if(json.has("intro")){
								intro=json.getString("intro");
								if(type.equals("1")){
									text_banjiname.setText("学校简介:"+intro);
								}else{
								text_banjiname.setText("学院简介:"+intro);
								}		
							}
							if(json.has("thread_count")){
								blog_num=json.getString("thread_count");	
								school_blog_num.setText(blog_num);							
							}
							if(json.has("follower_count")){
								fanc_num=json.getString("follower_count");			
								school_fanc_num.setText(fanc_num);						
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						    
					  }else{
						  IFBANTUANRENSHU=false;
						  Toast.makeText(MySchool.this, "您还没有加班团", Toast.LENGTH_SHORT).show();
						  mPullDownView.notifyDidMore();
					  }
				   // Posts load only once the id for the current type is set; a short response or
				   // a JSON error before the id leaves it unset, and no post request is made.
				   if(type.equals("1")){//区分学校和学院
					  if(StringUtils.isNotBlank(school_id)){ 
					    loadData(WHAT_DID_LOAD_DATA);	  
				      }
					}else{
						if(StringUtils.isNotBlank(college_id)){
							loadData(WHAT_DID_LOAD_DATA);
						}
					}
				}
			break;
			default:
				break;
			}
		
		}
	};
	/**
	 * Requests the header for the current type on a new thread and passes the unparsed response to
	 * case 66, where it is checked and parsed.
	 */
	public void JiaZaixinxi(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String realUrl=GetRealURL.getRealUrl(appState, 208);
				String uid=appState.getUid();
				// For type "1" this gives "&schoolcollege_type=1".
				String param="&schoolcollege_type="+type;
				Log.d("MySchool", realUrl+param);
				Message meag=Message.obtain();
				meag.what=66;
				String allData=PostUtil.sendPost(realUrl,param);
				meag.obj=allData;
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				 Looper.loop();
			}
		}).start();
		
	}
		
	/**
	 * Fetches one page of posts for the current id and page on a new thread and sends it under the
	 * given code. The list sent is never null: a blank response gives an empty list, and a JSON
	 * error keeps the items parsed before it.
	 */
	public void loadData(final int what){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String realUrl=GetRealURL.getRealUrl(appState, 209);
				String uid=appState.getUid();
				String param;
				if(type.equals("1")){
					param="&schoolcollege_id="+school_id;
				}else{
					param="&schoolcollege_id="+college_id;
				}
				// With type "1", school_id "7" and page 2 the body is
				// "&schoolcollege_id=7&page=2".
				param+="&page="+page;
				String allData=PostUtil.sendPost(realUrl,param);
				Log.d("MySchool", "========realurl "+realUrl+param);
				ArrayList<HashMap<String, String>> mlist=new ArrayList<HashMap<String,String>>();
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONArray array=new JSONArray(allData);
						for(int i=0;i<array.length();i++){
							HashMap<String, String> maps=new HashMap<String, String>();
							JSONObject obj=array.getJSONObject(i);
							
							// Only keys present in the item are stored, which is why getView
							// checks each with containsKey.
							if(obj.has("post_id")){
								maps.put("post_id", obj.getString("post_id"));
							}
							if(obj.has("schoolcollege_id")){
								maps.put("schoolcollege_id", obj.getString("schoolcollege_id"));
							}
							if(obj.has("post_uid")){
								maps.put("post_uid", obj.getString("post_uid"));
							}
							if(obj.has("post_time")){
								maps.put("post_time", obj.getString("post_time"));
							}
							if(obj.has("title")){
								maps.put("title", obj.getString("title"));
							}
							if(obj.has("reply_count")){
								maps.put("reply_count", obj.getString("reply_count"));
							}
							if(obj.has("read_count")){
								maps.put("read_count", obj.getString("read_count"));
							}
							if(obj.has("digest")){
								maps.put("digest", obj.getString("digest"));
							}
							if(obj.has("post_uname")){
								maps.put("post_uname", obj.getString("post_uname"));
							}
							
							mlist.add(maps);
						}
					} catch (JSONException e) {
					}
					
				}
				Message meag=Message.obtain();
				meag.what=what;
				Log.d("MySchool", "realUrl is "+realUrl+param);
				meag.obj=mlist;
				mUIHandler.sendMessage(meag);	
				Looper.myLooper().quit();
				 Looper.loop();
			}
		}).start();
	}

	/**
	 * Turns a JSON array into WeiBoInfo objects; a blank string gives an empty list, and an
	 * exception returns the items built before it.
	 */
	public List<WeiBoInfo> setWeiboList(String allData) {
		List<WeiBoInfo> list1=new ArrayList<WeiBoInfo>();
		boolean result=StringUtils.isNotBlank(allData);
		try {
			if(result){
				JSONArray json=new JSONArray(allData.toString());
				for(int i=0;i<=json.length()-1;i++){					  
						WeiBoInfo infos=WeiBoInfo.setWeiBoInfoAll(json.getJSONObject(i),false,"1");
						list1.add(infos);
				}
				return list1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list1;
	}
		
	public void animaes(View view){
			// The pivot is the view's centre, so it turns in place.
			float FloatX=view.getWidth()/2f;
			float FloatY=view.getHeight()/2f;
			if(IFSTATEAT){
				lineralayout.setVisibility(View.VISIBLE);
				rotateanimation=new RotateAnimation(0, 90f, FloatX, FloatY);
				IFSTATEAT=false;
			}else{
				lineralayout.setVisibility(View.GONE);
				rotateanimation=new RotateAnimation(90f, 0, FloatX, FloatY);
				IFSTATEAT=true;
			}
			rotateanimation.setDuration(300);
			// Fill-after keeps the final angle once the 300 ms animation ends, so the next call
			// starts from the 90 or 0 degrees that IFSTATEAT tracks.
			rotateanimation.setFillAfter(true);
			view.startAnimation(rotateanimation);
	}
		 
		// 点击事件
		
 		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_open:
				finish();
				break;
			case R.id.bantuan_picture:	 
			    // Reads the static flag, so the result of an earlier header response also applies
			    // here.
			    if(IFBANTUANRENSHU){
				Intent i=new Intent(this, PhoneActivity.class);
				startActivity(i);
			    }else{
			    	Toast.makeText(this, "您还没有加入任何班级", Toast.LENGTH_SHORT).show();
			    }  
				break;
			case R.id.bantuan_friends:
				if(IFBANTUANRENSHU){
				Intent j=new Intent(this, MemberActivity.class);
				j.putExtra("aaa", "1");
				startActivity(j);
				} else{
			    	Toast.makeText(this, "您还没有加入任何班级", Toast.LENGTH_SHORT).show();			    
				}			
				break;
			case R.id.send_school_comment:
				Intent send = new Intent(this,AddSchoolComActivity.class);
				// Sends the id that matches type; it stays null if no header response supplied
				// one.
				if(type.equals("1")){
					send.putExtra("schoolcollege_id", school_id);
				}else{
					send.putExtra("schoolcollege_id", college_id);
				}
				startActivity(send);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
 		
 		//点击item的点击事件
  		 
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
  			// post_id comes from the tag getView set on the name view; a row without post_id
  			// produces the string "null".
  			TextView txt=(TextView) view.findViewById(R.id.my_txt_uname);
  			Intent intent=new Intent(this, MsgSchool_Detail.class);
  			intent.putExtra("post_id", ""+txt.getTag());
  			intent.putExtra("type", type);
  			startActivity(intent);
  			finish();
  		}
  		
     	// 刷新
    	@Override
    	public void onRefresh() {	 
    		// Refresh always starts again from the first page; case 1 replaces the rows only when
    		// that page has items.
    		page=1;
    		loadData(WHAT_DID_REFRESH);	
    	}
    	// 加载更多
    	@Override
    	public void onMore() {
    		// Advanced before the request so loadData sends the next page; case 2 undoes this when
    		// the page is empty.
    		page=page+1;
    		loadData(WHAT_DID_MORE);
    	}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean	b = false;
			// Back is always consumed here, and ExitApp decides whether to close.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				b=true;
			    ExitApp();
			
			 }else{
			    b=super.onKeyDown(keyCode, event);
			}
			return b;
		}
		
		public void ExitApp() {
			// With exitTime 10000, a press at 11500 gives 1500 ms and closes; a press at 13000
			// gives 3000 ms, shows the toast and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
		
		private class AdapterSchool extends BaseAdapter{
			
			/**
			 * Ignores the requested source and always loads one fixed image over the network on
			 * the calling thread; on any exception it returns null.
			 */
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						URL url = new URL("http://www.baidu.com/img/bdlogo.gif");
						URLConnection conn = url.openConnection();
						conn.connect();
						drawable = Drawable.createFromStream(conn.getInputStream(), "");
					} catch (Exception e) {
						return drawable;
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					return drawable;
				}
			};
			private Context mContenxt;
			private ArrayList<HashMap<String, String>> mylist;
			public AdapterSchool(Context pContenxt,ArrayList<HashMap<String, String>> result){
				this.mContenxt=pContenxt;
				this.mylist=result;
			}
			@Override
			public int getCount() {
				
				return mylist.size();
			}

			@Override
			public Object getItem(int position) {
				
				return mylist.get(position);
			}

			@Override
			public long getItemId(int position) {
				
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on every call, and convertView is not reused.
				View view=LayoutInflater.from(mContenxt).inflate(R.layout.myblog_item, null);
				ImageView my_image_icon=(ImageView) view.findViewById(R.id.my_image_icon);
				TextView my_txt_uname=(TextView) view.findViewById(R.id.my_txt_uname);
				TextView time=(TextView)view.findViewById(R.id.myblog_time);
				TextView title=(TextView)view.findViewById(R.id.myblog_title);
				TextView content=(TextView)view.findViewById(R.id.myblog_content);
				ImageView cover=(ImageView)view.findViewById(R.id.myblog_cover);
				HashMap<String, String>  m=mylist.get(position);
					// Each row gets the default avatar; no image is fetched for it.
					my_image_icon.setImageResource(R.drawable.touxiang);
					if(m.containsKey("post_uname")){
						my_txt_uname.setText(m.get("post_uname"));
					}
					if(m.containsKey("title")){
						title.setText(m.get("title"));
					}
					if(m.containsKey("post_time")){
						time.setText("发布时间:"+GetDatetTime(m.get("post_time")));
					}
					// onItemClick reads this tag to find which post to open.
					if(m.containsKey("post_id")){
						my_txt_uname.setTag(m.get("post_id"));
					}
					
				return view;
			}
			
			
			/**
			 * Takes post_time as whole seconds since the epoch; appending "000" gives milliseconds
			 * without arithmetic, so "1000" becomes 1000000 ms. Non-numeric input throws
			 * NumberFormatException. Only the first ten characters of tim are read, so its 12-hour
			 * pattern and extra spaces do not change the result.
			 */
			public String GetDatetTime(String times) {
				Date fdate=new Date(Long.parseLong(times+"000"));
				SimpleDateFormat mDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String s=mDateFormat.format(fdate);
				SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
				String tim=sDateFormat.format(new java.util.Date());
				// time is the HH:mm:ss after the last space, day is the two-digit day just before
				// it, and days is today's day taken from tim; both formats use the default time
				// zone.
				String time=s.substring(s.lastIndexOf(' ')+1, s.length());
				String day=s.substring(s.lastIndexOf(' ')-2, s.lastIndexOf(' '));
				String days=tim.substring(8, 10);							
				// A post from another month or year drops the leading "yyyy-". Otherwise the
				// day-of-month numbers are compared. For example, a
				// post on the 14th viewed on the 15th gives "昨天" plus hh:mm:ss, one on the 13th
				// gives "前天", and anything else drops the leading "yyyy-".
				if(!s.substring(0, 7).equals(tim.substring(0, 7))){
					// Dropping the first five characters of "yyyy-MM-dd HH:mm:ss" leaves "MM-dd
					// HH:mm:ss".
					time=s.substring(5, s.length());
				}else if(day.equals(days)){
					time="今天"+time;
				}else{
					int jit=Integer.parseInt(day);
					int weibo=Integer.parseInt(days);
					if(jit<weibo){
						int jt=weibo-jit;
						if(jt==1){
							time="昨天"+time;
						}else if(jt==2){
							time="前天"+time;
						}else{
							time=s.substring(5, s.length());
						}
					}else{
						// A day later than today in the same month falls here and shows the full
						// month and day.
						time=s.substring(5, s.length());
					}
				}
				
				return time;
				}

		}
		
		// 开启新的线程，下载图片
		public class Down_asyatastk extends AsyncTask<String, ImageView, Bitmap> {
			private ImageView img_view;

			/**
			 * Shows the loading picture as soon as the task is built, before it runs.
			 */
			public Down_asyatastk(ImageView img) {
				this.img_view = img;
				img_view.setImageResource(R.drawable.preview_pic_loading);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				URL url;
				Bitmap bitmap = null;
				try {
					url = new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inputStream = conn.getInputStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// BitmapFactory treats values below 1 as 1, so the image decodes at full
						// size.
						options.inSampleSize = 0;
						bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Null on any failure; onPostExecute then sets a null bitmap, which clears the
				// loading picture.
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {	
				super.onPostExecute(result);
						img_view.setImageBitmap(result);
			}
		}
		
		/**
		 * Sends code 5 with "1" and then "0" at once, with no delay, so case 5 opens the
		 * certification screen right after the list is hidden.
		 */
		private void setTimerNotify() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i = 1;
					while (i >= 0) {
						Message msg = mUIHandler.obtainMessage(5);
						msg.obj = String.format("%d", i);
						msg.sendToTarget();
						i--;
					}
				}
			}).start();
		}
}
