/*
 * Fills rows of the myblog_item layout from a list of string-keyed maps, one map per post with the
 * keys ctime, title, content, cover and id. Every row shows the current user's icon and name read
 * from AppData.glob, so AppData.onCreate must already have run. Title and content are rendered as
 * HTML, the content using imgGetter for inline images. The cover image is loaded through a
 * BitmapManager.
 */
package zqc.zju.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.zuiyoung.R;

public class AdapterListView extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> mylist;
	private Context mContenxt;

	public AdapterListView(Context pContenxt,ArrayList<HashMap<String, Object>> result) {
		mContenxt = pContenxt;
		mylist = result;
	}


	public int getCount() {
		return mylist.size();
	}

	public Object getItem(int arg0) {
		return mylist.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int arg0, View pView, ViewGroup arg2) {
		// Inflates a fresh view on every call; the recycled pView is not used.
		View view = LayoutInflater.from(mContenxt).inflate(R.layout.myblog_item, null);
		ImageView my_image_icon = (ImageView) view.findViewById(R.id.my_image_icon);
		TextView my_txt_uname = (TextView) view.findViewById(R.id.my_txt_uname);
		TextView time = (TextView) view.findViewById(R.id.myblog_time);
		TextView title = (TextView) view.findViewById(R.id.myblog_title);
		TextView content = (TextView) view.findViewById(R.id.myblog_content);
		ImageView cover = (ImageView) view.findViewById(R.id.myblog_cover);
		
		BitmapManager bt= new BitmapManager();
		bt.loadBitmap(AppData.glob.getMyIcon(), my_image_icon);
		my_txt_uname.setText(AppData.glob.getMyName());
		 HashMap<String,Object> m = mylist.get(arg0);
		 // A missing ctime, title or content key throws a NullPointerException on toString; the
		 // literal text null gives an empty title or content.
		 time.setText(m.get("ctime").toString());
		 if ((m.get("title").toString()!=null)&&(!m.get("title").toString().equals("null"))){
			 title.setText(Html.fromHtml(m.get("title").toString()));
		 }else{
			 title.setText("");
		 }
		 
		 if((m.get("content").toString()!=null)&&(!m.get("content").toString().equals("null"))){
			 content.setText(Html.fromHtml(m.get("content").toString(), imgGetter, null));
		 }else{
			 content.setText("");
		 }
		 
		 
		 if ((m.get("cover")!=null)&&(!m.get("cover").toString().trim().equals("null"))) {
				
			    cover.setVisibility(View.VISIBLE);
				try{
					// 相对路径的封面补全站点地址
					if (!m.get("cover").toString().contains("www.")&&!m.get("cover").toString().contains("http://")) {
						bt.loadBitmap("http://www.campusportal.example"+m.get("cover").toString(), cover);
					} else {
						bt.loadBitmap(m.get("cover").toString(), cover);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
							
			} else {
				cover.setVisibility(View.GONE);
			}
		 // The post id rides on the title view's tag so click handlers can read it back.
		 title.setTag(m.get("id"));
		return view;
	}

	 /**
	  * Supplies drawables for images in the content HTML: it downloads from one fixed address,
	  * sizes the drawable to its intrinsic width and height, and returns null on any exception or
	  * when the stream cannot be decoded.
	  */
	 Html.ImageGetter imgGetter = new Html.ImageGetter() {  
	        public Drawable getDrawable(String source) {  
	            Drawable drawable = null;  
	            URL url;  
	            try {  
	            url = new URL("http://www.baidu.com/img/bdlogo.gif");  
	            URLConnection conn = url.openConnection();  
	            conn.connect();  
	            InputStream is = conn.getInputStream();  
	            drawable = Drawable.createFromStream(is, "");  
	            } catch (Exception e) {  
	            return null;
	            }  
	            if (drawable == null) {
	            return null;
	            }
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
	            drawable.getIntrinsicHeight());  
	           
	            return drawable;  
	        }
	    }; 
}
