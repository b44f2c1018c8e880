/*
 * Shows one of six friend leaderboards, chosen by the "tag" intent extra, as a pull-down list with
 * a tap-to-load footer. loadFansRankData builds the request on a background thread, posts it,
 * parses the "data" array into maps and sends the list to mUIHandler. The message code picks the
 * handler branch: 1 for the first load, 2 for refresh, 3 for the next page. The handler and
 * RankAdapter share list_fans, while np holds the page and isLoading keeps next-page loads from
 * overlapping.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Homepage_activity;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class PerRankDesActivity extends Activity implements View.OnClickListener,  AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {

	private ImageButton per_rank_image_back;
	private PullDownView rank_des_list;
	private List<HashMap<String, Object>> list_fans;
	private RankAdapter fansRankAdapter;
	/**
	 * Sent unchanged as the "type" parameter of every request; nothing shown here changes it.
	 */
	private int type = 1;
	/**
	 * Current page number: it starts at 1, onRefresh resets it, onMore raises it, and handler code
	 * 3 lowers it again when a page comes back empty.
	 */
	private int np = 1;
	/**
	 * Blocks onMore while a first or next-page load is running; handler codes 1 and 3 clear it,
	 * but code 2 does not.
	 */
	private boolean isLoading = false;
	/**
	 * Used as the kind value only when tag is 1; the other tags use fixed strings in
	 * loadFansRankData.
	 */
	private String kind = "follower";
	/**
	 * Values 1 to 6 pick both the title and the kind sent to the server; any other value leaves
	 * the title as laid out and sends empty params.
	 */
	private int tag = 0;
	private TextView per_rank_des_title;
	//进入页面加载提示
	private ProgressDialog dialog; 
	private TextView mFooterTextView;
	private View mFooterLoadingView;
	private View mFooterView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_per_rank_des);

        per_rank_image_back = (ImageButton)findViewById(R.id.per_rank_image_back);
        per_rank_image_back.setOnClickListener(this); 
        
        rank_des_list = (PullDownView)findViewById(R.id.rank_des_list);
        ListView m_rank_des_list = rank_des_list.getListView();
		list_fans = new ArrayList<HashMap<String, Object>>();
		fansRankAdapter = new RankAdapter(this, list_fans);
		m_rank_des_list.setAdapter(fansRankAdapter);
		m_rank_des_list.setOnItemClickListener(this);
		rank_des_list.setOnPullDownListener(this);   
		
		per_rank_des_title = (TextView)findViewById(R.id.per_rank_des_title);
		
		mFooterView=LayoutInflater.from(this).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView=  (View) mFooterView.findViewById(R.id.pulldown_footer_loading);
		// Tapping the footer takes the same path as scrolling to the bottom; the spinner is shown
		// even when onMore then returns early because a load is running.
		mFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFooterLoadingView.setVisibility(View.VISIBLE);
				onMore();
			}
		});
		m_rank_des_list.addFooterView(mFooterView);
		dialog = new ProgressDialog(this);  
		dialog.setMessage("正在加载数据..."); 
		
		m_rank_des_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:


					//加载更多数据
					int lastShowIndex = m_rank_des_list.getLastVisiblePosition();
					// getCount includes the footer, so with 10 rows the count is 11 and the load
					// fires once position 10, the footer, is visible.
					if(lastShowIndex==(m_rank_des_list.getCount()-1))
					{
						Log.d("dev.user","**************");
						mFooterLoadingView.setVisibility(View.VISIBLE);
						onMore();
					}

					m_rank_des_list.getFirstVisiblePosition();
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
        // Falls back to 0 when the extra is missing, which hits the default case and the
        // empty-params request.
        tag = this.getIntent().getIntExtra("tag", 0);
		switch (tag) {
		case 1:
			per_rank_des_title.setText("好友粉丝排行榜");
			break;
		case 2:
			per_rank_des_title.setText("好友经验排行榜");
			break;
		case 3:
			per_rank_des_title.setText("好友财富排行榜");
			break;
		case 4:
			per_rank_des_title.setText("好友勋章排行榜");
			break;
			
		case 5:
			per_rank_des_title.setText("好友连续签到排行榜");
			break;
		case 6:
			per_rank_des_title.setText("好友累计签到排行榜");
			break;

		default:
			break;
		}
		dialog.show();
		// Set before the first load so that reaching the bottom of the still-empty list cannot
		// start onMore at the same time.
		isLoading = true;
		loadFansRankData(tag,1);
       
	}

	private void loadFansRankData(final int what, final int code) {
		// The page is read on the calling thread, so a later change to np cannot alter this
		// request once it has started.
		final int page = np;
		new Thread(
				new Runnable() {
					public void run() {
						Looper.prepare();
						AppData appData = (AppData) getApplicationContext();
						String url = GetRealURL.getRealUrl(appData, 199);
						String params = "";
						// For a what outside 1 to 6, params stays empty and the post is sent
						// without type, page or kind.
						if (what == 1) {
							params = params +  "&type=" + type + "&np=" + page  + "&kind=" + kind;
						} else if (what == 2) {
							params = params +  "&type=" + type + "&np=" + page  + "&kind=" + "experience";
						} else if(what == 3) {
							params = params +  "&type=" + type + "&np=" + page  + "&kind=" + "score";
						} else if(what == 4) {
							params = params +  "&type=" + type + "&np=" + page  + "&kind=" + "medal";
						} else if(what == 5) {
							params = params +  "&type=" + type + "&np=" + page  + "&kind=" + "checkcon";
						} else if(what == 6) {
							params = params +  "&type=" + type + "&np=" + page  + "&kind=" + "checktotal";
						}
						String allData = PostUtil.sendPost(url, params);
						// The list stays empty when the reply is blank, has no "data" key or fails
						// to parse partway; the handler reads an empty list as "no rows".
						ArrayList<HashMap<String, Object>> mlist        = new ArrayList<HashMap<String,Object>>();
						if(StringUtils.isNotBlank(allData))
						{
							try {
								JSONObject obj = new JSONObject(allData);
								if(obj.has("data")) {
									JSONArray array = obj.getJSONArray("data");
									HashMap<String, Object> maps    = null;
									for(int i=0;i<array.length();i++)
									{
										
										JSONObject info = array.getJSONObject(i);
										maps    = new HashMap<String, Object>();
										// Missing keys are left out of the map, so getView then
										// sets null text for that field.
										if(info.has("uid"))
											maps.put("uid", info.getString("uid"));
										if(info.has("uname"))
											maps.put("uname", info.getString("uname"));
										if(info.has("avatar_small"))
											maps.put("avatar_small", info.getString("avatar_small"));
										if(info.has("rank"))
											maps.put("rank", info.getString("rank"));
										if(info.has("val"))
											maps.put("val", info.getString("val"));
										
										
										
										mlist.add(maps);
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// The code passed in becomes msg.what, which selects the first-load,
						// refresh or next-page branch in mUIHandler.
						Message msg = mUIHandler.obtainMessage(code);
						msg.obj = mlist;
						msg.sendToTarget();


						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.per_rank_image_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Holds the same list object as list_fans, so rows that the handler adds show up after
	 * notifyDataSetChanged without being copied.
	 */
	private class RankAdapter extends BaseAdapter {


		Activity   context;
		private List<HashMap<String, Object>> list;
		public RankAdapter(Activity context,List<HashMap<String,Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already has its ViewHolder in its tag, so findViewById runs only for
			// newly inflated rows.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.rank_list_item, null);
				holder=new ViewHolder();

				holder.rank_user_img = (ImageView)convertView.findViewById(R.id.rank_user_img);
				holder.rank_num_text = (TextView)convertView.findViewById(R.id.rank_num_text);				
				holder.rank_user_name = (TextView)convertView.findViewById(R.id.rank_user_name);
				holder.rank_user_levle = (TextView)convertView.findViewById(R.id.rank_user_levle);

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}


			HashMap<String, Object> map = list.get(position);
			holder.rank_user_name.setText((String)map.get("uname"));
			// The uid is kept on the name view's tag so that onItemClick can read it back from the
			// tapped row.
			holder.rank_user_name.setTag((String)map.get("uid"));
			holder.rank_user_levle.setText((String)map.get("val"));
			if(StringUtils.isNotBlank((String)map.get("avatar_small"))) {
				BitmapManager  bm = new BitmapManager();
				bm.loadBitmap((String)map.get("avatar_small"),holder.rank_user_img);
			}


			// The badge comes from the list position, not the "rank" field: positions 0 to 2 get
			// medal images, and position 3 shows "4".
			if(position == 0) {
				holder.rank_num_text.setBackgroundResource(R.drawable.rank_num_1);
				holder.rank_num_text.setText("");
			} else if (position == 1) {
				holder.rank_num_text.setBackgroundResource(R.drawable.rank_num_2);
				holder.rank_num_text.setText("");
			} else if(position == 2) {
				holder.rank_num_text.setBackgroundResource(R.drawable.rank_num_3);
				holder.rank_num_text.setText("");
			} else {
				holder.rank_num_text.setBackgroundResource(R.drawable.edittext_bg);
				holder.rank_num_text.setText(String.valueOf((position+1)));
			}
			return convertView;
		}

		class ViewHolder{
			ImageView rank_user_img;
			TextView rank_num_text;
			TextView rank_user_name ;
			TextView rank_user_levle ;
		}
	}

	private Handler mUIHandler =      new Handler() {
		//重写handleMessage，在进行UI操作
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:   //首次加载

				if(msg.obj!=null)
				{
					ArrayList<HashMap<String, Object>> lists =  (ArrayList<HashMap<String, Object>>) msg.obj;
					// Rows are filled only while the list is empty, so a first-load result that
					// arrives after a refresh has filled the list does not add the rows a second
					// time.
					if(!lists.isEmpty() && list_fans.isEmpty()) {
						list_fans.addAll(lists);
						fansRankAdapter.notifyDataSetChanged();
					}
				}
				rank_des_list.notifyDidLoad();
				isLoading = false;
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 2: //onRefresh
				if(msg.obj!=null)
				{
					ArrayList<HashMap<String, Object>> lists =  (ArrayList<HashMap<String, Object>>) msg.obj;
					if(!lists.isEmpty()) {
						// Old rows are replaced only when the refresh returns data; an empty or
						// failed refresh leaves the current list on screen.
						list_fans.removeAll(list_fans);
						list_fans.addAll(lists);
						fansRankAdapter.notifyDataSetChanged();
					}
				}
				rank_des_list.notifyDidRefresh();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 3: //onMore
				if(msg.obj!=null)
				{
					ArrayList<HashMap<String, Object>> lists =  (ArrayList<HashMap<String, Object>>) msg.obj;
					if(!lists.isEmpty()) {
						list_fans.addAll(lists);
						fansRankAdapter.notifyDataSetChanged();
					} else {
						// Rolls the page back so the next onMore asks for the same page again: if
						// page 3 is empty, np drops to 2 and the next scroll requests 3.
						np = np -1;
						Toast.makeText(PerRankDesActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
					}
				}
				rank_des_list.notifyDidMore();
				isLoading = false;
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			default:
				break;

			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped row's name view carries the uid that getView set, so the id is not looked up
		// by position in list_fans.
		String uid = (String)((TextView)view.findViewById(R.id.rank_user_name)).getTag();
		Intent mIntent = new Intent(this,Homepage_activity.class);
		mIntent.putExtra("uid", uid);
		startActivity(mIntent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	public void onRefresh() {
		// Refresh always starts from page 1 and does not check isLoading, so it can run alongside
		// a next-page load.
		np = 1;
		loadFansRankData(tag,2);
	}

	@Override
	public void onMore() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		// np is raised before the request; handler code 3 undoes this when the server returns no
		// rows.
		np ++;
		loadFansRankData(tag,3);
	}
}
