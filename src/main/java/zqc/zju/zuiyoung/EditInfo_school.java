/*
 * Lets the user edit one text field of their profile, where the "type" intent extra ("1" to "23")
 * picks both the title, label and hint shown and the form key sent to the server. onCreate fills
 * the EditText from the "contentStr" extra, wires the submit button to start myasyncTask and wires
 * the return button to close the screen. The task reads the user id from AppData, pairs it with
 * the encoded text under the key for the type, posts this to the URL GetRealURL gives for 88, and
 * returns the reply's status and msg. onPostExecute shows msg as a toast and, when status is "1",
 * sets result code 20 and finishes.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class EditInfo_school extends Activity {
	private TextView school_title;
	private TextView type_school;	
	private EditText intro;
	private ImageButton editInfouname_return; 
	private Button sub;
	private String contentStr;
	/**
	 * Kept as a field because onCreate (to pick labels) and the background task (to pick the form
	 * key) branch on the same value.
	 */
	private String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info_school);
        Intent mIntent = this.getIntent();
        // A missing "contentStr" extra leaves the field empty.
        contentStr = mIntent.getStringExtra("contentStr");
 	   	intro = (EditText) findViewById(R.id.editinfointro_uname);
 	   	// The text is set before the type branches run, so a prefilled value shows and the hint
 	   	// set below only appears once the field is cleared.
 	   	intro.setText(contentStr);
 	   	type=mIntent.getStringExtra("type");
 	   	school_title=(TextView)findViewById(R.id.school_title);
 	   	type_school=(TextView)findViewById(R.id.type_school);
 	   	// Each check is a separate if on an exact string match. Calling equals on the literal
 	   	// means a null type matches nothing here, and any value outside "1" to "23" leaves the
 	   	// layout's own title, label and hint.
 	   	if("1".equals(type))
 	   	{
 	   		school_title.setText("编辑小学");
 	   		type_school.setText("小  学");
 	   		intro.setHint("请输入您的小学名称");
 	   	}
 	   	if("2".equals(type))
 	   	{
 	   		school_title.setText("编辑初中");
 	   		type_school.setText("初  中");
 	   		intro.setHint("请输入您的初中名称");
 	   	}
 	   	if("3".equals(type))
 	   	{
 	   		school_title.setText("编辑高中");
 	   		type_school.setText("高  中");
 	   		intro.setHint("请输入您的高中名称");
 	   	}
 	   	if("4".equals(type))
 	   	{
 	   		school_title.setText("编辑母语");
 	   		type_school.setText("母  语");
 	   		intro.setHint("请输入您的母语名称");
 	   	}
 	   	if("5".equals(type))
 	   	{
 	   		school_title.setText("编辑外语");
 	   		type_school.setText("外  语");
 	   		intro.setHint("请输入您的外语名称");
 	   	}
 	   	if("6".equals(type))
 	   	{
 	   		school_title.setText("方言");
 	   		type_school.setText("方  言");
 	   		intro.setHint("请输入您的方言名称");
 	   	}
 	   	if("7".equals(type))
 	   	{
 	   		school_title.setText("党派");
 	   		type_school.setText("党  派");
 	   		intro.setHint("请输入您的党派名称");
 	   	}
 	   	if("8".equals(type))
 	   	{
 	   		school_title.setText("政治面貌");
 	   		type_school.setText("政治面貌");
 	   		intro.setHint("请输入您的政治面貌");
 	   	}
 	   	// Types 9 to 13, 14 to 18 and 19 to 23 form three groups that show the same five labels
 	   	// (enrolment year, graduation year, class name, class monitor, head teacher). They differ
 	   	// only in the form key the task posts.
 	   	if("9".equals(type))
 	   	{
 	   		school_title.setText("入学年份");
 	   		type_school.setText("入学年份");
 	   		intro.setHint("请输入您的入学年份");
 	   	}
 	   	if("10".equals(type))
 	   	{
 	   		school_title.setText("毕业年份");
 	   		type_school.setText("毕业年份");
 	   		intro.setHint("请输入您的毕业年份");
 	   	}
 	   	if("11".equals(type))
 	   	{
 	   		school_title.setText("班级名称");
 	   		type_school.setText("班级名称");
 	   		intro.setHint("请输入您的班级名称");
 	   	}
 	   	if("12".equals(type))
 	   	{
 	   		school_title.setText("班长");
 	   		type_school.setText("班  长");
 	   		intro.setHint("请输入您的班长姓名");
 	   	}
 	   	if("13".equals(type))
 	   	{
 	   		school_title.setText("班主任");
 	   		type_school.setText("班主任");
 	   		intro.setHint("请输入您的班主任姓名");
 	   	}
 	   	if("14".equals(type))
 	   	{
 	   		school_title.setText("入学年份");
 	   		type_school.setText("入学年份");
 	   		intro.setHint("请输入您的入学年份");
 	   	}
 	   	if("15".equals(type))
 	   	{
 	   		school_title.setText("毕业年份");
 	   		type_school.setText("毕业年份");
 	   		intro.setHint("请输入您的毕业年份");
 	   	}
 	   	if("16".equals(type))
 	   	{
 	   		school_title.setText("班级名称");
 	   		type_school.setText("班级名称");
 	   		intro.setHint("请输入您的班级名称");
 	   	}
 	 	if("17".equals(type))
 	   	{
 	   		school_title.setText("班长");
 	   		type_school.setText("班  长");
 	   		intro.setHint("请输入您的班长姓名");
 	   	}
 	   	if("18".equals(type))
 	   	{
 	   		school_title.setText("班主任");
 	   		type_school.setText("班主任");
 	   		intro.setHint("请输入您的班主任姓名");
 	   	}
 	   	if("19".equals(type))
 	   	{
 	   		school_title.setText("入学年份");
 	   		type_school.setText("入学年份");
 	   		intro.setHint("请输入您的入学年份");
 	   	}
 	   	if("20".equals(type))
 	   	{
 	   		school_title.setText("毕业年份");
 	   		type_school.setText("毕业年份");
 	   		intro.setHint("请输入您的毕业年份");
 	   	}
 	   	if("21".equals(type))
 	   	{
 	   		school_title.setText("班级名称");
 	   		type_school.setText("班级名称");
 	   		intro.setHint("请输入您的班级名称");
 	   	}
 	 	if("22".equals(type))
 	   	{
 	   		school_title.setText("班长");
 	   		type_school.setText("班  长");
 	   		intro.setHint("请输入您的班长姓名");
 	   	}
 	   	if("23".equals(type))
 	   	{
 	   		school_title.setText("班主任");
 	   		type_school.setText("班主任");
 	   		intro.setHint("请输入您的班主任姓名");
 	   	}
 	   	// Each click starts a new task instance, because an AsyncTask can be executed only once.
 	   	sub=(Button)findViewById(R.id.editinfointro_uname_sub);
 	   	sub.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new myasyncTask().execute();
			}
 	   	});
 	   	editInfouname_return=(ImageButton)findViewById(R.id.editInfouname_return);
 	  	editInfouname_return.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
 	   	});
    }


	/**
	 * Runs the post off the UI thread. It returns a two-element array holding status and msg, or
	 * null when PostUtil.sendPost2 returns null.
	 */
	class myasyncTask extends AsyncTask<Void, Void,String[]>{
		@Override
		protected String[] doInBackground(Void... params) {
			// The application object is cast to AppData, so the app must declare AppData as its
			// Application class. It supplies both the user id and the base used by GetRealURL.
			AppData appData = (AppData) getApplicationContext();
			String mid = appData.getUid();
			String url = GetRealURL.getRealUrl(appData,88);
			// Starts empty, and each matching branch replaces the whole string. For example, type
			// "4" with the text "Chinese" gives "&mid=" plus the uid plus "&lan=" plus the encoded
			// text.
			String postdata="";	
			if(type.equals("1"))				
				postdata= "&mid="+mid+"&xschool="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("2"))				
				postdata= "&mid="+mid+"&yschool="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("3"))				
				postdata= "&mid="+mid+"&zschool="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("4"))				
				postdata= "&mid="+mid+"&lan="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("5"))				
				postdata= "&mid="+mid+"&lan_foreign="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("6"))				
				postdata= "&mid="+mid+"&lan_dialect="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("7"))				
				postdata= "&mid="+mid+"&party="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("8"))				
				postdata= "&mid="+mid+"&political_status="+Myinfo.stringencode(intro.getText().toString());	
			
			// The keys follow the label groups in onCreate: 9 to 13 map to xsd_10 through xsd_50,
			// 14 to 18 to ysd_10 through ysd_50, and 19 to 23 to zsd_10 through zsd_50, with the
			// same suffix order in each group.
			if(type.equals("9"))				
				postdata= "&mid="+mid+"&xsd_10="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("10"))				
				postdata= "&mid="+mid+"&xsd_20="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("11"))				
				postdata= "&mid="+mid+"&xsd_30="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("12"))				
				postdata= "&mid="+mid+"&xsd_40="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("13"))				
				postdata= "&mid="+mid+"&xsd_50="+Myinfo.stringencode(intro.getText().toString());
			
			if(type.equals("14"))				
				postdata= "&mid="+mid+"&ysd_10="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("15"))				
				postdata= "&mid="+mid+"&ysd_20="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("16"))				
				postdata= "&mid="+mid+"&ysd_30="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("17"))				
				postdata= "&mid="+mid+"&ysd_40="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("18"))				
				postdata= "&mid="+mid+"&ysd_50="+Myinfo.stringencode(intro.getText().toString());
			
			if(type.equals("19"))				
				postdata= "&mid="+mid+"&zsd_10="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("20"))				
				postdata= "&mid="+mid+"&zsd_20="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("21"))				
				postdata= "&mid="+mid+"&zsd_30="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("22"))				
				postdata= "&mid="+mid+"&zsd_40="+Myinfo.stringencode(intro.getText().toString());			
			if(type.equals("23"))				
				postdata= "&mid="+mid+"&zsd_50="+Myinfo.stringencode(intro.getText().toString());
			// Blocking network call, which is why it sits in doInBackground.
			JSONObject alldata = PostUtil.sendPost2(url, postdata);
			// If the reply lacks "status" or "msg", getString throws, and any entry not yet filled
			// stays null. A missing status therefore leaves arr[0] null, and the screen stays open
			// after the toast.
			String arr[]=new String[2];
			if(alldata!=null){
				try {					
					arr[0]=alldata.getString("status");
					arr[1]=alldata.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			else{
				// A null array tells onPostExecute there was no reply, so it shows no toast and
				// keeps the screen open.
				arr=null;
			}
			
			return arr;
		}
		@Override
		protected void onPostExecute(String arr[]) {
			if(arr!=null){
				// The server's msg is shown whatever the status, so the user also sees the
				// server's text on a non-success reply.
				Toast toast=Toast.makeText(EditInfo_school.this, arr[1], Toast.LENGTH_LONG);
				toast.show();
				// Only a status that trims to exactly "1" counts as success. Result code 20 tells
				// the launching activity the value was saved before this screen closes.
				if(arr[0]!=null && arr[0].toString().trim().equals("1")){
					setResult(20);
					finish();
				}
			}
		}
	}
}
