package zqc.zju.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * SyncImageLoader加载完成后把图片设到ImageView上
 */
public class CallbackImplements implements SyncImageLoader.ImageCallback {

	private ImageView imageView;

	public CallbackImplements(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		imageView.setImageDrawable(imageDrawable);
	}
}
