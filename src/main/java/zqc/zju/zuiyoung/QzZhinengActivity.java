/*
 * Reuses QzHangyeActivity's picker for endpoint 154: it reads each row's categoryname and answers
 * with code 13 and extras prefixed zhineng_.
 */
package zqc.zju.zuiyoung;

/**
 * 选择职能：列出154的职位类别，选中后以结果码13返回zhineng_name和zhineng_id
 */
public class QzZhinengActivity extends QzHangyeActivity {

	public QzZhinengActivity() {
		code = 154;
		nameKey = "categoryname";
		resultCode = 13;
		extra = "zhineng";
		title = "职能";
	}
}
