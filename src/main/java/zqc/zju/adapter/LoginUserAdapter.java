/*
 * Lists saved login accounts, each a map with "username", "password" and "userindex". Tapping a
 * row reports ["choose", username, password] to the PriorityListener. The close button deletes
 * that account's indexed keys from the "zuiyongloginuser" preferences, lowers "usernum", and
 * reports ["close", userindex]. The adapter never removes the row itself, so the listener must
 * update the list and refresh. Both click paths call the listener, which only the three-argument
 * constructor sets.
 */
package zqc.zju.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zqc.zju.zuiyoung.R;

public class LoginUserAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;
	LayoutInflater inflater;
	private PriorityListener listener;
	private final String FILENAME = "zuiyongloginuser";
	private SharedPreferences share = null;

	public LoginUserAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public LoginUserAdapter(Context context, List<HashMap<String, String>> list, PriorityListener listener) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		// A recycled row is rebound. Its listeners are replaced, so they capture this position's
		// map.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.login_user_item, null);
		}
		final HashMap<String, String> map = list.get(position);
		// The holder is built on each call and never stored as a tag, so the view lookups repeat
		// on every bind.
		Userlist userlist = new Userlist();
		userlist.user_name_text = (TextView) convertView.findViewById(R.id.user_name_text);
		userlist.user_name_close = (ImageButton) convertView.findViewById(R.id.user_name_close);
		userlist.login_user_item_layout = (LinearLayout) convertView.findViewById(R.id.login_user_item_layout);
		if (map.get("username") != null) {
			userlist.user_name_text.setText(map.get("username"));
			// The password rides on the name view's tag. Rows without a username skip both setText
			// and setTag.
			userlist.user_name_text.setTag(map.get("password"));
		}
		// The same preferences file is reopened on every bind and captured by the close listener.
		share = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		userlist.user_name_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("peng.xiong", "herehere");
				SharedPreferences.Editor edit = share.edit();
				// Keys are "username"/"password" followed by the parsed index, so userindex "03"
				// maps to "username3". A non-numeric index throws NumberFormatException.
				edit.remove("username" + Integer.parseInt(map.get("userindex")));
				edit.remove("password" + Integer.parseInt(map.get("userindex")));
				int usernum = share.getInt("usernum", 0);
				// The count is decremented only when it is non-zero, so it never goes below 0.
				if (usernum != 0)
					edit.putInt("usernum", usernum - 1);
				// commit writes synchronously before the listener runs, so a listener that rereads
				// the preferences sees the removal.
				edit.commit();
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add("close");
				arrayList.add(map.get("userindex"));
				listener.refreshPriorityUI(arrayList);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("peng.xiong", "peng.xiong");
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add("choose");
				arrayList.add(map.get("username"));
				arrayList.add(map.get("password"));
				listener.refreshPriorityUI(arrayList);
			}
		});
		return convertView;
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

	/**
	 * The first element of the list names the action ("close" or "choose"), and the data for that
	 * action follows it.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(ArrayList<String> arrayList);
	}

	/**
	 * Holds the three views found in one row.
	 */
	class Userlist {
		TextView user_name_text;
		ImageButton user_name_close;
		LinearLayout login_user_item_layout;
	}
}
