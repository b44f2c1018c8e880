/*
 * Builds its screen from focusatten_main, and tapping huodong_textView1 alternately shows and
 * hides huodong_mess; it also registers itself with ManageActivity as "FocusAttentionAC".
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import zqc.zju.service.ManageActivity;
import zqc.zju.zuiyoung.R;

public class FocusAttentionAC extends Activity {
	private boolean IFOPEN=true;
	/**
	 * True while the next tap should reveal huodong_mess. The first tap shows it and sets this to
	 * false, and the second hides it and sets it back to true.
	 */
	private boolean IFSHOW=true;
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局
		setContentView(R.layout.focusatten_main);
		
		
		findViewById(R.id.myningbo_imageopen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		
		findViewById(R.id.huodong_textView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (IFSHOW)
				{
					findViewById(R.id.huodong_mess).setVisibility(View.VISIBLE);
			
					IFSHOW=false;
				}else{
					findViewById(R.id.huodong_mess).setVisibility(View.GONE);
				
					IFSHOW=true;
					
				}
			}
		});
		ManageActivity.addActiviy("FocusAttentionAC", this);//添加一个活动
	}
}
