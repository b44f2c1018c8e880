/*
 * Shows one group's photo albums and its members in two switchable lists. onCreate wires the tab
 * toggles and, when the network test passes, starts two background posts. Loadat sends parsed
 * albums to mUIHandler as message 1, and JiaZaixinxi sends parsed members as message 2.
 * setJsonBean fills the static strinarr with member names before message 2 is sent. ContactAdapter
 * sorts strinarr in place and reads it for row count, labels and section lookup. A floating letter
 * view is added to the window manager here and removed in onDestroy.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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

import zqc.zju.adapter.PhoneListAda;
import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PingYinUtil;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class Rests_bantuana extends Activity
{
	private String uid;
	private ListView listview;
	private TextView txt_iamge;
	private TextView txt_fends;
	/**
	 * True while the album tab is active; the album list's item clicks open the viewer only while
	 * it is set.
	 */
	private boolean IFIMAGE=true;
	private ListView listfend;
	/**
	 * Static, so it is shared with the static ContactAdapter. It is replaced on every setJsonBean
	 * call and sorted in place by the adapter's constructor.
	 */
	private static String[] strinarr;
	/**
	 * Bound in onCreate to the member list and to the floating letter view.
	 */
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.restes_layout);
		findViewById(R.id.bantuan_weibosend_return)
				.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View arg0)
					{
					Rests_bantuana.this.finish();
					}
				});
		uid=getIntent().getStringExtra("bjuid");
		listview=(ListView)findViewById(R.id.restaes_phone_lsit);
		listfend=(ListView)findViewById(R.id.restaes_phone_fends);
		txt_iamge=(TextView)findViewById(R.id.resters_images);
		txt_fends=(TextView)findViewById(R.id.resters_fengs);
		// The member tab starts highlighted.
		txt_fends.setBackgroundResource(R.drawable.main_bottom_member_on);
		indexBar = (SideBar) findViewById(R.id.restes_sidebar);
		indexBar.setListView(listfend);
		// Inflated with no parent because it becomes its own overlay window below rather than part
		// of the layout.
		mDialogText = (TextView)LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The overlay wraps its text and is not touchable or focusable, so touches pass through to
        // the list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // One overlay is added per onCreate; onDestroy removes it so the window does not outlive
        // the activity.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
      
		txt_iamge.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Album tab: swap tab backgrounds, show the album list and hide both the member
				// list and the side bar.
				txt_iamge.setBackgroundResource(R.drawable.main_bottom_photo_on);
				txt_fends.setBackgroundResource(R.drawable.main_bottom_member);
				listview.setVisibility(View.VISIBLE);
				listfend.setVisibility(View.GONE);
				IFIMAGE=true;
				indexBar.setVisibility(View.GONE);
			}
		});
		
		txt_fends.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				txt_fends.setBackgroundResource(R.drawable.main_bottom_member_on);
				txt_iamge.setBackgroundResource(R.drawable.main_bottom_photo);
				indexBar.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				listfend.setVisibility(View.VISIBLE);
				IFIMAGE=false;
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				if (IFIMAGE)
				{
					// Both row views carry tags set by PhoneListAda; they are passed on unchanged
					// as "keyaaaa" and "tag", with "clss" fixed to "2".
					TextView text=(TextView)arg1.findViewById(R.id.phone_list_name);
					Intent ent=new Intent(Rests_bantuana.this,PhoneImageview.class);
					TextView coutnt=(TextView)arg1.findViewById(R.id.phone_list_count);
					ent.putExtra("keyaaaa", text.getTag()+"");
					ent.putExtra("tag", coutnt.getTag().toString());
					ent.putExtra("clss", "2");
					startActivity(ent);
				}
			}
			
		});
		listfend.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{

				// The nick view's tag is the member uid that ContactAdapter.getView stores, so the
				// homepage opens for the tapped member.
				TextView textview = (TextView)arg1.findViewById(R.id.contactitem_nick);
				Intent inte = new Intent(Rests_bantuana.this,Homepage_activity.class);
				inte.putExtra("uid",  textview.getTag()+"");
				startActivityForResult(inte, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			
		});
		// Returning false leaves every touch to the list's own handling.
		listfend.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
			return false;
			}
		});
		// With no network only a toast is shown, and neither list ever gets an adapter.
		if (!NetConnected.HttpTest(Rests_bantuana.this))
		{
			Toast.makeText(Rests_bantuana.this,
					"网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Both loads run concurrently and their messages may arrive in either order; each
			// message only touches its own list.
			Loadat(uid);
			JiaZaixinxi();
		}
		 ManageActivity.addActiviy("Rests_bantuana",Rests_bantuana.this);
	}
	@Override
	protected void onDestroy()
	{
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}
	public void JiaZaixinxi()
	{
		// Looper.prepare gives the worker thread a looper; quitting before loop() makes loop()
		// return at once, so the thread ends after posting.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				AppData appState = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appState, 35);
				appState.getUid();
				// Uses the group id from the "bjuid" extra; the appState.getUid() result above is
				// discarded.
				String urlParameters = "cg_id=" + uid;
				Message meag = Message.obtain();
				meag.what = 2;
				// The blocking post and the parse both run off the UI thread; only the finished
				// list crosses to mUIHandler.
				String alldata = PostUtil.sendPost(url, urlParameters);
				meag.obj=setJsonBean(alldata);
				mUIHandler.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
public void Loadat(String uis)
{
	new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			Looper.prepare();
			AppData appState = (AppData) getApplicationContext();
			String url = GetRealURL.getRealUrl(appState, 36);
			appState.getUid();
			// Requests the first page of 20 albums for the group.
			String urlParameters = "&cg_id=" + uis
					+ "&count=20&page=1";
			Message meag = Message.obtain();
			meag.what = 1;
			String alldata = PostUtil.sendPost(url, urlParameters);
			meag.obj = getJsong(alldata);
			mUIHandler.sendMessage(meag);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}).start();
}
/**
 * Parses [{uid, uname, userface}]. As a side effect it replaces strinarr with the names in server
 * order. On malformed input it returns the beans parsed so far, and strinarr then holds their
 * names.
 */
