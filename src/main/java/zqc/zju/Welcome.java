/*
 * Shows the details of one task and its comment thread, both fetched for the tid passed in the
 * "tage" extra and kept in the static uid. onCreate requests the details (URL code 72) through
 * LodateMess. Once hander on the UI thread has filled the views from that reply, it calls
 * JiazaiXingxi, which fetches comments (code 73), flattens them with getPinglungmess and sends
 * them back as message 2. The accept button sends code 74 through the same LodateMess, and its
 * reply arrives as message 4. getDistanceTime turns each server timestamp, given in seconds, into
 * a relative or calendar label.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.Commentbean;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AdapterForLinearLayout;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.LinearLayoutForListView;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class Welcome extends Activity {
	/**
	 * Task id sent as tid in every request here; it is public static, so each new instance's
	 * onCreate replaces it for all readers.
	 */
	public static String uid;
	ProgressBar bar_loading;
	private LinearLayoutForListView forlistview;
	/**
	 * Comments are reloaded in onResume only while this flag is false; it starts true.
	 */
	public static boolean ifjiaza=true;
	/**
	 * Number of comments plus replies counted by getPinglungmess. It is written on a worker thread
	 * and read by hander for the count label.
	 */
	private int pinglunzi=0;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity huodongParticular;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huodong_mess);
		huodongParticular=this;
		uid=getIntent().getStringExtra("tage");
		bar_loading=(ProgressBar)findViewById(R.id.huodong_mess_loading);
		findViewById(R.id.huodng_pulldown_three).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Welcome.this.finish();
			}
		});
		
		findViewById(R.id.huodng_button_jieshou).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetConnected.HttpTest(Welcome.this)){
					Toast.makeText(Welcome.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
				}else{
					LodateMess(74);
				}
			}
		});
		
		findViewById(R.id.huodongmess_pinglun).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(!NetConnected.HttpTest(Welcome.this)){
					Toast.makeText(Welcome.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
				}else{
					// Opens the compose screen with KEY "7" and the current tid so a comment can
					// be written.
					Intent inte=new Intent(Welcome.this,IssueWeiboActivity.class);
					inte.putExtra("KEY", "7");
					inte.putExtra("uid", uid);
					startActivity(inte);
				}
			}
		});
		
		forlistview=(LinearLayoutForListView)findViewById(R.id.ssssrenwu_pull_forlistview);
		forlistview.setOnclickLinstener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// When offline, only a toast is shown; LodateMess is not called, so neither details nor
		// comments are requested.
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			LodateMess(72);
		}
		
		ManageActivity.addActiviy("Welcome", this);
	}

	@Override
	protected void onResume() {
		
		// Runs before super.onResume. The first comment load comes from message 1, not from here.
		if(ifjiaza==false){
			JiazaiXingxi();
		}
		super.onResume();
	}

	/**
	 * Bound to the UI thread because it is created as a field. It hides the progress bar on every
	 * message, including comment replies that were not started by LodateMess.
	 */
	Handler hander = new Handler(){
		public void handleMessage(Message msg) {
			bar_loading.setVisibility(View.GONE);
			switch (msg.what) {
			
					case 1:
						if(msg.obj!=null){
							try {
								// Message 1 carries the raw detail JSON. Any missing key throws
								// JSONException, which skips the rest of this block, including the
								// comment load at its end.
								JSONObject jsong=new JSONObject(msg.obj.toString());
								((TextView)findViewById(R.id.huodongmess_title)).setText(jsong.getString("title"));
								((TextView)findViewById(R.id.huodongmess_gold)).setText("最高悬赏"+jsong.getString("gold")+"最币");
								// apply_time is in seconds; getDistanceTime scales it to
								// milliseconds.
								String time=getDistanceTime(Long.parseLong(jsong.getString("apply_time")));
								((TextView)findViewById(R.id.huodongmess_tieme)).setText("截止："+time);
								((TextView)findViewById(R.id.huodongmess_conten)).setText(jsong.getString("content"));
								((TextView)findViewById(R.id.huodongmess_phone)).setText("电话:"+jsong.getString("phone"));
		                         ImageView image=(ImageView)findViewById(R.id.huodongmess_icond);
		                        BitmapManager bm=new BitmapManager();
			                         bm.loadBitmap(jsong.getString("avatar"),image);
			                         String status=jsong.getString("status");
			                        Button button=(Button)findViewById(R.id.huodng_button_zt);
			                         // Only status values 1, 2 and 4 set a label; any other value
			                         // leaves the button text unchanged.
			                         if(status.equals("1")){
			                        	 button.setText("未完成");
			                         }else{
			                        	 if(status.equals("2")){
				                        	 button.setText("已完成");
			                        	 }else{
			                        		 if(status.equals("4")){
			                        			 button.setText("已过期"); 
			                        		 }
			                        	 }
			                         }
			                         String identity=jsong.getString("identity");
			                        Button button_js=(Button)findViewById(R.id.huodng_button_jieshou);
				                         // Identity 1 or 2 hides the accept button and 3 shows it;
				                         // any other value leaves its visibility as it was.
				                         if(identity.equals("1")){
				                        	 button_js.setVisibility(View.GONE);
				                         }else{
				                        	 if(identity.equals("2")){
				                        		 button_js.setVisibility(View.GONE);
				                        	 }else{
				                        		 if(identity.equals("3")){
				                        			 button_js.setVisibility(View.VISIBLE);
				                        		 }
				                        	 }
				                         }
				                         
				                        // On this path, comments are requested only after the
				                        // details have been applied, so a missing or malformed
				                        // detail reply also stops the comment load.
				                        JiazaiXingxi();
			                    
			                         
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// A null reply text shows a failure toast and leaves the views empty.
							Toast.makeText(Welcome.this, "获取信息失败", 200).show();
						}
						break;
					case 2:
						// obj is the list from getPinglungmess, which is never null, so this
						// branch always runs. pinglunzi holds the count from that parse, or the
						// earlier count if the outer array failed to parse.
						if(msg.obj!=null){
							 ((TextView)findViewById(R.id.huodng_button_pinglun)).setText(pinglunzi+"评论");
							 // The comment list is made visible only here and is never hidden, so
							 // it stays shown even if a later reload returns no comments.
							 if(pinglunzi!=0){
								 forlistview.setVisibility(View.VISIBLE);
							 }
							
							 @SuppressWarnings("unchecked")
							 ArrayList<Commentbean> array=(ArrayList<Commentbean>)msg.obj;
							AdapterForLinearLayout Layoutadpater=new AdapterForLinearLayout(Welcome.this, array);
							 forlistview.setAdapter(Layoutadpater);
						}
						break;
					case 4:
						if(msg.obj!=null){
							try {
								JSONObject jobe=new JSONObject(msg.obj.toString());
								// Status "1" marks the task as accepted on the button; otherwise
								// the server's msg text is shown.
								if(jobe.getString("status").equals("1")){
									(((Button)findViewById(R.id.huodng_button_jieshou))).setText("已接受");
									Toast.makeText(Welcome.this, "接受任务成功", 3000).show();
								}else{
									Toast.makeText(Welcome.this, jobe.getString("msg"), 3000).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					}
				}
			};
			
			/**
			 * Shows the progress bar, then posts tid=uid to URL code `code` on a worker thread.
			 * The reply text is passed unparsed in Message.obj; code 74 maps to message 4 and
			 * every other code to message 1.
			 */
			public void LodateMess(final int code){
				 bar_loading.setVisibility(View.VISIBLE);
				 new Thread(new Runnable(){
					 @Override
					public void run() {
					AppData appState=(AppData)getApplicationContext();
					String  url=GetRealURL.getRealUrl(appState, code);
					String param="tid="+uid;
					Message mess=Message.obtain();
					String allData=PostUtil.sendPost(url, param);
					mess.obj=allData;
					if(code==74){
						mess.what=4;
					}else{
						mess.what=1;
					}
					hander.sendMessage(mess);
					}
				 }).start();
				}
			
			/**
			 * Loads the comment thread on a worker thread and sends the flattened list as message
			 * 2. It does not show the progress bar, but the handler still hides it.
			 */
			public void JiazaiXingxi(){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						AppData appState=(AppData)getApplicationContext();
						String  url=GetRealURL.getRealUrl(appState, 73);
						String param="tid="+uid;
						Message mess=Message.obtain();
						String allData=PostUtil.sendPost(url, param);
						mess.obj=getPinglungmess(allData);
						mess.what=2;
						hander.sendMessage(mess);
					}
				}).start();
			}
			
			/**
			 * Flattens the comment array into one list: each element's main object becomes a row,
			 * followed directly by its replies from sub. Example: two mains, the first with three
			 * replies, give five rows in the order main1, r1, r2, r3, main2, and pinglunzi becomes
			 * 5.
			 */
			public ArrayList<Commentbean> getPinglungmess(String sr){
				ArrayList<Commentbean> array=new ArrayList<Commentbean>();
				try {
					JSONArray arr=new JSONArray(sr);
					 // Reset only after the outer array has parsed; if sr is not a JSON array, the
					 // earlier count is kept and an empty list is returned.
					 pinglunzi=0;
					 for(int i=0;i<arr.length();i++){
						 // Counted before the fields are read, so when an item fails part way,
						 // pinglunzi includes it even though no row was added, and the rows built
						 // so far are returned.
						 pinglunzi++;
						 Commentbean bean=new Commentbean();
						 JSONObject obge=arr.getJSONObject(i).getJSONObject("main");
						 bean.setContmen(obge.getString("content"));
						 String time=getDistanceTime(Long.parseLong(obge.getString("ctime")));
						 bean.setTime(time);
						 bean.setUrl(obge.getString("atavar"));
						 bean.Setifhuodong(false);
						 bean.setTid(obge.getString("tid"));
						 bean.setid(obge.getString("uid"));
						 bean.setFid(obge.getString("id"));
						 bean.setUname(obge.getString("uname"));
						 array.add(bean);
						 String strarre=arr.getJSONObject(i).getString("sub");
						 // sub is parsed as an array only when its text is longer than ten
						 // characters; shorter values add no replies.
						 if(strarre.toString().length()>10){
							 JSONArray jsarr=new JSONArray(strarre);
							 for(int j=0;j<jsarr.length();j++){
								 pinglunzi++;
								 Commentbean be=new Commentbean();
								 JSONObject reply=jsarr.getJSONObject(j);
								 be.setContmen(reply.getString("content"));
								 be.setTid(reply.getString("tid"));
								 be.setid(reply.getString("uid"));
								 // Replies take the parent's id as fid, and their shown name is
								 // "reply author: @parent author".
								 be.setFid(obge.getString("id"));
								 String times=getDistanceTime(Long.parseLong(reply.getString("ctime")));
								 be.setTime(times);
								 be.setUrl(reply.getString("atavar"));
								 be.Setifhuodong(false);
								 be.setUname(reply.getString("uname")+": @"+obge.getString("uname"));
								 array.add(be);
							 }
						 }
					 }
					return array;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return array;
			}
			
			/**
			 * Takes a Unix time in seconds and returns a label relative to now. Under a minute
			 * gives the just-now text, otherwise whole minutes below an hour, then 1 to 4 whole
			 * hours, each with a past or future suffix. Anything further away gives a today,
			 * yesterday or month-day time label.
			 */
			public static String getDistanceTime(long time2) {  
		        Date now =new Date();
		        long time1=now.getTime(); 
		        long day = 0;  
		        long hour = 0;  
		        long min = 0;  
		        long sec = 0;  
		        String rs="";
		        String suffix="前";
		        try {  
		              // time2 is scaled by 1000 to milliseconds; a time after now switches the
		              // suffix so the label reads as ahead rather than ago.
		              if(time1<time2*1000){  
		                 long diff = time2*1000 - time1;  
		                 suffix="后";
		                 day = diff / (24 * 60 * 60 * 1000);  
		                 // hour is the total number of whole hours, not the hours left after days.
		                 // Example: 90 minutes ago gives diff 5,400,000 ms, day 0, hour 1 and min
		                 // 90 - 60 = 30, so the label is 1 hour with the past suffix.
		                 hour = (diff / (60 * 60 * 1000));  
		                 min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);  
		                 sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min  * 60);  
		              }else{  
		                 long diff = time1 - time2*1000;  
		                 day = diff / (24 * 60 * 60 * 1000);  
		                 hour = (diff / (60 * 60 * 1000));  
		                 min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);  
		                 sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min* 60);  
		             }
		         
		          } catch (Exception e) {  
		              e.printStackTrace();  
		         }  
		          // Example: 30 minutes ago has hour 0 and min 30 and yields the minutes label; 40
		          // seconds ago has both at 0 and yields the just-now label.
		          if(hour==0){
		        	  if(min==0){
		        		  rs="刚刚";
		        	  }else{
		        		  rs=min+"分钟"+suffix;
		        	  }
		          }else{
		        	  if(day==0 && hour<=4){
		        		  rs=hour+"小时"+suffix;
		        	  }else{
		        		  // The timestamp is formatted and parsed back only to get a Date whose
		        		  // day of month can be compared with today's.
		        		  SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		        			 String d=format.format(time2*1000);
		        			 Date date=null;
		        			 try {
		        				date = format.parse(d);
		        			} catch (ParseException e) {
		        				e.printStackTrace();
		        			}
		        			 // Only the day-of-month numbers are compared: a difference of 0 gives
		        			 // the today label, 1 the yesterday label, and any other difference
		        			 // the full MM-dd HH:mm form.
		        			 if(now.getDate()-date.getDate()==0){
		        				 DateFormat df2 = new SimpleDateFormat("HH:mm");  
		        				 rs="今天  "+df2.format(time2*1000);
		        			 }else{
		        				 if(now.getDate()-date.getDate()==1){
		        					 DateFormat df2 = new SimpleDateFormat("HH:mm");  
			        				 rs="昨天  "+df2.format(time2*1000);
		        				 }else{
		        					 DateFormat df2 = new SimpleDateFormat("MM-dd HH:mm");
		        					 rs=df2.format(time2*1000);	 
		        				 }
		        			 }
		        	  }
		          }
		          return rs;  
		}
}
