/*
 * Shows a shopping cart grouped by store, lets the user change goods quantities and tick stores,
 * and passes the ticked store ids to an order-verification screen. LoadShoppingCartData fetches
 * the cart on a worker thread, turns the JSON into nested maps (cart, stores, goods) and posts
 * them to mUIHandler, which fills mList, the list shared with StoreInAdapter. Each store row
 * builds a GoodsInAdapter whose plus and minus buttons call updateGoodsNum; a successful update
 * makes the handler reload the cart with LOAD_FRESH_DATA. The select-all box, the store boxes and
 * the handler all read and write total_price_all, store_lists and ischeckedall from listeners and
 * handler messages.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.MymListView;
import zqc.zju.zuiyoung.R;

public class MallShoppingCartFragment extends Fragment implements View.OnClickListener{
	/**
	 * Set in onActivityCreated before the first load, because GetRealURL builds request addresses
	 * from it on the worker threads.
	 */
	private AppData parentAppState;
	/**
	 * Store rows shown by StoreInAdapter; each map may hold store_name, amount, quantity, kinds
	 * and a goods list of string maps. The adapter keeps this same list object, so handler updates
	 * change it in place rather than reassign it.
	 */
	private List<HashMap<String, Object>> mList;

	private StoreInAdapter storeadapter;

	private ProgressDialog dialog;
	private BitmapManager bt;
	/**
	 * Bitmaps keyed by image URL, filled by getBitmapFromUrl on cache hits and on finished
	 * downloads.
	 */
	private HashMap<String, Bitmap> hashmap;
	private MymListView store_in_list;
	private TextView total_price_text;
	
	/**
	 * Running sum of the amounts of ticked stores, shown in total_price_text with two decimals.
	 */
	private float total_price_all = 0.0f;
	private Button cart_submit;
	/**
	 * These codes double as handler cases: 1 appends the first cart load and 3 replaces rows after
	 * a quantity change, while 2 is the quantity-update reply.
	 */
	private final  int LOAD_INIT_DATA = 1;
	private final  int LOAD_FRESH_DATA = 3;
	
	/**
	 * Store ids of ticked stores, sent to the order screen; each untick removes only the first
	 * equal entry.
	 */
	private ArrayList<String> store_lists = new ArrayList<String>();
	/**
	 * While set, every store row is drawn ticked and the handler shows the server's cart amount as
	 * the total.
	 */
	private boolean ischeckedall = false;
	private CheckBox all_goods_checked;
	/**
	 * Cart-wide amount from the last initial load, kept as the server's string.
	 */
	private String amount_all = "0.00";
	public MallShoppingCartFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View paView  = inflater.inflate(R.layout.activity_mall_shopping_cart, container,false);
		// The bitmap manager and the cache must exist before any goods row binds, since
		// getBitmapFromUrl uses both.
		bt = new BitmapManager();
		hashmap = new HashMap<String, Bitmap>();
		initView(paView);
		return paView;
	}	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and adapter are built before the dialog and the load, so handler results always
		// have a list and an adapter to fill.
		mList = new ArrayList<HashMap<String, Object>>();
		storeadapter = new StoreInAdapter(
				getActivity(), mList);
		store_in_list.setAdapter(storeadapter);
		
		
		// The dialog is created before LoadShoppingCartData, which shows it at once.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载购物车信息...");
	
		cart_submit.setOnClickListener(this);
		if(ischeckedall){
			all_goods_checked.setChecked(true);
		}else{
			all_goods_checked.setChecked(false);
		}
		
		// Unticking select-all also zeroes the running total; in both directions the redraw makes
		// getView set each store box to the new flag.
		all_goods_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					ischeckedall = true;
				}
				else{
					ischeckedall = false;
					total_price_all = 0.0f;
				}
				storeadapter.notifyDataSetChanged();
			}
		});
		
		// Host application object; it must be an AppData or the cast throws.
		parentAppState = (AppData) 
				getActivity().getApplicationContext();
		LoadShoppingCartData(LOAD_INIT_DATA);
	}

	private void initView(View paView) {
		store_in_list = (MymListView) paView.findViewById(R.id.store_in_list);
		store_in_list.setDividerHeight(15);
		
		
		paView.findViewById(R.id.titile_back_imageview).setOnClickListener(
				this);
		total_price_text = (TextView) paView.findViewById(R.id.total_price_text);
		cart_submit = (Button) paView.findViewById(R.id.cart_submit);
		all_goods_checked = (CheckBox) paView.findViewById(R.id.all_goods_checked);
		paView.findViewById(R.id.titile_back_imageview).setOnClickListener(
				this);
	}
	
	
	/**
	 * Fetches the whole cart and reports it to mUIHandler under the given code, so the caller
	 * chooses between append (1) and replace (3) handling. The dialog is shown here and dismissed
	 * by the handler.
	 */
	private void LoadShoppingCartData(final int code) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker gets its own looper so that Looper.myLooper().quit() at the end has
				// one to stop; without prepare, myLooper() would return null there.
				Looper.prepare();

				// Request address 11 is the cart query, sent with an empty body.
				String realUrl = GetRealURL.getRealUrlForMall(parentAppState,
						11);
				String param = "";
				String allData = PostUtil.sendPost3(realUrl,param);
				// Stays empty when the reply is blank, and lacks carts if parsing fails inside the
				// store loop, because carts is put only after the loop; the handler then treats
				// the cart as empty.
				HashMap<String, Object> maps = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("user_id")) {
							maps.put("user_id", item.getString("user_id"));
						}
						if (item.has("carts")) {
							// Each store object becomes a map; optional keys are copied only when
							// present, so later reads may get null.
							JSONArray cartArray = item.getJSONArray("carts");
							ArrayList<HashMap<String, Object>> cartarr = new ArrayList<HashMap<String,Object>>();
							for(int i=0;i<cartArray.length();i++){
								JSONObject cartObj = cartArray.getJSONObject(i);
								HashMap<String, Object> cartmap = new HashMap<String, Object>();
								if(cartObj.has("store_name")){
									cartmap.put("store_name", cartObj.getString("store_name"));
								}
								if(cartObj.has("amount")){
									cartmap.put("amount", cartObj.getString("amount"));
								}
								if(cartObj.has("quantity")){
									cartmap.put("quantity", cartObj.getString("quantity"));
								}
								if(cartObj.has("goods")){
									JSONArray goodsArray = cartObj.getJSONArray("goods");
									// Every goods field is kept as a string, including price,
									// quantity, stock and subtotal, which the adapters parse when
									// needed.
									ArrayList<HashMap<String, String>> goodsarr = new ArrayList<HashMap<String,String>>();
									for(int j=0;j<goodsArray.length();j++){
										JSONObject goodsObj = goodsArray.getJSONObject(j);
										HashMap<String, String> goodsmap = new HashMap<String,String>();
										if(goodsObj.has("rec_id")){
											goodsmap.put("rec_id",
													goodsObj.getString("rec_id"));
										}
										if(goodsObj.has("user_id")){
											goodsmap.put("user_id",
													goodsObj.getString("user_id"));
										}
										if(goodsObj.has("session_id")){
											goodsmap.put("session_id",
													goodsObj.getString("session_id"));
										}
										if(goodsObj.has("store_id")){
											goodsmap.put("store_id",
													goodsObj.getString("store_id"));
										}
										if(goodsObj.has("goods_id")){
											goodsmap.put("goods_id",
													goodsObj.getString("goods_id"));
										}
										if(goodsObj.has("goods_name")){
											goodsmap.put("goods_name",
													goodsObj.getString("goods_name"));
										}
										if(goodsObj.has("spec_id")){
											goodsmap.put("spec_id",
													goodsObj.getString("spec_id"));
										}
										
										if(goodsObj.has("specification")){
											goodsmap.put("specification",
													goodsObj.getString("specification"));
										}
										if(goodsObj.has("price")){
											goodsmap.put("price",
													goodsObj.getString("price"));
										}
										if(goodsObj.has("quantity")){
											goodsmap.put("quantity",
													goodsObj.getString("quantity"));
										}
										if(goodsObj.has("goods_image")){
											goodsmap.put("goods_image",
													goodsObj.getString("goods_image"));
										}
										if(goodsObj.has("store_name")){
											goodsmap.put("store_name",
													goodsObj.getString("store_name"));
										}
										if(goodsObj.has("stock")){
											goodsmap.put("stock",
													goodsObj.getString("stock"));
										}
										if(goodsObj.has("subtotal")){
											goodsmap.put("subtotal",
													goodsObj.getString("subtotal"));
										}
										goodsarr.add(goodsmap);
									}
									cartmap.put("goods", goodsarr);
								}
								if(cartObj.has("kinds")){
									cartmap.put("kinds", cartObj.getString("kinds"));
								}
								cartarr.add(cartmap);
							}
							maps.put("carts", cartarr);
						}	
						// Cart-wide amount, used as the total when everything is ticked.
						if(item.has("amount")){
							maps.put("amount",
									item.getString("amount"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("cart.dev", "exception is " + realUrl + param);
					}
				}
				// The message code is the caller's code, so 1 and 3 reach different handler cases
				// with the same kind of map.
				Message msg = mUIHandler.obtainMessage(code);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();

			}
		}).start();

	}
	@Override
	public void onClick(View view) {
		// The back arrow asks the host, which must be a MallFragmentActivity, to show its first
		// page.
		switch (view.getId()) {
		case R.id.titile_back_imageview:
			((MallFragmentActivity)getActivity()).showFirst();
			break;
		case R.id.cart_submit:
			// Checkout needs at least one ticked store; the ids go out as a string list extra
			// under store_id.
			if(store_lists.isEmpty()){
				Toast.makeText(getActivity(), "请勾选要结算的店铺", Toast.LENGTH_LONG).show();
				break;
			}
			Intent order_verify = new Intent(getActivity(),MallOrderVerifyActivity.class);
			order_verify.putStringArrayListExtra("store_id", store_lists);
			startActivity(order_verify);
			break;
		default:
			break;
		}

	}
	/**
	 * Created at field initialization, so it is bound to the looper of the thread that builds the
	 * fragment; worker threads reach the views only through it.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			{
				if (msg.obj != null) {
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					if (maps.get("carts") != null) {
						ArrayList<HashMap<String, Object>> stores = (ArrayList<HashMap<String, Object>>) maps
								.get("carts");
						// The initial load fills only an empty list, so a second load with code 1,
						// as from onActivityResult, neither duplicates nor refreshes existing
						// rows.
						if (!stores.isEmpty()&&mList.isEmpty()) {
							mList.addAll(stores);
							storeadapter.notifyDataSetChanged();
						} else {
							Log.i("cart.dev", "carts is empty");
						}
					}else if(getActivity() != null){
						Toast.makeText(getActivity(), "您还没有选购任何商品", Toast.LENGTH_LONG).show();
					}
					// The total text takes the server amount only while select-all is on, but
					// amount_all is stored either way.
					if(StringUtils.isNotBlank((String) maps.get("amount"))){
						if(ischeckedall){
							total_price_text.setText((String) maps.get("amount"));
						}
						amount_all = (String) maps.get("amount");
					}
				}				

				// Dismissed whether or not the map held data, so a failed load still closes the
				// dialog.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
			case 2:
			{
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// An error of 1 shows the server message and leaves the rows as they are.
					// Anything else, including the empty map from a blank reply, reloads the cart
					// with code 3 under a new dialog text.
					if ("1".equals(map.get("error"))) {
						if (getActivity() != null)
							Toast.makeText(getActivity(),
									map.get("message"), Toast.LENGTH_LONG).show();
					}else{
						dialog.setMessage("正在更新店铺信息...");
						LoadShoppingCartData(LOAD_FRESH_DATA);
					}
				}	
				break;
			}
			case 3: // 更新库存后返回的状态
			{
				if (msg.obj != null) {
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					if (maps.get("carts") != null) {
						ArrayList<HashMap<String, Object>> stores = (ArrayList<HashMap<String, Object>>) maps
								.get("carts");
						if (!stores.isEmpty()) {
							Log.i("cart.dev", "carts is not empty");
							// A refresh replaces every store row. With everything checked the
							// running total becomes the sum of the new store amounts.
							mList.removeAll(mList);
							mList.addAll(stores);
							storeadapter.notifyDataSetChanged();
							total_price_all = 0.0f;
							if(ischeckedall){
								for(HashMap<String, Object> store : mList){
									// Each store amount must be a numeric string for parseFloat;
									// for example, stores of 12.50 and 30.00 give a total of
									// 42.50.
									total_price_all += Float.parseFloat((String)store.get("amount"));
								}
							}
						} else {
							Log.i("cart.dev", "carts is empty");
						}
					}else if(getActivity() != null){
						Toast.makeText(getActivity(), "您还没有选购任何商品", Toast.LENGTH_LONG).show();
					}
					// Unlike case 1, a refresh does not update amount_all.
					if(StringUtils.isNotBlank((String) maps.get("amount"))){
						if(ischeckedall){
							total_price_text.setText((String) maps.get("amount"));
						}
						
					}			
				}				
	
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
			}
		}
	};
	
	/**
	 * Sends a new quantity for one spec to request address 12, with the parameters both appended
	 * to the address and passed as the body, and posts a string map to the handler as message 2. A
	 * reply without an error key is recorded as error 0; otherwise error and message are copied.
	 */
	private void updateGoodsNum(final String spec_id,final String quantity){		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// As in LoadShoppingCartData, the looper exists so that the final quit call has
				// one to stop.
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrlForMall(parentAppState,
						12);
				String params  = "&spec_id=" + spec_id+"&quantity="+quantity;
				String allData = PostUtil.sendPost3(realUrl+params,
						params);
				HashMap<String, String> map = new HashMap<String, String>();
				if(StringUtils.isNotBlank(allData)){
					try{
						JSONObject item = new JSONObject(allData);
						if(!item.has("error")){
							map.put("error", "0");
						}else{
							map.put("error",item.getString("error"));
							map.put("message",item.getString("message"));				
						}
					}catch (JSONException e) {
			            e.printStackTrace();
			        }
				}
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				
			}
		}).start();
	}
	

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 reloads with code 1, which the handler applies only if the list is empty.
		switch (requestCode) {
		case 3:
			LoadShoppingCartData(LOAD_INIT_DATA);
			break;
		default:
			break;
		}

	}
	/**
	 * Uses the bitmap manager's cached image when there is one; otherwise it shows the default
	 * image and starts a 300 by 300 download, which replaces the image and records it in hashmap
	 * once both the url and the bitmap arrive.
	 */
	private void getBitmapFromUrl(final String url, final ImageView imageView) {

		Bitmap bitmap = bt.showCacheBitmap(url, imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			hashmap.put(url, bitmap);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.default_image));
			bt.downloadImage(url, imageView, 300, 300,
					new BitmapManager.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (url != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
								hashmap.put(url, bitmap);
							}
						}
					});
		}

	}
	/**
	 * Binds one row per store map in mList, each with its own nested goods list and a checkbox
	 * that feeds total_price_all and store_lists.
	 */
	private class StoreInAdapter extends BaseAdapter{

		Activity context;
		private List<HashMap<String, Object>> list;

		public StoreInAdapter(Activity context,
				List<HashMap<String, Object>> list) {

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
			return position;
		}
		class ViewHolder {
			ImageView mall_list_icon;//店铺logo
			TextView store_name;//店铺名字
			MymListView goods_listView;
			CheckBox store_checked;
			TextView total_num;
			TextView total_price;
	    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreInAdapter.ViewHolder holder = null;
			// Rows are inflated once and then reused through the tagged holder.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_shoppingcart_store, null);
				holder = new ViewHolder();
				holder.store_name = (TextView) convertView
						.findViewById(R.id.store_name);
				holder.goods_listView = (MymListView) convertView
						.findViewById(R.id.goods_listView);
				
				holder.total_num =  (TextView) convertView
						.findViewById(R.id.total_num); 
				holder.total_price = (TextView)convertView
						.findViewById(R.id.total_price); 
				holder.store_checked = (CheckBox)convertView
						.findViewById(R.id.store_checked); 
				convertView.setTag(holder);
			} else {
				holder = (StoreInAdapter.ViewHolder) convertView.getTag();
			}
				  
			final HashMap<String, Object> map = list.get(position);
			holder.store_name.setText(
					(String)map.get("store_name")
					); 
			// Every store map must carry a goods list, since it is read without a null check and
			// iterated below; each bind makes a new goods adapter.
			ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>)map.get("goods");
			GoodsInAdapter goodsadapter = new GoodsInAdapter(context, goodsList);
			holder.goods_listView.setAdapter(goodsadapter);
			
			
			// the store id is taken from the last goods entry of this store
			String store_id = "";
			// An empty goods list leaves store_id as the empty string.
			for(int i = 0;i<goodsList.size();i++){
				HashMap<String, String> goods_info = goodsList.get(i);
				String price = goods_info.get("price");
				store_id = goods_info.get("store_id");
			}
			
			holder.total_price.setText("合计:￥"+(String)map.get("amount"));
			holder.total_num.setText("共 "+(String)map.get("quantity")+ " 件商品");
			// The box state follows only the select-all flag, and it is set before this bind's
			// listener is attached.
			if(ischeckedall){
				holder.store_checked.setChecked(true);
			}else{
				holder.store_checked.setChecked(false);
			}
			final String store_ids = store_id;
			// Ticking adds this store's amount and id; for example, a total of 0 and a store
			// amount of 18.90 display 18.90.
			holder.store_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						total_price_all += Float.parseFloat((String)map.get("amount"));
						total_price_text.setText(String.format("%.2f", total_price_all));
						
						store_lists.add(store_ids);
						Log.i("cart.dev", "合计:￥"+String.format("%.2f", total_price_all));
					}
					else{
						Log.i("cart.dev", "total_price_all"+total_price_all);
						// The amount is subtracted only while the total is positive. At zero or
						// below, unchecking just redisplays the total.
						if(total_price_all<=0){
							total_price_text.setText(String.format("%.2f", total_price_all));
							
						}else{
							
							total_price_all -= Float.parseFloat((String)map.get("amount"));
							total_price_text.setText(String.format("%.2f", total_price_all));
						}
						// Runs on every untick, whether or not the amount was subtracted.
						store_lists.remove(store_ids);
					}
				}
			});
		
			return convertView;
		}
	}
	/**
	 * Binds the goods rows of one store; its quantity buttons change the shown count first and
	 * then ask the server, and a successful reply reloads the whole cart.
	 */
	public class GoodsInAdapter extends BaseAdapter{
		
		Activity context;
		private List<HashMap<String, String>> list;
	
		public GoodsInAdapter(Activity context,
				List<HashMap<String, String>> list) {
		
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
			return position;
		}
		class ViewHolder {	
	        CheckBox store_checked;
	        ImageView goods_icon;
	        TextView goods_name;
	        TextView goods_property;
	        TextView goods_price;
	        TextView goods_price2;
	        TextView goods_num;
	        ImageButton goods_choose_num1;//减按钮
	        TextView goods_choose_num2;//商品数量
	        ImageButton goods_choose_num3;//加按钮
	    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsInAdapter.ViewHolder holder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_shoppingcart_goods, null);
				holder = new ViewHolder();
				holder.store_checked = (CheckBox) convertView.findViewById(R.id.store_checked);
				holder.goods_icon = (ImageView)convertView.findViewById(R.id.goods_icon);
				holder.goods_name = (TextView)convertView.findViewById(R.id.goods_name);
				holder.goods_property = (TextView)convertView.findViewById(R.id.goods_price);
				holder.goods_price = (TextView)convertView.findViewById(R.id.goods_price);
				holder.goods_price2 = (TextView)convertView.findViewById(R.id.goods_price2);
				holder.goods_num = (TextView)convertView.findViewById(R.id.goods_num);				
				holder.goods_choose_num1 = (ImageButton)convertView.findViewById(R.id.goods_choose_num1);
				holder.goods_choose_num2 = (TextView)convertView.findViewById(R.id.goods_choose_num2);
				holder.goods_choose_num3 = (ImageButton)convertView.findViewById(R.id.goods_choose_num3);
				
				convertView.setTag(holder);
			} else {
				holder = (GoodsInAdapter.ViewHolder) convertView.getTag();
			}
			// The listeners read the current count from this text view, not from the map, so
			// repeated clicks build on the last shown value.
			final TextView choose_num = holder.goods_choose_num2;
			HashMap<String, String> map = list.get(position);
			final String stock = map.get("stock");
			final String spec_id = map.get("spec_id");
			holder.goods_name.setText(
					map.get("goods_name")
				);
			// The image address is a fixed prefix plus the relative goods_image path.
			String img_url = "http://mall.shop.example/"+ map.get("goods_image");
			getBitmapFromUrl(img_url, holder.goods_icon);
			holder.goods_price.setText("￥"+ map.get("price"));
			holder.goods_choose_num2.setText(map.get("quantity"));
			holder.goods_choose_num1.setOnClickListener(new View.OnClickListener() {//减按钮的单击
				
				@Override
				public void onClick(View v) {
					String number = choose_num.getText().toString();				    
					int num = Integer.parseInt(number);
					// The minus button stops at 1, so a click at 1 changes nothing and sends no
					// request.
					if(num>1){
						num--;
						choose_num.setText(Integer.toString(num));
						updateGoodsNum(spec_id, Integer.toString(num));
					}
				}
			});
			holder.goods_choose_num3.setOnClickListener(new View.OnClickListener() {//加按钮的单击
				
				@Override
				public void onClick(View v) {
					String number = choose_num.getText().toString();				    
					int num = Integer.parseInt(number);
					// The plus button stops at stock, which is parsed on each click; with 3 shown
					// and stock 3, nothing happens.
					if(num<Integer.parseInt(stock)){
						num++;
						choose_num.setText(Integer.toString(num));
						updateGoodsNum(spec_id, Integer.toString(num));
					}
				}
			});
			
			
			return convertView;
		}
	}

}
