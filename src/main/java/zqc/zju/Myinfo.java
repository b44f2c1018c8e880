/*
 * Shows and edits the signed-in user's profile. onCreate wires each profile row to a choice
 * dialog, a date picker or an editor activity, then getdataTysk posts to two endpoints, flattens
 * the JSON replies into a map keyed by numeric strings, and fills the TextViews in onPostExecute.
 * The single-field edits for sex, blood type, constellation, birthday and marriage each post one
 * value from a small AsyncTask and then start getdataTysk again, so the screen is redrawn from the
 * server's answer. An avatar change runs select, then the camera or gallery, then
 * onActivityResult, then a crop with request 2, then getImageToView writes a JPEG, then LodateFile
 * uploads it on a worker thread, and mUIHandler reports the result and reloads. The single
 * ProgressDialog in dialog is shared by the profile load and the upload.
 */
package zqc.zju;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.EditInfo_age;
import zqc.zju.zuiyoung.EditInfo_home;
import zqc.zju.zuiyoung.EditInfo_intro;
import zqc.zju.zuiyoung.EditInfo_local;
import zqc.zju.zuiyoung.EditInfo_school;
import zqc.zju.zuiyoung.EditInfo_signature;
import zqc.zju.zuiyoung.EditInfo_uname;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.RegisterChangePaswd;

/**
 * Besides being the screen, the activity is the shared click listener for the language, marriage,
 * party, political and per-school detail rows registered in iniuView; onClick dispatches those
 * rows by view id.
 */
public class Myinfo  extends Activity  implements  OnClickListener{
    /**
     * Copied from AppData.getUid() in onCreate and read later by the send tasks and by the
     * constellation and birthday parameter builders, so it must be set before any of them runs.
     */
    public static   String mid;        //id
    private  Calendar cal;
    /**
     * Start at today's date in onCreate and are overwritten by the birthday picker; month1 is
     * zero-based like Calendar.MONTH, so March is 2.
     */
    private int year1,month1,day1; //存放选择好的日期

    /**
     * Avatar URL from the most recent profile load; after a successful upload mUIHandler hands it
     * to BitmapManager.deleteBitmap.
     */
    private String m_head_icon ;
    /**
     * Request code for the camera; onActivityResult reads a thumbnail from the "data" extra under
     * this code.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    /**
     * Request code for the gallery pick, whose result is a content Uri that is resolved to a file
     * path.
     */
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Compared against resultCode; 0 is the value of Activity.RESULT_CANCELED, so a cancelled
     * camera, gallery or crop result skips all handling.
     */
    public static final int NONE = 0;
 	/**
 	 * Static copy of the application object, which the send tasks use to build their endpoint
 	 * URLs.
 	 */
 	public static AppData appState;
 
 	/**
 	 * File name of the most recent camera capture under the zqc folder; it holds a
 	 * second-resolution timestamp.
 	 */
 	private String ImageName;
 	private final String TAG = "Myinfo";
 	
 	/**
 	 * Cursor from the gallery query, kept in a field so onDestroy can close it.
 	 */
 	private Cursor cursor;
 	
	/**
	 * Created in onCreate before the first load; onPreExecute, LodateFile and mUIHandler all show
	 * or dismiss this same instance.
	 */
	private ProgressDialog dialog;

	

 	private TextView  myInfo_age, myInfo_birthday, myInfo_home, myInfo_Location,
			myInfo_blood, myInfo_Sex,myInfo_uname,myInfo_xingzuo;
	private TextView myinfo_myuname,myinfo_levelname,myinfo_exp,myinfo_YB;
	private TextView myinfo_jianjie,myinfo_xiaoxue,myinfo_xiaoxue_start,
	myinfo_xiaoxue_end,myinfo_xiaoxue_class,myinfo_xiaoxue_banzhang,myinfo_xiaoxue_teacher;
	
	private TextView myinfo_chuzhong,myinfo_chuzhong_start,
	myinfo_chuzhong_end,myinfo_chuzhong_class,myinfo_chuzhong_banzhang,myinfo_chuzhong_teacher;
	
	private TextView myinfo_gaozhong,myinfo_gaozhong_start,
	myinfo_gaozhong_end,myinfo_gaozhong_class,myinfo_gaozhong_banzhang,myinfo_gaozhong_teacher;
	private TextView myinfo_muyu,myinfo_waiyu,myinfo_fangyan,
	myinfo_hunyin,myinfo_dangpai,myinfo_zhengzhi;
	private TextView myinfo_intro;
	
 	private ImageView myinfo_head;
 	
 	/**
 	 * Captured from the last successful load and passed to MyInfoErweima; they stay null until the
 	 * first onPostExecute reaches them.
 	 */
 	private String my_name,my_sex,my_local,my_icon;//记录二维码信息
 	
 	
 	/**
 	 * Filled from the "login" field of the profile reply, stored under key "10".
 	 */
 	private TextView myinfo_email; //email

 	/** 选择日期后更新生日显示 */
 	private OnDateSetListener listener = new OnDateSetListener() {

 		// Writes the picked date into cal and shows it as yyyy-MM-dd; for example (2001, 2, 9)
 		// becomes "2001-03-09" because Calendar months are zero-based.
 		@Override
 		public void onDateSet(DatePicker view, int year, int month, int day) {
 			cal.set(Calendar.YEAR, year);
 			cal.set(Calendar.MONTH, month);
 			cal.set(Calendar.DAY_OF_MONTH, day);
 			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
 			myInfo_birthday.setText(df.format(cal.getTime()));
 		}
 	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before iniuView, because every findViewById below depends
		// on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// The cast requires the application class to be AppData; any other class throws
		// ClassCastException here.
		appState=(AppData) getApplicationContext();
		mid=appState.getUid();
		cal = Calendar.getInstance();
		year1=cal.get(Calendar.YEAR);
		month1=cal.get(Calendar.MONTH);
		day1=cal.get(Calendar.DAY_OF_MONTH);
		// Binds all TextViews; later code, including getdataTysk.onPostExecute, assumes these
		// fields are non-null.
		iniuView();
		/**return  */
		findViewById(R.id.editInfo_return).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Finishes only while IFOPEN is true; IFOPEN is set to true where it is declared.
				if(IFOPEN)
					finish();
			}
		});
		
		/**change password*/
		findViewById(R.id.changge_pwd).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent =new Intent(Myinfo. this,RegisterChangePaswd.class);
				// Request code 20 has no branch of its own; onActivityResult tests the result code
				// for 20, and that result toasts the "msg" extra and reloads the profile.
				startActivityForResult(intent, 20);
			}
		});
		/**change sex*/
	findViewById(R.id.changge_sex).setOnClickListener(new OnClickListener() {
			
            @Override  
            public void onClick(View v) {  
            	// The index the user picks selects the label; StringtoInt later turns "男" into 1
            	// and any other label into 2 for the request.
            	final String[] sexItems = { "男", "女" };
            	AlertDialog.Builder builder = new AlertDialog.Builder(
            			Myinfo.this);
            	builder.setTitle("请选择性别");
            	builder.setItems(sexItems, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog,
            				int which) {
            			// sendSexTsk posts the value and then starts getdataTysk, which redraws
            			// the sex row from the server reply.
            			new sendSexTsk().execute(sexItems[which]);
            		}
            	});
            	builder.create().show();
                
            }  
		});
	
	/**change home */
	findViewById(R.id.changge_home).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent =new Intent(Myinfo. this,EditInfo_home.class);
			// Request code 0 has no branch in onActivityResult, so this screen reloads only if the
			// editor returns result code 20.
			startActivityForResult(intent, 0);
		}
	});
	/**change blood */
	findViewById(R.id.changge_blood).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			final String[] bloodItems = { "A", "B", "O","AB"};
        	AlertDialog.Builder builder = new AlertDialog.Builder(
        			Myinfo.this);
        	builder.setTitle("请选择血型");
        	builder.setItems(bloodItems, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog,
        				int which) {
        			// The blood type letters are sent as they are, without stringencode, because
        			// they are plain ASCII.
        			new sendBloodTsk().execute(bloodItems[which]);
        				
        		}
        	});
        	builder.create().show();
		}
	});
	/**change xingzuo*/
	findViewById(R.id.changge_xingzuo).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			final String[] xingzuoItems = { "双鱼座", "白羊座", "金牛座",
					"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座",
					"水瓶座" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Myinfo.this);
			builder.setTitle("请选择星座");
			builder.setItems(xingzuoItems, new DialogInterface.OnClickListener() {
				String params = "";
				public void onClick(DialogInterface dialog,
						int which) {
					// The whole query string is built here, with the constellation name
					// URL-encoded, and sendXingzuoTsk posts it unchanged; for example it gives
					// "&mid=<uid>&constellatory=%E5%8F%8C..." for the first item.
					params = "&mid=" + mid + "&constellatory="
							+ stringencode(xingzuoItems[which]);
					new sendXingzuoTsk().execute(params);  						
				}
			});
			builder.create().show();
		}
	});
	
	
	/**change uname */
	findViewById(R.id.changge_uname).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent =new Intent(Myinfo. this,EditInfo_uname.class);
			startActivityForResult(intent, 0);
		}
	});
	
	/**change jianjie */
	findViewById(R.id.changge_jianjie).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(Myinfo. this,EditInfo_intro.class);
			// Passes the visible introduction text under "content", and the edited result is seen
			// here only after a reload.
			intent.putExtra("content", myinfo_jianjie.getText().toString());
			startActivityForResult(intent, 0);	
			
		}
	});
	
	/**intro*/
