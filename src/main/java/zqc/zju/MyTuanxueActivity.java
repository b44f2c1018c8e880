/*
 * Hosts a list screen with a pull-down list of twenty sample rows and a header button that drops
 * down a three-entry menu. Tapping a row opens MyTuanXuehuoDong with the row position as a string
 * extra. The header icon drives animaes, which uses IFSTATEAT to alternate between showing the
 * menu with a quarter turn of the icon and hiding it with the reverse turn.
 */
package zqc.zju;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zqc.zju.newview.PullDownView;
import zqc.zju.service.ManageActivity;
import zqc.zju.zuiyoung.R;

public class MyTuanxueActivity extends ActivityGroup {
	PullDownView lazyscrollvie;
	ListView list_dio;
	RotateAnimation rotateanimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytuanxue_layout);
		lazyscrollvie = (PullDownView) findViewById(R.id.mytuanxue_listView1);
		// Rows go into the ListView owned by PullDownView, not into a list of this layout.
		ListView lis = lazyscrollvie.getListView();
		lis.setAdapter(new SimpleAdapter(this,getArrayList(),
			R.layout.mytuanxue_list_item,new String[] { "name" },new int[] { R.id.mytuanxue_txt_HDname }));
		lis.setSelector(R.color.kong);
		lis.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent ent = new Intent(MyTuanxueActivity.this,
						MyTuanXuehuoDong.class);
				// Position is zero-based and sent as text, so the third row gives "2".
				ent.putExtra("uid", position + "");
				startActivity(ent);
			}

		});
		ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hashi1 = new HashMap<String, Object>();
		hashi1.put("time", "活动广场");
		lists.add(hashi1);
		HashMap<String, Object> hashi2 = new HashMap<String, Object>();
		hashi2.put("time", "精选活动");
		lists.add(hashi2);
		HashMap<String, Object> hashi3 = new HashMap<String, Object>();
		hashi3.put("time", "我的团学");
		lists.add(hashi3);
		list_dio = (ListView) findViewById(R.id.mytuanxue_list);
		list_dio.setAdapter(new SimpleAdapter(this, lists,
				R.layout.dialog_layout, new String[] { "time" },
				new int[] { R.id.dialog_text }));
		list_dio.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		((TextView)findViewById(R.id.layout_title_text)).setText("我的团学");
		imageview =(ImageView)findViewById(R.id.imageView2);
		ImageBtn = (ImageView) findViewById(R.id.imageView1);
		imageview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				animaes(v);
			}
		});
		ImageBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		ManageActivity.addActiviy("MyTuanxueActivity",this);
	}

	/**
	 * Each row is a map with only the key "name", which the adapter binds to mytuanxue_txt_HDname;
	 * i runs from 0 to 19, giving "000", "100" and so on up to "1900".
	 */
	public ArrayList<HashMap<String, Object>> getArrayList() {

		ArrayList<HashMap<String, Object>> arrt = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 20; i++) {
			HashMap<String, Object> has = new HashMap<String, Object>();
			has.put("name", i + "00");
			arrt.add(has);
		}
		return arrt;
	}
	private boolean IFSTATEAT = true;

	public void animaes(View view) {
		float FloatX = view.getWidth() / 2f;
		float FloatY = view.getHeight() / 2f;
		// IFSTATEAT starts true, so the first click shows the menu and turns the icon from 0 to 90
		// degrees, and the next click hides it and turns it back from 90 to 0; the pivot is the
		// view centre, so a 48-pixel-wide icon turns about x = 24.
		if (IFSTATEAT) {
			list_dio.setVisibility(View.VISIBLE);
			rotateanimation = new RotateAnimation(0, 90, FloatX, FloatY);
			IFSTATEAT = false;
		} else {
			list_dio.setVisibility(View.GONE);
			rotateanimation = new RotateAnimation(90, 0, FloatX, FloatY);
			IFSTATEAT = true;
		}
		rotateanimation.setDuration(300);
		// Keeps the icon at its end angle after the 300 ms run; without it the icon would snap
		// back to its layout angle.
		rotateanimation.setFillAfter(true);
		view.startAnimation(rotateanimation);
	}
	private ImageView imageview;
	private boolean IFOPEN = true;
	private ImageView ImageBtn;
}
