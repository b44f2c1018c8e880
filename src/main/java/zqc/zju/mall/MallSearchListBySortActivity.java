/*
 * Shows the goods list for one category. onCreate reads the keyword and cate_id extras and binds
 * an empty mList to GoodsAdapter. It then shows the progress dialog and calls LoadGoodsClassData,
 * which posts the request on a worker thread. The worker turns each entry of the returned
 * goods_list object into a string map and sends the list to mUIHandler under the request code. On
 * the main thread the handler fills mList, refreshes the adapter, shows a notice when nothing came
 * back and dismisses the dialog. Tapping a row opens the detail screen with the goods id that
 * getView stored on the row.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevan.popup.SousouPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.zuiyoung.R;

public class MallSearchListBySortActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView search_sort_notify;
    private ImageButton search_list_back;
    private ListView search_goods_list;
    private TextView search_list_edit;
    private TextView text_switch;
    private GoodsAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so it must be changed in place (addAll)
     * and followed by notifyDataSetChanged rather than being reassigned.
     */
    private List<HashMap<String, String>> mList;
    private ProgressDialog dialog;
    private String keyword = "";
    /**
     * Paging values sent with each request; nothing in this class changes them, so every request
     * asks for page 1 with 20 items.
     */
    private int page = 1, count = 20;
    private String cate_id = "";
    private SousouPopup popup;
    
    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mall_search_list);
        // Either extra may be missing and come back null; keyword is only shown after the blank
        // check below.
        keyword = getIntent().getStringExtra("keyword");
        cate_id = getIntent().getStringExtra("cate_id");
        search_list_edit = (TextView) findViewById(R.id.search_list_edit);
        if (StringUtils.isNotBlank(keyword)) {
        	search_list_edit.setText(keyword);
        }
        // The search bar and the keyword text both lead to the search screen through onClick.
        findViewById(R.id.searchbar).setOnClickListener(this);
        search_list_edit.setOnClickListener(this);
        search_list_back = (ImageButton) findViewById(R.id.search_list_back);
        search_list_back.setOnClickListener(this);
        
        search_goods_list = (ListView) findViewById(R.id.search_goods_list);
        mList = new ArrayList<HashMap<String,String>>();
        adapter = new GoodsAdapter(this, mList);
        search_goods_list.setAdapter(adapter);
        search_goods_list.setOnItemClickListener(this);
        // Built once here so LoadGoodsClassData can show it and the handler can dismiss it when
        // results arrive.
        dialog = new ProgressDialog(MallSearchListBySortActivity.this);
        dialog.setMessage("正在加载商品列表...");
        search_sort_notify = (TextView) findViewById(R.id.search_sort_notify);
        
        // LOAD_INIT_DATA is the only code the handler acts on, so this is the request whose
        // results reach the list.
        LoadGoodsClassData(LOAD_INIT_DATA);
    }
    
    /**
     * The code becomes msg.what of the result message and picks the handler branch. The dialog is
     * shown on the calling main thread before the worker starts.
     */
    private void LoadGoodsClassData(final int code){
   	 	dialog.show();
        new Thread(new Runnable(){
            public void run(){
           	 Looper.prepare();
           	 
           	 AppData applicationContext = (AppData)getApplicationContext();
                String url = "http://mall.example/api/index.php?app=searchApi&act=index";
                // The same string is appended to the URL and also passed as the post body. For
                // example, cate_id 12 gives &cate_id=12&page=1&count=20.
                String par = "&cate_id=" + cate_id  
                		+ "&page=" + page + "&count=" + count;
                String res= PostUtil.sendPost(url+par, par);
                // Maps are added one by one, so if a JSONException stops parsing, the maps already
                // built are still delivered to the handler.
                ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
				try {
					JSONObject jsonObject = new JSONObject(res);
					if(jsonObject.has("stats")){
						JSONObject stats=jsonObject.getJSONObject("stats");
						if(stats.has("total_count")){
							if (StringUtils.isNotBlank(stats.getString("total_count"))) {
								Integer.parseInt(stats.getString("total_count"));
							}
						}
					}
					// goods_list is read as an object keyed per item, not as an array. Row order
					// follows the order that keys() returns.
					if(jsonObject.has("goods_list")){
						JSONObject store_list=jsonObject.getJSONObject("goods_list");
						Iterator<String> keyt=store_list.keys();
						while(keyt.hasNext()){
							// One map per entry. Only fields present in the entry are copied, so
							// an absent field reads back as null when getView calls map.get.
							HashMap<String, String> map = new HashMap<String, String>();
							String key = keyt.next();
	
							if (store_list.has(key)) {
							// getJSONObject throws when an entry is not an object, which ends the
							// loop through the catch below while keeping the earlier rows.
							JSONObject object= store_list.getJSONObject(key);
							if(object.has("goods_id")){
								map.put("goods_id", object.getString("goods_id"));
							}
							if(object.has("store_id")){
								map.put("store_id", object.getString("store_id"));
							}
							if(object.has("type")){
								map.put("type", object.getString("type"));
							}
							if(object.has("goods_name")){
								map.put("goods_name", object.getString("goods_name"));
							}
							if(object.has("cate_id")){
								map.put("cate_id", object.getString("cate_id"));
							}
							if(object.has("cate_name")){
								map.put("cate_name", object.getString("cate_name"));
							}
							if(object.has("brand")){
								map.put("brand", object.getString("brand"));
							}
							if(object.has("spec_qty")){
								map.put("spec_qty", object.getString("spec_qty"));
							}
							if(object.has("spec_name_1")){
								map.put("spec_name_1", object.getString("spec_name_1"));
							}
							if(object.has("spec_name_2")){
								map.put("spec_name_2", object.getString("spec_name_2"));
							}
							if(object.has("if_show")){
								map.put("if_show", object.getString("if_show"));
							}
							if(object.has("audit")){
								map.put("audit", object.getString("audit"));
							}
							if(object.has("closed")){
								map.put("closed", object.getString("closed"));
							}
							if(object.has("add_time")){
								map.put("add_time", object.getString("add_time"));
							}
							if(object.has("recommended")){
								map.put("recommended", object.getString("recommended"));
							}
							if(object.has("default_image")){
								map.put("default_image", object.getString("default_image"));
							}
							if(object.has("spec_id")){
								map.put("spec_id", object.getString("spec_id"));
							}
							if(object.has("spec_1")){
								map.put("spec_1", object.getString("spec_1"));
							}
							if(object.has("spec_2")){
								map.put("spec_2", object.getString("spec_2"));
							}
							if(object.has("color_rgb")){
								map.put("color_rgb", object.getString("color_rgb"));
							}
							if(object.has("price")){
								map.put("price", object.getString("price"));
							}
							if(object.has("stock")){
								map.put("stock", object.getString("stock"));
							}
							if(object.has("store_name")){
								map.put("store_name", object.getString("store_name"));
							}
							if(object.has("region_id")){
								map.put("region_id", object.getString("region_id"));
							}
							if(object.has("region_name")){
								map.put("region_name", object.getString("region_name"));
							}
							if(object.has("credit_value")){
								map.put("credit_value", object.getString("credit_value"));
							}
							if(object.has("sgrade")){
								map.put("sgrade", object.getString("sgrade"));
							}
							if(object.has("views")){
								map.put("views", object.getString("views"));
							}
							if(object.has("sales")){
								map.put("sales", object.getString("sales"));
							}
							if(object.has("comments")){
								map.put("comments", object.getString("comments"));
							}
							if(object.has("shipping_price")){
								map.put("shipping_price", object.getString("shipping_price"));
							}
							if(object.has("credit_image")){
								map.put("credit_image", object.getString("credit_image"));
							}
							if(object.has("grade_name")){
								map.put("grade_name", object.getString("grade_name"));
							}
							array.add(map);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
             	// obtainMessage binds the message to mUIHandler, so sendToTarget hands the list to
             	// the main thread, the only place where mList and the views are touched.
             	Message msg = mUIHandler.obtainMessage(code);
                msg.obj = array;
                msg.sendToTarget();
             Looper.myLooper().quit();
             Looper.loop();
            }
     }).start();
    }

    
    /**
     * Adapter over the activity's own mList. It reuses row views through a ViewHolder kept in each
     * row's tag.
     */
    private class GoodsAdapter extends BaseAdapter {

        Activity context;
        private List<HashMap<String, String>> list;

        public GoodsAdapter(Activity ctx, List<HashMap<String, String>> list) {
            this.context = ctx;
            this.list=list;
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
            // Position doubles as the id; onItemClick reads the goods id from the row view
            // instead.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView;
                ViewHolder holde;
                // Child views are looked up only for a newly inflated row; a recycled row gets its
                // holder back from the tag.
                if (item == null) {
                    item = context.getLayoutInflater().inflate(R.layout.item_goods_list, null);
                    holde = new ViewHolder();
                    holde.mall_list_icon = (ImageView) item.findViewById(R.id.mall_list_icon);
                    holde.mall_list_name = (TextView) item.findViewById(R.id.mall_list_name);
                    holde.mall_list_price = (TextView) item.findViewById(R.id.mall_list_price);
                    holde.mall_list_freight = (TextView) item.findViewById(R.id.mall_list_freight);
                    holde.mall_list_num=(TextView) item.findViewById(R.id.mall_list_num);
                    holde.mall_list_address=(TextView) item.findViewById(R.id.mall_list_address);
                    item.setTag(holde);
                }else {
                    holde = (ViewHolder) item.getTag();
                }
                Log.i("lin.hao", "job position " + position + list.get(position).get("goods_name"));
                HashMap<String, String> map= list.get(position);
                String url="http://mall.example/";
                // default_image is treated as a path relative to the site root and joined to it to
                // form the icon address.
                url=url+map.get("default_image");
                BitmapManager bt=new BitmapManager();
                bt.loadBitmap(url, holde.mall_list_icon);
                holde.mall_list_name.setText(map.get("goods_name"));
                // The goods id is kept on the name view's tag. onItemClick reads it back from this
                // exact view, so the view id and the tag must stay in step.
                holde.mall_list_name.setTag(map.get("goods_id"));
                holde.mall_list_price.setText("¥"+map.get("price"));
                holde.mall_list_freight.setText("运费："+"￥"+map.get("shipping_price"));
                holde.mall_list_num.setText("已售："+map.get("sales")+"件");
                holde.mall_list_address.setText(map.get("region_name"));
            return item;
        }

        
        class ViewHolder {
            ImageView mall_list_icon;
            TextView mall_list_name;
            TextView mall_list_price;
            TextView mall_list_freight;
            TextView mall_list_num;
            TextView mall_list_address;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchbar:
            case R.id.search_list_edit:
                Intent search = new Intent(this, MallSearchActivity.class);
                // Passes from as 2 together with the current keyword. This screen then finishes,
                // so the search screen replaces it instead of stacking on top.
                search.putExtra("from", "2");
                search.putExtra("keyword", keyword);
                startActivity(search);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            case R.id.search_list_back:
                finish();
                break;
            

            default:
                break;
        }
    }
    
    /**
     * Request codes carried in msg.what. Only LOAD_INIT_DATA has a case in mUIHandler; the other
     * codes fall to default.
     */
    private final int LOAD_INIT_DATA = 1;
    private final int LOAD_FRESH_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int LOAD_NULL_DATA = 4;
    
    /**
     * Created during field initialization on the main thread, so it is bound to the main looper
     * and handleMessage runs there.
     */
    private Handler mUIHandler = new Handler() {
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_INIT_DATA:
                	if (msg.obj != null) {
                		ArrayList<HashMap<String, String>> tempList = (ArrayList<HashMap<String, String>>)msg.obj;
                		if (!tempList.isEmpty()){
                			// Rows are added only while mList is still empty, so a second delivery
                			// of this code does not duplicate them.
                			if (mList.isEmpty()){
                				mList.addAll(tempList);
                    			adapter.notifyDataSetChanged();
                    		} 
                		}  
                        // An empty result makes the notice visible; nothing in this class hides it
                        // again.
                        if (tempList.isEmpty()) {
                        	search_sort_notify.setVisibility(View.VISIBLE);
                        }
                	}
                	// Runs for every LOAD_INIT_DATA message, including one with a null obj, so the
                	// dialog closes whatever the outcome.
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
		// Takes the goods id that getView set on the name view's tag; position and id are not
		// used.
		String goods_id=view.findViewById(R.id.mall_list_name).getTag().toString();
		Intent mIntent = new Intent(MallSearchListBySortActivity.this, MallGoodsDetailActivity.class);
		mIntent.putExtra("goods_id", goods_id);
    	startActivity(mIntent);
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}
}
