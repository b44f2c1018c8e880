/*
 * Shows a static menu of twenty-one job entries plus back and add buttons, and turns each tap into
 * a screen switch. Every entry opens SearchPerJobInfoActivity with an integer "tag" extra equal to
 * the entry's number, so the detail screen tells entries apart by that value alone. Every branch
 * finishes this activity after starting the next one, so it never stays on the back stack. Because
 * of that, the back button launches SearchPerMainActivity explicitly. Forward moves slide left and
 * the back move slides right.
 */
package zqc.zju.zuiyoung;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevan.app.activity.BaseActivity;

public class SearchPerJobActivity extends BaseActivity implements View.OnClickListener {
	private ImageView searchper_job_image;
	/**
	 * Opens the resume screen; the field is kept only so the listener can be attached.
	 */
	private TextView vote_mian_add;
	/**
	 * The entry fields are held only to attach this activity as their click listener; onClick
	 * tells entries apart by view id, not by field.
	 */
	private TextView searchper_job_text1;
	private TextView searchper_job_text2;
	private TextView searchper_job_text3;
	private TextView searchper_job_text4;
	private TextView searchper_job_text5;
	private TextView searchper_job_text6;
	private TextView searchper_job_text7;
	private TextView searchper_job_text8;
	private TextView searchper_job_text9;
	private TextView searchper_job_text10;
	private TextView searchper_job_text11;
	private TextView searchper_job_text12;
	private TextView searchper_job_text13;
	private TextView searchper_job_text14;
	private TextView searchper_job_text15;
	private TextView searchper_job_text16;
	private TextView searchper_job_text17;
	private TextView searchper_job_text18;
	private TextView searchper_job_text19;
	private TextView searchper_job_text20;
	private TextView searchper_job_text21;

