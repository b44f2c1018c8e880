/*
 * Reads a clear-button drawable and a touch offset from XML. It places the drawable in the right
 * compound slot whenever the field has text, checked at start and on every change. An ACTION_UP
 * landing in the button's strip at the right clears the text.
 */
package zqc.zju.zuiyoung;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带清除按钮的输入框：有内容时显示按钮，点击按钮清空内容
 */
public class EditTextWithClearButton extends EditText {

	private Drawable clearButton;
	private int clearButtonOffset;

	public EditTextWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithClearButton);
		clearButton = a.getDrawable(R.styleable.EditTextWithClearButton_clearButtonDrawable);
		clearButtonOffset = a.getDimensionPixelSize(R.styleable.EditTextWithClearButton_clearButtonOffset, 0);
		a.recycle();
		if (clearButton != null) {
			// setCompoundDrawables draws only drawables that already have bounds, so the intrinsic
			// size is set here.
			clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
		}
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		showClearButton();
	}

	private void showClearButton() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and only swaps the right one.
		setCompoundDrawables(d[0], d[1], length() > 0 ? clearButton : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth() - clearButtonOffset) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
