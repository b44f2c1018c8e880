/*
 * Loads the list of groups from the server on a worker thread and shows it as a two-level
 * expandable list. mUIHandler parses the reply on the UI thread: each entry's title becomes a
 * parent and its "college" titles become children. The matching college_id values go into listarr
 * at the same group and child indices. Tapping a child opens SelectXueyuan with that id, and a
 * reply of five characters or fewer shows a toast instead.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.adapter.TreeViewAdapter;
import zqc.zju.service.ManageActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class SelectBantuan extends Activity {
	ExpandableListView expandableList;
	TreeViewAdapter adapter;
	List<TreeViewAdapter.TreeNode> treeNode;
	/**
	 * listarr.get(i)[j] is the college_id of child j in group i, filled in the same loop as
	 * treeNode so the indices match the list positions.
	 */
	List<String[]> listarr=new ArrayList<String[]>();

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_bantuan_layout);
		// treeNode is the adapter's own node list; the handler appends to it and passes it back
		// through UpdateTreeNode.
		adapter = new TreeViewAdapter(this, 30);
		treeNode = adapter.GetTreeNode();
		findViewById(R.id.topbar_image_finash).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
		((TextView)findViewById(R.id.topbar_)).setText("更多班团");
		expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView01);
		// Without a network only a toast is shown and the list stays empty.
		if (!NetConnected.HttpTest(SelectBantuan.this)) {
			Toast.makeText(SelectBantuan.this, "网络连接有误。请检查网络",
					Toast.LENGTH_LONG).show();
		} else {
			Loadat();
		}
		ManageActivity.addActiviy("SelectBantuan", SelectBantuan.this);
	}
	public void Loadat()
	{		
		new Thread(new Runnable() {
			public void run()
			{
				Looper.prepare();
				AppData appState = ((AppData)getApplicationContext());
				String url = GetRealURL.getRealUrl(appState, 41);
				appState.getUid();
				// Endpoint 41 is posted with no parameters.
				String urlParameters="";

				Message meag=Message.obtain();
				meag.what=1;
				String alldata = PostUtil.sendPost(url,
						urlParameters);
				// The raw reply string is sent as is; parsing happens in the handler on the UI
				// thread.
				meag.obj=alldata;
                mUIHandler.sendMessage(meag);
                Looper.myLooper().quit();
                Looper.loop();
			}
			}).start();
		}
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Replies of five characters or fewer count as no groups; for example "[]" (length
				// 2) shows the "没有参加班团" toast.
				if(msg.obj.toString().length()>5)
				{
					// Clears the adapter's nodes before the rebuild.
					adapter.RemoveAll();
					adapter.notifyDataSetChanged();
				try
				{
					JSONArray jsonarr=new JSONArray(msg.obj.toString());
					for(int i=0;i<jsonarr.length();i++)
					{
						TreeViewAdapter.TreeNode node=new TreeViewAdapter.TreeNode();
					    JSONObject obj=jsonarr.getJSONObject(i);
					    node.parent=obj.getString("title");
					    JSONArray jar=obj.getJSONArray("college");
					    String[] xueyuan=new String[jar.length()];
					    for(int ii=0;ii<jar.length();ii++)
					    {
					    	// Each child title and its college_id are stored at the same index ii.
					    	node.childs.add(jar.getJSONObject(ii).getString("title"));
					    	xueyuan[ii]=jar.getJSONObject(ii).getString("college_id");
					    }
					    listarr.add(xueyuan);
					    treeNode.add(node);
					}
					
					// Reached only if every entry parsed; a JSON error skips this, so no adapter
					// is set and the list stays empty.
					adapter.UpdateTreeNode(treeNode);
					expandableList.setAdapter(adapter);
					expandableList.setOnChildClickListener(new OnChildClickListener()
					{

						@Override
						public boolean onChildClick(ExpandableListView arg0,
								View arg1, int parent, int children, long arg4)
						{
						String s = "parent id:" + String.valueOf(parent)
								+ ",children id:" + String.valueOf(children);
						Intent it=new Intent(SelectBantuan.this,SelectXueyuan.class);
						// Uses the group and child positions to pick the college_id stored during
						// parsing.
						it.putExtra("xyuid", listarr.get(parent)[children]);
						startActivityForResult(it, 0);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						// Returns false, so the click is not reported as consumed.
						return false;
						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				
				}
				else
				Toast.makeText(SelectBantuan.this, "没有参加班团", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}
	};

}
