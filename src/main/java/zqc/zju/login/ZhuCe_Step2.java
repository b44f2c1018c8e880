/*
 * Runs the second registration step. It receives the mobile number, real name and ID number from
 * the previous screen, then checks the password pair, the chosen sex and the nickname. If all
 * checks pass, savedInfoZc posts them from a worker thread. The status and message it gets back
 * reach mUIHandler as a two-element String array. Status "1" switches the screen to its finished
 * state and sets IFSAVE, which changes how the back button behaves. The login button hands the
 * mobile number and the saved password to LoginActivity, and the certification button hands the
 * name, ID number and mobile number to CertifiedInfo.
 */
package zqc.zju.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.LoginActivity;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;

public class ZhuCe_Step2 extends Activity{
	private  EditText zhuce_pswd_num2;
	private  EditText zhece_pswd_num;
	private TextView notify_password1;
	private TextView notify_password2;
	private TextView notify_sex;
	private TextView notify_uname;
	/**
	 * Mobile number from the launching intent; it is posted as the mobile parameter and given to
	 * LoginActivity as its uname extra.
	 */
	private String m_mobile = null;
	private final String TAG = "ZhuCe_Step2";
	/**
	 * Message code that links the worker thread in savedInfoZc to the matching case in mUIHandler.
	 */
	private final int SAVE_ZHUCE_INFO = 0x54;
	private String password = null;
	private String uname = null;
	/**
	 * Stays null until a radio button is chosen, and the submit handler refuses to save while it
	 * is null; otherwise it holds "1" or "2".
	 */
	private String sexStr = null;
	private RadioGroup radioGroup ;
	private Button zhuce_commit2;
	private Button zhuce_login;
	private EditText zhuce_uname;
	private ImageButton zhuce_btn_back2;
	private int radioButtonId = 0;
	private LinearLayout zhuce_login_layout;
	private ImageView zhuce_steps_02;
	/**
	 * Set only when the server answers status "1"; until then the back button opens ZhuCeActivity
	 * without finishing this screen.
	 */
	private boolean IFSAVE = false;
	/**
	 * true_name and id_card are never validated or posted here; they are only passed on to
	 * CertifiedInfo.
	 */
	private String true_name = "";
	private String id_card = "";
	private Button zhuce_certi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuce2);
		/**
		 *  获取传入的手机号码、姓名和身份证号
		 */
		Intent mintent = getIntent();
		// getStringExtra returns null for a missing extra, so the empty-string defaults of
		// true_name and id_card are replaced by null in that case.
		m_mobile = mintent.getStringExtra("mobile");
		true_name = mintent.getStringExtra("uname");
		id_card = mintent.getStringExtra("ucode");
		
		zhece_pswd_num = (EditText)findViewById(R.id.zhece_pswd_num);
		zhuce_pswd_num2 = (EditText)findViewById(R.id.zhuce_pswd_num2);
		notify_password1 = (TextView)findViewById(R.id.notify_password1);
		notify_password2 = (TextView)findViewById(R.id.notify_password2);
		radioGroup = (RadioGroup)findViewById(R.id.zhuce_sex_group);
		zhuce_commit2 = (Button)findViewById(R.id.zhuce_commit2);
		zhuce_login = (Button)findViewById(R.id.zhuce_login);
		zhuce_uname = (EditText)findViewById(R.id.zhuce_uname);
		notify_sex = (TextView)findViewById(R.id.notify_sex);
		notify_uname = (TextView)findViewById(R.id.notify_uname);
		zhuce_steps_02 = (ImageView)findViewById(R.id.zhuce_steps_02);
		zhuce_btn_back2 = (ImageButton)findViewById(R.id.zhuce_btn_back2);
		zhuce_login_layout = (LinearLayout)findViewById(R.id.zhuce_login_layout);
		zhuce_certi = (Button)findViewById(R.id.zhuce_certi);
