/*
 * Shows the current user's name, location, avatar and sex from Intent extras, with a QR code of
 * their profile link made by CreateQRImageTest into erweima_icon. Leaving by the return button or
 * the back key frees the QR bitmap before the activity finishes.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MyInfoErweima extends Activity {

	private TextView erweima_name,erweima_local;
	private ImageView erweima_sex,erweima_head,erweima_icon;
	private ImageButton erweima_return;
	/**
	 * Keeps the generated bitmap in its bitmap field, which the exit paths below free.
	 */
	private CreateQRImageTest image_cr ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);
		
		erweima_icon = (ImageView) findViewById(R.id.erweima_icon);
		image_cr = new CreateQRImageTest(this,erweima_icon);
		
		erweima_sex = (ImageView) findViewById(R.id.erweima_sex);
		erweima_name = (TextView) findViewById(R.id.erweima_name);
		erweima_local = (TextView) findViewById(R.id.erweima_local);
		erweima_head = (ImageView) findViewById(R.id.erweima_head);
		erweima_return = (ImageButton) findViewById(R.id.erweima_return);
		
		Intent mIntent=getIntent();
		erweima_name.setText(mIntent.getStringExtra("name"));
		erweima_local.setText(mIntent.getStringExtra("location"));
		// The avatar is loaded only for a non-blank "icon" extra; otherwise the layout's default
		// image stays.
		if(StringUtils.isNotBlank(mIntent.getStringExtra("icon"))){
			BitmapManager bt = new BitmapManager();
			bt.loadBitmap(mIntent.getStringExtra("icon"), erweima_head);
		}
		// Only the exact string "男" gives the male icon; any other value gives the female icon.
		if(mIntent.getStringExtra("sex").equals("男")){
			erweima_sex.setBackgroundResource(R.drawable.icon_male);
		}else{
			erweima_sex.setBackgroundResource(R.drawable.icon_female);
		}
		
		// The link uses the global app user id, not an Intent extra.
		image_cr.createQRImage("http://www.campus-portal.example/space/"+AppData.glob.getUid());
		
		erweima_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The drawable is cleared before recycle so the ImageView never draws a recycled
				// bitmap; the isRecycled check stops a second recycle.
				if(image_cr.bitmap != null && !image_cr.bitmap.isRecycled()){
					erweima_icon.setImageDrawable(null);
					image_cr.bitmap.recycle();
					System.gc();
				}
				MyInfoErweima.this.finish();
			}
		});
		ManageActivity.addActiviy("Myinfo", this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch (keyCode) {    
            case KeyEvent.KEYCODE_BACK:    
                    // Same cleanup as the return button. After finish, super.onKeyDown still gets
                    // the key.
                    if(image_cr.bitmap != null && !image_cr.bitmap.isRecycled()){
                    	erweima_icon.setImageDrawable(null);
                    	image_cr.bitmap.recycle();
						System.gc();
                    }
                    finish();
                    break;  
            }  
            return super.onKeyDown(keyCode, event);  
    }  
}
