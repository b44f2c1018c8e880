/*
 * Lets a class group (alert "1") or an association (alert "2") change its avatar. A tap opens
 * SelectPicPopupWindow_set; the camera (request 2, writing xiaoma.jpg on external storage) or the
 * gallery (request 1) hands its image to a 150x150 crop (request 3). setPicToView writes the crop
 * to that same file and uploads it on a background thread. Handler case 1 pulls attach_id from the
 * reply and calls Loodate or LoodateShetuan. Cases 2 and 3 then show the new bitmap and store it
 * in the static icon field of Myhome or Shetuan_main_activity. The fields ar and photo carry state
 * across these steps.
 */
package zqc.zju;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class StupActivity extends Activity {
	/**
	 * Holds the "alert" extra, "1" or "2"; onCreate, the handler, onClickname and setPicToView all
	 * branch on it.
	 */
	String ar;
	private ImageView iamge_iconl;
	SelectPicPopupWindow_set menuWindow;
	/**
	 * The cropped bitmap, kept from setPicToView until handler case 2 or 3 displays and stores it.
	 */
	Bitmap photo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stup);
		dialogs=new ProgressDialog(StupActivity.this);
		//【设置】对话框
		dialogs.setMessage("正在很拼命的上传头像...");
		dialogs.setIndeterminate(true);
		dialogs.setCancelable(false);
		iamge_iconl=(ImageView)findViewById(R.id.stup____imageView1);
		//topbar_image_finash
		findViewById(R.id.topbar_image_finash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 判断是班团设置还是社团设置
		 */
		ar=getIntent().getStringExtra("alert");
		// Any other value leaves the layout's default title and image.
		if(ar.equals("1")){
			//班团设置
			((TextView)findViewById(R.id.topbar_)).setText("班团设置");
			((ImageView)findViewById(R.id.stup____imageView1)).setImageBitmap(Myhome.bantuan_icon);
		}else if(ar.equals("2")){
			((TextView)findViewById(R.id.topbar_)).setText("社团设置");
			((ImageView)findViewById(R.id.stup____imageView1)).setImageBitmap(Shetuan_main_activity.bitmao_icon);
		}
		ManageActivity.addActiviy("StupActivity", this);
	}
	
	
	/**  
	* 处理调用数据  
	*/
	Handler hande=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler was created during field initialisation, so it runs on the main thread.
			// Code 1 is the file-upload reply, 2 the class-group update reply and 3 the
			// association update reply.
			switch (msg.what) {
			/**
			 * 解析上传文件后返回的数据，取出附件id，
			 * 然后再提交到服务器，完成头像的更新
			 */
			case 1:
				// Parsed only when the reply is not the literal text "null"; the shape read is
				// {"info":[{"attach_id":...}]}, using the first element.
				if(!msg.obj.toString().equals("null")){
					try {
						JSONObject json=new JSONObject(msg.obj.toString());
						JSONArray jsar=json.getJSONArray("info");
						JSONObject attach=jsar.getJSONObject(0);
						String att=attach.getString("attach_id");
						// The attachment id is forwarded to the endpoint that matches the screen's
						// mode.
						if(ar.equals("1")){
							//1班团组织
							Loodate(att);
						}else if(ar.equals("2")){
							//2。社团
							LoodateShetuan(att);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			/**
			 * 数据上传到服务器完成,班团
			 */
			case 2:
				// The class-group endpoint replies with the plain text "1" on success.
				if(msg.obj.toString().equals("1")){
					dialogs.dismiss();
					iamge_iconl.setImageBitmap(photo);
					//！。保留修改的头像图片，在HOME页面调用
					Myhome.bantuan_icon=photo;
					Toast.makeText(StupActivity.this, "上传成功", 2000).show();
				}else{
					dialogs.dismiss();
					Toast.makeText(StupActivity.this, "上传失败", 2000).show();
				}
				break;
				//社团
			case 3:
				// The reply must be longer than 10 characters before it is parsed; its "status"
				// field equal to "1" counts as success.
				if(msg.obj.toString().length()>10){
					dialogs.dismiss();
					try {
						JSONObject joson=new JSONObject(msg.obj.toString());
						if(joson.getString("status").equals("1")){
							iamge_iconl.setImageBitmap(photo);
							//！。保留修改的头像图片，在HOME页面调用
							Shetuan_main_activity.bitmao_icon=photo;
							Toast.makeText(StupActivity.this, "上传成功", 2000).show();
						}else{
							dialogs.dismiss();
							Toast.makeText(StupActivity.this, "上传失败", 2000).show();
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dialogs.dismiss();
					Toast.makeText(StupActivity.this, "上传失败", 2000).show();
					}
				break;
			}
		}
	};
	/**
	 * 完成头像上传后的发送头像文件
	 */
	public void Loodate(final String clld){
		// The network call runs off the main thread, and its reply returns through hande as what
		// 2.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();		
				AppData appState = ((AppData)getApplicationContext());
				// 用于访问
				String URL_verify=GetRealURL.getRealUrl(appState, 46);
				//访问网络
				appState.getUid();
				// With bantuanid 12 and attachment 345, the body is "classgroup_id=12&a_id=345".
				String param="classgroup_id="+Myhome.bantuanid+"&a_id="+clld;
				
				Message mess = Message.obtain();
				String allData=PostUtil.sendPost(URL_verify,param);
				mess.what = 2;
				mess.obj = allData;
		   		hande.sendMessage(mess);
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}).start();
	}
	/**
	 * 完成头像上传后的发送头像文件（社团）
	 */
	public void LoodateShetuan(final String clld){
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();		
				AppData appState = ((AppData)getApplicationContext());
				// 用于访问
				String URL_verify=GetRealURL.getRealUrl(appState, 76);
				//访问网络
				appState.getUid();
				// Same form as Loodate but keyed by assn_id, and its reply comes back as what 3.
				String param="assn_id="+Shetuan_main_activity.uis+"&a_id="+clld;
				System.out.println(URL_verify+param+"_______________");
				
				Message mess = Message.obtain();
				String allData=PostUtil.sendPost(URL_verify,param);
				mess.what = 3;
				mess.obj = allData;
				hande.sendMessage(mess);
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}).start();
	}
	
	/**
	 * 上传头像文件到后台
	 */
	public void LodateFile(final File file){
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();		
				AppData appState = ((AppData)getApplicationContext());
				String URL_verify=GetRealURL.getRealUrl(appState, 45);
				//访问网络
				appState.getUid();
				Message mess = Message.obtain();
				// The raw upload reply becomes msg.obj for handler case 1.
				String allData=PostUtil.uploadFile(file,URL_verify);
				mess.what = 1;
				mess.obj = allData;
				hande.sendMessage(mess);
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}).start();
	}
	/**
	 * 设置-选择名字
	 * @param v
	 */
	public void onClickname(View v){
		// The "name" extra is "1" for a class group and "3" otherwise; request code 0 falls to the
		// default branch of onActivityResult.
		if(ar.equals("1")){
			Intent it=new Intent(this,SetBanjiName.class);
			it.putExtra("name", "1");
			this.startActivityForResult(it,0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			Intent it=new Intent(this,SetBanjiName.class);
			it.putExtra("name", "3");
			this.startActivityForResult(it,0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	/**
	 * 弹出的选择窗口
	 * @param v
	 */
	public void onClick(View v) {
		// The popup is anchored at the bottom centre of R.id.stup_mian, and its buttons report to
		// itemsOnClick.
		menuWindow = new SelectPicPopupWindow_set(StupActivity.this, itemsOnClick);
		menuWindow.showAtLocation((View) this.findViewById(R.id.stup_mian), 
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 弹出框窗口的监听
	 */
	private View.OnClickListener itemsOnClick=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			//拍照。
			case R.id.set_btn_take_paizhao:
				// EXTRA_OUTPUT has the camera write to xiaoma.jpg, which case 2 of
				// onActivityResult reads back.
				Intent intents=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intents.putExtra(MediaStore.EXTRA_OUTPUT,   
				                  Uri.fromFile(new File(Environment.getExternalStorageDirectory(),   
				                          "xiaoma.jpg")));   
				 startActivityForResult(intents, 2);//采用ForResult打开   
				break;
			//相册中选择
			case R.id.set_btn_take_photo:
				//调用动作，开启系统图库    
				Intent intent = new Intent(Intent.ACTION_PICK, null);    
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");     
				startActivityForResult(intent, 1);    
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 //可以根据多个请求代码来作相应的操作  
		switch (requestCode){
	    //相册的选择图片
		case 1:
			//作为按钮一直存在，使用dismiss。
			menuWindow.dismiss();
		    // A result code of 0 is RESULT_CANCELED, so backing out of the gallery skips cropping.
		    if(resultCode!=0){ 
		        Uri uri = data.getData();   
		        startPhotoZoom(uri);
		   	}   
		    break;    
		    //摄像机的获取保存的图片 
		case 2://拍照   
			menuWindow.dismiss();
			// This is the same path the camera intent was told to write to.
			File fles=new File(Environment
                .getExternalStorageDirectory()+"/xiaoma.jpg");
			startPhotoZoom(Uri.fromFile(fles));   
			break;    
		//处理结果。。。。  
		case 3:     
			// Because the crop asked for return-data, the bitmap arrives in the extras under
			// "data".
			if(data!=null)
		    setPicToView(data);    
			break;    
			default:    
			break;    
		}   
		super.onActivityResult(requestCode, resultCode, data);    
	}
	/**
	   * 裁剪图片
	   * @param uri
	   */
		public void startPhotoZoom(Uri uri) {   
			// Requests a square crop scaled to 150x150 pixels; the result returns as request 3.
			Intent intent = new Intent("com.android.camera.action.CROP");   
			intent.setDataAndType(uri, "image/*");   
			intent.putExtra("crop", "true");   
			// aspectX aspectY 是宽高的比例   
			intent.putExtra("aspectX", 1);   
			intent.putExtra("aspectY", 1);   
			// outputX outputY 是裁剪图片宽高      
			intent.putExtra("outputX", 150);   
			intent.putExtra("outputY", 150);     
			intent.putExtra("return-data", true);   
			startActivityForResult(intent, 3);   
			}
		// 将进行剪裁后的图片显示到UI界面上      
		private void setPicToView(Intent picdata) {       
			Bundle bundle = picdata.getExtras();       
			if (bundle != null) {   
		     	//部署在本地文件image中
		    	File files=new File(Environment
	                    .getExternalStorageDirectory()+"/xiaoma.jpg");
		        // Kept in the field so the handler can show it after the server confirms the
		        // change.
		        photo = bundle.getParcelable("data");       
		        //获取数据，写入本地。
		        ByteArrayOutputStream os = new ByteArrayOutputStream();   
		        // PNG is lossless, so the quality value 100 has no effect.
		        photo.compress(Bitmap.CompressFormat.PNG, 100, os);   
		        byte[] bytes = os.toByteArray();   
		        try {   
		            FileOutputStream out=new FileOutputStream(files);   
		            out.write(bytes);   
		            out.close();        
		        } catch (FileNotFoundException e) {   
		            e.printStackTrace();   
		        } catch (IOException e) {   
		            e.printStackTrace();   
		        }
		        //文件为空时不上传
		        if(files.length()==0){
		        	return;
		        }
		        if(!NetConnected.HttpTest(this)){ 
			  	  	Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		        }else{
		        	/**
		        	 * 用于区分是班团头像更改还是社团头像更改
		        	 */
		        	if(ar.equals("1")){
		        		LodateFile(files);	
		        	}else if(ar.equals("2")){
		        		LodateFile(files);	
		        	}
		        }
		    }       
		}
		
		/**
		 * Configured in onCreate and dismissed by handler cases 2 and 3.
		 */
		private ProgressDialog dialogs;
}
