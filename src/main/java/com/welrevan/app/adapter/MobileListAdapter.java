/*
 * Binds a list of SchoolActivityBean rows into the mobileitem layout, reusing row views through a
 * ViewHolder kept as the view's tag. Each row loads its image through BitmapManager, fills title,
 * time range, deadline, contact and introduction, and wires the first button to
 * MobileDetailActivity. The second button depends on the bean's flags: own activities open
 * NameListActivity, ended or joined ones get no click action, and the rest open SignUpActivity,
 * each target receiving the row's aid in a bundle. The like icon marks the bean liked locally and
 * fires a background request through saveZanHuodong.
 */
package com.welrevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.MobileDetailActivity;
import com.welrevan.app.activity.NameListActivity;
import com.welrevan.app.activity.SignUpActivity;
import com.welrevan.app.model.SchoolActivityBean;
import com.welrevan.app.util.PostUtil;

import java.util.ArrayList;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MobileListAdapter extends BaseAdapter {

	private BitmapManager bm;
	private LayoutInflater inflter;
	private ArrayList<SchoolActivityBean> list;
	private Context context;
	public ArrayList<SchoolActivityBean> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show up on the next
	 * getView.
	 */
	public void setList(ArrayList<SchoolActivityBean> list) {
		this.list = list;
	}

	public MobileListAdapter(LayoutInflater _inf,Context _context) {
		this.context = _context;
		this.inflter = _inf;
		bm = new BitmapManager();
	}

	@Override
	public int getCount() {
		// list has no default value, so setList must run before the list view asks for a count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from list by position rather than through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the row's child views so a reused row skips the findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout mobileitem_btn1;
		ImageView mobileitem_add;
		RelativeLayout mobileitem_btn2;
		TextView mobileitem_end_content;
		ImageView mobileitem_img;
		TextView mobileitem_introduction_content;
		TextView mobileitem_phone_content;
		TextView mobileitem_time_content;
		TextView mobileitem_title;
		TextView mobileitem_btn2_content;
		TextView huodong_zan_num;
		ImageButton huodong_zan_icon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse: inflate one, look up all children
		// once and store the holder as its tag; otherwise take the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflter.inflate(R.layout.mobileitem, null);
			holder.mobileitem_btn1 = (RelativeLayout) convertView
					.findViewById(R.id.mobileitem_btn1);
			holder.mobileitem_btn2 = (RelativeLayout) convertView
					.findViewById(R.id.mobileitem_btn2);
			holder.mobileitem_end_content = (TextView) convertView
					.findViewById(R.id.mobileitem_end_content);
			holder.mobileitem_img = (ImageView) convertView
					.findViewById(R.id.mobileitem_img);
			holder.mobileitem_add = (ImageView) convertView
					.findViewById(R.id.mobileitem_add);
			holder.mobileitem_introduction_content = (TextView) convertView
					.findViewById(R.id.mobileitem_introduction_content);
			holder.mobileitem_btn2_content = (TextView) convertView
					.findViewById(R.id.mobileitem_btn2_content);
			holder.mobileitem_phone_content = (TextView) convertView
					.findViewById(R.id.mobileitem_phone_content);
			holder.mobileitem_time_content = (TextView) convertView
					.findViewById(R.id.mobileitem_time_content);
			holder.mobileitem_title = (TextView) convertView
					.findViewById(R.id.mobileitem_title);
			
			holder.huodong_zan_num = (TextView) convertView
					.findViewById(R.id.huodong_zan_num);
			holder.huodong_zan_icon = (ImageButton) convertView
					.findViewById(R.id.huodong_zan_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("info",list.get(position).getImg());
		// The image URL already carries the host prefix that Model adds.
		bm.loadBitmap(list.get(position).getImg(),
				holder.mobileitem_img);
		holder.mobileitem_title.setText(list.get(position).getName());
		holder.mobileitem_time_content.setText(list.get(position).getStime()+"至"+list.get(position).getEtime());
		holder.mobileitem_end_content.setText(list.get(position).getApply_etime());
		holder.mobileitem_phone_content.setText(list.get(position).getContact());
		holder.mobileitem_introduction_content
		.setText(list.get(position).getIntroduction());
		holder.mobileitem_btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MobileDetailActivity.class);
				Bundle bundle = new Bundle();
				// position is captured as final, so the click reads the bean at that index when
				// tapped, not when bound.
				bundle.putString("aid", list.get(position).getAid());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// An own activity takes priority over the ended and joined flags, which are only checked
		// in the else branch.
		if (list.get(position).isMy()) {
			// 是不是自己创建的活动
			holder.mobileitem_add.setImageResource(R.drawable.big);
			holder.mobileitem_btn2_content.setText("查看单名");
			holder.mobileitem_btn2
					.setBackgroundResource(R.drawable.ico_011111);
			holder.mobileitem_add.setVisibility(View.VISIBLE);
			holder.mobileitem_btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,
							NameListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", list.get(position).getAid());
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});
		} else {
			// Ended is checked before joined, so an activity that is both ended and joined shows
			// the expired text.
			if (list.get(position).isEnd()) {
				// 若活动结束
				holder.mobileitem_btn2_content.setText("活动已过期");
				holder.mobileitem_btn2
						.setBackgroundResource(R.drawable.ico_011111);
				// Clearing the listener matters because rows are reused: otherwise a reused view
				// would keep the sign-up or name-list click from the activity it showed before.
				holder.mobileitem_btn2.setOnClickListener(null);
			} else if (list.get(position).isJoin()) {
				// 判断是否参加该活动
				holder.mobileitem_btn2_content.setText("已参加");
				holder.mobileitem_btn2
						.setBackgroundResource(R.drawable.ico_011111);
				holder.mobileitem_add.setVisibility(View.VISIBLE);
				holder.mobileitem_btn2.setOnClickListener(null);
			} else {
				holder.mobileitem_btn2_content.setText("点击参与");
				holder.mobileitem_btn2
						.setBackgroundResource(R.drawable.ico_011111);
				holder.mobileitem_add.setVisibility(View.VISIBLE);
				holder.mobileitem_btn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SignUpActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("aid", list.get(position).getAid());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			}
		}
		// The applaud count is shown as the string the server sent; liking does not change it
		// locally.
		holder.huodong_zan_num.setText(list.get(position).getApplaud());
		// The icon is set in both branches so a reused row never keeps the highlighted icon of its
		// previous activity.
		if (list.get(position).getIsLiked()) {
			holder.huodong_zan_icon
					.setImageResource(R.drawable.statusdetail_comment_icon_like_highlighted);
		} else {
			holder.huodong_zan_icon
					.setImageResource(R.drawable.statusdetail_comment_icon_like);
		}
		final String maid = list.get(position).getAid();
		// holder1 is a final copy so the click listener can still change this row's icon after
		// getView returns.
		final ViewHolder holder1 = holder;
		holder.huodong_zan_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap switches the icon and sets the flag, so a second tap only shows the toast.
				if (list.get(position).getIsLiked()) {
					Toast.makeText(context, "您已经赞过该活动了", Toast.LENGTH_LONG)
					.show();
				}else{
				holder1.huodong_zan_icon
						.setImageResource(R.drawable.statusdetail_comment_icon_like_highlighted);
				list.get(position).setIsLiked(true);
				// The icon and flag are set before the request, and nothing reads its result, so
				// they stay set whatever the server returns.
				saveZanHuodong(maid);
				}
			}
		});
		return convertView;
	}
	/**
	 * Runs the request on a new thread, which keeps the network call off the UI thread; the reply
	 * is not used to change any state.
	 */
	private void saveZanHuodong(final String maid) {
		Thread sendZan = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String path = GetRealURL.getRealUrl(AppData.glob,
						159);
				String str = PostUtil.sendGetRequest(path, "&aid=" + maid);
				StringUtils.isNotBlank(str);
			}
		});
		sendZan.start();
	}
}