//		判断性别
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The sex code comes from the label text: a button labelled 男 gives "1" and 女
				// gives "2", and any other label leaves the previous value.
				radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb  =(RadioButton)findViewById(radioButtonId);
				if(rb.getText().toString().trim().equals("男")){
					sexStr = "1";
				}
				if(rb.getText().toString().trim().equals("女")){
					sexStr = "2";
				}
			}
		});
		
		//提交按钮控制
		zhuce_commit2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//检测密码输入
				String password1 = zhece_pswd_num.getText().toString().trim();
				String password2 = zhuce_pswd_num2.getText().toString().trim();
				// Accepts a trimmed length of 6 to 15; for example "abc12" (5 characters) shows
				// the red notice, and "abc123" (6) goes on to the match check.
				if(password1.length()<6 || password1.length()>15){
					notify_password1.setText("密码输入不正确，长度5-16个字符");
					notify_password1.setTextColor(Color.parseColor("#ff0000"));
				}else{
					if(password1.equals(password2)){
						password = password1;
						uname = zhuce_uname.getText().toString().trim();
						// Sex is checked before the nickname, so with neither set only the sex
						// notice shows; the nickname must be 2 to 30 trimmed characters.
						if(sexStr == null ){
							notify_sex.setVisibility(View.VISIBLE);//显示 请输入性别
						}else 
						if(uname.length() < 2 || uname.length() >30){
							notify_uname.setText("请输入合适长度的呢称");
							notify_uname.setTextColor(Color.parseColor("#ff0000"));
						}else {
							savedInfoZc();
						}
						
					}else{
						
						notify_password2.setVisibility(View.VISIBLE);
						
					}
				}
			}
		});
		//跳转到登录页面
		zhuce_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhuCe_Step2.this, LoginActivity.class);
				// Marks the login screen as reached from registration and pre-fills it; password
				// is still null if no save has run.
				intent.putExtra("isreg", 1);//注册状态
				intent.putExtra("uname",m_mobile);
				intent.putExtra("password", password);
				ZhuCe_Step2.this.startActivityForResult(intent, 0);
				ZhuCe_Step2.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//返回
		zhuce_btn_back2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ZhuCe_Step2.this, ZhuCeActivity.class);
				ZhuCe_Step2.this.startActivityForResult(it, 0);
				ZhuCe_Step2.this.overridePendingTransition(R.anim.push_rayout_in,
						R.anim.push_reayout_out);
				// The new ZhuCeActivity is started in every case, but this screen is finished only
				// after a successful save.
				if(IFSAVE == true){
					finish();
				}
			}
		});
		//实名认证
		zhuce_certi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent cer = new Intent(ZhuCe_Step2.this, CertifiedInfo.class);
				// "jihuo" tells CertifiedInfo which flow it was opened from; the identity data
				// gathered earlier is forwarded unchanged.
				cer.putExtra("from", "jihuo");
				cer.putExtra("uname", true_name);
				cer.putExtra("ucode", id_card);
				cer.putExtra("mobile", m_mobile);
				startActivity(cer);
				overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
				finish();
			}
		});
		
		ManageActivity.addActiviy("ZhuCe_Step2", this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	//保存用户信息
	private void savedInfoZc(){
		// The request runs on a new thread because it is a blocking network call; only the handler
		// message touches views.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AppData appState = (AppData) getApplicationContext();
				String mRequestUrl = GetRealURL.getRealUrl(appState, 0x376);
				// Password and nickname go through Myinfo.stringencode, while mobile and sex are
				// appended as they are.
				String mRequestInfo = ""
						+ "&mobile=" + m_mobile + "&password=" + Myinfo.stringencode(password)
						+ "&username=" + Myinfo.stringencode(uname) + "&sex=" + sexStr;
				String allData = PostUtil.sendPost3(mRequestUrl, mRequestInfo);
				String[] result_m = new String[2];
				// If the reply is blank or is not valid JSON, no message is sent, so the screen
				// stays unchanged and shows no error.
				if (StringUtils.isNotBlank(allData) && (null != allData)) {
					try {
						// 返回的结果
						JSONObject item = new JSONObject(allData.toString());
						result_m[0] = item.getString("status");
						result_m[1] = item.getString("message");
					} catch (JSONException e) {
						Log.e(TAG, "CertifiedInfo :" + e.toString());
						return;
					}

					// The array holds status at index 0 and message at index 1, which is the
					// layout the handler reads.
					Message msg = mUIHandler.obtainMessage(SAVE_ZHUCE_INFO);
					msg.obj = result_m;
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_ZHUCE_INFO:
				if (msg.obj != null) {
					String[] str = (String[]) msg.obj;
					// The server message is shown whatever the status; on failure it is also
					// written into the nickname notice.
					Toast.makeText(ZhuCe_Step2.this, str[1], Toast.LENGTH_LONG).show();
					if(str[0].trim().equals("1")){
						// On success the step image advances, and submit is replaced by the login
						// area so the same data cannot be submitted twice from this screen.
						zhuce_steps_02.setImageResource(R.drawable.steps_03);
						zhuce_commit2.setVisibility(View.GONE);
						zhuce_login_layout.setVisibility(View.VISIBLE);
						IFSAVE = true;
					}else{
						notify_uname.setText(str[1].trim());
						notify_uname.setTextColor(Color.parseColor("#ff0000"));
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 *  onKeyDown()监听返回键事件
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves the whole registration flow for LoginActivity and finishes this screen,
		// rather than returning to the previous step.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(ZhuCe_Step2.this, LoginActivity.class);
			ZhuCe_Step2.this.startActivity(it);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
