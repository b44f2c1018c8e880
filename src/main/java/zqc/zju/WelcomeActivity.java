/*
 * Runs the app's entry screen: a multi-page swipeable guide whose indicator dots track the visible
 * page, followed by either the login screen or an update check with automatic login. When the
 * stored "welcome" preference is "0", any start button opens LoginActivity; otherwise the button
 * shows pDialog and CheckBanben asks the server for the current version on a worker thread. Worker
 * threads report back through myhander, which runs on the main thread and either offers an update
 * through downLoadApk or calls initView. initView reads the saved username and password and goes
 * to autoStart or to login, and autoStart stores the returned tokens and opens MainActivity.
 */
package zqc.zju;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.MyScrollLayout;
import zqc.zju.util.NetConnected;
import zqc.zju.util.OnViewChangeListener;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.CommonProgressDialog;
import zqc.zju.zuiyoung.R;

public class WelcomeActivity extends Activity implements OnViewChangeListener, View.OnClickListener {

	/**
	 * Name of the SharedPreferences file that holds the welcome flag and the saved username and
	 * password read in this class.
	 */
	private final String FILENAME = "zuiyingyonglogin";
	private SharedPreferences share = null;
	private ImageView[] imgs;
	private int count = 0;
	/**
	 * Index of the page whose indicator dot is disabled; setcurrentPoint keeps it in step with
	 * imgs.
	 */
	private int currentItem;
	private Context mContext;
	private View view;
	private ProgressDialog pDialog;
	private Handler mHandler;
	private final String TAG = "WelcomeActivity";
	private int i;
	private String uName;
	private String uPwd;
	private Button startBtn;
	/**
	 * Installed versionName parsed as a float; it stays 0 if parsing fails, so any positive server
	 * version then counts as newer.
	 */
	private float Dbanben = 0;
	/**
	 * Value of the server's "name" field from CheckBanben, appended to the download path in
	 * downLoadApk.
	 */
	private String appname = "";
	/**
	 * Welcome flag from preferences; "0", which is also the default when the key is absent, sends
	 * the start buttons straight to login, and any other value runs the version check.
	 */
	private String est = "";

	private class MProgressDialog extends ProgressDialog {

