/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;

public class myningbo_data extends Activity{

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
}
}
