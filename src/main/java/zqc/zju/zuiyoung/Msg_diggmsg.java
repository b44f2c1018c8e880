/*
 * Shows a list of entries from one paged POST request and opens a detail screen when an entry is
 * tapped. onCreate shows a progress dialog and calls getDiggData. Its worker thread turns the JSON
 * array into maps with title, ctime, body and feed_id keys and posts them to uIHandler. On the
 * main thread the handler dismisses the dialog and refills mlist, which MyDiggAdapter holds by
 * reference.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.WeiboParticularActivity;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class Msg_diggmsg extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView listView;
	private ImageButton msg_digg_return;
	private ProgressDialog dialog;
	private MyDiggAdapter adapter;
	/**
	 * Shared with MyDiggAdapter by reference; only uIHandler changes it, on the main thread.
	 */
	private List<Map<String, String>> mlist;
	/**
	 * page and count stay at 1 and 20, since nothing in this class changes them, so only the first
	 * 20 entries are requested.
	 */
	private int page=1;
	private int count=20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_digg);
		listView=(ListView)this.findViewById(R.id.diggmsg_listview);
		msg_digg_return=(ImageButton)this.findViewById(R.id.msg_digg_return);
		msg_digg_return.setOnClickListener(this);
		mlist=new ArrayList<Map<String,String>>();
		adapter=new MyDiggAdapter(this, mlist);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在获取赞我的列表");
		dialog.show();
		getDiggData();
	}
	
	private void getDiggData(){
		new Thread(new Runnable() {
			public void run() {
				// The worker needs its own Looper because the new Handler() near the end of run
				// binds to the calling thread and cannot be created without one.
				Looper.prepare();
				AppData appData=(AppData)getApplicationContext();
				String actionUrl=GetRealURL.getRealUrl(appData, 145);
				String posttext="&count="+count+"&page="+page;
				String result=PostUtil.sendPost(actionUrl, posttext);
				ArrayList<Map<String, String>> reList=new ArrayList<Map<String,String>>();
				JSONArray jsonArray=null;
				if(StringUtils.isNotBlank(result)){
					try {
						jsonArray=new JSONArray(result);
						int length=jsonArray.length();
						for (int i = 0; i < length; i++) {
							Map<String, String> map=new HashMap<String, String>();
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							map.put("title", jsonObject.getString("title"));
							map.put("ctime", jsonObject.getString("ctime"));
							// Html.fromHtml parses the body markup and toString keeps only the
							// text, so tags do not appear in the list.
							map.put("body", Html.fromHtml(jsonObject.getString("body")).toString());
							map.put("feed_id", jsonObject.getString("feed_id"));
							reList.add(map);
						}
						// Only a fully parsed array reaches the handler. A blank reply or a
						// JSONException sends an empty message, which only dismisses the dialog.
						Message msg=uIHandler.obtainMessage(1);
						msg.obj=reList;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
						uIHandler.sendEmptyMessage(1);
					}
				}else{
					uIHandler.sendEmptyMessage(1);
				}
				// The quit runnable is queued before Looper.loop starts, so the loop processes it
				// first and returns, letting the thread end.
				new Handler().post(new Runnable() {
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();
	}
	
	
	private Handler uIHandler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(msg.obj!=null){
					ArrayList<Map<String, String>> rtnList=(ArrayList<Map<String, String>>)msg.obj;
					// removeAll(mlist) empties the list in place, so the adapter keeps the same
					// instance and shows only the latest result.
					mlist.removeAll(mlist);
					mlist.addAll(rtnList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_digg_return:
			this.finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tag is the feed_id that getView set on the title view, sent under the "uids" extra
		// key; appending "" turns a missing tag into the string "null".
		TextView txt=(TextView)arg1.findViewById(R.id.msg_item_title);
		Intent intent=new Intent(this,WeiboParticularActivity.class);
		intent.putExtra("uids", txt.getTag()+"");
		startActivity(intent);
	}
	
	
	
	private class MyDiggAdapter extends BaseAdapter{
		private List<Map<String, String>> list;
		private LayoutInflater inflater;
		private Context context;
		public MyDiggAdapter(Context context,List<Map<String, String>> list) {
			this.context=context;
			this.list=list;
			inflater=LayoutInflater.from(this.context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			DiggItem digg;
			// A new row gets a DiggItem holder stored as its tag, and a recycled row reuses it;
			// the holder's views are looked up again below either way.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.diggmsgitem, null);
				digg=new DiggItem();		
				convertView.setTag(digg);
			}else{
				digg =(DiggItem) convertView.getTag();//找到保存的数据
			}
			
			digg.titleText = (TextView) convertView.findViewById(R.id.msg_item_title);
			digg.bodyText=(TextView)convertView.findViewById(R.id.msg_item_body);
			digg.timeText = (TextView) convertView.findViewById(R.id.msg_item_time);

			//设置资源
			Map<String, String> map = list.get(position);
			digg.titleText.setText(map.get("title"));
			digg.titleText.setTag(map.get("feed_id"));
			digg.bodyText.setText(map.get("body"));
			// ctime is in seconds, and appending "000" gives milliseconds for Date, e.g.
			// "1400000000" becomes 1400000000000. A non-numeric ctime makes parseLong throw
			// NumberFormatException.
			String mctime = map.get("ctime") + "000";
			Date d= new Date(Long.parseLong(mctime));
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			String time = sf.format(d);
			digg.timeText.setText(time);
			return convertView;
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
		
		private class DiggItem{
			ImageView headicon;
			TextView titleText;
			TextView bodyText;
			TextView timeText;
		}
		
		private void setAsyncIcon(String icon2, ImageView ms_Icon) {
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(icon2,ms_Icon);
		}
		
	}
	
}
