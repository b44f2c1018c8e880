/*
 * Lists youth broadcast entries. onCreate wires the return button and starts one background task.
 * That task shows a progress dialog, posts count and page, turns each JSON array element into a
 * map of title, trimmed content and a yyyy-MM-dd date, and wraps the maps in a SimpleAdapter. Back
 * on the UI thread it dismisses the dialog, shows a toast when no rows came back, and attaches the
 * adapter to the list.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class Msg_young extends Activity {
	private ListView msg_young_list;
	private ImageButton msg_young_return;
	private int count=20;//获取青春广播的条数
	private int page=1;//获取第几页青春广播，默认第一页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_young);
		msg_young_list = (ListView)findViewById(R.id.msg_young_list);
		msg_young_return = (ImageButton)findViewById(R.id.msg_young_return);
		msg_young_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Msg_young.this.finish();
			}
		});
		//界面初始化的时候我们就应该获取青春广播并显示
		new getaCollegeMsgTysk().execute();
	}
	
	//获取青春广播列表的线程
	class getaCollegeMsgTysk extends AsyncTask<Void,Void,SimpleAdapter>{
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Msg_young.this);
			dialog.setMessage("正在获取青春广播");
			dialog.show();
		}
		
		@Override
		protected SimpleAdapter doInBackground(Void... arg0) {
			String url=GetRealURL.getRealUrl((AppData)getApplicationContext(), 146);
			// With the default fields the parameter string is "&count=20&page=1".
			String param="&count="+count+"&page="+page;
			String res=PostUtil.sendPost(url, param);//获取青春广播
			List<Map<String, Object>> datas=new ArrayList<Map<String,Object>>();
			// A blank reply skips parsing, so the adapter wraps an empty list and onPostExecute
			// shows the empty toast.
			if(StringUtils.isNotBlank(res)){
				try {
					JSONArray ja=new JSONArray(res);
					for(int i=0;i<ja.length();i++){
						Map<String, Object> map=new HashMap<String, Object>();
						JSONObject j=ja.getJSONObject(i);
						// Each key is added only when present. A malformed element throws into the
						// catch and ends the loop, keeping the rows added before it.
						if(j.has("title")){
							map.put("title", j.getString("title"));
						}
						if(j.has("content")){
							map.put("content",j.getString("content").trim());
						}
						if(j.has("mtime")){
							Long mtime = Long.valueOf(j.getString("mtime"));					
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							// mtime arrives in seconds, so it is multiplied by 1000 for Date's
							// milliseconds; e.g. 86400 becomes 86400000 ms, then formatted in the
							// device's default time zone.
							String time = format.format(new Date(mtime*1000));
							
							
							map.put("mtime",time);
						}
						datas.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The key array and the view-id array match by position: title goes to
			// msg_young_title, mtime to msg_young_time and content to msg_young_content.
			SimpleAdapter adapter = new SimpleAdapter(Msg_young.this, datas, R.layout.msg_young_item, 
					new String[]{"title","mtime","content"}, new int[]{R.id.msg_young_title,R.id.msg_young_time,R.id.msg_young_content});
			return adapter;
		}
		@Override
		protected void onPostExecute(SimpleAdapter result) {
			// dialog is created in onPreExecute, which runs before doInBackground, so it is set
			// here.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			if(result.getCount()==0){
				Toast.makeText(Msg_young.this, "暂无青春广播", Toast.LENGTH_LONG).show();
			}
			
			msg_young_list.setDividerHeight(20);
			msg_young_list.setDivider(getResources().getDrawable(R.color.whiles));
		    msg_young_list.setAdapter(result);
		    result.notifyDataSetChanged();//通知listview数据适配器更新数据		
		}
		
	}

}
