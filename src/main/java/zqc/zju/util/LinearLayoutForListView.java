package zqc.zju.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 代替ListView放在ScrollView中：把Adapter的每一行竖着排开，全部显示
 */
public class LinearLayoutForListView extends LinearLayout {

	private View.OnClickListener onClickListener;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 换上新的行（先清掉旧的），每行都设上setOnclickLinstener给的监听
	 */
	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, this);
			if (onClickListener != null) {
				row.setOnClickListener(onClickListener);
			}
			addView(row);
		}
	}

	public void setOnclickLinstener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
