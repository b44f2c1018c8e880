/*
 * Shows a form for publishing an activity, collects its fields and posts them to a server. The
 * choice dialogs store the picked item's index as a string, the date pickers write formatted dates
 * into text views, and the description is edited in IssueWeiboActivity and comes back through
 * onActivityResult. Picking a gallery image previews it and uploads it on a background thread, and
 * mUIHandler's message 18 stores the returned image URLs. Tapping send runs sendHuodong, which
 * validates the form and copies it into string fields; sendHuoDongRequest then posts them off the
 * main thread, and message 1 shows the server's message and moves to MobileActivity when the
 * status is "1".
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.MobileActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.IssueWeiboActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 
 * 发起活动
 * 
 ***************************************************************/
public class SendHuoDongActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageButton send_huodong_back;
	private EditText title_for_huodong;
	private EditText place_for_huodong;
	private EditText outlay_for_huodong;
	private EditText person_for_huodong;
	private EditText contacts_for_huodong;
	private TextView choose_faqifang;
	private TextView choose_type;
	private TextView outlay_type;
	private TextView time1_for_huodong;
	private TextView time2_for_huodong;
	private TextView entime_for_huodong;
	private CheckBox checkbox_huodong;
	private ImageView upload_for_huodong;
	/**
	 * Read once in onCreate; each date picker opens at the date held here, not at the last date
	 * picked.
	 */
	private Calendar cal;
	/**
	 * Shared by all three date pickers and overwritten by whichever was used last; month1 holds
	 * Calendar's zero-based month until a picker sets it one-based.
	 */
	private int year1;
	private int month1;
	private int day1;
	private LinearLayout layout_huodong_content;
	private RelativeLayout linearLayout1;
	private LinearLayout linearlayout_p;
	private TextView send_huodong_bt;
	private TextView send_huodong_content;

	// 发起活动的参数
	private String type_huodong = "";// 活动分类
	private String faqi_type = "";// 发起方
	private String outlay_type_str = "";// 经费类别
	private String title = "";// 活动名称
	private String place = "";// 活动地点
	private String btime = "";// 活动起始
	private String etime = "";// 活动结束
	private String apply_time = ""; // 申请截止时间
	/**
	 * Replaced by the raw text of the headcount field on every send, so it can become an empty
	 * string.
	 */
	private String num_per = "0"; // 可以报名的人数
	private String phone = "";
	/**
	 * Stays "" until the checkbox is toggled, then holds "1" when checked and "0" when unchecked.
	 */
	private String isask = "";
	private String content = "";
	/**
	 * img and thumb_img are filled only by a successful upload reply (handler case 18), so a send
	 * before that reply arrives sends them empty.
	 */
	private String img = "";
	private String thumb_img = "";
	private String fund_desc = "";

	public static final String IMAGE_UNSPECIFIED = "image/*";// 所有图片
	/**
	 * Request code for the gallery pick; the other screens started from here use request code 0.
	 */
	private final int PICTRUECHECK = 1;// 图片选择
	private String path = null;
	private File files;
	private Bitmap bitmap = null;
	/**
	 * Kept as a field so onDestroy can close the last gallery query.
	 */
	private Cursor cursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_huodong);
		mContext = SendHuoDongActivity.this;

		send_huodong_back = (ImageButton) findViewById(R.id.send_huodong_back);
		send_huodong_back.setOnClickListener(this);

		title_for_huodong = (EditText) findViewById(R.id.title_for_huodong);
		place_for_huodong = (EditText) findViewById(R.id.place_for_huodong);
		outlay_for_huodong = (EditText) findViewById(R.id.outlay_for_huodong);
		person_for_huodong = (EditText) findViewById(R.id.person_for_huodong);// 可以报名的人数
		contacts_for_huodong = (EditText) findViewById(R.id.contacts_for_huodong);
		choose_faqifang = (TextView) findViewById(R.id.choose_faqifang);// 发起方
		choose_faqifang.setOnClickListener(this);
		choose_type = (TextView) findViewById(R.id.choose_type);
		choose_type.setOnClickListener(this);
		outlay_type = (TextView) findViewById(R.id.outlay_type);
		outlay_type.setOnClickListener(this);
		time1_for_huodong = (TextView) findViewById(R.id.time1_for_huodong);
		time1_for_huodong.setOnClickListener(this);
		time2_for_huodong = (TextView) findViewById(R.id.time2_for_huodong);
		time2_for_huodong.setOnClickListener(this);
		entime_for_huodong = (TextView) findViewById(R.id.entime_for_huodong);
		entime_for_huodong.setOnClickListener(this);
		checkbox_huodong = (CheckBox) findViewById(R.id.checkbox_huodong);
		upload_for_huodong = (ImageView) findViewById(R.id.upload_for_huodong);
		upload_for_huodong.setOnClickListener(this);

		// 日期设置以及初始化
		cal = Calendar.getInstance();
		year1 = cal.get(Calendar.YEAR);
		month1 = cal.get(Calendar.MONTH);
		day1 = cal.get(Calendar.DAY_OF_MONTH);

		send_huodong_back.setOnClickListener(this);
		send_huodong_bt = (TextView) findViewById(R.id.send_huodong_bt);
		send_huodong_bt.setOnClickListener(this);
		send_huodong_content = (TextView) findViewById(R.id.send_huodong_content);
		send_huodong_content.setOnClickListener(this);
		send_huodong_content
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});
		
		// Keeps isask in step with the checkbox; it is sent as the is_verify value.
		checkbox_huodong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					isask="1";
				}else
				{
					isask="0";
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MobileActivity rather than simply closing, freeing the preview bitmap
		// before finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(SendHuoDongActivity.this,
					MobileActivity.class);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			finish();

		}
		// The key still reaches the default handling after finish() has been called.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send_huodong_back:// 返回
		{

			Intent it = new Intent(SendHuoDongActivity.this,
					MobileActivity.class);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			finish();

		}
			break;
		case R.id.send_huodong_bt:// 发送
		{
			sendHuodong();
		}
			break;
		case R.id.choose_faqifang:// 选择发起方
		{

			// Each choice dialog stores the tapped item's index as a decimal string and shows the
			// label in the tapped view.
			final String[] sexItems = { "个人发起", "班级发起", "社团发起", "学院发起",
					"学校发起" };
			AlertDialog.Builder builder = new AlertDialog.Builder(SendHuoDongActivity.this);

			builder.setTitle("选择发起方");
			builder.setItems(sexItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Tapping the third item, for example, stores "2".
					faqi_type = String.format("%d", which);
					choose_faqifang.setText(sexItems[which]);
				}

			});
			builder.create().show();
		}
			break;
		case R.id.choose_type: {
			final String[] sexItems = { "郊游", "聚餐", "交友", "教育", "二手交易",
					"其他" };
			AlertDialog.Builder builder = new AlertDialog.Builder(SendHuoDongActivity.this);

			builder.setTitle("选择分类");
			builder.setItems(sexItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					type_huodong = String.format("%d", which);
					choose_type.setText(sexItems[which]);
				}

			});
			builder.create().show();
		}
			break;
		case R.id.outlay_type: {
			// Two choices, so outlay_type_str becomes "0" or "1".
			final String[] sexItems = { "免费", "付费" };
			AlertDialog.Builder builder = new AlertDialog.Builder(SendHuoDongActivity.this);

			builder.setTitle("选择类别");
			builder.setItems(sexItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					outlay_type_str = String.format("%d", which);
					outlay_type.setText(sexItems[which]);
				}

			});
			builder.create().show();

		}
			break;
		case R.id.time1_for_huodong: {
			// Writes the picked date into year1, month1 and day1 before formatting it into the
			// start-date view.
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					year1 = year;
					// DatePicker months are zero-based, so one is added; picking the third month
					// gives 3, shown as "03".
					month1 = monthOfYear + 1;
					day1 = dayOfMonth;
					time1_for_huodong.setText(formatDate(year1, month1, day1));
				}

			};
			// The dialog opens on the date read into cal at creation, whatever was picked before.
			DatePickerDialog dialog = new DatePickerDialog(this, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
			break;
		case R.id.time2_for_huodong: {
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					year1 = year;
					month1 = monthOfYear + 1;
					day1 = dayOfMonth;
					time2_for_huodong.setText(formatDate(year1, month1, day1));
				}

			};
			DatePickerDialog dialog = new DatePickerDialog(this, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
			break;
		case R.id.entime_for_huodong: {
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					year1 = year;
					month1 = monthOfYear + 1;
					day1 = dayOfMonth;
					entime_for_huodong
							.setText(formatDate(year1, month1, day1));
				}

			};
			DatePickerDialog dialog = new DatePickerDialog(this, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
			break;
		case R.id.upload_for_huodong: {
			// Opens the image gallery; the picked URI comes back to onActivityResult under
			// PICTRUECHECK.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PICTRUECHECK);
		}
			break;
		case R.id.send_huodong_content:// 活动的具体介绍
		{
			Intent it = new Intent(SendHuoDongActivity.this,
					IssueWeiboActivity.class);
			// Passes the current description so the editor can start from it; the edited text
			// returns with result code 17.
			it.putExtra("KEY", "huodong");
			it.putExtra("text", send_huodong_content.getText().toString());
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
		}
			break;
		}

	}

	// 发起活动
	private void sendHuodong() {

		// Checks run in form order and stop at the first failure with a toast; text is trimmed
		// only for the emptiness test and stored untrimmed.
		if ((title_for_huodong.getText() != null)
				&& (title_for_huodong.getText().toString().trim().length() != 0)) {
			title = title_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "活动名称不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((place_for_huodong.getText() != null)
				&& (place_for_huodong.getText().toString().trim().length() != 0)) {
			place = place_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "活动地点不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The three dialog fields are non-empty only after the user has picked from their dialogs.
		if ((faqi_type != null) && (faqi_type.trim().length() != 0)) {
			;
		} else {
			Toast.makeText(SendHuoDongActivity.this, "请选择发起类型",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((type_huodong != null) && (type_huodong.trim().length() != 0)) {
			;
		} else {
			Toast.makeText(SendHuoDongActivity.this, "请选择活动分类",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((outlay_type_str != null) && (outlay_type_str.trim().length() != 0)) {
			;
		} else {
			Toast.makeText(SendHuoDongActivity.this, "请选择经费类别",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((time1_for_huodong.getText() != null)
				&& (time1_for_huodong.getText().toString().trim().length() != 0)) {
			btime = time1_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "填写活动起始时间",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((time2_for_huodong.getText() != null)
				&& (time2_for_huodong.getText().toString().trim().length() != 0)) {
			etime = time2_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "填写活动截止时间",
					Toast.LENGTH_LONG).show();

			return;
		}

		if ((entime_for_huodong.getText() != null)
				&& (entime_for_huodong.getText().toString().trim().length() != 0)) {
			apply_time = entime_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "填写申请截止时间",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((entime_for_huodong.getText() != null)
				&& (entime_for_huodong.getText().toString().trim().length() != 0)) {
			apply_time = entime_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "填写申请截止时间",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((entime_for_huodong.getText() != null)
				&& (entime_for_huodong.getText().toString().trim().length() != 0)) {
			apply_time = entime_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "填写申请截止时间",
					Toast.LENGTH_LONG).show();
			return;
		}

		if ((contacts_for_huodong.getText() != null)
				&& (contacts_for_huodong.getText().toString().trim().length() != 0)) {
			phone = contacts_for_huodong.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "请填写真实手机号码",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Headcount and fund description are optional and are copied even when empty.
		if (person_for_huodong.getText() != null) {
			num_per = person_for_huodong.getText().toString();
		}
		if ((send_huodong_content.getText() != null)
				&& (send_huodong_content.getText().toString().trim().length() != 0)) {
			content = send_huodong_content.getText().toString();
		} else {
			Toast.makeText(SendHuoDongActivity.this, "活动介绍不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (outlay_for_huodong.getText() != null) {
			fund_desc = outlay_for_huodong.getText().toString();
		}

		// what = 1 routes the server's reply to handler case 1.
		sendHuoDongRequest(1);
	}

	/**
	 * URL-encodes a value as UTF-8, so a space becomes "+" and "&" becomes "%26"; if the charset
	 * is unsupported the raw string is returned.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// 显示日期格式
	private String formatDate(int year, int month, int day) {
		// Pads month and day to two digits and joins them with hyphens: year y, month 3, day 7
		// gives "y-03-07", while month 12 stays "12".
		String str_year = "";
		String str_month = "";
		String str_day = "";
		str_year = String.format("%d", year);
		str_month = String.format("%d", month);
		str_day = String.format("%d", day);

		if ((str_month.trim().length()) == 1) {
			str_month = "0" + str_month.trim();
		}
		if ((str_day.trim().length()) == 1) {
			str_day = "0" + str_day.trim();
		}
		return str_year.trim() + "-" + str_month + "-" + str_day;
	}

	// 发送发起活动的请求
	private void sendHuoDongRequest(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The application object is cast to AppData and passed to GetRealURL to build the
				// endpoint address.
				AppData appState = ((AppData) getApplicationContext());
				String urlpath = GetRealURL.getRealUrl(appState, 128);
				String url = "";
				// Field values are URL-encoded before joining. The keys are the server's field
				// names, so renaming any of them changes what the server receives.
				String param = "&aname=" + enc(title) + "&address=" + enc(place)
						+ "&fq_type=" + enc(faqi_type) + "&type=" + enc(type_huodong)
						+ "&fund_type=" + enc(outlay_type_str) + "&fund_desc="
						+ enc(fund_desc) + "&stime=" + enc(btime) + "&etime=" + enc(etime)
						+ "&apply_etime=" + enc(apply_time) + "&number=" + enc(num_per) + "&is_verify="
						+ enc(isask) + "&introduction=" + enc(content) + "&img="
						+ enc(img) + "&thumb_img=" + enc(thumb_img) + "&contact=" + enc(phone);

				// Blocking POST, which is why this runs on a worker thread; the response body is
				// expected to be JSON text.
				url = PostUtil.sendPost(urlpath, param);
				// Slot 0 holds status, slot 1 the message, and slot 2 the aid, or "0" when the
				// reply has none.
				String[] str = new String[3];
				// A blank response posts no message, so the form stays as it is with no toast.
				if (StringUtils.isNotBlank(url)) {
					JSONObject item;
					try {
						item = new JSONObject(url);
						str[0] = item.getString("status");
						str[1] = item.getString("message");
						
						if (item.has("aid")) 
						{
							str[2]=item.getString("aid");
						}else
						{
							
							str[2]="0";
							
						}
						
						
					} catch (JSONException e) {
						// After a parse failure the slots not yet filled stay null, and the array
						// is still posted.
						e.printStackTrace();
					}

					// obtainMessage binds the message to mUIHandler, so sendToTarget delivers it
					// on the UI thread.
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = str;
					msg.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String[] result = (String[]) msg.obj;
					Toast.makeText(SendHuoDongActivity.this, result[1],
							Toast.LENGTH_LONG).show();

					// Only status "1" leaves the form; any other status leaves it filled in so the
					// user can retry.
					if ((result[0] != null)
							&& (result[0].toString().trim().equals("1"))) {
						Intent it = new Intent(SendHuoDongActivity.this,
								MobileActivity.class);
						startActivityForResult(it, 0);
						overridePendingTransition(R.anim.push_rayout_in,
								R.anim.push_reayout_out);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						finish();
						// 发送活动成功
					}
				}
				break;
			// Upload replies: each non-blank JSON entry with a status shows its message, and
			// status "1" also stores url and thumb_url for the next send.
			case 18:
				if (msg.obj != null) {
					ArrayList<String> data = (ArrayList<String>) msg.obj;
					JSONObject ob;
					try {
						for (int i = 0; i < data.size(); i++) {
							if (StringUtils.isNotBlank(data.get(i))) {
								ob = new JSONObject(data.get(i));

								if (ob.has("status")) {
									String status = ob.getString("status");
									if ((status != null)
											&& status.trim().equals("1")) {
										img = ob.getString("url");
										thumb_img = ob.getString("thumb_url");

									}
									Toast.makeText(SendHuoDongActivity.this,
											ob.getString("message"),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or edit changes nothing; both sub-screens started with request code 0
		// come back through the case below.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				switch (resultCode) {

				// Result code 17 carries the edited description under "content".
				case 17:// 活动的具体介绍
				{
					Bundle bundle = data.getExtras();
					String content = bundle.getString("content");
					send_huodong_content.setText(content);
				}
					break;
				}

				break;
			case PICTRUECHECK:
				// The picked URI is resolved to a file path through the MediaStore DATA column.
				Uri uri = data.getData();
				String[] pojo = { MediaStore.Images.Media.DATA };
				cursor = managedQuery(uri, pojo, null, null, null);
				ContentResolver cr = this.getContentResolver();
				int coulunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(coulunm_index);
				files = new File(path);

				// Only paths ending in "jpg" or "png" get a preview; a failed decode or an
				// out-of-memory error just skips the preview.
				if (path.endsWith("jpg") || path.endsWith("png")) {
					try {
						bitmap = BitmapFactory.decodeStream(cr
								.openInputStream(uri));
						upload_for_huodong.setImageBitmap(bitmap);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError er) {
						er.printStackTrace();
					}
				}
				// The file is uploaded whether or not it got a preview.
				if (files != null) {
					LodateFile(files);
				}
				break;
			}

		}
	}

	// 上传文件
	private void LodateFile(final File files) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData) getApplicationContext());
				String url = GetRealURL.getRealUrl(appState, 129);

				appState.getUid();
				Message mess = Message.obtain();
				ArrayList<String> allData = new ArrayList<String>();

				// The upload reply is wrapped in a list because handler case 18 walks a list of
				// replies.
				allData.add(PostUtil.uploadFile(files, url));
				mess.what = 18;
				mess.obj = allData;
				// Posted as message 18, whose handler stores the image URLs and shows the server
				// message.
				mUIHandler.sendMessage(mess);
				Looper.myLooper().quit();
				Looper.loop();

			}
		}).start();

	}

	@Override
	public void onDestroy() {
		// Closes the cursor from the most recent gallery query.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

}
