/*
 * Privacy settings screen with three two-way choices (weibo, sixin, kongjian) and one location
 * switch. Each of the three choices is kept only in a boolean field that starts true on every
 * creation, and a click swaps which of two marker views is visible. The location switch is read
 * from the SharedPreferences file "zuiyongSetting" under the key "islocation". Each click flips
 * the switch, changes its image and writes the new value back at once through
 * saveIsLocationStatus.
 */
package zqc.zju.zuiyoung;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

/**
 * 微博权限设置界面
 */
public class SetSecrecy extends BaseActivity implements OnClickListener,
		OnLongClickListener {

	private ImageView secrit_back, location_choosen_all;
	private LinearLayout mm_weibo_choosen, mm_weibo_choosen_2, mm_sixin_choosen,
			mm_sixin_choosen_2, kongjian_choose, kongjian_choose_2,
			location_choose;
	/**
	 * true means the first option of the pair is the one marked as chosen.
	 */
	private boolean isweibo_choosen = true;
	private boolean issixin_choosen = true;
	private boolean iskongjian_choosen = true;
	private boolean isLocation = false;
	private final String FILENAME = "zuiyongSetting";
	/**
	 * Opened in onCreate; the location click handler and saveIsLocationStatus both depend on it
	 * being set.
	 */
	private SharedPreferences share = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_secrecy);
		share = super.getSharedPreferences(FILENAME, MODE_PRIVATE);

		mm_weibo_choosen = (LinearLayout) findViewById(R.id.mm_weibo_choosen);
		mm_weibo_choosen.setOnClickListener(this);

		mm_weibo_choosen_2 = (LinearLayout) findViewById(R.id.mm_weibo_choosen_2);
		mm_weibo_choosen_2.setOnClickListener(this);

		mm_sixin_choosen = (LinearLayout) findViewById(R.id.mm_sixin_choosen);
		mm_sixin_choosen.setOnClickListener(this);

		mm_sixin_choosen_2 = (LinearLayout) findViewById(R.id.mm_sixin_choosen_2);
		mm_sixin_choosen_2.setOnClickListener(this);

		kongjian_choose = (LinearLayout) findViewById(R.id.kongjian_choose);
		kongjian_choose.setOnClickListener(this);

		kongjian_choose_2 = (LinearLayout) findViewById(R.id.kongjian_choose_2);
		kongjian_choose_2.setOnClickListener(this);

		secrit_back = (ImageView) findViewById(R.id.secrit_back);
		secrit_back.setOnClickListener(this);

		location_choose = (LinearLayout) findViewById(R.id.location_choose);
		location_choose.setOnClickListener(this);

		location_choosen_all = (ImageView) findViewById(R.id.location_choosen_all);
		// 读取位置信息隐私设置
		isLocation = share.getBoolean("islocation", false);
		if (isLocation) {
			// 打开位置显示
			location_choosen_all.setImageResource(R.drawable.table_on);
		} else {
			// 关闭位置显示
			location_choosen_all.setImageResource(R.drawable.table_off);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_secrecy, menu);
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secrit_back:
			finish();
			break;
		case R.id.mm_weibo_choosen:
			// Acts only on a real change, so tapping the option that is already chosen does
			// nothing.
			if (!isweibo_choosen) {
				findViewById(R.id.mm_weibo_all_users).setVisibility(View.VISIBLE);
				findViewById(R.id.weibo_some_one).setVisibility(View.GONE);
				isweibo_choosen = true;
			}
			break;
		case R.id.mm_weibo_choosen_2:
			if (isweibo_choosen) {
				findViewById(R.id.mm_weibo_all_users).setVisibility(View.GONE);
				findViewById(R.id.weibo_some_one).setVisibility(View.VISIBLE);
				isweibo_choosen = false;
			}
			break;

		case R.id.mm_sixin_choosen:
			if (!issixin_choosen) {
				findViewById(R.id.mm_sixin_all_choosen).setVisibility(
						View.VISIBLE);
				findViewById(R.id.mm_sixin_choosen_other).setVisibility(
						View.GONE);
				issixin_choosen = true;
			}
			break;
		case R.id.mm_sixin_choosen_2:
			if (issixin_choosen) {
				findViewById(R.id.mm_sixin_all_choosen).setVisibility(
						View.GONE);
				findViewById(R.id.mm_sixin_choosen_other).setVisibility(
						View.VISIBLE);
				issixin_choosen = false;
			}
			break;
		case R.id.kongjian_choose:
			if (!iskongjian_choosen) {
				findViewById(R.id.kongjian_choosen_all).setVisibility(
						View.VISIBLE);
				findViewById(R.id.kongjian_choosen_2).setVisibility(View.GONE);
				iskongjian_choosen = true;
			}
			break;
		case R.id.kongjian_choose_2:
			if (iskongjian_choosen) {
				findViewById(R.id.kongjian_choosen_all).setVisibility(
						View.GONE);
				findViewById(R.id.kongjian_choosen_2).setVisibility(
						View.VISIBLE);
				iskongjian_choosen = false;
			}
			break;
		case R.id.location_choose:
			// The field is flipped before saving, because saveIsLocationStatus writes the current
			// value of isLocation.
			if (isLocation) {
				location_choosen_all.setImageResource(R.drawable.table_off);
				isLocation = false;
				saveIsLocationStatus();
			} else {
				location_choosen_all.setImageResource(R.drawable.table_on);
				isLocation = true;
				saveIsLocationStatus();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存是否允许在微博信息上发布地点的状态
	 */
	private void saveIsLocationStatus() {
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("islocation", isLocation);
		// commit writes to storage synchronously on the UI thread; its boolean result is not
		// checked, so the toast appears either way.
		editor.commit();
		Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
	}
}
