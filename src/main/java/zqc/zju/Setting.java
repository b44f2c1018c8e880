/*
 * Builds the settings screen. onCreate reads the login and settings preference files, connects the
 * rows to onClick, shows the total size of the cache directory and starts a background fetch of
 * the user's profile. Network and file work runs on short-lived threads (getMyUsrInfo,
 * checkRelease, cleanCache). Each of these posts a message with its own what code to mUIHandler,
 * which updates views and dialogs on the main thread. The notify switch state is kept both in
 * setting_tab_ison and under the "notify" key of the settings file. Logging out overwrites the
 * stored credentials and returns result 103 to the caller.
 */
package zqc.zju;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONObject;

import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.NotifyDialog;
import zqc.zju.zuiyoung.AboutZQCActivity;
import zqc.zju.zuiyoung.BoundInfo;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.RegisterChangePaswd;
import zqc.zju.zuiyoung.SetSecrecy;

//设置界面
public class Setting extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{
	private LinearLayout userone_lay;
	private LinearLayout safe_user;
	private LinearLayout ll_regest;
	private LinearLayout about_lay;
	private LinearLayout clean_lay;
	private LinearLayout lv_bund;
	private LinearLayout lv_secrecy;
	
	private LinearLayout share_firend;
	private LinearLayout out_of_login;
	private LinearLayout ll_feedback;
	private LinearLayout isNotifyLayout;
	private LinearLayout release_check;
	
	private ProgressBar mbar_loading;
	/**
	 * Mirrors the "notify" preference. onCreate replaces this default, and a missing key reads as
	 * "1", so it counts as on.
	 */
	private boolean setting_tab_ison = true;  //  true 为开
	private ImageView call_back;
	private ImageView setting_table_on;
	private ImageView myHeadicon;
	private TextView myUsrname;
	private TextView oneused;
	private TextView oneusednow;
	private TextView cache_number;
	
	private NotifyDialog upadteDialog;
	private NotifyDialog cleanDialog;
	/**
	 * The worker thread in getMyUsrInfo fills this object in place and sends it as msg.obj. After
	 * that, getMyinfo_w refers to the same instance.
	 */
	private UserBena myinfo = new UserBena();
	private UserBena getMyinfo_w = null;
	
	/**
	 * The what codes that handleMessage switches on. They must stay distinct so each message
	 * reaches its own case.
	 */
	private final int GET_MY_USER_INFO = 20;
	private final int UPDATE_RELEASE_CHECK  = 21;
	private final int CLEAN_CACHE_CHECK = 22;
	
	private BitmapManager bm;
	
	private String TAG = "Setting";
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Time of the last back press that showed the exit toast. ExitApp compares against it, and it
	 * starts at 0 so the first press always shows the toast.
	 */
	private long exitTime = 0;
	
	
	/**
	 * Preference file holding the stored username and password, which OutOfLogin overwrites.
	 */
	public final String FILENAME = "zuiyingyonglogin";

	private SharedPreferences share = null;

	/**
	 * Preference file holding the "notify" switch as "1" (on) or "0" (off).
	 */
	public final String  FILENAME_S = "zuiyongSetting";

	private SharedPreferences share_s = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		// Both preference files are opened before the views are looked up, so the switch icon
		// chosen below already reflects the stored value.
		share = super.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		share_s = super.getSharedPreferences(FILENAME_S, Context.MODE_PRIVATE);
		setting_tab_ison = share_s.getString("notify", "1").equals("1");
		
		userone_lay = (LinearLayout)findViewById(R.id.ll_userone);
		userone_lay.setOnClickListener(this);
		
		release_check = (LinearLayout)findViewById(R.id.ll_check);
		release_check.setOnClickListener(this);
		
		clean_lay = (LinearLayout)findViewById(R.id.clean_lay);
		clean_lay.setOnClickListener(this);
		
		safe_user = (LinearLayout)findViewById(R.id.ll_usertwo);
		safe_user.setOnClickListener(this);
		
		call_back = (ImageView)findViewById(R.id.iv_back);
		call_back.setOnClickListener(this);
		
		isNotifyLayout = (LinearLayout)findViewById(R.id.notify_lay);
		isNotifyLayout.setOnClickListener(this);
		
		ll_regest = (LinearLayout)findViewById(R.id.ll_userthree);
		ll_regest.setOnClickListener(this);
		
		lv_bund = (LinearLayout)findViewById(R.id.lv_userthree);
		lv_bund.setOnClickListener(this);
		
		about_lay = (LinearLayout)findViewById(R.id.about_lay);
		about_lay.setOnClickListener(this);
		
