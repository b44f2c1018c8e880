/*
 * Shows a paged list of items of one type, taken from the launching intent, inside a MyScrollView,
 * and opens My_ningbo_count for the item tapped. LodateMess fetches one page on a worker thread
 * and posts the raw reply as message 1. The handler turns the JSON array into DataModel entries,
 * appends them to listview.listModel and calls loadMoreImages. Scrolling to the bottom raises page
 * and fetches the next page, so the list only grows.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.DataModel;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.MyScrollView;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class Myningbo_message extends Activity {
	/**
	 * Only ever incremented, so pages are fetched in order 1, 2, 3 and the list is never refetched
	 * from the start.
	 */
	private int page=1;
MyScrollView listview;
private String clss,name,type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		 setContentView(R.layout.list);
		((ImageButton) findViewById(R.id.nb_imageButton1)).setBackgroundResource(R.drawable.nb_topbar_back);
		findViewById(R.id.nb_imageButton1).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		Intent intent=getIntent();
		clss=intent.getStringExtra("css111");
		name=intent.getStringExtra("name111");
		type=intent.getStringExtra("type111");
		((TextView)findViewById(R.id.list_ningbo_class)).setText(clss);
		((TextView)findViewById(R.id.list_ningbo_cname)).setText(name);
		 listview=(MyScrollView)findViewById(R.id.my_scroll_view);
		 listview.listModel=new ArrayList<DataModel>();
		 if (NetConnected.HttpTest(Myningbo_message.this)) { 
			 LodateMess(type);
		 }else{
			 Toast.makeText(Myningbo_message.this, "网络连接有误。请检查网络",Toast.LENGTH_LONG).show();
		 }
		 // myScrLi is static on MyScrollView, so this assignment replaces whatever listener
		 // another screen set before.
		 MyScrollView.myScrLi=new MyScrollView.MyScrLi()
			{
		      boolean isDown=true;
				@Override
				public void onItemClick(int position) {
					Intent intent = new Intent(Myningbo_message.this,My_ningbo_count.class);
                    // position indexes listModel, which holds every item appended so far across
                    // all pages.
                    intent.putExtra("counid", listview.listModel.get(position).id);
                    startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} 
				/* 下滑到底部的监听 */
				@Override
				public void onDownButtom() {
					 if(isDown) {
						 page++;
						 LodateMess(type);
				        } else {
				        	listview.loadMoreImages();
				        } 
					
				}	 
			};
			ManageActivity.addActiviy("Myningbo_message", this);
			
	}
	public void LodateMess(final String tpye){// 按类型分页加载列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
                String path = GetRealURL.getRealUrl(appState, 63);
                // Reads page when the thread runs; e.g. after one bottom scroll with type "2" it
                // sends type=2&page=2.
                String param = "type="+tpye+"&page="+page;
    			Message msg = Message.obtain();
				msg.what = 1;
				String result = PostUtil.sendPost(path, param);
				msg.obj = result;
				hander.sendMessage(msg); 
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	Handler hander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			case 1:
				
				// A reply equal to the text null is skipped, so nothing is appended and
				// loadMoreImages is not called for that page.
				if(!msg.obj.toString().equals("null")){
				try {
					JSONArray array=new JSONArray(msg.obj.toString());
					for(int i=0;i<array.length();i++){
						JSONObject object=array.getJSONObject(i);
						DataModel model=new DataModel();
						System.out.println(object.getString("pic")+"______________");
						model.id=object.getString("id");
						model.image=object.getString("pic");
						model.title=object.getString("title");
						
						model.count="访问 "+object.getString("visit");
						listview.listModel.add(model);
					}
					// Called once after each page is appended, not once per item.
					listview.loadMoreImages();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				}break;
		
			default:
				break;
			}
		
		};
	};
}
