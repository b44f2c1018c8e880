/*
 * Shows one job description chosen by the "tag" intent extra and offers two ways to leave: back to
 * the job list or on to the resume screen. onCreate treats tag as 1-based and uses it to index two
 * parallel 21-entry arrays, one holding the text resource and one holding the js_id value. Both
 * buttons start the next screen with a slide animation and then finish this one, so it does not
 * stay on the back stack.
 */
package zqc.zju.zuiyoung;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevan.app.activity.BaseActivity;

public class SearchPerJobInfoActivity extends BaseActivity implements
		OnClickListener {

	private String js_id = "";
	private int tag = 0;
	/**
	 * Parallel to js_ids: entry i here goes with entry i there, and both must keep 21 entries
	 * because the loop in onCreate is bounded by 21.
	 */
	private int[] searchper_job_info_id = { R.string.searchper_job_info1,
			R.string.searchper_job_info2, R.string.searchper_job_info3,
			R.string.searchper_job_info4, R.string.searchper_job_info5,
			R.string.searchper_job_info6, R.string.searchper_job_info7,
			R.string.searchper_job_info8, R.string.searchper_job_info9,
			R.string.searchper_job_info10, R.string.searchper_job_info11,
			R.string.searchper_job_info12, R.string.searchper_job_info13,
			R.string.searchper_job_info14, R.string.searchper_job_info15,
			R.string.searchper_job_info16, R.string.searchper_job_info17,
			R.string.searchper_job_info18, R.string.searchper_job_info19,
			R.string.searchper_job_info20, R.string.searchper_job_info21 };
	private TextView searchper_job_info_txt;
	private Bitmap bitmap;
	private ImageView searchper_job_image;
	/**
	 * The values skip numbers (index 1 holds "3", index 5 holds "15"), so js_id cannot be worked
	 * out from the index and has to be looked up.
	 */
	private String[] js_ids = { "1", "3", "4", "5", "6", "15", "16", "17",
			"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
			"29", "30" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchper_job_info);
		findViewById(R.id.vote_main_back).setOnClickListener(this);
		searchper_job_image = (ImageView) findViewById(R.id.searchper_job_image);
		findViewById(R.id.vote_mian_add).setOnClickListener(this);
		searchper_job_info_txt = (TextView) findViewById(R.id.searchper_job_info_txt);
		tag = getIntent().getIntExtra("tag", 0);
		Log.d("peng.xiong", "tag is **** " + tag);
		// tag 0 is the default when the extra is missing, and the layout's own text is then left
		// as it is. For tag 3 the loop matches i = 2, which shows searchper_job_info3 and sets
		// js_id to "4". A tag outside 1..21 matches no i and changes nothing.
		if (tag != 0) {
			for (int i = 0; i < 21; i++) {
				if (i == tag - 1) {
					searchper_job_info_txt
							.setText(getResources().getString(
									searchper_job_info_id[i]));
					js_id = js_ids[i];
				}
			}
			return;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.vote_main_back:
			Intent jobList = new Intent(this, SearchPerJobActivity.class);
			startActivity(jobList);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
			break;
		case R.id.vote_mian_add:
			Intent jianli = new Intent(this, SearchPerResumeActivity.class);
			startActivity(jianli);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		}

	}
}