		ll_feedback = (LinearLayout)findViewById(R.id.ll_feedback);
		ll_feedback.setOnClickListener(this);
		
		share_firend = (LinearLayout)findViewById(R.id.share_firend);
		share_firend.setOnClickListener(this);
		
		lv_secrecy = (LinearLayout)findViewById(R.id.lv_secrecy);
		lv_secrecy.setOnClickListener(this);
		
		out_of_login = (LinearLayout)findViewById(R.id.out_of_login);
		out_of_login.setOnClickListener(this);
		
		mbar_loading = (ProgressBar)findViewById(R.id.mbar_loading);
		
		setting_table_on = (ImageView)findViewById(R.id.setting_on);
		setting_table_on.setImageResource(setting_tab_ison ? R.drawable.setting_open : R.drawable.setting_close);
		myHeadicon = (ImageView)findViewById(R.id.iv_onehead);
		myUsrname = (TextView)findViewById(R.id.tv_onename);
		oneused = (TextView)findViewById(R.id.tv_oneused);
		oneusednow = (TextView)findViewById(R.id.tv_oneusednow);
		cache_number = (TextView)findViewById(R.id.cache_number);
		
		//计算缓存大小
		int sizeofcache = getSizeCache(AppData.glob.getCacheDir_m());
		// Converts bytes to megabytes. For example, 1,500,000 / 1,048,576 ≈ 1.4305, which the
		// "0.00" format shows as "1.43MB".
		float sizecache = ((float)sizeofcache) / (1024 * 1024);
		DecimalFormat df = new DecimalFormat("0.00");
		cache_number.setText(df.format(sizecache)+"MB");
		