public List<UserBena> setJsonBean(String sr)
{
	List<UserBena> lis=new ArrayList<UserBena>();
	try
	{
		JSONArray arr=new JSONArray(sr);
		strinarr=new String[arr.length()];
		for(int i=0;i<arr.length();i++)
		{
			UserBena bean=new UserBena();
			JSONObject item=arr.getJSONObject(i);
			bean.setUid(item.getString("uid"));
			// Index i of strinarr and of lis hold the same member until ContactAdapter re-sorts
			// both.
			strinarr[i]=item.getString("uname");
			bean.setuNmae(item.getString("uname"));
			bean.setuIcon(item.getString("userface"));
			lis.add(bean);
		}
		return lis;
	}
	catch (JSONException e)
	{
	e.printStackTrace();
	}
	strinarr=new String[lis.size()];
	for(int i=0;i<lis.size();i++)
	{
		strinarr[i]=lis.get(i).getuNmae();
	}
	return lis;
}
	
/**
 * Parses [{id, name, coverImagePath, photoCount}] into beans. On a JSON error it returns the items
 * parsed so far and leaves strinarr untouched.
 */
public List<UserBena> getJsong(String sr)
{
	List<UserBena> lis=new ArrayList<UserBena>();
	try
	{
		JSONArray jsg = new JSONArray(sr);
		for(int i=0;i<jsg.length();i++)
		{
			JSONObject obg=jsg.getJSONObject(i);
			UserBena ben=new UserBena();
			ben.setUid(obg.getString("id"));
			ben.setuNmae(obg.getString("name"));
			ben.setuIcon(obg.getString("coverImagePath"));
			ben.setSex(obg.getString("photoCount"));// 性别字段用于存放照片数
			lis.add(ben);
		}
		return lis;
	}
	catch (JSONException e)
	{
		e.printStackTrace();
	}
	return lis;
	
}
/**
 * Created on the main thread, so handleMessage runs there and may set adapters; message 1 carries
 * albums, message 2 members.
 */
private Handler mUIHandler = new Handler()
{
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			List<UserBena> lsr = (List<UserBena>)msg.obj;
			PhoneListAda ada = new PhoneListAda(
					Rests_bantuana.this, lsr);
			listview.setAdapter(ada);
			break;
		case 2:
			 	List<UserBena> fendslsr= (List<UserBena>)msg.obj;
				// The constructor reorders both strinarr and fendslsr in place.
				ContactAdapter adas=new ContactAdapter(Rests_bantuana.this,fendslsr);
				listfend.setAdapter(adas);
			break;
			default:
				break;
		}
	}
	};

/**
 * Row text comes from strinarr, and uid and avatar come from list at the same position. This
 * pairing holds because both are sorted with one collator by name, so equal positions refer to the
 * same name.
 */
static class ContactAdapter extends BaseAdapter implements
		SectionIndexer
{
	List<UserBena> list;
	private Context mContext;

	public ContactAdapter(Context mContext,List<UserBena> li)
	{
		this.mContext = mContext;
		list=li;
		// One Locale.CHINA collator orders both the names and the beans, so the two orderings
		// agree.
		final Comparator chinese_cmp=Collator.getInstance(Locale.CHINA);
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
	public int getCount()
	{
		// The count follows strinarr, whose length equals the parsed bean count from setJsonBean.
		return strinarr.length;
	}

	@Override
	public Object getItem(int position)
	{
		return strinarr[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The header letter shows on row 0 and wherever it differs from the previous row's letter.
		// For example, first spells starting l, l, w give headers at rows 0 and 2 only.
		String nickName=strinarr[position];
		UserBena ben=list.get(position);
		ViewHolder viewHolder;
		// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only when a
		// row is inflated.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCatalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.tvNick = (TextView) convertView
					.findViewById(R.id.contactitem_nick);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String catalog = PingYinUtil.converterToFirstSpell(
				nickName).substring(0, 1);
		if (position == 0)
		{
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(catalog);
		} else
		{
			String lastCatalog = PingYinUtil
					.converterToFirstSpell(
							strinarr[position - 1]).substring(0, 1);
			if (catalog.equals(lastCatalog))
			{
				viewHolder.tvCatalog.setVisibility(View.GONE);
			} else
			{
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
			}
		}
		BitmapManager bm=new BitmapManager();
		// Loads the avatar from the bean's icon value into this row's ImageView.
		bm.loadBitmap(ben.getuIcon(), viewHolder.ivAvatar);
		viewHolder.tvNick.setText(nickName);
		// The listfend click listener reads this tag as the uid to open.
		viewHolder.tvNick.setTag(ben.getUid());

		return convertView;
	}


	@Override
	public int getPositionForSection(int section)
	{
		// Linear scan that compares the uppercased first letter's char code with section, so
		// passing 'W' (87) returns the first W row; returns -1 when no name matches.
		for (int i = 0; i < strinarr.length; i++)
		{
			String l = PingYinUtil.converterToFirstSpell(
					strinarr[i]).substring(0, 1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section)
			{
				return i;
			}
		}

		return -1;
	}


	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}


	@Override
	public Object[] getSections()
	{
		return null;
	}
}

/**
 * Holds the three child views of one contact row.
 */
static class ViewHolder
{
	public TextView tvCatalog;
	public ImageView ivAvatar;
	public TextView tvNick;
}
}
