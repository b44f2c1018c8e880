/*
 * Lets the user pick one of fourteen preset skins or supply a custom background, and returns the
 * choice to whatever started this screen for a result. Tapping thumbnail n finishes at once with
 * result code n. The photo row opens ImgFileListActivity with request code 20, and the camera row
 * opens the system IMAGE_CAPTURE action with request code 21. onActivityResult then copies
 * whatever extras came back onto the launching intent and finishes with 100 for a picked photo or
 * 101 for a camera shot. All clickable views share this activity as their listener, so onClick
 * dispatches on the view id.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.ImgFileListActivity;
import zqc.zju.util.LinearLayoutForListView;
import zqc.zju.zuiyoung.R;

public class ChangeSkin extends Activity implements View.OnClickListener {

	public static Activity huodongParticular;
	   private ImageButton changeskin_return;		
	   private ImageView img_skin1,img_skin2,img_skin3,img_skin4,img_skin5,img_skin6,img_skin7;
	   private ImageView img_skin8,img_skin9,img_skin10 ,img_skin11,img_skin12,img_skin13,img_skin14;
	
	 private TableRow me_main_bg_photo,me_main_bg_camera;
	    private LinearLayoutForListView forlistview;
	    private int pinglunzi=0;

	    public static String uid;
		public static boolean ifjiaza=true;
	     ProgressBar bar_loading;
	/**
	 * Every lookup must follow setContentView, because findViewById searches the inflated layout
	 * and returns null before it exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeskin);
		
		   
		img_skin1 = (ImageView) findViewById(R.id.img_skin1);
		img_skin2 = (ImageView) findViewById(R.id.img_skin2);
		img_skin3 = (ImageView) findViewById(R.id.img_skin3);
		img_skin4 = (ImageView) findViewById(R.id.img_skin4);
		img_skin5 = (ImageView) findViewById(R.id.img_skin5);
		img_skin6 = (ImageView) findViewById(R.id.img_skin6);
		img_skin7 = (ImageView) findViewById(R.id.img_skin7);
		
		img_skin8 = (ImageView) findViewById(R.id.img_skin8);
		img_skin9 = (ImageView) findViewById(R.id.img_skin9);
		img_skin10 = (ImageView) findViewById(R.id.img_skin10);
		img_skin11 = (ImageView) findViewById(R.id.img_skin11);
		img_skin12 = (ImageView) findViewById(R.id.img_skin12);
		img_skin13 = (ImageView) findViewById(R.id.img_skin13);
		img_skin14 = (ImageView) findViewById(R.id.img_skin14);
		// Only views registered here and matched by a case in onClick react to taps, so a new
		// thumbnail needs both.
		img_skin1.setOnClickListener(this);
		img_skin2.setOnClickListener(this);
		img_skin3.setOnClickListener(this);
		img_skin4.setOnClickListener(this);
		img_skin5.setOnClickListener(this);
		img_skin6.setOnClickListener(this);
		img_skin7.setOnClickListener(this);
		
		img_skin8.setOnClickListener(this);
		img_skin9.setOnClickListener(this);
		img_skin10.setOnClickListener(this);
		img_skin11.setOnClickListener(this);
		img_skin12.setOnClickListener(this);
		img_skin13.setOnClickListener(this);
		img_skin14.setOnClickListener(this);
		
		me_main_bg_photo = (TableRow) findViewById(R.id.me_main_bg_photo);
		me_main_bg_camera = (TableRow) findViewById(R.id.me_main_bg_camera);

		me_main_bg_camera.setOnClickListener(this);
		me_main_bg_photo.setOnClickListener(this);

		changeskin_return = (ImageButton) findViewById(R.id.changeskin_return);
		changeskin_return.setOnClickListener(this);

		ManageActivity.addActiviy("ChangeSkin", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	
	}


	/**
	 * For a thumbnail, the result code is the thumbnail's number and no data intent is sent:
	 * tapping img_skin5 sets result 5 and closes. The caller must read the skin from resultCode
	 * alone. Codes 1 to 14 stay apart from 100 and 101, which mark custom backgrounds.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.me_main_bg_camera:
			Intent intent7 = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			// Request code 21 lets onActivityResult tell a camera shot from a gallery pick, which
			// uses 20.
			startActivityForResult(intent7, 21);
		
			break;
		case R.id.me_main_bg_photo:
			Intent intent = new Intent(ChangeSkin.this,
					ImgFileListActivity.class);
			startActivityForResult(intent, 20);
			// The slide animation is applied only when opening the in-app picker, not the system
			// camera.
			ChangeSkin.this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.changeskin_return:
			finish();
			break;
		case R.id.img_skin1:
		
	

			Intent s1 =getIntent();

			setResult(1);
			finish();
		 break;
		case R.id.img_skin2:
			

			 Intent s2 =getIntent();
			 
			setResult(2);	
			finish();
			break;
		case R.id.img_skin3:
			
			 Intent s3 =getIntent();
			 
			setResult(3);	
			finish();
			break;
		case R.id.img_skin4:
		
			 Intent s4 =getIntent();
			 
			setResult(4);	
			finish();
			break;
		case R.id.img_skin5:
			

			 Intent s5 =getIntent();
			 
			setResult(5);	
			finish();
			break;
		case R.id.img_skin6:
			
			 Intent s6 =getIntent();
			 
			setResult(6);	
			finish();
			break;
		case R.id.img_skin7:
			

			 Intent s7 =getIntent();
			 
			setResult(7);	
			finish();
			break;
		case R.id.img_skin8:
			
			 Intent s8 =getIntent();
			 
			setResult(8);	
			finish();
			break;
		case R.id.img_skin9:
			

			 Intent s9 =getIntent();
			 
			setResult(9);	
			finish();
			break;
		case R.id.img_skin10:
			

			 Intent s10 =getIntent();
			 
			setResult(10);	
			finish();
			break;
		case R.id.img_skin11:
			
			 Intent s11 =getIntent();
			 
			setResult(11);	
			finish();
			break;
		case R.id.img_skin12:
			
			 Intent s12 =getIntent();
			 
			setResult(12);	
			finish();
			break;
		case R.id.img_skin13:
			
			 Intent s13 =getIntent();
			 
			setResult(13);	
			finish();
			break;
		case R.id.img_skin14:
			

			 Intent s14 =getIntent();
			 
			setResult(14);	
			finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * A cancelled pick or capture delivers null data and goes to the superclass without setting a
	 * result, so this screen stays open for another choice. Otherwise the returned extras are
	 * merged onto the intent that started this screen, and that intent is sent back with 100 for
	 * request 20 or 101 for request 21.
	 */
	@SuppressWarnings("static-access")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消选择或拍照时没有返回数据
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 20:
			Intent intent20 = getIntent();
			Bundle bundle20 = data.getExtras();
			intent20.putExtras(bundle20);
			this.setResult(100, intent20);
			finish();
			break;
		case 21:
			Intent intent21 = getIntent();
			Bundle bundle21 = data.getExtras();
			intent21.putExtras(bundle21);
			this.setResult(101, intent21);
			finish();
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * The inverse of Dp2Px with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5, so 3 dp.
	 */
	public int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * For key code 4 the activity is finished. The event still goes on to the superclass, so every
	 * other key keeps its default handling.
	 */
	public boolean onKeyDown(int keycode, KeyEvent keyevent) {
		if (keycode == 4) {
			finish();
		}

		return super.onKeyDown(keycode, keyevent);
	}

	/**
	 * Dropping each thumbnail's drawable before the gc request lets the bitmaps be reclaimed once
	 * the screen closes. This relies on onCreate having bound all fourteen views.
	 */
	@Override
	public void onDestroy() {
		img_skin1.setImageDrawable(null);
		img_skin2.setImageDrawable(null);
		img_skin3.setImageDrawable(null);
		img_skin4.setImageDrawable(null);
		img_skin5.setImageDrawable(null);
		img_skin6.setImageDrawable(null);
		img_skin7.setImageDrawable(null);
		
		img_skin8.setImageDrawable(null);
		img_skin9.setImageDrawable(null);
		img_skin10.setImageDrawable(null);
		img_skin11.setImageDrawable(null);
		img_skin12.setImageDrawable(null);
		img_skin13.setImageDrawable(null);
		img_skin14.setImageDrawable(null);

		System.gc();
		super.onDestroy();
	}
}
