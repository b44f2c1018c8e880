/*
 * Lets the user browse folders and pick one file, then returns that file to the caller. onCreate
 * chooses the starting folder from the intent data. showDir fills both the files array and the
 * list adapter from one folder. onItemClick uses the same position in files either to go into a
 * folder with showDir or to finish with RESULT_OK and the file's Uri. The files array and the
 * adapter rows must stay in the same order for that lookup to hold.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择要上传的文件：列出文件夹中的内容，点文件夹进入，点文件返回它的file:// Uri
 */
public class MyDiskDialog extends Activity implements AdapterView.OnItemClickListener {
	private ListView file_list;
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydialog);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("explorer_title"));
		file_list = (ListView) findViewById(R.id.file_list);
		file_list.setOnItemClickListener(this);
		// 起始文件夹由调用者给出，不存在时从外部存储开始
		File dir = getIntent().getData() == null ? null : new File(getIntent().getData().getPath());
		if (dir == null || !dir.isDirectory()) {
			dir = Environment.getExternalStorageDirectory();
		}
		showDir(dir);
	}

	private void showDir(File dir) {
		files = dir.listFiles();
		// listFiles gives null for a folder it cannot read. An empty array keeps the list and the
		// position lookup working, and the list is simply shown empty.
		if (files == null) {
			files = new File[0];
		}
		// File objects sort by path name, so rows come out alphabetically within the folder, with
		// folders and files mixed together.
		Arrays.sort(files);
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			// The trailing slash is the only thing that tells a folder row apart from a file row.
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		file_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes files directly because showDir built the adapter from this array in
		// the same order.
		File f = files[position];
		if (f.isDirectory()) {
			showDir(f);
		} else {
			Intent data = new Intent();
			data.setData(Uri.fromFile(f));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
