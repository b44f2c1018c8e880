/*
 * Lists the photo albums of one group in the photo layout, with the group's id, name, icon,
 * membership value and notice passed in as intent extras. Loadat sends the album query on a worker
 * thread, getJsong turns the JSON array into UserBena items, and mUIHandler on the main thread
 * installs a new PhoneListAda. Tapping a row opens PhoneImageview in mode 3, and the create button
 * opens CreatePhoneImagea only for members. A load runs in onCreate and again in every onResume,
 * each after a connectivity check.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.adapter.PhoneListAda;
import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class QunZuPhotoActivity extends Activity {
	
	

	

	private ListView listview;
	private ImageView qunzu_icon;
	/**
	 * All are set once from intent extras in onCreate; bitmao_icon is a string handed to
	 * BitmapManager, not a bitmap.
	 */
	private String uis,name,shenfen,shetuangonggao,bitmao_icon;
	/**
	 * Never changed in this class, so every request asks for page 1.
	 */
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo);
		
		uis=getIntent().getStringExtra("uis");
		name=getIntent().getStringExtra("uname");
		bitmao_icon=getIntent().getStringExtra("bitmao_icon");
		shenfen=getIntent().getStringExtra("shenfen");
		shetuangonggao=getIntent().getStringExtra("shetuangonggao");
		
		findViewById(R.id.class_top_finash).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		findViewById(R.id.create_iamges).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Any shenfen other than the string "null" counts as membership; create=2 is the
				// same value PhoneImageview sends for its group mode.
				if(!shenfen.equals("null")){
					Intent it=new Intent(QunZuPhotoActivity.this,CreatePhoneImagea.class);
					it.putExtra("create", "2");
					startActivityForResult(it, 0);
					overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
				}
				else{
					Toast.makeText(QunZuPhotoActivity.this, "您还不是社团成员。不能创建相册", 2000).show();
				}
			}
		});
		
		qunzu_icon=(ImageView)findViewById(R.id.iclass_top_icon);
		
		// A blank icon value skips loading and leaves the layout's image in place.
		if(StringUtils.isNotBlank(bitmao_icon)){
			BitmapManager bmap=new BitmapManager();
			bmap.loadBitmap(bitmao_icon, qunzu_icon);
		}
		
		
		((TextView)findViewById(R.id.class_top_xyname)).setText(name);
		((TextView)findViewById(R.id.class_top_bjname)).setText(shetuangonggao);
		
		listview=(ListView)findViewById(R.id.listView1);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView text=(TextView) view.findViewById(R.id.phone_list_name);
					TextView coutnt=(TextView) view.findViewById(R.id.phone_list_count);
					Intent ent=new Intent(QunZuPhotoActivity.this,PhoneImageview.class);
					ent.putExtra("keyaaaa", text.getTag()+"");
					ent.putExtra("tag", coutnt.getTag().toString());
					// clss=3 makes PhoneImageview take its header from Shetuan_main_activity's
					// static fields and load photos through LodateMessashetuan.
					ent.putExtra("clss", "3");
					startActivity(ent);
			}
		});
		
		
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			Loadat();
		}
		// Registered under its own key, even though it shares the photo layout with PhoneActivity.
		ManageActivity.addActiviy("SheTuanPhoneActivity", this);
	}
	
	public void ShowToastk(String m ){
		Toast.makeText(this, m, 2000).show();
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so a fresh start sends two identical requests,
		// and each reply installs a new adapter.
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			Loadat();
		}
		super.onResume();
	}
	
	public void Loadat(){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();//子线程得到消息队列
				
				//取得Applaction（全局）数据
				AppData appState = ((AppData)getApplicationContext());

				String url=GetRealURL.getRealUrl(appState,52);
				//取得用户id
				appState.getUid();
				// assn_id carries the uis extra, and count is fixed at 20.
				String strupdate = "&assn_id="+uis+"&count=20&page="+page;
				Message meag=Message.obtain();
				meag.what = 1;	
				//向服务器发送
				String str = PostUtil.sendPost(url,strupdate);	
				meag.obj = getJsong(str);
				mUIHandler.sendMessage(meag);

				// The quit is posted to this thread's own queue, so loop below runs it and
				// returns, ending the thread after the one request.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();//必须调用
			}
		}).start();
		
	}
	
	/**
	 * Same parsing as PhoneActivity: coverImagePath becomes the icon and photoCount goes through
	 * setSex; a JSONException returns the items parsed before it.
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
				System.out.println(obg.getString("coverImagePath")+")________________cover");
				ben.setuIcon(obg.getString("coverImagePath"));
				ben.setSex(obg.getString("photoCount"));
				lis.add(ben);
			}	
			return lis;
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return lis;
		
	}
	
	/**
	 * Bound to the main thread at construction, so setting the adapter here happens on the UI
	 * thread; each what=1 message discards the previous adapter.
	 */
	private Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<UserBena> lsr=(List<UserBena>) msg.obj;

				PhoneListAda ada=new PhoneListAda(QunZuPhotoActivity.this, lsr);
				listview.setAdapter(ada);
				break;

			default:
				break;
			}
		}
	
	};
	

}
