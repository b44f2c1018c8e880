package zqc.zju.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地图片的读取
 */
public class ImgUtil {

	private ContentResolver resolver;

	public ImgUtil(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 按给定宽高缩小取样读出图片，不超过原图大小
	 */
	public Bitmap getPathBitmap(Uri uri, int width, int height) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, options);
		int scale = 1;
		while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return decode(uri, options);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
