package zqc.zju.service;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录已打开的Activity
 */
public class ManageActivity {

	private static Map<String, Activity> activitys = new HashMap<String, Activity>();

	public static void addActiviy(String key, Activity activity) {
		activitys.put(key, activity);
	}
}
