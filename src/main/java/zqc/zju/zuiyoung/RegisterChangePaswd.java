/*
 * Changes the signed-in user's password. The stored password is read from the "zuiyingyonglogin"
 * preferences, base64-decoded and kept in oldpwdString. The save listener checks the typed current
 * password against it and the two new entries against each other. Only when both match does
 * editpwdTysk post the new password in the background. If the server replies with its success
 * message, the stored password is rewritten in the same base64 form and the screen closes.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.base64;

public class RegisterChangePaswd extends Activity {
	private EditTextWithClearButton oldpwd;
	private EditTextWithClearButton newpwd;
	private EditTextWithClearButton conpwd;
	/**
	 * Static, so it is shared by all instances; each onCreate overwrites it with the freshly
	 * decoded stored password.
	 */
	private static String oldpwdString;
	private TextView save_pwd;
	private ImageView pwd_back;
	private final String FILENAME = "zuiyingyonglogin";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_change_password);
		SharedPreferences sp = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String pwd = sp.getString("password", "null");

		save_pwd = (TextView) findViewById(R.id.save_change_pwd);
		oldpwd = (EditTextWithClearButton) findViewById(R.id.register_change_password_old_pwd);
		newpwd = (EditTextWithClearButton) findViewById(R.id.register_change_password_new_pwd);
		conpwd = (EditTextWithClearButton) findViewById(R.id.register_change_password_new_pwd2);
		pwd_back = (ImageView) findViewById(R.id.cpwd_back);
		save_pwd.setOnClickListener(new subClickListener());
		byte[] pwd1 = base64.decode(pwd);
		try {
			// The stored value is base64 of the password's bytes; decoding as UTF-8 turns it back
			// into text that can be compared with the field.
			oldpwdString = new String(pwd1, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 修改密码页面返回。
		pwd_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_info_pwd, menu);
		return true;
	}

	private class subClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Checks run in order: empty current password, wrong current password, then mismatched
			// new entries; only the first failing check shows its toast.
			if (oldpwd.getText().toString().equals("")) {

				System.out.println("不能为空");
				Toast.makeText(RegisterChangePaswd.this, "不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (oldpwd.getText().toString().equals(oldpwdString)) {

					if (newpwd.getText().toString().equals(conpwd.getText().toString())) {
						new editpwdTysk().execute();
					} else {
						// 不一致时提示用户输入错误
						Toast.makeText(RegisterChangePaswd.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 原密码不正确时提示用户输入错误
					Toast.makeText(RegisterChangePaswd.this, "当前密码不正确", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 
	 * @logic:提交新密码，修改成功后关闭页面
	 */
	class editpwdTysk extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// 将输入组装到数据包
			AppData app = (AppData) getApplicationContext();
			String urlStr = GetRealURL.getRealUrl(app, 108);
			String pwdParam = newpwd.getText().toString();
			try {
				// URL-encoding keeps characters such as & or = in the password from splitting the
				// form parameters; for example, "a&b" is sent as "a%26b".
				pwdParam = URLEncoder.encode(pwdParam, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Parameters form a query-style string starting with &, carrying the user id from
			// AppData and the encoded password.
			String para = "&userid=" + app.getUid() + "&pwd=" + pwdParam;

			String tvokStr = PostUtil.sendPost(urlStr, para);
			System.out.println(tvokStr);

			// 检测返回json数据做出相应操作
			String string = null;
			try {
				// A reply that is not a JSON object, or that lacks "message", leaves string null.
				string = new JSONObject(tvokStr).getString("message");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return string;
		}

		/**
		 * Runs on the main thread, so showing the toast and finishing are allowed here.
		 */
		protected void onPostExecute(String string) {
			Toast.makeText(RegisterChangePaswd.this, string, Toast.LENGTH_SHORT).show();

			// Success is recognised only by the exact text "修改成功" after trimming; any other
			// message is just shown and the screen stays open.
			if (string != null && string.trim().equals("修改成功")) {
				// 自动登录用的密码随之更新
				getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit()
						.putString("password", new String(base64.encode(newpwd.getText().toString().getBytes()))).commit();
				finish();
			}
		}
	}
}
