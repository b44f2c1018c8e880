/*
 * Shows a group's members in a list sorted by Chinese collation, with letter headers and a side
 * index, plus a second list of applicants whose rows can carry accept and reject buttons. onCreate
 * reads the group id and the viewer's role from the intent, wires the top-bar menu and its two
 * buttons to swap adapters, and starts loading. JiaZaixinxi posts on a worker thread and hands
 * parsed lists to the main-thread handler; status "1" fills the member list and, only when that
 * list is non-empty, requests status "2" for applicants. ChekFends sends an accept or reject
 * request, after which the handler drops the matching applicant row.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PingYinUtil;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

/**
 * 群组成员信息的实现类
 */
public class Qunzu_Member_Activity extends Activity {

	ListView listView=null;

	/**
	 * Side index bound to the list view; it is hidden while the applicant list is shown.
	 */
	private SideBar indexBar;
	private WindowManager mWindowManager;
	/**
	 * Floating text view added straight to the window manager and handed to the side bar.
	 */
	private TextView mDialogText;
	
	/**
	 * True while the menu under the top bar is hidden, so the next tap on the title shows it.
	 */
	private boolean IFSHOW=true;
	/**
	 * True when the member list is shown; the item click handler uses it to pick which row view
	 * holds the uid.
	 */
	private boolean IFITEM = true;
	private String uis;
	/**
	 * Parsed members, kept only after the status "1" response is handled.
	 */
	private List<UserBena> listbean;
	/**
	 * Parsed applicants from the status "2" response; accept and reject results remove entries
	 * from it.
	 */
	private List<UserBena> listshengq;
	/**
	 * Member names at the same index as listbean, filled by setJsonBean. It is static so the
	 * static ContactAdapter can sort and read it.
	 */
	private static String[] strinarr;
	
