/*
 * Zoomable image view, active only with ScaleType MATRIX. fitImage resets the matrix to fit and
 * center the image whenever the bitmap or view size changes. Pinch zoom multiplies the scale, kept
 * between 1 and 3 times the fitted size. One-finger drags pan only while zoomed. Every change goes
 * through fixTranslation, which pulls the image back into view, updates onLeftSide/onRightSide and
 * applies the matrix. A pager consults pagerCanScroll and those two flags to decide whether a
 * swipe turns the page.
 */
package zqc.zju.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片（ScaleType为MATRIX时）。未放大时交给GalleryViewPager翻页；
 * 放大后图片边缘贴住左边或右边时，onLeftSide或onRightSide为true，向外滑动也翻页
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	public boolean onLeftSide = false;
	public boolean onRightSide = false;

	private final Matrix matrix = new Matrix();
	/** 相对适配屏幕时的放大倍数，1为未放大 */
	private float saveScale = 1f;
	private boolean zooming = false;
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				zooming = true;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the total zoom, then rescales the step to match. At saveScale 2.5 with
				// factor 1.5, 3.75 is clamped to 3, so factor becomes 1.2 and the matrix grows
				// only up to the limit.
				float scale = Math.max(1f, Math.min(MAX_SCALE, saveScale * factor));
				factor = scale / saveScale;
				saveScale = scale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/** 未放大时可以翻页 */
	public boolean pagerCanScroll() {
		return !zooming && saveScale <= 1f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 按比例缩放到屏幕内并居中 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Reset before the early return, so pagerCanScroll reports unzoomed even when there is no
		// image or size yet.
		saveScale = 1f;
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Example: view 480x800, image 960x640 gives min(0.5, 1.25) = 0.5. The image becomes
		// 480x320 and is shifted down by 240 to center it.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2, (getHeight() - scale * d.getIntrinsicHeight()) / 2);
		fixTranslation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Other scale types get the default handling, with no zoom or pan.
		if (getScaleType() != ScaleType.MATRIX) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped at fit size and during a pinch. last is still updated so the next
			// drag starts without a jump.
			if (!zooming && saveScale > 1f) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zooming = false;
			// During POINTER_UP the count still includes the lifting finger, so more than one
			// means a finger remains. Panning continues from the other of the first two pointers.
			if (event.getPointerCount() > 1) {
				// 抬起一指后，以剩下的手指继续拖动
				int index = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(index), event.getY(index));
			}
			break;
		}
		return true;
	}

	/** 图片比屏幕小的方向居中，比屏幕大的方向不留空白；并记下是否贴住左右边 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// Along each axis, an image no wider than the view is centered; a larger one is
			// shifted only enough to close a gap at its edge.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		// One pixel of slack absorbs float rounding, so an image resting on the edge still counts
		// as touching it.
		onLeftSide = rect.left + dx >= -1;
		onRightSide = rect.right + dx <= getWidth() + 1;
		setImageMatrix(matrix);
	}
}
