/*
 * Renders text as a 300×300 QR code, puts it into the ImageView given at construction, and keeps
 * the bitmap in a public field. Each call replaces the field, so a caller must recycle the
 * previous bitmap before calling again.
 */
package zqc.zju;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 把一段文字生成二维码图片，显示在给定的ImageView上
 */
public class CreateQRImageTest {

	private static final int QR_WIDTH = 300, QR_HEIGHT = 300;
	private ImageView imageView;
	/** 生成的二维码，调用者负责回收 */
	public Bitmap bitmap;

	public CreateQRImageTest(Activity activity, ImageView imageView) {
		this.imageView = imageView;
	}

	public void createQRImage(String content) {
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// Sets the character set so that non-ASCII text is encoded as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					// Row-major layout: pixel (x=5, y=2) lands at index 2*300+5 = 605. Set modules
					// become opaque black and all other pixels opaque white.
					pixels[y * QR_WIDTH + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			bitmap = Bitmap.createBitmap(pixels, QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
