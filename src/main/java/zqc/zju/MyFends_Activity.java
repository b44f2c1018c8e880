/*
 * Shows a list of users, either the people a user follows or that user's followers, and lets the
 * viewer follow or unfollow each one. onCreate reads the "from" extra to pick one of four modes
 * and starts a background POST whose JSON reply getUSerbean turns into UserBena objects. The
 * worker thread posts the list to the shared Handler, which binds it to the ListView through
 * ListBaser on the UI thread. Tapping a row's follow icon sends another POST through GuanzhuWeibo,
 * and the Handler swaps the icon when the reply arrives.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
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
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

/**
 * 关注与粉丝列表
 */
public class MyFends_Activity extends Activity {
/**
 * Mode picked in onCreate: 1 and 2 are the viewer's own follows and fans, 3 and 4 are another
 * user's, and 0 means no known "from" value, so nothing is loaded.
 */
private int type_show=0;

ListView listvew;
TextView txt_name;
    /**
     * Set only in modes 3 and 4, from the "uid" extra; Loodate_user sends it as the user_id
     * parameter.
     */
    private String user_id;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myfennds_layout);
        
        txt_name=(TextView) findViewById(R.id.myfends_text);
        listvew=(ListView) findViewById(R.id.myfend_listview);
        
       Intent ent= getIntent();
       // A missing or unknown "from" leaves type_show at 0, so the title stays as in the layout
       // and the list stays empty.
       String key=ent.getStringExtra("from");
      
       if(key!=null&&key.equals("myfocus")){
    	   type_show=1;
    	   txt_name.setText("我的关注");
       }else if(key!=null&&key.equals("myfans")){
    	   type_show=2;
    	   txt_name.setText("我的粉丝");
       }else if(key!=null&&key.equals("userfocus")){
    	   type_show=3;
    	   user_id=ent.getStringExtra("uid");
    	   txt_name.setText(ent.getStringExtra("uname")+"的关注");
       }else if(key!=null&&key.equals("userfans")){
    	   type_show=4;
    	   user_id=ent.getStringExtra("uid");
    	   txt_name.setText(ent.getStringExtra("uname")+"的粉丝");
       }
       findViewById(R.id.myfends_imgbutton).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	});
     
       //判断网络状况
       if(!NetConnected.HttpTest(MyFends_Activity.this)){
       	Toast.makeText(MyFends_Activity.this, "网络连接有误", Toast.LENGTH_SHORT).show();
       }
       //开启线程进行数据获取
       if(type_show==1){
    	   Loodate(28);
       }else if(type_show==2){
    	   Loodate(29);
       }else if(type_show==3){
    	   Loodate_user(28);
       }else if(type_show==4){
    	   Loodate_user(29);
       }
       
   
       ManageActivity.addActiviy("MyFends_Activity", this);
    }
	/**
	 * Loads the current user's list with empty parameters; the server URL comes from GetRealURL
	 * for the given code.
	 */
	public void Loodate(final int code){
		 new Thread(new Runnable() {
	            public void run() {
	                Looper.prepare();
	                AppData appState = ((AppData)getApplicationContext());
	                String url = GetRealURL.getRealUrl(appState,code);
	                //请求的参数
	                String params = "";
	                // Message.obtain reuses a pooled Message, and the Handler sees this code as
	                // msg.what.
	                Message meas=Message.obtain();
	                //得到请求结果
	                String alldata = PostUtil.sendPost(url, params);
	               //将JSON数据存储到bean并传回Handler
	                meas.what=code;
	                meas.obj=getUSerbean(alldata);
	                hander.sendMessage(meas);
	                Looper.myLooper().quit();
	                Looper.loop();
	            }
	        }).start(); 
	}
	/**
	 * Same flow as Loodate, but it adds the user_id extra, so onCreate must have set user_id
	 * (modes 3 and 4) before this runs.
	 */
	public void Loodate_user(final int code){
		 new Thread(new Runnable() {
	            public void run() {
	                Looper.prepare();
	                AppData appState = ((AppData)getApplicationContext());
	                String url = GetRealURL.getRealUrl(appState,code);
	                //请求的参数
	                String params = "&user_id="+user_id;
	                Message meas=Message.obtain();
	                //得到请求结果
	                String alldata = PostUtil.sendPost(url, params);
	               //将JSON数据存储到bean并传回Handler
	                meas.what=code;
	                meas.obj=getUSerbean(alldata);
	                hander.sendMessage(meas);
	                Looper.myLooper().quit();
	                Looper.loop();
	            }
	        }).start();
	}
	/**
	 * Parses a JSON array of user objects. Blank input returns an empty list. Each item needs uid,
	 * uname, sex, avatar_big, count_info (follower, following and feed counts) and
	 * follow_state.following. A missing key throws and stops the loop, but the users parsed before
	 * it stay in the returned list.
	 */
	public List<UserBena> getUSerbean(String ser){
		
		List<UserBena> bean=new ArrayList<UserBena>();
		if(StringUtils.isNotBlank(ser)){
			try {
				JSONArray json=new JSONArray(ser.toString());
				for(int i=0;i<=json.length()-1;i++){
					UserBena be=new UserBena();
					JSONObject item=json.getJSONObject(i);
					be.setUid(item.getString("uid"));
					be.setuNmae(item.getString("uname"));
					be.setSex(item.getString("sex"));
					be.setuIcon(item.getString("avatar_big"));
					JSONObject  ite=item.getJSONObject("count_info");
					be.setuFensi(ite.getString("follower_count"));
					be.setuGuanzhu(ite.getString("following_count"));
					be.setuWeibo(ite.getString("feed_count"));
				    be.setuIFguanzhu(item.getJSONObject("follow_state").getString("following"));
					bean.add(be);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return bean;
		
	}
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, where the worker
	 * threads' results can touch views.
	 */
	Handler hander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 28:
				// A new adapter is built on every reply; the list object is handed over, not
				// copied.
				List<UserBena> lists=(List<UserBena>) msg.obj;
				ListBaser baers=new ListBaser(MyFends_Activity.this, lists);
				listvew.setAdapter(baers);
				
				break;
			case 29:
				List<UserBena> listss=(List<UserBena>) msg.obj;
				ListBaser baerss=new ListBaser(MyFends_Activity.this, listss);
				listvew.setAdapter(baerss);
				
				break;
			case 3:
				ImageView img=(ImageView) msg.obj;
				// 响应解析失败时没有图片
				if(img==null){
					break;
				}
				// arg1 is the "following" value from the follow reply: 1 shows ico_47, and any
				// other value, including 0, shows ico_46. This matches the "0"/other rule in
				// getView.
				if(msg.arg1==1){
		    		
		    		img.setImageResource(R.drawable.ico_47);
		    	}else{
		    		
		    		img.setImageResource(R.drawable.ico_46);
		    	}
				break;

			default:
				break;
			}
			
		}
	};
