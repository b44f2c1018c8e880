/*
 * Vertical A–Z index bar. onDraw spreads the 26 letters evenly over the view's height.
 * onTouchEvent maps the touch height to a letter, shows it in an optional popup TextView, and
 * scrolls an optional ListView to that letter's section. The section lookup works only if the
 * list's adapter, or the adapter inside a header wrapper, implements SectionIndexer.
 */
package zqc.zju;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 按拼音排序的列表旁的字母条：按住或滑过某个字母时，在提示框中显示该字母，
 * 并跳到列表中以该字母开头的第一项（列表的Adapter须实现SectionIndexer）
 */
public class SideBar extends View {

	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView list;
	private TextView mDialogText;
	private final Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.parseColor("#565656"));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			// Lifting or cancelling the touch hides the popup without jumping the list.
			return true;
		}
		// Maps the height to a row. With a height of 520, y=130 gives 130/520*26 = 6.5, truncated
		// to 6, which is 'G'.
		int idx = (int) (event.getY() / getHeight() * LETTERS.length);
		// Clamps touches dragged above or below the bar to 'A' or 'Z'.
		idx = Math.max(0, Math.min(LETTERS.length - 1, idx));
		char c = LETTERS[idx];
		if (mDialogText != null) {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(c));
		}
		if (list != null) {
			ListAdapter adapter = list.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				// A list with headers or footers wraps its adapter, so the real adapter is
				// unwrapped before the SectionIndexer check.
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof SectionIndexer) {
				// The letter's char code is passed as the section index. The adapter's
				// getPositionForSection has to interpret it that way.
				int position = ((SectionIndexer) adapter).getPositionForSection(c);
				if (position != -1) {
					list.setSelection(position);
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = (float) getHeight() / LETTERS.length;
		// Text is 80% of the smaller of the row height and the bar width, so letters fit both
		// ways.
		paint.setTextSize(Math.min(height * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// Centres each letter horizontally and puts its baseline 20% above the bottom of its
			// row.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
		}
	}
}
