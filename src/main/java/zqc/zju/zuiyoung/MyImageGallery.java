/*
 * Shows album images either as one picture in an ImageView or as a page-turning sequence in a
 * PageWidget; onCreate picks the mode from the intent extras. Background AsyncTasks show a
 * progress dialog, load bitmaps through AsyncImageLoader at the AppData.glob view size, and hand
 * the results back on the UI thread. In paging mode, page indexes a pair of URLs: the foreground
 * page allurl[page-1] and the background page allurl[page]. onTouch forwards events to the widget.
 * After each completed turn it advances page and loads the next pair into mforeImage and mbgImage.
 * When the list runs out, the foreground is set to the same bitmap as the background, which the
 * next touch reports with a toast.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import zqc.zju.util.AppData;
import zqc.zju.util.AsyncImageLoader;
import zqc.zju.util.StringUtils;
import zqc.zju.widget.PageWidget;

public class MyImageGallery extends Activity implements View.OnTouchListener{


	private ImageView imageView;
	/**
	 * Bitmap shown in single-image mode, kept so onDestroy can recycle it.
	 */
	private Bitmap bt;
	private PageWidget pageWidget;
	/**
	 * mforeImage and mbgImage being the same object marks the end of the album in onTouch.
	 */
	private Bitmap mbgImage;// 背景
	private Bitmap mforeImage;// 前景
	private DisplayMetrics dm;
    /**
     * Replaced with a new two-element list by each paired loader's doInBackground.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * One-based position: page 1 pairs indices 0 and 1, and page 2 pairs indices 1 and 2.
     */
    private int page=1;
    private ArrayList<String> allurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageWidget=new PageWidget(this);

		Intent intent=getIntent();
		String url=intent.getStringExtra("url");
		allurl=intent.getStringArrayListExtra("allurl");
		// The "allurl" extra decides the mode. Only with two or more URLs is the first pair
		// (indices 0 and 1) loaded into the page widget; without it the single "url" shows.
		if(allurl!=null&&allurl.size()>1){
			page=1;
			ArrayList<String> murl=new ArrayList<String>();
			murl.add(allurl.get(page-1));
			murl.add(allurl.get(page));
			new getallAlbumDetailTysk().execute(murl);
			// The touch listener is registered only in paging mode, so onTouch runs only there.
			pageWidget.setOnTouchListener(this);

		}else{
			setContentView(R.layout.activity_my_image_gallery);
			imageView=(ImageView) findViewById(R.id.myimagegallery);
			new getaAlbumDetailTysk().execute(url);
		}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The key event still goes on to super after finish().
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy(){
		if(bt!=null && !bt.isRecycled()){
			bt.recycle();
			bt=null;
		}
		System.gc();
		super.onDestroy();
	}

	private class getaAlbumDetailTysk extends AsyncTask<String,Void, Bitmap> {
		private ProgressDialog dialog;
		@Override
		protected void  onPreExecute(){

			dialog=new ProgressDialog(MyImageGallery.this);
			dialog.setMessage("正在载入图片");
			dialog.show();
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			// Fallback target size of 200x200 when AppData.glob has not been set; otherwise the
			// view size is used.
			int dw=200;
			int dh=200;
			Bitmap bitmap=null;
			if(AppData.glob!=null){
				dw=AppData.glob.getViewWidth();
				dh=AppData.glob.getViewHeight();
			}

				String url=params[0];
				// A blank URL skips loading, so null is returned and onPostExecute leaves the
				// ImageView as it is.
				if(StringUtils.isNotBlank(url)){
					bitmap=AsyncImageLoader.LoadImages(url, dw, dh);
				}
	
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			if(result!=null){
				
				imageView.setImageBitmap(result);
				bt=result;
			}
			
			super.onPostExecute(result);
		}

		
	}
	private class getallAlbumDetailTysk extends AsyncTask<ArrayList<String>,Void, ArrayList<Bitmap>> {
		private ProgressDialog dialog;
		@Override
		protected void  onPreExecute(){

			dialog=new ProgressDialog(MyImageGallery.this);
			dialog.setMessage("正在载入图片");
			dialog.show();
		}
		@Override
		protected ArrayList<Bitmap> doInBackground(ArrayList<String>... params) {
			bitmaps=new ArrayList<Bitmap>();
			int dw=200;
			int dh=200;

			if(AppData.glob!=null){
				dw=AppData.glob.getViewWidth();
				dh=AppData.glob.getViewHeight();
			}
			ArrayList<String> urls=params[0];
			String url1=urls.get(0);
			String url2=urls.get(1);
			// Both slots are always added, null for a blank URL, so the result always has index 0
			// as the foreground and index 1 as the background.
			bitmaps.add(StringUtils.isNotBlank(url1)?AsyncImageLoader.LoadImages(url1, dw, dh):null);
			bitmaps.add(StringUtils.isNotBlank(url2)?AsyncImageLoader.LoadImages(url2, dw, dh):null);
			return bitmaps;
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> result) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}

			// Both pages are stretched to exactly the view size. A missing bitmap is replaced by
			// the url_image_failed drawable.
			int width=AppData.glob.getViewWidth();
			int height=AppData.glob.getViewHeight();
			pageWidget.SetScreen(width, height);
			Bitmap bmp1=Bitmap.createScaledBitmap(result.get(0)!=null?result.get(0):BitmapFactory.decodeResource(getResources(), R.drawable.url_image_failed),width,height,false);
			Bitmap bmp2=Bitmap.createScaledBitmap(result.get(1)!=null?result.get(1):BitmapFactory.decodeResource(getResources(), R.drawable.url_image_failed),width,height,false);
			mforeImage=bmp1;
			mbgImage=bmp2;
			pageWidget.setBgImage(mbgImage);
			pageWidget.setForeImage(mforeImage);
			// The widget becomes the content view only once the first pair is ready.
			setContentView(pageWidget);
			
			super.onPostExecute(result);
		}


	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reference equality, which only holds after the end-of-list branch below has run.
		if (mforeImage == mbgImage) {
			Toast.makeText(MyImageGallery.this, "没有更多照片了", Toast.LENGTH_SHORT).show();
		}
		// The images are re-applied before every event so the widget draws the current pair,
		// including one just replaced by getnextAlbumDetailTysk.
		pageWidget.setForeImage(mforeImage);
		pageWidget.setBgImage(mbgImage);
		pageWidget.onTouchEvent(event);
		// page advances only when a finger lift completes a successful turn, as reported by
		// getSuccess().
		if(event.getAction()==MotionEvent.ACTION_UP&&pageWidget.getSuccess()){
			page++;
			Log.d("gallery.debug","======page======"+page+"====allurl size is ====="+allurl.size());
			// Example: with 3 URLs, the first turn makes page 2 and 3 > 2 loads indices 1 and 2.
			// The next turn makes page 3, 3 > 3 fails, and the foreground is set to the
			// background.
			if(allurl.size()>page){
				ArrayList<String> murl=new ArrayList<String>();
				murl.add(allurl.get(page-1));
				murl.add(allurl.get(page));
				// The loaded pair only replaces the fields, and the widget receives it on the next
				// touch.
				new getnextAlbumDetailTysk().execute(murl);
			}else{
				mforeImage=mbgImage;
			}

		}
		return true;
	}

	private class getnextAlbumDetailTysk extends AsyncTask<ArrayList<String>,Void, ArrayList<Bitmap>> {
		private ProgressDialog dialog;
		@Override
		protected void  onPreExecute(){

			dialog=new ProgressDialog(MyImageGallery.this);
			dialog.setMessage("正在载入图片");
			dialog.show();
		}
		@Override
		protected ArrayList<Bitmap> doInBackground(ArrayList<String>... params) {
			bitmaps=new ArrayList<Bitmap>();
			int dw=200;
			int dh=200;

			if(AppData.glob!=null){
				dw=AppData.glob.getViewWidth();
				dh=AppData.glob.getViewHeight();
			}
			ArrayList<String> urls=params[0];
			String url1=urls.get(0);
			String url2=urls.get(1);
			bitmaps.add(StringUtils.isNotBlank(url1)?AsyncImageLoader.LoadImages(url1, dw, dh):null);
			bitmaps.add(StringUtils.isNotBlank(url2)?AsyncImageLoader.LoadImages(url2, dw, dh):null);
			return bitmaps;
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> result) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			Bitmap bmp1;
			Bitmap bmp2;
			int width=AppData.glob.getViewWidth();
			int height=AppData.glob.getViewHeight();
			pageWidget.SetScreen(width, height);
			// Each fallback drawable is decoded separately and recycled after it has been scaled.
			if(result.get(0)!=null){
				bmp1=Bitmap.createScaledBitmap(result.get(0),width,height,false);
			}else{
				Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.url_image_failed);
				bmp1= Bitmap.createScaledBitmap(tmpBitmap,width,height,false);
				if(tmpBitmap!=null && !tmpBitmap.isRecycled()){
					tmpBitmap.recycle();
				}
			}
			if(result.get(1)!=null){
				bmp2=Bitmap.createScaledBitmap(result.get(1),width,height,false);
			}else{
				Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.url_image_failed);
				bmp2= Bitmap.createScaledBitmap(tmpBitmap,width,height,false);
				if(tmpBitmap!=null && !tmpBitmap.isRecycled()){
					tmpBitmap.recycle();
				}
			}
			// Only the fields change here. No widget setter or setContentView is called.
			mforeImage=bmp1;
			mbgImage=bmp2;

			super.onPostExecute(result);
		}


	}
}
