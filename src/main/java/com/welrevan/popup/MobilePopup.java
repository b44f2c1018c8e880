/*
 * Shows a dropdown PopupWindow listing four fixed labels. Tapping a label broadcasts an Intent
 * whose "message" extra is the 1-based row position, then closes the popup. The constructor
 * inflates the view and builds the window before initUI wires the list. The inner adapter renders
 * the same content array whose positions the click handler reports. show places the popup relative
 * to an anchor view.
 */
package com.welrevan.popup;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import zqc.zju.util.AppData;
import zqc.zju.zuiyoung.R;

public class MobilePopup {
	private LayoutInflater  infalter;
	private PopupWindow popup;
	private View popView ;
	private ListView main_list;
	private MobileListAdapter adapter;
	String[] content ={"活动大厅","最新活动","已发布活动","已参与活动"};
	public MobilePopup(LayoutInflater layout){
		infalter = layout;
		popView  = infalter.inflate(R.layout.mobilepopup, null);
		popup = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true); //设置pop 可以选择
		popup.setOutsideTouchable(true); //设置pop 是否可以点击
		// A background drawable is set alongside outside-touchable so that a touch outside the
		// window dismisses it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		initUI();
		
	}
	
	public void initUI(){
		main_list = (ListView) popView.findViewById(R.id.main_list);
		main_list.setOnItemClickListener(
		new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent msg = new Intent("com.welrevan.app.activity.MobileActivity");
				Bundle msgBundle = new Bundle();
				// Positions are 0-based, so the first label sends 1 and the fourth sends 4.
				// Receivers get only this number, not the label text.
				msgBundle.putInt("message", arg2+1);
				msg.putExtras(msgBundle);
				// The broadcast goes through the context held in AppData.glob, so the popup needs
				// no Activity of its own to send it.
				AppData.glob.sendBroadcast(msg);
				popup.dismiss();
			}
		});
		adapter = new MobileListAdapter();
		main_list.setAdapter(adapter);
	}
	public void show(View parent,int location[]){
		// location[0] is x and location[1] is y. The popup is pushed down by three quarters of the
		// anchor's height: with y=100 and height 40, it lands at 100 + 20 + 10 = 130.
		popup.showAtLocation(parent, Gravity.NO_GRAVITY,location[0] ,location[1]+parent.getHeight()/2+parent.getHeight()/4);
	}
	
	class MobileListAdapter extends BaseAdapter{

		public int getCount() {
			return content.length;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycled rows are reused through the ViewHolder tag, so findViewById runs only when a
		 * row is first inflated.
		 */
		public View getView(int Pid, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if(arg1 ==  null){
				holder = new ViewHolder();
				arg1 = infalter.inflate(R.layout.mobilelistitem, null);
				holder.mobilelistitem_text = (TextView) arg1.findViewById(R.id.mobilelistitem_text);
				arg1.setTag(holder);
			}else{
				holder  = (ViewHolder) arg1.getTag();
			}
			holder.mobilelistitem_text.setText(content[Pid]);
			return arg1;
		}
		class ViewHolder{
			TextView mobilelistitem_text;
		}
	}
}