	/**
	 * Released in onDestroy whenever it holds a live image.
	 */
	private Bitmap bitmap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchper_job);
		// The back control is wired by id without a field, since nothing else touches it.
		findViewById(R.id.vote_main_back).setOnClickListener(this);
		searchper_job_image = (ImageView) findViewById(R.id.searchper_job_image);
		vote_mian_add = (TextView) findViewById(R.id.vote_mian_add);
		vote_mian_add.setOnClickListener(this);

		// Every entry is registered the same way. An entry added to the layout needs both a
		// setOnClickListener call here and a matching case in onClick, or it will not respond.
		searchper_job_text1 = (TextView) findViewById(R.id.searchper_job_text1);
		searchper_job_text1.setOnClickListener(this);

		searchper_job_text2 = (TextView) findViewById(R.id.searchper_job_text2);
		searchper_job_text2.setOnClickListener(this);

		searchper_job_text3 = (TextView) findViewById(R.id.searchper_job_text3);
		searchper_job_text3.setOnClickListener(this);

		searchper_job_text4 = (TextView) findViewById(R.id.searchper_job_text4);
		searchper_job_text4.setOnClickListener(this);

		searchper_job_text5 = (TextView) findViewById(R.id.searchper_job_text5);
		searchper_job_text5.setOnClickListener(this);

		searchper_job_text6 = (TextView) findViewById(R.id.searchper_job_text6);
		searchper_job_text6.setOnClickListener(this);

		searchper_job_text7 = (TextView) findViewById(R.id.searchper_job_text7);
		searchper_job_text7.setOnClickListener(this);

		searchper_job_text8 = (TextView) findViewById(R.id.searchper_job_text8);
		searchper_job_text8.setOnClickListener(this);

		searchper_job_text9 = (TextView) findViewById(R.id.searchper_job_text9);
		searchper_job_text9.setOnClickListener(this);

		searchper_job_text10 = (TextView) findViewById(R.id.searchper_job_text10);
		searchper_job_text10.setOnClickListener(this);

		searchper_job_text11 = (TextView) findViewById(R.id.searchper_job_text11);
		searchper_job_text11.setOnClickListener(this);

		searchper_job_text12 = (TextView) findViewById(R.id.searchper_job_text12);
		searchper_job_text12.setOnClickListener(this);

		searchper_job_text13 = (TextView) findViewById(R.id.searchper_job_text13);
		searchper_job_text13.setOnClickListener(this);

		searchper_job_text14 = (TextView) findViewById(R.id.searchper_job_text14);
		searchper_job_text14.setOnClickListener(this);

		searchper_job_text15 = (TextView) findViewById(R.id.searchper_job_text15);
		searchper_job_text15.setOnClickListener(this);

		searchper_job_text16 = (TextView) findViewById(R.id.searchper_job_text16);
		searchper_job_text16.setOnClickListener(this);

		searchper_job_text17 = (TextView) findViewById(R.id.searchper_job_text17);
		searchper_job_text17.setOnClickListener(this);

		searchper_job_text18 = (TextView) findViewById(R.id.searchper_job_text18);
		searchper_job_text18.setOnClickListener(this);

		searchper_job_text19 = (TextView) findViewById(R.id.searchper_job_text19);
		searchper_job_text19.setOnClickListener(this);

		searchper_job_text20 = (TextView) findViewById(R.id.searchper_job_text20);
		searchper_job_text20.setOnClickListener(this);

		searchper_job_text21 = (TextView) findViewById(R.id.searchper_job_text21);
		searchper_job_text21.setOnClickListener(this);
	}

	/**
	 * Dispatches on view id; every branch builds its own intent, starts the target, sets the
	 * transition and finishes. The entry branches differ only in the tag value; for example,
	 * searchper_job_text14 sends tag 14.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_main_back:
			// The main screen is started explicitly and this activity finished, so the user lands
			// on a new SearchPerMainActivity rather than on whatever lies beneath.
			Intent main_list = new Intent(SearchPerJobActivity.this, SearchPerMainActivity.class);
			startActivity(main_list);
			// overridePendingTransition must follow startActivity directly to replace the default
			// animation; the right-sliding pair marks a backward move.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
			break;
		case R.id.vote_mian_add:
			// Like the back branch, this replaces the current screen with the resume screen rather
			// than stacking on top of it.
			Intent jianli = new Intent(SearchPerJobActivity.this, SearchPerResumeActivity.class);
			startActivity(jianli);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text1:
			// putExtra with an int literal stores an int extra, so the detail screen must read
			// "tag" as an int.
			Intent job1 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job1.putExtra("tag", 1);
			startActivity(job1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Finishing here leaves only the detail screen alive; getting back to this menu needs
			// a fresh start of this activity.
			finish();
			break;
		case R.id.searchper_job_text2:
			Intent job2 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job2.putExtra("tag", 2);
			startActivity(job2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text3:
			Intent job3 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job3.putExtra("tag", 3);
			startActivity(job3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text4:
			Intent job4 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job4.putExtra("tag", 4);
			startActivity(job4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text5:
			Intent job5 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job5.putExtra("tag", 5);
			startActivity(job5);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text6:
			Intent job6 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job6.putExtra("tag", 6);
			startActivity(job6);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text7:
			Intent job7 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job7.putExtra("tag", 7);
			startActivity(job7);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text8:
			Intent job8 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job8.putExtra("tag", 8);
			startActivity(job8);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		// Tags follow the entry number one-to-one with no gaps, so entries 1 to 21 map to tags 1
		// to 21.
		case R.id.searchper_job_text9:
			Intent job9 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job9.putExtra("tag", 9);
			startActivity(job9);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text10:
			Intent job10 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job10.putExtra("tag", 10);
			startActivity(job10);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text11:
			Intent job11 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job11.putExtra("tag", 11);
			startActivity(job11);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text12:
			Intent job12 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job12.putExtra("tag", 12);
			startActivity(job12);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text13:
			Intent job13 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job13.putExtra("tag", 13);
			startActivity(job13);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text14:
			Intent job14 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job14.putExtra("tag", 14);
			startActivity(job14);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text15:
			Intent job15 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job15.putExtra("tag", 15);
			startActivity(job15);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text16:
			Intent job16 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job16.putExtra("tag", 16);
			startActivity(job16);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text17:
			Intent job17 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job17.putExtra("tag", 17);
			startActivity(job17);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text18:
			Intent job18 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job18.putExtra("tag", 18);
			startActivity(job18);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text19:
			Intent job19 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job19.putExtra("tag", 19);
			startActivity(job19);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.searchper_job_text20:
			Intent job20 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job20.putExtra("tag", 20);
			startActivity(job20);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		// Last entry; the tag range ends at 21 here.
		case R.id.searchper_job_text21:
			Intent job21 = new Intent(SearchPerJobActivity.this, SearchPerJobInfoActivity.class);
			job21.putExtra("tag", 21);
			startActivity(job21);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// recycle is called only when a bitmap is held and not already recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			// System.gc only asks the runtime to collect; a collection is not guaranteed.
			System.gc();
		}
		// The superclass teardown runs after the bitmap has been released.
		super.onDestroy();
	}

}
