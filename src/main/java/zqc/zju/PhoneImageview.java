/*
 * Shows the photos of one album in a pull-to-refresh grid, opened with the extras keyaaaa (album
 * id), tag and clss. clss selects the mode: 2 hides part of the header and turns the top button
 * into a back button, 3 takes the header from Shetuan_main_activity and loads through
 * LodateMessashetuan, and any other value loads through LodateMessa. Both loaders post on a worker
 * thread, parse with getJsong and pass the list to mUIHandler, which appends it to the static
 * lisviews that dataper displays. The page field is shared: onFooterRefresh raises it before a
 * load, and the handler lowers it again when a page comes back empty.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.DataAdapter;
import zqc.zju.bean.UserBena;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.PullToRefreshView;
import zqc.zju.util.PullToRefreshView.OnFooterRefreshListener;
import zqc.zju.util.PullToRefreshView.OnHeaderRefreshListener;
import zqc.zju.zuiyoung.R;

public class PhoneImageview extends Activity implements OnHeaderRefreshListener, OnFooterRefreshListener{
	
	
	/**
	 * Next page to request, starting at 1; the worker threads read it when they build the request.
	 */
	private int page=1;
	
	 GridView mGridView;
	
	 PullToRefreshView mPullToRefreshView;
	
	 DataAdapter dataper;
	
	 /**
	  * Static, so it outlives this activity and is shared by every instance; onCreate clears it
	  * before the first load so one album's photos don't mix with another's.
	  */
	 public static List<UserBena> lisviews=new ArrayList<UserBena>();
	 
	 private ImageView image_ruturn,imgage_add;
	 
	 /**
	  * key is sent as album_id; clss is the mode string set by the caller (1 from PhoneActivity, 3
	  * from QunZuPhotoActivity).
	  */
	 String key,clss;
	 
	 private String sum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_imagex);
		
		findViewById(R.id.class_top_finash).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneImageview.this.finish();
			}
		});
		((ImageView)findViewById(R.id.iclass_top_icon)).setImageBitmap(Myhome.bantuan_icon);
		((TextView)findViewById(R.id.class_top_xyname)).setText(Myhome.XY_name);
		((TextView)findViewById(R.id.class_top_bjname)).setText(Myhome.BT_name);
		
		image_ruturn=(ImageView)findViewById(R.id.imageView_return);
		imgage_add=(ImageView)findViewById(R.id.imageView_add);
		
		key=this.getIntent().getStringExtra("keyaaaa");
		sum=this.getIntent().getStringExtra("tag");
		clss=this.getIntent().getStringExtra("clss");
		
		// clss must be present, since every mode test calls equals on it.
		if(clss.equals("2")){
			
			findViewById(R.id.phoneimage_iclde).setVisibility(View.GONE);
			image_ruturn.setImageResource(R.drawable.topbar_back);
			imgage_add.setVisibility(View.GONE);
			findViewById(R.id.phone_textview_return).setVisibility(View.VISIBLE);
		}else if(clss.equals("3")){//在社团里面显示
			((ImageView)findViewById(R.id.iclass_top_icon)).setImageBitmap(Shetuan_main_activity.bitmao_icon);
			((TextView)findViewById(R.id.class_top_xyname)).setText(Shetuan_main_activity.name);
			((TextView)findViewById(R.id.class_top_bjname)).setText(Shetuan_main_activity.shetuangonggao);
		}
		
		image_ruturn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In mode 2 the top button only closes the screen; otherwise it opens album
				// creation when Shetuan_main_activity.shenfen is not the literal string "null".
				if(clss.equals("2")){
					PhoneImageview.this.finish();
					return;
				}
				if(!Shetuan_main_activity.shenfen.equals("null")){
					Intent it=new Intent(PhoneImageview.this,CreatePhoneImagea.class);
					it.putExtra("create", "2");
					startActivityForResult(it, 0);
					overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
				}
				else{
					Toast.makeText(PhoneImageview.this, "您还不是社团成员。不能创建相册", 2000).show();
				}
			}
		});
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		 mGridView = (GridView) findViewById(R.id.gridview);

		// The adapter wraps the same static list, so a load only needs to append to lisviews and
		// call notifyDataSetChanged.
		dataper=new DataAdapter(this, lisviews);
		
		mGridView.setAdapter(dataper);
		
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
			
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			// The initial load uses what=1, which appends only a non-empty reply and never changes
			// page.
			if(clss.equals("3")){
				lisviews.clear();
				LodateMessashetuan(1, key);
			}else{
				lisviews.clear();
				LodateMessa(1,key);
			}
		}
		
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The photo key is read from the tag on the cell's image view; clss is
					// forwarded as number so the viewer receives the mode.
					ImageView img=(ImageView) view.findViewById(R.id.textphonetimage);
					Intent imgent=new Intent(PhoneImageview.this,iamge_show.class);
					imgent.putExtra("imgkey",img.getTag()+"");
					imgent.putExtra("number",clss);
					startActivity(imgent);
			}
		});
		
		
	}
	
	
	
	public void LodateMessa(final int what,final String albumId){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();//子线程得到消息队列
				
				//取得Applaction（全局）数据
				AppData appState = ((AppData)getApplicationContext());

				// The two loaders differ only in the number given to GetRealURL (37 here, 53 in
				// LodateMessashetuan); both send album_id, count 20 and the current page.
				String url=GetRealURL.getRealUrl(appState,37);
				// The quit is queued before the request, so the final loop call returns at once
				// and the thread ends after sending its message.
				Looper.myLooper().quit();
				//取得用户id
				appState.getUid();
				// page is read here, after onFooterRefresh has already raised it, so the first
				// footer pull sends page=2.
				String strupdate = "&album_id="+albumId+"&count=20&page="+page;
				Message meag=Message.obtain();
				meag.what = what;	
				//向服务器发送
				String str = PostUtil.sendPost(url,strupdate);	
				meag.obj = getJsong(str);
				mUIHandler.sendMessage(meag);

				Looper.loop();//必须调用
			}
		}).start();
		
	}
	
	
	public void LodateMessashetuan(final int what,final String albumId){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();//子线程得到消息队列
				
				//取得Applaction（全局）数据
				AppData appState = ((AppData)getApplicationContext());

				String url=GetRealURL.getRealUrl(appState,53);
				Looper.myLooper().quit();
				//取得用户id
				appState.getUid();
				String strupdate = "&album_id="+albumId+"&count=20&page="+page;
				Message meag=Message.obtain();
				meag.what = what;	
				//向服务器发送
				String str = PostUtil.sendPost(url,strupdate);	
				meag.obj = getJsong(str);
				mUIHandler.sendMessage(meag);

				Looper.loop();//必须调用
			}
		}).start();
		
	}
	
	/**
	 * Takes savepath as each photo's image; on JSONException it returns whatever was parsed before
	 * the failure, which may be empty.
	 */
	public List<UserBena> getJsong(String str){

		List<UserBena> lis=new ArrayList<UserBena>();
		JSONArray jsg;
		try {
			jsg = new JSONArray(str);
			for (int i = 0; i <jsg.length(); i++) {
				JSONObject obg=jsg.getJSONObject(i);
				UserBena ben=new UserBena();
				ben.setUid(obg.getString("id"));
				ben.setuNmae(obg.getString("name"));
				ben.setuIcon(obg.getString("savepath"));
				lis.add(ben);
			}	
			return lis;
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return lis;
		
	}

	/**
	 * what=1 marks the first load and what=2 a footer load; both append to lisviews rather than
	 * replace it.
	 */
	private Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<UserBena> lsr=(List<UserBena>) msg.obj;
				if(!lsr.isEmpty()){
					lisviews.addAll(lsr);
					dataper.notifyDataSetChanged();
				}
				break;
			case 2:
				List<UserBena> lsrs=(List<UserBena>) msg.obj;
				// An empty page means the end was reached, so page is rolled back and the next
				// pull asks for the same page again: page 3 empty sets page to 2, and the next
				// pull requests 3.
				if(lsrs.isEmpty()){
					page--;
					Toast.makeText(PhoneImageview.this, "没有更多内容", Toast.LENGTH_SHORT).show();
					dataper.notifyDataSetChanged();
				}else{
					lisviews.addAll(lsrs);
					dataper.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	
	};
	
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1 s delayed runnable runs on the UI thread, so page++ and the mode check happen
		// there before the worker starts.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	page++;
            	if(!NetConnected.HttpTest(PhoneImageview.this)){
        			Toast.makeText(PhoneImageview.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
        			// Undoes the increment so that an offline pull does not skip a page.
        			page--;
        			mPullToRefreshView.onFooterRefreshComplete();
        		}else{
        			if(clss.equals("3")){
        				LodateMessashetuan(2,key);
        			}else{
        				LodateMessa(2,key);
        			}
        			// The footer spinner is stopped as soon as the worker starts, not when its
        			// reply arrives.
        			mPullToRefreshView.onFooterRefreshComplete();
        		}
            }
        }, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		 // A header pull neither reloads nor resets page; after 1 s it only ends the refresh
		 // animation, showing the network toast when offline.
		 mPullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	if(!NetConnected.HttpTest(PhoneImageview.this)){
	        			Toast.makeText(PhoneImageview.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
	        			mPullToRefreshView.onHeaderRefreshComplete();
	        		}else{
	        			mPullToRefreshView.onHeaderRefreshComplete();
	        		}
	            }
	        }, 1000);
	}
	
	
	public void ShowToast(String str){
		 Toast.makeText(this, str, 2000).show();
	}
	

}
