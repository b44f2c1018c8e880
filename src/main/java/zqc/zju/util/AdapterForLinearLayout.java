/*
 * Binds a list of Commentbean items to rows of the weibo_pinglun_item layout, showing the author
 * name, the content passed to MyTextViewEx.insertGif, a time label and an avatar downloaded over
 * HTTP. getView reuses recycled rows through a ViewHolder kept as the row's tag. On every bind it
 * rewires the reply button for the current bean and starts one Down_asyatastk for the avatar. The
 * avatar ImageView's tag carries the URL, so a late download can tell whether the row still shows
 * the same bean. GetDatetTime turns the timestamps of huodong items into relative labels.
 */
package zqc.zju.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zqc.zju.IssueWeiboActivity;
import zqc.zju.SmilyParse;
import zqc.zju.WeiboParticularActivity;
import zqc.zju.bean.Commentbean;
import zqc.zju.widget.MyTextViewEx;
import zqc.zju.zuiyoung.R;

public class AdapterForLinearLayout extends BaseAdapter {
	private ArrayList<Commentbean> data;
	private LayoutInflater mInflater;
	private SmilyParse sp;
	private Context conten;
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated, not on
	 * every rebind.
	 */
	public class ViewHolder {
		public ImageView imageicon;
		public MyTextViewEx secondTextView;
		public TextView titleTextView, tieme;
	}

	/**
	 * Keeps the context so click handlers can start activities, and gets the inflater from it.
	 */
	public AdapterForLinearLayout(Context context, ArrayList<Commentbean> data) {
		conten = context;
		sp = new SmilyParse(context);
		this.data = data;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the bean, so callers must index data to get the
	 * bean.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weibo_pinglun_item, null);
			holder = new ViewHolder();
			holder.imageicon = (ImageView) convertView
					.findViewById(R.id.weibo_item_images);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.weibo_item_textname);
			holder.secondTextView = (MyTextViewEx) convertView
					.findViewById(R.id.weibo_item_textconten);
			holder.tieme = (TextView) convertView
					.findViewById(R.id.weibo_item_time);
			convertView.setTag(holder);
			convertView.setId(position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures this row's bean; because rows are recycled,
		// the listener is replaced on every bind rather than set once.
		final Commentbean beand = data.get(position);
		
		// School items hide the reply button; visibility is set in both branches because a
		// recycled row may still carry the previous row's state.
		if (beand.GetifSchool()) {
			convertView
					.findViewById(R.id.weibo_pinglun_btn)
					.setVisibility(View.GONE);
		}else {
			convertView
					.findViewById(R.id.weibo_pinglun_btn)
					.setVisibility(View.VISIBLE);
		}
		convertView
				.findViewById(R.id.weibo_pinglun_btn)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Three outcomes: a huodong item opens IssueWeiboActivity with KEY 4,
						// WeiboParticularActivity.sid and a reply prefix naming the author; an
						// item that is neither huodong nor activity opens it with KEY 8 and its
						// tid, author id and fid; an activity item does nothing.
						if (!beand.GetifSchool())
						{
							if(beand.Getifhuodong())
							{							
								Intent inte = new Intent(conten,IssueWeiboActivity.class);
								inte.putExtra("KEY","4");
								inte.putExtra("uid", WeiboParticularActivity.sid);
								inte.putExtra("post", "回复@"+beand.getUname()+" ： ");
								conten.startActivity(inte);
							}
							else if(!beand.Getifactivity())
							{							
								Intent inte = new Intent(conten,IssueWeiboActivity.class);
								inte.putExtra("KEY","8");
								inte.putExtra("tid", beand.getTid());
								inte.putExtra("touid",beand.getid());
								inte.putExtra("fid", beand.getFid());
								conten.startActivity(inte);
							}
						}													
					}
				});
		holder.titleTextView.setText(beand.getUname().toString());
		holder.secondTextView.insertGif(beand.getContmen().toString());
		// Only huodong times are converted to relative labels; other items show their time string
		// unchanged.
		if(beand.Getifhuodong())
		{			
			String time = GetDatetTime(beand.getTime());
			holder.tieme.setText(time);
		}else {
			holder.tieme.setText(beand.getTime());
		}
		// Clears the image a recycled row may still show. The tag is set before the task is built
		// because the task's constructor snapshots the tag. A blank URL leaves the image empty and
		// starts no download.
		holder.imageicon.setImageBitmap(null);
		holder.imageicon.setTag(beand.getUrl());
		if (StringUtils.isNotBlank(beand.getUrl())) {
			new Down_asyatastk(holder.imageicon)
					.execute(new String[] { beand.getUrl() });
		}
		return convertView;
	}
	private void textHighlight(TextView textView, String start, String end) {
		Spannable sp = (Spannable) textView.getText();
		String ntext = textView.getText().toString();
		ntext = ntext.replaceAll(" ", ":");
		int n = 0;
		while (n < ntext.length()) {
			int s = ntext.indexOf(start, n);
			if (s != -1) {
				n = ntext.indexOf(end, start.length() + s);
				if (n != -1)
					n += end.length();
				else
					n = ntext.length();
				//用不同颜色显示查询结果
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), s, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else
				n = ntext.length();
		}
	}
	/**
	 * Expects a timestamp whose last space separates a date ending in two day digits from the time
	 * part. Only the day of month is compared with today's: equal days give the first prefix plus
	 * the time, and a difference of 1 or 2 gives the second or third prefix. Anything else,
	 * including an input day larger than today's, returns the input without its first five
	 * characters. Example: input day 12 with today 14 gives jt = 2. Non-numeric day digits make
	 * parseInt throw.
	 */
	public String GetDatetTime(String times) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		String tim = sDateFormat.format(new java.util.Date());

		String time = times.substring(times.lastIndexOf(' ') + 1,
				times.length());

		String day = times
				.substring(times.lastIndexOf(' ') - 2, times.lastIndexOf(' '));
		// Characters 8 and 9 of the formatted current time are the day of month.
		String days = tim.substring(8, 10);

		if (day.equals(days))
			time = "今天" + time;
		else {
			int jit = Integer.parseInt(day);

			int weibo = Integer.parseInt(days);

			if (jit < weibo) {
				int jt = weibo - jit;
				if (jt == 1)
					time = "昨天" + time;
				else if (jt == 2)
					time = "前天" + time;
				else
					time = times.substring(5, times.length());

			} else
				time = times.substring(5, times.length());
		}
		return time;
	}

	/**
	 * Downloads one bitmap off the UI thread and applies it only if the ImageView still carries
	 * the tag it had when the task was created.
	 */
	public class Down_asyatastk extends
			AsyncTask<String, ImageView, Bitmap> {

		private ImageView img_view;
		private Object tag;

		public Down_asyatastk(ImageView img) {
			img_view = img;
			tag = img.getTag();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 0;
				bitmap = BitmapFactory
						.decodeStream(inputStream, null, options);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A recycled row rebound to another URL has a different tag, so a stale result is
			// dropped here; a null snapshot tag also drops the result.
			if (tag != null && tag.equals(img_view.getTag()))
				img_view.setImageBitmap(result);
		}
	}
}
