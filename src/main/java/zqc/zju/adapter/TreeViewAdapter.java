package zqc.zju.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级列表：每组一个标题（parent）和若干子项（childs）
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {

	public static class TreeNode {
		public String parent;
		public List<String> childs = new ArrayList<String>();
	}

	private Context context;
	/** 子项比组标题多缩进的距离 */
	private int paddingLeft;
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	public TreeViewAdapter(Context context, int paddingLeft) {
		this.context = context;
		this.paddingLeft = paddingLeft;
	}

	/**
	 * 返回本适配器正在使用的列表本身，调用者可直接往里加组
	 */
	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	/**
	 * 换用给出的列表（可以就是GetTreeNode返回的那个）
	 */
	public void UpdateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	public void RemoveAll() {
		treeNodes.clear();
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 组标题左边留出展开箭头的位置
		TextView textView = textView(convertView, 2 * paddingLeft);
		textView.setText(treeNodes.get(groupPosition).parent);
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView textView = textView(convertView, 3 * paddingLeft);
		textView.setText(treeNodes.get(groupPosition).childs.get(childPosition));
		return textView;
	}

	private TextView textView(View convertView, int left) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * context.getResources().getDisplayMetrics().density)));
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(left, 0, 0, 0);
		textView.setTextSize(16);
		textView.setTextColor(Color.BLACK);
		return textView;
	}
}
