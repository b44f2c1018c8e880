/*
 * Shows a paged list of votes fetched from the server and lets the user refresh it, load more, add
 * a vote or open one. loadVoteData fetches one page on a worker thread, parses the JSON array into
 * one map per vote and posts the list to mUIHandler, tagged with a load kind. The handler appends
 * to or replaces m_list on the main thread. The inner adapter holds that same list and binds each
 * map to a row, with a countdown and an option sub-list. Pull-up advances page; pull-down, and a
 * successful return from the add screen, reset it to 1.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.adapter.VoteOptListAda;
import zqc.zju.bean.VoteOptBean;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.PullToRefreshView;
import zqc.zju.util.StringUtils;

/**
 * Acts as its own listener for the back and add buttons, both pull-to-refresh directions and list
 * item clicks, so all user input arrives through the overridden methods below.
 */
public class VoteMainActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener, android.widget.AdapterView.OnItemClickListener {

    private PullToRefreshView mPullToRefreshView;

    private ListView vote_list;

    private ImageButton vote_main_back;

    /**
     * Backing list shared by reference with voteAdapter; it is only changed inside mUIHandler, so
     * every change happens on the main thread before notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> m_list;


    private VoteListAdapte voteAdapter;

    /**
     * One-based page number sent with each request; onFooterRefresh increments it, and header
     * refresh or a successful add resets it to 1.
     */
    private int page = 1;

    /**
     * Page size sent as the count parameter.
     */
    private int count = 10;

    /**
     * Load kinds, passed to loadVoteData and returned as msg.what so the handler knows whether to
     * fill, append or replace the list.
     */
    private final int LOAD_INIT_DATA = 1;

    private final int LOAD_MORE_DATA = 2;

    private final int LOAD_FRESH_DATA = 3;

    private ImageButton vote_mian_add;

    /**
     * Built at field initialisation on the main thread, so handleMessage runs there and may touch
     * the adapter; a null or empty result leaves the list untouched in every case.
     */
    private Handler mUIHandler = new Handler(){

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_INIT_DATA:{

                    if(msg.obj != null){
                        final ArrayList<HashMap<String,Object>> data = (ArrayList<HashMap<String,Object>>)msg.obj;
                        // The initial result is used only while the list is still empty, so it is
                        // dropped if a refresh has already filled the list.
                        if(!data.isEmpty() && m_list.isEmpty()){
                            m_list.addAll(data);
                            voteAdapter.notifyDataSetChanged();
                        }
                    }


                }break;
                case LOAD_MORE_DATA:{

                    if(msg.obj != null){
                        final ArrayList<HashMap<String,Object>> data = (ArrayList<HashMap<String,Object>>)msg.obj;
                        // Appends the next page after the rows already shown.
                        if(!data.isEmpty()){
                            m_list.addAll(data);
                            voteAdapter.notifyDataSetChanged();

                        }
                    }


                }break;

                case LOAD_FRESH_DATA:{

                    if(msg.obj != null){
                        final ArrayList<HashMap<String,Object>> data = (ArrayList<HashMap<String,Object>>)msg.obj;
                        if(!data.isEmpty() ){
                            // removeAll with the list itself empties it; this happens only for a
                            // non-empty result, so a failed refresh keeps the old rows on screen.
                            m_list.removeAll(m_list);
                            m_list.addAll(data);
                            voteAdapter.notifyDataSetChanged();
                        }
                    }
                }break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_main);

