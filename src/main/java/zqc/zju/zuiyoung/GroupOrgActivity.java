/*
 * Shows a scrollable list of groups loaded from a server, with keyword search, a join action per
 * row and navigation to group details or group creation. Each load runs on its own background
 * thread: it posts a request, turns the JSON into UserBena beans and sends them to mUIHandler with
 * a message code. On the main thread the handler then changes mList and tells the adapter to
 * redraw. mList is the one list shared by the handler and MylistAdapter. It must exist before the
 * first load starts, which is why onCreate builds it and the adapter first.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Qunzu_Add_Activity;
import zqc.zju.Qunzu_Create_Activity;
import zqc.zju.Qunzu_Info_activity;
import zqc.zju.bean.UserBena;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class GroupOrgActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Same list instance the adapter reads, so changing it and then calling notifyDataSetChanged
     * is enough to refresh the rows; after onCreate it is changed only inside mUIHandler.
     */
    private List<UserBena> mList;
    private MylistAdapter adapter_all;

    private EditText group_searchedit;
    private TextView group_image_qres, create_group;
    private TextView group_btn_search;
    /**
     * Set to false once the search box has text and back to true when group_image_qres is tapped;
     * the focus listener swaps the two controls only while it is true.
     */
    private boolean IFCANCEL = true;
    private ProgressBar bar_loading;
    private ListView group_listview_1;


    /**
     * Message codes for mUIHandler; the search path uses the literal codes 5 (result list) and 6
     * (status message) instead.
     */
    private final int LOAD_INIT_DATA = 1;
    private final int LOAD_MORE_DATA = 2;
    private final int LOAD_FRESH_DATA = 3;


    /**
     * Captured from the search box on the main thread just before the search thread starts, which
     * then reads it.
     */
    private String keyword = "";
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs on the main thread and can touch views and mList.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case LOAD_INIT_DATA:

                    if (msg.obj != null) {
                        ArrayList<UserBena> lists = (ArrayList<UserBena>) msg.obj;

                        // The initial load fills the list only if it is still empty, so it cannot
                        // overwrite rows already shown: if a search (code 5) returns 3 groups
                        // first, a later initial result of 10 is dropped.
                        if (!lists.isEmpty() && mList.isEmpty()) {
                            mList.addAll(lists);
                            adapter_all.notifyDataSetChanged();
                        }
                        bar_loading.setVisibility(View.GONE);
                    }
                    break;
                case LOAD_FRESH_DATA:

                    if (msg.obj != null) {
                        ArrayList<UserBena> lists = (ArrayList<UserBena>) msg.obj;
                        // A refresh replaces the rows only when something came back; a failed
                        // request or bad JSON produces an empty list, which keeps the old rows.
                        // The progress bar is hidden either way.
                        if (!lists.isEmpty()) {
                            mList.removeAll(mList);
                            mList.addAll(lists);
                            adapter_all.notifyDataSetChanged();
                        }
                        bar_loading.setVisibility(View.GONE);
                    }
                    break;
                // Search results follow the same replace-if-non-empty rule as a refresh.
                case 5:

                    if (msg.obj != null) {

                        ArrayList<UserBena> lists = (ArrayList<UserBena>) msg.obj;

                        if (!lists.isEmpty()) {
                            mList.removeAll(mList);
                            mList.addAll(lists);
                            adapter_all.notifyDataSetChanged();
                        }
                        bar_loading.setVisibility(View.GONE);
                    }
                    break;
                // Sent when the search response is a JSON object rather than an array; its message
                // is shown and the list is cleared, but only if the server supplied a status or
                // message.
                case 6:

                    if (msg.obj != null) {

                        HashMap<String, String> map = (HashMap<String, String>) msg.obj;

                        if (!map.isEmpty()) {
                            Toast.makeText(GroupOrgActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
                            mList.removeAll(mList);
                            adapter_all.notifyDataSetChanged();
                        }

                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_anyone);
        findViewById(R.id.group_back).setOnClickListener(this);
        group_searchedit = (EditText) findViewById(R.id.group_searchedit);

        group_image_qres = (TextView) findViewById(R.id.group_image_qres);
        group_btn_search = (TextView) findViewById(R.id.group_btn_search);
        bar_loading = (ProgressBar) findViewById(R.id.bar_loading);
        group_listview_1 = (ListView) findViewById(R.id.group_listview_1);

        create_group = (TextView) findViewById(R.id.create_group);
        create_group.setOnClickListener(this);
        group_image_qres.setOnClickListener(this);
        group_btn_search.setOnClickListener(this);

        group_searchedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows group_image_qres and hides the search button; any typed text
                // does the opposite and clears IFCANCEL.
                if (s == null || s.length() == 0) {
                    group_btn_search.setVisibility(View.GONE);
                    group_image_qres.setVisibility(View.VISIBLE);
                } else {
                    group_btn_search.setVisibility(View.VISIBLE);
                    group_image_qres.setVisibility(View.GONE);
                    IFCANCEL = false;
                }

            }
        });


        group_searchedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus restores group_image_qres only while IFCANCEL is true, that is,
                // after it was tapped and before anything was typed.
                if (hasFocus && IFCANCEL) {
                    group_image_qres.setVisibility(View.VISIBLE);
                    group_btn_search.setVisibility(View.GONE);
                }
            }
        });

        // Created before the first load because the handler dereferences mList and adapter_all as
        // soon as the thread replies.
        mList = new ArrayList<UserBena>();

        adapter_all = new MylistAdapter(GroupOrgActivity.this, mList);
        group_listview_1.setAdapter(adapter_all);
        group_listview_1.setDividerHeight(10);
        group_listview_1.setOnItemClickListener(this);
        loadAllOfGroupData(LOAD_INIT_DATA);

    }


    /**
     * Fetches the full, unfiltered group list off the main thread; code picks the handler branch:
     * LOAD_INIT_DATA from onCreate, LOAD_FRESH_DATA after a successful join flow.
     */
    private void loadAllOfGroupData(final int code) {
        bar_loading.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 193);

                String param = "";
                // An empty parameter string means no search filter is sent.
                String json = PostUtil.sendPost(url, param);

                ArrayList<UserBena> lists = new ArrayList<UserBena>();
                // A blank response skips parsing, so an empty list is posted; if parsing throws
                // partway, the beans built before the error are still posted.
                if (StringUtils.isNotBlank(json)) {
                    try {
                        JSONArray jsonObjs = new JSONArray(json);
                        for (int i = 0; i < jsonObjs.length(); i++) {
                            UserBena bean = new UserBena();

                            JSONObject jsonObj = jsonObjs.getJSONObject(i);
                            // Every key is optional; a missing key leaves that bean field unset.
                            // The logo path is appended to a fixed base address to form the icon
                            // URL.
                            if (jsonObj.has("id")) bean.setUid(jsonObj.getString("id"));
                            if (jsonObj.has("title")) bean.setuNmae(jsonObj.getString("title"));
                            if (jsonObj.has("count")) bean.setuGuanzhu(jsonObj.getString("count"));
                            if (jsonObj.has("tag")) bean.setHead(jsonObj.getString("tag"));
                            if (jsonObj.has("content"))
                                bean.setuWeibo(jsonObj.getString("content"));
                            if (jsonObj.has("logo"))
                                bean.setuIcon("http://www.groups-app.example/" + jsonObj.getString("logo"));
                            if (jsonObj.has("is_join")) bean.setIsJoin(jsonObj.getString("is_join"));
                            lists.add(bean);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Posted on every path of this method, so the handler always gets a reply and
                // hides the progress bar.
                Message msg = mUIHandler.obtainMessage(code);
                msg.obj = lists;
                msg.sendToTarget();
                // Stops the looper that Looper.prepare set up for this worker thread.
                Looper.myLooper().quit();
            }
        }).start();
    }

    /**
     * Same request as the full load plus a word parameter from keyword; an array reply goes to
     * code 5, and a non-array reply is read as a status object and goes to code 6.
     */
    private void loadSearchGroupData() {
        bar_loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 193);
                // 这里添加参数
                String param = "&word=" + keyword;
                String json = PostUtil.sendPost(url, param);

                ArrayList<UserBena> lists = new ArrayList<UserBena>();

                if (StringUtils.isNotBlank(json)) {
                    try {
                        JSONArray jsonObjs = new JSONArray(json);
                        for (int i = 0; i < jsonObjs.length(); i++) {
                            UserBena bean = new UserBena();

                            JSONObject jsonObj = jsonObjs.getJSONObject(i);
                            if (jsonObj.has("id")) bean.setUid(jsonObj.getString("id"));
                            if (jsonObj.has("title")) bean.setuNmae(jsonObj.getString("title"));
                            if (jsonObj.has("count")) bean.setuGuanzhu(jsonObj.getString("count"));
                            if (jsonObj.has("tag")) bean.setHead(jsonObj.getString("tag"));
                            if (jsonObj.has("content"))
                                bean.setuWeibo(jsonObj.getString("content"));
                            if (jsonObj.has("logo"))
                                bean.setuIcon("http://www.groups-app.example/" + jsonObj.getString("logo"));
                            if (jsonObj.has("is_join")) bean.setIsJoin(jsonObj.getString("is_join"));
                            lists.add(bean);
                        }

                        // Sent only after the whole array parses; any JSONException falls through
                        // to the object branch instead of posting partial results.
                        Message msg = mUIHandler.obtainMessage(5);
                        msg.obj = lists;
                        msg.sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Not an array: the server answered with a status/message object
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(json);
                            // status and message are copied only if present; if neither exists the
                            // map is empty and the handler leaves the list alone.
                            if (jsonObj.has("status")) map.put("status", jsonObj.getString("status"));
                            if (jsonObj.has("message")) map.put("message", jsonObj.getString("message"));

                            Message msg = mUIHandler.obtainMessage(6);
                            msg.obj = map;
                            msg.sendToTarget();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
                Looper.myLooper().quit();
            }
        }).start();
    }


    /**
     * Opens the join screen with the row's id, name, tag, count and icon under the extra keys it
     * reads; request code 7 ties the result back to onActivityResult.
     */
    private void addUserToOrg(UserBena bean) {
        Intent intent = new Intent(GroupOrgActivity.this, Qunzu_Add_Activity.class);
        intent.putExtra("org_id", bean.getUid());
        intent.putExtra("name", bean.getuNmae());
        intent.putExtra("gonggao", bean.getHead());
        intent.putExtra("count", bean.getuGuanzhu());
        intent.putExtra("icon", bean.getuIcon());
        startActivityForResult(intent, 7);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a join flow started with request code 7 that also returns result code 7 triggers a
        // reload; the create-group request uses code 6 and is not matched here.
        if (requestCode == 7 && resultCode == 7) {
            loadAllOfGroupData(LOAD_FRESH_DATA);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.group_back:
                finish();
                break;
            case R.id.create_group:
                Intent intent;
                intent = new Intent(GroupOrgActivity.this, Qunzu_Create_Activity.class);
                startActivityForResult(intent, 6);
                break;
            case R.id.group_image_qres:
                // Tapping group_image_qres swaps in the search button and re-arms the focus
                // listener through IFCANCEL.
                group_image_qres.setVisibility(View.GONE);
                group_btn_search.setVisibility(View.VISIBLE);
                IFCANCEL = true;
                break;
            case R.id.group_btn_search:
                // The text is copied into keyword before the thread starts, so later typing does
                // not change an in-flight search.
                keyword = group_searchedit.getText().toString();
                loadSearchGroupData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("app.debug", "on item click is ");

        // The group id is read back from the tag that getView stores on the shetuan_name view of
        // that row and passed on as "uis".
        String uis = (String) view.findViewById(R.id.shetuan_name).getTag();
        Intent intent = new Intent(GroupOrgActivity.this, Qunzu_Info_activity.class);
        intent.putExtra("uis", uis);
        startActivity(intent);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Reads the activity's mList directly, so it holds no copy; each row's state comes from the
     * bean at that position.
     */
    private class MylistAdapter extends BaseAdapter {
        private List<UserBena> list;
        Activity context;

        public MylistAdapter(Activity context, List<UserBena> list) {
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout once and caches its child views in a ViewHolder stored
            // as the row's tag; recycled rows reuse those cached views.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.item_qunzu_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.shetuan_name = (TextView) convertView.findViewById(R.id.shetuan_name);
                viewHolder.shetuan_count = (TextView) convertView.findViewById(R.id.sehtuan_count);
                viewHolder.shetuan_gonggao = (TextView) convertView.findViewById(R.id.shetuan_gonggao);
                viewHolder.shetuan_icon = (ImageView) convertView.findViewById(R.id.shetuan_icon);
                viewHolder.qunzu_add_bt = (Button) convertView.findViewById(R.id.qunzu_add_bt);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UserBena bean = list.get(position);
            // trim is called on the title, id, count and tag, so each bean needs all four set; a
            // bean missing any of them cannot be drawn.
            viewHolder.shetuan_name.setText(bean.getuNmae().trim());
            // Storing the id as a tag lets onItemClick find the group without reaching into the
            // list.
            viewHolder.shetuan_name.setTag(bean.getUid().trim());
            viewHolder.shetuan_count.setText(bean.getuGuanzhu().trim());
            viewHolder.shetuan_gonggao.setText(bean.getHead().trim());
            viewHolder.shetuan_gonggao.setVisibility(View.VISIBLE);
            // The icon is fetched only when a URL is present; the third argument is passed to
            // BitmapManager unchanged.
            if (StringUtils.isNotBlank(bean.getuIcon())) {
                BitmapManager bm = new BitmapManager();
                bm.loadBitmap(bean.getuIcon(), viewHolder.shetuan_icon, 6);
            }
            String is_join = bean.getIsJoin();
            Log.i("app.debug", "is jion is " + is_join);
            // is_join "0" enables the join button, while "1" and "2" show other labels and disable
            // it; any other value leaves the button as the recycled row had it.
            if (is_join.equals("0")) {
                viewHolder.qunzu_add_bt.setText("申请加入");
                viewHolder.qunzu_add_bt.setEnabled(true);
            } else if (is_join.equals("1")) {
                viewHolder.qunzu_add_bt.setText("已加入");
                viewHolder.qunzu_add_bt.setEnabled(false);
            } else if (is_join.equals("2")) {
                viewHolder.qunzu_add_bt.setText("申请中...");
                viewHolder.qunzu_add_bt.setEnabled(false);
            }
            // The listener is replaced on every bind so a recycled row joins the bean now at this
            // position, not the one it showed before.
            viewHolder.qunzu_add_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserToOrg(bean);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            TextView shetuan_name;
            TextView shetuan_count;
            TextView shetuan_gonggao;
            ImageView shetuan_icon;
            Button qunzu_add_bt;
        }
    }

}
