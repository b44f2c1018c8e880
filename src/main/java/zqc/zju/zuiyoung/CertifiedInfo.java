/*
 * Shows the user's identity-certification status and runs the first certification step: entering
 * an ID number and name, and checking a phone by SMS code. onCreate calls getMyCerInfo, and its
 * reply decides the next requests. A certified user gets read-only details from getInfoUserForCer
 * and getClassInfo. An uncertified user gets the input form and a mobile lookup through
 * getMyMobileInfo. Each request runs on its own thread and posts a Message, tagged with one of the
 * int codes, to mUIHandler, which updates views on the main thread. The fields shared across these
 * steps are m_mobile, IFHASPHONE and from.
 */
package zqc.zju.zuiyoung;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevan.app.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.Myinfo;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class CertifiedInfo extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{

    private ImageView certified_back; 
    private LinearLayout certificated_layout,uncertificated_layout;
    private TextView save_change_certificate;
    private TextView bound_phone_number,phone_bound,certificate_number_notify,
    certificated_school,certificated_college,certificated_class,certificated_time,
    certificated_name,certificated_id,certificated_mobile;
    private EditTextWithClearButton persion_for_number,phone_check_number,true_name_number;

    /**
     * Message "what" codes that each worker thread stamps on its reply so the switch in mUIHandler
     * can route it; they must stay distinct from one another.
     */
    private final int GET_MY_MOBILE_NUM = 41,GET_MY_CER_INFO = 42,
            GET_MSM_CER_INFO = 43,GET_MY_CLASS_NUM = 44,
            SAVE_FIRST_CER_INFO = 45,SET_MSM_TIME_CER = 46,GET_MY_CLASS_INFO = 47;
    private final String TAG = "CertifiedInfo";
    private String m_mobile;
    /**
     * Phone state read by the phone_bound click. 0 means no bound phone, so the click opens
     * BoundInfo. 1 means a phone is known, so the click sends a code. 3 is set for the "jihuo"
     * launch and matches neither branch.
     */
    private int IFHASPHONE  = 0;
    /**
     * Launch source taken from the "from" intent extra. "jihuo" pre-fills the phone, and "shetuan"
     * forces the uncertified form in the GET_MY_CER_INFO handler.
     */
    private String from = null;
    /**
     * Filled from the mobile, ucode and uname extras only when from is "jihuo"; otherwise they
     * stay empty strings.
     */
    private String jihuo_code = "",jihuo_name="",jihuo_phone="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to be requested before setContentView, because the window feature
        // cannot be changed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_certified_info);

        save_change_certificate = (TextView) findViewById(R.id.save_change_certificate);
        save_change_certificate.setText("下一步");
        save_change_certificate.setOnClickListener(this);
        certified_back = (ImageView) findViewById(R.id.certified_back);
        certified_back.setOnClickListener(this);
        phone_bound = (TextView) findViewById(R.id.phone_bound);
        phone_bound.setOnClickListener(this);
        bound_phone_number = (TextView) findViewById(R.id.bound_phone_number);
        uncertificated_layout = (LinearLayout) findViewById(R.id.uncertificated_layout);
        certificated_layout = (LinearLayout) findViewById(R.id.certificated_layout);

        certificated_school = (TextView) findViewById(R.id.certificated_school);
        certificated_college = (TextView) findViewById(R.id.certificated_college);
        certificated_class = (TextView) findViewById(R.id.certificated_class);
        certificated_time = (TextView) findViewById(R.id.certificated_time);
        certificated_name=  (TextView) findViewById(R.id.certificated_name);
        certificated_id = (TextView) findViewById(R.id.certificated_id);
        certificated_mobile = (TextView) findViewById(R.id.certificated_mobile);

        persion_for_number = (EditTextWithClearButton) findViewById(R.id.persion_for_number);
        true_name_number = (EditTextWithClearButton) findViewById(R.id.true_name_number);
        phone_check_number = (EditTextWithClearButton) findViewById(R.id.phone_check_number);
        certificate_number_notify = (TextView) findViewById(R.id.certificate_number_notify);
        from = getIntent().getStringExtra("from");
        // For a "jihuo" launch the phone comes from the intent instead of the server, so the
        // number is shown right away. IFHASPHONE becomes 3 until a mobile lookup reply, if one
        // arrives, overwrites it.
        if(from != null && from.equals("jihuo")){
            jihuo_phone = getIntent().getStringExtra("mobile");
            jihuo_code = getIntent().getStringExtra("ucode");
            jihuo_name = getIntent().getStringExtra("uname");

            bound_phone_number.setText(jihuo_phone);
            phone_bound.setText("点击获取验证码");
            IFHASPHONE = 3;
        }
        // Starts the chain: the certification reply decides which layout is shown and which
        // follow-up requests run.
        getMyCerInfo();
    }

    /**
     * Built on the main thread during activity construction, so the no-argument Handler binds to
     * the main Looper. All view changes from the worker threads therefore happen here.
     */
    private Handler mUIHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_MY_MOBILE_NUM:
                if (msg.obj != null) {
                    m_mobile = (String) msg.obj;
                    // The reply is treated as "no phone" both when it is empty and when it is the
                    // literal text "null".
                    if (m_mobile.length() != 0  && !m_mobile.equals("null")) {
                        bound_phone_number.setText(m_mobile);
                        IFHASPHONE = 1;
                        phone_bound.setText("点击获取验证码");
                    } else {
                        IFHASPHONE = 0;
                        bound_phone_number.setText("未绑定手机号！请先绑定手机。");
                        phone_bound.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case GET_MY_CER_INFO: 
                if(msg.obj != null){
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    // If the JSON parse failed before "attest" was stored, the map lacks that key
                    // and the screen is left unchanged.
                    if(map.get("attest") !=null){
                        String attest_tag = map.get("attest").trim();
                        // When launched from "shetuan" the server's attest value is ignored and
                        // replaced by "2". Any value other than "1" leads to the uncertified form.
                        if (from!= null && from.equals("shetuan")){
                            attest_tag = "2";
                        }
                        // Only "1" counts as certified. That path fills the read-only fields,
                        // fetches class, college, school and year, and hides the next-step button.
                        if(attest_tag.equals("1")){
                            uncertificated_layout.setVisibility(View.GONE);
                            certificated_layout.setVisibility(View.VISIBLE);
                            certificated_name.setText("真实姓名：  "+map.get("name"));
                            certificated_mobile.setText("手机号： "+map.get("mobile"));
                            certificated_id.setText("身份证号:  "+(String)map.get("id_card"));
                            getInfoUserForCer();
                            getClassInfo();
                            save_change_certificate.setVisibility(View.GONE);
                        } else{
                            uncertificated_layout.setVisibility(View.VISIBLE);
                            certificated_layout.setVisibility(View.GONE);
                            getMyMobileInfo();
                            save_change_certificate.setVisibility(View.VISIBLE);
                            // Values the server already holds are written into the form and
                            // locked, so the user can't edit them.
                            if(map.get("name") !=null && map.get("name").trim().length() != 0){
                                true_name_number.setText(map.get("name"));
                                true_name_number.setEnabled(false);
                            }
                            // An id_card that is null or the text "null" clears the field. A
                            // non-blank value fills and locks it. A blank value leaves the field
                            // as it was.
                            if(map.get("id_card") !=null && ! map.get("id_card").trim().equals("null")){
                                if(map.get("id_card").trim().length() != 0){
                                    persion_for_number.setText(map.get("id_card"));
                                    persion_for_number.setEnabled(false);
                                }
                            } else {
                                persion_for_number.setText("");
                            }
                        }
                    }

                }
                break;
            case GET_MSM_CER_INFO:
                if(msg.obj != null){
                    String result_msm = (String)msg.obj;
                    Toast.makeText(CertifiedInfo.this, result_msm, Toast.LENGTH_LONG).show();
                }
                break;
            case GET_MY_CLASS_NUM:
                if(msg.obj != null){
                    HashMap<String, String> map = (HashMap<String, String>)msg.obj;
                    // Each blank or missing part is shown with a placeholder instead of being left
                    // empty.
                    if(StringUtils.isNotBlank(map.get("class"))){
                        certificated_class.setText("班   级：  "+(String)map.get("class"));
                    }else{
                        certificated_class.setText("班   级：  "+"暂未填写");
                    }
                    if(StringUtils.isNotBlank(map.get("college"))){
                        certificated_college.setText("学   院：  "+(String)map.get("college"));
                    }else{
                        certificated_college.setText("学   院：  "+"暂未填写");
                    }
                    if(StringUtils.isNotBlank(map.get("school"))){
                        certificated_school.setText("学   校：  "+(String)map.get("school"));
                    }else{
                        certificated_school.setText("学   校：  "+"暂未填写");
                    }
                }
                break;
            case SAVE_FIRST_CER_INFO:
                if(msg.obj != null){
                    HashMap<String, Object> remap=(HashMap<String, Object>) msg.obj;
                    if(remap != null && remap.get("status") != null){
                        // The server status is cast to Integer, so it has to arrive as a JSON
                        // integer. A status of 0 shows the notice view and keeps the user here.
                        // Any other value shows the server's info text and moves to
                        // CertifiedInfo2, closing this screen.
                        if(((Integer) remap.get("status")).intValue() ==0){
                            certificate_number_notify.setVisibility(View.VISIBLE);
                        } else{
                            Toast.makeText(CertifiedInfo.this, (String)remap.get("info"), Toast.LENGTH_LONG).show();
                            Intent certified2=new Intent(CertifiedInfo.this, CertifiedInfo2.class);
                            startActivity(certified2);
                            overridePendingTransition(R.anim.push_rayout_in, R.anim.push_reayout_out);
                            finish();
                        }
                    }
                }
                break;
            case SET_MSM_TIME_CER:
                if(msg.obj != null){
                    // Countdown ticks arrive as strings. Any value except "0" shows the seconds
                    // left and disables the button in grey. "0" re-enables it in red so a new code
                    // can be requested.
                    if(!((String)msg.obj).trim().equals("0")){
                        phone_bound.setText("重新获取("+(String)msg.obj +")");
                        phone_bound.setEnabled(false);
                        phone_bound.setTextColor(Color.parseColor("#a1a1a1"));
                    }else{
                        phone_bound.setText("重新获取");
                        phone_bound.setEnabled(true);
                        phone_bound.setTextColor(Color.parseColor("#ff0000"));
                    }
                }
                break;
            case GET_MY_CLASS_INFO:
                if(msg.obj != null){
                    // The raw response from getClassInfo is parsed here rather than on the worker
                    // thread. A blank or unparsable body leaves year null, and the enrollment-time
                    // text stays unchanged.
                    String result = (String) msg.obj;
                    String year = null;
                    if(StringUtils.isNotBlank(result)){
                        try {
                            JSONObject jo = new JSONObject(result);
                            year = jo.getString("year");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(year != null){
                        certificated_time.setText("入学时间：  "+year);
                    }
                }
                break;
            }
        }
    };

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) { 
        switch (v.getId()) {
        case R.id.certified_back:
            finish();
            break;
        case R.id.save_change_certificate:
            // Only the trimmed length is checked (18 characters); the digits themselves are not
            // validated before the save is sent.
            if(persion_for_number.getText().toString().trim().length() != 18){
                Toast.makeText(CertifiedInfo.this,"请输入正确的身份证号码",Toast.LENGTH_SHORT).show();
            }else if(StringUtils.isBlank(true_name_number.getText().toString())){
                Toast.makeText(CertifiedInfo.this,"请输入正确的姓名",Toast.LENGTH_SHORT).show();
            }else {
                saveInfoStepFirst();
            }
            break;
        case R.id.phone_bound:
            // With no bound phone the user is sent to BoundInfo. With a known phone the code
            // request and the 60-second countdown start together.
            if(IFHASPHONE == 0){
                Intent boundIntent = new Intent(this,BoundInfo.class);
                startActivity(boundIntent);
            }else if(IFHASPHONE == 1){
                sentMsmForCer();
                setTimeForSent();
            }
            break;
        }
    }

    //获取绑定的手机号信息
    private void getMyMobileInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mystuid = null;
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 109);
                String PostData = "";
                // The request body is empty. Which endpoint is called comes from the number passed
                // to GetRealURL.getRealUrl.
                String allData = PostUtil.sendPost(url, PostData);
                // A blank response posts nothing, so the screen keeps its previous phone state. A
                // parse failure still posts, but with a null obj, which the handler ignores.
                if (StringUtils.isNotBlank(allData) && allData != null) {
                    try {
                        JSONObject jo = new JSONObject(allData.toString());
                        mystuid = jo.getString("mobile");
                    } catch (JSONException e) {
                        Log.e(TAG, "CertifiedInfo :" + e.toString());
                    }
                    // obtainMessage binds the message to mUIHandler, so sendToTarget delivers it
                    // to the main thread.
                    Message msg = mUIHandler.obtainMessage(GET_MY_MOBILE_NUM);
                    msg.obj = mystuid;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    //获取本人认证信息
    private void getMyCerInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 112);
                String PostData = "";
                String allData = PostUtil.sendPost(url, PostData);

                HashMap<String, String> infomap = new HashMap<String, String>();
                // If a key is missing the parse stops at that key, so the map may hold only some
                // of the fields. The handler checks "attest" before using the rest.
                if (StringUtils.isNotBlank(allData) && allData != null) {
                    try {
                        JSONObject jo = new JSONObject(allData.toString());
                        infomap.put("mobile", jo.getString("mobile"));
                        infomap.put("name", jo.getString("name"));
                        infomap.put("id_card",jo.getString("id_card"));
                        infomap.put("attest",jo.getString("attest"));
                    } catch (JSONException e) {
                        Log.e(TAG, "CertifiedInfo :" + e.toString());
                    }
                    Message msg = mUIHandler.obtainMessage(GET_MY_CER_INFO);
                    msg.obj = infomap;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    //认证发送验证码短信
    private void sentMsmForCer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msm_m =  null;
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 113);
                // Sends m_mobile, which is set only by the GET_MY_MOBILE_NUM reply. The server's
                // info text comes back as a toast.
                String PostData ="&mobile="+m_mobile;
                String allData = PostUtil.sendPost(url, PostData);
                if (StringUtils.isNotBlank(allData) && allData != null) {
                    try {
                        JSONObject jo = new JSONObject(allData.toString());
                        msm_m = jo.getString("info");
                    } catch (JSONException e) {
                        Log.e(TAG, "CertifiedInfo :" + e.toString());
                    }
                    Message msg = mUIHandler.obtainMessage(GET_MSM_CER_INFO);
                    msg.obj = msm_m;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    //获取认证个人别信息中的班级号和学院号
    private void getInfoUserForCer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 114);
                String PostData = "";
                String allData = PostUtil.sendPost(url, PostData);

                HashMap<String, String> infomap = new HashMap<String, String>();
                // The id fields are stored in the map alongside the names, but the handler for
                // GET_MY_CLASS_NUM reads only class, college and school.
                if (StringUtils.isNotBlank(allData) && allData != null) {
                    try {
                        JSONObject jo = new JSONObject(allData.toString());
                        infomap.put("school_id", jo.getString("school_id"));
                        infomap.put("college_id", jo.getString("college_id"));
                        infomap.put("class_id", jo.getString("class_id"));
                        infomap.put("school", jo.getString("school"));
                        infomap.put("college", jo.getString("college"));
                        infomap.put("class", jo.getString("class"));
                    } catch (JSONException e) {
                        Log.e(TAG, "CertifiedInfo :" + e.toString());
                    }
                    Message msg = mUIHandler.obtainMessage(GET_MY_CLASS_NUM);
                    msg.obj = infomap;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 获取班主页的信息
     */
    public void getClassInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 31);
                appState.getUid();
                String PostData ="";
                /* 请求服务器获取数据 */
                Message meag = Message.obtain();
                meag.what = GET_MY_CLASS_INFO;
                // The raw body, even null or blank, is forwarded unparsed. The handler extracts
                // "year" from it.
                String allData = PostUtil.sendPost(url, PostData);
                meag.obj = allData;
                mUIHandler.sendMessage(meag);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    //保存第一步认证信息
    private void saveInfoStepFirst() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppData appState = (AppData) getApplicationContext();
                String url = GetRealURL.getRealUrl(appState, 117);
                // Builds the form body from the current field text. The name is passed through
                // Myinfo.stringencode, the SMS code is trimmed, and the ID number is sent as
                // typed.
                String PostData ="&id_card="+persion_for_number.getText().toString()+
                        "&name="+Myinfo.stringencode(true_name_number.getText().toString())+"&yzm="+phone_check_number.getText().toString().trim();
                String allData = PostUtil.sendPost(url, PostData);

                HashMap<String, Object> map = new HashMap<String, Object>();
                if (StringUtils.isNotBlank(allData) && allData != null) {
                    try {
                        JSONObject jo = new JSONObject(allData.toString());
                        // get keeps the original JSON type of status, which the handler relies on
                        // when it casts to Integer.
                        map.put("status", jo.get("status"));
                        map.put("info", jo.getString("info"));

                    } catch (JSONException e) {
                        Log.e(TAG, "CertifiedInfo :" + e.toString());
                    }
                    Message msg = mUIHandler.obtainMessage(SAVE_FIRST_CER_INFO);
                    msg.obj = map;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    private void setTimeForSent(){
        new Thread(new Runnable() { 
            @Override
            public void run() {
                // Counts from 59 down to 0 inclusive, giving 60 messages one second apart. For
                // example, the button shows 59 at once and 58 after a second, and is re-enabled
                // when "0" arrives about 59 seconds later.
                for (int i =59; i >= 0;) {
                    Message msg = mUIHandler.obtainMessage(SET_MSM_TIME_CER);
                    msg.obj = String.format("%d", i);
                    msg.sendToTarget();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The decrement sits after the sleep, so each value stays on screen for a full
                    // second before the next one is sent.
                    i--;
                }
            }
        }).start();
    }

}
