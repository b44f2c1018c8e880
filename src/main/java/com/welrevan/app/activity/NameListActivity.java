/*
 * Pages through a participant list for the activity given by the "aid" extra, fetching it from a
 * server and showing each person's nickname and phone number in a ListView. Each footer pull on
 * the PullToRefreshView starts another load. The run step sends aid, start and size as a GET
 * query, then posts the parsed page or a status code to the inherited handler. Successful pages
 * are appended to one shared list that the inner adapter renders.
 */
package com.welrevan.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevan.app.model.ActivityPeopleBean;
import com.welrevan.app.model.Model;
import com.welrevan.app.util.PostUtil;
import com.welrevan.app.widget.PullToRefreshView;

import java.util.ArrayList;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.zuiyoung.R;

public class NameListActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener {
	ListView name_list;
	PullToRefreshView namelist_pull;
	ImageButton namelist_back;
	String aid;
	/**
	 * start is the offset sent to the server and grows by the number of people each non-empty page
	 * returns, while size is the page length requested.
	 */
	int start = 0;
	int size = 10;
	/**
	 * The adapter holds this same list, so it shows every page loaded so far.
	 */
	ArrayList<ActivityPeopleBean> list = new ArrayList<ActivityPeopleBean>();
	NameListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.namelist);
		// The launching intent is expected to carry extras with an "aid" string.
		aid = getIntent().getExtras().getString("aid");
		initUI();
		startLoad();
	}

	public void initUI() {
		name_list = (ListView) findViewById(R.id.name_list);
		namelist_pull = (PullToRefreshView) findViewById(R.id.namelist_pull);
		namelist_back = (ImageButton) findViewById(R.id.namelist_back);
		namelist_pull.setOnFooterRefreshListener(this);
        findViewById(R.id.namelist_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NameListActivity.this.finish();
            }
        });
	}

	/**
	 * With start 0 and size 10 the query is "aid=<aid>&start=0&size=10". A null parse result sends
	 * 3, an empty page sends 4 and start is left unchanged.
	 */
	public void run() {
		String url = GetRealURL.getRealUrl(AppData.glob,
				81);
		String str = PostUtil.sendGetRequest(url, "aid=" + aid + "&start="
				+ start + "&size=" + size);
		ArrayList<ActivityPeopleBean> people = Model.getActivityPeople(str);
		if (people != null) {
			if (people.size() != 0) {
				// A page of 10 read from start 0 moves start to 10, so the next request continues
				// after these people.
				start += people.size();
				handler.obtainMessage(2, people).sendToTarget();
				return;
			}
			handler.sendEmptyMessage(4);
			return;
		}
		handler.sendEmptyMessage(3);
		return;
	}

	public void dataLoadSuccess(Object obj) {
		// Pages are appended, not replaced, so earlier rows stay visible.
		list.addAll((ArrayList<ActivityPeopleBean>) obj);
		// The adapter is created and attached on the first delivered page; later pages only
		// refresh it.
		if (adapter == null) {
			adapter = new NameListAdapter();
			adapter.setPeopleList(list);
			name_list.setAdapter(adapter);
		} else {
			adapter.setPeopleList(list);
			adapter.notifyDataSetChanged();
		}
		// Each outcome ends the footer refresh here and in the three methods below, so the user
		// can pull again.
		namelist_pull.onFooterRefreshComplete();
	}

	public void dataLoadNo(Object obj) {
		super.dataLoadNo(null);
		namelist_pull.onFooterRefreshComplete();
	}

	public void dataLoadFaile(Object obj) {
		super.dataLoadFaile(null);
		namelist_pull.onFooterRefreshComplete();
	}

	public void connectFaile(Object obj) {
		super.connectFaile(null);
		namelist_pull.onFooterRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		startLoad();
	}

	class NameListAdapter extends BaseAdapter {
		ArrayList<ActivityPeopleBean> peopleList;
		public ArrayList<ActivityPeopleBean> getPeopleList() {
			return peopleList;
		}

		public void setPeopleList(ArrayList<ActivityPeopleBean> peopleList) {
			this.peopleList = peopleList;
		}

		@Override
		public int getCount() {
			return peopleList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder is cached in the row's tag so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.namelist_item, null);
				holder.namelist_item_nickname = (TextView) convertView
						.findViewById(R.id.namelist_item_nickname);
				holder.namelist_item_nickname_tel = (TextView) convertView
						.findViewById(R.id.namelist_item_nickname_tel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.namelist_item_nickname.setText(peopleList.get(position)
					.getNickname());
			holder.namelist_item_nickname_tel.setText(peopleList.get(position)
					.getTel());
			return convertView;
		}

		class ViewHolder {
			TextView namelist_item_nickname;
			TextView namelist_item_nickname_tel;
		}
	}
}
