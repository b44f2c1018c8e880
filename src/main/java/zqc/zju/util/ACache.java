package zqc.zju.util;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录下的文件缓存，每个目录一个实例
 */
public class ACache {

	private static ACache instance;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context ctx) {
		if (instance == null) {
			instance = new ACache(new File(ctx.getCacheDir(), "ACache"));
		}
		return instance;
	}
}
