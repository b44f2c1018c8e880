/*
 * Lets the user pick a class, grouped by year, for the college whose id arrives in the "xyuid"
 * extra. onCreate checks connectivity and calls Loadat. Loadat posts college_id on a worker thread
 * and hands the raw reply to mUIHandler as a what=1 message. On the main thread the handler parses
 * the reply into one tree group per year, with class titles as children. It keeps class ids in
 * listarr at the same group and child positions, and a child tap opens Rests_bantuana with the
 * chosen id.
 */
package zqc.zju;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.adapter.TreeViewAdapter;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;

public class SelectXueyuan extends Activity {
	/**
	 * College id taken from the launching intent and sent as college_id.
	 */
	String xy_uid;
	ExpandableListView expandableList;
	/**
	 * Same list the adapter returned from GetTreeNode; nodes are appended here and then handed
	 * back through UpdateTreeNode.
	 */
	List<TreeViewAdapter.TreeNode> treeNode;
	String[] xueyuan;
	TreeViewAdapter adapter;
	/**
	 * Class ids per year group: entry i holds the ids for group i, in the order of that group's
	 * child titles, so a click can read listarr.get(group)[child].
	 */
	List<String[]> listarr = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_xueyuan_layout);
		xy_uid = getIntent().getStringExtra("xyuid");
		adapter = new TreeViewAdapter(SelectXueyuan.this, 30);
		treeNode = adapter.GetTreeNode();
		findViewById(R.id.topbar_image_finash).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.topbar_)).setText("选择学年");
		expandableList = (ExpandableListView) this
				.findViewById(R.id.ExpandableListView_setlect);
		// Without connectivity only a toast shows and no request is made, so the list stays empty.
		if (!NetConnected.HttpTest(this)) {
			Toast.makeText(this, "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
		} else {
			Loadat(xy_uid);
		}
	}

	public void Loadat(final String uid) {
		// The POST runs off the main thread; only mUIHandler, created with the activity on the
		// main thread, touches the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String param = "";
				String allData = "";
				AppData appState = ((AppData) getApplicationContext());
				String url = GetRealURL.getRealUrl(appState, 42);
				appState.getUid();
				param = "college_id=" + uid;
				Message meag = Message.obtain();
				meag.what = 1;
				allData = PostUtil.sendPost(url, param);
				meag.obj = allData;
				// The reply string travels as msg.obj, and what=1 selects the parse branch in
				// handleMessage.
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
				// Replies of five characters or fewer take the toast branch; for example, an empty
				// array "[]" is two characters long.
				if (msg.obj.toString().length() > 5) {
					adapter.RemoveAll();
					adapter.notifyDataSetChanged();
					try {
						JSONArray jsonarr = new JSONArray(msg.obj.toString());
						for (int i = 0; i < jsonarr.length(); i++) {
							TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
							JSONObject obj = jsonarr.getJSONObject(i);
							// Each array element becomes one group titled by its year; its classes
							// become children, and their class_id values fill xueyuan in the same
							// order.
							node.parent = obj.getString("year");
							if (obj.getString("classes").toString() != "null") {
								JSONArray jar = obj.getJSONArray("classes");
								xueyuan = new String[jar.length()];
								for (int j = 0; j < jar.length(); j++) {
									node.childs.add(jar.getJSONObject(j)
											.getString("title"));
									xueyuan[j] = jar.getJSONObject(j)
											.getString("class_id");
								}
							}
							// One entry is added per year even when the classes block is skipped,
							// so listarr positions follow group positions.
							listarr.add(xueyuan);
							treeNode.add(node);
						}
						adapter.UpdateTreeNode(treeNode);
						// The adapter and the click listener are attached only after every group
						// has been built.
						expandableList.setAdapter(adapter);
						expandableList
								.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
									@Override
									public boolean onChildClick(
											ExpandableListView expandableListView,
											View view, int i, int i1, long l) {
										Intent it = new Intent(
												SelectXueyuan.this,
												Rests_bantuana.class);
										// i is the group position and i1 the child position, so
										// the id comes from listarr slot i, element i1.
										it.putExtra("bjuid",
												listarr.get(i)[i1]);
										startActivityForResult(it, 0);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out); // 页面跳转动画
										return false;
									}
								});
					} catch (JSONException e) {
						// A parse failure is only logged, and the adapter and listener set-up
						// below the loop is skipped.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SelectXueyuan.this, "没有参加班团", Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}
		}

	};

}
