/*
 * Buffered stream that counts the bytes actually returned by both read forms. After each
 * successful read it passes the fraction read, the bytes read and the total to the listener.
 */
package zqc.zju.widget;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取时报告下载进度的输入流；总长度不大于0（服务器未给出长度）时不报告
 */
public class InputStreamWrapper extends BufferedInputStream {

	public interface InputStreamProgressListener {
		/** progressValue为0到1之间的已读比例 */
		void onProgress(float progressValue, long bytesLoaded, long bytesTotal);
	}

	private final long total;
	private long loaded;
	private InputStreamProgressListener listener;

	public InputStreamWrapper(InputStream in, int bufferSize, long total) {
		super(in, bufferSize);
		this.total = total;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			count(1);
		}
		return b;
	}

	@Override
	public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
		int len = super.read(buffer, offset, length);
		// End of stream (-1) and zero-length reads are not counted, so loaded only grows by real
		// bytes.
		if (len > 0) {
			count(len);
		}
		return len;
	}

	private void count(int len) {
		loaded += len;
		if (listener != null && total > 0) {
			// Example: 512 of 2048 bytes read reports 0.25. A total of 0 or less is never divided
			// by, because of the check above.
			listener.onProgress((float) loaded / total, loaded, total);
		}
	}
}
