/*
 * Loads the current user's profile, shows it on the résumé menu page, and passes the loaded
 * details on to the info screen. getMyinfoData shows a progress dialog and starts a thread that
 * posts the user id to a server URL. That thread parses the JSON object reply into a string map,
 * including two values nested under "profile", and always sends the map to mUIHandler as message
 * 1. The handler runs on the main thread: it closes the dialog, shows the avatar and user name,
 * and copies the other non-blank values into the activity's string fields. onClick reads those
 * fields, so tapping the info entry before the reply arrives sends their "" defaults.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class QzJianLiActivity extends Activity implements View.OnClickListener{

    private ProgressDialog dialog;

    //存储个人信息
    private String name = "",email = "",age = "",sex = "",birthplace = "",location = "",mobile = "";
    private List<HashMap<String,String>>mylist ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiuzhi_jianli);

        dialog = new ProgressDialog(QzJianLiActivity.this);
        dialog.setMessage("\u6b63\u5728\u8bfb\u53d6\u4e2a\u4eba\u4fe1\u606f...");

        initView();
        // getMyinfoData shows the dialog itself, so it must run after the dialog is created above.
        getMyinfoData();
    }

    /**
     * 初始化布局文件
     */
    void initView(){
        findViewById(R.id.qiuzhi_jianli_info).setOnClickListener(this);
        findViewById(R.id.qiuzhi_jianli_techang).setOnClickListener(this);
        findViewById(R.id.qiuzhi_jianli_xueli).setOnClickListener(this);
        findViewById(R.id.qiuzhi_jianli_jingyan).setOnClickListener(this);
        findViewById(R.id.qiuzhi_jianli_peixun).setOnClickListener(this);

        findViewById(R.id.qiuzhi_jianli_back).setOnClickListener(this);
        findViewById(R.id.qiuzhi_jianli_sousou).setOnClickListener(this);
    }

    /**
     * This method runs the blocking PostUtil.sendPost on a new thread and hands the result back to
     * the main thread through mUIHandler.
     */
    private void getMyinfoData() {
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The application object must be an AppData instance or this cast throws
                // ClassCastException.
                String url = GetRealURL.getRealUrl((AppData) QzJianLiActivity.this.getApplicationContext(),
                        21);

                // The same global uid fills both parameters, so the profile requested is always
                // the signed-in user's own. For example, uid 42 gives "&mid=42&user_id=42".
                String data_string = "&mid=" + AppData.glob.getUid()+"&user_id="+AppData.glob.getUid();
                String html = PostUtil.sendPost(url, data_string);
                HashMap<String,String> item_map = new HashMap<String,String>();

                // A blank reply posts an empty map, so the fields keep their "" defaults.
                if (StringUtils.isNotBlank(html) && html != null) {
                    try {
                        // The reply must be a top-level JSON object. Anything else throws here and
                        // leaves the map empty.
                        JSONObject obj = new JSONObject(html.toString());

                        if (obj.has("avatar_middle"))
                            item_map.put("avatar_middle", obj.getString("avatar_middle"));
                        if (obj.has("uname"))
                            item_map.put("uname", obj.getString("uname"));
                        if (obj.has("sex"))
                            item_map.put("sex", obj.getString("sex"));
                        if (obj.has("location"))
                            item_map.put("location", obj.getString("location"));
                        if (obj.has("email"))
                            item_map.put("email", obj.getString("email"));
                        if (obj.has("name"))
                            item_map.put("name", obj.getString("name"));
                        if (obj.has("mobile"))
                            item_map.put("mobile", obj.getString("mobile"));
                        // age and birthplace sit one level down, each as an object whose "value"
                        // field holds the string. For example, {"profile":{"age":{"value":"21"}}}
                        // yields age "21". If either is not an object, getJSONObject throws and
                        // the keys already put stay in the map.
                        if (obj.has("profile")){
                            JSONObject obj1 = obj.getJSONObject("profile");

                            if(obj1.has("age")){
                                JSONObject obj2 = obj1.getJSONObject("age");
                                item_map.put("age", obj2.getString("value"));
                            }

                            if(obj1.has("birthplace")){
                                JSONObject obj3 = obj1.getJSONObject("birthplace");
                                item_map.put("birthplace", obj3.getString("value"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This message is sent on every path, so the dialog is dismissed even when the
                // reply was blank or could not be parsed.
                Message msg = mUIHandler.obtainMessage(1);
                msg.obj = item_map;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * The handler is created with the no-argument Handler constructor during field initialization
     * on the main thread, so handleMessage can update views.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    if(dialog.isShowing())
                        dialog.dismiss();

                    if(msg.obj != null){
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> item_map = (HashMap<String, String>)msg.obj;

                        // The avatar is requested only when the URL is non-blank; loadBitmap is
                        // given the URL, the head ImageView and 6.
                        if(StringUtils.isNotBlank(item_map.get("avatar_middle"))){
                            BitmapManager bm = new BitmapManager();
                            bm.loadBitmap(item_map.get("avatar_middle"),(ImageView)findViewById(R.id.qiuzhi_jianli_head),6);
                        }

                        if(StringUtils.isNotBlank(item_map.get("uname"))){
                            ((TextView)findViewById(R.id.qiuzhi_jianli_name)).setText(item_map.get("uname"));
                        }

                        // Each field is overwritten only by a non-blank value. A missing or blank
                        // key keeps the field's previous value, which is "" on first load.
                        if(StringUtils.isNotBlank(item_map.get("name"))){
                            name = item_map.get("name");
                        }

                        if(StringUtils.isNotBlank(item_map.get("email"))){
                            email = item_map.get("email");
                        }

                        if(StringUtils.isNotBlank(item_map.get("age"))){
                            age = item_map.get("age");
                        }

                        if(StringUtils.isNotBlank(item_map.get("sex"))){
                            sex = item_map.get("sex");
                        }

                        if(StringUtils.isNotBlank(item_map.get("location"))){
                            location = item_map.get("location");
                        }

                        if(StringUtils.isNotBlank(item_map.get("birthplace"))){
                            birthplace = item_map.get("birthplace");
                        }

                        if(StringUtils.isNotBlank(item_map.get("mobile"))){
                            mobile = item_map.get("mobile");
                        }

                    }
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch(v.getId()){
            case R.id.qiuzhi_jianli_back:
                finish();
                break;
            case R.id.qiuzhi_jianli_info:
                // The seven profile strings go over as extras under the same names as the reply
                // keys they came from.
                intent = new Intent(QzJianLiActivity.this,QzMyInfoActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("sex", sex);
                intent.putExtra("age", age);
                intent.putExtra("location", location);
                intent.putExtra("birthplace", birthplace);
                intent.putExtra("mobile", mobile);
                intent.putExtra("email", email);
                startActivityForResult(intent,10);
                break;
            // The four detail entries share QzMyintorActivity and differ only in the "type" extra,
            // which runs from 1 to 4.
            case R.id.qiuzhi_jianli_techang:
                intent = new Intent(QzJianLiActivity.this,QzMyintorActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.qiuzhi_jianli_xueli:
                intent = new Intent(QzJianLiActivity.this,QzMyintorActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.qiuzhi_jianli_jingyan:
                intent = new Intent(QzJianLiActivity.this,QzMyintorActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.qiuzhi_jianli_peixun:
                intent = new Intent(QzJianLiActivity.this,QzMyintorActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            // This entry also just closes the activity, like the back button.
            case R.id.qiuzhi_jianli_sousou:
                finish();
                break;
        }
    }
}
