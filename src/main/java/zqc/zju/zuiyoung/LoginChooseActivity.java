/*
 * Bottom menu that closes after any button. Each option sets its result code first; cancel sets
 * none.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

/**
 * 登录页底部弹出的选择菜单：结果12为更多（敬请期待），13为找回密码，14为激活账号
 */
public class LoginChooseActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_choose);
		findViewById(R.id.choose_more).setOnClickListener(this);
		findViewById(R.id.choose_zhaohui).setOnClickListener(this);
		findViewById(R.id.choose_jihuo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_more:
			setResult(12);
			break;
		case R.id.choose_zhaohui:
			setResult(13);
			break;
		case R.id.choose_jihuo:
			setResult(14);
			break;
		}
		// Cancel reaches here without setResult, so the caller receives the default
		// RESULT_CANCELED.
		finish();
		// Called right after finish so the closing slides out to the bottom instead of using the
		// default transition.
		overridePendingTransition(0, R.anim.push_bottom_out);
	}
}
