/*
 * SetScreen must be called first: it sets width and height and puts edge at width, meaning the
 * page is flat. While dragging, onTouchEvent moves edge with the finger. On release, a Scroller
 * moves edge toward -width or width, and animRunnable steps it every 16 ms until the end value is
 * reached and turned is set. onDraw splits the view at the fold, halfway between edge and width,
 * into three clipped regions: the front page, the back page with a shadow, and the mirrored back
 * of the curl.
 */
package zqc.zju.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 翻页看图：前一页（fore）盖在后一页（bg）上。手指从右向左拖，前一页的右边缘跟着手指卷起来，
 * 折痕右边露出后一页，卷起的部分画成前一页的背面。松手时拖过四分之一屏宽就翻过去（getSuccess为true），
 * 否则落回原处。由使用者把触摸事件交给onTouchEvent
 */
public class PageWidget extends View {

	/** 一帧的间隔，松手后的动画按此推进 */
	private static final int FRAME = 16;

	private int width;
	private int height;
	private Bitmap foreImage;
	private Bitmap bgImage;
	/** 前一页右边缘被拉到的横坐标，等于width时没有卷起 */
	private float edge;
	private boolean success;
	/** 已经翻过去，只显示后一页 */
	private boolean turned;
	private float downX;
	private final Scroller scroller;
	private final Paint backPaint = new Paint();
	private final Paint shadowPaint = new Paint();

	private final Runnable animRunnable = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				edge = scroller.getCurrX();
				invalidate();
				postDelayed(this, FRAME);
			} else {
				// Lands exactly on the end value. After a successful turn, turned makes onDraw
				// show only the back page from then on.
				edge = success ? -width : width;
				turned = success;
				invalidate();
			}
		}
	};

	public PageWidget(Context context) {
		super(context);
		scroller = new Scroller(context);
		// 页背面：原图淡淡透出来
		backPaint.setAlpha(80);
	}

	public void SetScreen(int w, int h) {
		width = w;
		height = h;
		edge = w;
	}

	public void setForeImage(Bitmap bitmap) {
		foreImage = bitmap;
		invalidate();
	}

	public void setBgImage(Bitmap bitmap) {
		bgImage = bitmap;
		invalidate();
	}

	/** 最近一次松手是否翻过了一页 */
	public boolean getSuccess() {
		return success;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(animRunnable);
			scroller.forceFinished(true);
			success = false;
			turned = false;
			downX = x;
			// Each new touch starts from a flat page, even if the previous animation was cut short
			// above.
			edge = width;
			break;
		case MotionEvent.ACTION_MOVE:
			// 只向左卷：右边缘跟着手指移过的距离
			edge = width - Math.max(0, downX - x);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Width 480 needs more than 120 px of leftward travel. CANCEL never counts as a turn.
			success = event.getAction() == MotionEvent.ACTION_UP && downX - x > width / 4;
			int target = success ? -width : width;
			// Animates edge from where the finger left it to the target over 300 ms; animRunnable
			// reads the values.
			scroller.startScroll((int) edge, 0, target - (int) edge, 0, 300);
			postDelayed(animRunnable, FRAME);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (turned || foreImage == null) {
			if (bgImage != null) {
				canvas.drawBitmap(bgImage, 0, 0, null);
			}
			return;
		}
		if (edge >= width) {
			canvas.drawBitmap(foreImage, 0, 0, null);
			return;
		}
		// 右边缘拉到edge时，折痕在edge与原右边缘的正中
		float fold = (edge + width) / 2;
		canvas.save();
		canvas.clipRect(0, 0, Math.max(0, fold), height);
		canvas.drawBitmap(foreImage, 0, 0, null);
		canvas.restore();
		canvas.save();
		canvas.clipRect(Math.max(0, fold), 0, width, height);
		if (bgImage != null) {
			canvas.drawBitmap(bgImage, 0, 0, null);
		}
		// 后一页上靠近折痕处的阴影
		shadowPaint.setShader(new LinearGradient(fold, 0, fold + 30, 0, 0x66000000, 0x00000000, Shader.TileMode.CLAMP));
		canvas.drawRect(fold, 0, fold + 30, height, shadowPaint);
		canvas.restore();
		// 卷起的部分：前一页折痕右边那段左右翻过来，落在edge与折痕之间
		canvas.save();
		// The curl strip runs from edge to fold. The max(0) keeps the clip on screen once edge
		// goes negative near the end of a turn.
		canvas.clipRect(Math.max(0, edge), 0, Math.max(0, fold), height);
		canvas.drawColor(Color.WHITE);
		// Translating then flipping maps x to 2*fold - x, mirroring the front page about the fold.
		// With fold 405, the pixel at 450 lands at 360.
		canvas.translate(2 * fold, 0);
		canvas.scale(-1, 1);
		canvas.drawBitmap(foreImage, 0, 0, backPaint);
		canvas.restore();
	}
}
