/*
 * Shows one photo at a time and loads neighbouring photos when the user swipes horizontally.
 * onCreate takes a photo id ("imgkey") and a "number" extra; "3" selects one set of request codes
 * (54, 55, 56), and any other value selects another (38, 39, 40). Each request posts photo_id on a
 * worker thread and hands the reply to mUIHandler. The handler loads the image at "savepath" into
 * the ImageView and stores the returned "id" in uis, so the next swipe starts from the photo now
 * shown.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class iamge_show extends Activity {

	ImageView imagec_view;
	/**
	 * Id of the photo on screen; it is sent as photo_id and replaced by each successful reply.
	 */
	String uis="";
	String clss;
	/**
	 * Bitmaps keyed by savepath; a hit in the what 2 branch is shown directly instead of being
	 * loaded again.
	 */
	HashMap<String, Bitmap> hasho=new HashMap<String, Bitmap>();
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.grid_item);
	imagec_view=(ImageView)findViewById(R.id.textphonetimage);
	Intent ent=getIntent();
	 uis=ent.getStringExtra("imgkey");
	 clss=ent.getStringExtra("number");
	 if(!NetConnected.HttpTest(iamge_show.this)){
		 Toast.makeText(iamge_show.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
	 }else{
		 if(clss.equals("3")){
			 LodatImage(uis, 54);
		 }else{
			 LodatImage(uis, 38); 
		 }
	 }
	 ManageActivity.addActiviy("iamge_show", iamge_show.this);
}

/**
 * Posts photo_id with the given request code and delivers the raw reply as what 2. The code picks
 * the direction: 55 or 39 for a right swipe, 56 or 40 for a left one.
 */
public void shangyizhang(final String uid,final int code){

	new Thread(new Runnable() {

		@Override
		public void run() {
			Looper.prepare();//用于创建一个消息队列 用于保存该线程新建的Handler创建的消息，在另一线程中可以从队列中取出并进行处理。
			AppData appState = ((AppData)getApplicationContext());
			
			String ins = GetRealURL.getRealUrl(appState, code);
			appState.getUid();
			
			String param ="photo_id="+uid;

			Message meag=Message.obtain();
			meag.what=2;
			String str = PostUtil.sendPost(ins, param);
			meag.obj=str;
			mUIHandler.sendMessage(meag);
			Looper.myLooper().quit();
			Looper.loop();//开始消息循环，在消息队列中取出相应的Handler创建的消息进行相应的处理。
		}
	}).start();
}

	/**
	 * Same request as shangyizhang but reported as what 1; onCreate uses it once for the first
	 * photo.
	 */
	public void LodatImage(final String uid,final int strcode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();//用于创建一个消息队列 用于保存该线程新建的Handler创建的消息，在另一线程中可以从队列中取出并进行处理。
				AppData appState = ((AppData)getApplicationContext());
				
				String ins = GetRealURL.getRealUrl(appState, strcode);
				appState.getUid();
				
				String param ="photo_id="+uid;

				System.out.println(ins + param+"_______________");
				Message meag=Message.obtain();
				meag.what=1;
				String str = PostUtil.sendPost(ins, param);
				meag.obj=str;
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();//开始消息循环，在消息队列中取出相应的Handler创建的消息进行相应的处理。
			}
		}).start();
	}

	Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A missing reply, or one of 20 characters or fewer, is read as no photo and only
				// shows a toast; a JSON error leaves the current photo and uis unchanged.
				if(msg.obj!=null&&msg.obj.toString().length()>20){
					//联网显示图片
					try {
						JSONObject jso=new JSONObject(msg.obj.toString());
						BitmapManager bm=new BitmapManager();
						bm.loadBitmap(jso.getString("savepath"), imagec_view);
						uis=jso.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(iamge_show.this, "没有照片了", 2000).show();
				}
				break;
			case 2:
				if(msg.obj!=null&&msg.obj.toString().length()>20){
					try {
						JSONObject jso=new JSONObject(msg.obj.toString());
						Bitmap bit=hasho.get(jso.getString("savepath"));
						if(bit==null){
							BitmapManager bms=new BitmapManager();
							bms.loadBitmap(jso.getString("savepath"), imagec_view);
						}else{
							imagec_view.setImageBitmap(bit);
						}
						uis=jso.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(iamge_show.this, "没有照片了", 2000).show();
				}
				break;
			}
		}
	};
	float downx=0;
	float downy=0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action=event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			 downx=event.getX();
			 downy=event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float x=event.getX();
			float y=event.getY();
			// A swipe counts only past 150 pixels horizontally. Example: down at x 100 and up at x
			// 300 moves 200 to the right and requests code 55 or 39.
			if(x>downx){
				//向右移动
				if((x-downx)>150){
					if(!NetConnected.HttpTest(iamge_show.this)){
						Toast.makeText(iamge_show.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
					}else{
						if(clss.equals("3")){
						  shangyizhang(uis, 55);
						}else{
							shangyizhang(uis, 39);
						}
					}
				}
			}else{
				//向左移动
				
				if(((y-downy)>=200)){
					
				}else if((downx-x)>150){
					// A left swipe is ignored if the finger moved down 200 pixels or more, or up
					// more than 120. Example: down at (400, 300) and up at (200, 250) moves 200
					// left and 50 up, so code 56 or 40 is requested.
					if(!((downy-y)>120)){
						if(!((downy-y)>120)){
							if(!NetConnected.HttpTest(iamge_show.this)){
								Toast.makeText(iamge_show.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
							}else{
								if(clss.equals("3")){
									shangyizhang(uis, 56);
								}else{
									shangyizhang(uis, 40);
								}
							}
						}
					}
				}
			}
			break;
		}
		// The event is still passed to the base class, which decides the returned value.
		return super.onTouchEvent(event);
	}
}
