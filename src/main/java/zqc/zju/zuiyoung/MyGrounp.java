/*
 * Menu screen for the user's groups. Five of its buttons each start another activity, and a sixth
 * closes the screen. The college and school entries open the same MySchool activity and tell it
 * apart with the "from" extra.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zqc.zju.MySchool;
import zqc.zju.My_shetuan;
import zqc.zju.Myhome;

/**
 * 我的角色table中的组群
 */
public class MyGrounp extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my__group);
		findViewById(R.id.me_main_myclass).setOnClickListener(this);
		findViewById(R.id.me_main_myshetuan).setOnClickListener(this);
		findViewById(R.id.me_main_mycollege).setOnClickListener(this);
		findViewById(R.id.me_main_myschool).setOnClickListener(this);
		findViewById(R.id.my_grounp_back).setOnClickListener(this);
		findViewById(R.id.me_main_xiangce).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_main_myclass:
			Intent myclass = new Intent(this, Myhome.class);
			startActivity(myclass);
			break;
		case R.id.me_main_myshetuan:
			Intent myshetuan = new Intent(this, My_shetuan.class);
			startActivity(myshetuan);
			break;
		// College and school share MySchool; the "from" value "2" here versus "1" below is the
		// only difference between the two launches.
		case R.id.me_main_mycollege:
			Intent mycollege = new Intent(this, MySchool.class);
			mycollege.putExtra("from", "2");
			startActivity(mycollege);
			break;
		case R.id.me_main_myschool:
			Intent myschool = new Intent(this, MySchool.class);
			myschool.putExtra("from", "1");
			startActivity(myschool);
			break;
		case R.id.me_main_xiangce:
			Intent org = new Intent(this, GroupOrgActivity.class);
			startActivity(org);
			break;
		case R.id.my_grounp_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
