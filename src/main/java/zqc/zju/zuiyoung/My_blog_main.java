/*
 * Shows two fragment pages in a ViewPager: the user's blog list and the page for writing a blog.
 * The pager adapter serves the fragment instances in tabs and the matching labels in titles, so
 * both arrays must keep the same length and order.
 */
package zqc.zju.zuiyoung;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

/**
 * 我的日志：两个页签，我的日志列表(My_blog_my)和写日志(My_Blog_Add)，左右滑动或点页签标题切换
 */
public class My_blog_main extends FragmentActivity {

	/**
	 * These instances are built once per activity. FragmentPagerAdapter only asks getItem for a
	 * page that the fragment manager does not already hold.
	 */
	private final Fragment tabs[] = { new My_blog_my(), new My_Blog_Add() };
	private final String titles[] = { "我的日志", "写日志" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_blog_main);
		ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return tabs[position];
			}

			@Override
			public int getCount() {
				return tabs.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}
}
