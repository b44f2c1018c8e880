/*
 * Shows the mall user's name and avatar and lets the user replace the avatar. Intent extras fill
 * the screen first. Tapping the avatar offers camera or gallery, and onActivityResult turns the
 * picture into a JPEG and hands it to LodateFile. Three worker threads report to mUIHandler by
 * message code: code 2 comes from the upload and on success starts LoadEditMyinfo; code 3 comes
 * from that edit and on success starts LoadStoreClassData; code 1 comes from that reload and
 * redraws the name and avatar. One ProgressDialog is shown by the upload and the reload and
 * dismissed by codes 2 and 1.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

/**
 * The activity is its own click listener for the back arrow, the avatar and the address row, so
 * onClick dispatches by view id.
 */
public class MallMyInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * A single dialog serves every wait; only LodateFile changes its text, so the later reload
	 * shows with the upload text.
	 */
	private ProgressDialog dialog;
	private String user_name = "";
	private String user_id = "";
	/**
	 * Avatar URL; case 1 replaces it with the reloaded portrait, and case 2 uses it to evict the
	 * old cached bitmap.
	 */
	private String user_icon = "";
	private String zuiyoung_mid = "";
	private ImageView mall_user_icon;
	private TextView mall_user_name;
	/**
	 * Name of the last camera capture: /zqc, a 14-digit timestamp, then .jpg. checkfiles builds
	 * its own local name instead of this one.
	 */
	private String ImageName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall_my_info);
		findViewById(R.id.my_address_layout).setOnClickListener(this);
		mall_user_icon = (ImageView) findViewById(R.id.mall_user_icon);
		mall_user_icon.setOnClickListener(this);
		mall_user_name = (TextView) findViewById(R.id.mall_user_name);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载资料信息");
		// Extras are read without defaults, so a missing extra leaves its field null, and
		// initView's blank checks then skip it.
		user_icon = getIntent().getStringExtra("user_icon");
		user_id = getIntent().getStringExtra("user_id");
		user_name = getIntent().getStringExtra("user_name");
		zuiyoung_mid = getIntent().getStringExtra("zuiyoung_mid");
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		initView();
	}

	private void initView() {
		if (StringUtils.isNotBlank(user_name)) {
			mall_user_name.setText(user_name);
		}
		// A blank or null icon URL leaves the layout's default image in place.
		if (StringUtils.isNotBlank(user_icon)) {
			BitmapManager bt = new BitmapManager();
			bt.loadBitmap(user_icon, mall_user_icon, 30);
		}
	}

	/**
	 * Reloads the profile off the main thread and reports with code 1; it runs only after a
	 * successful edit in case 3. Keys missing from the response stay out of the map, and a blank
	 * or unparsable response still sends code 1 with an empty map, so the dialog still gets
	 * dismissed.
	 */
	private void LoadStoreClassData() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper for this worker; quit is called before loop(), so loop()
				// returns at once and the thread ends after posting its message.
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrlForMall(appState, 21);
				// The empty body means the request carries no fields of its own.
				String param = "";
				Log.i("mall.debug", "realUrl====== " + realUrl);
				String allData = PostUtil.sendPost3(realUrl, param);
				// The response carries the password, so only its size is logged
				Log.i("mall.debug", "all data length is====== " + (allData != null ? allData.length() : 0));
				HashMap<String, Object> maps = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("user_id")) {
							maps.put("user_id", item.getString("user_id"));
						}
						if (item.has("user_name")) {
							maps.put("user_name", item.getString("user_name"));
						}
						if (item.has("email")) {
							maps.put("email", item.getString("email"));
						}
						if (item.has("password")) {
							maps.put("password", item.getString("password"));
						}
						if (item.has("phone_mob")) {
							maps.put("phone_mob", item.getString("phone_mob"));
						}
						if (item.has("portrait")) {
							maps.put("portrait", item.getString("portrait"));
						}
						if (item.has("zuiyoung_mid")) {
							maps.put("zuiyoung_mid", item.getString("zuiyoung_mid"));
						}
						if (item.has("real_name")) {
							maps.put("real_name", item.getString("real_name"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// obtainMessage binds the message to mUIHandler, so sendToTarget delivers it on
				// the main thread, where views may be touched.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private String real_name = "";
	private String gender = "";
	private String birthday = "";
	private String im_msn = "";
	private String im_qq = "";
	private String portrait_url = "";
	private String phone_tel = "";
	private String phone_mob = "";
	private String nick_name = "";

	/**
	 * Sends the fields from getParameters to the edit URL and posts code 3 with error and message.
	 * The parameters go into both the URL query and the body. A blank response posts nothing, so
	 * no toast follows.
	 */
	private void LoadEditMyinfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrlForMall(appState, 26);
				String param = getParameters();
				// getParameters starts every pair with &, so it is appended straight onto the URL.
				realUrl = realUrl + param;
				String allData = PostUtil.sendPost3(realUrl, param);
				Log.i("mall.debug", "all data is==*=== " + allData);
				HashMap<String, Object> maps = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("error")) {
							// get keeps the JSON type, so a numeric error reaches case 3 as an
							// Integer for its cast.
							maps.put("error", obj.get("error"));
						}
						if (obj.has("message")) {
							maps.put("message", obj.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(3);
					msg.obj = maps;
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * photo holds the camera bitmap only until it is scaled, and resizedBitmap only until it is
	 * written; both are recycled afterwards.
	 */
	private Bitmap photo = null;
	private Bitmap resizedBitmap = null;
	/**
	 * Local path of the picture last picked or saved; each result overwrites it.
	 */
	private String path = null;
	private final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for startActivityForResult: 1 for the camera and 3 for the gallery.
	 * onActivityResult tells the two sources apart by these values.
	 */
	private final int PHOTOHRAPH = 1;
	private final int PHOTORESOULT = 3;

	/**
	 * Created on the main thread, so handleMessage runs there. Codes 1, 2 and 3 come from
	 * LoadStoreClassData, LodateFile and LoadEditMyinfo.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (StringUtils.isNotBlank(map.get("user_name"))) {
						mall_user_name.setText(map.get("user_name"));
					}
					if (StringUtils.isNotBlank(map.get("portrait"))) {
						String img_url = "";
						// A full http URL is used as is, while a relative value such as data/a.jpg
						// gets the mall host prefix put in front.
						if (map.get("portrait") != null && map.get("portrait").trim().startsWith("http")) {
							img_url = map.get("portrait");
						} else {
							img_url = "http://mall.shop.example/" + map.get("portrait");
						}
						// Stored so that a later upload's case 2 knows which cached bitmap to
						// delete.
						user_icon = img_url;
						BitmapManager bt = new BitmapManager();
						bt.loadBitmap(user_icon, mall_user_icon, 30);
					}
				}
				// Dismissed even for an empty map, so the loading dialog is closed after every
				// reload.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					// LodateFile always adds allData, so its maps are never empty; failure is
					// decided by the error check below.
					if (maps == null || maps.isEmpty()) {
						Toast.makeText(MallMyInfoActivity.this, "上传头像失败", Toast.LENGTH_LONG).show();
					} else {
						// Success needs error to be exactly the string "0" after trimming; a
						// missing key or any other value counts as a failed upload.
						if (maps.get("error") == null || !maps.get("error").trim().equals("0")) {
							Toast.makeText(MallMyInfoActivity.this, "上传头像失败", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MallMyInfoActivity.this, maps.get("message"), Toast.LENGTH_LONG).show();
							BitmapManager bt = new BitmapManager();
							if (StringUtils.isNotBlank(user_icon)) {
								// Evicts the old avatar from BitmapManager before the profile is
								// edited and reloaded.
								bt.deleteBitmap(user_icon, MallMyInfoActivity.this);
							}
							// The host prefix makes the string non-blank, so the next check passes
							// whenever error is "0".
							portrait_url = "http://mall.shop.example/" + (String) maps.get("portrait_url");
							if (StringUtils.isNotBlank(portrait_url)) {
								// getParameters picks up this new portrait_url for the edit
								// request.
								LoadEditMyinfo();
							}
						}
					}
				}
				// The upload dialog is closed whatever the outcome of the upload.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 3:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					if (maps == null || maps.isEmpty()) {
						Toast.makeText(MallMyInfoActivity.this, "编辑失败", Toast.LENGTH_LONG).show();
					} else {
						// The message is shown before error is checked, so it appears on both
						// success and failure.
						Toast.makeText(MallMyInfoActivity.this, (String) maps.get("message"), Toast.LENGTH_LONG).show();
						// The cast matches the raw JSON number kept by LoadEditMyinfo; only 0
						// triggers the profile reload.
						if (maps.get("error") == null || ((Integer) maps.get("error")).intValue() != 0) {
							Log.d("mall.debug", "***********error is " + maps.toString());
						} else {
							LoadStoreClassData();
						}
					}
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Builds a "&key=value" pair for each non-blank field, in a fixed order and with values
	 * unencoded. For example, with only portrait_url set to X the result is "&portrait_url=X";
	 * with no field set it is an empty string.
	 */
	private String getParameters() {
		String params = "";
		if (StringUtils.isNotBlank(real_name)) {
			params += "&real_name=" + real_name;
		}
		if (StringUtils.isNotBlank(gender)) {
			params += "&gender=" + gender;
		}
		if (StringUtils.isNotBlank(birthday)) {
			params += "&birthday=" + birthday;
		}
		if (StringUtils.isNotBlank(im_msn)) {
			params += "&im_msn=" + im_msn;
		}
		if (StringUtils.isNotBlank(im_qq)) {
			params += "&im_qq=" + im_qq;
		}
		if (StringUtils.isNotBlank(portrait_url)) {
			params += "&portrait_url=" + portrait_url;
		}
		if (StringUtils.isNotBlank(phone_tel)) {
			params += "&phone_tel=" + phone_tel;
		}
		if (StringUtils.isNotBlank(phone_mob)) {
			params += "&phone_mob=" + phone_mob;
		}
		if (StringUtils.isNotBlank(nick_name)) {
			params += "&nick_name=" + nick_name;
		}
		return params;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.mall_user_icon:
			select();
			break;
		// overridePendingTransition has to follow startActivity to apply the slide animation to
		// this switch.
		case R.id.my_address_layout:
			Intent address = new Intent(this, MallMyAddressActivity.class);
			startActivity(address);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}

	}

	/**
	 * The positive button starts the camera with request code 1 and the negative button opens the
	 * gallery with code 3; both results arrive in onActivityResult.
	 */
	public void select() {
		new AlertDialog.Builder(MallMyInfoActivity.this).setTitle("消息").setMessage("请选择照片来源!")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, PHOTOHRAPH);
					}
				}).setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
						intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(intentFromGallery, PHOTORESOULT);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery returns no usable data, so all the handling below is
		// skipped.
		if (resultCode == RESULT_CANCELED)
			return;
		if (requestCode == PHOTOHRAPH) {
			if (photo != null && !photo.isRecycled()) {
				photo.recycle();
				photo = null;
			}
			Bundle bundle = data.getExtras();
			// With no output URI given, the camera returns its picture as a small bitmap in the
			// "data" extra.
			photo = (Bitmap) bundle.get("data");
			int w = photo.getWidth();
			int h = photo.getHeight();
			int neww = 320;
			int newh = 240;
			// The target box follows orientation: landscape or square gets 320x240 and portrait
			// gets 240x320. For example, 160x120 scales by 2.0 on both axes and 120x160 becomes
			// 240x320. Each axis is scaled separately, so other aspect ratios get stretched.
			if ((h > w)) {
				neww = 240;
				newh = 320;
			}
			float scalewidth = ((float) neww) / w;
			float scaleheight = ((float) newh) / h;
			Matrix matrix = new Matrix();
			matrix.postScale(scalewidth, scaleheight);
			resizedBitmap = Bitmap.createBitmap(photo, 0, 0, w, h, matrix, true);
			// The source is recycled as soon as the scaled copy exists, freeing memory before
			// compression.
			if (photo != null && !photo.isRecycled()) {
				photo.recycle();
				photo = null;
			}
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				resizedBitmap.compress(CompressFormat.JPEG, 100, baos);
				byte[] byteArray = baos.toByteArray();
				String saveDir = Environment.getExternalStorageDirectory() + "/zqc";
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				// getStringToday has one-second resolution, so two captures in the same second
				// share a name, and the delete-then-create sequence makes the later capture
				// replace the file.
				ImageName = "/zqc" + getStringToday() + ".jpg";
				File file = new File(saveDir, ImageName);
				file.delete();
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				bos.write(byteArray);
				path = file.getPath();
				LodateFile(file);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null)
						baos.close();
					if (bos != null)
						bos.close();
					if (fos != null)
						fos.close();
					// resizedBitmap is recycled whatever the outcome, so it never outlives this
					// call.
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
			Uri uri = data.getData();
			// Asks the media provider for the _data column, which holds the picture's file path.
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);
			if (cursor != null) {
				try {
					getContentResolver();
					int coulunm_index = cursor.getColumnIndexOrThrow("_data");
					cursor.moveToFirst();
					path = cursor.getString(coulunm_index);
					// Only paths ending in jpg or png continue; picking a .jpeg or .gif file does
					// nothing further.
					if (path.endsWith("jpg") || path.endsWith("png")) {
						// checkfiles may swap in a rotated or downsampled copy; if it saves
						// nothing, the original file is uploaded.
						path = checkfiles(path);
						File files = new File(path);
						try {
							LodateFile(files);
						} catch (Exception e) {
							Log.e("mall.debug", "Myinfo :" + e.toString(), e);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns a 14-digit yyyyMMddHHmmss stamp used to name saved pictures.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	// Turns the picture upright from its EXIF orientation or downsamples a large one,
	// saves the result under /zqc and returns its path (or the old path if nothing was saved)
	private String checkfiles(String oldPath) {
		// path starts as oldPath and changes only after a new JPEG has been written, so every
		// failure returns the original path.
		String path = oldPath;
		String file_m = oldPath;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(file_m);
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Returns -1 when the tag is absent; any value other than the three rotations leaves
		// degree at 0.
		int orc = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		int degree = 0;
		Log.i("mall.debug", "****rotation is " + orc + "   path" + file_m);
		if (orc == ExifInterface.ORIENTATION_ROTATE_90) {
			degree = 90;
		} else if (orc == ExifInterface.ORIENTATION_ROTATE_180) {
			degree = 180;
		} else if (orc == ExifInterface.ORIENTATION_ROTATE_270) {
			degree = 270;
		}
		if (degree != 0) {
			try {
				Bitmap pic = null;
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					// The first decode only measures the picture, so no pixels are allocated.
					op.inJustDecodeBounds = true;
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);
					// The ratios are taken against a 720x960 box, and sampling applies only when
					// both exceed 1, using the larger ratio. For example, 3000x4000 gives 5 and 5,
					// so the sample size is 5; 1000x800 gives 2 and 1, so there is no sampling.
					int wRatio = (int) Math.ceil(op.outWidth / (float) 720);
					int hRatio = (int) Math.ceil(op.outHeight / (float) 960);
					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							op.inSampleSize = wRatio;
						} else {
							op.inSampleSize = hRatio;
						}
					}
					// The stream is opened again because the measuring decode consumed the first
					// one.
					op.inJustDecodeBounds = false;
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);
				}
				Log.i("mall.debug", "picW: " + pic.getWidth() + "  picH: " + pic.getHeight());
				if (pic != null) {
					Matrix m = new Matrix();
					// Rotates about the centre, so createBitmap yields an upright copy, with width
					// and height swapped for 90 or 270 degrees.
					m.setRotate(degree, ((float) pic.getWidth()) / 2, ((float) pic.getHeight()) / 2);
					Bitmap transformed = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), m, true);
					if (transformed != null) {
						pic.recycle();
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						ByteArrayOutputStream baos = null;
						try {
							baos = new ByteArrayOutputStream();
							transformed.compress(CompressFormat.JPEG, 100, baos);
							byte[] byteArray = baos.toByteArray();
							String saveDir = Environment.getExternalStorageDirectory() + "/zqc";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir();
							}
							// The name is /zqc, the timestamp, the picked file's name without its
							// last character, then .jpg; for example, IMG1.jpg becomes zqc plus
							// the timestamp plus IMG1.jp.jpg.
							String ImageName = "/zqc" + getStringToday() + file_m.substring(file_m.lastIndexOf("/") + 1, file_m.length() - 1) + ".jpg";
							File file = new File(saveDir, ImageName);
							file.delete();
							if (!file.exists()) {
								file.createNewFile();
							}
							fos = new FileOutputStream(file);
							bos = new BufferedOutputStream(fos);
							bos.write(byteArray);

							path = file.getPath();

							if (transformed != null && !transformed.isRecycled()) {
								transformed.recycle();
							}
							System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (baos != null)
									baos.close();
								if (bos != null)
									bos.close();
								if (fos != null)
									fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		} else {
			// Without rotation, a copy is saved only when both ratios exceed 1, so smaller
			// pictures keep their original path.
			Bitmap pic = null;
			try {
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);
					int wRatio = (int) Math.ceil(op.outWidth / (float) 720);
					int hRatio = (int) Math.ceil(op.outHeight / (float) 960);
					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							op.inSampleSize = wRatio;
						} else {
							op.inSampleSize = hRatio;
						}
						op.inJustDecodeBounds = false;
						pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);

						Log.i("mall.debug", "picW: " + pic.getWidth() + "  picH: " + pic.getHeight());
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						ByteArrayOutputStream baos = null;
						try {
							baos = new ByteArrayOutputStream();
							pic.compress(CompressFormat.JPEG, 100, baos);
							byte[] byteArray = baos.toByteArray();
							String saveDir = Environment.getExternalStorageDirectory() + "/zqc";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir();
							}

							String ImageName = "/zqc" + getStringToday() + file_m.substring(file_m.lastIndexOf("/") + 1, file_m.length() - 1) + ".jpg";
							File file = new File(saveDir, ImageName);
							file.delete();
							if (!file.exists()) {
								file.createNewFile();
							}
							fos = new FileOutputStream(file);
							bos = new BufferedOutputStream(fos);
							bos.write(byteArray);
							path = file.getPath();
							if (pic != null && !pic.isRecycled()) {
								pic.recycle();
							}
							System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (baos != null)
									baos.close();
								if (bos != null)
									bos.close();
								if (fos != null)
									fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				Log.i("mall.debug", "picW: " + pic.getWidth() + "  picH: "
						+ pic.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Uploads the file on a worker thread and always posts code 2. The map holds error, message
	 * and portrait_url when they are present, plus the raw response under allData, so the map is
	 * never empty.
	 */
	public void LodateFile(final File file) {
		// Sets the text before showing; the same dialog keeps this text when the profile reload
		// shows it again.
		dialog.setMessage("正在上传图片");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String realUrl = GetRealURL.getRealUrlForMall(appState, 25);
				appState.getUid();
				Message msg = Message.obtain();
				Log.d("mall.debug", "====realUrl is " + realUrl);
				String allData = PostUtil.uploadFile(file, realUrl);
				Log.d("mall.debug", "====all data is " + allData);
				HashMap<String, String> map = new HashMap<String, String>();

				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject jsonObject = new JSONObject(allData);
						if (jsonObject.has("error")) {
							map.put("error", jsonObject.getString("error"));
						}
						if (jsonObject.has("message")) {
							map.put("message", jsonObject.getString("message"));
						}
						if (jsonObject.has("portrait_url")) {
							map.put("portrait_url", jsonObject.getString("portrait_url"));
						}
					} catch (JSONException e) {
						Log.e("mall.debug", "MallMyInfoActivity :" + e.toString(), e);
					}
				}
				map.put("allData", allData);
				msg = mUIHandler.obtainMessage(2);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
