package zqc.zju.imgutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import zqc.zju.util.AsyncImageLoader;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片的下载与内存缓存
 */
public class BitmapManager {

	private static final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	private static final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	public BitmapManager() {
	}

	public BitmapManager(Context context) {
	}

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, 0);
	}

	/**
	 * 显示图片，roundPx大于0时切成圆角
	 */
	public void loadBitmap(String url, final ImageView imageView, final int roundPx) {
		imageViews.put(imageView, url);
		Bitmap bitmap = showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(roundPx > 0 ? toRound(bitmap, roundPx) : bitmap);
			return;
		}
		downloadImage(url, imageView, 0, 0, new onImageLoaderListener() {
			public void onImageLoader(Bitmap bitmap, String url) {
				if (bitmap != null && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(roundPx > 0 ? toRound(bitmap, roundPx) : bitmap);
				}
			}
		});
	}

	/**
	 * 缓存中的图片，没有时返回null
	 */
	public Bitmap showCacheBitmap(String url, ImageView imageView) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	/**
	 * 后台下载图片（宽高大于0时按其缩小），完成后在主线程回调
	 */
	public void downloadImage(final String url, ImageView imageView, final int width, final int height,
			final onImageLoaderListener listener) {
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = width > 0 && height > 0 ? AsyncImageLoader.LoadImages(url, width, height) : getNetBitmap(url);
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoader(result, url);
					}
				});
			}
		});
	}

	public void downloadImage(String url, ImageView imageView, final int roundPx, final onImageLoaderListener listener) {
		downloadImage(url, imageView, 0, 0, new onImageLoaderListener() {
			public void onImageLoader(Bitmap bitmap, String url) {
				listener.onImageLoader(bitmap == null ? null : toRound(bitmap, roundPx), url);
			}
		});
	}

	public void deleteBitmap(String url, Context context) {
		synchronized (cache) {
			cache.remove(url);
		}
	}

	public void cleanBitmapCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/**
	 * 同步下载图片，失败时返回null
	 */
	public static Bitmap getNetBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap toRound(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
