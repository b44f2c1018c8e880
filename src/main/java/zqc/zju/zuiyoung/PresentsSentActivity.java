/*
 * Lets the user send one gift to a recipient chosen on a search screen; the gift's id, image URL,
 * name, stock and price arrive as intent extras. onCreate wires the views and reads the extras,
 * and initView fills the gift card and starts a background fetch of the user's own score. The send
 * button runs sentPresentsData, which checks the input before LoadPresentsData posts it. Both
 * network calls run on plain threads and report back through mUIHandler, with what 1 for the send
 * result and what 2 for the score. The recipient's uid and name come back through
 * onActivityResult.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * 礼品发送
 * 
 */
public class PresentsSentActivity extends Activity implements View.OnClickListener{

	private TextView my_score;
	private EditTextWithClearButton gift_content;
	private EditTextWithClearButton gift_receiver;
	private ImageView gift_imgview;
	private TextView gitf_name_view,gitf_num_view,gitf_price_view;
	private TextView gifts_send;
	/**
	 * Id of the chosen recipient; it stays empty until the picker returns, and sentPresentsData
	 * refuses to send while it is blank.
	 */
	private String uid = "";
	private String uname = "";
	private RadioGroup radio_group;
	private String gift_img = "";
	private String gift_name = "";
	private String gift_price = "";
	private String gift_num = "";
	private String gift_id = "";
	private String gift_liuyan = "";
	/**
	 * Copy of the message text taken at send time and read by the worker thread in
	 * LoadPresentsData.
	 */
	private String sendInfo = "";
	// "0" 表示尚未选择发送方式
	private String sendWay="0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presents_sent);
		findViewById(R.id.button_img_back).setOnClickListener(this);
		gift_content = (EditTextWithClearButton)findViewById(R.id.gift_content);
		gift_receiver = (EditTextWithClearButton)findViewById(R.id.gift_receiver);
		// Not focusable, so a tap reaches onClick and opens the recipient picker instead of the
		// keyboard; the field's text is set only from onActivityResult.
		gift_receiver.setFocusable(false);
		gift_receiver.setOnClickListener(this);
		gift_imgview = (ImageView)findViewById(R.id.gift_img);
		gitf_name_view = (TextView)findViewById(R.id.gitf_name);
		gitf_num_view = (TextView)findViewById(R.id.gift_num);
		gitf_price_view = (TextView)findViewById(R.id.gift_price);
		
		Intent mIntent = getIntent();
		// These extras describe the gift being sent; gift_id is later posted as giftid.
		gift_id = mIntent.getStringExtra("id");
		gift_img = mIntent.getStringExtra("imgurl");
		gift_name = mIntent.getStringExtra("name");
		gift_num = mIntent.getStringExtra("num");
		gift_price = mIntent.getStringExtra("price");
		
		my_score = (TextView)findViewById(R.id.my_score);
		
		gifts_send = (TextView)findViewById(R.id.gifts_send);
		radio_group = (RadioGroup)findViewById(R.id.radio_group);
		
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's label picks the code: the three labels map to "1", "2" and
				// "3", and a label matching none of them leaves sendWay as it was.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)PresentsSentActivity.this.findViewById(radioButtonId);
				String privated =rb.getText() + "";
				if(privated.trim().equals("公开赠送")){
					sendWay = "1";
				}
				
				if(privated.trim().equals("私下赠送")){
					sendWay = "2";
				}
				