	private String name;
	/**
	 * Viewer role from the intent; the string "null" or "1" hides the accept and reject buttons in
	 * applicant rows.
	 */
	private String shenfen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member);
		uis = getIntent().getStringExtra("uis");
		name = getIntent().getStringExtra("name");
		shenfen = getIntent().getStringExtra("shenfen");
		listView = (ListView) findViewById(R.id.member_listView1);
		indexBar = (SideBar)findViewById(R.id.sidebar);
		indexBar.setListView(listView);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay is neither focusable nor touchable, so it never takes input from the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);	
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		((TextView)findViewById(R.id.topbar_)).setText("成员列表 ▽"); 	
		((TextView)findViewById(R.id.topbar_)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the menu: the first tap shows it, the next hides it, and so on.
				if (IFSHOW) {
					findViewById(R.id.member_include).setVisibility(View.VISIBLE);
					IFSHOW = false;
				}else {
					findViewById(R.id.member_include).setVisibility(View.GONE);
					IFSHOW = true;
				}
				
			}
		});
		// Without a network only a toast is shown, so neither list is ever loaded for this
		// activity instance.
		if (!NetConnected.HttpTest(Qunzu_Member_Activity.this)) {
			Toast.makeText(Qunzu_Member_Activity.this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}
		else {
			JiaZaixinxi("1");
		}
		
		findViewById(R.id.phones_button_mess).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member adapter needs both the names array and the bean list; before the
				// first response arrives, the list is cleared instead.
				if (strinarr != null && listbean != null) {
					listView.setAdapter(new ContactAdapter(Qunzu_Member_Activity.this,listbean));
				} else {
					listView.setAdapter(null);
				}
				indexBar.setVisibility(View.VISIBLE);
				findViewById(R.id.member_include).setVisibility(View.GONE);
				IFSHOW = true;
				IFITEM = true;
			}
		});
		findViewById(R.id.phones_button_genduo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to an empty list when the applicant response has not arrived yet, so
				// getCount does not fail.
				listView.setAdapter(new ItemBaserApter(listshengq != null ? listshengq : new ArrayList<UserBena>()));
				indexBar.setVisibility(View.GONE);
				findViewById(R.id.member_include).setVisibility(View.GONE);
				IFSHOW = true;
				IFITEM = false;
			}
		});
		
		
		findViewById(R.id.topbar_image_finash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView)findViewById(R.id.member_listView1)).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves every touch event to the list's own scrolling and click
				// handling.
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Member rows keep the uid as the tag of contactitem_nick and applicant rows as
				// the tag of shengqing_item_name, so the view read must match the adapter in use.
				if (IFITEM) {
					TextView textview  = (TextView) view.findViewById(R.id.contactitem_nick);
					Intent inte = new Intent(Qunzu_Member_Activity.this,Homepage_activity.class);
					inte.putExtra("uid", textview.getTag() + "");
					startActivityForResult(inte, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else {
					String sui = ((TextView)view.findViewById(R.id.shengqing_item_name)).getTag().toString();
					Intent inte = new Intent(Qunzu_Member_Activity.this,Homepage_activity.class);
					inte.putExtra("uid", sui);
					startActivityForResult(inte, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
				
			}
		});
		// Registers this activity with ManageActivity under the key "Shetuan_coutnActivity".
		ManageActivity.addActiviy("Shetuan_coutnActivity", Qunzu_Member_Activity.this);
	}

	/**
	 * Runs the request off the main thread. The status string selects both the query and the
	 * parser: "1" gives a what 1 message with members, and anything else gives what 2 with
	 * applicants.
	 */
	public void JiaZaixinxi(final String status) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				final AppData appState = ( (AppData) getApplicationContext());
				String  realUrl = "";
				// The request URL is looked up with code 196; the group id and status go in the
				// posted parameters.
				realUrl=GetRealURL.getRealUrl(appState,  196);
				appState.getUid();
				String param ="&org_id="+uis+"&status="+status;
				Message meag = Message.obtain();
				String allData = PostUtil.sendPost(realUrl, param);
				Log.d("peng.xiong", "======allData is "+allData);
				if (status.equals("1")) {
					meag.what = 1;
					meag.obj = setJsonBean(allData);
				}else{
					meag.what = 2;
					meag.obj = setJsonBeanchangyuan(allData);
				}
				// Only the handler touches the views, because it was created on the main thread.
				hande.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Parses a JSON array of users into beans without touching strinarr. On a JSON error it
	 * returns whatever was parsed before the failure.
	 */
	public List<UserBena> setJsonBeanchangyuan(String data) {
		List<UserBena> lis = new ArrayList<UserBena>();
		JSONArray arr;
		try {
			arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); i++) {
				UserBena bean = new UserBena();
				JSONObject item = arr.getJSONObject(i);
				bean.setUid(item.getString("uid"));
				// An empty username is stored as the literal string "null".
				if (item.getString("username").length()<=0) {
					bean.setuNmae("null");
				}else {
					bean.setuNmae(item.getString("username"));
				}
				bean.setuIcon(item.getString("userface"));
				lis.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lis;

	}
	/**
	 * Parses like setJsonBeanchangyuan but also allocates strinarr with one slot per array element
	 * and writes each name at the bean's index.
	 */
	public List<UserBena> setJsonBean(String data) {
		List<UserBena> lis = new ArrayList<UserBena>();
		JSONArray arr;

		try {
			arr = new JSONArray(data);
			strinarr = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				UserBena bean = new UserBena();
				JSONObject item = arr.getJSONObject(i);
				bean.setUid(item.getString("uid"));
				if (item.getString("username").length()<=0) {
					strinarr [i] = "null";
					bean.setuNmae("null");
				}else {
					strinarr [i] = item.getString("username");
					bean.setuNmae(item.getString("username"));
				}
				bean.setuIcon(item.getString("userface"));
				lis.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lis;

	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages run on
	 * the UI thread.
	 */
	Handler hande = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if ((msg.obj !=null)) {
					// A non-empty member list sets the adapter and then starts the applicant load.
					// An empty list leaves the previous adapter in place and never requests
					// applicants.
					listbean = (List<UserBena>) msg.obj;
					if (listbean != null && listbean.size() != 0)
					{
						listView.setAdapter(new ContactAdapter(Qunzu_Member_Activity.this,listbean));
						JiaZaixinxi("2");
					}
				}
				break;
			case 2:
				if ((msg.obj !=null)) {
					listshengq = (List<UserBena>) msg.obj;
				}
				break;
			case 5:
				if ((msg.obj !=null)) {
					System.out.println(msg.obj.toString());
					// Any reply longer than five characters counts as success. It removes the row
					// whose uid is carried in the message data and rebuilds the adapter from the
					// shortened list.
					if (msg.obj.toString().length()>5) {
						String ruid = msg.getData().getString("uid");
						for (int i = 0; i < listshengq.size(); i++) {
							if (listshengq.get(i).getUid().equals(ruid)) {
								listshengq.remove(i);
								break;
							}
						}
						listView.setAdapter(new ItemBaserApter(listshengq));
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts to the URL looked up with the given code: the adapter passes 65 for the accept button
	 * and 66 for the reject button. The reply text and the uid go back to the handler as a what 5
	 * message.
	 */
	public void ChekFends(final int code,final String uid,final int position) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				final AppData appState = ( (AppData) getApplicationContext());
				String  realUrl = "";
				realUrl=GetRealURL.getRealUrl(appState,  code);
				appState.getUid();
				String param ="&assn_id="+uis+"&user_id="+uid;
				Message meag = Message.obtain();
				meag.what = 5;
				// arg2 carries the row position; the uid in the message data tells the handler
				// which row to remove from listshengq.
				meag.arg2 = position;
				Bundle b = new Bundle();
				b.putString("uid", uid);
				meag.setData(b);
				String allData = PostUtil.sendPost(realUrl, param);
				meag.obj = allData;
				hande.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}


	/**
	 * Member list adapter. It sorts the shared names array and the bean list with the same
	 * China-locale collator, so row i takes its name from strinarr and its avatar and uid from
	 * list.
	 */
	static class ContactAdapter extends BaseAdapter implements SectionIndexer  {
		private Context mContext;
		
		List<UserBena> list ;

		public ContactAdapter(Context mContext,List<UserBena> li) {
			this.mContext = mContext;
			list = li;
			final Comparator chinese_cmp = Collator.getInstance(Locale.CHINA);
			// The sort is done in place on the static array, which is why the bean list must be
			// sorted with the same comparator to keep the indexes lined up.
			Arrays.sort(strinarr, chinese_cmp);
			// keep the members in the same order as the sorted names
			if (list != null) {
				Collections.sort(list, new Comparator<UserBena>() {
					@Override
					public int compare(UserBena lhs, UserBena rhs) {
						return chinese_cmp.compare(lhs.getuNmae(), rhs.getuNmae());
					}
				});
			}
		}

		@Override
		public int getCount() {
			// The row count comes from the names array, not from list.
			return strinarr.length;
		}

		@Override
		public Object getItem(int position) {
			return strinarr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String nickName = strinarr[position];
			final UserBena ben = list.get(position); 
			ViewHolder viewHolder;
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
				viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 获取汉字首字母
			String catalog = PingYinUtil.converterToFirstSpell(nickName).substring(0, 1);
			if(position == 0) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
			}
			else {
				String lastCatalog = PingYinUtil.converterToFirstSpell(strinarr[position - 1]).substring(0, 1);
				if(catalog.equals(lastCatalog)) {
					viewHolder.tvCatalog.setVisibility(View.GONE);
				} else {
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				}
			}
			setimagesre(viewHolder.ivAvatar, ben.getuIcon());
			viewHolder.tvNick.setTag(ben.getUid());
			viewHolder.tvNick.setText(nickName);
			return convertView;
		}
		/**
		 * Loads the avatar on a new thread for every bind. The handler is built here on the main
		 * thread, so the bitmap is set on the UI thread.
		 */
		public void setimagesre(final ImageView image,final String url)
		{
			// Tagging the view with the URL lets the handler skip a bitmap whose row has since
			// been recycled for another member.
			image.setTag(url);
			final Handler ImgHander = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1 && url.equals(image.getTag())) {
						Bitmap map = (Bitmap) msg.obj;
						image.setImageBitmap(map);
					}
				}
			};
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					Looper.prepare();
					URL u;
					try {
						u = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) u.openConnection();  
						conn.setDoInput(true);  
						conn.connect();  
						InputStream inputStream = conn.getInputStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// BitmapFactory treats a sample size of 1 or below as no scaling, so the
						// image is decoded at full size.
						options.inSampleSize = 0;
						Message ms = Message.obtain();
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
						ms.what = 1;
						ms.obj = bitmap;
						ImgHander.sendMessage(ms);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < strinarr.length; i++) {
				String l = PingYinUtil.converterToFirstSpell(strinarr[i]).substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}	

		static class ViewHolder {
			public ImageView ivAvatar;// 头像
			public TextView tvCatalog;// 目录
			public TextView tvNick;// 昵称
		}
	}
	
	
	/**
	 * Applicant adapter. It is an inner class because its buttons read shenfen and call ChekFends
	 * on the activity.
	 */
	class ItemBaserApter extends BaseAdapter {

		List<UserBena> beans;
		public ItemBaserApter(List<UserBena> er) {
			beans = er;
		}
		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Qunzu_Member_Activity.this).inflate(R.layout.shenqinglist_item, null);
			}
			final UserBena ean = beans.get(position);
			final int index = position;
			((TextView)convertView.findViewById(R.id.shengqing_item_name)).setText(ean.getuNmae());
			((TextView)convertView.findViewById(R.id.shengqing_item_name)).setTag(ean.getUid());
			ImageView ge = (ImageView) convertView.findViewById(R.id.shengqing_icon);
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(ean.getuIcon(), ge);
			
			// Roles "null" and "1" hide both buttons; any other role gets the accept (65) and
			// reject (66) actions.
			if (shenfen.equals("null")) {
				convertView.findViewById(R.id.shengiqng_item_add).setVisibility(View.GONE);
				convertView.findViewById(R.id.shengiqng_item_closs).setVisibility(View.GONE);
			}else if (shenfen.equals("1")) {
				convertView.findViewById(R.id.shengiqng_item_add).setVisibility(View.GONE);
				convertView.findViewById(R.id.shengiqng_item_closs).setVisibility(View.GONE);
			}else {
				convertView.findViewById(R.id.shengiqng_item_add).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChekFends(65,ean.getUid(),index);
					}
				});
				convertView.findViewById(R.id.shengiqng_item_closs).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChekFends(66,ean.getUid(),index);
					}
				});
			}
			return convertView;  
		}
		
	}
	
}
