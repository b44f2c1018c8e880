/*
 * Displays news groups, where each NewsBean fills one row with a headline and image plus four
 * sub-items, each a title and a thumbnail loaded through setAsyncIcon. Each of the five areas
 * opens MsgNews_Detail with its own hot id under the "hotid" extra. The row's day label comes from
 * GetDatetTime, which compares the item's ctime with today's date. Recycled rows have every text,
 * image and listener replaced on each bind.
 */
package zqc.zju.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import zqc.zju.bean.NewsBean;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.zuiyoung.MsgNews_Detail;
import zqc.zju.zuiyoung.R;

public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<NewsBean> list;
	LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public NewsAdapter(Context context, List<NewsBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		// A recycled convertView keeps its old views, but every field and click listener below is
		// overwritten, so nothing from the previous item survives.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msgnews_item, null);
		}
		ImageView new_top_img = (ImageView) convertView.findViewById(R.id.new_top_img);
		TextView new_top_img_text = (TextView) convertView.findViewById(R.id.new_top_img_text);

		TextView msgnews_title1 = (TextView) convertView.findViewById(R.id.msgnews_title1);
		ImageView msgnews_headpic1 = (ImageView) convertView.findViewById(R.id.msgnews_headpic1);

		TextView msgnews_title2 = (TextView) convertView.findViewById(R.id.msgnews_title2);
		ImageView msgnews_headpic2 = (ImageView) convertView.findViewById(R.id.msgnews_headpic2);

		TextView msgnews_title3 = (TextView) convertView.findViewById(R.id.msgnews_title3);
		ImageView msgnews_headpic3 = (ImageView) convertView.findViewById(R.id.msgnews_headpic3);

		TextView msgnews_title4 = (TextView) convertView.findViewById(R.id.msgnews_title4);
		ImageView msgnews_headpic4 = (ImageView) convertView.findViewById(R.id.msgnews_headpic4);

		TextView news_time = (TextView) convertView.findViewById(R.id.news_time);

		RelativeLayout new_layout = (RelativeLayout) convertView.findViewById(R.id.new_layout);
		RelativeLayout new_layout1 = (RelativeLayout) convertView.findViewById(R.id.new_layout1);
		RelativeLayout new_layout2 = (RelativeLayout) convertView.findViewById(R.id.new_layout2);
		RelativeLayout new_layout3 = (RelativeLayout) convertView.findViewById(R.id.new_layout3);
		RelativeLayout new_layout4 = (RelativeLayout) convertView.findViewById(R.id.new_layout4);

		// The bean is final so the anonymous listeners can capture it. Each bind installs new
		// listeners, so a recycled row always opens its current item.
		final NewsBean newsbin = list.get(position);

		// The top image and title use the unnumbered getters, and the numbered getters 1-4 feed
		// the four sub-items in order.
		setAsyncIcon(newsbin.getThumbpic(), new_top_img);
		new_top_img_text.setText(newsbin.getTitle());
		msgnews_title1.setText(newsbin.getTitle1());
		setAsyncIcon(newsbin.getThumbpic1(), msgnews_headpic1);
		msgnews_title2.setText(newsbin.getTitle2());
		setAsyncIcon(newsbin.getThumbpic2(), msgnews_headpic2);
		msgnews_title3.setText(newsbin.getTitle3());
		setAsyncIcon(newsbin.getThumbpic3(), msgnews_headpic3);
		msgnews_title4.setText(newsbin.getTitle4());
		setAsyncIcon(newsbin.getThumbpic4(), msgnews_headpic4);
		news_time.setText(GetDatetTime(newsbin.getCtime()));

		// The top area sends getHotID(), and layouts 1-4 send getHotID1() through getHotID4(). The
		// detail screen starts from the adapter's context.
		new_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("hotid", newsbin.getHotID());
				Intent intent = new Intent(context, MsgNews_Detail.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		new_layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("hotid", newsbin.getHotID1());
				Intent intent = new Intent(context, MsgNews_Detail.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		new_layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("hotid", newsbin.getHotID2());
				Intent intent = new Intent(context, MsgNews_Detail.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		new_layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("hotid", newsbin.getHotID3());
				Intent intent = new Intent(context, MsgNews_Detail.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		new_layout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("hotid", newsbin.getHotID4());
				Intent intent = new Intent(context, MsgNews_Detail.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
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

	/**
	 * Today's date is formatted as "yyyy-MM-dd", and both strings are cut at fixed positions 0-4,
	 * 5-7 and 8-10. ctime must therefore begin, after trimming, with year, month and day in that
	 * layout and be at least 10 characters long, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String GetDatetTime(String times) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tim = "";
		// 得到目前时间
		tim = sDateFormat.format(new Date());
		String year_to = tim.trim().substring(0, 4);
		String month_to = tim.trim().substring(5, 7);
		String day_to = tim.trim().substring(8, 10);
		String year = times.trim().substring(0, 4);
		String month = times.trim().substring(5, 7);
		String day = times.trim().substring(8, 10);
		String dayView = "";
		// With the same year and month, today 12 and item day 10 give 12 - 10 = 2, which yields
		// "前天". With the same year but a different month, the result is only "MM月dd日". A different
		// year gives "yyyy年MM月dd日".
		if (year.equals(year_to)) {
			if (month.equals(month_to)) {
				if (day.equals(day_to)) {
					dayView = "今天";
				} else if (Integer.parseInt(day_to) - Integer.parseInt(day) == 1) {
					dayView = "昨天";
				} else if (Integer.parseInt(day_to) - Integer.parseInt(day) == 2) {
					dayView = "前天";
				} else {
					// Gaps of three or more days, and item days later than today, which give a
					// negative difference, both show month and day.
					dayView = month + "月" + day + "日";
				}
			} else {
				dayView = month + "月" + day + "日";
			}
		} else {
			dayView = year + "年" + month + "月" + day + "日";
		}
		return dayView;

	}

	/**
	 * Unlike the bare constructor used elsewhere, this BitmapManager receives the adapter's
	 * context. A new one is built for each image.
	 */
	private void setAsyncIcon(String icon, ImageView ms_Icon) {
		BitmapManager bm = new BitmapManager(context);
		bm.loadBitmap(icon, ms_Icon);
	}
}
