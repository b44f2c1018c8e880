package zqc.zju.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import zqc.zju.imgutil.BitmapManager;

/**
 * 两列的瀑布流：listModel中的每项显示为图片、标题和访问数，依次交替放进左右两列。
 * 内容由本类自己建立，XML中不放子View。点一项调用myScrLi.onItemClick，滚到底部调用myScrLi.onDownButtom
 */
public class MyScrollView extends ScrollView {

	public interface MyScrLi {
		void onItemClick(int position);

		void onDownButtom();
	}

	public static MyScrLi myScrLi;

	public ArrayList<DataModel> listModel = new ArrayList<DataModel>();

	private final LinearLayout[] columns = new LinearLayout[2];
	/** 已经显示出来的项数 */
	private int shown;
	/** 到底部时只通知一次，离开底部或加了新项后才再通知 */
	private boolean atBottom;
	private final BitmapManager bitmapManager = new BitmapManager();

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			content.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示listModel中还没显示的项
	 */
	public void loadMoreImages() {
		for (; shown < listModel.size(); shown++) {
			columns[shown % columns.length].addView(item(listModel.get(shown), shown));
		}
		atBottom = false;
	}

	private View item(DataModel model, final int position) {
		Context context = getContext();
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setPadding(8, 8, 8, 8);
		ImageView image = new ImageView(context);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		item.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bitmapManager.loadBitmap(model.image, image);
		TextView title = new TextView(context);
		title.setText(model.title);
		title.setTextColor(Color.BLACK);
		item.addView(title);
		TextView count = new TextView(context);
		count.setText(model.count);
		count.setTextColor(Color.GRAY);
		item.addView(count);
		item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (myScrLi != null) {
					myScrLi.onItemClick(position);
				}
			}
		});
		return item;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean bottom = t + getHeight() >= getChildAt(0).getHeight();
		if (bottom && !atBottom && t != oldt && myScrLi != null) {
			myScrLi.onDownButtom();
		}
		atBottom = bottom;
	}
}
