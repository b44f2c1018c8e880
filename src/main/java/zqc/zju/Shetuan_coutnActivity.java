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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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

public class Shetuan_coutnActivity extends Activity {
	ListView listView = null;
	private SideBar indexBar;
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private List<UserBena> listbean;
    private List<UserBena> listshengq;//申请列表
    private boolean IFSHOW = true;
    private boolean IFITEM = true;  //是社团成员列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member);
		listView = (ListView) findViewById(R.id.member_listView1);
		indexBar = (SideBar) findViewById(R.id.sidebar);
        indexBar.setListView(listView);
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Overlay for the letter picked on the SideBar; it is neither focusable nor touchable, so
        // touches still reach the list underneath.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
        ((TextView)findViewById(R.id.topbar_)).setText("成员列表 ▽");
        ((TextView)findViewById(R.id.topbar_)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// IFSHOW true means the menu is hidden, so a tap shows it and the next tap hides
				// it.
				if(IFSHOW){
					findViewById(R.id.member_include).setVisibility(View.VISIBLE);
					IFSHOW  = false ;
				}else{
					findViewById(R.id.member_include).setVisibility(View.GONE);
					IFSHOW = true;
				}
			}
		});
        // With no network, neither list is loaded and both stay null.
        if(!NetConnected.HttpTest(this)){
        	Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
        }else{
        	JiaZaixinxi("1");  //请求网络
        }
        findViewById(R.id.phones_button_mess).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 社团列表
				listView.setAdapter(new ContactAdapter(Shetuan_coutnActivity.this,listbean));
				indexBar.setVisibility(View.VISIBLE);
				findViewById(R.id.member_include).setVisibility(View.GONE);
				IFSHOW = true;
				IFITEM = true;
			}
		});
       findViewById(R.id.phones_button_genduo).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// 申请列表
			listView.setAdapter(new ItemBaserApter(listshengq != null ? listshengq : new ArrayList<UserBena>()));
			indexBar.setVisibility(View.GONE);
			findViewById(R.id.member_include).setVisibility(View.GONE);
			IFSHOW = true;
			IFITEM = false;
		}
	});
		findViewById(R.id.topbar_image_finash).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Shetuan_coutnActivity.this.finish();
			}
		});
		listView.setOnTouchListener(new OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 进详情
				if(IFITEM){
					TextView textview = (TextView) arg1.findViewById(R.id.contactitem_nick);
					Intent inte = new Intent(Shetuan_coutnActivity.this, Homepage_activity.class);
					// String concatenation turns a null tag into "null".
					inte.putExtra("uid", "" + textview.getTag());
					startActivityForResult(inte, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					String sui = ((TextView) arg1.findViewById(R.id.shengqing_item_name)).getTag().toString(); //进申请
					Intent inte = new Intent(Shetuan_coutnActivity.this, Homepage_activity.class);
					inte.putExtra("uid", sui);
					startActivityForResult(inte, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		ManageActivity.addActiviy("Shetuan_coutnActivity", Shetuan_coutnActivity.this);
	}
	/**
	 * Created on the main thread, so the list updates from the worker threads run here. Codes: 1
	 * is the member list, 2 the application list, 5 the reply to an approve or reject.
	 */
	Handler hande = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.obj != null){
					listbean = (List<UserBena>) msg.obj;
					
					if(listbean != null && listbean.size() != 0){
						listView.setAdapter(new ContactAdapter(Shetuan_coutnActivity.this, listbean));
						// The application list is requested only after a non-empty member list
						// arrives; if the member list is empty, nothing is shown and applications
						// are never loaded.
						JiaZaixinxi("2");
					}
				}
				break;
			case 2:
				if(msg.obj != null){
					listshengq = (List<UserBena>) msg.obj;
				}
				break;
			case 5:
				if(msg.obj != null){
					System.out.println(msg.obj.toString());
					// A reply longer than 5 characters counts as success; arg2 is the row position
					// captured when that row was bound.
					if(msg.obj.toString().length() > 5){
						listshengq.remove(msg.arg2);
						listView.setAdapter(new ItemBaserApter(listshengq));	
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * "1" loads members through setJsonBean, which also fills strinarr; any other status loads
	 * applications without touching strinarr.
	 */
	public void JiaZaixinxi(final String status){
		new Thread(new Runnable() {
			@Override
			public void run() {
			    // A worker thread has no Looper until prepare is called.
			    Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String str = GetRealURL.getRealUrl(appState, 50);
				appState.getUid();
				String uid = "&assn_id=" + Shetuan_main_activity.uis + "&status=" + status;
				Message meag = Message.obtain();
				String allData =  PostUtil.sendPost(str, uid);
				if(status.equals("1")){
					meag.what = 1;
					meag.obj= setJsonBean(allData);
				}else{
					meag.what = 2;
					meag.obj= setJsonBeanchangyuan(allData);
				}
				hande.sendMessage(meag);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Shared by the activity and ContactAdapter; setJsonBean fills it with one name per member
	 * entry, and the adapter takes its row count and names from it, so it must be filled before a
	 * ContactAdapter is created.
	 */
	private static  String[] strinarr;
	/**
	 * On a JSONException, returns the entries parsed up to that point.
	 */
	public List<UserBena> setJsonBeanchangyuan(String sr){
		List<UserBena> lis = new ArrayList<UserBena>();
		try {
			JSONArray arr = new JSONArray(sr);
			for (int i = 0; i < arr.length(); i++) {
				UserBena bean = new UserBena();
				JSONObject item = arr.getJSONObject(i);
				bean.setUid(item.getString("uid"));					
				if(item.getString("username").length() <= 0){
					bean.setuNmae("null");
				}else{
					bean.setuNmae(item.getString("username"));
				}
				bean.setuIcon(item.getString("userface"));
				lis.add(bean);
			}
			return lis;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lis;
	}
	/**
	 * The array is sized to the whole response up front; if parsing stops early, it is cut to the
	 * length of the list returned.
	 */
	public List<UserBena> setJsonBean(String sr){
		List<UserBena> lis = new ArrayList<UserBena>();
		try {
			JSONArray arr = new JSONArray(sr);
			strinarr = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				UserBena bean = new UserBena();
				JSONObject item = arr.getJSONObject(i);
				bean.setUid(item.getString("uid"));					
				if(item.getString("username").length() <= 0){
					strinarr[i] = "null";
					bean.setuNmae("null");
				}else{
					strinarr[i] = item.getString("username");
					bean.setuNmae(item.getString("username"));
				}
				bean.setuIcon(item.getString("userface"));
				lis.add(bean);
			}
			return lis;
		} catch (JSONException e) {
			e.printStackTrace();
			strinarr = Arrays.copyOf(strinarr == null ? new String[0] : strinarr, lis.size());
		}
		return lis;
	}
	static class ContactAdapter extends BaseAdapter implements SectionIndexer {
		List<UserBena> list;
        @SuppressWarnings("unused")
		private Context mContext;
        
        public ContactAdapter(Context mContext,List<UserBena> li) {
            this.mContext = mContext;
            list = li;
            // Sorts the shared name array in place with Chinese collation; getView takes the name
            // from this array and the icon and uid from list at the same position.
            final Comparator chinese_cmp = Collator.getInstance(Locale.CHINA);  //中文字典排序
            if (strinarr == null || list == null) {
                strinarr = new String[0];
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            String nickName =strinarr[position];
            UserBena ben = list.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvCatalog =
                        (TextView) convertView.findViewById(R.id.contactitem_catalog);
                viewHolder.ivAvatar =
                        (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                viewHolder.tvNick =
                        (TextView) convertView.findViewById(R.id.contactitem_nick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Empty usernames were stored as "null" by setJsonBean, so the name passed here is
            // never empty.
            String catalog = PingYinUtil.converterToFirstSpell(nickName).substring(0, 1);

            // The letter header shows on the first row and wherever the initial differs from the
            // row above; this grouping relies on the array having been sorted.
            if (position == 0) {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                viewHolder.tvCatalog.setText(catalog);
            } else {
                String lastCatalog = PingYinUtil.converterToFirstSpell(strinarr[position - 1]).substring(0, 1);
                if (catalog.equals(lastCatalog)) {
                    viewHolder.tvCatalog.setVisibility(View.GONE);
                } else {
                    viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                    viewHolder.tvCatalog.setText(catalog);
                }
            }
            setimagesre(viewHolder.ivAvatar,ben.getuIcon());
            viewHolder.tvNick.setTag(ben.getUid());
            viewHolder.tvNick.setText(nickName);

            return convertView;
        }
        
        /**
         * Starts one download thread for each getView call; ImgHander is created on the calling
         * main thread, so setImageBitmap runs there.
         */
        public void setimagesre(final ImageView image , final String sr){
        	
        	 final Handler ImgHander = new Handler(){
     			public void handleMessage(android.os.Message msg) {
     				super.handleMessage(msg);
     				if(msg.what == 1 && image.getTag() == sr){
     					Bitmap map = (Bitmap) msg.obj;
     					image.setImageBitmap(map);
     				}
     			};
     		};
     		image.setTag(sr);
     		new Thread(new Runnable() {
     			@Override
     			public void run() {
     				
     				Looper.prepare();
     				try {
						URL url = new URL(sr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						   conn.setDoInput(true);
	                       conn.connect();
	                       InputStream inputStream = conn.getInputStream();
	                       BitmapFactory.Options options = new BitmapFactory.Options();
	                       // BitmapFactory treats values below 1 as 1, so the image is decoded at
	                       // full size.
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
            for (int i=0; i < strinarr.length; i++) {
                String l = PingYinUtil.converterToFirstSpell(strinarr[i]).substring(0,1);
                char firstChar = l.toUpperCase().charAt(0);
                // The section arrives as a char code, e.g. 'B' is 66, and matches the upper-cased
                // pinyin initial; -1 means no name starts with that letter.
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
            public TextView tvCatalog;//目录
            public ImageView ivAvatar;//头像
            public TextView tvNick;//昵称
        }
    }
	class ItemBaserApter extends BaseAdapter{
		List<UserBena> users;
		public ItemBaserApter(List<UserBena> er){
			users = er;
		}
		@Override
		public int getCount() {
			return users.size();
		}
		@Override
		public Object getItem(int arg0) {
			return users.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if(arg1 == null){
				arg1 = LayoutInflater.from(Shetuan_coutnActivity.this).inflate(R.layout.shenqinglist_item, null);
			}
			final UserBena ean = users.get(arg0);
			((TextView)arg1.findViewById(R.id.shengqing_item_name)).setText(ean.getuNmae());
			((TextView)arg1.findViewById(R.id.shengqing_item_name)).setTag(ean.getUid());
			// The position is captured so that a successful reply removes this row.
			final int ar  = arg0;
			 ImageView ge = (ImageView)arg1.findViewById(R.id.shengqing_icon);
			 BitmapManager bm = new BitmapManager();
			 bm.loadBitmap(ean.getuIcon(), ge);
			 // Approve and reject buttons are hidden when shenfen is "null" or "1" and shown for
			 // any other value.
			 if(Shetuan_main_activity.shenfen.equals("null")){
				 arg1.findViewById(R.id.shengiqng_item_add).setVisibility(View.GONE);
				 arg1.findViewById(R.id.shengiqng_item_closs).setVisibility(View.GONE);
			 }else{
				 if(Shetuan_main_activity.shenfen.equals("1")){
					 arg1.findViewById(R.id.shengiqng_item_add).setVisibility(View.GONE);
					 arg1.findViewById(R.id.shengiqng_item_closs).setVisibility(View.GONE);
				 }else{
					 arg1.findViewById(R.id.shengiqng_item_add).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0s) {
								// 65 and 66 are the request codes passed to GetRealURL.getRealUrl
								// for approve and reject.
								ChekFends(65,ean.getUid(),ar);
							}
						});
					 arg1.findViewById(R.id.shengiqng_item_closs).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0s) {
								ChekFends(66,ean.getUid(),ar);
							}
						});
				 }
			 }
			return arg1;
		}
	}
	/**
	 * Posts the raw reply as message 5, with the row position in arg2.
	 */
	public void ChekFends(final int code , final String uid,final int are){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String str = GetRealURL.getRealUrl(appState, code);
				appState.getUid();
				String uid_ = "&assn_id=" + Shetuan_main_activity.uis + "&user_id=" + uid;
				Message meag = Message.obtain();
				meag.what = 5;
				meag.arg2 = are;
				String allData =  PostUtil.sendPost(str, uid_);
					meag.obj= allData;
				hande.sendMessage(meag);
			Looper.myLooper().quit();
			Looper.loop();	
			}
		}).start();
	}
}
