/*
 * Lets the user create a new photo album or edit an existing one, depending on whether the
 * launching intent's "from" extra is "edit". The user enters a name and picks one of four privacy
 * rows. Submit checks both inputs, then starts one of two AsyncTasks. Each task POSTs to a server
 * URL and reduces the JSON reply to its status and message. On status "1", create mode opens the
 * gallery list chosen by the "intent" extra, and edit mode returns result code 9 to its caller.
 * The back arrow and the Back key use the same routing as a successful create.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

//新建相册
public class Create_Newgallery extends Activity implements View.OnClickListener {
	
	private TextView create_photo_title;
	private TextView create_new_photo;
	private EditText edit_new_photo_name;
	private RelativeLayout privacy_layout1;
	private TextView privacy_choose1;
	private RelativeLayout privacy_layout2;
	private TextView privacy_choose2;
	private RelativeLayout privacy_layout3;
	private TextView privacy_choose3;
	private RelativeLayout privacy_layout4;
	private TextView privacy_choose4;

	/**
	 * Captured from the name field just before a task starts, and read by that task's background
	 * step.
	 */
	private String title = "";
	/**
	 * 0 means no row chosen yet and blocks submit; the privacy rows set it to 1 through 4.
	 */
	private int privacy = 0;

	private static final String Activity_TAG = "MY_Gallery";

	/**
	 * Starts true and becomes false only when "from" is "edit"; it picks button texts, prefill,
	 * which task runs and what back does.
	 */
	private boolean ISCREAT = true;
	/**
	 * Set only in edit mode and sent as the albumId parameter of the edit request.
	 */
	private int albumId;
	/**
	 * Taken from the "intent" extra and may be null, hence the null checks; "shijian" routes to
	 * ShiJian_gallery and adds is_summer=1 to the create request.
	 */
	private String from_intent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_gallery);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// 判断是新建还是修改相册
		if (extras.getString("from").equals("edit")) {
			albumId = extras.getInt("albumId");
			ISCREAT = false;
		}
		from_intent = extras.getString("intent");

		create_photo_title = (TextView) findViewById(R.id.create_photo_title);
		create_new_photo = (TextView) findViewById(R.id.create_new_photo);
		create_new_photo.setOnClickListener(this);
		if (ISCREAT) {
			create_new_photo.setText("新建");
			create_photo_title.setText("新建相册");
		} else {
			create_new_photo.setText("保存");
			create_photo_title.setText("编辑相册");
		}

		edit_new_photo_name = (EditText) findViewById(R.id.edit_new_photo_name);
		if (!ISCREAT) {
			// In edit mode the current album name arrives in the "name" extra and is shown for
			// editing.
			edit_new_photo_name.setText(getIntent().getStringExtra("name"));
		}

		privacy_layout1 = (RelativeLayout) findViewById(R.id.privacy_layout1);
		privacy_layout1.setOnClickListener(this);
		privacy_layout2 = (RelativeLayout) findViewById(R.id.privacy_layout2);
		privacy_layout2.setOnClickListener(this);
		privacy_layout3 = (RelativeLayout) findViewById(R.id.privacy_layout3);
		privacy_layout3.setOnClickListener(this);
		privacy_layout4 = (RelativeLayout) findViewById(R.id.privacy_layout4);
		privacy_layout4.setOnClickListener(this);
		privacy_choose1 = (TextView) findViewById(R.id.privacy_choose1);
		privacy_choose2 = (TextView) findViewById(R.id.privacy_choose2);
		privacy_choose3 = (TextView) findViewById(R.id.privacy_choose3);
		privacy_choose4 = (TextView) findViewById(R.id.privacy_choose4);

		// In edit mode the arrow just closes this screen; in create mode it opens the gallery list
		// picked by from_intent and then finishes, so this screen is not left on the stack.
		findViewById(R.id.newphoto_backbutton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!ISCREAT) {
							finish();
						} else {
							if (from_intent != null
									&& from_intent.equals("shijian")) {
								Intent mIntent = new Intent(
										Create_Newgallery.this,
										ShiJian_gallery.class);
								startActivityForResult(mIntent, 1);
								overridePendingTransition(
										R.anim.push_rayout_in,
										R.anim.push_reayout_out);
								finish();

							} else {

								Intent mIntent = new Intent(
										Create_Newgallery.this, My_gallery.class);
								startActivityForResult(mIntent, 1);
								overridePendingTransition(
										R.anim.push_rayout_in,
										R.anim.push_reayout_out);
								finish();
							}

						}
					}
				});

	}

	/**
	 * Maps a privacy code to its label: 1 everyone, 2 self and fans, 3 self only, 4 password
	 * access; 0 or any other value returns null.
	 */
	private String inttoString(int status) {
		String result = null;
		switch (status) {
		case 1:
			result = "所有人可见";
			break;
		case 2:
			result = "仅自己和粉丝可见";
			break;
		case 3:
			result = "仅自己可见";
			break;
		case 4:
			result = "凭密码访问";
			break;

		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_new_photo:
			// 判断是新建还是编辑
			if (ISCREAT) {
				// 判断名字和权限是否输入了
				if (edit_new_photo_name.getText() == null
						|| edit_new_photo_name.getText().toString().length() == 0) {
					findViewById(R.id.edit_new_photo_notify).setVisibility(
							View.VISIBLE);
				} else {
					if (privacy == 0) {
						Toast.makeText(this, "请选择相册隐私权限", Toast.LENGTH_LONG)
								.show();
					} else {
						title = edit_new_photo_name.getText().toString();
						new getGalleryInfoTysk().execute();
					}
				}
			} else {
				// 判断名字和权限是否输入了
				if (edit_new_photo_name.getText() == null
						|| edit_new_photo_name.getText().toString().length() == 0) {
					findViewById(R.id.edit_new_photo_notify).setVisibility(
							View.VISIBLE);
				} else {
					if (privacy == 0) {
						Toast.makeText(this, "请选择相册隐私权限", Toast.LENGTH_LONG)
								.show();
					} else {
						title = edit_new_photo_name.getText().toString();
						new editGalleryInfoTysk().execute();
					}
				}
			}
			break;
		case R.id.privacy_layout1:
			// Each privacy row shows only its own check mark and records its code; for example,
			// tapping row 3 sets privacy to 3 and hides marks 1, 2 and 4.
			privacy_choose1.setVisibility(View.VISIBLE);
			privacy_choose2.setVisibility(View.GONE);
			privacy_choose3.setVisibility(View.GONE);
			privacy_choose4.setVisibility(View.GONE);
			privacy = 1;
			break;
		case R.id.privacy_layout2:
			privacy_choose2.setVisibility(View.VISIBLE);
			privacy_choose1.setVisibility(View.GONE);
			privacy_choose3.setVisibility(View.GONE);
			privacy_choose4.setVisibility(View.GONE);
			privacy = 2;
			break;
		case R.id.privacy_layout3:
			privacy_choose3.setVisibility(View.VISIBLE);
			privacy_choose2.setVisibility(View.GONE);
			privacy_choose1.setVisibility(View.GONE);
			privacy_choose4.setVisibility(View.GONE);
			privacy = 3;
			break;
		case R.id.privacy_layout4:
			privacy_choose4.setVisibility(View.VISIBLE);
			privacy_choose2.setVisibility(View.GONE);
			privacy_choose3.setVisibility(View.GONE);
			privacy_choose1.setVisibility(View.GONE);
			privacy = 4;
			break;
		}
	}

	/**
	 * 重写返回键实现从相册创建界面上返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) // Back键的监听
	{
		// The Back key routes exactly like the back arrow, and the result of the superclass
		// handler is still returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!ISCREAT) {
				finish();
			} else {
				if (from_intent != null && from_intent.equals("shijian")) {
					Intent mIntent = new Intent(Create_Newgallery.this,
							ShiJian_gallery.class);
					startActivityForResult(mIntent, 1);
					overridePendingTransition(R.anim.push_rayout_in,
							R.anim.push_reayout_out);
					finish();

				} else {

					Intent mIntent = new Intent(Create_Newgallery.this,
							My_gallery.class);
					startActivityForResult(mIntent, 1);
					overridePendingTransition(R.anim.push_rayout_in,
							R.anim.push_reayout_out);
					finish();
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建相册
	 */
	private class getGalleryInfoTysk extends
			AsyncTask<Void, Void, HashMap<String, String>> {

		/**
		 * Created and shown in onPreExecute, then dismissed in onPostExecute before the result is
		 * handled.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(Create_Newgallery.this);
			dialog.setMessage("正在创建相册");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {

			AppData appData = (AppData) getApplicationContext();

			String url = GetRealURL.getRealUrl(appData, 140);
			String parm = null;
			// The request body is "&uid=<uid>&title=<encoded title>&privacy=<code>", plus
			// "&is_summer=1" when the screen was opened with "shijian".
			if (from_intent != null && from_intent.equals("shijian")) {

				parm = "&uid=" + appData.getUid() + "&title=" + Myinfo.stringencode(title)
						+ "&privacy=" + Integer.toString(privacy)+"&is_summer=1";
			} else {
				parm = "&uid=" + appData.getUid() + "&title=" + Myinfo.stringencode(title)
						+ "&privacy=" + Integer.toString(privacy);
			}

			
			String str = PostUtil.sendPost(url, parm);

			// The map stays empty when the reply is blank or not valid JSON, and each key is added
			// only if the reply has it, so result is never null here.
			HashMap<String, String> temp = new HashMap<String, String>();
			if (StringUtils.isNotBlank(str)) {
				try {
					JSONObject item;
					item = new JSONObject(str.toString());
					if (item.has("status")) {
						temp.put("status", item.getString("status"));
					}
					if (item.has("message")) {
						temp.put("message", item.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return temp;

		}

		@Override
		protected void onPostExecute(final HashMap<String, String> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(Create_Newgallery.this, result.get("message"),
						Toast.LENGTH_LONG).show();
				// Only a trimmed status of exactly "1" counts as success; otherwise the toast is
				// shown and the user stays on the form to retry.
				if (result.get("status") != null
						&& result.get("status").trim().equals("1")) {
					if (from_intent != null && from_intent.equals("shijian")) {
						Intent mIntent = new Intent(Create_Newgallery.this,
								ShiJian_gallery.class);
						startActivityForResult(mIntent,1);
						 overridePendingTransition(R.anim.push_rayout_in,R.anim.push_reayout_out);
						finish();

					} else {

						Intent mIntent = new Intent(Create_Newgallery.this,
								My_gallery.class);
						startActivityForResult(mIntent, 1);
						overridePendingTransition(R.anim.push_rayout_in,
								R.anim.push_reayout_out);
						finish();
					}

				}

			}

		}
	}

	/**
	 * 编辑相册及隐私权限
	 * 
	 */
	private class editGalleryInfoTysk extends
			AsyncTask<Void, Void, HashMap<String, String>> {

		/**
		 * Same show-and-dismiss lifecycle as the create task's dialog.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(Create_Newgallery.this);
			dialog.setMessage("正在保存信息");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {

			AppData appData = (AppData) getApplicationContext();

			String url = GetRealURL.getRealUrl(appData, 142);
			// The edit request sends the album id, the encoded new name and the privacy code under
			// album_* keys, to the URL GetRealURL gives for 142.
			String parm = "&albumId=" + albumId + "&album_name=" + Myinfo.stringencode(title)
					+ "&album_privacy=" + Integer.toString(privacy);
			String str = PostUtil.sendPost(url, parm);

			HashMap<String, String> temp = new HashMap<String, String>();
			if (StringUtils.isNotBlank(str)) {
				try {
					JSONObject item;
					item = new JSONObject(str.toString());
					if (item.has("status")) {
						temp.put("status", item.getString("status"));
					}
					if (item.has("message")) {
						temp.put("message", item.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return temp;

		}

		@Override
		protected void onPostExecute(final HashMap<String, String> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(Create_Newgallery.this, result.get("message"),
						Toast.LENGTH_LONG).show();
				// On success this screen does not navigate itself; it returns result code 9 with
				// the original intent and finishes, leaving the caller to refresh.
				if (result.get("status") != null
						&& result.get("status").trim().equals("1")) {

					Intent m_intent = getIntent();
					m_intent.putExtra("albumId", "albumId");
					setResult(9, m_intent);
					finish();

				}

			}

		}
	}


}
