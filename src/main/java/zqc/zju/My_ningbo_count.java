/*
 * Shows one entry's detail: onCreate reads the id from the "counid" extra, wires the back button
 * and, if the network test passes, LodateMess posts that id to the server on a worker thread. The
 * reply goes as a what = 1 message to hander, which fills the title, a relative publish time from
 * getDistanceTime, the visit count and the body text, and starts loading the picture into
 * img_icon.
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class My_ningbo_count extends Activity {

	private TextView txt_title;
	private TextView txt_time;

	private TextView txt_coun;
	private TextView txt_neirong;
	private ImageView img_icon;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myningbo_list_item);
		uid=getIntent().getStringExtra("counid");
		((ImageButton)findViewById(R.id.nb_imageButton1)).setBackgroundResource(R.drawable.nb_topbar_back);
		txt_title =(TextView)findViewById(R.id.myningbo_txt_title);
		txt_time=(TextView)findViewById(R.id.myningbo_txt_time);
		txt_coun =(TextView)findViewById(R.id.myningbo_txt_coun);
		txt_neirong =(TextView)findViewById(R.id.my_ningbo_item_neirong);
		img_icon=(ImageView)findViewById(R.id.myningbo_txt_icon);

		findViewById(R.id.nb_imageButton1).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		if(!NetConnected.HttpTest(this)){
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}else{
			LodateMess(uid);
		}
		ManageActivity.addActiviy("My_ningbo_count",this);
	}
	/**
	 * Built during field initialisation on the main thread, so the worker thread's message is
	 * handled where views may be changed; a "null" reply or a JSON error leaves the screen as laid
	 * out.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!msg.obj.toString().equals("null")) {
					try {
						JSONObject item=new JSONObject(msg.obj.toString());
						txt_title.setText(item.getString("title"));
						// ftime is taken as seconds since the epoch, and getDistanceTime scales it
						// to milliseconds.
						long esr = Long.parseLong(item.getString("ftime"));
						String ser = My_ningbo_count.getDistanceTime(esr);
						txt_time.setText("发布时间:"+ser);
						txt_coun.setText("访问次数:"+item.getString("visit"));
						txt_neirong.setText(item.getString("text"));
						BitmapManager bm = new BitmapManager();
						bm.loadBitmap(item.getString("pic"), img_icon);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	public void LodateMess(final String tpye) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl((AppData)getApplicationContext(),64);
				String param = "id="+tpye;
				String allData = PostUtil.sendPost(realUrl, param);
				Message age = Message.obtain();
				age.what = 1;
				age.obj = allData;
				hander.sendMessage(age);
				// This handler belongs to the worker's own looper from Looper.prepare, so the quit
				// runs once loop() starts and lets the thread end.
				new Handler().post(new Runnable() {
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();
	}
	public static String getDistanceTime(long time2) {

		Date now = new Date();

		long day = 0;
		long hour = 0;
		long min = 0;
		try {
			long time1 = now.getTime();
			// Converts seconds to milliseconds; the absolute difference below makes future times
			// read the same as past ones.
			time2 *= 1000;

			long diff;
			if (time1 < time2) {
				diff = time2 - time1;
			} else {
				diff = time1 - time2;
			}
			day = diff / (24 * 60 * 60 * 1000);
			// hour counts total hours, not hours within the day, so 150 minutes gives hour 2 and
			// day 0.
			hour = (diff / (60 * 60 * 1000));
			min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String rs = "";
		// Under one hour gives minutes, so 30 minutes gives "30分钟前"; up to 4 full hours gives
		// hours, so 150 minutes gives "2小时前"; from 5 hours on, the date branch is used.
		if (hour == 0) {
			rs = min + "分钟前";
		} else if (day == 0 && hour <= 4) {
			rs = hour + "小时前";
		} else {
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
					"MM-dd HH:mm");
			String d = sdf.format(time2);
			Date dd = null;
			try {
				dd = sdf.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The full calendar day is compared: the same day gives 今天 and the day before gives 昨天.
			// The year that parse fills in from "MM-dd HH:mm" plays no part.
			java.text.SimpleDateFormat dayFmt = new java.text.SimpleDateFormat("yyyy-MM-dd");
			String itemDay = dayFmt.format(time2);
			if (itemDay.equals(dayFmt.format(now))) {
				java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat(
						"HH:mm");
				rs = "今天  " + sdf2.format(time2);
			} else if (itemDay.equals(dayFmt.format(new Date(now.getTime() - 24L * 60 * 60 * 1000)))) {
				DateFormat df2 = new SimpleDateFormat("HH:mm");
				rs = "昨天  " + df2.format(time2);
			} else {
				// Anything older than yesterday shows month, day and time, without the year.
				DateFormat df2 = new SimpleDateFormat("MM-dd HH:mm");
				rs = df2.format(time2);
			}
		}
		return rs;
	}
}
