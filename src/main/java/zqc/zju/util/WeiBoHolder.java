/*
 * Plain holder of public view references for one list row, with no logic of its own. The caller
 * looks up each view once, stores it here, and reuses the holder when the row is rebound, so every
 * field is null until the caller assigns it. The groups cover the poster's icon, name and text, an
 * optional original-post block, layout containers, fixed-size image slots, a comment line, and
 * action icons with their labels.
 */
package zqc.zju.util;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zqc.zju.widget.MyTextViewEx;

public class WeiBoHolder {

	public ImageView wbIcon;
	public TextView wbUser;
	public MyTextViewEx wbText;
	public ImageView wbImage;
	public TextView wbFrom;
	public TextView wbTime;
	public ImageView wbImg;
	public LinearLayout weibo_local_layout;
	public TextView weibo_local_text;
	public TextView weibo_local_text_on;
	public LinearLayout attach_list_layout;
	public LinearLayout lineryout;
	public MyTextViewEx wbOrign;
	public LinearLayout weibo_image_layout;
	public ImageView wbOrignImg;
	public LinearLayout liner_mian;
	public LinearLayout liner_mian_01;
	public LinearLayout liner_mian_02;
	public LinearLayout liner_mian_03;
	public RelativeLayout zan_pinglun_bj;
	/**
	 * Ten ImageView slots numbered 1 to 10; any slot the caller never assigns stays null.
	 */
	public ImageView user_sign1;
	public ImageView user_sign2;
	public ImageView user_sign3;
	public ImageView user_sign4;
	public ImageView user_sign5;
	public ImageView user_sign6;
	public ImageView user_sign7;
	public ImageView user_sign8;
	public ImageView user_sign9;
	public ImageView user_sign10;
	public ImageView user_levle;
	/**
	 * Nine numbered image slots, 01 to 09.
	 */
	public ImageView demo_image_01;
	public ImageView demo_image_02;
	public ImageView demo_image_03;
	public ImageView demo_image_04;
	public ImageView demo_image_05;
	public ImageView demo_image_06;
	public ImageView demo_image_07;
	public ImageView demo_image_08;
	public ImageView demo_image_09;

	/**
	 * Views for a single comment line: count text, image, name and time.
	 */
	public MyTextViewEx txt_pinglun_coung;
	public ImageView img_pingl;
	public TextView txt_pinglun_name;
	public TextView txt_pinglun_time;
	
	
	/**
	 * Three action icons, each paired with one of the text labels declared just below.
	 */
	public ImageView demo_image_pinglun;
	public ImageView demo_image_zhuanfa;
	public ImageView demo_image_zan;
	
	public ImageView weibo_delete_bt;
	public TextView demo_image_pinglun_text;
    public TextView demo_image_zhuanfa_text;
    public TextView demo_image_zan_text;
	
    public TextView wbzhuanfa;
    public TextView wbpinglun;
    
    public TextView postname;
}
