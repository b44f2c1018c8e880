/*
 * Shows today's date and the user's consecutive and total check-in counts, and checks in when a
 * layout area is tapped. Two AsyncTasks post the app's uid as both mid and user_id: getDataTask
 * reads con_num and total_num, and setDataTask reads status and message and toasts the message. A
 * tap starts both tasks back to back, so the counts are requested again along with the check-in.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class CheckInActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView checkInDay;
	private TextView checkInStatus;
	private boolean IFOPEN = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		backButton = (ImageButton) findViewById(R.id.checkIn_return);
		backButton.setOnClickListener(this);
		checkInDay = (TextView) this.findViewById(R.id.checkIn_Days);
		checkInStatus = (TextView) this.findViewById(R.id.checkIn_Status);
		TextView date = (TextView) this.findViewById(R.id.checkIn_date);
		Date d = new Date();
		// Formats as Chinese year, month and day followed by the weekday name in Locale.CHINA.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 E",Locale.CHINA);
		date.setText(sf.format(d));

		LinearLayout l = (LinearLayout) this.findViewById(R.id.linearLayout2);
		// Loads the counts once when the screen opens.
		new getDataTask().execute();
		l.setOnClickListener(new View.OnClickListener() {
            
			
            @Override
            public void onClick(View v) {
                new setDataTask().execute();
                new getDataTask().execute();
            }
        });

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.check_in, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkIn_return:
			finish();
			break;
		}
	}

	private class setDataTask extends
			AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... params) {

			// Returns [status, message], or null on a JSON error or on any other exception, such
			// as a null reply failing at toString.
			ArrayList<String> data = new ArrayList<String>();
			AppData appData = ((AppData) getApplicationContext());
			String urlString2 = GetRealURL.getRealUrl(appData, 85);
			String mid = appData.getUid();
			String midString = "&mid=" + mid + "&user_id=" + mid;
			String checkIn = PostUtil.sendPost(urlString2, midString);
			try {
				JSONObject json = new JSONObject(checkIn.toString());
				String status = json.getString("status");
				String message = json.getString("message");
				data.add(status);
				data.add(message);
				return data;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if (result == null) {
				return;
			}
			// Index 1 is the server's message; a null result already returned above.
			Toast.makeText(CheckInActivity.this, result.get(1), 3000).show();
		}
	}

	private class getDataTask extends
			AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... params) {

			ArrayList<String> data = new ArrayList<String>();
			AppData appData = ((AppData) getApplicationContext());
			String urlString2 = GetRealURL.getRealUrl(appData, 84);
			String mid = appData.getUid();
			String midString = "&mid=" + mid + "&user_id=" + mid;
			String checkStatus = PostUtil.sendPost(urlString2, midString);
			try {
				JSONObject json2 = new JSONObject(checkStatus.toString());
				String days = json2.getString("con_num");
				String totalDays = json2.getString("total_num");
				// The value is discarded, but getString throws when the key is absent, so a reply
				// without ischeck makes the whole result null.
				json2.getString("ischeck");
				data.add(days);
				data.add(totalDays);
				return data;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if (result == null) {
				return;
			}
			// Index 0 is the consecutive count (con_num) and index 1 the total count (total_num).
			CheckInActivity.this.checkInDay.setText("DAYS\n    " + result.get(0));
			CheckInActivity.this.checkInStatus.setText("DAYS\n  " + result.get(1));
		}
	}
}
