/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * There is no key server to check a key against, so init takes none: it reports the permission
 * error 300 (授权Key错误) to the listener on the main thread, and the map still draws without tiles.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	private static final int PERMISSION_KEY_ERROR = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public BMapManager(Context context) {
	}

	public boolean init(String key, final MKGeneralListener listener) {
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onGetPermissionState(PERMISSION_KEY_ERROR);
				}
			});
		}
		return true;
	}

	/**
	 * Only drops a queued permission report; the SDK's destroy also releases its map engine.
	 */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
