/*
 * Entry screen for searching. It decodes a header image through AppData.readBitMap, shows it, and
 * sends two buttons to the job list or the resume screen. Each forward choice finishes this screen
 * after starting the next one, and onDestroy recycles the bitmap it decoded.
 */
package zqc.zju.zuiyoung;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.welrevan.app.activity.BaseActivity;

import zqc.zju.util.AppData;

public class SearchPerMainActivity extends BaseActivity implements
		OnClickListener {

	private ImageView searchper_image1;
	/**
	 * Kept as a field so that onDestroy can recycle the same bitmap that onCreate decoded and
	 * handed to the ImageView.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchper_main);
		findViewById(R.id.vote_main_back).setOnClickListener(this);
		findViewById(R.id.search_per_bt1).setOnClickListener(this);
		findViewById(R.id.search_per_bt2).setOnClickListener(this);
		bitmap = AppData.readBitMap(this, R.drawable.searchper_01);
		searchper_image1 = (ImageView) findViewById(R.id.searchper_image1);
		searchper_image1.setImageBitmap(bitmap);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.vote_main_back:
			finish();
			break;
		case R.id.search_per_bt1:
			Intent job = new Intent(this, SearchPerJobActivity.class);
			startActivity(job);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.search_per_bt2:
			Intent resume = new Intent(this, SearchPerResumeActivity.class);
			startActivity(resume);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		}

	}

	@Override
	public void onDestroy() {
		// The isRecycled check stops the bitmap from being recycled twice. Recycling happens
		// before super.onDestroy, while the activity is already being torn down.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}
}