				if(privated.trim().equals("匿名赠送")){
					sendWay = "3";
				}
			}
		});
		
		gifts_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sentPresentsData();
			}
		});
		
		initView();
	}
	
	private void initView(){
		// The image load is skipped for a blank URL; the name, stock and price labels are set
		// regardless, with a prefix on stock and the coin unit after the price.
		if(StringUtils.isNotBlank(gift_img)){
			BitmapManager bt = new BitmapManager();
			
			bt.loadBitmap(gift_img, gift_imgview);
		}
		
		gitf_name_view.setText(gift_name);
		gitf_num_view.setText("限量："+gift_num);
		gitf_price_view.setText(gift_price + "个小Y币");
		
		// The score fetch starts once per onCreate, and its result reaches my_score through
		// message 2.
		LoadMyYInfo();
	}
	
	
	/**
	 * Checks run in a fixed order, each failure showing its own toast and stopping: recipient
	 * chosen, message non-blank, send way not "0". The message is copied into sendInfo as soon as
	 * it is known to be non-blank, and the request starts only after all three pass.
	 */
	private void sentPresentsData(){
		if(!StringUtils.isNotBlank(uid)){
			Toast.makeText( PresentsSentActivity.this, "请选择接收人", Toast.LENGTH_LONG).show();
		}else{
			if(!StringUtils.isNotBlank(gift_content.getText().toString())){
				Toast.makeText( PresentsSentActivity.this, "写点留言吧", Toast.LENGTH_LONG).show();
			}else{
				sendInfo = gift_content.getText().toString();
				if(sendWay.trim().equals("0")){
					Toast.makeText( PresentsSentActivity.this, "请选择发送隐私", Toast.LENGTH_LONG).show();
				}else{
					LoadPresentsData();
				}
			}
			
		}
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch the views that the worker threads must not.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Send result: the server's message is always toasted, and the screen closes only when
			// status equals "1", so any other status keeps the form open for another try.
			case 1:
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap) msg.obj;
					Toast.makeText(PresentsSentActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
					if(map.get("status").equals("1")){
						PresentsSentActivity.this.finish();
					}
				}
				break;
			// Score result: the string from LoadMyYInfo replaces the score label; it is empty when
			// the fetch or the parse found nothing.
			case 2:
				if (msg.obj != null) {
					
					String score = ((String) msg.obj);
					my_score.setText(score);
				}
				break;
			default:
				break;
			}

		};
	};
	
	
	private void LoadPresentsData(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The post runs on this worker thread, and only the parsed result crosses to the
				// UI through mUIHandler.
				String realUrl = GetRealURL.getRealUrl((AppData)getApplicationContext(), 167);
				// The parameters are joined with a leading "&", the message URL-encoded, in the format
				// PostUtil.sendPost is given elsewhere in this file.
				String encodedInfo;
				try {
					// Java always supports UTF-8, so this catch exists only to satisfy the checked
					// exception.
					encodedInfo = URLEncoder.encode(sendInfo, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				// Only the message is URL-encoded; sendWay, gift_id and uid go into the string
				// unchanged.
				String param = "&sendInfo=" + encodedInfo + "&sendWay=" + sendWay + "&giftid=" + gift_id + "&uid=" + uid;
				String allData = PostUtil.sendPost(realUrl, param);
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				// A blank response, or one that fails to parse, sends no message, so the user sees
				// no toast and the form stays open.
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONObject item = new JSONObject(allData);

						// Keys missing from the reply are simply left out of the map.
						if(item.has("status"))
							map.put("status", item.getString("status"));
						if(item.has("message"))
							map.put("message", item.getString("message"));
						
						Message msg = mUIHandler.obtainMessage(1);
						msg.obj = map;
						msg.sendToTarget();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	
	private void LoadMyYInfo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AppData appData = (AppData)getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appData, 83);
				// The logged-in user's id is sent as both mid and user_id.
				String mid = appData.getUid();
				String param = "&mid=" + mid + "&user_id=" + mid;
				String score = "";
				String allData = PostUtil.sendPost(realUrl, param);
				ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
				
				// The score sits two levels deep: credit and then score are each read with
				// getString and parsed again as JSON objects, and value inside score is the figure
				// shown.
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONObject item = new JSONObject(allData);
						if(item.has("credit")){
							JSONObject credit = new JSONObject(item.getString("credit"));
								if(credit.has("score")){
									JSONObject score_obj = new JSONObject(credit.getString("score"));
									score = score_obj.getString("value");
								}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Message 2 is sent even when nothing was found, in which case score is the empty
				// string.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = score;
				msg.sendToTarget();
			}
		}).start();
	}
	
	
	/**
	 * Row adapter for gift items backed by a list of maps; it keeps every row view it builds in
	 * holderlist instead of recycling the view passed to getView.
	 */
	private class PresentsAdapter extends BaseAdapter{
		Context context;
		List<HashMap<String,String>> data;
		
		List<View> holderlist ;
		
		private int index = -1;
		
		
		public PresentsAdapter(Context context,List<HashMap<String,String>> data){
			this.context = context;
			this.data = data;
			Log.i("alex.doe", "data *******************:" + data.toString());
			holderlist = new ArrayList<View>() ;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		

		public void setIndex(int index){  
	        this.index = index;  
	    } 
		
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			Holder holder = null;
			// A position above the highest one seen so far gets a newly inflated row appended to
			// holderlist, and any other position reuses holderlist.get(position). The list index
			// matches the position only while positions first arrive in order 0, 1, 2 and so on.
			if( arg0 != index && arg0 > index ){
				index = arg0;
				holder = new Holder();
				view = LayoutInflater.from(context).inflate(R.layout.presentsitem, null);
				holder.gift_img = (ImageView)view.findViewById(R.id.gift_img);
				holder.gift_name=(TextView)view.findViewById(R.id.gift_name);
				holder.gift_num=(TextView)view.findViewById(R.id.gift_num);
				holder.gift_price=(TextView)view.findViewById(R.id.gift_price);
				
				view.setTag(holder);
				holderlist.add(view);
			}else{
				holder = (Holder)holderlist.get(arg0).getTag();
				view = holderlist.get(arg0);
			}
			// On every call the row image is reloaded and the labels are rewritten from data, and
			// the image is tagged with the row's map.
			HashMap<String,String> mmap = data.get(arg0);
			
			
			BitmapManager bt = new BitmapManager();
			bt.loadBitmap(mmap.get("imgurl"),holder.gift_img);
			holder.gift_img.setTag(mmap);
			holder.gift_name.setText(mmap.get("name"));
			holder.gift_num.setText("限量:"+mmap.get("num"));
			holder.gift_price.setText(mmap.get("price")+"个小Y币");
			
			
			
			return view;
		}
		
		class Holder{
			ImageView gift_img;
			TextView gift_name;
			TextView gift_num;
			TextView gift_price;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		
		// Tapping the recipient field opens the search screen for a result under request code 17;
		// the back button just closes this screen.
		switch (v.getId()) {
			case R.id.gift_receiver:
				Intent mIntent = new Intent(PresentsSentActivity.this,SouSou_main.class);
				startActivityForResult(mIntent, 17);
				break;
			case R.id.button_img_back:
				finish();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the request code and the result code must be 17; the returned uid is what
		// sentPresentsData checks, while uname is only displayed.
		if (requestCode == 17  && resultCode == 17 ) {
			uid = data.getStringExtra("uid");
			uname = data.getStringExtra("uname");
			
			gift_receiver.setText(uname);
		}
	}
}
