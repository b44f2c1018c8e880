/*
 * Draws one small circle per adapter item of a ViewFlow, plus one highlighted circle whose
 * position follows the flow's horizontal scroll. ViewFlow calls onScrolled with an offset counted
 * from page 0, and onSwitched after a page change. Both store that offset in scrolled and call
 * show(), which restores full opacity, redraws, and re-arms the optional fade-out. onMeasure sizes
 * the view from the item count. onDraw turns scrolled into a fractional page index, wrapped by the
 * count, so the highlighted circle slides between circles while dragging.
 */
package zqc.zju.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import zqc.zju.zuiyoung.R;

/**
 * ViewFlow的圆点指示器：每页一个点，当前页的点随滑动移动。
 * XML属性：activeColor、inactiveColor、radius、activeRadius、circleSeparation（两点圆心的距离）、
 * centered（点居中）、inactiveType/activeType（stroke描边或fill实心）、fadeOut（停止滑动多少毫秒后淡出，0为不淡出）
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float activeRadius;
	private float separation;
	private boolean centered;
	private int fadeOut;
	private ViewFlow viewFlow;
	/** 从第0页算起滑过的距离 */
	private int scrolled;

	/**
	 * Fades the whole indicator over 500 ms. show() removes any pending run first, so the fade
	 * starts only fadeOut ms after the last scroll or switch.
	 */
	private final Runnable fadeRunnable = new Runnable() {
		public void run() {
			animate().alpha(0f).setDuration(500);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF));
		activePaint.setStyle(style(a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL)));
		inactivePaint.setStyle(style(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE)));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		// Circle centers default to three radii apart. With a 4 dp radius at density 2 that is 8
		// px radius and 24 px between centers.
		separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
		// One dp stroke width; it only shows when the inactive style is STROKE.
		inactivePaint.setStrokeWidth(density);
	}

	private static Paint.Style style(int type) {
		return type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL;
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		scrolled = h;
		show();
	}

	public void onSwitched(View view, int position) {
		if (viewFlow != null) {
			// Recomputes the offset from the page index so the dot is correct even if no scroll
			// was reported. Page 3 at width 480 gives 1440.
			scrolled = position * viewFlow.getWidth();
		}
		// 页数可能变了
		requestLayout();
		show();
	}

	private void show() {
		setAlpha(1f);
		invalidate();
		if (fadeOut > 0) {
			removeCallbacks(fadeRunnable);
			postDelayed(fadeRunnable, fadeOut);
		}
	}

	private int count() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	private float maxRadius() {
		return Math.max(radius, activeRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = count();
		// Example: 5 items, radius 8, separation 24 gives 2*8 + 4*24 = 112 px plus padding, and +1
		// covers the float truncation. Math.max keeps zero items from going negative.
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * maxRadius() + Math.max(0, count - 1) * separation) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * maxRadius()) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		float left = getPaddingLeft() + maxRadius();
		if (centered) {
			// When centered, left is the first center, chosen so that the (count-1)*separation
			// span sits in the middle of the padded width.
			left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * separation) / 2;
		}
		float y = getPaddingTop() + maxRadius();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * separation, y, radius, inactivePaint);
		}
		// 当前点的位置：滑过的页数（可带小数），循环时对页数取模
		float page = 0;
		if (viewFlow != null && viewFlow.getWidth() > 0) {
			// Example: width 480, scrolled 1200 gives page 2.5, halfway between dots 2 and 3.
			// Float % keeps the sign, so scrolled -480 with 5 items gives -1, corrected to 4, the
			// last dot.
			page = (float) scrolled / viewFlow.getWidth() % count;
			if (page < 0) {
				page += count;
			}
		}
		// Drawn after the inactive circles so it sits on top of them.
		canvas.drawCircle(left + page * separation, y, activeRadius, activePaint);
	}
}
