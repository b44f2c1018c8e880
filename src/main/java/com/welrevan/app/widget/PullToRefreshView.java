/*
 * A pull-to-refresh container that behaves like its zqc.zju.util base. It only re-types the footer
 * listener so that callers receive this subclass. Other behaviour is inherited unchanged.
 */
package com.welrevan.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 活动列表用的上拉加载容器，行为同zqc.zju.util.PullToRefreshView，监听接口以本类为参数
 */
public class PullToRefreshView extends zqc.zju.util.PullToRefreshView {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener footerListener) {
		setOnFooterRefreshListener(new zqc.zju.util.PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(zqc.zju.util.PullToRefreshView view) {
				// Passes the outer this rather than the base-typed view, so the listener gets a
				// com.welrevan PullToRefreshView without casting.
				footerListener.onFooterRefresh(PullToRefreshView.this);
			}
		});
	}
}
