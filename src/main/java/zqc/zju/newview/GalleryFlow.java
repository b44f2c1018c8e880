package zqc.zju.newview;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：居中的一项正对着人并放大，两边的项按离中心的远近向里转并退后
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	/** 两边的项最多转过的角度 */
	private static final int MAX_ROTATION = 60;
	/** 居中的项拉近的距离 */
	private static final int MAX_ZOOM = -120;

	private final Camera camera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int childWidth = child.getWidth();
		if (childWidth == 0) {
			return false;
		}
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + childWidth / 2;
		// 偏离中心一个项宽时转到最大角度
		float offset = Math.max(-1f, Math.min(1f, (float) (center - childCenter) / childWidth));
		int rotation = (int) (offset * MAX_ROTATION);

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, MAX_ZOOM + Math.abs(offset) * -MAX_ZOOM * 2);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		// 绕子项的中心转
		int halfWidth = childWidth / 2;
		int halfHeight = child.getHeight() / 2;
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
