/*
 * Shows members as a list that mixes letter headers with member rows. A UserBena whose uid is null
 * stands for the header of its getHead() group. Each header row is cached in views under its head
 * string and tagged with its position. The public indexAbc maps every head bound so far to that
 * position. Member rows are inflated fresh, and each bind starts a Down_asyatastk that fetches the
 * avatar over HTTP. getItem and getItemId ignore the position and return null and 0.
 */
package zqc.zju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zqc.zju.bean.UserBena;
import zqc.zju.zuiyoung.R;

/**
 * Member list grouped by getHead(). An item without a uid stands for its group and is shown as a
 * letter (header) row.
 */
public class MemberListAda extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Only header views are put here, keyed by head string and tagged with an Integer position.
	 */
	HashMap<String, View> views = new HashMap<String, View>();
	/**
	 * This map fills only as headers are bound, so heads never scrolled into view are absent.
	 */
	public HashMap<String, Integer> indexAbc = new HashMap<String, Integer>();
	List<UserBena> listModel = new ArrayList<UserBena>();
	/**
	 * Holds the head of the most recently inflated header.
	 */
	String head = "";

	public MemberListAda(Context context, List<UserBena> bean) {
		this.mInflater = LayoutInflater.from(context);
		this.listModel = bean;
	}

	@Override
	public int getCount() {
		return listModel.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		String cHead = listModel.get(position).getHead();
		String name = listModel.get(position).getuNmae();
		// an item without a uid is its group's letter row
		if (listModel.get(position).getUid() != null) {
			if (views.containsKey(cHead) && Integer.parseInt(views.get(cHead).getTag().toString()) == position) {
				v = views.get(cHead);
			} else {
				// A member row gets its name set and a fresh avatar download, even if this row's
				// image was fetched before.
				v = mInflater.inflate(R.layout.member_list_item, null);
				((TextView) v.findViewById(R.id.menber_item_name)).setText(name);
				ImageView img = (ImageView) v.findViewById(R.id.menbaer_list_img);
				new Down_asyatastk(img).execute(listModel.get(position).getuIcon());
			}
		} else {
			if (views.containsKey(listModel.get(position))) {
				if (Integer.parseInt(views.get(listModel.get(position)).getTag().toString()) == position) {
					v = views.get(listModel.get(position));
				} else {
					v = mInflater.inflate(R.layout.member_list_item, null);
					ImageView img = (ImageView) v.findViewById(R.id.menbaer_list_img);
					new Down_asyatastk(img).execute(listModel.get(position).getuIcon());
				}
			} else {
				// A header's first bind records its position, inflates the letter layout, tags it
				// with the position, and caches it by cHead. A later bind of a different head
				// string adds a new entry.
				head = cHead;
				indexAbc.put(head, position);
				v = mInflater.inflate(R.layout.member_list_abc, null);
				v.setTag(position);
				((TextView) v.findViewById(R.id.item_abc)).setText(head);
				views.put(cHead, v);
			}
		}
		return v;
	}

	/**
	 * Fetches the bitmap at params[0] on a background thread and sets it on the given view in
	 * onPostExecute on the UI thread. A malformed URL or an I/O failure prints the stack trace and
	 * returns null, and that null is then passed to setImageBitmap.
	 */
	public class Down_asyatastk extends AsyncTask<String, ImageView, Bitmap> {
		private ImageView img_view;

		public Down_asyatastk(ImageView img) {
			this.img_view = img;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// BitmapFactory treats an inSampleSize below 1 as 1, so the image decodes at full
				// size.
				options.inSampleSize = 0;
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			img_view.setImageBitmap(result);
		}
	}
}
