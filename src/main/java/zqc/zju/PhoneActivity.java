/*
 * Shows one class's photo albums as a list, with a header taken from Myhome's static fields, a
 * button that opens CreatePhoneImagea with create=1, and rows that open PhoneImageview. Loadat
 * sends the album query on a worker thread, getJsong turns the JSON array reply into UserBena
 * items, and mUIHandler, built on the main thread, installs a new PhoneListAda. Both onCreate and
 * onResume call Loadat after a connectivity check, so a fresh start sends two requests and the
 * list shows whichever reply arrives last.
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
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class PhoneActivity extends Activity {

	

	/**
	 * Touched only on the main thread, by mUIHandler; each load replaces the whole adapter rather
	 * than appending.
	 */
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo);
		
		findViewById(R.id.class_top_finash).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		findViewById(R.id.create_iamges).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(PhoneActivity.this,CreatePhoneImagea.class);
				it.putExtra("create", "1");
				startActivityForResult(it, 0);
				overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
				
			}
		});
		
		((ImageView)findViewById(R.id.iclass_top_icon)).setImageBitmap(Myhome.bantuan_icon);
		((TextView)findViewById(R.id.class_top_xyname)).setText(Myhome.XY_name);
		((TextView)findViewById(R.id.class_top_bjname)).setText(Myhome.BT_name);
		
		listview=(ListView)findViewById(R.id.listView1);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// The album id and photo count come from the tags on the tapped row's name and
					// count views, not their text; clss=1 selects PhoneImageview's default mode,
					// which keeps this class header and loads through LodateMessa.
					TextView text=(TextView) view.findViewById(R.id.phone_list_name);
					TextView coutnt=(TextView) view.findViewById(R.id.phone_list_count);
					Intent ent=new Intent(PhoneActivity.this,PhoneImageview.class);
					ent.putExtra("keyaaaa", text.getTag()+"");
					ent.putExtra("tag", coutnt.getTag().toString());
					ent.putExtra("clss", "1");
					startActivity(ent);
			}
		});
		
		
		// When offline only a toast is shown, and the list stays empty until a later onResume
		// finds a connection.
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			Loadat();
		}
		ManageActivity.addActiviy("PhoneActivity", this);
	}
	
	@Override
	protected void onResume() {
		
		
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

				String url=GetRealURL.getRealUrl(appState,36);
				//取得用户id
				appState.getUid();
				// Always asks for the first 20 albums for Myhome.bantuanid; this screen has no
				// paging.
				String strupdate = "&cg_id="+Myhome.bantuanid+"&count=20&page=1";
				Message meag=Message.obtain();
				meag.what = 1;	
				//向服务器发送
				String str = PostUtil.sendPost(url,strupdate);	
				// Parsing happens on this worker thread, so the handler receives a ready list,
				// which may be empty.
				meag.obj = getJsong(str);
				mUIHandler.sendMessage(meag);

				// The quit is requested before loop starts, so loop returns right away and the
				// thread ends after its single request.
				Looper.myLooper().quit();
				Looper.loop();//必须调用
			}
		}).start();
		
	}
	
	/**
	 * A malformed reply or a missing key throws JSONException, which is caught so the items parsed
	 * so far are returned: if the third object lacks name, the list holds the first two.
	 * photoCount is stored through setSex.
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
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * listview; only what=1 is acted on.
	 */
	private Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<UserBena> lsr=(List<UserBena>) msg.obj;

				PhoneListAda ada=new PhoneListAda(PhoneActivity.this, lsr);
				listview.setAdapter(ada);
				break;

			default:
				break;
			}
		}
	
	};
	
	
	
}