		public MProgressDialog(Context context, int theme) {
			super(context, theme);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		est = share.getString("welcome", "0");
		if (est.equals("0")) {
			view = View.inflate(this, R.layout.welcomemain, null);
			// 设置主content Activity
			setContentView(view);
			mContext = this;
			MyScrollLayout mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
			LinearLayout pointLLayout = (LinearLayout) findViewById(R.id.llayout);

			// Page i of the scroll layout is matched with child i of the dot row, so llayout must
			// have at least as many children as the scroll layout has pages.
			count = mScrollLayout.getChildCount();
			imgs = new ImageView[count];
			for (int i = 0; i < count; i++)// 添加点
			{
				imgs[i] = (ImageView) pointLLayout.getChildAt(i);
				imgs[i].setEnabled(true);
				imgs[i].setTag(i);
			}

			currentItem = 0;
			// A disabled dot marks the current page, and page 0 starts as current.
			imgs[currentItem].setEnabled(false);
			mScrollLayout.SetOnViewChangeListener(WelcomeActivity.this);

		} else {
			view = View.inflate(this, R.layout.welcomemain, null);
			// 设置主content Activity
			setContentView(view);
			mContext = this;
			try {
				// Only this branch reads the version, because CheckBanben runs only when est is
				// not "0".
				Dbanben = Float.parseFloat(getVersionName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyScrollLayout mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
			LinearLayout pointLLayout = (LinearLayout) findViewById(R.id.llayout);

			count = mScrollLayout.getChildCount();
			imgs = new ImageView[count];
			for (int i = 0; i < count; i++)// 添加点
			{
				imgs[i] = (ImageView) pointLLayout.getChildAt(i);
				imgs[i].setEnabled(true);
				imgs[i].setTag(i);
			}

			currentItem = 0;
			imgs[currentItem].setEnabled(false);
			mScrollLayout.SetOnViewChangeListener(WelcomeActivity.this);

		}
		// 配置按扭监听
		Button starttn_opne1 = (Button) findViewById(R.id.starttn_opne1);
		starttn_opne1.setOnClickListener(this);

		Button starttn_opne2 = (Button) findViewById(R.id.starttn_opne2);
		starttn_opne2.setOnClickListener(this);

		Button starttn_opne3 = (Button) findViewById(R.id.starttn_opne3);
		starttn_opne3.setOnClickListener(this);

		Button starttn_opne4 = (Button) findViewById(R.id.starttn_opne4);
		starttn_opne4.setOnClickListener(this);

		Button starttn_opne5 = (Button) findViewById(R.id.starttn_opne5);
		starttn_opne5.setOnClickListener(this);

		// Created once here and shown by onClick; goLoginActivity, getMain and myhander dismiss it
		// before leaving or showing another dialog.
		pDialog = new ProgressDialog(WelcomeActivity.this);
		pDialog.setMessage("正在进入,请稍候...");
		ManageActivity.addActiviy("WelcomeActivity", this);
	}

	public void CheckBanben() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The toast runs on the UI thread; the looper is quit before loop() so that
				// this thread ends.
				Looper.prepare();
				// The address comes from GetRealURL with code 392, and the reply is parsed as JSON
				// with "version" and "name" fields.
				String ins = GetRealURL.getRealUrl(AppData.glob, 392);
				String params = "";
				String str = PostUtil.sendPost(ins, params);
				// An empty reply, a null reply or the literal text "null" is treated as no
				// connection, which shows a toast and then opens login.
				if (str != null && str.length() > 0 && !str.equals("null")) {
					Message mesg = Message.obtain();
					if (str != null) {
						try {
							JSONObject json = new JSONObject(str);
							String fuwubean = json.getString("version");
							Log.d("app.debug", fuwubean+"____________________"+Dbanben);
							appname = json.getString("name");
							
							// arg1 set to 1 means the server version is higher. Message.obtain
							// starts arg1 at 0, so a "null" version, a parse failure or a JSON
							// error still sends what 2 with arg1 0 and falls through to initView.
							// Example: server "1.3" against installed 1.2 gives arg1 1.
							if(!"null".equals(fuwubean)){
								 float fbb=Float.parseFloat(fuwubean);
								 if(fbb>Dbanben){
									mesg.arg1=1; 
								 }else{
									 mesg.arg1=0;
								 }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						mesg.what = 2;
						myhander.sendMessage(mesg);
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(WelcomeActivity.this, "请确认网络连接", Toast.LENGTH_LONG).show();
						}
					});
					goLoginActivity();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Update prompt: confirming downloads and installs the new package, and cancelling continues
	 * with initView as if there were no update.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("已检测到最新版本，请您下载更新");
		// 当点确定按钮时从服务器上下载新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		// 当点取消按钮时进行登录
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				initView();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Checks the network once immediately and again inside the posted runnable, which runs on the
	 * main thread after the current message finishes.
	 */
	public void initView() {
		mHandler = new Handler();
		if (!NetConnected.HttpTest(WelcomeActivity.this)) {
			Toast.makeText(WelcomeActivity.this, "请确认您的网络是否已经连接", Toast.LENGTH_LONG).show();
			goLoginActivity();
		} else {
			i = 0;
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!NetConnected.HttpTest(WelcomeActivity.this)) {
					Toast.makeText(WelcomeActivity.this, "请确认您的网络是否已经连接", Toast.LENGTH_LONG).show();
					finish();
				} else {
					uName = share.getString("username", "0");
					uPwd = share.getString("password", "0");
					// getString returns "0" when a key is missing, so only when both values are
					// absent or stored as "0" does the user go to login; any other pair is tried
					// with autoStart.
					if ("0".equals(uName) && "0".equals(uPwd)) {
						goLoginActivity();
					} else {
						autoStart();
					}
				}
			}
		}, 0);
	}

