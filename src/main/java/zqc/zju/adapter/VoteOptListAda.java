/*
 * Shows vote options as list rows, each with a coloured bar whose length follows that option's
 * share of the total votes. getView reuses rows through ViewHolder tags and picks a colour number
 * from 1 to 4 with getRandomColor. It keeps drawing while the number equals the colour stored on
 * the previous bean, then writes the result back to this bean. It loads the drawable named after
 * that number, sizes the bar from the count divided by total and the global view width, and sets
 * the check icon from the bean. Colours live in the list beans, so each comparison relies on the
 * previous row having been bound first.
 */
package zqc.zju.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import zqc.zju.bean.VoteOptBean;
import zqc.zju.util.AppData;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class VoteOptListAda extends BaseAdapter {
	private Context contes;
	private List<VoteOptBean> list;
	private LayoutInflater mInflater;
	private int width;
	private int len;

	public VoteOptListAda(Context context, List<VoteOptBean> ks, int from,
			int total) {
		this.mInflater = LayoutInflater.from(context);
		this.contes = context;
		this.list = ks;
		// Display mode: 1 hides the check icon, 2 shows it, and any other value leaves its
		// visibility as the layout or a recycled row set it.
		this.from = from;
		// Divisor for each option's share; it is divided as a double, so a zero total gives
		// Infinity or NaN rather than an exception.
		this.total = total;
	}

	private int from;
	private int total;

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
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView tv_title;
		TextView tv_color;
		ImageView iv_check_vote;
		TextView tv_rate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.find_vote_item, null);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_color = (TextView) convertView
					.findViewById(R.id.tv_color);
			viewHolder.tv_rate = (TextView) convertView
					.findViewById(R.id.tv_rate);
			viewHolder.iv_check_vote = (ImageView) convertView
					.findViewById(R.id.iv_check_vote);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VoteOptBean bean = list.get(position);

		// 随机选一个颜色编号，并且不能与其正前面一项的颜色相同
		int color = (getRandomColor(position) + getRandomColor(getRandomColor(position))) % 4 + 1;

		// The first pick above falls in 1 to 4. Each retry takes getRandomColor(position + color)
		// % 4, which falls in 0 to 3, and the loop ends once the value differs from the previous
		// bean's colour; row 0 never retries.
		while (position > 0 && color == list.get(position - 1).getColor()) {
			color = getRandomColor(position + color) % 4;
			list.get(position).setColor(color);
		}

		// Stored so that the next position's loop has something to compare against.
		bean.setColor(color);

		// Resolves bg_vote_item_color_<n> by name at run time; if no drawable has that name,
		// getIdentifier returns 0.
		int resid = getResId("bg_vote_item_color_" + color, "drawable");
		Bitmap bitmap = BitmapFactory
				.decodeResource(contes.getResources(), resid);

		viewHolder.tv_color.setBackgroundDrawable(new BitmapDrawable(contes
				.getResources(), bitmap));
		if (StringUtils.isNotBlank(bean.getContent()))
			viewHolder.tv_title.setText(bean.getContent());
		if (StringUtils.isNotBlank(bean.getVoteCount()))
			viewHolder.tv_rate.setText(bean.getVoteCount() + "人");
		if (from == 1) {
			viewHolder.iv_check_vote.setVisibility(View.GONE);
		} else if (from == 2) {
			viewHolder.iv_check_vote.setVisibility(View.VISIBLE);
		}
		try {
			// A null or non-numeric count throws into the catch below, which leaves the bar with
			// whatever layout params it already had.
			double rate = Double.parseDouble(bean.getVoteCount()) / total;
			if (rate > 0) { // 有票
				// Width already taken in the row: an 80dp margin plus the measured widths of the
				// rate text and the check icon.
				int used = toPx(contes, 80)
						+ getMeasuredSize(viewHolder.tv_rate, "width")
						+ getMeasuredSize(viewHolder.iv_check_vote, "width");
				// Bar width, 15dp tall: with a view width of 1000 and used of 300, a rate of 0.25
				// gives 100 * (700 / 100 * 0.25) = 175 px.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) (100.0 * ((AppData.glob.getViewWidth() - used) / 100 * rate)),
						toPx(contes, 15));
				viewHolder.tv_color.setLayoutParams(layoutParams);
			} else {
				// Options with no votes still get a 2dp stub, so the coloured bar stays visible.
				viewHolder.tv_color.setLayoutParams(new RelativeLayout.LayoutParams(
						toPx(contes, 2), toPx(contes, 15)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bean.isChecked()) {
			viewHolder.iv_check_vote
					.setBackgroundResource(R.drawable.icon_checked);
		} else {
			viewHolder.iv_check_vote
					.setBackgroundResource(R.drawable.icon_unchecked);
		}
		viewHolder.tv_title.setTag(position);
		return convertView;
	}

	/**
	 * 根据传入的数值产生一个随机颜色编号
	 */
	public int getRandomColor(int preColor) {
		// Gives 1 to 4 for non-negative input: the remainder r caps the added random part at 5 -
		// r, and a result of 0 is raised to 1. For example, input 6 gives r = 2, and a draw of 3
		// gives 3 % 3 = 0, so the result is 2.
		preColor %= 4;
		int nextColor = preColor
				+ new Random().nextInt(4) % (4 - preColor + 1);
		if (nextColor == 0) {
			nextColor = 1;
		}
		return nextColor;
	}

	public int getResId(String variableName, String resName) {
		// Looks the name up in the application's own package, under the given resource type such
		// as "drawable".
		String pkgName = contes.getApplicationInfo().packageName;
		return contes.getResources().getIdentifier(variableName, resName,
				pkgName);
	}

	/**
	 * 将dp转成pix
	 */
	private int toPx(Context context, int dp) {
		// Converts dp to pixels using the screen density and rounds the result, so 15dp at density
		// 2.0 gives 30.
		Resources r = context.getResources();
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
	}

	// 获取测量后的宽度或高度
	private int getMeasuredSize(View child, String object) {
		// A spec of 0 is MeasureSpec UNSPECIFIED, so the view reports the size it wants whatever
		// its parent is; any string other than "height" returns the width.
		child.measure(0, 0);
		int h = child.getMeasuredHeight();
		int w = child.getMeasuredWidth();
		int measureSize = (object.equals("height")) ? h : w;
		return measureSize;
	}
}
