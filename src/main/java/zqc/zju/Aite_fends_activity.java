/*
 * A screen that lists the user's friends page by page from a server and lets taps toggle "@name "
 * tokens in the static strleng. Lodata posts the request on a worker thread, parses a JSON array
 * and hands it to myhandler tagged with a load code. The handler fills, appends to or replaces
 * arrjons, then refreshes baseadpte. Scrolling to the bottom calls onMore, which advances page;
 * scrolling to the top calls onFresh, which resets it to 1. The handler rolls page back when a
 * load fails or comes back empty, so page tracks the last page actually shown.
 */
package zqc.zju;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class Aite_fends_activity  extends Activity implements OnItemClickListener{
	private ImageButton  ImageBtb2;
	private ImageButton ImageBtn;
	private ProgressDialog dialog;
	private ListView listview;
	private LinearLayout realati;
	private int page=1;
	/**
	 * Rows for baseadpte, kept in server order. Init fills it only while it is empty, more appends
	 * to it, and refresh replaces it.
	 */
	private ArrayList<JSONObject> arrjons = new ArrayList<JSONObject>();
	private final int LOAD_INIT_DATA = 1;
	private final int LOAD_MORE_DATA = 2;
	private final int LOAD_FRESH_DATA = 3;
	public static String strleng = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aite_fends_layout);
		ImageBtb2  = (ImageButton)findViewById(R.id.aite_fends_aite);
		ImageBtn   = (ImageButton)findViewById(R.id.aite_fends_imagesbut);
		ImageBtn.setOnClickListener(
			new  View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// This button sets the flag on IssueWeiboActivity and empties the selection
					// before closing. The other button closes and keeps strleng as built.
					IssueWeiboActivity.IFAITE = true;
					strleng = "";
					finish();
				}
			}
		);
		ImageBtb2.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Aite_fends_activity.this.finish();
					}
				}
		);
		listview = (ListView) findViewById(R.id.aite_fend_listviews);
		listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					 // Only the idle state is checked, so loads fire once per fling, not on every
					 // scroll frame. Both conditions are tested independently, so a list short
					 // enough to show every row starts a more-load and a refresh together.
					 if (listview.getLastVisiblePosition() == (listview.getCount() - 1)) {
	                        onMore();
	                    }
					 if(listview.getFirstVisiblePosition()<=0){
						 onFresh();
					 }
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listview.setOnItemClickListener(this);
		dialog= new ProgressDialog(Aite_fends_activity.this);
		
		dialog.setMessage("正在加载好友");
		// With no network only a toast appears and no initial request is made.
		if(!NetConnected.HttpTest(Aite_fends_activity.this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();	
		}else{
			Lodata(LOAD_INIT_DATA);
		}
		ManageActivity.addActiviy("Aite_fends_activity", this);
	}
	public void Lodata(int code){
		dialog.show();
		// page is captured now, so the worker sends the page number current at call time even if a
		// later scroll changes the field.
		final int pg = page;
		new Thread(){
			public void run(){
				// prepare lets the thread own a Looper. quit runs before loop, so loop returns at
				// once and the thread ends right after posting its message.
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext(); 
				// The uid is sent as both mid and user_id, with 20 items per page.
				String Values = "&mid="+appState.getUid()+"&user_id="+appState.getUid()+
						"&since_id=0&max_id=0&count=20&page="+pg;
				String url  = GetRealURL.getRealUrl(appState, 60);
				String jsondata = PostUtil.sendPost(url, Values);
				 JSONArray json = null;
				 // A blank or unparseable response leaves json null, which each handler branch
				 // reports as a network failure.
				 if (StringUtils.isNotBlank(jsondata)) {
		                try {
		                	json = new JSONArray(jsondata);
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }
		            }
				 // what carries the caller's load code, which selects the branch in handleMessage.
				 Message msg = myhandler.obtainMessage(code);
				 msg.obj=json;
				 msg.sendToTarget();
				 Looper.myLooper().quit();
				 Looper.loop();
			}
		}.start();
	}
	/**
	 * The Handler is created as a field while the Activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and arrjons.
	 */
	Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case LOAD_INIT_DATA:
				if(msg.obj != null){
					JSONArray arr = (JSONArray) msg.obj;
					ArrayList<JSONObject> lists = new ArrayList<JSONObject>();
					for(int i =0;i<arr.length();i++){
						try {
							lists.add(arr.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Initial data is applied only while the list is still empty, so it does not
					// duplicate rows from a more-load or refresh that finished first.
					if( !lists.isEmpty() && arrjons.isEmpty()){
						arrjons.addAll(lists);
						listview.setAdapter(baseadpte);
						baseadpte.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(Aite_fends_activity.this, "加载好友列表失败。请检查网络", Toast.LENGTH_LONG).show();
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case LOAD_MORE_DATA:
				if(msg.obj != null){
					JSONArray arr = (JSONArray) msg.obj;
					ArrayList<JSONObject> lists = new ArrayList<JSONObject>();
					for(int i =0;i<arr.length();i++){
						try {
							lists.add(arr.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if( !lists.isEmpty()){
						arrjons.addAll(lists);
						listview.setAdapter(baseadpte);
						baseadpte.notifyDataSetChanged();
					}else{
						// An empty page rolls page back, so the next bottom scroll asks for the
						// same number again. If page 3 comes back empty, page returns to 2 and the
						// next onMore requests 3.
						page--;
						Toast.makeText(Aite_fends_activity.this, "没有更多的数据", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(Aite_fends_activity.this, "加载好友列表失败。请检查网络", Toast.LENGTH_LONG).show();
					page--;
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case LOAD_FRESH_DATA:
				if(msg.obj != null){
					JSONArray arr = (JSONArray) msg.obj;
					ArrayList<JSONObject> lists = new ArrayList<JSONObject>();
					for(int i =0;i<arr.length();i++){
						try {
							lists.add(arr.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if( !lists.isEmpty()){
						// Passing the list to its own removeAll empties it, and then the fresh
						// first page is added.
						arrjons.removeAll(arrjons);
						arrjons.addAll(lists);
						listview.setAdapter(baseadpte);
						baseadpte.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(Aite_fends_activity.this, "加载好友列表失败。请检查网络", Toast.LENGTH_LONG).show();
					page--;
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			}
		}
	};
	
	BaseAdapter baseadpte = new BaseAdapter(){
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			try {
				if(arg1==null){
					arg1  = LayoutInflater.from(Aite_fends_activity.this).inflate(R.layout.fends_layout, null);
					holder = new ViewHolder();
					holder.image = (ImageView) arg1.findViewById(R.id.fends_item_images);
					holder.textunam =  (TextView) arg1.findViewById(R.id.fends_layout_txtuname);
					holder.textunams =  (TextView) arg1.findViewById(R.id.fends_layout_txtremark);
					arg1.setTag(holder);
				}else{
					holder  =  (ViewHolder) arg1.getTag();
				}
				JSONObject friend  = arrjons.get(position);
				String url = friend.getString("avatar_middle");
				holder.textunam.setText(friend.getString("uname"));
				holder.textunams.setText(friend.getString("remark"));
				// The check mark is derived from strleng rather than from the row, so recycled
				// rows show the correct mark. The trailing space keeps the token "@ann " from
				// matching inside "@anne ".
				arg1.findViewById(R.id.fends_layout_checkBox).setVisibility(
						strleng.contains("@"+friend.getString("uname")+" ") ? View.VISIBLE : View.GONE);
				BitmapManager bt  = new BitmapManager();
				bt.loadBitmap(url, holder.image, 8);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return arg1;
		}
		
		class ViewHolder{
			TextView textunam;
			TextView textunams;
			ImageView image;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return arrjons.get(position);
		}
		
		@Override
		public int getCount() {
			return arrjons.size();
		}
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The name is read back from the row's TextView, so the token matches the uname that
		// getView displayed.
		TextView txt  = (TextView)arg1.findViewById(R.id.fends_layout_txtuname);
		ImageView box = (ImageView) arg1.findViewById(R.id.fends_layout_checkBox);
		String conm  = "@"+txt.getText().toString()+" ";
		// Tapping toggles the name. From "@a ", tapping b gives "@a @b ", and tapping a again
		// removes every copy of "@a ", leaving "@b ".
		if(strleng.contains(conm)){
			strleng = strleng.replace(conm,"");
			box.setVisibility(View.GONE);
		}else{	
			strleng+=conm;
			box.setVisibility(View.VISIBLE);
		}
	}
	private void onMore(){
		// page is incremented before the request, and the handler decrements it on failure or an
		// empty page.
		page++;
		Lodata(LOAD_MORE_DATA);
	}
	private void onFresh(){
		page =1;
		Lodata(LOAD_FRESH_DATA);
	}
	
/**
 * Downloads a bitmap from the first string argument off the main thread and sets it on the
 * ImageView passed at construction. A failed download passes null to setImageBitmap.
 */
public class Down_asyatastk extends AsyncTask<String, ImageView, Bitmap>{
	 private ImageView img_view;
		public  Down_asyatastk(ImageView img){
			img_view = img;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... arg0) {
			Bitmap bitmap = null;
			URL url;
			try {
				url = new URL(arg0[0]);
			    HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			    //获取返回结果
			    conn.setDoInput(true);
			    conn.connect();
			    InputStream inputStream = conn.getInputStream();
			   bitmap =  BitmapFactory.decodeStream(inputStream);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 return bitmap;  
		}
		@Override
		protected void onPostExecute(Bitmap result) {
		    super.onPostExecute(result);
		    img_view.setImageBitmap(result);
		    
		}
	
}
}
