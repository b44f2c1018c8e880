/*
 * Full-screen image viewer. The "list" extra gives the URLs, and a 1-based "position" extra picks
 * the first page. The adapter builds a UrlTouchImageView for each page, and each view reports its
 * loaded bitmap back through refreshPriorityUI. Those bitmaps are cached by page index, so
 * revisiting a page reuses the bitmap instead of loading it again. A page listener keeps the
 * "n/total" counter in step.
 */
package zqc.zju;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zqc.zju.widget.GalleryViewPager;
import zqc.zju.widget.UrlTouchImageView;
import zqc.zju.zuiyoung.R;

/**
 * 查看大图：extra "list"为图片地址，"position"为先显示第几张（从1起），左右滑动翻页
 */
public class Images_view_Activty extends Activity implements UrlTouchImageView.PriorityListener {

	private GalleryViewPager viewPager;
	private TextView txt_index;
	private ArrayList<String> urls;
	/** 已下载的图片，翻回来时不再下载 */
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.images_view);
		// A missing extra becomes an empty list, so the pager has zero pages and the counter reads
		// "1/0".
		urls = (ArrayList<String>) getIntent().getSerializableExtra("list");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		txt_index = (TextView) findViewById(R.id.images_view_index);
		viewPager = (GalleryViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ImagesAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				txt_index.setText((position + 1) + "/" + urls.size());
			}
		});
		// Converts from 1-based to 0-based: the default 1 gives page 0, and position 3 gives page
		// 2.
		int position = getIntent().getIntExtra("position", 1) - 1;
		viewPager.setCurrentItem(position);
		// Reads back getCurrentItem instead of using position, because ViewPager clamps an
		// out-of-range index and the counter should show the page actually displayed.
		txt_index.setText((viewPager.getCurrentItem() + 1) + "/" + urls.size());
	}

	@Override
	public void refreshPriorityUI(Bitmap bitmap, int position, boolean isUpdate) {
		if (isUpdate) {
			// Only updates are cached, so a callback with isUpdate false leaves the map unchanged.
			bitmaps.put(position, bitmap);
		}
	}

	class ImagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			UrlTouchImageView view = new UrlTouchImageView(Images_view_Activty.this, position, Images_view_Activty.this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Bitmap bitmap = bitmaps.get(position);
			// A recycled bitmap can't be drawn, so the page falls back to loading the URL again.
			if (bitmap != null && !bitmap.isRecycled()) {
				view.setViewBitmap(bitmap);
			} else {
				view.setUrl(urls.get(position));
			}
			// Added here and removed in destroyItem, so the pager owns adding and removing the
			// page.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// GalleryViewPager按当前页的图片决定是否翻页
			viewPager.mCurrentView = ((UrlTouchImageView) object).getImageView();
		}
	}
}
