/*
 * Lists the files the user has uploaded to a server and lets them upload, download or delete
 * files. List, delete and upload requests run on worker threads, which post their results to
 * mUIHandler with code 1 (file list), 2 (delete result) or 88 (raw upload response). On the UI
 * thread the handler refills the shared mylist, refreshes the adapter and reloads the list after a
 * successful delete or upload. An upload starts in pushFileToWeb, which opens MyDiskDialog for a
 * result; onActivityResult passes the chosen file to LodateFile. A download hands the built URL to
 * an ACTION_VIEW intent.
 */
package zqc.zju.zuiyoung;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class MyDiskActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Every list request sends these values as the page and count query parameters, and nothing
	 * here changes them, so each request asks for page 1 with 20 entries.
	 */
	private int page = 1;
	private int count = 20;
	/**
	 * Request code for the file chooser; onActivityResult compares against the literal 17, which
	 * equals this value.
	 */
	private final int REQUEST_EX = 17;

	/**
	 * The same list instance backs GridAdapter, so the handler changes its contents in place
	 * rather than assigning a new list.
	 */
	private List<HashMap<String, String>> mylist;
	private ListView mydisk_list;
	private GridAdapter adapter;
	private LinearLayout.LayoutParams lp;
	private ProgressDialog dialog;
	private TextView my_disk_push;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_disk);
		initView();
	}

	void initView(){
		mydisk_list = (ListView) findViewById(R.id.mydisk_list);
		mylist = new ArrayList<HashMap<String, String>>();
		
		// The adapter keeps a reference to mylist, so calling notifyDataSetChanged after mutating
		// mylist is enough to redraw the rows.
		adapter = new GridAdapter(this,mylist);
		mydisk_list.setAdapter(adapter);
		mydisk_list.setOnItemClickListener(this);
		my_disk_push = (TextView) findViewById(R.id.my_disk_push);
		my_disk_push.setOnClickListener(this);
		// One dialog is shared by loading and deleting; deleteDiskFile changes its message, and
		// handler cases 1 and 2 dismiss it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获文件列表，请稍候");
		findViewById(R.id.my_disk_back).setOnClickListener(this);

		LoadHotJobData();
	}

	/**
	 * The field is initialized while the activity is constructed on the main thread, so the
	 * handler is bound to the main looper and handleMessage may touch views.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	
			switch (msg.what) {
	
			// Result of LoadHotJobData. An empty list still shows the toast and clears the
			// displayed rows.
			case 1:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(msg.obj != null){
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String,String>>) msg.obj;
					if(list.size() == 0){
						Toast.makeText(MyDiskActivity.this, "您还没有上传任何文件", Toast.LENGTH_LONG).show();
					}
					mylist.removeAll(mylist);
					mylist.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			// Result of deleteDiskFile. Only status "1" triggers a reload; the server's data text
			// is shown as a toast in either case.
			case 2:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(msg.obj != null){
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if("1".equals(map.get("status"))){
						//删除成功列表数据
						LoadHotJobData();
					}
					Toast.makeText(MyDiskActivity.this,map.get("data"),Toast.LENGTH_LONG).show();
				}
				break;
			// Raw upload response. Status "0" shows the server's data message, and any other
			// status counts as success and reloads the list. A response without a status key shows
			// nothing, and a JSON error is only logged.
			case 88:
				if(msg.obj != null){
					String data = (String) msg.obj;
					try {
						if(StringUtils.isNotBlank(data)){
							JSONObject ob = new JSONObject(data);
							if(ob.has("status")){
								if(ob.getString("status").equals("0")){
									String message = ob.getString("data");	
									Toast.makeText(MyDiskActivity.this, message, Toast.LENGTH_LONG).show();	
								}else{
									Toast.makeText(MyDiskActivity.this, "上传成功", Toast.LENGTH_LONG).show();	
									LoadHotJobData();
								}
							}	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Shows the dialog, then on a worker thread posts page and count to the URL built by
	 * GetRealURL with id 158. Each files_list entry becomes a map holding only the keys it
	 * actually has. For example, {"name":"a.txt","extension":"txt"} yields a two-key map whose row
	 * shows the txt icon and no time.
	 */
	private void LoadHotJobData(){
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String real = GetRealURL.getRealUrl(appState, 158);
				String data = "&page="+page+"&count="+count;
				String allData = PostUtil.sendPost(real, data);
				Log.i("mydisk.debug", "real "+real+data);
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				// A blank response sends no message, so the handler never runs for it and does not
				// dismiss the dialog.
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONObject json = new JSONObject(allData);
						JSONArray arr = json.getJSONArray("files_list");
						for (int i = 0; i < arr.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject item = arr.getJSONObject(i);
							if(item.has("rec_id")){
								map.put("rec_id", item.getString("rec_id"));
							}
							if(item.has("attach_id")){
								map.put("attach_id", item.getString("attach_id"));
							}
							if(item.has("name")){
								map.put("name", item.getString("name"));
							}
							if(item.has("save_name")){
								map.put("save_name", item.getString("save_name"));
							}
							if(item.has("save_path")){
								map.put("save_path", item.getString("save_path"));
							}
							if(item.has("size")){
								map.put("size", item.getString("size"));
							}
							if(item.has("ctime")){
								map.put("ctime", item.getString("ctime"));
							}
							if(item.has("change_size")){
								map.put("change_size", item.getString("change_size"));
							}
							if(item.has("extension")){
								map.put("extension", item.getString("extension"));
							}
							list.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(1);
					msg.obj = list;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Binds each file map to a row. The ViewHolder stored in the row's tag lets a recycled row
	 * skip the findViewById lookups.
	 */
	private class GridAdapter extends BaseAdapter{
		Activity context ;
		private List<HashMap<String, String>> list;
		
		public GridAdapter(Activity context,List<HashMap<String, String>> list){
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if(convertView == null){
				convertView = context.getLayoutInflater().inflate(R.layout.item_my_disk, null);
				holder = new ViewHolder();
				holder.mydisk_icon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.mydisk_name = (TextView) convertView.findViewById(R.id.mydisk_name);
				holder.mydisk_size = (TextView) convertView.findViewById(R.id.mydisk_size);
				holder.mydisk_time = (TextView) convertView.findViewById(R.id.mydisk_time);
				holder.mydisk_download = (ImageButton) convertView.findViewById(R.id.mydisk_download);
				holder.mydisk_delete = (ImageButton) convertView.findViewById(R.id.mydisk_delete);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
		    HashMap<String, String> map = list.get(position);
		    
		    // The icon is chosen by the trimmed extension, compared case-sensitively, so "JPG"
		    // falls through to the default icon, as does a missing extension.
		    if(map.get("extension") == null) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_default);
		    } else if(map.get("extension").trim().equals("rar")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_rar);
		    } else if(map.get("extension").trim().equals("zip")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_zip);
		    }else if(map.get("extension").trim().equals("png")||map.get("extension").trim().equals("jpg")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_jpg);
		    }else if(map.get("extension").trim().equals("xlsx")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_xls);
		    }else if(map.get("extension").trim().equals("ppt")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_ppt);
		    }else if(map.get("extension").trim().equals("gif")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_vido);
		    }else if(map.get("extension").trim().equals("txt")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_txt);
		    }else if(map.get("extension").trim().equals("pdf")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_pdf);
		    }else if(map.get("extension").trim().equals("pdf")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_pdf);
		    }else if(map.get("extension").trim().equals("mp3")) {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_music);
		    }else {
		    	holder.mydisk_icon.setImageResource(R.drawable.mydisk_default);
		    }
		    
		    
			holder.mydisk_name.setText(map.get("name"));
			holder.mydisk_size.setText(map.get("change_size"));
			// show only the date part of the upload time
			if(map.get("ctime")!=null && map.get("ctime").trim().length()>=10){
				holder.mydisk_time.setText(map.get("ctime").subSequence(0, 10));
			}
			// The attach_id is captured per row, and both listeners are replaced on every bind, so
			// a recycled row acts on its current file.
			final String attachid = map.get("attach_id");
			holder.mydisk_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到下载页面
					downloadDiskFile(attachid);
				}
			});
			
			holder.mydisk_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//发出通知删除文件
					deleteDiskFile(attachid);
				}
			});

			return convertView;
		}
		class ViewHolder{
			ImageView mydisk_icon;
			TextView mydisk_name;
			TextView mydisk_size;
			TextView mydisk_time;
			ImageButton mydisk_download;
			ImageButton mydisk_delete;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The URI's path is used directly as a file-system path, matching the file URI that
		// pushFileToWeb starts from. Any exception is caught and printed.
		if(resultCode == RESULT_OK && requestCode == 17){
			//如果返回码是可以用的
			Uri uri = data.getData();
			File file;
			try {
				file = new File(uri.getPath());//原始文件路径
				if(file  != null){

					LodateFile(file);			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uploads on a worker thread with PostUtil.uploadFile2 to the URL for id 160 and forwards the
	 * raw response string as message 88. No progress dialog is shown for an upload.
	 */
	public void LodateFile(final File file){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String real = GetRealURL.getRealUrl(appState,160);
				appState.getUid();
				Message mess = Message.obtain();
				String jsonString = PostUtil.uploadFile2(file, real);
				mess.what = 88;
				mess.obj = jsonString;
				mUIHandler.sendMessage(mess);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_disk_back:
			finish();
			break;
		case R.id.my_disk_push:	
			pushFileToWeb();
			break;

		default:
			break;
		}
	}
	/**
	 * Opens MyDiskDialog with a title extra and a file URI for /sdcard with any MIME type. The
	 * chosen file comes back through onActivityResult under REQUEST_EX.
	 */
	private void pushFileToWeb(){
		Intent intent = new Intent();  
		intent.putExtra("explorer_title", "上传文件"); //设置顶部标题栏标题  
		Uri uri = Uri.fromFile(new File("/sdcard"));  
		intent.setDataAndType(uri, "*/*");  
		intent.setClass(MyDiskActivity.this, MyDiskDialog.class);
		startActivityForResult(intent, REQUEST_EX);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Posts attach_id to the URL for id 161 and copies the status and data keys when present. A
	 * blank response sends no message to the handler.
	 */
	private void deleteDiskFile(final String attach_id){
		dialog.setMessage("正在删除文件");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String real = GetRealURL.getRealUrl(appState, 161);
				String data = "&attach_id="+attach_id;
				String allData = PostUtil.sendPost(real, data);
				HashMap<String, String> map = new HashMap<String, String>();
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONObject item = new JSONObject(allData);
						if(item.has("status")){
							map.put("status", item.getString("status"));
						}
						if(item.has("data")){
							map.put("data", item.getString("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(2);
					msg.obj = map;
					msg.sendToTarget();
					
				}
			}
		}).start();
	}
	/**
	 * Appends attach_id to the URL for id 162 and passes it to whatever activity handles
	 * ACTION_VIEW for that URI. The activity never downloads the file itself.
	 */
	private void downloadDiskFile(final String attach_id){
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String real = GetRealURL.getRealUrl(appState, 162);
				String data = "&attach_id="+attach_id;
				Intent intent = new Intent();
				intent.setData(Uri.parse(real + data));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		}).start();
	}
}
