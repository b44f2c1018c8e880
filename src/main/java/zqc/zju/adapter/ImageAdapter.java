/*
 * Adapter for a cover-flow gallery. createReflectedImages builds one ImageView per item ahead of
 * time, first from a local drawable with a mirrored, fading reflection. It then starts a download
 * that replaces the image with the reflected network picture. getView only hands back those
 * prebuilt views, so createReflectedImages must run before the gallery asks for views. urls must
 * have at least as many entries as imageIds.
 */
package zqc.zju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.StringUtils;

/**
 * 封面流（GalleryFlow）的适配器：每项一张带倒影的图。先显示本地图片，对应的网络图片下载到后换上
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {

	/** 倒影与原图之间的空隙 */
	private static final int REFLECTION_GAP = 4;

	private Context context;
	private int[] imageIds;
	private String[] urls;
	private ImageView[] imageViews;
	private BitmapManager bitmapManager = new BitmapManager();

	public ImageAdapter(Context context, int[] imageIds, String[] urls) {
		this.context = context;
		this.imageIds = imageIds;
		this.urls = urls;
		// Filled by createReflectedImages. Until then, every slot is null.
		imageViews = new ImageView[imageIds.length];
	}

	/**
	 * 为每项做好带倒影的图片，并开始下载网络图片
	 */
	public void createReflectedImages() {
		float density = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < imageIds.length; i++) {
			final ImageView imageView = new ImageView(context);
			// 160×240 dp converted to pixels. At density 2.0 this is 320×480.
			imageView.setLayoutParams(new Gallery.LayoutParams((int) (160 * density), (int) (240 * density)));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageIds[i]);
			// If the resource can't be decoded as a bitmap, the drawable is shown as it is,
			// without a reflection.
			if (bitmap != null) {
				imageView.setImageBitmap(reflect(bitmap));
			} else {
				imageView.setImageResource(imageIds[i]);
			}
			imageViews[i] = imageView;
			if (StringUtils.isNotBlank(urls[i])) {
				// Each download result also gets a reflection, so local and network images look
				// alike. A null result keeps the local image.
				bitmapManager.downloadImage(urls[i], imageView, 0, 0, new BitmapManager.onImageLoaderListener() {
					public void onImageLoader(Bitmap bitmap, String url) {
						if (bitmap != null) {
							imageView.setImageBitmap(reflect(bitmap));
						}
					}
				});
			}
		}
	}

	/**
	 * 原图下面接上它下半部分的倒影，倒影由浅到透明
	 */
	private static Bitmap reflect(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the bottom half and flips it vertically. For a 200-pixel-high image, rows 100–199
		// become a 100-pixel reflection.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2, matrix, false);
		// Holds the original, the gap and the reflection: 200 + 4 + 100 = 304 pixels high in that
		// example.
		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + height / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		Paint paint = new Paint();
		// Alpha goes from 0x70 at the top edge of the reflection to fully transparent. CLAMP holds
		// the end colours beyond the gradient's range.
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight() + REFLECTION_GAP, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		// DST_IN keeps what is already drawn but scales its alpha by the gradient's, so the
		// reflection fades out. The gap, drawn as transparent, stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}

	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return imageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ignores convertView and returns the same view for a position every time. It returns null
		// if createReflectedImages hasn't run.
		return imageViews[position];
	}
}
