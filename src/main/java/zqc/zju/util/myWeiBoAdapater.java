/*
 * Fills list rows for posts from a list of myWeiBoInfo entries, and sends like and
 * favorite-removal requests for them. getView binds each row's text, times, counts and pictures. A
 * picture comes from a bitmap map keyed by URL, or, when it is not there yet, from a
 * Down_asyatastk download that stores its result in that map. ZanWeibo and ShoucangWeibo post to a
 * server on a new thread and pass the parsed reply to the shared handler, which updates an icon or
 * removes a row. Row times pass through GetDatetTime, which turns recent days into relative words.
 */
package zqc.zju.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zqc.zju.LoginActivity;
import zqc.zju.SmilyParse;
import zqc.zju.widget.MyTextViewEx;
import zqc.zju.zuiyoung.R;

public class myWeiBoAdapater extends BaseAdapter {
	private List<myWeiBoInfo> wbList;
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Bitmaps keyed by image URL, written by each finished download and read by getView and
	 * serViewViebaer, so a picture fetched once is set directly on later binds.
	 */
	private HashMap<String, Bitmap> hashmap = new HashMap<String, Bitmap>();
	private Context mContext;
	private ACache mCache;
	private SmilyParse sp;
	private ArrayList<String> stringarr;

	public myWeiBoAdapater() {
	}

	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public myWeiBoAdapater(Context context, List<myWeiBoInfo> mData) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wbList = mData;
		mContext = context;
		mCache = ACache.get(mContext);
		 sp = new SmilyParse(mContext);
	}

	@Override
	public int getCount() {
		return wbList.size();
	}

	@Override
	public Object getItem(int position) {
		return wbList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public String getWeiBoID(int position) {
		myWeiBoInfo temp = wbList.get(position);
		return temp.getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are inflated once and then reused; every view below is looked up again on each
		// call, because the holder is new each time and is not stored as a tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mypinglun_item, null);
		}
		WeiBoHolder wh = new WeiBoHolder();
		myWeiBoInfo wb = wbList.get(position);
		wh.img_pingl = (ImageView) convertView
				.findViewById(R.id.mypinglun_imageicon);
		wh.txt_pinglun_coung = (MyTextViewEx) convertView
				.findViewById(R.id.mypinglun_txtconunt);
		wh.txt_pinglun_name = (TextView) convertView
				.findViewById(R.id.mypinglun_txtname);
		wh.txt_pinglun_time = (TextView) convertView
				.findViewById(R.id.mypinglun_txttime);
		// The commenter icon always starts a fresh download, with no lookup in the bitmap map.
		new Down_asyatastk(wh.img_pingl).execute(wb.getPinglun_icon());
		wh.txt_pinglun_coung.insertGif(wb.getpinglun_count());
		wh.txt_pinglun_name.setText(wb.getpinglun_name());
		String pinglunTime = GetDatetTime(wb.getpinglun_time());
		wh.txt_pinglun_time.setText(pinglunTime);
		wh.wbIcon = (ImageView) convertView.findViewById(R.id.image_icon);
		wh.wbText = (MyTextViewEx) convertView.findViewById(R.id.text_count);
		wh.wbTime = (TextView) convertView.findViewById(R.id.txt_time);
		wh.wbUser = (TextView) convertView.findViewById(R.id.txt_uname);
		wh.postname = (TextView) convertView.findViewById(R.id.txt_post_name);
		wh.wbImg = (ImageView) convertView.findViewById(R.id.imageviewss);
		wh.liner_mian = (LinearLayout) convertView
				.findViewById(R.id.demo_image_layouts);
		wh.wbOrign = (MyTextViewEx) convertView
				.findViewById(R.id.text_post_count);
		wh.wbzhuanfa = (TextView) convertView
				.findViewById(R.id.txt_zhuanfa_cunt);
		wh.wbpinglun = (TextView) convertView
				.findViewById(R.id.txt_pinglun_cunt);
		wh.lineryout = (LinearLayout) convertView
				.findViewById(R.id.demo_linerlayout);
		convertView.findViewById(R.id.demo_zhanfalinersyout).setVisibility(
				View.GONE);
		wh.demo_image_zan = (ImageView) convertView
				.findViewById(R.id.demo_image_zan);
		wh.demo_image_pinglun = (ImageView) convertView
				.findViewById(R.id.demo_image_pinglun);
		wh.demo_image_zhuanfa = (ImageView) convertView
				.findViewById(R.id.demo_image_zhuanfa);
		// Clearing the icon first keeps a reused row from showing the previous post's avatar while
		// the load runs.
		wh.wbIcon.setImageDrawable(null);
		if (wb != null) {
			convertView.setTag(wb.getId());
			wh.wbUser.setText(wb.getUserName());
			wh.wbUser.setTag(wb.getId());
			// Entries whose GetIFweibo is false get a fixed icon; otherwise GetIFzan picks between
			// the two like icons, the same pair the handler switches between.
			if (!wb.GetIFweibo()) {
				wh.demo_image_zan.setImageResource(R.drawable.ico_18_2);
			} else {
				if (wb.GetIFzan()) {
					wh.demo_image_zan
							.setImageResource(R.drawable.ico_24_zan_off);
				} else {
					wh.demo_image_zan
							.setImageResource(R.drawable.deno_weibo_zan);
				}
			}
			// The time is reformatted only when it is non-empty and holds a dash, which
			// GetDatetTime relies on to find the date parts.
			if (wb.getTime().length() != 0) {
				if (wb.getTime().indexOf("-") != -1) {
					String time = GetDatetTime(wb.getTime());
					wh.wbTime.setText(time);
				}
			}
			String weibotext =wb.getText().toString();			
			wh.wbText.insertGif(weibotext);
			// The repost name and the picture grid both start hidden and are shown again below
			// only for a quoted post or several pictures.
			wh.postname.setVisibility(View.GONE);
			wh.liner_mian.setVisibility(View.GONE);
			if (wb.getOrign() != null) {
				wh.wbOrign.setVisibility(View.VISIBLE);
				wh.postname.setVisibility(View.VISIBLE);
				wh.postname.setText(wb.getPostname());
				wh.wbOrign.insertGif(wb.getOrign());
				if (wb.getOrignImgSmall() != null) {
					// A single picture goes into one image view; more than one uses the grid
					// filled by serViewViebaer.
					if (wb.getArrayLists().size() == 1) {
						wh.wbImg.setVisibility(View.VISIBLE);
						Bitmap mnt = hashmap.get(wb.getOrignImgSmall());
						if (mnt == null) {
							new Down_asyatastk(wh.wbImg).execute(wb
									.getOrignImgSmall());
						} else {
							// Clearing the tag stops any download still running for this reused
							// view from replacing the cached bitmap, since onPostExecute sets its
							// result only while the tag is that task.
							wh.wbImg.setTag(null);
							wh.wbImg.setImageBitmap(mnt);
						}
					} else {
						wh.wbImg.setVisibility(View.GONE);
						wh.liner_mian.setVisibility(View.VISIBLE);
						serViewViebaer(convertView, wb.getArrayLists(), wh);
					}
				} else {
					wh.wbImg.setVisibility(View.GONE);
				}
			} else {
				wh.wbOrign.setVisibility(View.GONE);
			}
			// The post's own picture is handled the same way and is checked after the quoted one,
			// so when both are set this branch decides last. The else keeps the image view visible
			// if the quoted post supplied a picture.
			if (wb.getImgMiddle() != null) {
				if (wb.getArrayLists().size() == 1) {
					wh.wbImg.setVisibility(View.VISIBLE);
					Bitmap mnt = hashmap.get(wb.getImgMiddle());
					if (mnt == null) {
						new Down_asyatastk(wh.wbImg).execute(wb.getImgMiddle());
					} else {
						wh.wbImg.setTag(null);
						wh.wbImg.setImageBitmap(mnt);
					}
				} else {
					wh.wbImg.setVisibility(View.GONE);
					wh.liner_mian.setVisibility(View.VISIBLE);
					serViewViebaer(convertView, wb.getArrayLists(), wh);
				}
			} else {
				if (wb.getOrignImgSmall() == null) {
					wh.wbImg.setVisibility(View.GONE);
				}
			}
			wh.wbIcon.setTag(wb.getId());
			// loadDrawable returns a drawable at once when it already has one; otherwise the
			// callback sets it later and the placeholder below shows meanwhile.
			Drawable cachedImage = asyncImageLoader.loadDrawable(wb
					.getUserIcon(), wh.wbIcon,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (cachedImage == null) {
				wh.wbIcon.setImageResource(R.drawable.usericon1);
			} else {
				wh.wbIcon.setImageDrawable(cachedImage);
			}

			// Blank counts show as 0, so an empty comment field gives 评论(0).
			String trans = "0";
			String comment = "0";
			if (StringUtils.isNotBlank(wb.getComment())) {
				comment = wb.getComment();
			}
			if (StringUtils.isNotBlank(wb.getTranspond_id())) {
				trans = wb.getTranspond_id();
			}
			wh.wbzhuanfa.setText("转发(" + trans + ")");

			wh.wbpinglun.setText("评论(" + comment + ")");
		}
		return convertView;
	}

	/**
	 * Shows the three grid rows, hides all nine image views, then shows one view per URL in order,
	 * so five URLs reveal the first five. The list may hold at most nine URLs, since images has
	 * nine slots.
	 */
	public void serViewViebaer(View vi, ArrayList<String> ar, WeiBoHolder wh) {
		ArrayList<String> arraylist = ar;
		View view = vi;
		wh.liner_mian_01 = (LinearLayout) view
				.findViewById(R.id.demo_image_layouts_1);
		wh.liner_mian_02 = (LinearLayout) view
				.findViewById(R.id.demo_image_layouts_2);
		wh.liner_mian_03 = (LinearLayout) view
				.findViewById(R.id.demo_image_layouts_3);
		wh.liner_mian_01.setVisibility(View.VISIBLE);
		wh.liner_mian_02.setVisibility(View.VISIBLE);
		wh.liner_mian_03.setVisibility(View.VISIBLE);
		wh.demo_image_01 = (ImageView) view.findViewById(R.id.demo_image_01);
		wh.demo_image_02 = (ImageView) view.findViewById(R.id.demo_image_02);
		wh.demo_image_03 = (ImageView) view.findViewById(R.id.demo_image_03);
		wh.demo_image_04 = (ImageView) view.findViewById(R.id.demo_image_04);
		wh.demo_image_05 = (ImageView) view.findViewById(R.id.demo_image_05);
		wh.demo_image_06 = (ImageView) view.findViewById(R.id.demo_image_06);
		wh.demo_image_07 = (ImageView) view.findViewById(R.id.demo_image_07);
		wh.demo_image_08 = (ImageView) view.findViewById(R.id.demo_image_08);
		wh.demo_image_09 = (ImageView) view.findViewById(R.id.demo_image_09);
		wh.demo_image_01.setVisibility(View.GONE);
		wh.demo_image_02.setVisibility(View.GONE);
		wh.demo_image_03.setVisibility(View.GONE);
		wh.demo_image_04.setVisibility(View.GONE);
		wh.demo_image_05.setVisibility(View.GONE);
		wh.demo_image_06.setVisibility(View.GONE);
		wh.demo_image_07.setVisibility(View.GONE);
		wh.demo_image_08.setVisibility(View.GONE);
		wh.demo_image_09.setVisibility(View.GONE);
		ImageView[] images = new ImageView[] { wh.demo_image_01,
				wh.demo_image_02, wh.demo_image_03, wh.demo_image_04,
				wh.demo_image_05, wh.demo_image_06, wh.demo_image_07,
				wh.demo_image_08, wh.demo_image_09 };
		for (int i = 0; i < arraylist.size(); i++) {
			images[i].setVisibility(View.VISIBLE);
			Bitmap map = hashmap.get(arraylist.get(i));
			if (map == null) {
				new Down_asyatastk(images[i]).execute(arraylist.get(i));
			} else {
				images[i].setTag(null);
				images[i].setImageBitmap(map);
			}
		}
	}

	/**
	 * Turns a "date time" string into a short label. The two characters just before the last space
	 * are read as the day, and the text after that space as the time. The first seven characters
	 * are compared with today's as year and month. Example: same year and month, stored day 12,
	 * today 13: the difference is 1, so the result is 昨天 plus the time. A difference of 2 gives
	 * 前天. Anything else, including another month, drops the first five characters and shows the
	 * rest.
	 */
	public String GetDatetTime(String times) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		// In the today string the day sits at characters 8 and 9, whatever spaces follow it.
		String tim = sDateFormat.format(new java.util.Date());
		String time = times.substring(times.lastIndexOf(' ') + 1, times
				.length());
		String day = times.substring(times.lastIndexOf(' ') - 2, times
				.lastIndexOf(' '));
		String days = tim.substring(8, 10);
		boolean sameMonth = times.substring(0, 7).equals(tim.substring(0, 7));
		if (sameMonth && day.equals(days)) {
			time = "今天" + time;
		} else {
			// Reached when the months differ or the days differ; a day that is not a number throws
			// NumberFormatException here.
			int jit = Integer.parseInt(day);
			int weibo = Integer.parseInt(days);
			if (sameMonth && jit < weibo) {
				int jt = weibo - jit;
				if (jt == 1) {
					time = "昨天" + time;
				} else if (jt == 2) {
					time = "前天" + time;
				} else {
					time = times.substring(5, times.length());
				}
			} else {
				time = times.substring(5, times.length());
			}
		}
		return time;
	}

	/**
	 * Sets the drawable at once when SyncImageLoader already holds it; otherwise the callback
	 * object bound to the view receives it later.
	 */
	private void loadImage(String url, ImageView ids) {
		final ImageView imageView = ids;
		CallbackImplements callbackImplements = new CallbackImplements(
				imageView);
		Drawable cacheImage = SyncImageLoader.loadDrawable(url,
				callbackImplements);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * The worker threads below reach the views through this handler. For what 14 it switches a
	 * like icon, where arg2 16 means a like was added. For what 2 it removes the row at position
	 * arg2, but only when the server answered 1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 14) {
				ImageView images = (ImageView) msg.obj;
				if (msg.arg2 == 16) {
					images.setImageResource(R.drawable.ico_24_zan_off);
				} else {
					images.setImageResource(R.drawable.deno_weibo_zan);
				}
			}else if(msg.what==2){
				if(msg.arg1==1){
					wbList.remove(msg.arg2);
					notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Code 16 sends an add request and code 17 a remove request for feed sid. The reply is parsed
	 * as an integer, staying 0 when it is not a number, and is sent to the handler together with
	 * the code and the icon view.
	 */
	public void ZanWeibo(final int code, final int sid, final ImageView img) {
		if (!isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					String realUrl = "";
					if (code == 16) {
						realUrl = "http://social-api.example/index.php?app=api&mod=WeiboStatuses&act=add_digg&oauth_token="
								+ LoginActivity.OAUTH_token
								+ "&oauth_token_secret="
								+ LoginActivity.OAUTH_token_secret;
					} else if (code == 17) {
						realUrl = "http://social-api.example/index.php?app=api&mod=WeiboStatuses&act=del_digg&oauth_token="
								+ LoginActivity.OAUTH_token
								+ "&oauth_token_secret="
								+ LoginActivity.OAUTH_token_secret;
					}
					String param = "feed_id=" + sid;
					System.out.println(param);
					String allData = PostUtil.sendPost(realUrl, param);
					int all = 0;
					try {
						all = Integer.parseInt(allData);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					Message ms = Message.obtain();
					ms.what = 14;
					ms.arg1 = all;
					ms.arg2 = code;
					ms.obj = img;
					handler.sendMessage(ms);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Returns false for a null context or when there is no active network.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * tion is the row position and posr the row view; sid goes into the request as the source id.
	 * If the reply is not a number, arg1 keeps the 0 of a freshly obtained message, so the handler
	 * leaves the row in place.
	 */
	public void ShoucangWeibo(final int tion, final View posr,final String sid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();				
				String realUrl = "http://social-api.example/index.php?app=api&mod=WeiboStatuses&act=favorite_destroy&oauth_token="
						+ LoginActivity.OAUTH_token
						+ "&oauth_token_secret="
						+ LoginActivity.OAUTH_token_secret;
				String param = "source_table_name=feed&source_app=public&source_id=" + sid;
				String allData = PostUtil.sendPost(realUrl, param);
				Message ms= Message.obtain();
				ms.what=2;
				try {
					ms.arg1=Integer.parseInt(allData);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				ms.arg2=tion;
				ms.obj=posr;
				handler.sendMessage(ms);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	//将 start 到 end（含）之间的文字标为蓝色
	private void textHighlight(TextView textView, String start, String end) {
		int s, e;
		// The cast needs the view's text to have been set as a Spannable.
		Spannable sp = (Spannable) textView.getText();
		// Replacing one character by one keeps the length, so indexes found in ntext apply to the
		// spannable unchanged.
		String ntext = textView.getText().toString().replaceAll(" ", ":");
		for (int n = 0; n < ntext.length();) {
			s = ntext.indexOf(start, n);
			if (s != -1) {
				// With no end marker after the start, the span runs to the end of the text and the
				// loop ends; otherwise the search resumes after the end marker. Example: start "@"
				// and end ":" in "hi @bob: yo" give ntext "hi:@bob::yo", s=3, e=7+1=8, so "@bob:"
				// turns blue.
				e = ntext.indexOf(end, s + start.length());
				if (e != -1) {
					e += end.length();
					n = e;
				} else {
					n = e = ntext.length();
				}
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), s, e,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else
				n = ntext.length();
		}
	}

	/**
	 * Downloads one URL's bitmap off the main thread, caches it in the bitmap map, and shows it
	 * only if the view still belongs to this task.
	 */
	public class Down_asyatastk extends AsyncTask<String, ImageView, Bitmap> {
		private ImageView img_view;

		public Down_asyatastk(ImageView img) {
			img_view = img;
			// The loading picture stays until onPostExecute replaces it.
			img_view.setImageResource(R.drawable.preview_pic_loading);
			// The view keeps the last download started for it, so an earlier one that ends
			// later does not overwrite the picture of a reused row.
			img_view.setTag(this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// Only params[0] is used. On a bad URL or an I/O error the exception is printed
				// and null is returned, which onPostExecute still sets, leaving the view empty.
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 0;
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				// Storing by URL lets later binds of the same picture skip the download.
				hashmap.put(params[0], bitmap);
				inputStream.close();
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
			if (img_view.getTag() == this)
				img_view.setImageBitmap(result);
		}
	}
}
