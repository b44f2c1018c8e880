package zqc.zju.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zqc.zju.SmilyParse;
import zqc.zju.imgutil.BitmapManager;
import zqc.zju.zuiyoung.R;

public class MessageAdapater extends BaseAdapter

{

    private ImageView msIcon;

    private TextView msText;

    private TextView msTime;

    private TextView msUser;

    private List<MessageInfo> msList;

    private LinearLayout unread_message_num;

    
    private LayoutInflater mInflater;
    public MessageAdapater()
    {

    }

    private ArrayList<String> stringarr;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    

    private Context mContext;
    
    
    
    private ACache   mCache;
    
    
    private HashMap<String, Bitmap> hashmap = new HashMap<String, Bitmap>();

    /**
     * 构造方法.
     * 
     * @param context
     * 
     * @param mData
     */
    public MessageAdapater(Context context, List<MessageInfo> mData)
    {

        // LayoutInflater是用来找layout文件夹下的xml布局文件，并且实例化;

        // 取得XML中定义的布局，并初始化

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        msList = mData;

        mContext = context;
        
        
        
        mCache = ACache.get(mContext);
        
        sp = new SmilyParse(mContext);
    }

    private SmilyParse sp;
    
    @Override
    public int getCount()

    {

        // 获取条目数

        return msList.size();
    }

    @Override
    public Object getItem(int position)

    {

        // 获取指定位置的条目

        return msList.get(position);

    }

    @Override
    public long getItemId(int position)

    {

        return position;

    }

    /**
     * 得到微薄ID
     * 
     * @param position
     *            获得当前序号
     * @return
     */
    public String getWeiBoID(int position)

    {

        MessageInfo temp = msList.get(position);

        return temp.getListId();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)

    {

        // 获取列表项中指定的View结构

        if (convertView == null)

        {

            // 获取列表项的实例

            convertView = mInflater.inflate(R.layout.message, null);

        }

        // 取得指定位置的消息实例

        MessageInfo ms = msList.get(position);

        // 头像，用户名，消息内容，发布时间，未读标记

        msIcon = (ImageView) convertView.findViewById(R.id.msimage_icon);

        msText = (TextView) convertView.findViewById(R.id.ms_content);
        
        msTime = (TextView) convertView.findViewById(R.id.ms_time);

        msUser = (TextView) convertView.findViewById(R.id.ms_uname);
        
        unread_message_num=(LinearLayout) convertView.findViewById(R.id.unread_message_num);
        
        if (ms != null)// 判断消息实例是否为空
        {

            convertView.setTag(ms.getListId());

            msUser.setText(ms.getMemberName());

            msUser.setTag(ms.getMemberName());

            String yy_time = GetDatetTime(ms.getTime()).trim()
                    .substring(0, GetDatetTime(ms.getTime()).length() - 3);

            msTime.setText(yy_time);

            msTime.setTag(ms.getMyIcon());

            if (ms.getLastMs() != null)

            {

            	CharSequence charSequence = sp.compileStringToDisply_all(edit_format(ms.getLastMs()));
                msText.setText(charSequence, TextView.BufferType.SPANNABLE);

                msText.setTag(ms.getMemberUid());


            }
         
            String icon_view;
            
            if (ms.getUserIcon() == null) 
            {
                
            	icon_view=ms.getMyIcon();
                
			}
            else
            {
            	icon_view=ms.getUserIcon();
            }
                
            
            
        	BitmapManager bm = new BitmapManager();
            
        	bm.loadBitmap(icon_view , msIcon, 6);
            
            msIcon.setTag(icon_view);

            
            if (ms.getNew().trim().equals("2")) {
            	
            	unread_message_num.setVisibility(View.VISIBLE);
            	
            }else
            {
            	unread_message_num.setVisibility(View.GONE);
            }

        }

        return convertView;

    }

    /**
     * 格式化评论的字符长度
     * 
     * @param text
     *            传入文本
     * @return
     */
    private String edit_format(String text)

    {
        String format_str;
        byte[] titleByte = text.getBytes();
        if (titleByte.length > 27) {
            if (text.length() > 11) {
                if (text.length() > 26) {

                    String title = text.substring(0, 26);

                    format_str=title + "...";

                } else {

                    String title = text.substring(0, 11);

                    format_str=title + "...";

                }

            }   
            else
            {
            format_str=text;
            }

        }else
        {
        format_str=text;
        }
        
        return format_str;
    }

    /**
     * 
     * 将数据库时间戳转化为时间
     * 
     * @param times
     *            时间戳（秒），String类型
     * @return
     */

    @SuppressLint("SimpleDateFormat")
    public String  GetDatetTime(String times)

    {

        Date fdate;

        String time;
       times+="000";
        fdate = new Date(Long.parseLong(times));

        SimpleDateFormat mDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        String s = mDateFormat.format(fdate);

        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd   HH:mm:ss");// 设置日期格式

        String tim = sDateFormat.format(new java.util.Date());

        time = s.substring(s.lastIndexOf(' ') + 1, s.length());

        String day = s.substring(s.lastIndexOf(' ') - 2, s.lastIndexOf(' '));

        String days = tim.substring(8, 10);

        boolean sameMonth = s.substring(0, 7).equals(tim.substring(0, 7));
        if (sameMonth && day.equals(days))// 判断日期是否相等

        {

            time = "今天" + time;

        } else

        {

            int jit = Integer.parseInt(day);

            int weibo = Integer.parseInt(days);

            if (sameMonth && jit < weibo)

            {

                int jt = weibo - jit;

                if (jt == 1) {

                    time = "昨天" + time;

                } else if (jt == 2) {

                    time = "前天" + time;

                } else {

                    time = s.substring(5, s.length());

                }

            } else {

                time = s.substring(5, s.length());
            }
        }
        return time;
    }

    /**
     * 判断网络是否链接
     * 
     * @return
     */

    public boolean isNetworkConnected(Context context)

    {

        if (context != null) {

            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mNetworkInfo != null) {

                return mNetworkInfo.isAvailable();

            }

        }

        return false;

    }

}
