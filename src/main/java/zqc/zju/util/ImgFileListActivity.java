package zqc.zju.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import zqc.zju.zuiyoung.R;

/**
 * 选图：列出手机里的图片，可多选，按"确定"后以结果码22返回，extra "files"为所选图片的路径
 */
public class ImgFileListActivity extends Activity {

	private ListView listView;
	private TextView txt_ok;
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> checked = new ArrayList<String>();
	private ImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_file_list);
		findViewById(R.id.img_file_list_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_ok = (TextView) findViewById(R.id.img_file_list_ok);
		txt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("files", checked);
				setResult(22, intent);
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.img_file_list_view);
		listView.setEmptyView(findViewById(R.id.img_file_list_empty));
		adapter = new ImgAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!checked.remove(path)) {
					checked.add(path);
				}
				txt_ok.setText("确定(" + checked.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
		loadImages();
	}

	/**
	 * 后台找图片：先查媒体库，查不到时在外部存储中逐个目录找
	 */
	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<String> list = new ArrayList<String>();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA }, null, null,
							MediaStore.Images.Media.DATE_MODIFIED + " desc");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path != null && new File(path).isFile()) {
							list.add(path);
						}
					}
					cursor.close();
				}
				if (list.isEmpty()) {
					findImages(Environment.getExternalStorageDirectory(), list);
				}
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = list;
				mHandler.sendMessage(msg);
				Looper.myLooper().quit();
			}
		}).start();
	}

	private void findImages(File dir, ArrayList<String> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory() && !name.startsWith(".")) {
				findImages(file, list);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
					|| name.endsWith(".bmp")) {
				list.add(file.getAbsolutePath());
			}
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				paths = (ArrayList<String>) msg.obj;
				adapter.notifyDataSetChanged();
			}
		}
	};

	class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.img_file_list_item, null);
			}
			String path = paths.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.img_file_item_image);
			((TextView) convertView.findViewById(R.id.img_file_item_name)).setText(new File(path).getName());
			((CheckBox) convertView.findViewById(R.id.img_file_item_check)).setChecked(checked.contains(path));
			if (!path.equals(image.getTag())) {
				image.setTag(path);
				image.setImageBitmap(null);
				new Down_asyatastk(image, path).execute();
			}
			return convertView;
		}
	}

	/**
	 * 后台读出缩略图，行还显示这张图时才设上
	 */
	class Down_asyatastk extends AsyncTask<Void, Void, Bitmap> {
		private ImageView img_view;
		private String path;

		public Down_asyatastk(ImageView img, String path) {
			img_view = img;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 120);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (path.equals(img_view.getTag())) {
				img_view.setImageBitmap(result);
			}
		}
	}
}
