package zqc.zju.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 网络图片加载，带内存缓存
 */
public class SyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 缓存中有则直接返回；否则后台加载，加载成功后在主线程回调，返回null
	 */
	public static Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			public void run() {
				final Drawable drawable = loadImageFormUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 同步加载（并存入缓存），失败时返回null
	 */
	public static Drawable loadImageFormUrl(String url) {
		Drawable drawable = AsyncImageLoader.loadImageFromUrl(url);
		if (drawable != null) {
			synchronized (imageCache) {
				imageCache.put(url, new SoftReference<Drawable>(drawable));
			}
		}
		return drawable;
	}
}
