package zqc.zju.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 包着一个列表（ListView、GridView或ScrollView）：在顶部下拉松开后调用OnHeaderRefreshListener，
 * 在底部上拉松开后调用OnFooterRefreshListener。完成后由使用者调用onHeaderRefreshComplete或onFooterRefreshComplete收起提示
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private TextView header;
	private TextView footer;
	private View content;
	/** 拉动超过此距离松开才刷新 */
	private float pullDistance;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean headerRefreshing;
	private boolean footerRefreshing;
	private float downY;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
		header = tip(context);
		footer = tip(context);
	}

	private static TextView tip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, 16, 0, 16);
		tip.setVisibility(GONE);
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount() && content == null; i++) {
			if (getChildAt(i) instanceof AdapterView || getChildAt(i) instanceof ScrollView) {
				content = getChildAt(i);
			}
		}
		if (content == null && getChildCount() > 0) {
			content = getChildAt(0);
		}
		if (content != null && content.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
			// 列表占满剩下的高度，给底部提示留出位置
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footer.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - downY;
		boolean idle = !headerRefreshing && !footerRefreshing && content != null;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (idle && headerListener != null && pulled > 0 && !content.canScrollVertically(-1)) {
				header.setText(pulled > pullDistance ? "松开后刷新" : "下拉刷新");
				header.setVisibility(VISIBLE);
				footer.setVisibility(GONE);
			} else if (idle && footerListener != null && pulled < 0 && !content.canScrollVertically(1)) {
				footer.setText(-pulled > pullDistance ? "松开后加载" : "上拉加载更多");
				footer.setVisibility(VISIBLE);
				header.setVisibility(GONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (idle && header.getVisibility() == VISIBLE) {
				if (release && pulled > pullDistance) {
					headerRefreshing = true;
					header.setText("正在刷新...");
					headerListener.onHeaderRefresh(this);
				} else {
					header.setVisibility(GONE);
				}
			} else if (idle && footer.getVisibility() == VISIBLE) {
				if (release && -pulled > pullDistance) {
					footerRefreshing = true;
					footer.setText("正在加载...");
					footerListener.onFooterRefresh(this);
				} else {
					footer.setVisibility(GONE);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
