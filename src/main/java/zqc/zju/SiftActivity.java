/*
 * Builds the featured-activities screen: a gallery of images with reflections, three labels that
 * follow the selected gallery item, and a hidden three-entry list that a rotating button shows and
 * hides. The image array and an equal-length array of URL strings both feed the adapter. Selecting
 * an item fills the labels with text made from its position, and clicking one opens
 * MyTuanXuehuoDong with that position as the "uid" extra. The IFSTATEAT flag keeps the list's
 * visibility and the button's angle in step, and onCreate ends by registering the activity with
 * ManageActivity under "SiftActivity".
 */
package zqc.zju;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zqc.zju.adapter.ImageAdapter;
import zqc.zju.newview.GalleryFlow;
import zqc.zju.service.ManageActivity;
import zqc.zju.zuiyoung.R;

/**
 * 
 * 首页->精选活动
 *
 */
public class SiftActivity extends ActivityGroup {
	/**
	 * Rewritten on every gallery selection with text made from the selected position.
	 */
	private TextView txt_hdname,txt_name,txt_time;
	/**
	 * Starts in the layout's own state; animaes switches it between VISIBLE and GONE.
	 */
	ListView list_dio;
	//需要更改！：图片链接获取
	int[] images = {R.drawable.loginbg, R.drawable.login,
    	R.drawable.loginbg, R.drawable.login,
    	R.drawable.loginbg, R.drawable.login,
    	R.drawable.loginbg, R.drawable.login };
	/**
	 * IFSTATEAT true means the list is hidden and the button rests at 0 degrees; animaes flips it
	 * on each tap.
	 */
	private boolean IFSTATEAT=true,IFOPEN=true;
	/**
	 * Sized from images so the adapter gets two arrays of the same length; filled at the start of
	 * onCreate.
	 */
	String[] strarr = new String[images.length];  
	RotateAnimation rotateanimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sift_mian_layout);
		
		// Every slot receives the same URL string.
		for(int i=0;i<images.length;i++){                               
			strarr[i] = "http://demo.campus-app.example//data//upload//2013//1102//10//5274619a404cf_550_auto.jpg";  
		}                        
		// Each map holds only the key "time", which the SimpleAdapter below binds to
		// R.id.dialog_text, one row per map.
		ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hashi1 = new HashMap<String, Object>();
		hashi1.put("time", "活动广场");
		lists.add(hashi1);
		HashMap<String, Object> hashi2 = new HashMap<String, Object>();
		hashi2.put("time", "精选活动");
		lists.add(hashi2);
		HashMap<String, Object> hashi3 = new HashMap<String, Object>();
		hashi3.put("time", "我的团学");
		lists.add(hashi3);

		txt_hdname=(TextView)findViewById(R.id.sift_txt_HDname);
		txt_name=(TextView)findViewById(R.id.sift_txt_name);
		txt_time=(TextView)findViewById(R.id.sift_txt_HDtime);
		// 实例化要展示的图片
		ImageAdapter adapter = new ImageAdapter(this, images,strarr);
		// Reflections are prepared on the adapter before it is attached to the gallery.
		adapter.createReflectedImages();

		GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.gallery_flow);   	
		galleryFlow.setAdapter(adapter);
		//gallery的图片开滚函数
		//需要更改！：依据后台的活动数量确定集合数量。第一个参数position是第几个活动
		//活动名字还没获取的。需要在获取图片链接的时候同时获取标题信息
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For position 3 the labels read "10300", "___0300__" and "2010-303".
				txt_hdname.setText("10"+position+"00");
				txt_name.setText("___0"+position+"00__");
				txt_time.setText("2010-"+position+"0"+position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		//gallery点击函数监听。
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent ent=new Intent(SiftActivity.this,MyTuanXuehuoDong.class);
				//position为用户点击的gallery中的哪一个item
				ent.putExtra("uid", ""+position);
				startActivity(ent);
			}
		});
		
		((TextView)findViewById(R.id.layout_title_text)).setText("精选活动");
		list_dio = (ListView) findViewById(R.id.sift_layout_list);
		list_dio.setAdapter(new SimpleAdapter(this, lists,
		    R.layout.dialog_layout,new String[] { "time" },
		    new int[] { R.id.dialog_text }));
		// Both button fields are declared at the bottom of the class and must be assigned here
		// before their listeners are set.
		imageview=(ImageView)findViewById(R.id.imageView2);
		ImageBtn=(ImageView)findViewById(R.id.imageView1);
		
		list_dio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
			    			int position, long id) {
		    }
		});
		
		//按钮的点击事件
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animaes(v);
			}
		});
		
		ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//加入当前activity
		ManageActivity.addActiviy("SiftActivity", this);
	}
	
	//最底部的动画函数并设置activity的内容布局
	public void animaes(View view){
		// The pivot is the view's centre so it turns in place; a 48x48 view pivots at (24, 24).
		float FloatX=view.getWidth()/2.0F;
		float FloatY=view.getHeight()/2.0F;
		if(IFSTATEAT){
			
			list_dio.setVisibility(View.VISIBLE);
			// The first tap shows the list and turns 0 to 90 degrees; the next tap hides it and
			// turns back.
			rotateanimation = new RotateAnimation(0, 90, FloatX, FloatY);
			IFSTATEAT=false;
		}else{
			list_dio.setVisibility(View.GONE);
			rotateanimation = new RotateAnimation(90, 0, FloatX, FloatY);
			IFSTATEAT=true;
		}
		rotateanimation.setDuration(300);
		// Keeping the final transform leaves the button at 90 degrees until the reverse animation
		// runs.
		rotateanimation.setFillAfter(true); 
		view.startAnimation(rotateanimation);
	}

	private ImageView imageview,ImageBtn;
}