	/**
	 * Downloads on a worker thread while pd shows byte progress. Any failure, including the
	 * signature check, dismisses pd and sends what 0, so myhander falls back to initView.
	 */
	protected void downLoadApk() {
		final CommonProgressDialog pd = new CommonProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		pd.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {
				try {
					String filestr= "http://downloads.example/data/upload/"+appname;
					File file = getFileFromServer(filestr, pd);
					// The downloaded file is installed only if it passes isSignedLikeThisApp;
					// otherwise it is deleted, and the SecurityException is caught below like any
					// other failure.
					if (!isSignedLikeThisApp(file)) {
						file.delete();
						throw new SecurityException("更新包签名与当前应用不一致");
					}
					sleep(2000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 0;
					myhander.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and has a signature array equal to the installed one. Arrays.equals needs the
	 * same count and order, and any lookup failure gives false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system package installer through ACTION_VIEW with the APK MIME type;
	 * the installation itself happens outside this activity.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there. what 2 is the
	 * version result (arg1 1 means newer), what 0 is a failed download, and what 7 is an
	 * unreadable login reply.
	 */
	Handler myhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (msg.arg1 == 1) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
					showUpdataDialog();
				} else {
					initView();
				}
			}
			if (msg.what == 0) {
				initView();
			}
			if (msg.what == 7) {
				Toast.makeText(WelcomeActivity.this, "网络连接有误。请确认连接", Toast.LENGTH_LONG).show();
				// ShowDialog's only button finishes the activity, so this path ends the welcome
				// screen.
				ShowDialog("服务器未响应或登陆超时，请尝试重新登录");
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Always writes updata.apk in the app's own files folder, readable by the installer but writable
	 * by no other app, and overwrites any earlier file. The
	 * progress max is the Content-Length, or -1 when the server does not send one. Progress is
	 * counted in bytes.
	 */
	public static File getFileFromServer(String path, CommonProgressDialog pd) throws Exception {
		// The connect timeout is 5 seconds, and no read timeout is set.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		File file = AppData.glob.getFileStreamPath("updata.apk");
		FileOutputStream fos = AppData.glob.openFileOutput("updata.apk", Context.MODE_WORLD_READABLE);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		// Reads up to 1024 bytes at a time and reports the running total. Example: a 2500-byte
		// file typically gives reads of 1024, 1024 and 452, and progress 1024, 2048, 2500.
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total);
		}
		fos.close();
		bis.close();
		is.close();
		return file;
	}

	/**
	 * @功能：转到登陆Activity
	 */
	public void goLoginActivity() {
		// Called from worker threads as well as the main thread; it dismisses the shared dialog,
		// opens LoginActivity and finishes this activity.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * @功能：当有保存的用户名和密码时，自动登陆
	 */
	public void autoStart() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Sends the saved credentials as uid and passwd form fields to the address
					// GetRealURL gives for code 0.
					String ins = GetRealURL.getRealUrl(AppData.glob, 0);
					String params = "uid=" + uName + "&passwd=" + uPwd;
					String str = PostUtil.sendPost(ins, params);
					if (StringUtils.isNotBlank(str)) {
						// A reply of 20 characters or fewer is treated as a rejection and goes to
						// login without parsing.
						if (str.length() <= 20) {
							goLoginActivity();
						} else {
							JSONObject json = new JSONObject(str);
							// A "message" key marks a failed login. Otherwise the token pair and
							// uid are copied to LoginActivity's static fields and to AppData.glob
							// before MainActivity opens.
							if (!json.has("message")) {
								String oauth_token_secret = json.getString("oauth_token_secret");
								String oauth_token = json.getString("oauth_token");
								LoginActivity.OAUTH_token = oauth_token;
								LoginActivity.OAUTH_token_secret = oauth_token_secret;
								String uid = json.getString("uid");
								AppData.glob.setUid(uid);
								
								AppData.glob.setOauth_token(oauth_token);
								AppData.glob.setOauth_token_secret(oauth_token_secret);
								
								
								getMain();
							} else {
								goLoginActivity();
							}

						}
					} else {
						goLoginActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					myhander.sendMessage(msg);
				} catch (NullPointerException er) {
					er.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Shows str as the dialog title with a single confirm button that finishes this activity.
	 */
	public void ShowDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(str);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				WelcomeActivity.this.finish();
			}
		});
		builder.show();
	}

	/**
	 * Returns the installed versionName; onCreate parses it as a float for the comparison in
	 * CheckBanben.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * @功能：转到主Activity
	 */
	private void getMain() {
		// Unlike goLoginActivity, this does not call finish, so the welcome screen stays in the
		// back stack.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void OnViewChange(int position) {
		// Called by MyScrollLayout with the page now shown; it only updates the dots.
		setcurrentPoint(position);
	}

	/**
	 * 当前的引导页
	 * 
	 * @param position
	 */
	private void setcurrentPoint(int position) {
		// Ignores positions outside 0..count-1 and repeats of the current page. Example with 5
		// pages: position 5 is ignored, while position 2 enables dot 0, disables dot 2 and makes 2
		// current.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starttn_opne1:
		case R.id.starttn_opne2:
		case R.id.starttn_opne3:
		case R.id.starttn_opne4:
		case R.id.starttn_opne5:
			// All five start buttons behave the same, and the branch depends only on the welcome
			// flag.
			if (est.equals("0")) {
				goLoginActivity();

			} else {
				pDialog.show();
				CheckBanben();

			}
			break;

		}
	}

	AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);// 渐变动画

	/**
	 * Drawable ids served by baer, one per position.
	 */
	private int[] imges = new int[] { R.drawable.a000001, R.drawable.a000002, R.drawable.a000003, R.drawable.a000004,
			R.drawable.a000005 };
	private ArrayList<Bitmap> bitmaps = null;

	public void onDestroy() {
		// Removes the background drawables of the five page layouts before requesting a garbage
		// collection, so these views stop referencing those images.
		View view1 = findViewById(R.id.relative_layout1);
		View view2 = findViewById(R.id.relative_layout2);
		View view3 = findViewById(R.id.relative_layout3);
		View view4 = findViewById(R.id.relative_layout4);
		View view5 = findViewById(R.id.relative_layout5);
		view1.setBackgroundResource(0);
		view2.setBackgroundResource(0);
		view3.setBackgroundResource(0);
		view4.setBackgroundResource(0);
		view5.setBackgroundResource(0);

		System.gc();
		super.onDestroy();

	}

	BaseAdapter baer = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses convertView when one is given and inflates the item layout only on first use;
			// each position shows imges[position].
			if (convertView == null) {
				convertView = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.groidview_image_item, null);

			}
			ImageView images = (ImageView) convertView.findViewById(R.id.groid_images_lodate);
			images.setImageResource(imges[position]);
			return convertView;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public Object getItem(int position) {
			return imges[position];
		}

		@Override
		public int getCount() {

			return imges.length;
		}
	};

}
