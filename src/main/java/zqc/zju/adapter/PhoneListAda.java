/*
 * Feeds a list of UserBena objects into a list view as rows. Android calls getCount, getItem and
 * getItemId to size the list and find each entry; getItemId is simply the position. getView builds
 * each row by putting the user name in the name text and tagging that text with the uid. It writes
 * the Sex value into the count text as a photo count, and it creates a new BitmapManager that is
 * given the icon string and the row's icon view.
 */
package zqc.zju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.zuiyoung.R;

public class PhoneListAda extends BaseAdapter {
	private Context contes;
	private List<UserBena> list;
	private LayoutInflater mInflater;

	public PhoneListAda(Context context, List<UserBena> ks) {
		this.mInflater = LayoutInflater.from(context);
		this.contes = context;
		this.list = ks;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call whatever convertView holds, so no widget state
		// from an earlier position carries over into this row.
		convertView = mInflater.inflate(R.layout.phone_list_item, null);
		UserBena bea = list.get(position);
		((TextView) convertView.findViewById(R.id.phone_list_name))
				.setText(bea.getuNmae());
		((TextView) convertView.findViewById(R.id.phone_list_name)).setTag(bea
				.getUid());
		((TextView) convertView.findViewById(R.id.phone_list_count))
				.setTag(bea.getSex());
		((TextView) convertView.findViewById(R.id.phone_list_count))
				.setText("共有: " + bea.getSex() + "张照片");
		BitmapManager bm = new BitmapManager();
		bm.loadBitmap(bea.getuIcon(), (ImageView) (convertView
				.findViewById(R.id.phone_list_icon)));
		return convertView;
	}
}
