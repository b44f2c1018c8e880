package zqc.zju.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.zuiyoung.R;

/**
 * 相册照片的网格：每格一张照片，图片的tag为照片id。列表按引用持有，使用者改动后调用notifyDataSetChanged
 */
public class DataAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserBena> list;
	private BitmapManager bitmapManager = new BitmapManager();

	public DataAdapter(Context context, List<UserBena> list) {
		mContext = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
		}
		UserBena bean = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.textphonetimage);
		image.setTag(bean.getUid());
		image.setImageResource(R.drawable.detail_pic_loading);
		bitmapManager.loadBitmap(bean.getuIcon(), image);
		return convertView;
	}
}
