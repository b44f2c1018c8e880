/*
 * Loads a four-section category page: onCreate binds the loading bar, four headings and four
 * FixGridLayout containers, then, if NetConnected.HttpTest passes, Lodate posts to the server on a
 * worker thread. The reply goes as a message to hander, which runs on the main thread, hides the
 * bar and turns a JSON array into headings and clickable item cells. Each cell opens
 * Myningbo_message through StartInage with its section title, item title and item id. When the
 * network test fails, only a toast is shown and nothing is loaded.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.FixGridLayout;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class My_ningboActivity extends Activity {
	private TextView text_tile;
	private TextView text_one;
	private TextView text_tow;
	private TextView text_three;
	private TextView text_four;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myningbo_layout);
		text_tile = (TextView) findViewById(R.id.myningbo_textView1);
		bar_loading = (ProgressBar) findViewById(R.id.ningbo_bar_loading);
		gridLayout_one = (FixGridLayout) findViewById(R.id.layout_one);
		gridLayout_tow = (FixGridLayout) findViewById(R.id.layout_tow);
		gridLayout_three = (FixGridLayout) findViewById(R.id.layout_three);
		gridLayout_four = (FixGridLayout) findViewById(R.id.layout_four);
		text_one = (TextView) findViewById(R.id.textView_one);
		text_tow = (TextView) findViewById(R.id.textView_tow);
		text_three = (TextView) findViewById(R.id.textView_three);
		text_four = (TextView) findViewById(R.id.textView_four);
		findViewById(R.id.myningbo_imageopen).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (IFOPEN) {
							IFOPEN = false;
						} else {
							IFOPEN = true;
						}
					}
				});
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// Runs after every view lookup above, because hander writes to those fields when the
			// reply arrives.
			Lodate();
		}
		ManageActivity.addActiviy("My_ningboActivity", this);
	}

	ProgressBar bar_loading;
	FixGridLayout gridLayout_one;
	FixGridLayout gridLayout_tow;
	FixGridLayout gridLayout_three;
	FixGridLayout gridLayout_four;
	private boolean IFOPEN = true;

	/**
	 * Created at field initialisation on the main thread, so messages from the worker thread are
	 * handled there and may touch views.
	 */
	Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The bar is hidden for any message, before the payload is checked, so it also
			// disappears on a failed load.
			bar_loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// A reply whose text is the literal "null" counts as a failed load, and only a
				// toast is shown.
				if (msg.obj.toString().equals("null")) {
					Toast.makeText(My_ningboActivity.this, "任务加载失败", 2000).show();
				} else {
					try {
						// Only indexes 0 to 3 are read and any later elements are ignored; each
						// object needs "ftitle", "id" and a "sub" array of objects with "title"
						// and "id". A missing key or element throws JSONException, which is only
						// printed, so any sections already filled stay in place.
						JSONArray arrr = new JSONArray(msg.obj.toString());
						JSONObject objone = arrr.getJSONObject(0);
						text_one.setText(objone.getString("ftitle"));
						// The heading keeps the section id in its tag, while its text is what
						// StartInage passes on.
						text_one.setTag(objone.getString("id"));
						for (int i = 0; i < objone.getJSONArray("sub").length(); i++) {
							JSONObject js = objone.getJSONArray("sub")
									.getJSONObject(i);
							// Declared final so the click listener below reads this cell's own
							// text and tag, not those of another cell from the loop.
							final TextView textView = new TextView(
									My_ningboActivity.this);
							textView.setBackgroundResource(R.drawable.nb_text_border);
							textView.setText(js.getString("title"));
							textView.setTag(js.getString("id"));
							textView.setTextSize(16);
							// Padding is in pixels: 20 left and right, 12 top and 10 bottom.
							textView.setPadding(20, 12, 20, 10);
							textView.setTextColor(Color.BLACK);
							gridLayout_one.addView(textView);
							textView.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									StartInage(text_one.getText(),
											textView.getText(), textView
													.getTag().toString());
								}
							});
						}
						JSONObject objtow = arrr.getJSONObject(1);
						text_tow.setText(objtow.getString("ftitle"));
						text_tow.setTag(objtow.getString("id"));
						for (int i = 0; i < objtow.getJSONArray("sub").length(); i++) {
							JSONObject js = objtow.getJSONArray("sub")
									.getJSONObject(i);
							final TextView textView = new TextView(
									My_ningboActivity.this);
							textView.setBackgroundResource(R.drawable.nb_text_border);
							textView.setText(js.getString("title"));
							textView.setTag(js.getString("id"));
							textView.setTextSize(16);
							textView.setPadding(20, 12, 20, 10);
							textView.setTextColor(Color.BLACK);
							// Unlike the first section, cells from here on also get
							// textAppearanceMedium, applied after their size and colour are set.
							textView.setTextAppearance(My_ningboActivity.this,
									android.R.attr.textAppearanceMedium);
							gridLayout_tow.addView(textView);
							textView.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									StartInage(text_tow.getText(),
											textView.getText(), textView
													.getTag().toString());
								}
							});
						}
						JSONObject objthree = arrr.getJSONObject(2);
						text_three.setText(objthree.getString("ftitle"));
						text_three.setTag(objthree.getString("id"));
						for (int i = 0; i < objthree.getJSONArray("sub")
								.length(); i++) {
							JSONObject js = objthree.getJSONArray("sub")
									.getJSONObject(i);
							final TextView textView = new TextView(
									My_ningboActivity.this);
							textView.setBackgroundResource(R.drawable.nb_text_border);
							textView.setText(js.getString("title"));
							textView.setTag(js.getString("id"));
							textView.setTextSize(16);
							textView.setPadding(20, 12, 20, 10);
							textView.setTextColor(Color.BLACK);
							textView.setTextAppearance(My_ningboActivity.this,
									android.R.attr.textAppearanceMedium);
							gridLayout_three.addView(textView);
							textView.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									StartInage(text_three.getText(),
											textView.getText(), textView
													.getTag().toString());
								}
							});
						}

						JSONObject objfour = arrr.getJSONObject(3);
						text_four.setText(objfour.getString("ftitle"));
						text_four.setTag(objfour.getString("id"));
						for (int i = 0; i < objfour.getJSONArray("sub")
								.length(); i++) {
							JSONObject js = objfour.getJSONArray("sub")
									.getJSONObject(i);
							final TextView textView = new TextView(
									My_ningboActivity.this);
							textView.setBackgroundResource(R.drawable.nb_text_border);
							textView.setText(js.getString("title"));
							textView.setTag(js.getString("id"));
							textView.setTextSize(16);
							textView.setPadding(20, 12, 20, 10);
							textView.setTextColor(Color.BLACK);
							textView.setTextAppearance(My_ningboActivity.this,
									android.R.attr.textAppearanceMedium);
							gridLayout_four.addView(textView);
							textView.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									StartInage(text_four.getText(),
											textView.getText(), textView
													.getTag().toString());
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	public void Lodate() {
		bar_loading.setVisibility(View.VISIBLE);
		// The network call runs off the main thread, and its result reaches the UI only through
		// hander with what = 1.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL
						.getRealUrl((AppData) getApplicationContext(),
								48);
				String param = "";
				String allData = PostUtil.sendPost(realUrl, param);
				Message age = Message.obtain();
				age.what = 1;
				age.obj = allData;
				hander.sendMessage(age);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * The section title and item title become strings by concatenation with "", so a null
	 * CharSequence becomes "null"; type is the item id taken from the cell tag.
	 */
	public void StartInage(CharSequence css, CharSequence name, String type) {
		Intent it = new Intent(this, Myningbo_message.class);
		it.putExtra("css111", css + "");
		it.putExtra("name111", name + "");
		it.putExtra("type111", type);
		startActivity(it);
	}
}
