/*
 * Shows the album list of the club whose id, name, icon and notice are held in static fields of
 * Shetuan_main_activity. Loadat fetches the list on a worker thread, getJsong turns the JSON array
 * into UserBena items, and mUIHandler puts them into a new PhoneListAda on the main thread. The
 * list is loaded in onCreate and again in every onResume, after a network check each time. Tapping
 * a row opens PhoneImageview with the tags stored on that row's views.
 */
package zqc.zju;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class SheTuanPhoneActivity extends Activity
{
	private ListView listview;
	/**
	 * Page number sent with each request. The shown code keeps it at 1 and asks for 20 items per
	 * page.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.photo);
		// 返回
		findViewById(R.id.class_top_finash).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						SheTuanPhoneActivity.this.finish();

					}
				});
		// 创建相册
		findViewById(R.id.create_iamges).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						// Opening the album creator is allowed only when shenfen is not the
						// literal string "null". Otherwise a toast explains why.
						if (!Shetuan_main_activity.shenfen.equals("null"))
						{
							Intent it = new Intent(SheTuanPhoneActivity.this,
									CreatePhoneImagea.class);
							it.putExtra("create", "2");
							SheTuanPhoneActivity.this.startActivityForResult(
									it, 0);
							SheTuanPhoneActivity.this
									.overridePendingTransition(
											R.anim.push_rayout_in,
											R.anim.push_reayout_out);
						} else
						{
							Toast.makeText(SheTuanPhoneActivity.this,
									"您还不是社团成员。不能创建相册", 2000)
									.show();
						}

					}
				});
		// 设置头像
		((ImageView) findViewById(R.id.iclass_top_icon))
				.setImageBitmap(Shetuan_main_activity.bitmao_icon);
		// 设置社团名字
		((TextView) findViewById(R.id.class_top_xyname))
				.setText(Shetuan_main_activity.name);
		// 设置社团公告
		((TextView) findViewById(R.id.class_top_bjname))
				.setText(Shetuan_main_activity.shetuangonggao);

		listview = (ListView) findViewById(R.id.listView1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the tags the adapter set on the row's name and count views. text.getTag()
				// + "" gives the string "null" when no tag is set, while toString on the count tag
				// needs a non-null tag.
				TextView text = (TextView) view
						.findViewById(R.id.phone_list_name);
				TextView coutnt = (TextView) view
						.findViewById(R.id.phone_list_count);
				Intent ent = new Intent(SheTuanPhoneActivity.this,
						PhoneImageview.class);
				ent.putExtra("keyaaaa", text.getTag() + "");
				ent.putExtra("tag", coutnt.getTag().toString());
				ent.putExtra("clss", "3");
				startActivity(ent);
			}
		});
		// onCreate loads here, and onResume loads again right after on first start, so the first
		// display triggers two requests.
		if (!NetConnected.HttpTest(this))
		{
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else
		{
			Loadat();
		}

		ManageActivity.addActiviy("SheTuanPhoneActivity", this);
		
	}

	public void ShowToastk(String sr)
	{
		Toast.makeText(this, sr, 2000).show();
	}

	@Override
	protected void onResume()
	{


		if (!NetConnected.HttpTest(this))
		{
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else
		{
			// 下载相册列表
			Loadat();
		}
		super.onResume();
	}

	public void Loadat()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
		
				// Looper.prepare() must come before Looper.loop(); the looper is quit before
				// loop() so that it returns and this thread ends after the message is sent.
				Looper.prepare();
				
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrl(appState, 52);
				appState.getUid();
				// For example, with uis equal to 7 this gives "&assn_id=7&count=20&page=1".
				String params = "&assn_id=" + Shetuan_main_activity.uis
						+ "&count="+20+"&page="+page;
				Message meag = Message.obtain();
				meag.what = 1;
				String allData = PostUtil.sendPost(realUrl, params);
				// The JSON is parsed on the worker thread, so only the finished list is handed to
				// the main thread.
				meag.obj = getJsong(allData);
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
				
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// Each message replaces the adapter with a new one, so a reload shows only the
				// latest page.
				List<UserBena> lsr = (List<UserBena>) msg.obj;
				PhoneListAda ada = new PhoneListAda(SheTuanPhoneActivity.this,
						lsr);
				listview.setAdapter(ada);
				break;
			}
		}
	};

	/**
	 * Maps each element's id, name, coverImagePath and photoCount into UserBena's uid, name, icon
	 * and sex fields. A JSONException is caught and the items parsed so far are returned, so
	 * malformed input yields a partial or empty list.
	 */
	public List<UserBena> getJsong(String sr)
	{
		List<UserBena> lis = new ArrayList<UserBena>();
		try
		{
			JSONArray jsg = new JSONArray(sr);
			for (int i = 0; i < jsg.length(); i++)
			{
				JSONObject obg = jsg.getJSONObject(i);
				UserBena ben = new UserBena();
				ben.setUid(obg.getString("id"));
				ben.setuNmae(obg.getString("name"));
				System.out.println(obg.getString("coverImagePath") + ")"
						+ "________________" + "cover");
				ben.setuIcon(obg.getString("coverImagePath"));
				ben.setSex(obg.getString("photoCount"));
				lis.add(ben);
			}
			return lis;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return lis;
	}

}
