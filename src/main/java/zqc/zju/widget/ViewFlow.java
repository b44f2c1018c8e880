/*
 * Horizontal looping pager built on AdapterView. It keeps 2*sideBuffer+1 children laid side by
 * side, one view-width each, with the current page in the middle at scrollX = sideBuffer*width. A
 * drag scrolls across those children. On release, snap() animates a Scroller through snapRunnable,
 * then fill(step) moves current by step, rebuilds the children around it (reusing the old views),
 * and scrolls back to the middle, so the strip never runs out. The indicator is told of scrolls
 * through onScrollChanged and of page changes through notifySwitched. The auto-flow runnable
 * reposts itself every timeSpan and skips a turn while touched or animating.
 */
package zqc.zju.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import zqc.zju.zuiyoung.R;

/**
 * 横向一页一页滑动的轮播：每页是适配器的一项，首尾相接循环。左右各预先建好sidebuffer页。
 * 点一下当前页报给OnItemClickListener；startAutoFlowTimer后每隔timeSpan毫秒自动翻到下一页
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/** 一帧的间隔，翻页动画按此推进 */
	private static final int FRAME = 16;

	private Adapter adapter;
	private int sideBuffer;
	private FlowIndicator indicator;
	private long timeSpan = 3000;
	private boolean autoFlow;
	/** 当前页的序号（已对页数取模） */
	private int current;
	/** 子View依次对应 current-sideBuffer ... current+sideBuffer 页 */
	private final List<View> pages = new ArrayList<View>();
	private final Scroller scroller;
	private final int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;
	private boolean touching;
	/** 翻页动画结束后要转到的页，相对current */
	private int snapStep;

	/**
	 * Any data change rebuilds the pages around current; fill(0) also wraps current into the new
	 * count.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill(0);
		}

		@Override
		public void onInvalidated() {
			fill(0);
		}
	};

	private final Runnable autoFlowRunnable = new Runnable() {
		public void run() {
			if (!touching && scroller.isFinished() && count() > 1) {
				snap(1);
			}
			// Always reposts, so the timer keeps running until startTouch or onDetachedFromWindow
			// removes it.
			postDelayed(this, timeSpan);
		}
	};

	private final Runnable snapRunnable = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, FRAME);
			} else {
				// Animation finished: commit the move by rebuilding around the new page.
				fill(snapStep);
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		current = 0;
		fill(0);
	}

	/** 左右各预先建好的页数 */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		fill(0);
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		this.indicator = indicator;
		// The indicator gets the flow first, so it can read the count before being told the
		// current page.
		indicator.setViewFlow(this);
		notifySwitched();
	}

	/** 自动翻页的间隔（毫秒） */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing the pending run first keeps repeated calls from stacking several timers.
		removeCallbacks(autoFlowRunnable);
		postDelayed(autoFlowRunnable, timeSpan);
	}

	/** position超出页数时按页数取模（循环） */
	@Override
	public void setSelection(int position) {
		// Stored unwrapped; fill wraps it. Position 7 with 5 items becomes 2.
		current = position;
		fill(0);
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public View getSelectedView() {
		// The middle child is always the current page.
		return pages.isEmpty() ? null : pages.get(pages.size() / 2);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * 转到current+step页，重建两侧的页（能对上的旧View交给适配器复用）
	 */
	private void fill(int step) {
		// Stops any page animation, because the children it scrolls across are about to be
		// replaced.
		removeCallbacks(snapRunnable);
		scroller.forceFinished(true);
		int count = count();
		List<View> old = new ArrayList<View>(pages);
		pages.clear();
		removeAllViewsInLayout();
		if (count > 0) {
			// Double modulo keeps the result non-negative. Current 0, step -1, count 5 gives (-1 %
			// 5 + 5) % 5 = 4.
			current = ((current + step) % count + count) % count;
			for (int k = 0; k <= 2 * sideBuffer; k++) {
				// Old child k+step showed the same item that new child k needs, so it is handed
				// over as convertView. With sideBuffer 2 and step 1, new child 0 was old child 1.
				int oldIndex = k + step;
				View convertView = oldIndex >= 0 && oldIndex < old.size() ? old.get(oldIndex) : null;
				// With fewer items than children, the same item fills several children. With 1
				// item, all five children show item 0.
				View child = adapter.getView(((current - sideBuffer + k) % count + count) % count, convertView, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
				pages.add(child);
			}
		} else {
			current = 0;
		}
		// Returns to the middle child. Before the first layout the width is 0, so onLayout repeats
		// this.
		scrollTo(sideBuffer * getWidth(), 0);
		requestLayout();
		invalidate();
		notifySwitched();
	}

	private void notifySwitched() {
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), current);
		}
	}

	/** 动画滑到current+step页，结束后转过去 */
	private void snap(int step) {
		snapStep = step;
		// Scrolls to child sideBuffer+step. Width 480, sideBuffer 2, step 1 gives 1440.
		int target = (sideBuffer + step) * getWidth();
		scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 400);
		removeCallbacks(snapRunnable);
		postDelayed(snapRunnable, FRAME);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (View child : pages) {
			// An exact parent height is passed through unchanged; otherwise each child's own
			// height is used. fill always gives children layout params, so getLayoutParams is set
			// here.
			int childHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? heightMeasureSpec : getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(childWidth, childHeight);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int k = 0; k < pages.size(); k++) {
			pages.get(k).layout(k * width, 0, (k + 1) * width, pages.get(k).getMeasuredHeight());
		}
		// Keeps layout from jumping back to the middle during a drag or animation.
		if (!touching && scroller.isFinished()) {
			scrollTo(sideBuffer * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null && getWidth() > 0) {
			// 换算成从第0页算起的位置，指示器按页宽算出当前的点
			int offset = (current - sideBuffer) * getWidth();
			indicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (autoFlow) {
				startAutoFlowTimer();
			}
			break;
		}
		// Takes the gesture from the children once it moves past the touch slop. It does so at
		// once if the press lands mid-animation, since startTouch then sets dragging.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pages.isEmpty()) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// onInterceptTouchEvent已经记下了按下的位置
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// 最多拖到两侧预建页的尽头
				int max = 2 * sideBuffer * getWidth();
				// Kept between the first and last child, so one drag moves at most sideBuffer
				// pages.
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (!dragging && ev.getAction() == MotionEvent.ACTION_UP) {
				// A touch that never dragged counts as a click on the current item.
				performItemClick(getSelectedView(), current, adapter.getItemId(current));
			}
			dragging = false;
			int moved = getScrollX() - sideBuffer * getWidth();
			if (moved != 0) {
				// 拖过页宽的三分之一就翻页，否则回到原页
				int step = Math.round((float) moved / getWidth());
				if (step == 0 && Math.abs(moved) > getWidth() / 3) {
					step = moved > 0 ? 1 : -1;
				}
				snap(step);
			}
			if (autoFlow) {
				startAutoFlowTimer();
			}
			break;
		}
		return true;
	}

	private void startTouch(float x) {
		touching = true;
		dragging = false;
		downX = x;
		lastX = x;
		removeCallbacks(autoFlowRunnable);
		// Pressing mid-animation stops the page under the finger and treats the touch as a drag
		// that continues from there.
		if (!scroller.isFinished()) {
			// 翻页动画中按下：停在手指下，由这次拖动接着翻
			scroller.forceFinished(true);
			removeCallbacks(snapRunnable);
			dragging = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops both runnables on a detached view. autoFlow stays set, so onAttachedToWindow
		// restarts the timer.
		removeCallbacks(autoFlowRunnable);
		removeCallbacks(snapRunnable);
		super.onDetachedFromWindow();
	}
}
