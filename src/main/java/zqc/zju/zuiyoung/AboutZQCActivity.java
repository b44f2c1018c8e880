/*
 * Shows an about screen without a title bar and fills the build label in onCreate from the
 * installed package's version name, read through the package manager.
 */
package zqc.zju.zuiyoung;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.welrevan.app.activity.BaseActivity;

public class AboutZQCActivity extends BaseActivity{
	private TextView about_content;
	private TextView build_version;
	// 版本号
	private float version=0;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_about_zqc);        
            about_content=(TextView)findViewById(R.id.about_content);
            build_version=(TextView)findViewById(R.id.build_version);
            
            try {
    			// A version name such as 1.10 parses to 1.1 and shows as v1.1, while a name with
    			// two dots such as 1.2.3 throws and is caught below.
    			version=Float.parseFloat(getVersionName());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            
            build_version.setText("Build: v"+ Float.toString(version));
	 }
	 
		/**
		 * 获取版本号
		 * 
		 * @return 当前应用的版本号
		 * @throws Exception 
		 */
		private String getVersionName() throws Exception {

			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
					0);
			String version = packInfo.versionName;
			return version;
		}
}
