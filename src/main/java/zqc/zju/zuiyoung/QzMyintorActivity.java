/*
 * Lets the user view and edit one of four personal text entries in a single text box, chosen by
 * the integer "type" extra (1 to 4). onCreate reads the type, sets the title and hint, and starts
 * a background thread that posts the member id and parses the JSON reply into a map. Message 1 of
 * mUIHandler closes the progress dialog and fills the box with the entry that matches the type.
 * The save button trims the input and rejects blank text; a second thread then posts the text
 * under the key for that type. Message 2 closes the dialog, finishes the screen when status is
 * "1", and toasts the server's message, so views are only touched on the main thread.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 类名：QzMyintorActivity
 * 
 * 简介：修改或保存个人信息界面
 *
 */
public class QzMyintorActivity extends Activity implements OnClickListener{
	//求职类型 1.特技之长	2.学历教育	3.工作经验	4.培训经历
	private ProgressDialog dialog;
	private EditText qiuzhi_intor_editText;
	private TextView qiuzhi_intor_number;
	/**
	 * Trimmed text set in onClick just before saveMyinfoData starts, then read by that method's
	 * background thread.
	 */
	private String content;
	private List<HashMap<String, String>> mylist;
	/**
	 * These four fields are overwritten only when message 1 carries a non-blank value for the
	 * matching key; otherwise they keep "".
	 */
	private String specialty="";
	private String workExperience = "";
	private String education = "";
	private String trainingExperience = "";
	/**
	 * Stays 0 when the extra is missing; onCreate then skips both the title update and the load,
	 * and a save would build no parameters because no branch in saveMyinfoData matches.
	 */
	private int type = 0;
	private TextView qiuzhi_intor_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhi_intor);
		// One dialog is reused for loading and saving, and saveMyinfoData replaces its message, so
		// later shows keep the save text.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在读取个人信息...");
		type = getIntent().getIntExtra("type",0);
		initView();
		if(type != 0){
			updateTitle();
			getMyinfoData();
		}
	}
	
	/**
	 * 
	 * 初始化视图
	 */
	void initView() {
		findViewById(R.id.qiuzhi_intor_back).setOnClickListener(this);
		findViewById(R.id.qiuzhi_intor_save).setOnClickListener(this);
		qiuzhi_intor_editText = (EditText) findViewById(R.id.qiuzhi_intor_editText);
		qiuzhi_intor_number = (TextView)findViewById(R.id.qiuzhi_intor_number);
		qiuzhi_intor_title = (TextView)findViewById(R.id.qiuzhi_intor_title);
	}
	
	/**
	 * 
	 * 根据类型更新标题
	 */
	private void updateTitle(){
		// A type outside 1 to 4 matches no case, leaving the layout's own title and hint.
		switch (type) {
		case 1://1.特技之长
			qiuzhi_intor_title.setText("特技之长");
			qiuzhi_intor_editText.setHint("写点特技之长吧。。。");
			break;
		case 2://2.学历教育	
			qiuzhi_intor_title.setText("学历教育");
			qiuzhi_intor_editText.setHint("写点学历教育吧。。。");
			break;
		case 3://3.工作经验
			qiuzhi_intor_title.setText("工作经验");
			qiuzhi_intor_editText.setHint("写点工作经验吧。。。");
			break;
		case 4://4.培训经历
			qiuzhi_intor_title.setText("培训经历");
			qiuzhi_intor_editText.setHint("写点培训经历吧。。。");
			break;
		}
		
	}
	
	/**
	 * 
	 * 获取用户个人信息
	 */
	private void getMyinfoData(){
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Resolves endpoint 155 through GetRealURL; the cast requires the application
				// object to be an AppData.
				final String AImyinforUrl = GetRealURL.getRealUrl((AppData)getApplicationContext(), 155);
				// The same uid is sent both as mid and as user_id.
				String params = "&mid="+AppData.glob.getUid()+"&user_id="+AppData.glob.getUid();
				String result = PostUtil.sendPost(AImyinforUrl, params);
				HashMap<String, String> map = new HashMap<String, String>();
				// A blank reply leaves the map empty, so the handler changes nothing but still
				// closes the dialog.
				if (StringUtils.isNotBlank(result) && result!=null) {
					try {
						// If parsing fails partway, the map keeps only the keys put before the
						// exception.
						JSONObject allDatajb = new JSONObject(result.toString());
						if (allDatajb.has("specialty"))
							map.put("specialty", allDatajb.getString("specialty"));
						if (allDatajb.has("workExperience"))
							map.put("workExperience", allDatajb.getString("workExperience"));
						if (allDatajb.has("education"))
							map.put("education", allDatajb.getString("education"));
						if (allDatajb.has("trainingExperience"))
							map.put("trainingExperience", allDatajb.getString("trainingExperience"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent even for a blank reply, so the dialog is closed.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = map;
				msg.sendToTarget();
			}
		}).start();
	}
	
	
	/**
	 * 
	 * 保存个人信息
	 */
	private void saveMyinfoData(){
		// The dialog message is replaced here and is not reset afterwards.
		dialog.setMessage("正在保存信息。。。");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				final String modify = GetRealURL.getRealUrl((AppData)getApplicationContext(), 157);
				// 对输入内容编码，避免其中的 & 或 = 破坏请求参数
				String encodedContent;
				try {
					// Encoding keeps separators in the text from splitting the request, e.g.
					// "a&b=c" is sent as "a%26b%3Dc"; UTF-8 is a charset every Java platform must
					// support, so the catch only satisfies the checked exception.
					encodedContent = URLEncoder.encode(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					encodedContent = content;
				}
				String params = "";
				// The key sent depends on type: 1 specialty, 2 education, 3 workExperience, 4
				// trainingExperience, matching the keys message 1 puts in the text box for each
				// type.
				if(type == 1){
					params = "&mid="+AppData.glob.getUid()+"&key=specialty"+"&content="+encodedContent;
				}else if(type == 2){
					params = "&mid="+AppData.glob.getUid()+"&key=education"+"&content="+encodedContent;
				}else if(type == 3){
					params = "&mid="+AppData.glob.getUid()+"&key=workExperience"+"&content="+encodedContent;
				}else if(type == 4){
					params = "&mid="+AppData.glob.getUid()+"&key=trainingExperience"+"&content="+encodedContent;
				}
				String result = PostUtil.sendPost(modify, params);
				HashMap<String, String> map = new HashMap<String, String>();
				// After a JSON error the map may hold neither status nor message, so the screen
				// stays open.
				if (StringUtils.isNotBlank(result) && result!=null) {
					try {
						JSONObject allDatajb = new JSONObject(result.toString());
						if (allDatajb.has("status"))
							map.put("status", allDatajb.getString("status"));
						if (allDatajb.has("message"))
							map.put("message", allDatajb.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// This map gets a message but no status, so the handler toasts the failure and
					// does not finish the screen.
					map.put("message", "保存失败");
				}
				// Sent even for a blank reply, so the dialog is closed and the screen stays open
				// for another try.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = map;
				msg.sendToTarget();
			}
		}).start();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.qiuzhi_intor_back:
			finish();
			break;
		case R.id.qiuzhi_intor_save://保存个人信息
			// Spaces-only input trims to length 0 and gets the toast instead of a save.
			if(qiuzhi_intor_editText.getText() != null && qiuzhi_intor_editText.getText().toString().trim().length() != 0){
				content = qiuzhi_intor_editText.getText().toString().trim();
				saveMyinfoData();
			}else{
				Toast.makeText(QzMyintorActivity.this, "输入能容不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 全局Handler
	 */
	private Handler mUIHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The dialog is dismissed only if it is showing.
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					if(msg.obj != null){
						HashMap<String, String> map = (HashMap<String, String>)msg.obj;
						// Only a non-blank value replaces the box text, so an empty or missing
						// entry leaves the box empty with its hint showing.
						if(StringUtils.isNotBlank(map.get("specialty"))){
							specialty = map.get("specialty");
							if(type == 1){
								qiuzhi_intor_editText.setText(map.get("specialty"));
							}
						}
						if(StringUtils.isNotBlank(map.get("education"))){
							education = map.get("education");
							if(type == 2){
								qiuzhi_intor_editText.setText(map.get("education"));
							}
						}
						if(StringUtils.isNotBlank(map.get("workExperience"))){
							workExperience = map.get("workExperience");
							if(type == 3){
								qiuzhi_intor_editText.setText(map.get("workExperience"));
							}
						}
						if(StringUtils.isNotBlank(map.get("trainingExperience"))){
							trainingExperience = map.get("trainingExperience");
							if(type == 4){
								qiuzhi_intor_editText.setText(map.get("trainingExperience"));
							}
						}
					}
					break;
				case 2:
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					if(msg.obj != null){
						HashMap<String, String> map = (HashMap<String, String>)msg.obj;
						// Status is compared as the string "1"; any other value, or no status at
						// all, keeps the screen open for another try.
						if(map.get("status") != null && map.get("status").equals("1")){
							finish();
						}
						// The toast is shown in both cases, since finish() only asks for the
						// screen to close.
						Toast.makeText(QzMyintorActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	};

}