		bm = new BitmapManager();
		// Must run after mbar_loading is found, because it shows that bar at once. It must also
		// run after bm exists, because the handler loads the avatar through bm.
		getMyUsrInfo();  //获得个人信息
	}
	@Override
	public boolean onLongClick(View v) {
		// Returns false, so a long press is not consumed.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_userone: //修改个人信息
			Intent edit=new Intent(Setting.this,Myinfo.class);
			startActivity(edit);
			
			break;
		case R.id.ll_usertwo: //安全设置
			Intent safeIntent = new Intent(Setting.this,RegisterChangePaswd.class);
			startActivity(safeIntent);
			break;
			
		case R.id.ll_userthree: //认证管理
			Intent certifiedIntent = new Intent(Setting.this,CertifiedInfo.class);
			startActivity(certifiedIntent);
			
			break;
		case R.id.lv_userthree : //帐号绑定
			Intent boundinfoIntent = new Intent(Setting.this,BoundInfo.class);
			boundinfoIntent.putExtra("from", "Setting");
			startActivity(boundinfoIntent);
			break;
		case R.id.lv_secrecy:
			Intent boundinfoIntent2 = new Intent(Setting.this,SetSecrecy.class);
			startActivity(boundinfoIntent2);
			break;
			
		case R.id.out_of_login:
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle("确认退出");
			builder.setMessage("您确定退出登录!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Runs only from the positive button. The negative button leaves everything
					// unchanged and just closes the dialog.
					OutOfLogin();  //退出登录
					
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}	
			});	
			builder.create().show(); 
			break;
		case R.id.ll_check: //版本检测
			upadteDialog = new NotifyDialog(this);
			if(upadteDialog!=null)
			{
				// The dialog is shown before checkRelease starts. The handler later dismisses the
				// dialog held in upadteDialog, so this field must still refer to it when the
				// result arrives.
				upadteDialog.show();
				upadteDialog.setUpdateText("检查中...");
				checkRelease();
			}
			break;
		case R.id.clean_lay: //清理缓存
			cleanDialog = new NotifyDialog(this);
			if(cleanDialog != null)
			{
				cleanDialog.show();
				cleanDialog.setUpdateText("正在清除");
				// cleanCache only starts a thread and returns, so the label below is set before
				// the files are deleted. The handler dismisses cleanDialog once the thread reports
				// "clean".
				cleanCache();
				cache_number.setText("0");
			}
			
			
			break;
		
		case R.id.notify_lay:
			// Flips the flag, swaps the icon, passes the new state to AppData.glob.setOnOffService
			// and stores "0" or "1". commit writes synchronously, so the next onCreate reads the
			// new value.
			SharedPreferences.Editor editor = share_s.edit();
			if(setting_tab_ison)
			{
				Drawable setting_off = getResources().getDrawable(R.drawable.setting_close);
				setting_off.setBounds(0, 0, setting_off.getMinimumWidth(), setting_off.getMinimumHeight());
				setting_table_on.setImageDrawable(setting_off);
				setting_tab_ison = false;
				AppData.glob.setOnOffService(false);
				
				editor.putString("notify", "0");
				editor.commit();
			}
			else
			{
				Drawable setting_off = getResources().getDrawable(R.drawable.setting_open);
				setting_off.setBounds(0, 0, setting_off.getMinimumWidth(), setting_off.getMinimumHeight());
				setting_table_on.setImageDrawable(setting_off);
				setting_tab_ison = true;
				AppData.glob.setOnOffService(true);
				
				editor.putString("notify", "1");
				editor.commit();
			}
			
			
			break;
			
		case R.id.share_firend:  //分享功能挂载
			Toast.makeText(Setting.this, "分享功能建设中，尽请期待...", Toast.LENGTH_LONG).show();
			break;
			
		case R.id.about_lay: //关于
			Intent about_Intent = new Intent(Setting.this,AboutZQCActivity.class);
			startActivity(about_Intent);
			break;
			
		case R.id.ll_feedback: //反馈
			Toast.makeText(Setting.this, "反馈功能建设中，尽请期待...", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
		
	}
	
	//退出登录
	private void OutOfLogin()
	{
		// The credentials are overwritten with "0" rather than removed. Result code 103 is set
		// before finish so the launching activity receives it.
		SharedPreferences.Editor edit = share.edit();
		edit.putString("username", "0");
		edit.putString("password", "0");
		edit.commit();
		this.setResult(103);
		this.finish();
	}
	
	/**
	 * Posts user_id to the URL that GetRealURL returns for code 21. If the response is blank, no
	 * message is sent and the progress bar stays visible. If parsing throws partway, the fields
	 * already set stay set and the message is still sent, so the handler shows whatever was
	 * filled.
	 */
	private void getMyUsrInfo()
	{
		mbar_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = GetRealURL.getRealUrl((AppData)getApplicationContext(),21);
				String params = "&user_id=" + AppData.glob.getUid();
				String allData = PostUtil.sendPost(urlString, params);
				Log.d("dev.tester", "realUrl is "+urlString+params);
				if(StringUtils.isNotBlank(allData))
				{
					try {
						JSONObject jsonItem = new JSONObject(allData.toString());
						myinfo.setuNmae(jsonItem.getString("uname"));
						myinfo.setSex(jsonItem.getString("sex"));
						myinfo.setuIcon(jsonItem.getString("avatar_small"));
						myinfo.setEmailString(jsonItem.getString("email"));
						myinfo.setMobileString(jsonItem.getString("mobile"));
					} catch (Exception e) {
						Log.i(TAG, e.toString());
						e.printStackTrace();
					}
					Message msg =  mUIHandler.obtainMessage(GET_MY_USER_INFO);
					msg.obj = myinfo;
					msg.sendToTarget();
				}
				
			}
		}).start();
		
	}
	
	/**
	 * Does no network work. It always posts "new", so the handler always shows the
	 * already-up-to-date dialog.
	 */
	private void checkRelease()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = "new";
				Message msg =  mUIHandler.obtainMessage(UPDATE_RELEASE_CHECK);
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Deletes the entries under getFilesDir on a worker thread, then posts "clean" so the handler
	 * can close the progress dialog on the main thread.
	 */
	private void cleanCache()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				removeCache(getFilesDir().toString());
				String result = "clean";
				Message msg =  mUIHandler.obtainMessage(CLEAN_CACHE_CHECK);
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		//system key
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ExitApp();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void ExitApp()
	{
		// Two presses within 2000 ms finish the activity. For example, a press at 10,000 ms shows
		// the toast and stores that time. A press at 11,500 ms (a gap of 1,500) finishes. A press
		// at 12,500 ms (a gap of 2,500) would instead show the toast again and reset the time.
		if (System.currentTimeMillis() - exitTime > 2000)
		{
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		}
		else 
		{
			finish();
		}
	}
	
	/**
	 * Sums the length of the directory's direct children only, because listFiles does not recurse.
	 * Returns 0 for a null path, for a listing that returns null, or when external storage is not
	 * mounted. An exception is logged and the sum reached so far is returned.
	 */
	private int getSizeCache(String dirPath)
	{
		if(dirPath == null)
		{
			return 0;
		}
		int cacheSize = 0;
		try {
			File dirPath_m = new File(dirPath);
			File[] files = dirPath_m.listFiles();
			if(files == null)
			{
				return cacheSize;
			}
			
			if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			{
				return 0;
			}
			else
			{
				for (int i = 0; i < files.length; i++)
				{
					cacheSize = (int) (cacheSize + files[i].length());
				}
			}
		} catch (Exception e) {
			Log.i("Setting", e.toString());
		}
		return cacheSize;
		
	}
	
	/**
	 * Deletes only the direct children, and File.delete does not remove a non-empty directory.
	 * Returns true when there is nothing to list and false when external storage is not mounted.
	 * cleanCache ignores the result.
	 */
	private boolean removeCache(String dirPath)
	{
		File dirPath_m = new File(dirPath);
		File[] files = dirPath_m.listFiles();
		if(files == null)
		{
			return true;
		}
		
		if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			return false;
		}
		else
		{
			for (int i = 0; i < files.length; i++)
			{
				files[i].delete();
			}
		}
		return true;
		
	}
	
	/**
	 * Created as a field while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			    case GET_MY_USER_INFO:
			    	if(msg.obj != null )
			    	{
			    		// The progress bar is hidden only when a profile message arrives with a
			    		// non-null object.
			    		mbar_loading.setVisibility(View.GONE);
			    		getMyinfo_w = (UserBena)msg.obj;
			    		getBitmapFromUrl(getMyinfo_w.getuIcon(), myHeadicon);
			    		myUsrname.setText(getMyinfo_w.getuNmae());
			    		oneused.setBackgroundResource(R.drawable.setting_choose);
			    		oneusednow.setText("使用中");
			    	}
			    	break;
			    case  UPDATE_RELEASE_CHECK:
			    	if(msg.obj != null )
			    	{
			    		// Compares string contents, so this branch depends on checkRelease posting
			    		// exactly "new".
			    		if( ((String)msg.obj).equals("new"))
			    		{
			    			upadteDialog.dismiss();
			    			AlertDialog.Builder builders = new AlertDialog.Builder(Setting.this);
			    			builders.setTitle("软件升级").setMessage("已经是最新版本.").setNegativeButton("确定", new DialogClick());  
			    			AlertDialog alert = builders.create();  
			    			alert.show(); 
			    		}
			    	}
			    	break;
			    case  CLEAN_CACHE_CHECK:
			    	if(msg.obj != null )
			    	{
			    		if( ((String)msg.obj).equals("clean"))
			    		{
			    			// The progress dialog is dismissed before the result alert is shown.
			    			cleanDialog.dismiss();
			    			AlertDialog.Builder builders = new AlertDialog.Builder(Setting.this);
			    			builders.setTitle("缓存清理").setMessage("缓存清理完毕.").setNegativeButton("确定", new DialogClick());  
			    			AlertDialog alert = builders.create();  
			    			alert.show();
			    		}
			    	}
			    	break;
				default:
					break;
			}
		}
		
	};
	
	
	 /**
	  * Only closes the dialog. Both result alerts in mUIHandler share it.
	  */
	 private class DialogClick implements DialogInterface.OnClickListener{
  		  @Override
  		  public void onClick(DialogInterface dialog, int which) {
  		      dialog.dismiss();
  		  }
  	 }
	 
	//从URL中获取位图
	 private void getBitmapFromUrl(String url,final ImageView imageView)
	 {
		 // Tries bm's cache first. On a miss, shows a placeholder and starts an asynchronous
		 // download with the sizes 100, 100. Either path stores the bitmap in user_icon_btBitmap
		 // so onDestroy can release it.
		 Bitmap bitmap = bm.showCacheBitmap(url, imageView);
	     if (bitmap != null)
	     {
	    	 imageView.setImageBitmap(bitmap);
	    	 user_icon_btBitmap = bitmap;
	     }
	     else 
	     {
	         imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_round));
	         bm.downloadImage(url, imageView,100,100, new BitmapManager.onImageLoaderListener()
	         {
				@Override
				public void onImageLoader(Bitmap bitmap, String url)
				{
					// The listener ignores a result where either the URL or the bitmap is null, so
					// the placeholder stays.
					if(url != null && bitmap != null)
					{
						imageView.setImageBitmap(bitmap);
						user_icon_btBitmap = bitmap;
					}
				}
	         });
	     }
	 }
	 
		//释放图像资源
		@Override
		public void onDestroy() 
		{
			// The bitmap is recycled only if it exists and is not already recycled. Nulling the
			// field makes a later call skip this block.
			if(user_icon_btBitmap != null && !user_icon_btBitmap.isRecycled())
			{
				user_icon_btBitmap.recycle();
				user_icon_btBitmap = null;
				System.gc();
			}
			super.onDestroy();
		}

	 /**
	  * Holds the last avatar bitmap set by getBitmapFromUrl, for onDestroy.
	  */
	 private Bitmap user_icon_btBitmap = null;
}
