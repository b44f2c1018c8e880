/*
 * Lists the device contacts that have phone numbers and lets the user invite one of them through a
 * server. getContactInfo reads the contacts provider on the main thread into myList, and
 * MyListAdapter displays that list. Tapping a row's invite label runs checkYaoqingMobile on a
 * worker thread for each of the contact's numbers. Its result reaches mUIHandler as message 2,
 * which either opens the friend's home page or calls searchFriendsByMms. That call's result comes
 * back as message 1 and is shown as a toast. mUIHandler is the only path from the worker threads
 * back to the UI thread.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Homepage_activity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class Search_ByContacts extends Activity implements OnClickListener,
		OnItemClickListener {
	private String TAG = "peng.xiong";
	private ListView contacts_listview;
	private Search_ByContacts.MyListAdapter myadapter;
	/**
	 * Shared by reference with the adapter, so filling it and calling notifyDataSetChanged is how
	 * rows appear. Each map holds "name" as a String and "phones" as an ArrayList<String>.
	 */
	private ArrayList<HashMap<String, Object>> myList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Built on the main thread with no explicit Looper, so it binds to the main looper and
	 * handleMessage runs there even though the messages are sent from worker threads.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Carries {status, message} from searchFriendsByMms; only the server's message text is
			// shown. If showing it throws, the catch falls back to a fixed failure toast.
			case 1:
				if (msg.obj != null) {
					String[] result = (String[]) msg.obj;
					try {
						Toast.makeText(Search_ByContacts.this, result[1],
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Log.e("Search_ByMms", e.toString());
						Toast.makeText(Search_ByContacts.this, "发送失败",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Carries {isEnrolled, uid, phone} from checkYaoqingMobile. When isEnrolled is "1",
			// Homepage_activity opens for that uid. Any other value sends an invitation to the
			// number in result[2], reusing searchFriendsByMms with what = 1.
			case 2:
				if (msg.obj != null) {
					String[] result = (String[]) msg.obj;
					if (result[0].equals("1")) {
						Toast.makeText(Search_ByContacts.this, "该好友已开通最青春",
								Toast.LENGTH_LONG).show();
						Intent mIntent = new Intent(Search_ByContacts.this,
								Homepage_activity.class);
						mIntent.putExtra("uid", result[1]);
						startActivity(mIntent);
						Search_ByContacts.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						searchFriendsByMms(1, result[2]);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_contacts);
		findViewById(R.id.contacts_back).setOnClickListener(this);
		contacts_listview = (ListView) findViewById(R.id.contacts_listview);
		myadapter = new MyListAdapter(this, myList);
		contacts_listview.setAdapter(myadapter);
		findViewById(R.id.search_contacts_mms).setOnClickListener(this);
		getContactInfo();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.contacts_back:
			finish();
			break;
		case R.id.search_contacts_mms:
			Intent mIntent = new Intent(this, Search_ByMms.class);
			startActivity(mIntent);
			finish();
			break;
		}
	}

	/**
	 * Queries every contact. Only for contacts whose HAS_PHONE_NUMBER column is "1" does it run a
	 * second query on Phone.CONTENT_URI, filtered by that contact's id, to collect all of their
	 * numbers. Contacts without numbers are never added, so every list entry has a non-null
	 * "phones" list. Both queries run on the calling thread, and the cost grows with one extra
	 * query per contact that has a number.
	 */
	protected void getContactInfo() {
		ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 获取联系人ID
			String contactId = cursor
					.getString(cursor.getColumnIndex(Contacts._ID));
			String name = cursor.getString(cursor
					.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
			Log.v(TAG, "…name…" + name);
			map.put("name", name);
			// 获取联系人状态
			String HAS_PHONE = cursor.getString(cursor
					.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			boolean HasPhone = false;
			HasPhone = HAS_PHONE.equalsIgnoreCase("1") ? true : false;
			if (Boolean.parseBoolean(HasPhone + "")) {
				// 根据联系人的ID获取此人的电话号码
				ArrayList<String> phoneslist = new ArrayList<String>();

				Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
						null, Phone.CONTACT_ID + " = " + contactId, null, null);
				while (phones.moveToNext()) {
					// 遍历所有电话号码
					String phoneNumber = phones.getString(phones
							.getColumnIndex(Phone.NUMBER));
					Log.v(TAG, "…phoneNumber…  " + phoneNumber);
					phoneslist.add(phoneNumber);
				}
				map.put("phones", phoneslist);
				lists.add(map);
				phones.close();
			}
		}
		// Rows are collected into a local list first and appended in one step, so the adapter is
		// notified only once.
		myList.addAll(lists);
		myadapter.notifyDataSetChanged();
		cursor.close();
	}

	/**
	 * On a new thread, builds the URL from GetRealURL with code 124, appends to_mobile, posts it,
	 * and parses status and message into a two-element array. The array is always sent to
	 * mUIHandler with the given what, even when parsing failed and left its entries null.
	 */
	private void searchFriendsByMms(final int what, final String phoneNum) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 124);
				String param = "&to_mobile=" + phoneNum;
				realUrl += param;
				String[] strings = new String[2];
				String allData = PostUtil.sendPost(realUrl, param);
				JSONObject item;
				try {
					item = new JSONObject(allData.toString());
					strings[0] = item.getString("status");
					strings[1] = item.getString("message");
				} catch (JSONException e) {
					Log.e("Search_ByMms", e.toString());
				}
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = strings;
				msg.sendToTarget();
				// quit runs before loop, so Looper.loop returns at once and the thread ends right
				// after sending the message.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Asks the server, using URL code 182, whether the number is enrolled. The phone number is
	 * stored at index 2 so the handler can invite that exact number. On a JSON error the method
	 * returns without sending anything, so the user gets no feedback for that number. A contact
	 * with several numbers triggers one request, and possibly one toast or home page, per number.
	 */
	private void checkYaoqingMobile(final String phoneNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 182);

				String param = "&mobile=" + phoneNum;
				realUrl += param;
				String[] strings = new String[3];
				strings[2] = phoneNum;

				String allData = PostUtil.sendPost(realUrl, param);
				JSONObject item;
				try {
					item = new JSONObject(allData.toString());
					strings[0] = item.getString("isEnrolled");
					strings[1] = item.getString("uid");

				} catch (JSONException e) {
					Log.e("Search_ByMms", e.toString());
					return;
				}
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = strings;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Row taps do nothing; the action lives on each row's invite label instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Displays the maps from the shared list and reuses row views through ViewHolder.
	 */
	private class MyListAdapter extends BaseAdapter {
		@SuppressWarnings("rawtypes")
		Activity context;

		@SuppressWarnings("rawtypes")
		private List<HashMap<String, Object>> list;

		@SuppressWarnings("rawtypes")
		public MyListAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled row is offered. The holder is stored in the view's
			// tag so that recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.search_contacts_item, null);
				holder = new ViewHolder();
				holder.contacts_img = (ImageView) convertView
						.findViewById(R.id.search_contacts_icon);
				holder.contacts_name = (TextView) convertView
						.findViewById(R.id.search_contacts_name);
				holder.contacts_des = (TextView) convertView
						.findViewById(R.id.search_contacts_des);
				holder.search_contacts_yaoqing = (TextView) convertView
						.findViewById(R.id.search_contacts_yaoqing);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = list.get(position);
			holder.contacts_name.setText((String) map.get("name"));
			holder.contacts_name.setTag(map.get("phones"));
			// The listener is replaced on every bind and captures this position's map. A recycled
			// row therefore invites the contact it currently shows, not the one it was first built
			// for.
			holder.search_contacts_yaoqing
					.setOnClickListener(new OnClickListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View arg0) {
							if (map.get("phones") != null) {
								ArrayList<String> phones = (ArrayList<String>) map
										.get("phones");
								for (int i = 0; i < phones.size(); i++) {
									checkYaoqingMobile(phones.get(i));
								}
							}
						}
					});
			return convertView;
		}

		class ViewHolder {
			ImageView contacts_img;
			TextView contacts_name;
			TextView contacts_des;
			TextView search_contacts_yaoqing;
		}
	}
}
