/*
 * Shows the signed-in user's profile screen inside a fragment: name, sex icon, signature, follow,
 * fan, post and favourite counts, blog and photo counts, and a background skin. onCreateView binds
 * the views, draws the stored skin, then starts the profile fetch, the check-in check and a
 * broadcast receiver. getdataTysk posts to a server URL and fills the views in onPostExecute; a
 * "zqc.zju.myinfo" broadcast runs it again. Check-in state is shared through AppData.glob and
 * mirrored in ISCHECKIN, and the skin choice is kept in the "zuiyongSetting" preferences under
 * "mebackgroud".
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.ChangeSkin;
import zqc.zju.MainActivity;
import zqc.zju.MessageContacts;
import zqc.zju.MyFends_Activity;
import zqc.zju.My_shetuan;
import zqc.zju.My_shoucang_activity;
import zqc.zju.My_weiboactivity;
import zqc.zju.Myhome;
import zqc.zju.Myinfo;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.ImgUtil;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * Acts as the click listener for nearly every tappable view it inflates, so onClick dispatches on
 * the view id; the one exception is the signature text, which has its own listener.
 */
public class Me_Main extends Fragment implements OnClickListener 
{
	private final String TAG="Me_Main";
	TextView txt_name;
	TextView txt_weibo;
	TextView txt_guanzhu;
	TextView txt_fensi;
	private ImageView imageView1;
	TextView txt_location;
	/**
	 * Last non-empty signature received from the server, passed to the signature editor so it
	 * opens with the current text; stays "" until a fetch returns a usable signature.
	 */
	private String zqxuanyan="";
	TextView txt_uname;
	ImageView img_head;
	ImageView img_sex;
	TextView txt_shoucang;
	private LinearLayout lin_me_main_weiboocount;
	private LinearLayout lin_me_main_fanscount;
	private LinearLayout lin_me_main_focuscount;
	private LinearLayout lin_me_main_shoucang;
	private LinearLayout lin_me_main_myblogAccount;
	private LinearLayout lin_me_main_myphotoAccount;
	private LinearLayout lin_me_main_privateMsg;
	private LinearLayout lin_me_main_miscroBar;
	private LinearLayout lin_me_main_right_bt;
	private LinearLayout lin_me_main_left_bt;
	/**
	 * Kept so onDestroy can unregister the same instance that registeBroadcast registered.
	 */
	private MyBroadcastReceiver2 br;
	private LinearLayout fensi_cart_num_bg;
	private TextView fensi_cart_num;
	private TextView me_main_myBlogcount;
	private TextView me_main_myphoto_count;
	private TextView me_main_privateMsg;
	private TextView me_main_softbar_count;
	private ImageButton me_mian_imageopen;
	private ImageButton me_mian_imagecheckin;
	private ImageButton me_mian_skin;
	/**
	 * Local copy of the check-in state: true once the server reports the user checked in today,
	 * and it blocks a second check-in request from the button.
	 */
	private boolean ISCHECKIN = false;
	public final String FILENAME="zuiyongSetting";
	/**
	 * Assigned in onCreateView and used again in onActivityResult, so a skin result must arrive
	 * after the view has been created.
	 */
	private SharedPreferences share=null;
	void initView(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pView=inflater.inflate(R.layout.activity_me__main, container, false);
		// A missing "mebackgroud" entry falls back to "1", the first skin.
		share=this.getActivity().getSharedPreferences(FILENAME, Activity.MODE_PRIVATE );
		String me_bg=share.getString("mebackgroud", "1");

		txt_name=(TextView)pView.findViewById(R.id.me_main_uname);
		txt_fensi=(TextView)pView.findViewById(R.id.me_main_fanscount);
		txt_guanzhu=(TextView)pView.findViewById(R.id.me_main_focuscount);
		txt_weibo=(TextView)pView.findViewById(R.id.me_main_weiboocount);
		txt_shoucang=(TextView)pView.findViewById(R.id.me_main_shoucang);
		txt_name=(TextView)pView.findViewById(R.id.me_main_uname);
		txt_location=(TextView)pView.findViewById(R.id.me_main_location);
		this.img_sex=(ImageView)pView.findViewById(R.id.me_main_sex);
		this.img_head=(ImageView)pView.findViewById(R.id.me_main_head);
		this.fensi_cart_num_bg=(LinearLayout)pView.findViewById(R.id.fensi_cart_num_bg);
		this.fensi_cart_num=(TextView)pView.findViewById(R.id.fensi_cart_num);
		me_main_myBlogcount=(TextView)pView.findViewById(R.id.me_main_myBlogcount);
		me_main_myphoto_count=(TextView)pView.findViewById(R.id.me_main_myphoto_count);
		me_main_privateMsg=(TextView)pView.findViewById(R.id.me_main_privateMsg);
		me_main_softbar_count=(TextView)pView.findViewById(R.id.me_main_softbar_count);
		this.imageView1=(ImageView)pView.findViewById(R.id.imageView1);
		// Must run after imageView1 is looked up, because setMeBackgroud writes straight into that
		// view.
		setMeBackgroud(me_bg);
		this.me_mian_skin=(ImageButton)pView.findViewById(R.id.me_mian_skin);
		this.me_mian_skin.setOnClickListener(this);
		lin_me_main_right_bt=(LinearLayout)pView.findViewById(R.id.lin_me_main_right_bt);
		lin_me_main_right_bt.setOnClickListener(this);
		lin_me_main_left_bt=(LinearLayout)pView.findViewById(R.id.lin_me_main_left_bt);
		lin_me_main_left_bt.setOnClickListener(this);
		txt_fensi.setOnClickListener(this);
		txt_weibo.setOnClickListener(this);
		txt_guanzhu.setOnClickListener(this);
		txt_shoucang.setOnClickListener(this);
		img_head.setOnClickListener(this);
		this.me_mian_imageopen=(ImageButton)pView.findViewById(R.id.me_mian_imageopen);
		this.me_mian_imagecheckin=(ImageButton)pView.findViewById(R.id.me_mian_imagecheckin);
		me_mian_imageopen.setOnClickListener(this);
		me_mian_imagecheckin.setOnClickListener(this);
	
		
		this.lin_me_main_fanscount=(LinearLayout)pView.findViewById(R.id.lin_me_main_fanscount);
		this.lin_me_main_fanscount.setOnClickListener(this);
		lin_me_main_focuscount=(LinearLayout)pView.findViewById(R.id.lin_me_main_focuscount);
		this.lin_me_main_focuscount.setOnClickListener(this);
		lin_me_main_weiboocount=(LinearLayout)pView.findViewById(R.id.lin_me_main_weiboocount);
		this.lin_me_main_weiboocount.setOnClickListener(this);
		this.lin_me_main_shoucang=(LinearLayout)pView.findViewById(R.id.lin_me_main_shoucang);
		this.lin_me_main_shoucang.setOnClickListener(this);
		
		this.lin_me_main_myblogAccount=(LinearLayout)pView.findViewById(R.id.lin_me_main_myblogAccount);
		this.lin_me_main_myblogAccount.setOnClickListener(this);
		this.lin_me_main_myphotoAccount=(LinearLayout)pView.findViewById(R.id.lin_me_main_myphotoAccount);
		this.lin_me_main_myphotoAccount.setOnClickListener(this);
		this.lin_me_main_privateMsg=(LinearLayout)pView.findViewById(R.id.lin_me_main_privateMsg);
		this.lin_me_main_privateMsg.setOnClickListener(this);
		this.lin_me_main_miscroBar=(LinearLayout)pView.findViewById(R.id.lin_me_main_miscroBar);
		this.lin_me_main_miscroBar.setOnClickListener(this);
		
		
		
		pView.findViewById(R.id.right_bt).setOnClickListener(this);
		pView.findViewById(R.id.left_bt).setOnClickListener(this);
		
		pView.findViewById(R.id.me_main_myclass).setOnClickListener(this);
		
		pView.findViewById(R.id.me_main_qiandao).setOnClickListener(this);
		pView.findViewById(R.id.me_main_rizhi).setOnClickListener(this);
		pView.findViewById(R.id.me_main_myshetuan).setOnClickListener(this);
		pView.findViewById(R.id.me_main_xiangce).setOnClickListener(this);
		pView.findViewById(R.id.me_main_editInfo).setOnClickListener(this);
		// Opens the signature editor with request code 0; onActivityResult only acts on request
		// 17, so code 0 causes no change here and the new text appears after the next profile
		// fetch.
		txt_location.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent=new Intent(getActivity(),EditInfo_signature.class);
				intent.putExtra("content", zqxuanyan);
				startActivityForResult(intent, 0);
			}
		});
		// The fetch and the check-in check run in the background; registeBroadcast comes last so
		// later "zqc.zju.myinfo" broadcasts trigger a fresh fetch.
		new getdataTysk().execute();
		updateCheckinStatus();
		registeBroadcast();
		return pView;
	}
	private void setMeBackgroud(String me_bg) {
		// The stored value must be numeric text, or parseInt throws; this class only ever writes
		// "1" to "5". A number outside 1 to 5, for example 9, falls to the default and shows
		// skin1.
		int tag_bg=Integer.parseInt(me_bg.trim());
		switch (tag_bg) {
		case 1:
			this.imageView1.setImageResource(R.drawable.skin1);
			break;
		case 2:
			this.imageView1.setImageResource(R.drawable.skin2);
			break;
		case 3:
			this.imageView1.setImageResource(R.drawable.skin3);
			break;
		case 4:
			this.imageView1.setImageResource(R.drawable.skin4);
			break;
		case 5:
			this.imageView1.setImageResource(R.drawable.skin5);
			break;
			

		default:
			this.imageView1.setImageResource(R.drawable.skin1);
			break;
		}
	}
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
	}

	/**
	 * Routes every registered click by view id; ids with no case fall into the empty default.
	 */
	public void onClick(View view) 
	{
		switch(view.getId())
		{	
		case R.id.me_mian_imageopen:
			((MainActivity)getActivity()).showLeft();
			break;
		case R.id.me_mian_imagecheckin:
			// 如果没有签到
			if (!ISCHECKIN) 
			{
				new setCheckinStatusTask().execute();
			}
			break;
		case R.id.me_mian_skin:
			Intent mint =new Intent(getActivity(),ChangeSkin.class);
			// Request code 17 is the one onActivityResult handles to apply the chosen skin.
			startActivityForResult(mint, 17);
			break;
		case R.id.me_main_head:
			Intent edit2=new Intent(getActivity(),Myinfo.class);
			startActivity(edit2);
		break;
		// Both left buttons show the first pane (posts, fans, follows) and hide the second
		// (photos, messages, bar); the right buttons below do the reverse. Each pair is also
		// swapped, so only the button leading to the hidden pane stays visible.
		case R.id.lin_me_main_left_bt:
		case R.id.left_bt:
			this.lin_me_main_weiboocount.setVisibility(View.VISIBLE);
			this.lin_me_main_fanscount.setVisibility(View.VISIBLE);
			this.lin_me_main_focuscount.setVisibility(View.VISIBLE);
			this.lin_me_main_myphotoAccount.setVisibility(View.GONE);
			this.lin_me_main_privateMsg.setVisibility(View.GONE);
			this.lin_me_main_miscroBar.setVisibility(View.GONE);
			this.lin_me_main_left_bt.setVisibility(View.GONE);
			this.lin_me_main_right_bt.setVisibility(View.VISIBLE);
			break;
		case R.id.lin_me_main_weiboocount:
			Intent myweibo=new Intent(getActivity(),My_weiboactivity.class);
			startActivity(myweibo);
			
			break;
		case R.id.lin_me_main_focuscount:
			Intent focus=new Intent(getActivity(),MyFends_Activity.class);
			focus.putExtra("from", "myfocus");
			startActivity(focus);
			break;
		case R.id.lin_me_main_fanscount:
			Intent fans=new Intent(getActivity(),MyFends_Activity.class);
			fans.putExtra("from", "myfans");
			startActivity(fans);
			// Resets the unread-follower count on the server in the background, and hides the
			// badge at once instead of waiting for that request.
			resetUserCount("new_folower_count");
			this.fensi_cart_num_bg.setVisibility(View.GONE);
			break;
		case R.id.lin_me_main_shoucang:
			Intent favo=new Intent(getActivity(),My_shoucang_activity.class);
			startActivity(favo);
			
			break;
		case R.id.lin_me_main_myblogAccount:
			Intent blogintent=new Intent(getActivity(),My_blog_main.class);
			startActivity(blogintent);
			break;
		case R.id.lin_me_main_right_bt:
		case R.id.right_bt:
			this.lin_me_main_weiboocount.setVisibility(View.GONE);
			this.lin_me_main_fanscount.setVisibility(View.GONE);
			this.lin_me_main_focuscount.setVisibility(View.GONE);
			this.lin_me_main_myphotoAccount.setVisibility(View.VISIBLE);
			this.lin_me_main_privateMsg.setVisibility(View.VISIBLE);
			this.lin_me_main_miscroBar.setVisibility(View.VISIBLE);
			this.lin_me_main_left_bt.setVisibility(View.VISIBLE);
			this.lin_me_main_right_bt.setVisibility(View.GONE);
			break;
		case R.id.lin_me_main_myphotoAccount:
			Intent galleryintent=new Intent(getActivity(),My_gallery.class);
			startActivity(galleryintent);
			break;
		case R.id.lin_me_main_privateMsg:
			Intent intent = new Intent(getActivity(), MessageContacts.class);
			startActivity(intent);
			break;
		case R.id.me_main_qiandao:
			Intent qiandao=new Intent(getActivity(), CheckInActivity.class);
			startActivity(qiandao);
			break;
		case R.id.me_main_editInfo:
			Intent edit=new Intent(getActivity(), Myinfo.class);
			startActivity(edit);
			break;
		case R.id.me_main_myclass:
			Intent myclass=new Intent(getActivity(), Myhome.class);
			startActivity(myclass);
			break;
		case R.id.me_main_myshetuan:
			Intent myshetuan=new Intent(getActivity(), My_shetuan.class);
			startActivity(myshetuan);
			break;
		case R.id.me_main_xiangce:
			Intent gallery=new Intent(getActivity(), My_gallery.class);
			startActivity(gallery);
			break;
		case R.id.me_main_rizhi:
			Intent blog=new Intent(getActivity(), My_blog_main.class);
			startActivity(blog);
			break;
		default:
			break;
			
		}	
	}
	
	
	
	/**
	 * Loads the profile in the background and writes it into the views. On a blank response or a
	 * JSON error it returns the map as filled so far, which may be empty.
	 */
	class getdataTysk extends AsyncTask<String, Void, HashMap<String,Object>>
	{
		@Override
		protected HashMap<String, Object> doInBackground(String... params) 
		{
			HashMap<String, Object> map=new HashMap<String,Object>();
			// getActivity is called from the worker thread, so the fragment must still be attached
			// when the task runs.
			AppData appData = (AppData) getActivity().getApplicationContext();
			String urlString = GetRealURL.getRealUrl(appData, 21);
			String mid = appData.getUid();
			// The same user id goes into both the mid and user_id parameters.
			String param = "&mid=" + mid + "&user_id=" + mid;
			String data = PostUtil.sendPost(urlString, param);
			if (StringUtils.isNotBlank(data))
			{
				try
				{
					JSONObject json =new JSONObject(data.toString());
					JSONObject countinfo=json.getJSONObject("count_info");
					map.put("sex", json.getString("sex"));
					map.put("location", json.getString("location"));
					map.put("weibo_count", countinfo.getString("feed_count"));
					map.put("fans_count",countinfo.getString("follower_count"));
					map.put("focus_count",countinfo.getString("following_count"));
					map.put("uname", json.getString("uname"));
					map.put("favo_count", countinfo.getString("favorite_count"));
					map.put("img_head", json.getString("avatar_big"));
					// Missing optional fields get defaults: "" for signature and "0" for blogCount
					// and photoCount, so onPostExecute can call toString on them.
					if (json.has("signature"))
					{
						map.put("signature",json.getString("signature"));
					}
					else
					{
						map.put("signature", "");
					}
					if(json.has("blogCount")){
						// json.get keeps the value's JSON type, such as Integer, which is why the
						// display code converts it with toString.
						map.put("blogCount", json.get("blogCount"));
					}else{
						map.put("blogCount", "0");
					}
					if(json.has("photoCount")){
						map.put("photoCount", json.get("photoCount"));
					}else{
						map.put("photoCount", "0");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException er) {
					er.printStackTrace();
				}

			}
			return map;
		}		
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result)
		{
			try {

				// If the fetch failed, "sex" is absent and this get returns null; the resulting
				// exception is caught below and logged, and no view is changed.
				if (result.get("sex").equals("男"))
				{
					img_sex.setBackgroundResource(R.drawable.icon_male);
				}
				else 
				{
					img_sex.setBackgroundResource(R.drawable.icon_female);
				}
				// A signature counts as shown only if it is not the text "null", not blank after
				// trimming, and not "null" after trimming; for example " null " is rejected and
				// the placeholder text is shown instead.
				if( !("null".equals(result.get("signature").toString())) && 
						!(result.get("signature").toString().trim().length() == 0) && 
						!(result.get("signature").toString().trim().equals("null")))
				{
					txt_location.setText(result.get("signature").toString());
					// zqxuanyan only changes when a usable signature arrives, so a rejected
					// signature leaves the previous value for the editor.
					zqxuanyan=result.get("signature").toString();
				}
				else 
				{
					txt_location.setText("未填写青春宣言");
				}
				txt_name.setText(result.get("uname").toString());
				txt_fensi.setText(result.get("fans_count").toString());
				txt_guanzhu.setText(result.get("focus_count").toString());
				txt_weibo.setText(result.get("weibo_count").toString());
				txt_shoucang.setText(result.get("favo_count").toString());
				BitmapManager bt=new BitmapManager();
				// The avatar URL is handed to BitmapManager, which loads it into img_head.
				bt.loadBitmap((String)result.get("img_head"), img_head);
				
				//显示新粉丝数
				if(StringUtils.isNotNotify(AppData.glob.getNew_folower_count()))
				{
					fensi_cart_num_bg.setVisibility(View.VISIBLE);
					fensi_cart_num.setText(AppData.glob.getNew_folower_count());
				}
				
				//显示blog,photo数
				me_main_myBlogcount.setText(result.get("blogCount").toString());
				me_main_myphoto_count.setText(result.get("photoCount").toString());
				
			} catch (Exception e) {
				   Log.e(TAG, "Me_Main :"+ e.toString());
			}
			
		}
	}
	/**
	 * Listens for "zqc.zju.myinfo" so that other screens can ask this one to reload the profile.
	 */
	private void registeBroadcast(){
		IntentFilter myIntentFilter = new IntentFilter();   
		myIntentFilter.addAction("zqc.zju.myinfo");
		br=new MyBroadcastReceiver2();
		getActivity().registerReceiver(br, myIntentFilter);
	}
	private class MyBroadcastReceiver2 extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				intent.getStringExtra("type");
				// Each broadcast starts a new fetch task; any extras are not used to update the
				// views.
				new getdataTysk().execute();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//id=131 重置 未读粉丝
    private void resetUserCount(final String Key)
    {
    	// Sends the reset on a new thread, so the network call stays off the UI thread. The
    	// server's reply is not acted on: either way, a "zqc.zju.unread" broadcast carrying the
    	// reset key is sent.
    	new Thread(
    			new Runnable()
    			{
					@Override
					public void run() 
					{
						String realUrl =GetRealURL.getRealUrl(((AppData)Me_Main.this.getActivity().getApplicationContext()),
								131);
						String param = "&key=" + Key;
						String allData = PostUtil.sendPost3(realUrl, param);
						if (StringUtils.isNotBlank(allData)) 
						{
						
						}
						else
						{
							
						}
						Intent mIntent = new Intent("zqc.zju.unread");
		                mIntent.putExtra("reset", Key);
		                // getActivity is called from the worker thread, so the fragment must still
		                // be attached when the request finishes.
		                getActivity().sendBroadcast(mIntent);
					}
    			}
    			).start();
    }
    /**
     * Turns AppData.glob's check-in code into the button icon and ISCHECKIN: 1 means not checked
     * in, 2 means checked in, 0 means unknown and starts a server query. Any other code, or a null
     * glob, changes nothing.
     */
    private void updateCheckinStatus() 
    {

		if (AppData.glob != null)
		{
			if (AppData.glob.getCheckin() == 1)
			{
				ISCHECKIN = false;
				me_mian_imagecheckin.setBackgroundResource(R.drawable.checkin2x);
			} 
			else if (AppData.glob.getCheckin() == 2)
			{
				ISCHECKIN = true;
				me_mian_imagecheckin.setBackgroundResource(R.drawable.checkin_selected2x);
			} 
			else if (AppData.glob.getCheckin() == 0)
			{

				// 获取签到状态
				new getCheckinStatusTask().execute();
			}
		}
	}
    /**
     * Posts a check-in and returns the server's status and message in that order. It returns null
     * if the response is missing or unparsable, because the dereference or parse error is caught.
     */
    private class setCheckinStatusTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>>
	{
		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... params)
		{
			ArrayList<String> data = new ArrayList<String>();
			AppData appData = (AppData) getActivity().getApplicationContext();
			String urlString = GetRealURL.getRealUrl(appData, 85);
			String mid = appData.getUid();
			String midString = "&mid=" + mid + "&user_id=" + mid;
			
			String checkIn = PostUtil.sendPost(urlString, midString);
			try 
			{
				JSONObject json = new JSONObject(checkIn.toString());
				// status
				String status = json.getString("status");
				// message
				String message = json.getString("message");
				data.add(status);
				data.add(message);
				return data;
			} catch (JSONException e)
			{
				e.printStackTrace();
			} 
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result)
		{
			if (result != null)
			{
				// The server's message is shown whatever the status.
				Toast.makeText(getActivity(), result.get(1), 3000).show();
				//status=1
				if (result.get(0).equals("1"))
				{
					if (AppData.glob != null)
					{
						AppData.glob.setCheckin(2);
					}
					updateCheckinStatus();
				}
			}
		}

	}
    /**
     * Asks the server whether the user has already checked in. Any failure, including a missing
     * response, is reported as false, that is, not checked in.
     */
    private class getCheckinStatusTask extends AsyncTask<Void, Void, Boolean> 
    {
		@Override
		protected Boolean doInBackground(Void... params)
		{
			ArrayList<String> data = new ArrayList<String>();
			AppData appData = (AppData) getActivity().getApplicationContext();
			String urlString2 = GetRealURL.getRealUrl(appData,84);
			String mid = appData.getUid();
			String midString = "&mid=" + mid + "&user_id=" + mid;
			String checkStatus = PostUtil.sendPost(urlString2, midString);
			try {
				JSONObject json2 = new JSONObject(checkStatus.toString());
				String con_num = json2.getString("con_num");
				String total_num = json2.getString("total_num");
				boolean ischeck = json2.getBoolean("ischeck");
				return ischeck;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{

			// Stores 2 or 1 in AppData.glob so the following updateCheckinStatus call settles the
			// icon without another query.
			if (result)
			{
				ISCHECKIN = true;
				AppData.glob.setCheckin(2);
			} 
			else 
			{
				ISCHECKIN = false;
				AppData.glob.setCheckin(1);
			}
			updateCheckinStatus();
		}
	}
   
    
	public void onDestroy() 
	{
		   try
		   {
		       // Unregistering before super.onDestroy stops the receiver from starting fetches
		       // after the fragment is gone.
		       getActivity().unregisterReceiver(br);
		   }
		   catch (IllegalArgumentException e)
		   {
		       // A receiver that was never registered is ignored; any other
		       // IllegalArgumentException is rethrown.
		       if (e.getMessage().contains("Receiver not registered")) 
		       {
		           //Ignore this exception
		       }
		       else
		       {
		           throw e;
		       }
		   }


	    super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extras=null;
		String path="";
		Bitmap photo=null;
		ArrayList<String> imgdata = null;
		switch (requestCode) {
		// Request 17 is the skin chooser. Result codes 1 to 5 pick a built-in skin, 100 gives
		// picked files, and 101 gives a captured bitmap.
		case 17:
			SharedPreferences.Editor editor= share.edit();
			// Only result codes 1 to 5 are written to preferences. Images from codes 100 and 101 are
			// shown but not stored, so the next onCreateView goes back to the stored skin.
			if(resultCode==1){
				
				this.imageView1.setImageResource(R.drawable.skin1);
				editor.putString("mebackgroud", "1");
				editor.commit();
			}
			if(resultCode==2){
				this.imageView1.setImageResource(R.drawable.skin2);
				editor.putString("mebackgroud", "2");
				editor.commit();
			}
			if(resultCode==3){
				this.imageView1.setImageResource(R.drawable.skin3);
				editor.putString("mebackgroud", "3");
				editor.commit();
			}
			if(resultCode==4){
				this.imageView1.setImageResource(R.drawable.skin4);
				editor.putString("mebackgroud", "4");
				editor.commit();
			}
			if(resultCode==5){
				this.imageView1.setImageResource(R.drawable.skin5);
				editor.putString("mebackgroud", "5");
				editor.commit();
			}
			if (resultCode == 100) {
				// The "files" extra is read as a list of paths and only its first entry is used as
				// the skin image.
				imgdata = (ArrayList<String>) data.getExtras().get("files");
				if (imgdata != null) {
					path = imgdata.get(0);
					File file = new File(path);
					// The path must end in "jpg" or "png"; any other file is ignored and the
					// current background stays.
					if (path.endsWith("jpg")||path.endsWith("png")) {
						try {
							// 按默认皮肤图片的尺寸加载所选图片
							Bitmap bit=BitmapFactory.decodeResource(getResources(), R.drawable.skin1);
							// The default skin is decoded only to read its size and is then
							// recycled, so the picked image is loaded at that same width and
							// height.
							int skin_h=bit.getHeight();
							int skin_w=bit.getWidth();
							if (bit != null && !bit.isRecycled()) {
								bit.recycle();
								bit = null;
							}
							ImgUtil imgutil=new ImgUtil(getActivity());
							Bitmap bitmap=imgutil.getPathBitmap(Uri.fromFile(file), skin_w, skin_h);
							imageView1.setImageBitmap(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (resultCode == 101) {
				extras = data.getExtras(); 
				photo =(Bitmap) extras.get("data");
				// Scales the captured photo to 240x320 if it is taller than wide, and to 320x240
				// otherwise; each axis is scaled separately. For example, 480x640 gives scales 0.5
				// and 0.5, while 200x100 gives 1.6 and 2.4, which stretches the image.
				int w=photo.getWidth();
				int h=photo.getHeight();
				int neww=0;
				int newh=0;
				if(h>w){
					neww=240;
					newh=320;
				}else{
					neww=320;
					newh=240;
				}
				
				float scaleWidth=((float)neww)/w;
				float scaleHeight=((float)newh)/h;
				
				Matrix matrix=new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, w, h, matrix, true);
				imageView1.setImageBitmap(resizedBitmap);
				
			}
			
			break;
			
		}
		
		
		// Passed on to Fragment for every request code, including 17.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	

}
