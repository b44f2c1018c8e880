/*
 * One text-entry screen serves four edits, chosen by the "name" extra. Mode 1 posts a new name for
 * Myhome.bantuanid, 2 edits an association notice, 3 renames an association, and 4 sends a reason
 * for the association in "stid". onCreate stores the mode in blooean, and the post button runs the
 * matching request method. Each request method rejects blank input, posts on a worker thread and
 * reports back through hander. On a what=1 reply of "1", the trimmed text is copied into the
 * matching static field of Myhome or Shetuan_main_activity before the screen closes; a what=9
 * reply always closes it.
 */
package zqc.zju;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class SetBanjiName extends Activity {
	private EditText txt_name;
	/**
	 * Mode code "1" to "4" copied from the intent; for any other value it stays empty, and the
	 * post button then sends nothing.
	 */
	private String blooean = "";
	private String shetuanid;
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			// what=1 comes from modes 1 to 3, and only a reply of exactly "1" counts as success.
			if (msg.what == 1) {
				if (msg.obj.toString().equals("1")) {
					if (blooean.equals("1")) {
						Myhome.BT_name = txt_name.getText().toString().trim();
					} else if (blooean.equals("2")) {

						Shetuan_main_activity.shetuangonggao = txt_name
								.getText().toString().trim();
					} else if (blooean.equals("3")) {
						Shetuan_main_activity.name = txt_name.getText()
								.toString().trim();
					}
					// The static field is set before finishing, from the same trimmed text that
					// was posted.
					finish();
					txt_name.setText("");
				} else {
					Toast.makeText(SetBanjiName.this, "创建失败", 2000).show();
				}
			} else if (msg.what == 9) {
				// what=9 comes only from ShengqingAdd, and the screen closes whatever the reply
				// was.
				finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setbanjiname_layout);
		// The "name" extra is required, because equals is called on it directly.
		String cre = getIntent().getStringExtra("name");
		txt_name = (EditText) findViewById(R.id.setbanji_editname);
		if (cre.equals("1")) {
			txt_name.setHint("请输入修改的班团名字");
			blooean = cre;
		} else if (cre.equals("2")) {

			// Mode 2 prefills the current notice so it can be edited rather than retyped.
			txt_name.setText(Shetuan_main_activity.shetuangonggao.trim());
			blooean = cre;
		} else if (cre.equals("3")) {
			txt_name.setHint("请输入修改的社团名字");
			blooean = cre;
		} else if (cre.equals("4")) {
			// Only mode 4 reads an id from the intent; the other modes take their ids from static
			// fields when they send.
			shetuanid = getIntent().getStringExtra("stid");
			txt_name.setHint("说点什么吧");
			blooean = cre;
		}
		findViewById(R.id.setbanjinabe_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.setbanjinabe_post).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Connectivity is checked on every tap, before dispatching by mode.
						if (!NetConnected.HttpTest(SetBanjiName.this)) {
							Toast.makeText(SetBanjiName.this, "网络连接有误。请检查网络",
									Toast.LENGTH_LONG).show();
						} else {
							if (blooean.equals("1")) {
								Lodate();
							} else if (blooean.equals("2")) {
								LodateShetuagonggao();
							} else if (blooean.equals("3")) {
								LodateShetuanname();
							} else if (blooean.equals("4")) {
								ShengqingAdd();
							}
						}
					}
				});
		// Registered with ManageActivity under the fixed key "SetBanjiName".
		ManageActivity.addActiviy("SetBanjiName", this);
	}

	public void ShengqingAdd() {
		// The text is trimmed first, so input made only of whitespace counts as empty and shows
		// the toast.
		final String coun = txt_name.getText().toString().trim();
		if (coun.length() >= 1) {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String param = "";
					String allData = "";
					AppData appState = ((AppData) getApplicationContext());
					String url = GetRealURL.getRealUrl(appState, 68);
					appState.getUid();
					// The reason passes through Myinfo.stringencode, while the association id is
					// appended as it is.
					param = "assn_id=" + shetuanid + "&" + "reason=" + Myinfo.stringencode(coun);
					Message mess = Message.obtain();
					allData = PostUtil.sendPost(url, param);
					// what=9 routes the reply to the handler branch that finishes without checking
					// the result.
					mess.what = 9;
					mess.obj = allData;
					hander.sendMessage(mess);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else {
			Toast.makeText(this, "名字不能為空", 3000).show();
		}
	}

	public void LodateShetuanname() {
		final String coun = txt_name.getText().toString().trim();
		if (coun.length() >= 1) {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String param = "";
					String allData = "";
					AppData appState = ((AppData) getApplicationContext());
					String url = GetRealURL.getRealUrl(appState, 58);
					appState.getUid();
					// The association id comes from the static Shetuan_main_activity.uis, not from
					// this screen's intent.
					param = "assn_id=" + Shetuan_main_activity.uis + "&"
							+ "title=" + Myinfo.stringencode(coun);
					Message mess = Message.obtain();
					allData = PostUtil.sendPost(url, param);
					mess.what = 1;
					mess.obj = allData;
					hander.sendMessage(mess);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else {
			Toast.makeText(this, "名字不能為空", 3000).show();
		}
	}

	public void LodateShetuagonggao() {
		final String coun = txt_name.getText().toString().trim();
		if (coun.length() >= 1) {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String param = "";
					String allData = "";
					AppData appState = ((AppData) getApplicationContext());
					String url = GetRealURL.getRealUrl(appState, 59);
					appState.getUid();
					// Same request shape as the rename, but the text goes in the affiche field.
					param = "assn_id=" + Shetuan_main_activity.uis + "&"
							+ "affiche=" + Myinfo.stringencode(coun);
					Message mess = Message.obtain();
					allData = PostUtil.sendPost(url, param);
					mess.what = 1;
					mess.obj = allData;
					hander.sendMessage(mess);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else {
			Toast.makeText(this, "名字不能為空", 3000).show();
		}
	}

	public void Lodate() {
		final String coun = txt_name.getText().toString().trim();
		if (coun.length() >= 1) {
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String param = "";
					String allData = "";
					AppData appState = ((AppData) getApplicationContext());
					String url = GetRealURL.getRealUrl(appState, 44);
					appState.getUid();
					// Uses Myhome.bantuanid as the class group id; on success, hander stores the
					// new name in Myhome.BT_name.
					param = "classgroup_id=" + Myhome.bantuanid + "&" + "name="
							+ Myinfo.stringencode(coun);
					// Prints the request URL and parameters to standard output.
					System.out.println(url + param);
					Message mess = Message.obtain();
					allData = PostUtil.sendPost(url, param);
					mess.what = 1;
					mess.obj = allData;
					hander.sendMessage(mess);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else {
			Toast.makeText(this, "名字不能為空", 3000).show();
		}
	}
}
