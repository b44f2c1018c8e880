/*
 * Creates a named photo album. It reuses the class-name layout with an album hint. After a network
 * check, the post button sends the trimmed name either as a class album, when the launching
 * intent's "create" extra is "1", or as a club album. The request runs on a worker thread, and its
 * raw reply comes back through the handler with what set to 1. There a reply of "0" is shown as a
 * failure; any other reply counts as success and clears the field for the next album.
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

/**
 * 创建相册界面类
 *
 */
public class CreatePhoneImagea extends Activity {
	
	private EditText txt_name;

	private String create="";
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and edit txt_name even though the replies are sent from worker threads.
	 */
	Handler hander=new Handler()
	{
		public void handleMessage(Message  msg)
		{
			if (msg.what==1)
			{
				if (msg.obj.toString().equals("0")){
					Toast.makeText(CreatePhoneImagea.this, "创建失败", 2000).show();
				}
				else
				{
					Toast.makeText(CreatePhoneImagea.this, "创建成功", 2000).show();
					txt_name.setText("");
				}
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setbanjiname_layout);// 读取设置页面
		// Read once here, and the post button's branch depends on it, so the activity must be
		// launched with a "create" extra.
		create=this.getIntent().getStringExtra("create");
		
		txt_name=(EditText) findViewById(R.id.setbanji_editname);
		txt_name.setHint("请输入相册名字");//设置输入提示
		findViewById(R.id.setbanjinabe_return).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		//上传内容
		findViewById(R.id.setbanjinabe_post).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!NetConnected.HttpTest(CreatePhoneImagea.this)){//判断网络连接情况
					Toast.makeText(CreatePhoneImagea.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
				}
				else{
				if(create.equals("1")){//为"1"时创建班级相册，否则创建社团相册
					Lodate();
				}else {
					LodateShetuan();
				}}
			}});
		
		ManageActivity.addActiviy("CreatePhoneImagea",this);
		}
	/**
	 * A name with at least one non-space character is posted to endpoint 57 with the club id from
	 * Shetuan_main_activity.uis, the user id from AppData, and the title. A blank name only shows
	 * a toast and sends nothing.
	 */
	public void LodateShetuan()
	{
		final String coun=txt_name.getText().toString().trim();
		if (coun.length()>=1){
			new Thread(new Runnable(){
				public void run(){
					// Preparing a looper lets this worker thread build Handlers or Toasts. quit() is
					// requested first, so loop() returns and the thread ends after the reply is posted.
					Looper.prepare();
					Looper.myLooper().quit();
					AppData appState = (AppData) getApplicationContext();
					String realUrl = GetRealURL.getRealUrl(appState, 57);//拼接出一个完整的url
					String mid=appState.getUid();
					String param="assn_id="+Shetuan_main_activity.uis+"&mid="+mid+"&title="+coun;
					Message mess = Message.obtain();
					String allData=PostUtil.sendPost(realUrl,param);//发送post请求
					mess.what = 1;
					mess.obj =allData;
					hander.sendMessage(mess);
					Looper.loop();	
				}}).start();
	}else
		{
		Toast.makeText(this, "相册名字不能为空", 3000).show();	
		}
	}
	public void Lodate()
	{
		final String coun=txt_name.getText().toString().trim();
		if (coun.length()>=1){
			new Thread(new Runnable(){
				public void run(){
					Looper.prepare();
					Looper.myLooper().quit();
					AppData appState = (AppData) getApplicationContext();
					// Same flow as LodateShetuan, but it uses endpoint 47 and sends the
					// class-group id from Myhome.bantuanid under cg_id instead of a club id.
					String realUrl = GetRealURL.getRealUrl(appState, 47);//拼接出一个完整的url
					String mid=appState.getUid();
					String param="cg_id="+Myhome.bantuanid+"&mid="+mid+"&title="+coun;
					System.out.println(realUrl+param);
					Message mess = Message.obtain();
					String allData=PostUtil.sendPost(realUrl,param);//发送post请求
					mess.what = 1;
					mess.obj =allData;
					hander.sendMessage(mess);
					Looper.loop();	
				}}).start();
	}else
		{
		Toast.makeText(this, "相册名字不能为空", 3000).show();	
		}
	}
}
