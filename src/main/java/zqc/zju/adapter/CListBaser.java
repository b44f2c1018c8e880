/*
 * Binds a list of UserBena records to contact rows that show a name, a follower count, a sex icon
 * and an avatar loaded through BitmapManager. The adapter holds the caller's list rather than a
 * copy, so the count and rows follow that list. Each row also stores the uid, name and icon
 * address as tags on its views, where click handling can read them.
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

/**
 * 联系人列表
 */
public class CListBaser extends BaseAdapter {
	Context mcontext;
	private LayoutInflater mInflater;
	List<UserBena> bean;

	public CListBaser(Context context, List<UserBena> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mcontext = context;
		this.bean = list;
	}

	@Override
	public int getCount() {
		return bean.size();
	}

	@Override
	public Object getItem(int position) {
		return bean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView still holds the previous row's data, so every field below is set
		// again on each bind. Only a null convertView inflates a new layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_layout, null);
		}
		// 绑定数据
		UserBena userbean = bean.get(position);
		TextView txt_uname = (TextView) convertView.findViewById(R.id.sousou_item_text_uname);
		TextView txt_fensi = (TextView) convertView.findViewById(R.id.sousou_item_text_fensi);
		ImageView images_icon = (ImageView) convertView.findViewById(R.id.sousou_item_image_iacon);
		ImageView images_sex = (ImageView) convertView.findViewById(R.id.sousou_item_iamge_sex);
		ImageView i_focus = (ImageView) convertView.findViewById(R.id.sousou_item_iamge_guanzhu);
		txt_uname.setText(userbean.getuNmae());
		txt_fensi.setText("粉丝：" + userbean.getuFensi());
		// Only the value "2" selects the female icon, and any other value, including an empty
		// string, shows the male icon. A null sex throws NullPointerException at equals.
		if (userbean.getSex().equals("2")) {
			images_sex.setImageResource(R.drawable.icon_female);
		} else {
			images_sex.setImageResource(R.drawable.icon_male);
		}
		// Each bind builds its own BitmapManager and passes it the icon address, the target view
		// and the argument 6 unchanged.
		BitmapManager bm = new BitmapManager();
		bm.loadBitmap(userbean.getuIcon(), images_icon, 6);
		// 一些点击 控件提供 参数
		txt_fensi.setTag(userbean.getUid());
		txt_uname.setTag(userbean.getuNmae());
		images_icon.setTag(userbean.getuIcon());

		return convertView;
	}
}
