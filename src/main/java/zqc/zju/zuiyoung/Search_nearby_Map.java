/*
 * Shows a map that follows the device's live location and puts a marker on each nearby user whose
 * coordinates arrive as parallel string lists in the launching Intent. onCreate sets up the map
 * manager, a location client that asks for a fix every 5 s, and two overlays: one for the device
 * position and one for the user markers. Each fix from the listener updates shared LocationData
 * and redraws the map. Only the first fix, or one after the locate button, also recentres the map
 * and shows the own-location bubble. Tapping a user marker shows a bubble tagged with that user's
 * uid, and tapping that bubble opens the user's homepage.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import zqc.zju.Homepage_activity;
import zqc.zju.util.StringUtils;

public class Search_nearby_Map extends Activity {
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * One LocationData object is shared with the location overlay; the listener overwrites its
	 * fields and hands the same object back on each fix.
	 */
	private LocationData mLocData;
	private BMapManager mBMapManager;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private LocationOverlay myLocationOverlay = null;
	/**
	 * Latest fix from the listener, null until the first one arrives; while it is null, tapping
	 * the location overlay shows no bubble.
	 */
	private BDLocation location;
	private boolean isRequest = false;// 是否手动触发请求定位
	private boolean isFirstLoc = true; // 是否首次定位
	// 气泡
	private View viewCache;
	/**
	 * One popup serves both own-location and user bubbles, so showing either replaces whatever
	 * bubble is open.
	 */
	private PopupOverlay mPopupOverlay = null;

	/**
	 * The four string lists are parallel: index i of lat, lon, name and uid describes one user,
	 * and points keeps the same index.
	 */
	private ArrayList<String> lon_arry;
	private ArrayList<String> lat_arry;
	private ArrayList<String> uname_array;
	private ArrayList<String> uid_array;
	private ArrayList<GeoPoint> points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();

		// Each extra is null when the Intent lacks it; addOverlayItem checks only lat and lon for
		// null.
		lat_arry = mIntent.getStringArrayListExtra("lat");
		lon_arry = mIntent.getStringArrayListExtra("lon");
		uname_array = mIntent.getStringArrayListExtra("name");
		uid_array = mIntent.getStringArrayListExtra("uid");

		mBMapManager = new BMapManager(this);
		mBMapManager.init("YOUR_BAIDU_MAP_KEY",
				new MKGeneralListenerImpl());
		setContentView(R.layout.activity_nearby_map);

		Button requestLocBtn = (Button) findViewById(R.id.request);
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				requestLocation();
			}
		};
		// 定位按钮
		requestLocBtn.setOnClickListener(btnClickListener);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		// 气泡
		viewCache = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
		mPopupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Search_nearby_Map.this.mPopupOverlay.hidePop();
				// The tag comes from the shared bubble view, so it belongs to whichever bubble was
				// drawn last. An own-location bubble stores an empty tag and the click only hides
				// it. A user bubble stores the uid, so the click opens that homepage and finishes
				// this screen.
				String IDTag=viewCache.findViewById(R.id.location_tips).getTag().toString();
				if(StringUtils.isNotBlank(IDTag))
				{
					Intent inte = new Intent(Search_nearby_Map.this,Homepage_activity.class);
					inte.putExtra("uid", IDTag);
					startActivityForResult(inte, 0);
					finish();
				}
			}
		});
		// 定位初始化
		mLocData = new LocationData();
		mLocClient = new LocationClient(getApplicationContext());
		/** 注册定位监听函数 */
		mLocClient.registerLocationListener(new BDLocationListenerImpl());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// A 5000 ms scan span makes onReceiveLocation fire repeatedly, not once; bd09ll asks for
		// latitude/longitude in that coordinate system.
		option.setScanSpan(5000);
		option.disableCache(false);
		mLocClient.setLocOption(option);

		mLocClient.start();
		// 定位图层初始化
		myLocationOverlay = new LocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(mLocData);
		// 添加定位图层
		myLocationOverlay.setMarker(this.getResources().getDrawable(
				R.drawable.location_arrows));
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		addOverlayItem();// 添加覆盖物
		// 修改定位数据后刷新图层生效
		mMapView.refresh();
		
		View back=findViewById(R.id.search_map_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Converts the coordinate strings to GeoPoints and adds one marker per point to a new overlay.
	 * Null lists or lists of unequal length give no points, but the empty overlay is still added.
	 * A string that Double.parseDouble rejects throws inside the loop, and the catch logs it. In
	 * that case the overlay and all markers are skipped, because both steps come after the loop.
	 */
	private void addOverlayItem() {
		try {
			// 得到相关点
			points = new ArrayList<GeoPoint>();
			if ((lat_arry != null) && (lon_arry != null)
					&& (lat_arry.size() == lon_arry.size())) {
				for (int i = 0; i < lat_arry.size(); i++) {
					double mLat1 = Double.parseDouble(lat_arry.get(i));
					double mLon1 = Double.parseDouble(lon_arry.get(i));

					// GeoPoint takes microdegrees: latitude "30.2741" times 1E6 gives 30274100,
					// and the int cast drops any fraction left over.
					GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6),
							(int) (mLon1 * 1E6));
					points.add(p1);
				}
			}
			Drawable mark = getResources().getDrawable(
					R.drawable.sns_shoot_location_pressed);

			OverlayTest itemOverlay = new OverlayTest(mark, mMapView);
			mMapView.getOverlays().add(itemOverlay);
			// Marker j is added in list order, so the index onTap later receives equals j and the
			// index into the name and uid lists.
			for (int j = 0; j < points.size(); j++) {
				// 用OverlayItem准备Overlay数据
				OverlayItem item1 = new OverlayItem(points.get(j), "item1",
						"item1");
				// 设置item图标
				item1.setMarker(mark);
				// 添加overlay
				itemOverlay.addItem(item1);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bubble for the device itself: it shows the address text and stores an empty tag, so clicking
	 * it opens no homepage.
	 */
	private void showPopupOverlay(BDLocation location) {
		TextView popText = (TextView) viewCache.findViewById(R.id.location_tips);
		popText.setText("[我的位置]" + "\n" + location.getAddrStr());
		popText.setTag("");
		mPopupOverlay.showPopup(getBitmapFromView(popText), new GeoPoint(
				(int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6)), 10);
	}
	/**
	 * The uid is stored as the tag of the bubble text so the popup click listener can read it
	 * back.
	 */
	private void showPopupOverlay_user(GeoPoint location,String name,String uid) {
		TextView popText = (TextView) viewCache.findViewById(R.id.location_tips);
		popText.setText(name);
		popText.setTag(uid);
		mPopupOverlay.showPopup(getBitmapFromView(popText),
				location, 32);
	}
	/**
	 * 手动请求定位
	 * 
	 */
	public void requestLocation() {
		// The flag is set even when the client is not running, so the next fix that does arrive
		// will still recentre the map.
		isRequest = true;
		if (mLocClient != null && mLocClient.isStarted()) {
			showToast("正在定位......");
			mLocClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	/**
	 * 继承MyLocationOverlay重写dispatchTap实现点击处理
	 * 
	 */
	private class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Shows the own-location bubble only after at least one fix has been stored, then leaves
		 * the rest of tap handling to the superclass.
		 */
		@Override
		protected boolean dispatchTap() {
			// 处理点击事件,弹出泡泡
			if (location != null)
				showPopupOverlay(location);
			return super.dispatchTap();
		}

		@Override
		public void setMarker(Drawable marker) {
			super.setMarker(marker);
		}
	}

	public class MKGeneralListenerImpl implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				showToast("您的网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：
				showToast("API KEY错误, 请检查！");

			}
		}

	}

	public class BDLocationListenerImpl implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, which also leaves isFirstLoc unchanged.
			if (location == null)
				return;
			// 保存数据
			Search_nearby_Map.this.location = location;
			// 设置定位数据
			mLocData.latitude = location.getLatitude();
			mLocData.longitude = location.getLongitude();
			// 设置精度信息
			mLocData.accuracy = location.getRadius();
			// 设置定位方向
			mLocData.direction = location.getDerect();
			myLocationOverlay.setData(mLocData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();

			// Recentring and the bubble happen on the first fix or right after requestLocation.
			// Clearing isRequest means the later 5-second fixes only move the marker without
			// pulling the map back.
			if (isFirstLoc || isRequest) {
				mMapController
						.animateTo(new GeoPoint(
								(int) (location.getLatitude() * 1e6),
								(int) (location.getLongitude() * 1e6)));
				showPopupOverlay(location);
				isRequest = false;
			}
			// 首次定位完成
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// do nothing
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the manager it depends on. The location client is then
		// stopped so no callback reaches the destroyed views.
		mMapView.destroy();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	private Toast mToast;

	/**
	 * One Toast is reused, so a new message replaces the text of the visible toast instead of
	 * queueing another.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, and layout applies that
	 * size. The drawing cache then holds the rendered bitmap that the popup displays.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops location updates before finishing; onDestroy calls stop again under the same
		// null check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLocClient != null)
				mLocClient.stop();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class OverlayTest extends ItemizedOverlay<OverlayItem> {
		// 用MapView构造ItemizedOverlay
		public OverlayTest(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		// 点击附近用户标记时弹出该用户的气泡
		@Override
		protected boolean onTap(int index) {
			// The marker index selects the matching point, name and uid, because all three lists
			// share the order used in addOverlayItem.
			showPopupOverlay_user(points.get(index),uname_array.get(index),uid_array.get(index));
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}
	}
}