findViewById(R.id.changge_intro).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(Myinfo. this,EditInfo_signature.class);
			// Same pattern as the introduction row, but it passes the signature text shown in
			// myinfo_intro.
			intent.putExtra("content", myinfo_intro.getText().toString());
			startActivityForResult(intent, 0);
			
			
		}
	});
	
	/**change age */
	findViewById(R.id.changge_age).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent =new Intent(Myinfo. this,EditInfo_age.class);
			startActivityForResult(intent, 0);
		}
	});
	 /**change  location*/
	findViewById(R.id.change_birdayplace).setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			 Intent intent =new Intent(Myinfo. this,EditInfo_local.class);
			// Request code 100 also has no branch in onActivityResult.
			startActivityForResult(intent, 100);
			
			
		}
	});
	findViewById(R.id.change_birday).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // This local listener hides the listener field; it sends the date to the server
			 // instead of writing it into cal.
			 OnDateSetListener listener=new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					year1=year;
					month1=month;
					day1=day;
					// Month is zero-based, so the picker values (2001, 2, 9) give 2001-"03"-"09",
					// that is "2001-03-09", with get2Number adding the zero padding.
					String date = year1+"-"+get2Number(month1+1)+"-"+get2Number(day1);
					String params = "&mid=" + mid + "&birthday="
							+ stringencode(date);
					new sendBirthdayTsk().execute(params);  			
				}
			};
			
	        // Opens at cal's date, which is today unless the field listener has changed it; this
	        // local dialog hides the ProgressDialog field.
	        DatePickerDialog dialog=new DatePickerDialog(Myinfo.this,listener,cal.get(Calendar.YEAR),
	        		cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
	        dialog.show(); 
			
		}
	});
	
	/**head image ******/
	findViewById(R.id.myinfo_head).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			select();
			
		}
	});
	
	findViewById(R.id.changge_xiaoxue).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(Myinfo. this,EditInfo_school.class);
			// getText() returns a CharSequence, so the extra is stored as a CharSequence and not a
			// String; "type" 1, 2 or 3 tells the shared EditInfo_school editor which school level
			// the text belongs to.
			intent.putExtra("contentStr", myinfo_xiaoxue.getText());
			intent.putExtra("type", "1");
			startActivityForResult(intent, 0);
			
		}
	});
	
	findViewById(R.id.changge_chuzhong).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(Myinfo. this,EditInfo_school.class);
			intent.putExtra("contentStr", myinfo_chuzhong.getText());
			intent.putExtra("type", "2");
			startActivityForResult(intent, 0);
			
		}
	});
	
	findViewById(R.id.changge_gaozhong).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(Myinfo. this,EditInfo_school.class);
			intent.putExtra("contentStr", myinfo_gaozhong.getText());
			intent.putExtra("type", "3");
			startActivityForResult(intent, 0);
			
		}
	});
	
	
	/**二维码*/
	findViewById(R.id.changge_erweima).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Sends the values captured by the last onPostExecute; before the first load finishes,
			// all four extras are null.
			Intent erweima=new Intent(Myinfo.this,MyInfoErweima.class);
			erweima.putExtra("name", my_name);
			erweima.putExtra("icon", my_icon);
			erweima.putExtra("sex", my_sex);
			erweima.putExtra("location", my_local);
			
			startActivity(erweima);
			
		}
	});
	
	// The dialog must exist before the task starts, because getdataTysk.onPreExecute calls
	// dialog.show().
	dialog = new ProgressDialog(this);
	dialog.setMessage("正在获取个人信息，请稍候...");
	// The empty map is only there to fill the varargs; doInBackground ignores its parameters.
	new getdataTysk().execute(new HashMap<String, Object>());
	// Registers this instance with ManageActivity under the key "Myinfo".
	ManageActivity.addActiviy("Myinfo", this);
	
	
	}

	
	/**
	 * Binds every profile TextView to its field and registers this activity as the click listener
	 * for the detail rows handled in onClick; it must run before any load result arrives.
	 */
	void  iniuView(){
		myInfo_age = (TextView) findViewById(R.id.myinfo_age);   
		myInfo_birthday = (TextView) findViewById(R.id.myinfo_birthday);
		myInfo_home = (TextView) findViewById(R.id.myinfo_home);
		myInfo_Location = (TextView) findViewById(R.id.myinfo_location);
		myInfo_blood = (TextView) findViewById(R.id.myinfo_blood);
		myInfo_Sex = (TextView) findViewById(R.id.myinfo_sex);
		myInfo_uname = (TextView) findViewById(R.id.myinfo_uname);
		myInfo_xingzuo = (TextView) findViewById(R.id.myinfo_xingzuo);
		myinfo_intro=(TextView) findViewById(R.id.myinfo_intro);
		myinfo_head=(ImageView) findViewById(R.id.myinfo_head);
		
		myinfo_email=(TextView) findViewById(R.id.myinfo_email);
		myinfo_myuname=(TextView) findViewById(R.id.myinfo_myusername);
		myinfo_levelname=(TextView) findViewById(R.id.myinfo_levelname);
		myinfo_exp=(TextView) findViewById(R.id.myinfo_exp);
		myinfo_YB=(TextView) findViewById(R.id.myinfo_YB);
		myinfo_jianjie=(TextView) findViewById(R.id.myinfo_jianjie);
		myinfo_xiaoxue=(TextView) findViewById(R.id.myinfo_xiaoxue);
		myinfo_xiaoxue_start=(TextView) findViewById(R.id.myinfo_xiaoxue_start);
		myinfo_xiaoxue_end=(TextView) findViewById(R.id.myinfo_xiaoxue_end);
		myinfo_xiaoxue_class=(TextView) findViewById(R.id.myinfo_xiaoxue_class);
		myinfo_xiaoxue_banzhang=(TextView) findViewById(R.id.myinfo_xiaoxue_banzhang);
		myinfo_xiaoxue_teacher=(TextView) findViewById(R.id.myinfo_xiaoxue_teacher);
		myinfo_chuzhong=(TextView) findViewById(R.id.myinfo_chuzhong);
		myinfo_chuzhong_start=(TextView) findViewById(R.id.myinfo_chuzhong_start);
		myinfo_chuzhong_end=(TextView) findViewById(R.id.myinfo_chuzhong_end);
		myinfo_chuzhong_class=(TextView) findViewById(R.id.myinfo_chuzhong_class);
		myinfo_chuzhong_banzhang=(TextView) findViewById(R.id.myinfo_chuzhong_banzhang);
		myinfo_chuzhong_teacher=(TextView) findViewById(R.id.myinfo_chuzhong_teacher);
		myinfo_gaozhong=(TextView) findViewById(R.id.myinfo_gaozhong);
		myinfo_gaozhong_start=(TextView) findViewById(R.id.myinfo_gaozhong_start);
		myinfo_gaozhong_end=(TextView) findViewById(R.id.myinfo_gaozhong_end);
		myinfo_gaozhong_banzhang=(TextView) findViewById(R.id.myinfo_gaozhong_banzhang);
		myinfo_gaozhong_class=(TextView) findViewById(R.id.myinfo_gaozhong_class);
		myinfo_gaozhong_teacher=(TextView) findViewById(R.id.myinfo_gaozhong_teacher);
		myinfo_muyu=(TextView) findViewById(R.id.myinfo_muyu);
		myinfo_waiyu=(TextView) findViewById(R.id.myinfo_waiyu);
		myinfo_fangyan=(TextView) findViewById(R.id.myinfo_fangyan);
		myinfo_hunyin=(TextView) findViewById(R.id.myinfo_hunyin);
		myinfo_dangpai=(TextView) findViewById(R.id.myinfo_dangpai);
		myinfo_zhengzhi=(TextView) findViewById(R.id.myinfo_zhengzhi);
		findViewById(R.id.changge_muyu).setOnClickListener(this);
		findViewById(R.id.changge_waiyu).setOnClickListener(this);
		findViewById(R.id.changge_fangyan).setOnClickListener(this);
		findViewById(R.id.changge_hunyin).setOnClickListener(this);
		findViewById(R.id.changge_dangpai).setOnClickListener(this);
		findViewById(R.id.changge_zhengzhi).setOnClickListener(this);
		findViewById(R.id.changge_chuzhong_start).setOnClickListener(this);
		findViewById(R.id.changge_chuzhong_end).setOnClickListener(this);
		findViewById(R.id.changge_chuzhong_class).setOnClickListener(this);
		findViewById(R.id.changge_chuzhong_banzhang).setOnClickListener(this);
		findViewById(R.id.changge_chuzhong_teacher).setOnClickListener(this);
		
		findViewById(R.id.changge_xiaoxue_start).setOnClickListener(this);
		findViewById(R.id.changge_xiaoxue_end).setOnClickListener(this);
		findViewById(R.id.changge_xiaoxue_class).setOnClickListener(this);
		findViewById(R.id.changge_xiaoxue_banzhang).setOnClickListener(this);
		findViewById(R.id.changge_xiaoxue_teacher).setOnClickListener(this);
		
		findViewById(R.id.changge_gaozhong_start).setOnClickListener(this);
		findViewById(R.id.changge_gaozhong_end).setOnClickListener(this);
		findViewById(R.id.changge_gaozhong_class).setOnClickListener(this);
		findViewById(R.id.changge_gaozhong_banzhang).setOnClickListener(this);
		findViewById(R.id.changge_gaozhong_teacher).setOnClickListener(this);
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.myinfo, menu);
		return true;
	}

	/**
	 * Pads to two digits when i / 10 is 0: 3 gives "03", while 12 gives "12" and is left as it is.
	 */
	private   String   get2Number(int i){
		
		return i/10==0?"0"+i:i+"";
		
	}
	/**
	 * Maps the label "男" to 1 and every other label to 2; a null label throws
	 * NullPointerException.
	 */
	private int StringtoInt(String sex){
		if(sex.equals("男"))
		return 1;
		else
		return 2;
		
	}
	
	private boolean IFOPEN	=  true;  //标记是否可以返回
	/**
	 * Both choices first call destorypic to clear the previous preview state, then start the
	 * camera or the gallery; the result comes back in onActivityResult under PHOTOHRAPH or
	 * PHOTORESOULT.
	 */
	public  void  select(){
		new AlertDialog.Builder(this).setTitle("消息").setMessage("请选择照片来源!")
		.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				destorypic();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// No output Uri is given, so the camera app returns only a small thumbnail Bitmap
				// in the "data" extra.
				startActivityForResult(intent, PHOTOHRAPH);
				
			}
		}).setNegativeButton("相册", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				destorypic();
				// Picks from external media images; the result Uri is turned into a file path
				// through the MediaStore DATA column.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  IMAGE_UNSPECIFIED);
				
				startActivityForResult(intent, PHOTORESOULT);
			}
		}).show();
	}
	/**
	 * When a photo is held, it is recycled and nulled; path is reset whenever either photo or
	 * imageView is present.
	 */
	private void destorypic(){
		//回收
		if(photo!=null&&!photo.isRecycled()){
			photo.recycle();
			photo = null;
			imageView.setImageResource(R.drawable.detail_pic_loading);
			path=null;
		}
		if(imageView!=null){
			imageView.setImageResource(R.drawable.detail_pic_loading);
			path=null;
		}
	}
	
	
	
	
	   /**
	    * Holds the camera thumbnail between decoding it and scaling it.
	    */
	   private Bitmap photo = null;
		/**
		 * The file most recently handed to startPhotoZoom, from either the camera or the gallery.
		 */
		private File files;
		ImageView imageView = null;
		private String path = null;
		/**
		 * Scaled copy of the camera thumbnail; the finally block of the camera branch recycles it.
		 */
		private Bitmap resizedBitmap = null;
	   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // This tests the result code and not the request code, so any activity that returns
		   // code 20 triggers the toast and the reload.
		   if(20==resultCode){
			   if(data!=null&&StringUtils.isNotBlank(data.getStringExtra("msg"))){   
				   Toast.makeText(this, data.getStringExtra("msg"), Toast.LENGTH_SHORT).show();   
			   }
			   new getdataTysk().execute(new HashMap<String, Object>());
			  
		   }
	        if (resultCode != NONE) {
	        	
	            if (requestCode == PHOTOHRAPH) {
	            	// Recycles the bitmap from any earlier capture before replacing it.
	            	if(photo!=null&&!photo.isRecycled()){
	    				photo.recycle();
	    				photo=null;
	    			}
	              Bundle bundle = data.getExtras();
	              photo = (Bitmap) bundle.get("data");  //bundle中为Bitmap类型
	              int width = photo.getWidth();
	              int height = photo.getHeight();
	              // The target is 320x240 for landscape and 240x320 for portrait, and each axis is
	              // scaled on its own; a 200x100 thumbnail gets factors 1.6 and 2.4 and is
	              // stretched to 320x240.
	              int newWidth = 320;
	              int newHeight = 240;
	              if (height > width) { // 如果高大于宽，进行交换
	            	  newWidth = 240;
	            	  newHeight = 320;
	              } 
	              float scaleWidth = ((float) newWidth) / width;
	              float scaleHeight = ((float) newHeight) / height;
	              Matrix matrix = new Matrix(); //进行压缩、旋转、平移都是基于Matrix的
	              matrix.postScale(scaleWidth, scaleHeight);
	              resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height,
	            		  matrix, true);
	              
	              // createBitmap can return the source object itself when no real transform is
	              // needed, so the source is recycled only if it is a different object.
	              if(photo!=null&&photo!=resizedBitmap&&!photo.isRecycled()){
	    				photo.recycle();
	    				photo=null;
	    			}
	              
	              ByteArrayOutputStream baos = null;  
				  BufferedOutputStream bos = null;  
				  FileOutputStream fos = null;
				  try {  
				         baos = new ByteArrayOutputStream();  
				         // Quality 100 JPEG; the whole image is buffered in memory before it is
				         // written to disk.
				         resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);                            
				         byte[] bytes = baos.toByteArray(); 				         
				         String saveDir = Environment.getExternalStorageDirectory() + "/zqc";
						 File  dir= new File(saveDir);	 
						 if (!dir.exists()) {
						    dir.mkdir(); // 建立文件夹
						  }	
						 // The name is "/zqc" plus a yyyyMMddHHmmss timestamp, so two captures in
						 // the same second map to the same file and the delete below replaces the
						 // older one.
						 ImageName = "/" + "zqc" + getStringToday() + ".jpg";
						 File file = new File(saveDir, ImageName);   // 存储的原型
						  // Deleting first and then creating guarantees an empty file before the
						  // bytes are written.
						  file.delete();
						  if (!file.exists()) {
						     file.createNewFile(); // 建立这个文件
						   }								
						 fos = new FileOutputStream(file);  
				         bos = new BufferedOutputStream(fos);  
				         bos.write(bytes);  
				         path = file.getPath();	
				         files = file;
				         // Starts the crop with request 2, whose result goes to getImageToView;
				         // the finally block still closes the streams and recycles resizedBitmap
				         // afterwards.
				         startPhotoZoom( Uri.fromFile(files) );   //使用拍照时，必须进入这里  图片得到处理
				   
				} catch (IOException e) {  
				     e.printStackTrace();  
				} finally {  
				     try {  
				           if (baos != null) {  
				                 baos.close();  
				           }  
				           if (bos != null) {  
				                 bos.close();  
				           }  
				           if (fos != null) {  
				                 fos.close();  
				              }  
				         if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
				        	 resizedBitmap.recycle();
				        	 resizedBitmap = null;
				        	 System.gc();
				         }

				  } catch (Exception e) {  
				       e.printStackTrace();  
				      }  
				} 				              
	              
	            }
	            if (requestCode == PHOTORESOULT) {
	            	// The query reads only the DATA column, which holds a file system path, from
	            	// the picked content Uri.
	            	Uri uri = data.getData();  
	                  String[] pojo = { MediaStore.Images.Media.DATA };  
	                  cursor = managedQuery(uri, pojo, null, null, null);  
	                  try{
		           		   if (cursor != null) {  
		           		    ContentResolver cr = this.getContentResolver();  
		           		      int coulunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
		           		      cursor.moveToFirst();   
		           		    path = cursor.getString(coulunm_index);
		           		    // Only paths ending in "jpg" or "png" go on; for example ".jpeg" or
		           		    // ".gif" picks do nothing.
		           		    if(path.endsWith("jpg") || path.endsWith("png")){//是图片
		           		    	
		           		    	// checkfiles may return a rotated or downsampled copy under the
		           		    	// zqc folder, or the original path.
		           		    	path = checkfiles(path);
		           		    	files = new File(path);
		           		    	startPhotoZoom( Uri.fromFile(files) );   //裁剪图片
		           		    }
		           		  }  
	           		   
	                  }catch(Exception e){
	           		 e.printStackTrace();
	           	    } 
	            }
	            // Request 2 is the crop started by startPhotoZoom; the cropped bitmap in its
	            // extras is saved and uploaded.
	            if(requestCode==2&&data!=null){
	            	getImageToView(data);//这里进行上传
	               
	            	
	            }
	            super.onActivityResult(requestCode, resultCode, data);
        }    
	   }
	    /**
	     * Shows the shared dialog, uploads the file on a new thread, and posts a map that may hold
	     * "status" and "big" to mUIHandler as what 1; mUIHandler dismisses the dialog.
	     */
	    public void LodateFile( final File file ){  
	    	dialog.setMessage("正在上传图片");
	    	
	    	dialog.show();
	    	
	    	 new Thread(new Runnable() {  
	             public void run() { 
	            	 // new Handler() below needs a Looper on this thread, and without prepare() it
	            	 // would throw a RuntimeException.
	            	 Looper.prepare();
	            	 AppData appState=(AppData) getApplicationContext();
	            	 String urlStr = GetRealURL.getRealUrl(appState, 86);
	            	 String mid = appState.getUid();
	            	 Message msg = Message.obtain();
	            	 // Blocking upload on the worker thread; a blank reply leaves maps empty, and
	            	 // the handler reports that as a failure.
	            	 String result = PostUtil.uploadFile(file,urlStr);
	            	 
	            	 Log.d("dev.trace", "====all data is " + result);
	            	 
	            	 String status = "";
	         		 String big = "";
	         		 HashMap<String, String> maps = new HashMap<String, String>();
	         		
	         		 if (StringUtils.isNotBlank(result)) {
	         			try {
	         				
	         				// Copies only the "status" and "big" fields; a reply that is not JSON
	         				// is logged and also leaves maps empty.
	         				JSONObject datas = new JSONObject(result);
	         				if (datas.has("status")) {
	         					status = datas.getString("status");
	         					maps.put("status", status);
	         				}
	         				if (datas.has("big")) {
	         					big = datas.getString("big");
	         					maps.put("big", big);
	         				}
	         			} catch (JSONException e) {
	         				Log.e("dev.trace", "Myinfo :" + e.toString(), e);
	         			}
	         		}
	         		// The message comes from mUIHandler, which is created on the UI thread as a
	         		// field initializer, so handleMessage runs on the main thread and may touch
	         		// views and Toasts.
	         		msg = mUIHandler.obtainMessage(1);
	         		
	         		msg.obj = maps;
	         		msg.sendToTarget();
	         		// Looper.loop() processes this worker thread's pending messages, then the
	         		// posted quit ends the loop and the thread.
	         		new Handler().post(new Runnable() {
	         			public void run() {
	         				Looper.myLooper().quit();
	         			}
	         		});
	         		Looper.loop();
	             }
	    	 }).start();
	    }  
	    /**
	     * Receives upload results from LodateFile's worker thread as what 1, shows success or
	     * failure, and on success starts a fresh profile load.
	     */
	    private Handler mUIHandler = new Handler() {

	     		@Override
	     		public void handleMessage(Message msg) {
	     			HashMap<String, String> maps = null;
	     			String status="";
	     			switch (msg.what) {
	     			case 1:
	     				if (msg.obj != null) {
	     					maps = (HashMap<String, String>) msg.obj;
	     					if (maps != null && !maps.isEmpty() ) {
	     						status=maps.get("status");
	     						
	     						// Success requires the trimmed status to be exactly "1"; any other
	     						// value shows the failure toast.
	     						if(status.trim().equals("1")){
	     							Toast.makeText(
		     								Myinfo.this,
		     								"上传头像成功", Toast.LENGTH_LONG)
		     								.show();
	     							
	     							
	     							
	     						   //需要对先前头像进行删除同时对录入新头像
	     							 BitmapManager   bt=new BitmapManager();
	     							 // Passes the previous avatar URL to
	     							 // BitmapManager.deleteBitmap, then broadcasts type "icon" and
	     							 // reloads, and that reload calls loadBitmap with the new
	     							 // avatar URL.
	     							 bt.deleteBitmap(m_head_icon, Myinfo.this);
	     							 sentBraodcast("icon");
	     							 new  getdataTysk().execute(new HashMap<String, Object>());
	     						}else{
	     							Toast.makeText(
			     								Myinfo.this,
			     								"上传头像失败", Toast.LENGTH_LONG)
			     								.show();
		     						
	     						}


	     					} else {
	     						Toast.makeText(
	     								Myinfo.this,
	     								"上传头像失败", Toast.LENGTH_LONG)
	     								.show();
	     					}
	     				}

	     				// Dismissed for every what 1 message, whether the upload succeeded or
	     				// failed.
	     				if (dialog != null && dialog.isShowing()) {
	     					dialog.dismiss();
	     				}
	     				break;
	     			}

	     		}

	     	};

      /**
       * Returns a 14-digit yyyyMMddHHmmss string with one-second resolution, used to make image
       * file names unique.
       */
      public  static    String  getStringToday() {  
	         Date  currentTime = new Date();  
	         SimpleDateFormat  formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 
	         String  dateString =formatter.format (currentTime);  
	              return    dateString ;
	     }
	  /**
	   * Uses the one-argument URLEncoder.encode, which relies on the platform default charset;
	   * spaces become "+".
	   */
	  public  static     String stringencode(String string){
		   
		     String result = URLEncoder.encode(string);
			 return result;
		   
	   }
	/**
	  *自定义广播
	  *@param name
	  */
	  private void sentBraodcast(String  name){
		
			// Sends a broadcast with the action "zqc.zju.myinfo" and the changed item's name in
			// the "type" extra.
			Intent intent=new Intent("zqc.zju.myinfo");
			intent.putExtra("type",name);
			sendBroadcast(intent);
		 
	 }
	   
	  
	  
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back finishes the activity, and the event is still passed to super afterwards.
	        if(keyCode==KeyEvent.KEYCODE_BACK){
	              finish();
	        }
	        return super.onKeyDown(keyCode, event);
	}
              
		/**
		 * Loads the profile: onPreExecute shows the dialog, doInBackground posts the same
		 * "&mid=..&user_id=.." to two endpoints and builds a map keyed "0" to "38", and
		 * onPostExecute copies that map into the views.
		 */
		class getdataTysk extends AsyncTask<HashMap<String, Object>, android.R.integer, HashMap<String, Object>> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}

			@Override
			protected HashMap<String, Object> doInBackground(
					HashMap<String, Object>... params) {

				HashMap<String, Object> data = new HashMap<String, Object>();

				try {
					AppData appState = (AppData) getApplicationContext();
					String paramString = "";

					// Two endpoints from GetRealURL: url01 returns the profile and url02 returns
					// credit and level.
					String url01 = GetRealURL.getRealUrl(appState, 21);
					String url02 = GetRealURL.getRealUrl(appState, 83);
					String mid = appState.getUid();
					
					paramString = "&mid=" + mid
							 + "&user_id=" + mid;
					
					String resultBasic = PostUtil.sendPost(url01, paramString);
					String result02 = PostUtil.sendPost(url02, paramString);
					
					if (StringUtils.isNotBlank(resultBasic)) {
						try {
							JSONObject people = new JSONObject(resultBasic);
							
							
							// "profile" holds a nested JSON object, and each field inside it is
							// itself an object whose text is under "value".
							JSONObject test=new JSONObject(people.getString("profile"));
							
							// Each profile field that is missing is stored as "", so onPostExecute
							// can call toString() on keys "0" to "4" and "15" to "38" without a
							// null.
							if(test.has("age")){
								JSONObject age = new JSONObject(test.getString("age"));
								data.put("0", age.getString("value"));					
							}else
								data.put("0", "");
							
							if(test.has("birthday")){
								JSONObject birday = new JSONObject(test.getString("birthday"));
								data.put("1", birday.getString("value"));					
							}else
								data.put("1","");
							if(test.has("birthplace")){
								JSONObject birplace = new JSONObject(test.getString("birthplace"));
								data.put("2", birplace.getString("value"));					
							}else
								data.put("2","");
							
							if(test.has("bloodtype")){
								JSONObject blood = new JSONObject(test.getString("bloodtype"));
								data.put("3", blood.getString("value"));					
							}else
								data.put("3","");
							if(test.has("constellatory")){
								JSONObject xingzuo = new JSONObject(test.getString("constellatory"));
								data.put("4", xingzuo.getString("value"));					
							}else
								data.put("4","");
							if(test.has("xschool")){
								JSONObject xiaoxue = new JSONObject(test.getString("xschool"));
								// get() rather than getString() keeps the value's JSON type;
								// onPostExecute turns it into text with toString().
								data.put("15", xiaoxue.get("value"));					
							}else
								data.put("15","");
							
							
							if(test.has("yschool")){
								JSONObject chuzhong = new JSONObject(test.getString("yschool"));
								data.put("16", chuzhong.get("value"));					
							}else
								data.put("16","");
							
							if(test.has("zschool")){
								JSONObject gaozhong = new JSONObject(test.getString("zschool"));
								data.put("17", gaozhong.get("value"));					
							}else
								data.put("17","");
							
							// Keys "18" to "20" go to the native language, foreign language and
							// dialect rows; lan_foreign is "19" and lan_dialect is "20", which
							// matches the views they fill.
							if(test.has("lan")){
								JSONObject item = new JSONObject(test.getString("lan"));
								data.put("18", item.get("value"));					
							}else
								data.put("18","");
							
							if(test.has("lan_dialect")){
								JSONObject item = new JSONObject(test.getString("lan_dialect"));
								data.put("20", item.get("value"));					
							}else
								data.put("20","");
							
							if(test.has("lan_foreign")){
								JSONObject item = new JSONObject(test.getString("lan_foreign"));
								data.put("19", item.get("value"));					
							}else
								data.put("19","");
							
							// "21" marry, "22" party and "23" political_status fill the marriage,
							// party and political rows.
							if(test.has("marry")){
								JSONObject item = new JSONObject(test.getString("marry"));
								data.put("21", item.get("value"));					
							}else
								data.put("21","");
							
							if(test.has("party")){
								JSONObject item = new JSONObject(test.getString("party"));
								data.put("22", item.get("value"));					
							}else
								data.put("22","");
							if(test.has("political_status")){
								JSONObject item = new JSONObject(test.getString("political_status"));
								data.put("23", item.get("value"));					
							}else
								data.put("23","");
						
							// The xsd_10 to xsd_50 fields map to "24" to "28", which onPostExecute
							// shows as the primary school start, end, class, banzhang and teacher
							// rows, in that order.
							if(test.has("xsd_10")){
								JSONObject item = new JSONObject(test.getString("xsd_10"));
								data.put("24", item.get("value"));					
							}else
								data.put("24","");
							
							if(test.has("xsd_20")){
								JSONObject item = new JSONObject(test.getString("xsd_20"));
								data.put("25", item.get("value"));					
							}else
								data.put("25","");
							if(test.has("xsd_30")){
								JSONObject item = new JSONObject(test.getString("xsd_30"));
								data.put("26", item.get("value"));					
							}else
								data.put("26","");
							
							if(test.has("xsd_40")){
								JSONObject item = new JSONObject(test.getString("xsd_40"));
								data.put("27", item.get("value"));					
							}else
								data.put("27","");
							if(test.has("xsd_50")){
								JSONObject item = new JSONObject(test.getString("xsd_50"));
								data.put("28", item.get("value"));					
							}else
								data.put("28","");
							// The ysd_10 to ysd_50 fields map to "29" to "33", the same five rows
							// for the junior school.
							if(test.has("ysd_10")){
								JSONObject item = new JSONObject(test.getString("ysd_10"));
								data.put("29", item.get("value"));					
							}else
								data.put("29","");
							if(test.has("ysd_20")){
								JSONObject item = new JSONObject(test.getString("ysd_20"));
								data.put("30", item.get("value"));					
							}else
								data.put("30","");
							if(test.has("ysd_30")){
								JSONObject item = new JSONObject(test.getString("ysd_30"));
								data.put("31", item.get("value"));					
							}else
								data.put("31","");
							if(test.has("ysd_40")){
								JSONObject item = new JSONObject(test.getString("ysd_40"));
								data.put("32", item.get("value"));					
							}else
								data.put("32","");
							if(test.has("ysd_50")){
								JSONObject item = new JSONObject(test.getString("ysd_50"));
								data.put("33", item.get("value"));					
							}else
								data.put("33","");
							// The zsd_10 to zsd_50 fields map to "34" to "38", the same five rows
							// for the senior school.
							if(test.has("zsd_10")){
								JSONObject item = new JSONObject(test.getString("zsd_10"));
								data.put("34", item.get("value"));					
							}else
								data.put("34","");
							if(test.has("zsd_20")){
								JSONObject item = new JSONObject(test.getString("zsd_20"));
								data.put("35", item.get("value"));					
							}else
								data.put("35","");
							if(test.has("zsd_30")){
								JSONObject item = new JSONObject(test.getString("zsd_30"));
								data.put("36", item.get("value"));					
							}else
								data.put("36","");
							if(test.has("zsd_40")){
								JSONObject item = new JSONObject(test.getString("zsd_40"));
								data.put("37", item.get("value"));					
							}else
								data.put("37","");
							if(test.has("zsd_50")){
								JSONObject item = new JSONObject(test.getString("zsd_50"));
								data.put("38", item.get("value"));					
							}else
								data.put("38","");
							
							
							
														
							// getString throws when "avatar_big" is missing, and the catch below
							// then skips keys "5" to "13".
							String head_icon = people.getString("avatar_big");
							Log.d("dev.trace", "*********************** m_head_icon is "
									+ head_icon);
							if (head_icon != null) {
								m_head_icon = head_icon;
							}
							// Keys "5" to "10" and "13" come from the top level of the reply and
							// not from "profile", so they are put only if every lookup before them
							// succeeded.
							data.put("5", people.getString("uname"));
							data.put("6", people.getString("sex").toString());
							data.put("7", people.getString("location"));
							data.put("8", people.getString("intro"));
							data.put("9", head_icon );
							data.put("10", people.getString("login"));
							data.put("13", people.get("signature") );

							
							

						} catch (JSONException e) {
							Log.e("dev.trace", "Myinfo :" + e.toString());
							e.printStackTrace();
						}
					}
					
			
		
					
					
					if (StringUtils.isNotBlank(result02)) {
						try {
							JSONObject user_info = new JSONObject(result02);
							// "credit" holds experience and score objects, each with a "value";
							// "level" has a "name"; these give keys "11", "12" and "14".
							JSONObject user_info01 = new JSONObject(user_info.getString("credit"));
							JSONObject experience = new JSONObject(user_info01.getString("experience"));
							JSONObject score_ = new JSONObject(user_info01.getString("score"));
							JSONObject levelname=new JSONObject(user_info.getString("level"));
							data.put("11",experience.getString("value"));
							data.put("12",score_.getString("value"));
							data.put("14", levelname.getString("name"));
							
						} catch (JSONException e) {
							Log.e("dev.trace", "Myinfo :" + e.toString(), e);
						}
					}
					
					
							
				} catch (Exception e) {
					Log.e("dev.trace", "Myinfo :" + e.toString(), e);
				}
				// data is created at the start of the method and never reassigned, so a map,
				// possibly empty, is always returned.
				if (data != null) {
					
				Log.i("dev.trace", "data size is :" + data.size());
				
				}

				return data;
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {

				// The dialog is dismissed before the views are filled, so it closes even when a
				// key is missing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				
				try {
				    // A missing key makes toString() throw; the catch logs it and skips every
				    // later setText, so the order of these lines decides which rows still update.
				    // For example, if the credit request failed, key "14" at the level line throws
				    // and rows "15" to "38" stay unchanged.
				    myInfo_age.setText(result.get("0").toString());
					myInfo_birthday.setText(result.get("1").toString());
					myInfo_blood.setText(result.get("3").toString());
					myInfo_home.setText(result.get("2").toString());
					myInfo_xingzuo.setText(result.get("4").toString());
					myInfo_uname.setText(result.get("5").toString());
					my_name=result.get("5").toString();  //记录二维码信息
					myinfo_myuname.setText(result.get("5").toString());
					myInfo_Sex.setText(result.get("6").toString());
					my_sex=result.get("6").toString();
					myInfo_Location.setText(result.get("7").toString());
					my_local=result.get("7").toString();
					// The signature row is replaced only by a non-blank value, so an empty
					// signature keeps the layout's own text.
					if(StringUtils.isNotBlank(result.get("13").toString()))
					myinfo_intro.setText(result.get("13").toString());
					myinfo_jianjie.setText(result.get("8").toString());
					my_icon = (String) result.get("9");
					BitmapManager  bt=new BitmapManager();
					// Loads the avatar URL from key "9" into the head ImageView through
					// BitmapManager.
					bt.loadBitmap((String) result.get("9"), myinfo_head,8);
					myinfo_email.setText(result.get("10").toString());
					myinfo_levelname.setText("用户等级: "+result.get("14").toString());
					// Keys "11" and "12" are joined into the text rather than calling toString(),
					// so missing values show as "null" instead of throwing.
					myinfo_exp.setText("经  验： "+result.get("11")+"点");
					myinfo_YB.setText("小丫币： "+result.get("12")+"个");
					myinfo_xiaoxue.setText(result.get("15").toString());
					myinfo_chuzhong.setText(result.get("16").toString());
					myinfo_gaozhong.setText(result.get("17").toString());
					myinfo_muyu.setText(result.get("18").toString());
					myinfo_waiyu.setText(result.get("19").toString());
					myinfo_fangyan.setText(result.get("20").toString());
					myinfo_hunyin.setText(result.get("21").toString());
					myinfo_dangpai.setText(result.get("22").toString());
					myinfo_zhengzhi.setText(result.get("23").toString());
					myinfo_xiaoxue_start.setText(result.get("24").toString());
					myinfo_xiaoxue_end.setText(result.get("25").toString());
					myinfo_xiaoxue_class.setText(result.get("26").toString());
					myinfo_xiaoxue_banzhang.setText(result.get("27").toString());
					myinfo_xiaoxue_teacher.setText(result.get("28").toString());
					
					myinfo_chuzhong_start.setText(result.get("29").toString());
					myinfo_chuzhong_end.setText(result.get("30").toString());
					myinfo_chuzhong_class.setText(result.get("31").toString());
					myinfo_chuzhong_banzhang.setText(result.get("32").toString());
					myinfo_chuzhong_teacher.setText(result.get("33").toString());
					
					myinfo_gaozhong_start.setText(result.get("34").toString());
					myinfo_gaozhong_end.setText(result.get("35").toString());
					myinfo_gaozhong_class.setText(result.get("36").toString());
					myinfo_gaozhong_banzhang.setText(result.get("37").toString());
					myinfo_gaozhong_teacher.setText(result.get("38").toString());
					
					
				
				} catch (Exception e) {
					Log.e("dev.trace", "Myinfo :" + e.toString(), e);
					e.printStackTrace();
				}

			}

		}

		          
		                /**
		                 * Posts the chosen sex as 1 or 2, ignores the reply, and reloads the
		                 * profile on the UI thread.
		                 */
		                class sendSexTsk  extends AsyncTask<String, android.R.integer, String> {    
 
		                   @Override  
		                   protected String doInBackground(String... parmas) {  
		                	   String url_=GetRealURL.getRealUrl(appState, 87);
		                	   String param="&mid="+mid+"&sex="+StringtoInt(parmas[0]);
		                	   // The reply from sendPost2 is discarded, so a failed update is seen
		                	   // only as an unchanged row after the reload.
		                	   PostUtil.sendPost2(url_, param);
		                       return "";  
		                   }  
		                   @Override  
		                   protected void onPostExecute(String result) {  
		                       new  getdataTysk().execute(new HashMap<String, Object>());
		                   }  
		        }
		                class sendBloodTsk  extends AsyncTask<String, android.R.integer, String> {    
		                	
		                	@Override  
		                	protected String doInBackground(String... parmas) {  
		                		// Sends the blood type as "&mid=<uid>&bloodtype=<letter>"; the
		                		// reload in onPostExecute runs whether or not the post succeeded.
		                		String url_=GetRealURL.getRealUrl(appState, 88);
		                		String param="&mid="+mid+"&bloodtype="+parmas[0];
		                		PostUtil.sendPost2(url_, param);
		                		return "";  
		                	}  
		                	@Override  
		                	protected void onPostExecute(String result) {  
		                		new  getdataTysk().execute(new HashMap<String, Object>());
		                	}  
		                }
		                
		                /**
		                 * Expects a complete, already encoded query string built in the
		                 * constellation dialog.
		                 */
		                class sendXingzuoTsk  extends AsyncTask<String, android.R.integer, String> {    
		                	
		                	@Override  
		                	protected String doInBackground(String... parmas) {  
		                		String url_=GetRealURL.getRealUrl(appState, 88);
		                		PostUtil.sendPost2(url_, parmas[0]);
		                		return "";  
		                	}  
		                	@Override  
		                	protected void onPostExecute(String result) {  
		                		new  getdataTysk().execute(new HashMap<String, Object>());
		                	}  
		                }
		                
		                /**
		                 * Sends a generic field whose name is read from mparams when the task
		                 * runs; the marriage dialog sets it to "marry" before the task starts.
		                 */
		                class sendMyinfomTsk  extends AsyncTask<String, android.R.integer, String> {    
		 
		                   @Override  
		                   protected String doInBackground(String... parmas) {  
		                	   String url_=GetRealURL.getRealUrl(appState, 88);
		                	   // For example, "已婚" is encoded by the caller and sent as
		                	   // "&mid=<uid>&marry=%E5%B7%B2%E5%A9%9A".
		                	   String param="&mid="+mid+"&"+mparams+"="+parmas[0];
		                	   PostUtil.sendPost2(url_, param);
		                	  
		                       return "";  
		                   }  
		                   @Override  
		                   protected void onPostExecute(String result) {  
		                       new  getdataTysk().execute(new HashMap<String, Object>());
		                   }  
		        }
		                
		             /**
		              * Posts the complete "&mid=..&birthday=YYYY-MM-DD" string built in the
		              * birthday picker, then reloads.
		              */
		             class sendBirthdayTsk  extends AsyncTask<String, android.R.integer, String> {    
				 
				        @Override  
				        protected String doInBackground(String... parmas) {  
				        	String url_=GetRealURL.getRealUrl(appState, 88);
				        	PostUtil.sendPost2(url_, parmas[0]);
				        return "";  
				        }  
				        @Override  
				        protected void onPostExecute(String result) {  
				           new  getdataTysk().execute(new HashMap<String, Object>());
				        }  
			}
		                
		                 /**
		                  * Name of the field that sendMyinfomTsk sends; it is written only by the
		                  * marriage row.
		                  */
		                 private String mparams = "";
		                 
						/**
						 * Each text row opens EditInfo_school with its current text and a "type"
						 * from 4 to 23 that equals its request code; those request codes have no
						 * branch in onActivityResult, so the screen reloads only if the editor
						 * returns result code 20.
						 */
						@Override
						public void onClick(View view) {
			
				          switch(view.getId()){
				          case R.id.changge_muyu:
				        	  Intent intent =new Intent(Myinfo. this,EditInfo_school.class);
				        	  intent.putExtra("contentStr", myinfo_muyu.getText());
				        	  intent.putExtra("type", "4");
				     		  startActivityForResult(intent, 4);	
				        	  break;
				          case R.id.changge_waiyu:
				        	  Intent waiyu =new Intent(Myinfo. this,EditInfo_school.class);
				        	  waiyu.putExtra("contentStr", myinfo_waiyu.getText());
				        	  waiyu.putExtra("type", "5");
				     		  startActivityForResult(waiyu, 5);	
				        	  break;
				          case R.id.changge_fangyan:
				        	  Intent fangyan =new Intent(Myinfo. this,EditInfo_school.class);
				        	  fangyan.putExtra("contentStr", myinfo_fangyan.getText());
				        	  fangyan.putExtra("type", "6");
				     		  startActivityForResult(fangyan, 6);	
				        	  break;
				          case R.id.changge_hunyin:
				        	  // mparams is set before the dialog is shown, so the task that starts
				        	  // from the choice sends the field named "marry".
				        	  final String[] marrayItems = { "已婚", "未婚"};
				          	  mparams = "marry";
				          	AlertDialog.Builder builder = new AlertDialog.Builder(
				          			Myinfo.this);
				          	builder.setTitle("婚姻状况");
				          	builder.setItems(marrayItems, new DialogInterface.OnClickListener() {
				          		public void onClick(DialogInterface dialog,
				          				int which) {
				          				new  sendMyinfomTsk().execute(stringencode(marrayItems[which]));
				          				
				          		}
				          	});
				          	builder.create().show();
				        	  break;
				          case R.id.changge_dangpai:
				        	  Intent party =new Intent(Myinfo. this,EditInfo_school.class);
				        	  party.putExtra("contentStr", myinfo_dangpai.getText());
				        	  party.putExtra("type", "7");
				        	  startActivityForResult(party, 7);	
				        	  break;
				          case R.id.changge_zhengzhi:
				        	  Intent zhengzhi =new Intent(Myinfo. this,EditInfo_school.class);
				        	  zhengzhi.putExtra("contentStr", myinfo_zhengzhi.getText());
				        	  zhengzhi.putExtra("type", "8");
				        	  startActivityForResult(zhengzhi, 8);	
				        	  break;
				          case R.id.changge_xiaoxue_start:
				        	  Intent xiao_start =new Intent(Myinfo. this,EditInfo_school.class);
				        	  xiao_start.putExtra("contentStr", myinfo_xiaoxue_start.getText());
				        	  xiao_start.putExtra("type", "9");
				        	  startActivityForResult(xiao_start, 9);	
				        	  break;
				          case R.id.changge_xiaoxue_end:
				        	  Intent xiao_end =new Intent(Myinfo. this,EditInfo_school.class);
				        	  xiao_end.putExtra("contentStr", myinfo_xiaoxue_end.getText());
				        	  xiao_end.putExtra("type", "10");
				        	  startActivityForResult(xiao_end, 10);	
				        	  break;
				          case R.id.changge_xiaoxue_class:
				        	  Intent xiao_class =new Intent(Myinfo. this,EditInfo_school.class);
				        	  xiao_class.putExtra("contentStr", myinfo_xiaoxue_class.getText());
				        	  xiao_class.putExtra("type", "11");
				        	  startActivityForResult(xiao_class, 11);	
				        	  break;
				          case R.id.changge_xiaoxue_banzhang:
				        	  Intent xiao_banzhang =new Intent(Myinfo. this,EditInfo_school.class);
				        	  xiao_banzhang.putExtra("contentStr", myinfo_xiaoxue_banzhang.getText());
				        	  xiao_banzhang.putExtra("type", "12");
				        	  startActivityForResult(xiao_banzhang, 12);	
				        	  break;
				          case R.id.changge_xiaoxue_teacher:
				        	  Intent xiao_teacher =new Intent(Myinfo. this,EditInfo_school.class);
				        	  xiao_teacher.putExtra("contentStr", myinfo_xiaoxue_teacher.getText());
				        	  xiao_teacher.putExtra("type", "13");
				        	  startActivityForResult(xiao_teacher, 13);	
				        	  break;
				         
				          case R.id.changge_chuzhong_start:
				        	  Intent chu_start =new Intent(Myinfo. this,EditInfo_school.class);
				        	  chu_start.putExtra("contentStr", myinfo_chuzhong_start.getText());
				        	  chu_start.putExtra("type", "14");
				        	  startActivityForResult(chu_start, 14);	
				        	  break;
				          case R.id.changge_chuzhong_end:
				        	  Intent chu_end =new Intent(Myinfo. this,EditInfo_school.class);
				        	  chu_end.putExtra("contentStr", myinfo_chuzhong_end.getText());
				        	  chu_end.putExtra("type", "15");
				        	  startActivityForResult(chu_end, 15);	
				        	  break;
				          case R.id.changge_chuzhong_class:
				        	  Intent chu_class =new Intent(Myinfo. this,EditInfo_school.class);
				        	  chu_class.putExtra("contentStr", myinfo_chuzhong_class.getText());
				        	  chu_class.putExtra("type", "16");
				        	  startActivityForResult(chu_class, 16);	
				        	  break;
				          case R.id.changge_chuzhong_banzhang:
				        	  Intent chu_banzhang =new Intent(Myinfo. this,EditInfo_school.class);
				        	  chu_banzhang.putExtra("contentStr", myinfo_chuzhong_banzhang.getText());
				        	  chu_banzhang.putExtra("type", "17");
				        	  startActivityForResult(chu_banzhang, 17);	
				        	  break;
				          case R.id.changge_chuzhong_teacher:
				        	  Intent chu_teacher =new Intent(Myinfo. this,EditInfo_school.class);
				        	  chu_teacher.putExtra("contentStr", myinfo_chuzhong_teacher.getText());
				        	  chu_teacher.putExtra("type", "18");
				        	  startActivityForResult(chu_teacher, 18);	
				        	  break;
				         
				         
				          case R.id.changge_gaozhong_start:
				        	  Intent gao_start =new Intent(Myinfo. this,EditInfo_school.class);
				        	  gao_start.putExtra("contentStr", myinfo_gaozhong_start.getText());
				        	  gao_start.putExtra("type", "19");
				        	  startActivityForResult(gao_start, 19);	
				        	  break;
				          case R.id.changge_gaozhong_end:
				        	  Intent gao_end =new Intent(Myinfo. this,EditInfo_school.class);
				        	  gao_end.putExtra("contentStr", myinfo_gaozhong_end.getText());
				        	  gao_end.putExtra("type", "20");
				        	  startActivityForResult(gao_end, 20);	
				        	  break;
				          case R.id.changge_gaozhong_class:
				        	  Intent gao_class =new Intent(Myinfo. this,EditInfo_school.class);
				        	  gao_class.putExtra("contentStr", myinfo_gaozhong_class.getText());
				        	  gao_class.putExtra("type", "21");
				        	  startActivityForResult(gao_class, 21);	
				        	  break;
				          case R.id.changge_gaozhong_banzhang:
				        	  Intent gao_banzhang =new Intent(Myinfo. this,EditInfo_school.class);
				        	  gao_banzhang.putExtra("contentStr", myinfo_gaozhong_banzhang.getText());
				        	  gao_banzhang.putExtra("type", "22");
				        	  startActivityForResult(gao_banzhang, 22);	
				        	  break;
				          case R.id.changge_gaozhong_teacher:
				        	  Intent gao_teacher =new Intent(Myinfo. this,EditInfo_school.class);
				        	  gao_teacher.putExtra("contentStr", myinfo_gaozhong_teacher.getText());
				        	  gao_teacher.putExtra("type", "23");
				        	  startActivityForResult(gao_teacher, 23);	
				        	  break;
				        	  default:
				        		  break;
				          }
						}
		                
		        /**
		         * Reads the EXIF orientation. For a rotated photo it decodes a downsampled copy,
		         * rotates it upright and writes a JPEG under the zqc folder. For an upright photo
		         * it writes a new copy only when both axes need downsampling. It returns the new
		         * file's path, or oldPath when nothing was written.
		         */
		        private String  checkfiles(String  oldPath){
		        	ExifInterface  exifInterface=null;
		        	String  path=oldPath;
	    	    		 String filePath = oldPath; //文件路径
	    	                 try {
	    	                         // If the file cannot be read, exifInterface stays null and
	    	                         // the next line throws NullPointerException out of
	    	                         // checkfiles, and the caller's catch in onActivityResult
	    	                         // handles it.
	    	                         exifInterface = new ExifInterface(filePath);
	    	                 } catch (IOException e) {
	    	                         e.printStackTrace();
	    	                 }
	    	                 // -1 is the default when the tag is absent, and any orientation other
	    	                 // than the three rotations leaves degree at 0.
	    	                 int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	    	                 Log.i("dev.trace", "****rotation is " + rotation + "   path"+filePath);
	    	                 int degree = 0;
	    	                 if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
	    	                         degree = 90;
	    	                 } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
	    	                         degree = 180;
	    	                 } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
	    	                         degree = 270;
	    	                 }
	    	                 if (degree != 0) {
	    	                 	Bitmap bm = null;
	    	                         try{
	    	                         	 if(filePath != null){

	    	                         	 	int targetheight = 960; //指定的输出图片大小
	    	                         	 	int targetwidth = 720;

	    	                         		BitmapFactory.Options options = new BitmapFactory.Options();
	    	                         		// The first decode reads only the size and returns no
	    	                         		// bitmap; the stream is opened again for the real
	    	                         		// decode because the first pass uses it up.
	    	                         		options.inJustDecodeBounds = true;
	    	                         		BitmapFactory.decodeStream(this.getContentResolver().openInputStream(Uri.fromFile(new File(filePath))), null, options);
	    	                         		// The sample size is the larger factor, used only when
	    	                         		// both factors exceed 1: 3000x4000 gives ceil(4.17) =
	    	                         		// 5 for both axes, while 1000x800 gives 2 and 1, so it
	    	                         		// is decoded at full size.
	    	                         		int scaleX = (int) Math.ceil(options.outWidth / (float)targetwidth);
	    	                                int scaleY = (int) Math.ceil(options.outHeight / (float)targetheight);
	    	                                // 此处scaleX与scaleY只能同时>1 或<=1才不会导致宽高比发生改变
	    	                                if(scaleX > 1 && scaleY > 1){
	    	                                 	if(scaleX > scaleY ){
	    	                                 		options.inSampleSize = scaleX;
	    	                                 	}else{
	    	                                  		options.inSampleSize = scaleY;
	    	                                    }
	    	                                }
	    	                         		options.inJustDecodeBounds = false;
	    	                         		bm = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(Uri.fromFile(new File(filePath))), null, options);

	    	                         		Log.i("dev.trace", "picW: " + bm.getWidth() + "  picH: " + bm.getHeight());
	    	                         	 }

	    	                        } catch (Exception e) {
	    	                                 e.printStackTrace();
	    	                         }catch(OutOfMemoryError e){
	    	                                 e.printStackTrace();
	    	                                 System.gc();
	    	                           }
	    	                         // If decoding failed or ran out of memory, the unrotated
	    	                         // original path is returned.
	    	                         if (bm == null) {
	    	                                 return path;
	    	                         }
	    	                         Matrix m = new Matrix();
	    	                         // Rotates about the centre; createBitmap sizes the result to
	    	                         // the rotated bounds, so a 90 or 270 degree turn swaps width
	    	                         // and height.
	    	                         m.setRotate(degree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
	    	                         try {
	    	                                 Bitmap bmresult = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	    	                                 if (bmresult != null) {
	    	                                 	bm.recycle();
	    	                                 	ByteArrayOutputStream baos = null;  
	    	                                      BufferedOutputStream bos = null;  
	    	                                      FileOutputStream fos = null;  
	    	                                      try {  
	    	                                             baos = new ByteArrayOutputStream();  
	    	                                             bmresult.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	    	                                                                                     
	    	                                             byte[] bytes = baos.toByteArray(); 				         
	    	                                             String saveDir = Environment.getExternalStorageDirectory() + "/zqc";
	    	                                     		 File  dir= new File(saveDir);	 
	    	                                     		 if (!dir.exists()) {
	    	                                     		    dir.mkdir(); // 建立文件夹
	    	                                     		  }	
	    	                                     		 // The name is "/zqc" plus the timestamp plus the
	    	                                     		 // source file name with its last character removed
	    	                                     		 // plus ".jpg"; for example, "IMG_1.jpg" gives
	    	                                     		 // "/zqc<timestamp>IMG_1.jp.jpg".
	    	                                     		 String  ImageName = "/" + "zqc" + getStringToday() + filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()-1) + ".jpg";
	    	                                     		 File file = new File(saveDir, ImageName);   // 存储的原型
	    	                                     		  file.delete();
	    	                                     		  if (!file.exists()) {
	    	                                     		     file.createNewFile(); // 建立这个文件
	    	                                     		   }								
	    	                                     		 fos = new FileOutputStream(file);  
	    	                                             bos = new BufferedOutputStream(fos);  
	    	                                             bos.write(bytes);  
	    	                                             // path becomes the copy only after the bytes are
	    	                                             // written, and an IOException before this line
	    	                                             // leaves the original path.
	    	                                             path = file.getPath();	                  
	    	                                            if (bmresult != null && !bmresult.isRecycled()) {
	    	                                                bmresult.recycle();
	    	                                            }
	    	                                            System.gc();  
	    	                                    } catch (IOException e) {  
	    	                                         e.printStackTrace();  
	    	                                    } finally {  
	    	                                         try {  
	    	                                               if (baos != null) {  
	    	                                                   baos.close();  
	    	                                               }  
	    	                                               if (bos != null) {  
	    	                                                  bos.close();  
	    	                                                }  
	    	                                               if (fos != null) {  
	    	                                                  fos.close();  
	    	                                               }  
	    	                                        } catch (Exception e) {  
	    	                                           e.printStackTrace();  
	    	                                        }  
	    	                                    }
	    	                                 }
	    	                         } catch (Exception e) {
	    	                                 e.printStackTrace();
	    	                         } catch(OutOfMemoryError e){
	    	                                 e.printStackTrace();
	    	                                 System.gc();
	    	                         }
	    	                 } else {
	    	                	 	// Without rotation, everything below runs only when both scale
	    	                	 	// factors exceed 1; otherwise path keeps the original file.
	    	                	 	if(filePath != null){
	    	                	 		
	    	                	 		int targetheight = 960; //指定的输出图片大小
                                 	int targetwidth = 720;
                                 	try{
	    	                		BitmapFactory.Options options = new BitmapFactory.Options();
	    	                		options.inJustDecodeBounds = true;
	    	                		BitmapFactory.decodeStream(this.getContentResolver().openInputStream(Uri.fromFile(new File(filePath))), null, options);
	    	                		int scaleX = (int) Math.ceil(options.outWidth / (float)targetwidth);
                                    int scaleY = (int) Math.ceil(options.outHeight / (float)targetheight);
                                    // 此处scaleX与scaleY只能同时>1 或<=1才不会导致宽高比发生改变
                                    if(scaleX > 1 && scaleY >1 ){
                                     	if(scaleX > scaleY ){
                                     		options.inSampleSize = scaleX;
                                     	}else{
                                      		options.inSampleSize = scaleY;
                                        }
                                     options.inJustDecodeBounds = false;
                                     Bitmap bm = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(Uri.fromFile(new File(filePath))), null, options);
                                     
                                     Log.i("dev.trace", "picW: " + bm.getWidth() + "  picH: " + bm.getHeight());
                                     ByteArrayOutputStream baos = null;  
                                     BufferedOutputStream bos = null;  
                                     FileOutputStream fos = null;  
                                     try {  
                                            baos = new ByteArrayOutputStream();  
                                            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
                                                                                    
                                            byte[] bytes = baos.toByteArray(); 				         
                                            String saveDir = Environment.getExternalStorageDirectory() + "/zqc";
                                    		 File  dir= new File(saveDir);	 
                                    		 if (!dir.exists()) {
                                    		    dir.mkdir(); // 建立文件夹
                                    		  }	
                                    		 // Same naming rule as the rotated branch, so the
                                    		 // source's last character is dropped before ".jpg" is
                                    		 // added.
                                    		 String  ImageName = "/" + "zqc" + getStringToday() + filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()-1) + ".jpg";
                                    		 File file = new File(saveDir, ImageName);   // 存储的原型
                                    		  file.delete();
                                    		  if (!file.exists()) {
                                    		     file.createNewFile(); // 建立这个文件
                                    		   }								
                                    		 fos = new FileOutputStream(file);  
                                            bos = new BufferedOutputStream(fos);  
                                            bos.write(bytes);  
                                            path = file.getPath();	                  
                                            if (bm != null && !bm.isRecycled()) {
                                               bm.recycle();
                                            }
                                            System.gc(); 	
                                            
                                    } catch (Exception e) {  
                                         e.printStackTrace();  
                                    } finally {  
                                         try {  
                                               if (baos != null) {  
                                                   baos.close();  
                                               }  
                                               if (bos != null) {  
                                                  bos.close();  
                                                }  
                                               if (fos != null) {  
                                                  fos.close();  
                                               }  
                                        } catch (Exception e) {  
                                           e.printStackTrace();  
                                    }  
                                 } 
                                }
                               } catch (Exception e) {
                                     e.printStackTrace();
                               }catch(OutOfMemoryError e){
                                     e.printStackTrace();   
                               }
                              }
                                 
	    	            }
	    	    	
	    	         // Equals oldPath unless one of the branches wrote a new file.
	    	         return path;
	    	         
	    	}
		        
		        
		        
		        
		        
		        /**
		         * Asks for a square 1:1 crop of the image, scaled to 320x320 and returned as a
		         * Bitmap in the "data" extra; request 2 sends the result to getImageToView.
		         */
		        public void startPhotoZoom(Uri uri) { 
		        	
		        	 Intent intent = new Intent("com.android.camera.action.CROP");  
					 intent.setDataAndType(uri, IMAGE_UNSPECIFIED); // uri是已经选择的图片Uri  
					 intent.putExtra("crop", "true"); 
					 intent.putExtra("aspectX", 1); 
					 intent.putExtra("aspectY", 1); // 裁剪框比例
					 intent.putExtra("outputX", 320); // 输出图片大小
					 intent.putExtra("outputY", 320);
					 intent.putExtra("return-data", true);
					 startActivityForResult(intent, 2); 
		        }  
		        
		        /**
		         * 保存裁剪之后的图片数据
		         * 
		         * @param data
		         */
		        private void getImageToView(Intent data) {  
		        	// Without extras nothing is saved or uploaded and the progress dialog is never
		        	// shown.
		        	Bundle extras = data.getExtras();  
		            if (extras != null) {  
		            	
		                Bitmap photo = extras.getParcelable("data");  
		            	 
		                ByteArrayOutputStream baos = null;  
		                BufferedOutputStream bos = null;  
		                FileOutputStream fos = null;
		                
		                try {  
		                       baos = new ByteArrayOutputStream();  
		                       photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		                                                               
		                       byte[] bytes = baos.toByteArray(); 				         
		                       String saveDir = Environment.getExternalStorageDirectory() + "/zqc";
				             
				   		    File  dir= new File(saveDir);	 
				   		   if (!dir.exists()) {
				   		    dir.mkdir(); // 建立文件夹
				   		  }	
		            		// The name "/zqc<timestamp>myheadimage.jpg" keeps the upload file
		            		// apart from the capture and rotation copies in the same folder.
		            		String temp =  "/" + "zqc" + getStringToday() + "myheadimage"+".jpg";
		            		Log.i("dev.trace", "file path is========="+temp);
							File file_temp=new File(saveDir,temp); 
							file_temp.delete();
			                if (!file_temp.exists()) {
			                    file_temp.createNewFile(); }	
			                
			                fos = new FileOutputStream(file_temp);  
		                    bos = new BufferedOutputStream(fos);  
		                    bos.write(bytes);  
		                    bos.flush();
		                    // The upload starts from here, inside the try block, once the bytes
		                    // are flushed to the file.
		                    LodateFile(file_temp);
		            	 
		                 // The bitmap can be recycled once the bytes are written, because the
		                 // upload reads the file and not the bitmap.
		                 if (photo != null && !photo.isRecycled()) {
		                       photo.recycle();
		                       System.gc();
		                 }
		                     
		        } catch (IOException e) {  
		                e.printStackTrace();  
		        } finally {  
		             try {  
		                   if (baos != null) {  
		                       baos.close();  
		                   }  
		                   if (bos != null) {  
		                      bos.close();  
		                    }  
		                   if (fos != null) {  
		                      fos.close();  
		                   }  
		            } catch (Exception e) {  
		               e.printStackTrace();  
		        }  
		     } 
		            }
		        }
		
        @Override
        public void onDestroy() {
        	// Closes the cursor from the last gallery query, if there was one, before the activity
        	// is torn down.
        	if(cursor!=null){
        		cursor.close();
        	}
	        super.onDestroy();
        }

      

			
	}
