package zqc.zju.util;

/**
 * MyScrollView中的一项：图片地址、标题和访问数的文字
 */
public class DataModel {
	public String id;
	public String image;
	public String title;
	public String count;
}