/**
 * Adapter over the parsed user list. The list is read by position and is changed only when a
 * follow icon is tapped.
 */
public class ListBaser extends BaseAdapter{
	Context context;
	List<UserBena> bean;
	public ListBaser(Context conte,List<UserBena> er){
		context=conte;
		bean=er;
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


	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when there is one, so every view and listener below is set again
		// on each call and no state from an older position stays.
		if(convertView==null){
			convertView=LayoutInflater.from(MyFends_Activity.this).inflate(R.layout.sousoufends_layout, null);
		}
		final UserBena userbean=bean.get(position);
		TextView txt_uname=(TextView) convertView.findViewById(R.id.sousou_item_text_uname);
		TextView txt_fensi=(TextView) convertView.findViewById(R.id.sousou_item_text_fensi);
		ImageView images_icon=(ImageView) convertView.findViewById(R.id.sousou_item_image_iacon);
		ImageView images_sex=(ImageView) convertView.findViewById(R.id.sousou_item_iamge_sex);
		final ImageView images_guanzhu=(ImageView) convertView.findViewById(R.id.sousou_item_iamge_guanzhu);
		// A "0" follow state shows ico_46 and any other value shows ico_47.
		if(userbean.getuIFguanzhu().equals("0")){
			images_guanzhu.setImageResource(R.drawable.ico_46);
		}else{
			
			images_guanzhu.setImageResource(R.drawable.ico_47);
		}
		
		txt_uname.setText(userbean.getuNmae());
		txt_fensi.setText("粉丝："+userbean.getuFensi());
		// Only "2" gives the female icon; any other value gives the male one.
		if(userbean.getSex().equals("2")){
			images_sex.setImageResource(R.drawable.icon_female);
		}else{
			images_sex.setImageResource(R.drawable.icon_male);
		}
		BitmapManager bm=new BitmapManager();
		bm.loadBitmap(userbean.getuIcon(), images_icon,8);
		images_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent inte=new Intent(MyFends_Activity.this, Homepage_activity.class);
				inte.putExtra("uid", userbean.getUid());
				startActivityForResult(inte, 0);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		images_guanzhu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                
		        if(!NetConnected.HttpTest(MyFends_Activity.this)){
		        	Toast.makeText(MyFends_Activity.this, "网络连接有误", Toast.LENGTH_SHORT).show();
		        }
		        // The bean's state is flipped right away, before the server replies, so a second
		        // tap sends the opposite request. The icon itself changes only when the Handler
		        // gets the reply.
		        if(userbean.getuIFguanzhu().equals("0")){
		    	    GuanzhuWeibo(25,userbean.getUid(),images_guanzhu);
		    	    userbean.setuIFguanzhu("1");
		    	}else{
		    		GuanzhuWeibo(26,userbean.getUid(),images_guanzhu);
		    		userbean.setuIFguanzhu("0");
		    	}
			}
		});
		return convertView;
	}
	
}
/**
 * Posts a follow (25) or unfollow (26) request for the viewer (mid) and target user, then sends
 * what=3 with the parsed "following" flag and the icon to update.
 */
public void GuanzhuWeibo(final int caode,final String string,final ImageView imgs){
	
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			Looper.prepare();
			  AppData appState = ((AppData)getApplicationContext());
			  String url = GetRealURL.getRealUrl(appState, caode);
			  String params = "&mid="+appState.getUid()+"&user_id="+string;
			  String alldata=PostUtil.sendPost(url, params);
			   Message age=Message.obtain();
			   age.what=3;
			  // If the reply is not valid JSON, obj stays null and arg1 stays 0, and the Handler
			  // skips such a message.
			  try {
				JSONObject json=new JSONObject(alldata);
				 String sr=json.getString("following");
				 age.arg1=Integer.parseInt(sr);
				 age.obj=imgs;
			}catch (JSONException e) {
				
				e.printStackTrace();
			}
			   hander.sendMessage(age);
			Looper.myLooper().quit();
			Looper.loop();
			
		}
	}).start();
	
}
}
