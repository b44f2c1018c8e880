/*
 * Lets the user choose a number of coins to stake on one team and submit it. The team id, name and
 * rate arrive as intent extras from the team grid and are shown by initView. The minus and plus
 * buttons adjust the number in yazhu_num, and the bet button copies that text into score before
 * loadWorldCupData posts it from a worker thread. mHandler shows the server's message and, when
 * status is "1", opens MyWorldCupActivity and closes this screen.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class WorldCupYaZhuActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageButton yazhu_del;
	private ImageButton yazhu_add;
	private EditText yazhu_num;
	
	/**
	 * Same 1-based icon table as the grid: team_id "1" maps to index 0.
	 */
	private static int[] team_icon = new int[]{R.drawable.team_icon1,
		R.drawable.team_icon2, R.drawable.team_icon3, R.drawable.team_icon4,
		R.drawable.team_icon5, R.drawable.team_icon6, R.drawable.team_icon7, 
		R.drawable.team_icon8, R.drawable.team_icon9, R.drawable.team_icon10,
		R.drawable.team_icon11, R.drawable.team_icon12, R.drawable.team_icon13,
		R.drawable.team_icon14, R.drawable.team_icon15, R.drawable.team_icon16,
		R.drawable.team_icon17, R.drawable.team_icon18, R.drawable.team_icon19,
		R.drawable.team_icon20, R.drawable.team_icon21, R.drawable.team_icon22,
		R.drawable.team_icon23, R.drawable.team_icon24, R.drawable.team_icon25,
		R.drawable.team_icon26, R.drawable.team_icon27, R.drawable.team_icon28,
		R.drawable.team_icon29, R.drawable.team_icon30, R.drawable.team_icon31,
		R.drawable.team_icon32};

	private String team_id;
	private String team_name;
	private String rate;
	/**
	 * Written by the bet click on the main thread before the worker starts, which is what lets
	 * run() see the new value.
	 */
	private String score = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worldcup_yazhu);

		findViewById(R.id.worldcup_back).setOnClickListener(this);
		findViewById(R.id.worldcup_bet_button).setOnClickListener(this);
		
		// These extras are required: team_id is parsed in initView, so a missing or non-numeric id
		// throws there.
		Intent mIntent = getIntent();
		team_id = mIntent.getStringExtra("team_id");
		team_name = mIntent.getStringExtra("team_name");
		rate = mIntent.getStringExtra("rate");
		
		initView();
	}
	
	private void initView(){
		ImageView team_img = (ImageView) findViewById(R.id.team_img);
		team_img.setImageResource(team_icon[(Integer.parseInt(team_id)-1)]); 
		TextView team_name_v = (TextView) findViewById(R.id.team_name);
		team_name_v.setText(team_name);
		TextView team_rat = (TextView) findViewById(R.id.team_num);
		team_rat.setText("赔率:" + rate);
		
		yazhu_del = (ImageButton) findViewById(R.id.yazhu_del);
		yazhu_del.setOnClickListener(this);
		yazhu_add = (ImageButton) findViewById(R.id.yazhu_add);
		yazhu_add.setOnClickListener(this);
		yazhu_num = (EditText) findViewById(R.id.yazhu_num);
	}
	
	private void loadWorldCupData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 172 selects the bet endpoint
				String ServerIp = GetRealURL.getRealUrl((AppData)getApplicationContext(), 172);
				// For team 7 and score 30 this yields "&team_id=7&score=30", which is sent both
				// appended to the URL and as the post body.
				String param = "&team_id=" + team_id + "&score=" +score;
				String data = PostUtil.sendPost(ServerIp + param, param);
				
				HashMap<String, String> maps = new HashMap<String, String>();
				// Blank responses and parse errors send no message, so the user sees nothing after
				// tapping bet.
				if(StringUtils.isNotBlank(data)){
					try {
						JSONObject json = new JSONObject(data);
						if(json.has("status")){
							maps.put("status", json.getString("status"));
						}
						if(json.has("message")){
							maps.put("message", json.getString("message"));
						}
						Message msg = mHandler.obtainMessage(1);
						msg.obj = maps;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.obj != null){
					HashMap<String, String> maps = (HashMap<String, String>)msg.obj;
					Toast.makeText(WorldCupYaZhuActivity.this, maps.get("message"), Toast.LENGTH_LONG).show();
					
					// status must be in the response, since a missing key makes trim throw; any
					// value other than "1" leaves the user here to try again.
					if(maps.get("status").trim().equals("1")){
						Intent mIntent = new Intent(WorldCupYaZhuActivity.this,MyWorldCupActivity.class);
						startActivity(mIntent);
						finish();
					}
					
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.worldcup_back:
			finish();
			break;
		case R.id.yazhu_del:
			// Decrements but never below zero, so "3" becomes "2" and "0" stays "0"; an empty
			// field is left alone, and non-digit text makes parseInt throw.
			String tmp = yazhu_num.getText().toString().trim();
			if(tmp != null && tmp.length() != 0){
				int yb = Integer.parseInt(tmp);
				if(yb>0){
					yb--;
					yazhu_num.setText(Integer.toString(yb));
				}
			}
			break;
		case R.id.yazhu_add:
			// Increments any non-negative value, so "4" becomes "5"; an empty field starts at "0"
			// rather than "1", and a negative value is left unchanged.
			String tmp1 = yazhu_num.getText().toString().trim();
			if(tmp1 != null && tmp1.length() != 0){
				int yb = Integer.parseInt(tmp1);
				if(yb>=0){
					yb++;
					yazhu_num.setText(Integer.toString(yb));
				}
			}else{
				yazhu_num.setText("0");
			}
			break;
		case R.id.worldcup_bet_button:
			// Only emptiness is checked here, so the amount is sent as typed, including "0".
			score = yazhu_num.getText().toString().trim();
			if(score != null && score.length() != 0){
				loadWorldCupData();
			}else{
				Toast.makeText(WorldCupYaZhuActivity.this, "请输入押注的小Y币", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Required by the interface but does nothing, since this screen has no list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
