/*
 * Runs background loads for subclass screens and routes their outcomes back to the UI thread.
 * startLoad checks connectivity and, when connected, starts this object's run() on a new thread,
 * which subclasses override to fetch data and post result codes. The handler maps each code to an
 * overridable hook, toasting on failures by default. Started threads are tracked and stopped in
 * onDestroy.
 */
package com.welrevan.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

import zqc.zju.util.AppData;

public class BaseActivity extends Activity implements Runnable{

	public static final int connectFaile 	= 1;
	public static final int dataLoadSuccess = 2;
	public static final int dataLoadFaile 	= 3;
	public static final int dataLoadNo		= 4;
	
	private ArrayList<Thread> threadList 	= new ArrayList<Thread>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	}	
	
	public void dataLoadInitComments(Object obj){
		
	}
	
	public void dataLoadSuccess(Object obj){
		
	}
	
	public void dataLoadFreshComments(Object obj)
	{
		
	}
	
	public void dataLoadComments(Object obj)
	{
		
	}
	
	public void dataLoadFaile(Object obj){
		Toast.makeText(AppData.glob, "数据加载失败", Toast.LENGTH_SHORT).show();
	}
	
	public void dataLoadNo(Object obj){
		Toast.makeText(AppData.glob, "无更多数据", 3000).show();
	}
	
	public void connectFaile(Object obj){
		Toast.makeText(AppData.glob, "网络尚未开启", Toast.LENGTH_SHORT).show();
	}
	
	public void sendMessage(int flag){
		handler.sendEmptyMessage(flag);
	}
	
	
	/**
	 * Offline, no thread starts and connectFaile is posted instead, so the caller still gets a
	 * result hook.
	 */
	public void startLoad(){
		if(AppData.glob.isNetworkConnected()){
			Thread t = new Thread(this);
			t.start();
			threadList.add(t);
		}else{
			sendMessage(connectFaile);
		}
	}
	
	@Override
	public void run() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Exceptions from stopping are ignored so every tracked thread is tried before the list is
		// cleared.
		for(int i=0;i<threadList.size();i++){
			if(threadList.get(i)!=null){
				try{
					threadList.get(i).stop();
				}catch (Exception e) {
				}
			}
		}
		
		threadList.clear();
	}
	
	/**
	 * Built with the activity, so handleMessage runs on the constructing thread, which lets worker
	 * threads reach the UI by posting here; codes 22 and 23 skip their hook when msg.obj is null.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case connectFaile:
				connectFaile(msg.obj);
				break;
			case dataLoadSuccess:
				dataLoadSuccess(msg.obj);
				break;
			case dataLoadFaile:
				dataLoadFaile(msg.obj);
				break;
			case dataLoadNo:
				dataLoadNo(msg.obj);
				break;
			case 11:
				dataLoadInitComments(msg.obj);
				break;
			case 22:
				if(msg.obj!=null)
				{
					dataLoadComments(msg.obj);
				}
				break;
			
			case 23:
				if(msg.obj!=null)
				{
					dataLoadFreshComments(msg.obj);
				}
				break;
				
			default:
				break;
			}			
		}
	};
	
	
}
