/*
 * Renders chat messages, choosing the left or right bubble layout for each ChatEntity by isLeft().
 * The message text goes through SmilyParse into a spannable. The seconds timestamp becomes a
 * relative label through GetDatetTime, and the avatar and up to two attached images load through
 * setAsyncIcon. convertView is never reused, so every call inflates a new row of the layout that
 * message needs. Count, items and ids come straight from the list passed in.
 */
package zqc.zju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import zqc.zju.SmilyParse;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.util.ChatEntity;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class ChatAdapter extends BaseAdapter {
	private List<ChatEntity> list;
	private Context context;
	LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * A single SmilyParse, built once from the context, is shared by every row.
	 */
	private SmilyParse sp;

	public ChatAdapter(Context context, List<ChatEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.sp = new SmilyParse(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ChatEntity ce = list.get(position);
		View view;
		// Both branches fill the same fields. They differ in layout, view ids, and the source of
		// the avatar.
		if (ce.isLeft()) {
			view = inflater.inflate(R.layout.chat_listview_item_left, null);
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar_chat_left);
			TextView content = (TextView) view.findViewById(R.id.message_chat_left);
			TextView time = (TextView) view.findViewById(R.id.sendtime_chat_left);
			ImageView chat_image1 = (ImageView) view.findViewById(R.id.chat_image1_left);
			ImageView chat_image2 = (ImageView) view.findViewById(R.id.chat_image2_left);
			if (StringUtils.isNotBlank(ce.getAvatar())) {
				setAsyncIcon(ce.getAvatar(), avatar);
			}
			CharSequence charSequence = sp.compileStringToDisply_all(ce.getContent());
			content.setText(charSequence, TextView.BufferType.SPANNABLE);
			// The last three characters are dropped to remove the seconds, so "今天14:05:09" becomes
			// "今天14:05" and "MM-dd HH:mm:ss" becomes "MM-dd HH:mm".
			String yy_time = GetDatetTime(ce.getTime()).trim().substring(0, GetDatetTime(ce.getTime()).length() - 3);
			time.setText(yy_time);
			// The image views become visible only when their address is non-blank. Each row is
			// freshly inflated, so otherwise they keep the layout's default visibility.
			if (StringUtils.isNotBlank(ce.getImage1())) {
				chat_image1.setVisibility(View.VISIBLE);
				setAsyncIcon(ce.getImage1(), chat_image1);
			}
			if (StringUtils.isNotBlank(ce.getImage2())) {
				chat_image2.setVisibility(View.VISIBLE);
				setAsyncIcon(ce.getImage2(), chat_image2);
			}
		} else {
			view = inflater.inflate(R.layout.chat_listview_item_right, null);
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar_chat_right);
			TextView content = (TextView) view.findViewById(R.id.message_chat_right);
			TextView time = (TextView) view.findViewById(R.id.sendtime_chat_right);
			ImageView chat_image1 = (ImageView) view.findViewById(R.id.chat_image1_right);
			ImageView chat_image2 = (ImageView) view.findViewById(R.id.chat_image2_right);
			// On the right side the avatar shown is getMyIcon(), but the load happens only when
			// getAvatar() is non-blank.
			if (StringUtils.isNotBlank(ce.getAvatar())) {
				setAsyncIcon(ce.getMyIcon(), avatar);
			}
			CharSequence charSequence = sp.compileStringToDisply_all(ce.getContent());
			content.setText(charSequence, TextView.BufferType.SPANNABLE);
			String yy_time = GetDatetTime(ce.getTime()).trim().substring(0, GetDatetTime(ce.getTime()).length() - 3);
			time.setText(yy_time);
			if (StringUtils.isNotBlank(ce.getImage1())) {
				chat_image1.setVisibility(View.VISIBLE);
				setAsyncIcon(ce.getImage1(), chat_image1);
			}
			if (StringUtils.isNotBlank(ce.getImage2())) {
				chat_image2.setVisibility(View.VISIBLE);
				setAsyncIcon(ce.getImage2(), chat_image2);
			}
		}
		return view;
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
	 * 将秒级时间戳格式化为显示时间
	 * 
	 * @return
	 */
	public String GetDatetTime(String times) {
		// Appending "000" turns seconds into milliseconds, so "123" becomes 123000. A non-numeric
		// or null-derived string throws NumberFormatException.
		Date fdate = new Date(Long.parseLong(times + "000"));
		// HH is the 24-hour hour.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = mDateFormat.format(fdate);
		// The current time is read only at characters 0-7 (year and month) and 8-10 (day), which
		// sit before the spaces. The 12-hour hh and the triple spaces therefore never affect the
		// comparison.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
		String tim = sDateFormat.format(new java.util.Date());
		// 获得日期
		String time = s.substring(s.lastIndexOf(' ') + 1, s.length());
		String day = s.substring(s.lastIndexOf(' ') - 2, s.lastIndexOf(' '));
		String days = tim.substring(8, 10);
		// Comparing the "yyyy-MM" prefixes makes the day arithmetic below meaningful only inside
		// one calendar month.
		boolean sameMonth = s.substring(0, 7).equals(tim.substring(0, 7));
		if (sameMonth && day.equals(days)) { // 今天
			time = "今天" + time;
		} else {
			// The day of month is compared only within the same year and month. Any other message,
			// as across a month end (30 against 2), falls to the full form.
			int jit = Integer.parseInt(day);
			int weibo = Integer.parseInt(days);
			if (sameMonth && jit < weibo) {
				// For example, message day 5 and today 7 give jt = 2 and the label "前天". A gap of
				// 3 or more falls to the full form.
				int jt = weibo - jit;
				if (jt == 1) { // 昨天
					time = "昨天" + time;
				} else if (jt == 2) { // 前天
					time = "前天" + time;
				} else {
					// substring(5) drops the year and keeps "MM-dd HH:mm:ss".
					time = s.substring(5, s.length());
				}
			} else {
				time = s.substring(5, s.length());
			}
		}
		return time;
	}

	/**
	 * 设置异步获取图片
	 * 
	 * @param icon
	 *            图标地址
	 * @param ms_Icon
	 *            显示图片的控件
	 */
	private void setAsyncIcon(String icon, ImageView ms_Icon) {
		// Each call creates a new BitmapManager, with no context, and leaves the fetching and
		// display to it.
		BitmapManager bm = new BitmapManager();
		bm.loadBitmap(icon, ms_Icon);
	}
}
