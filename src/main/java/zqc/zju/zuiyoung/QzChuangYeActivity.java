/*
 * Shows the newest item in three startup-content categories and lets the user open a full list for
 * any of them. onCreate shows a progress dialog and starts one background thread for each type
 * code: 106, 107 and 108. Each thread posts its code and the user id to a server URL, turns the
 * JSON array reply into one string map per item, and sends the list to mUIHandler with the code as
 * msg.what. The handler runs on the main thread. It closes the dialog, stores the first non-empty
 * list for that code, and shows item 0's title and HTML content. Tapping a section opens
 * ChuangYeItemActivity with the same code.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

/**
 * The activity is the click listener for all four clickable views, so onClick dispatches on the
 * view id.
 */
public class QzChuangYeActivity extends Activity implements View.OnClickListener{

    private TextView chuangye_zixun,chuangye_news,chuangye_gushi;
    private TextView chuangye_zixun_title,chuangye_news_title,chuangye_gushi_title;

    private ProgressDialog dialog;

    //存储个人信息
    private String name = "",email = "",age = "",sex = "",birthplace = "",location = "",mobile = "";
    private List<HashMap<String,String>>mylist ;
    /**
     * These three lists hold the parsed items for types 106, 107 and 108. Each is filled at most
     * once, by the first non-empty reply for its code, and only mUIHandler on the main thread
     * reads or writes them.
     */
    private ArrayList<HashMap<String,String>>zixun_array;
    private ArrayList<HashMap<String,String>>news_array;
    private ArrayList<HashMap<String,String>>history_array;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiuzhi_chuangye);

        zixun_array = new ArrayList<HashMap<String,String>>();
        news_array = new ArrayList<HashMap<String,String>>();
        history_array = new ArrayList<HashMap<String,String>>();

        dialog = new ProgressDialog(QzChuangYeActivity.this);
        dialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");

        initView();
        // The dialog is shown before the three fetches start. The handler dismisses it on the
        // first message of any type, so it covers only the fastest reply, not all three.
        dialog.show();

        // The three requests run on separate threads, so their replies can arrive in any order.
        // Each reply is routed back by its own code.
        getChuangYeData(106);
        getChuangYeData(107);
        getChuangYeData(108);
    }

    /**
     * 初始化布局文件
     */
    void initView(){
        findViewById(R.id.chuangye_zixun_layout).setOnClickListener(this);
        findViewById(R.id.chuangye_news_layout).setOnClickListener(this);
        findViewById(R.id.chuangye_gushi_layout).setOnClickListener(this);

        findViewById(R.id.qiuzhi_jianli_back).setOnClickListener(this);

        chuangye_zixun = (TextView)findViewById(R.id.chuangye_zixun);
        chuangye_news = (TextView)findViewById(R.id.chuangye_news);
        chuangye_gushi = (TextView)findViewById(R.id.chuangye_gushi);

        chuangye_zixun_title = (TextView)findViewById(R.id.chuangye_zixun_title);
        chuangye_news_title = (TextView)findViewById(R.id.chuangye_news_title);
        chuangye_gushi_title = (TextView)findViewById(R.id.chuangye_gushi_title);
    }

    /**
     * PostUtil.sendPost is a blocking network call, so run() makes it off the main thread. code is
     * final so the anonymous Runnable can capture it.
     */
    private void getChuangYeData(final int code) {
        /**
         * type: 106 创业咨询, 107 创业动态, 108 成功故事
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The endpoint is resolved from the application object, which must be an AppData
                // instance or this cast throws ClassCastException.
                String url = GetRealURL.getRealUrl((AppData) QzChuangYeActivity.this.getApplicationContext(),
                        189);

                // The body starts with '&' and carries the global user id and the type code. For
                // example, uid 42 and code 107 give "&mid=42&type=107".
                String data_string = "&mid=" + AppData.glob.getUid()+"&type="+code;
                String html = PostUtil.sendPost(url, data_string);

                // This collects one map per reply element. A key missing from an element is simply
                // not put, so readers of the map get null for it.
                ArrayList<HashMap<String,String>> item_array = new ArrayList<HashMap<String,String>>();

                if (StringUtils.isNotBlank(html) && html != null) {
                    try {
                        // The reply must be a JSON array at top level. An object or malformed text
                        // throws JSONException here.
                        JSONArray array = new JSONArray(html.toString());

                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> item_map = new HashMap<String, String>();
                            JSONObject obj = array.getJSONObject(i);

                            if (obj.has("news_id"))
                                item_map.put("news_id", obj.getString("news_id"));

                            if (obj.has("title"))
                                item_map.put("title", obj.getString("title"));

                            if (obj.has("source"))
                                item_map.put("source", obj.getString("source"));

                            if (obj.has("type"))
                                item_map.put("type", obj.getString("type"));

                            if (obj.has("is_fabu"))
                                item_map.put("is_fabu", obj.getString("is_fabu"));

                            if (obj.has("is_pic"))
                                item_map.put("is_pic", obj.getString("is_pic"));

                            if (obj.has("is_chakan"))
                                item_map.put("is_chakan", obj.getString("is_chakan"));

                            if (obj.has("is_hot"))
                                item_map.put("is_hot", obj.getString("is_hot"));

                            if (obj.has("visit"))
                                item_map.put("visit", obj.getString("visit"));

                            if (obj.has("attachId"))
                                item_map.put("attachId", obj.getString("attachId"));

                            if (obj.has("content"))
                                item_map.put("content", obj.getString("content"));

                            if (obj.has("ctime"))
                                item_map.put("ctime", obj.getString("ctime"));

                            item_array.add(item_map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A message is posted only for a non-blank reply. A blank reply sends nothing,
                    // so that section stays empty and the dialog closes only when another type's
                    // reply arrives.
                    Message msg = mUIHandler.obtainMessage(code);
                    msg.obj = item_array;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The handler is built with the no-argument Handler constructor during field initialization on
     * the main thread, so handleMessage runs there and may touch views. msg.what is the type code
     * from getChuangYeData.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any message closes the dialog, whatever its type.
            if(dialog.isShowing())
                dialog.dismiss();
            switch(msg.what){
                case 106:
                    if(msg.obj != null){
                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String,String>> item_arr = (ArrayList<HashMap<String,String>>)msg.obj;
                        // The isEmpty guard keeps only the first non-empty list for this type and
                        // ignores an empty one. For example, a 5-item reply fills zixun_array and
                        // shows item 0, and any later message with code 106 changes nothing.
                        if(zixun_array.isEmpty() && !item_arr.isEmpty()){
                            zixun_array.addAll(item_arr);

                            // Only item 0 is shown. Its content is rendered as HTML markup and its
                            // title as plain text.
                            String zuixun = zixun_array.get(0).get("content");
                            chuangye_zixun.setText(Html.fromHtml(zuixun));
                            chuangye_zixun_title.setText(zixun_array.get(0).get("title"));
                        }
                    }
                    break;
                case 107:
                    if(msg.obj != null){
                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String,String>> item_arr = (ArrayList<HashMap<String,String>>)msg.obj;
                        // Case 107 follows the same first-reply rule as case 106, applied to
                        // news_array and the chuangye_news views.
                        if(news_array.isEmpty() && !item_arr.isEmpty()){
                            news_array.addAll(item_arr);

                            String zuixun = news_array.get(0).get("content");
                            chuangye_news.setText(Html.fromHtml(zuixun));
                            chuangye_news_title.setText(news_array.get(0).get("title"));
                        }
                    }
                    break;
                case 108:
                    if(msg.obj != null){
                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String,String>> item_arr = (ArrayList<HashMap<String,String>>)msg.obj;
                        // Case 108 follows the same rule for history_array and the chuangye_gushi
                        // views.
                        if(history_array.isEmpty() && !item_arr.isEmpty()){
                            history_array.addAll(item_arr);

                            String zuixun = history_array.get(0).get("content");
                            chuangye_gushi.setText(Html.fromHtml(zuixun));
                            chuangye_gushi_title.setText(history_array.get(0).get("title"));
                        }
                    }

                    break;
            }
        }
    };

    private void parseHtml(String html){
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps a dialog that is still showing from outliving
        // its window when the activity closes before any reply arrives.
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        // Each section opens ChuangYeItemActivity with the same type code used to fetch it, then
        // applies a push-left transition right after startActivity.
        switch(v.getId()){
            case R.id.qiuzhi_jianli_back:
                finish();
                break;
            case R.id.chuangye_zixun_layout:
                intent = new Intent(QzChuangYeActivity.this,ChuangYeItemActivity.class);
                intent.putExtra("type", 106);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.chuangye_news_layout:
                intent = new Intent(QzChuangYeActivity.this,ChuangYeItemActivity.class);
                intent.putExtra("type", 107);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.chuangye_gushi_layout:
                intent = new Intent(QzChuangYeActivity.this,ChuangYeItemActivity.class);
                intent.putExtra("type", 108);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }
}
