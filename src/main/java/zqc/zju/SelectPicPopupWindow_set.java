/*
 * Bottom popup menu with two action buttons and a cancel button. Both action buttons share the
 * caller's listener, and cancel dismisses the popup. The window is full width, wraps its height,
 * takes focus, slides with AnimBottom and has a translucent dark background. Releasing a touch
 * above the pop_layout panel dismisses the popup.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import zqc.zju.zuiyoung.R;

public class SelectPicPopupWindow_set extends PopupWindow {

	private Button btn_take_photo, btn_paizhao, btn_cancel;
	private View mMenuView;

	/**
	 * The activity supplies both the window context and the inflater service.
	 */
	public SelectPicPopupWindow_set(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selectpicpopuwindow, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.set_btn_take_photo);
		btn_paizhao = (Button) mMenuView.findViewById(R.id.set_btn_take_paizhao);
		btn_cancel = (Button) mMenuView.findViewById(R.id.set_btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_take_photo.setOnClickListener(itemsOnClick);
		// Shares the photo button's listener; the listener receives the clicked view, so it can
		// tell the two buttons apart.
		btn_paizhao.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge and the touch y are both measured in mMenuView's
				// coordinates. With top 300, a release at y=120 dismisses, while y=450 keeps the
				// popup open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true, so the root view consumes every touch it receives.
				return true;
			}
		});

	}

}