        //---------初始化组件开始--------

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltofresh_view);

        vote_list = (ListView)findViewById(R.id.vote_list);


        vote_main_back = (ImageButton)findViewById(R.id.vote_main_back);
        vote_main_back.setOnClickListener(this);

        // The adapter keeps this exact list instance, so the handler's addAll and removeAll show
        // up after notifyDataSetChanged without resetting the adapter.
        m_list = new ArrayList<HashMap<String, Object>>();
        voteAdapter = new VoteListAdapte(this, m_list);

        vote_list.setAdapter(voteAdapter);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        vote_mian_add = (ImageButton)findViewById(R.id.vote_mian_add);
        vote_mian_add.setOnClickListener(this);

        //---------初始化组件结束--------

        loadVoteData(LOAD_INIT_DATA);

    }

    /**
     * Runs the request and parsing off the main thread; what is passed back unchanged so the
     * handler can pick how to merge the rows.
     */
    private void loadVoteData(final int what) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                AppData appData = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appData, 201);
                // page is read when the worker runs, so the request uses whatever value the
                // refresh callbacks set just before calling this method.
                String params = "&page=" + page +"&count=" + count;
                // A blank response skips parsing and posts an empty list, which the handler
                // ignores.
                String allData = PostUtil.sendPost(url, params);
                ArrayList<HashMap<String,Object>> mlist = new ArrayList<HashMap<String, Object>>();
                if (StringUtils.isNotBlank(allData)) {
                    Log.d("peng.xiong","== all data is "+url+params);

                    try {

                        // The body must be a top-level JSON array; a JSONException stops the loop,
                        // but items parsed before it stay in mlist and are still posted.
                        JSONArray array = new JSONArray(allData);

                        for(int i=0;i<array.length();i++){

                            HashMap<String,Object> maps = new HashMap<String, Object>();

                            JSONObject item = array.getJSONObject(i);

                            // Each key is copied only when present, and always as a string, which
                            // is why the adapter casts these values back to String.
                            if(item.has("id")){
                                maps.put("id",item.getString("id"));
                            }
                            if(item.has("uid")){
                                maps.put("uid",item.getString("uid"));
                            }
                            if(item.has("title")){
                                maps.put("title",item.getString("title"));
                            }
                            if(item.has("explain")){
                                maps.put("explain",item.getString("explain"));
                            }
                            if(item.has("type")){
                                maps.put("type",item.getString("type"));
                            }
                            if(item.has("glimit")){
                                maps.put("glimit",item.getString("glimit"));
                            }
                            if(item.has("deadline")){
                                maps.put("deadline",item.getString("deadline"));
                            }
                            if(item.has("onlyfriend")){
                                maps.put("onlyfriend",item.getString("onlyfriend"));
                            }
                            if(item.has("cTime")){
                                maps.put("cTime",item.getString("cTime"));
                            }
                            if(item.has("isHot")){
                                maps.put("isHot",item.getString("isHot"));
                            }
                            if(item.has("rTime")){
                                maps.put("rTime",item.getString("rTime"));
                            }

                            if(item.has("status")){
                                maps.put("status",item.getString("status"));
                            }

                            if(item.has("vote_num")){
                                maps.put("vote_num",item.getString("vote_num"));
                            }

                            if(item.has("commentCount")){
                                maps.put("commentCount",item.getString("commentCount"));
                            }

                            if(item.has("feed_it")){
                                maps.put("feed_it",item.getString("feed_it"));
                            }

                            // Options are parsed inside their own try block, so a malformed option
                            // array only leaves out the "opts" key for this vote and keeps the
                            // rest of the item.
                            if(item.has("opts")){
                                //获取投票emuns

                                try {


                                    JSONArray opts = item.getJSONArray("opts");

                                    List<VoteOptBean> optArrayList = new ArrayList<VoteOptBean>();

                                    for(int j=0;j<opts.length();j++){

                                        VoteOptBean bean = new VoteOptBean();
                                        JSONObject opt_item = opts.getJSONObject(j);

                                        if(opt_item.has("id")){
                                            bean.setId(opt_item.getString("id"));
                                        }
                                        if(opt_item.has("vote_id")){
                                            bean.setVoteId(opt_item.getString("vote_id"));
                                        }
                                        if(opt_item.has("name")){
                                            // The JSON name goes into the bean's content, and num
                                            // further down goes into its vote count.
                                            bean.setContent(opt_item.getString("name"));
                                        }
                                        if(opt_item.has("num")){
                                            bean.setVoteCount(opt_item.getString("num"));
                                        }

                                        optArrayList.add(bean);
                                    }

                                    maps.put("opts",optArrayList);


                                } catch (Exception e) {
                                    Log.e("peng.xiong","opt array get failed ",e);
                                }


                            }

                            if(item.has("uname")){
                                maps.put("uname",item.getString("uname"));
                            }

                            // Nested user data is kept as a String-to-String map; the adapter
                            // casts it back to that type to get the avatar and location.
                            if(item.has("user_info")){
                                JSONObject uinfo = item.getJSONObject("user_info");

                                HashMap<String,String> map_info = new HashMap<String, String>();

                                if(uinfo.has("uid")){
                                    map_info.put("uid",uinfo.getString("uid"));
                                }
                                if(uinfo.has("avatar_small")){
                                    map_info.put("avatar_small",uinfo.getString("avatar_small"));
                                }
                                if(uinfo.has("location")){
                                    map_info.put("location",uinfo.getString("location"));
                                }

                                maps.put("user_info",map_info);

                            }
                            // Added even when none of the known keys were found; the adapter skips
                            // binding for an empty map.
                            mlist.add(maps);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("peng.xiong","exception in VoteMain ",e);
                    }
                }

                // Posted on every path, even with an empty list, so the handler gets one message
                // per load.
                Message message = mUIHandler.obtainMessage(what);
                message.obj = mlist;
                message.sendToTarget();
                // quit is requested before loop, so the loop call returns instead of blocking, and
                // the thread can end after the message is sent.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.vote_main_back:{

                finish();

            }break;

            case R.id.vote_mian_add:{

                //投票添加页面跳转

                Intent addIntent = new Intent(VoteMainActivity.this ,VoteInfoAddActivity.class);
                // Request code 1 is the value onActivityResult checks before reloading the first
                // page.
                startActivityForResult(addIntent,1);

                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

            }break;
        }
    }

    /**
     * Reads the activity's shared list directly, so its count and items always match m_list at the
     * moment of the last notify.
     */
    private class VoteListAdapte extends BaseAdapter {

        private  Activity context;
        private List<HashMap<String,Object>> list;

        public VoteListAdapte(Activity context,List<HashMap<String,Object>> list){

            this.context = context;
            this.list = list;

        }
        @Override
        public int getCount() {
            return list.size();
        }



        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position; nothing here uses the vote id as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder = null;
            // Inflates a new row and caches its child views in a ViewHolder only when there is no
            // recycled view to reuse; otherwise the cached holder comes back from the tag.
            if(view == null){

                view = context.getLayoutInflater().inflate(R.layout.find_info_item,null);
                viewHolder = new ViewHolder();
                viewHolder.text_find_info_name = (TextView)view.findViewById(R.id.text_find_info_name);
                viewHolder.image_find_info_sex = (ImageView)view.findViewById(R.id.image_find_info_sex);
                viewHolder.image_find_info_avatar = (ImageView)view.findViewById(R.id.image_find_info_avatar);
                viewHolder.text_find_info_campus = (TextView)view.findViewById(R.id.text_find_info_campus);
                viewHolder.text_find_info_content = (TextView)view.findViewById(R.id.text_find_info_content);

                viewHolder.listview_vote = (ListView)view.findViewById(R.id.listview_vote);

                viewHolder.text_find_info_time = (TextView)view.findViewById(R.id.text_find_info_time);
                viewHolder.text_find_comment_count = (TextView)view.findViewById(R.id.text_find_comment_count);

                viewHolder.ll_above_shadow_bg = (LinearLayout)view.findViewById(R.id.ll_above_shadow_bg);

                viewHolder.btn_add_vote = (Button)view.findViewById(R.id.btn_add_vote);

                view.setTag(viewHolder);

            }else {

                viewHolder = (ViewHolder)view.getTag();
            }

            final HashMap<String,Object> hashmap = list.get(i);

            // A null or empty map skips all binding, so a recycled view keeps whatever the
            // previous row showed.
            if(hashmap != null && !hashmap.isEmpty()){

                // Text fields are set only when the value is non-blank; otherwise the TextView
                // keeps its current text.
                if(StringUtils.isNotBlank((String)hashmap.get("uname"))){
                    viewHolder.text_find_info_name.setText((String)hashmap.get("uname"));
                }
                //头像
                HashMap<String,String> user_info = (HashMap<String,String>)hashmap.get("user_info");

                if(user_info != null){

                    if(StringUtils.isNotBlank(user_info.get("avatar_small"))){

                        // A new BitmapManager is created for each bind, and it loads the small
                        // avatar into this row's image view.
                        BitmapManager bm = new BitmapManager();
                        bm.loadBitmap(user_info.get("avatar_small"),viewHolder.image_find_info_avatar);

                    }

                }

                // title
                if(StringUtils.isNotBlank((String)hashmap.get("title"))){
                    viewHolder.text_find_info_content.setText((String)hashmap.get("title"));
                }

                // 校区
                if(user_info != null && StringUtils.isNotBlank(user_info.get("location"))){
                    viewHolder.text_find_info_campus.setText(user_info.get("location"));
                }

                //vote array data

                final List<VoteOptBean> optArrayList = (ArrayList<VoteOptBean>)hashmap.get("opts");

                if(optArrayList != null && !optArrayList.isEmpty()){

                    int total = 0;

                    // The total vote count passed to the option adapter stays 0 when vote_num is
                    // blank or not an integer.
                    if(StringUtils.isNotBlank((String)hashmap.get("vote_num"))){
                        try {
                            total = Integer.parseInt((String) hashmap.get("vote_num"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    viewHolder.listview_vote.setVisibility(View.VISIBLE);

                    VoteOptListAda adapter = new VoteOptListAda(context,optArrayList,1,total);

                    viewHolder.listview_vote.setAdapter(adapter);
                }else{
                    //选项木有
                    viewHolder.listview_vote.setVisibility(View.GONE);
                }

                // counter
                long counter = 0;
                // A deadline that is blank or not a number leaves counter at 0, which always falls
                // in the past, so the vote shows as ended.
                if(StringUtils.isNotBlank((String)hashmap.get("deadline"))){
                    try {
                        counter = Long.parseLong((String)hashmap.get("deadline"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                //系统当前时间
                Calendar localCalendar = Calendar.getInstance();

                // Appending "000" multiplies the deadline by 1000, turning seconds into
                // milliseconds; for counter 90 this gives 90000 minus the current epoch
                // milliseconds.
                long targ = Long.parseLong(counter + "000") - localCalendar.getTime().getTime();

                Log.d("peng.xiong","deadline is "+ Long.parseLong(counter + "000") +"local time is "+localCalendar.getTime().getTime() );

                // A remaining time of exactly zero still counts as running and shows the
                // countdown.
                if(targ >= 0){
                    //还有那么时间 显示倒计时
                    viewHolder.text_find_info_time.setText("距离结束还有"+formatTime(targ));
                    viewHolder.btn_add_vote.setText("投票");

                }else{
                    //投票已经结束
                    viewHolder.text_find_info_time.setText("投票已结束");
                    viewHolder.btn_add_vote.setText("投票已结束");
                }

                // counterreview
                if(StringUtils.isNotBlank((String)hashmap.get("commentCount"))){
                    viewHolder.text_find_comment_count.setText((String)hashmap.get("commentCount"));
                }

                // The vote id is stored as the tag of the name TextView; onItemClick reads it back
                // from there.
                viewHolder.text_find_info_name.setTag((String)hashmap.get("id"));

                final String vote_id = (String)hashmap.get("id");


                // The listener is replaced on every bind, so a recycled row always opens the
                // detail screen for the vote it now shows.
                viewHolder.ll_above_shadow_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent detail = new Intent(context,VoteInfoDetailActivity.class);
                        detail.putExtra("vote_id",vote_id);

                        startActivity(detail);

                    }
                });


            }


            return view;
        }


        /**
         * Holds the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder{
            TextView text_find_info_name,text_find_info_campus,text_find_info_content,text_find_info_time,text_find_comment_count;

            ImageView image_find_info_sex,image_find_info_avatar;

            ListView listview_vote;

            LinearLayout ll_above_shadow_bg;

            Button btn_add_vote;


        }
    }

    /**
     * Splits a millisecond span into days, hours and minutes, drops leftover seconds and leaves
     * out zero parts. For 90061000 ms: 1 day (86400000), 3661000 left gives 1 hour, 61000 left
     * gives 1 minute, so "1天1小时1分". Any span under 60000 ms returns an empty string.
     */
    private String formatTime(Long counter){

        // The largest unit, one day, is 86400000 ms, which still fits in an Integer.
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        // Dividing the Long by an Integer unboxes both to long, so each step is integer division
        // that truncates.
        Long day = counter / dd;
        Long hour = (counter - day * dd) / hh;
        Long minute = (counter - day * dd - hour * hh) / mi;

        StringBuffer sb = new StringBuffer();
        if(day > 0) {
            sb.append(day+"天");
        }
        if(hour > 0) {
            sb.append(hour+"小时");
        }
        if(minute > 0) {
            sb.append(minute+"分");
        }
        return sb.toString();

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        // Delayed by one second on the view, so the check and the load start run on the main
        // thread; the completion call below runs whether or not the network test passed, so the
        // footer indicator always stops.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(!NetConnected.HttpTest(VoteMainActivity.this)){
                    Toast.makeText(VoteMainActivity.this,"网络连接有误。请检查网络",Toast.LENGTH_LONG).show();
                }else{
                    // Do work to refresh the list here.
                    page += 1;
                    // page is advanced before the load, and the worker reads the new value when it
                    // runs.
                    loadVoteData(LOAD_MORE_DATA);
                }
                // Marks the footer refresh done right after the load starts, not when its data
                // arrives.
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        //调用下拉接口 然 page = 1
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Same flow as the footer refresh, but it restarts from the first page and asks
                // the handler to replace the list.
                if(!NetConnected.HttpTest(VoteMainActivity.this)){
                    Toast.makeText(VoteMainActivity.this,"网络连接有误。请检查网络",Toast.LENGTH_LONG).show();
                }else{
                    // Do work to refresh the list here.
                    page  = 1;
                    loadVoteData(LOAD_FRESH_DATA);
                }
                // Marks the header refresh done right after the load starts, so the data may
                // arrive later.
                mPullToRefreshView.onHeaderRefreshComplete();

            }
        }, 1000);

    }

    /**
     * 发起投票成功后回到第一页重新加载
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add screen, started with request code 1, triggers a reload of
        // the first page.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 1;
            loadVoteData(LOAD_FRESH_DATA);
        }
    }

    /**
     * Reads the vote id that getView stored on the name TextView of the clicked row and only logs
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        //vote_id
        String id = (String)view.findViewById(R.id.text_find_info_name).getTag();

        Log.d("peng.xiong","==========id is "+id);

    }
}
