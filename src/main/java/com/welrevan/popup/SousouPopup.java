/*
 * A reusable dropdown PopupWindow whose labels and broadcast action string are supplied by the
 * caller. Selecting a row broadcasts that action with the 1-based position in the "message" extra
 * and dismisses the window. Construction stores the inputs first, because initUI's adapter and
 * click handler read content and MessageTag. show positions the window below an anchor, with a
 * fixed extra offset.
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

public class SousouPopup {
	private LayoutInflater  infalter;
	private PopupWindow popup;
	private View popView ;
	private String MessageTag;
	private ListView main_list;
	private SousouListAdapter adapter;
	 String[] content ;
	public SousouPopup(LayoutInflater layout,String[] message,String tagString){
		 infalter = layout;
		 // The caller's array reference is stored as given. getCount and getView read it directly,
		 // so it must be non-null when the list is first drawn.
		 content = message;
		 MessageTag = tagString ;
		 popView  = infalter.inflate(R.layout.search__nearby_menu, null);
		 popup = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 popup.setFocusable(true); //设置pop 可以选择
		 popup.setOutsideTouchable(true); //设置pop 是否可以点击
		 popup.setBackgroundDrawable(new BitmapDrawable());
		 initUI();
	}
	
	public void initUI(){
		main_list = (ListView) popView.findViewById(R.id.main_list);
		main_list.setOnItemClickListener(
		new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each instance can target a different receiver through its tag. The extra is
				// again the position plus one, so the top row sends 1.
				Intent msg = new Intent(MessageTag);
				Bundle msgBundle = new Bundle();
				msgBundle.putInt("message", arg2+1);
				msg.putExtras(msgBundle);
				AppData.glob.sendBroadcast(msg);
				popup.dismiss();
			}
		});
		adapter = new SousouListAdapter();
		main_list.setAdapter(adapter);
	}
	
	public void show(View parent,int location[]){
		// Uses the same three-quarter-height drop as the other popup plus a fixed 36 pixels: for
		// y=100 and height 40, the top edge is 100 + 20 + 10 + 36 = 166.
		popup.showAtLocation(parent, Gravity.NO_GRAVITY,location[0] ,location[1]+parent.getHeight()/2+parent.getHeight()/4+36);
	}
	class SousouListAdapter extends BaseAdapter{

		public int getCount() {
			return content.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The row view and its holder are cached together through setTag, so the text is the only
		 * per-position work.
		 */
		public View getView(int Pid, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if(arg1 == null){
				holder = new ViewHolder();
				// Rows reuse the mobilelistitem layout and text id, so both popups share one row
				// appearance.
				arg1 = infalter.inflate(R.layout.mobilelistitem, null);
				holder.mobilelistitem_text = (TextView) arg1.findViewById(R.id.mobilelistitem_text);
				arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			holder.mobilelistitem_text.setText(content[Pid]);
			return arg1;
		}
		class ViewHolder{
			TextView mobilelistitem_text;
		}
		
	}
	
}
