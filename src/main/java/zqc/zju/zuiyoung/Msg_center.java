/*
 * Opens the message screen for whichever row the user taps. The rows table drives both steps:
 * onCreate makes this activity the click listener of every row's view. onClick then finds the row
 * whose id matches the tapped view and starts that row's activity. When the row has an extra key,
 * it is added with the value "1".
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zqc.zju.MessageContacts;
import zqc.zju.My_weiboactivity;

/**
 * 消息中心：每一行打开一类消息
 */
public class Msg_center extends Activity implements View.OnClickListener {

	/**
	 * 行、它打开的界面，以及My_weiboactivity选模式用的extra（@我的为"ai"，评论我的为"pl"）
	 */
	private final Object rows[][] = { { R.id.msgcenter_msgmessage, MessageContacts.class, null },
			{ R.id.msgcenter_news, Msg_News.class, null },
			{ R.id.msgcenter_univer, Msg_young.class, null },
			{ R.id.msgcenter_classnof, Msg_class.class, null },
			{ R.id.msgcenter_shetuanNof, Msg_shetuan.class, null },
			{ R.id.msgcenter_college, Msg_college.class, null },
			{ R.id.msgcenter_school, Msg_xuexiao.class, null },
			{ R.id.msgcenter_mentionme, My_weiboactivity.class, "ai" },
			{ R.id.msgcenter_pinglun, My_weiboactivity.class, "pl" },
			{ R.id.msgcenter_zan, Msg_diggmsg.class, null },
			{ R.id.msgcenter_systemmsg, Msg_systemmsg.class, null } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);
		for (Object[] row : rows) {
			// Every id in the first column must exist in activity_msg_center, because the found
			// view is used straight away.
			findViewById((Integer) row[0]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (Object[] row : rows) {
			// The Integer is unboxed and compared by value. The loop keeps going after a match, so
			// an id listed twice would start two screens.
			if ((Integer) row[0] == v.getId()) {
				Intent intent = new Intent(this, (Class) row[1]);
				if (row[2] != null) {
					// The two My_weiboactivity rows differ only in this key. For example, the
					// mention row sends "ai" set to "1" and the comment row sends "pl" set to "1".
					intent.putExtra((String) row[2], "1");
				}
				startActivity(intent);
			}
		}
	}
}
