/*
 * ListView that asks to be as tall as all of its rows, so a scrolling parent shows every row and
 * the list itself has nothing left to scroll.
 */
package zqc.zju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView或列表行中的ListView：按全部内容的高度展开，不再自己滚动
 */
public class MymListView extends ListView {

	public MymListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits. AT_MOST with this bound lets the list report its full content height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
