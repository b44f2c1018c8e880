/*
 * Shows the social feed screen as a fragment: a pull-to-refresh list of posts under a profile
 * header, with a rotating ad strip and check-in, skin and counter widgets in the header. Posts are
 * fetched on background threads. Each thread posts a Message to mUIHandler, which merges the
 * parsed WeiBoInfo list into the shared list field and tells the adapter and PullDownView that the
 * load is done. The page field is shared: the UI thread moves it, and workers read it when they
 * build the request. Header data comes from AsyncTasks whose onPostExecute fills the views. Two
 * broadcast receivers, registered in onActivityCreated and removed in onDestroyView, refresh the
 * profile and the unread-fan badge.
 */
package zqc.zju;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.imgutil.BitmapManager;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.Alert_more;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.ImageAdapter;
import zqc.zju.util.ImgUtil;
import zqc.zju.util.NetConnected;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;
import zqc.zju.util.WeiBoAdapater;
import zqc.zju.util.WeiBoInfo;
import zqc.zju.widget.CircleFlowIndicator;
import zqc.zju.widget.ViewFlow;
import zqc.zju.zuiyoung.EditInfo_signature;
import zqc.zju.zuiyoung.HuatiMainActivity;
import zqc.zju.zuiyoung.My_blog_main;
import zqc.zju.zuiyoung.My_gallery;
import zqc.zju.zuiyoung.R;

/**
 * The fragment is its own pull listener, its own list item listener and the click listener for
 * most header widgets, so a single onClick dispatches them all by view id.
 */
@SuppressLint("HandlerLeak")
public class WeiBoActivity extends Fragment implements PullDownView.OnPullDownListener, OnItemClickListener, OnClickListener {
    PullDownView lazyscrollvie;
    private PullDownView mPullDownView;
    private ListView listView;
    /**
     * Backing rows of the adapter. Only the UI-thread handler and the two feed switch methods
     * change it; worker threads build separate lists and hand them over in a Message.
     */
    private List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
    RotateAnimation rotateanimation;
    /**
     * User id sent as mid for the followed feed. It stays 0 until onActivityCreated parses the
     * global uid, and it is left at 0 when that uid is null or the text "null".
     */
    private int current_code = 0;
    private ImageButton txt_gengduo;
    private ImageButton txt_pinglun;
    private ImageButton txt_suosuo;
    private ImageButton txt_tidaowo;
    private ImageButton txt_huati;
    private TextView txt_name;
    private TextView txt_fensi;
    private TextView txt_guanzhu;
    private TextView txt_weibo;
    private TextView txt_shoucang;
    private TextView txt_uname;
    private TextView txt_location;
    private TextView fensi_cart_num;
    private ImageView img_sex;
    private ImageView imgviews;
    private ImageView img_head;
    private ImageView ImageBtn;
    private LinearLayout mian_caidan;
    private LinearLayout weibo_myname;
    private LinearLayout lin_me_main_focuscount;
    private LinearLayout lin_me_main_fanscount;
    private LinearLayout lin_me_main_weiboocount;
    private LinearLayout lin_me_main_shoucang;
    private LinearLayout lin_me_main_myblogAccount;
    private LinearLayout lin_me_main_myphotoAccount;
    private LinearLayout lin_me_main_privateMsg;
    private LinearLayout lin_me_main_miscroBar;
    private LinearLayout lin_me_main_todaynum;
    private LinearLayout lin_me_main_totalnum;
    private LinearLayout lin_me_main_right_bt;
    private LinearLayout lin_me_main_left_bt;
    private LinearLayout fensi_cart_num_bg;
    private ImageButton me_mian_skin;
    private ImageButton me_mian_imagecheckin;

    private ViewFlow viewFlow;
    private RelativeLayout ralyout_weibo;
    private ImageButton me_mian_imageopen;
    private ImageButton framelayout_close;
    private FrameLayout framelayout_guanggao;
    private int TitleTabHight;
    private ImageAdapter mImageAdapter;
    private WeiBoAdapater adapter = null;
    private ImageView imageview;
    /**
     * One-based page of the active feed. It is volatile because the UI thread changes it in
     * onRefresh, onMore and the handler, while worker threads read it when they build the request.
     */
    private volatile int page = 1;
    /**
     * Set by onMore and cleared only when a WHAT_DID_MORE message arrives, so only one load-more
     * request runs at a time. A failed request still posts its message, because both setWeiboList
     * variants return a list rather than null.
     */
    private boolean loadingMore = false;
    private TextView textview1;
    /**
     * Direction flag for animaes: true means the next call rotates from 0 to 90 degrees, false
     * means it rotates back.
     */
    private boolean IFSTATEAT = true;
    private boolean IFOPEN = true;
    private float manX = 0;
    private float manY = 0;

    /**
     * Message.what codes for mUIHandler. Code 10, which carries the ad list from loadGuangGaoData,
     * has no named constant.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static final int NULL = 3;
    private BitmapManager bm;
    private final String FILENAME = "zuiyingyonglogin";
    /**
     * Chooses the feed. True loads posts for current_code through loadData; false, the starting
     * value, loads the site-wide feed through loadDataquanbu. onRefresh and onMore follow
     * whichever value is currently set.
     */
    private boolean IFGUANZHU = false;
    private SharedPreferences share = null;
    private TextView me_main_myBlogcount;
    private TextView me_main_myphoto_count;
    private TextView me_main_privateMsg;
    private TextView me_main_softbar_count;
    private TextView me_main_todaynum_count;
    private TextView me_main_totalnum_count;
    private ImageView imageView1;
    private boolean IFSHOWCAIDAN = true;
    /**
     * Bitmaps made from a picked or captured skin photo, keyed by file path or "skin_photo". They
     * are kept here so that onDestroyView can recycle them.
     */
    private HashMap<String, Bitmap> btCache;
    private long exitTime = 0;
    private MyBroadcastReceiver2 br2;
    private MyBroadcastReceiver3 br3;
    private String TAG = "WeiBoActivity";
    private View headView;

    private View mFooterView;
    private View mFooterLoadingView;
    private TextView mFooterTextView;
    /**
     * Ad carousel bitmaps: five bundled images plus any that getImageGuangGao appends from
     * external storage. recycledImage frees all of them when the view is destroyed.
     */
    private ArrayList<Bitmap> mimages;

    /**
     * Last non-blank signature shown in the header. It is passed to the signature editor as its
     * starting content, and it stays empty if none was loaded.
     */
    private String zqxuanyan = "";
    /**
     * Application object captured in onActivityCreated. Background work falls back to it when
     * getActivity() returns null, which happens once the fragment is detached.
     */
    private AppData parentAppState;
    /**
     * Local copy of the global check-in state. It is true only after that state has been seen as
     * 2, meaning checked in, and it decides whether the check-in button posts a check-in or just
     * reports the counts.
     */
    private boolean ISCHECKIN = false;

    public final String FILENAME_S = "zuiyongSetting";
    private SharedPreferences share_s = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each time the fragment is created, welcome is set to 1 in the FILENAME preferences;
        // commit writes the value synchronously.
        share = getActivity().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor edit = share.edit();
        edit.putString("welcome", "1");
        edit.commit();
        bm = new BitmapManager();
        btCache = new HashMap();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired here. The list adapter is set only later, in onActivityCreated, so the
        // header and footer added below are attached before setAdapter, which ListView requires on
        // older platform versions.
        View paView = inflater.inflate(R.layout.weibo_main, container, false);
        mPullDownView = (PullDownView) paView.findViewById(R.id.weibo_lazylist);
        ralyout_weibo = (RelativeLayout) paView.findViewById(R.id.weib_mian_title_relayout);
        imgviews = (ImageView) paView.findViewById(R.id.weibo_mian_read);

        textview1 = (TextView) paView.findViewById(R.id.textView1);
        weibo_myname = (LinearLayout) paView.findViewById(R.id.weibo_myname);
        weibo_myname.setOnClickListener(this);

        imgviews.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IssueWeiboActivity.class);
                intent.putExtra("KEY", "1");
                // Request code 0 has no case in onActivityResult, so the editor's result only
                // reaches the default branch there.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        paView.findViewById(R.id.weibo_mian_imageopen).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host must be MainActivity; any other host makes this cast throw
                // ClassCastException.
                MainActivity parentActivity = (MainActivity) getActivity();
                parentActivity.showLeft();
            }
        });

        mPullDownView.setOnPullDownListener(this);
        listView = mPullDownView.getListView();

        listView.setSelector(R.color.kong);
        listView.setOnItemClickListener(this);
        listView.setDivider(this.getResources().getDrawable(R.color.main_bg));
        listView.setDividerHeight(15);

        // An out-of-memory error or an inflation failure is logged rather than thrown, so the list
        // is then built without the profile header.
        try {
            headView = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_weibo, null);
            listView.addHeaderView(headView);
        } catch (OutOfMemoryError error) {
            Log.e("jia.liu", "error in WeiBoActivity ", error);
        } catch (InflateException wx) {
            Log.e("jia.liu", "exception in WeiBoActivity ", wx);
        }

        // The carousel starts with five bundled images; readBitMap loads each resource as a
        // Bitmap, and the list is owned here until recycledImage frees it.
        mimages = new ArrayList<Bitmap>();
        mimages.add(AppData.readBitMap(getActivity(), R.drawable.ad_chuangke));
        mimages.add(AppData.readBitMap(getActivity(), R.drawable.ad2));
        mimages.add(AppData.readBitMap(getActivity(), R.drawable.ad4));
        mimages.add(AppData.readBitMap(getActivity(), R.drawable.ad5));
        mimages.add(AppData.readBitMap(getActivity(), R.drawable.ad6));

        framelayout_guanggao = (FrameLayout) paView.findViewById(R.id.framelayout_guanggao);
        framelayout_close = (ImageButton) paView.findViewById(R.id.framelayout_close);
        framelayout_close.setOnClickListener(this);
        viewFlow = (ViewFlow) paView.findViewById(R.id.viewflow);
        mImageAdapter = new ImageAdapter(getActivity(), mimages);
        viewFlow.setAdapter(mImageAdapter);
        viewFlow.setmSideBuffer(5); // 左右缓冲区的图片数目
        CircleFlowIndicator indic = (CircleFlowIndicator) paView.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        // The flow auto-advances every 4500 ms and starts at adapter position 5000. Clicks on it
        // reach onItemClick, which ignores them because the ad views have no txt_uname.
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(5000);

        viewFlow.startAutoFlowTimer(); // 启动自动播放

        viewFlow.setOnItemClickListener(this);

        /*
         * 通过设置是否显示广告标志位，来控制是否显示广告。
		 */
        if (AppData.glob.getGuanggao() == true) {
            framelayout_guanggao.setVisibility(View.VISIBLE);
        } else {
            framelayout_guanggao.setVisibility(View.GONE);
        }

        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.pulldown_footer, null);

        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
        // Tapping the footer shows its spinner and asks for the next page; onMore ignores the tap
        // if a load-more is already running.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFooterLoadingView.setVisibility(View.VISIBLE);
                onMore();
            }
        });

        // The footer is added before the adapter is set, for the same reason as the header.
        listView.addFooterView(mFooterView);

        // The title reflects IFGUANZHU, which keeps its value across view recreation because the
        // fragment instance survives.
        if (IFGUANZHU == true) {
            textview1.setText("好友动态");
        } else {
            textview1.setText("全站动态");
        }

        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops with the last row (the footer) visible, the next
                        // page is requested. Example: 20 posts plus 1 header and 1 footer give
                        // getCount() 22, so the trigger is last visible position 21.
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            onMore();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        initheader(headView);
        return paView;
    }

    /**
     * Runs on the looper of the thread that constructs the fragment, normally the main thread, so
     * workers hand their results here instead of touching views. Each of the three feed codes ends
     * by notifying PullDownView and calling showFooterView.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
                        if (!strings.isEmpty()) {
                            // The first load fills the list only while it is still empty. A
                            // first-load result that arrives after a refresh or load-more has
                            // already filled rows is therefore dropped instead of duplicated.
                            if (list.isEmpty()) {
                                list.addAll(strings);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    mPullDownView.notifyDidLoad();
                    showFooterView();
                    break;
                case WHAT_DID_REFRESH:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
                        if (!strings.isEmpty()) {
                            // An empty refresh keeps the current rows. Otherwise removeAll(list)
                            // on the list itself empties it before the new first page is copied
                            // in.
                            list.removeAll(list);
                            list.addAll(strings);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    mPullDownView.notifyDidRefresh();
                    showFooterView();
                    break;
                case WHAT_DID_MORE:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<WeiBoInfo> strings = (List<WeiBoInfo>) msg.obj;
                        if (!strings.isEmpty()) {
                            list.addAll(strings);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page rolls page back, so the next onMore asks for the same
                            // page again. Example: page 3 comes back empty, page is set to 2, and
                            // the next onMore requests page 3 again.
                            page = page - 1;
                            Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Cleared whether or not rows arrived, so that the next scroll or footer tap
                    // can run onMore.
                    loadingMore = false;
                    mPullDownView.notifyDidMore();
                    showFooterView();
                    break;
                case NULL:
                    // Shows the no-more toast without changing page or loadingMore and without
                    // calling showFooterView.
                    Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    mPullDownView.notifyDidMore();

                    break;
                case 10:
                    // Ad list from loadGuangGaoData. Each imgurl is downloaded and saved in order
                    // as test1.jpg, test2.jpg and so on. A failure on one image is caught, so the
                    // rest are still tried. After that, the saved files are appended to mimages.
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String, String>> strings = (ArrayList<HashMap<String, String>>) msg.obj;

                        for (int i = 0; i < strings.size(); i++) {
                            Log.i("jia.liu", strings.get(i).get("imgurl"));
                            try {
                                saveImageGuangGao(BitmapManager.getNetBitmap(strings.get(i).get("imgurl")), i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        getImageGuangGao();
                        Log.i("jia.liu", "" + mimages.size());
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("jia.liu", "weiboactivity onActivityCreated");
        // The adapter shares the list field, so every change the handler makes shows up after
        // notifyDataSetChanged.
        adapter = new WeiBoAdapater(getActivity(), list);
        listView.setAdapter(adapter);
        // 载入数据

        if (current_code <= 0 && (AppData.glob.getUid() != null) && !(AppData.glob.getUid().equals("null"))) {
            current_code = Integer.parseInt(AppData.glob.getUid());
        }

        mPullDownView.enableAutoFetchMore(true, 1);
        // The first load starts only when HttpTest passes; otherwise the list stays empty until a
        // pull refresh or a feed switch.
        if (!NetConnected.HttpTest(getActivity())) {
            Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
        } else {
            if (IFGUANZHU == true) {
                loadData(current_code, WHAT_DID_LOAD_DATA);
            } else {
                loadDataquanbu(WHAT_DID_LOAD_DATA);
            }
        }
        // Stored before the AsyncTasks below start, so their fallback for a detached fragment is
        // already in place.
        parentAppState = (AppData) getActivity().getApplicationContext();

        registeBroadcast2();
        registeBroadcast3();

        // Profile header and visit counters load in parallel with the feed; each task fills its
        // own views in onPostExecute.
        new getdataTysk().execute();

        new getdataNumTysk().execute();

        // Sets the check-in icon from the global state, or queries the server when that state is
        // still unknown (0).
        updateCheckinStatus();
    }

    @Override
    public void onResume() {
        // Only warns about connectivity; nothing is reloaded on resume.
        if (!NetConnected.HttpTest(getActivity())) {
            Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }

    /**
     * 加入底部更多按钮
     */
    private void showFooterView() {
        // The footer is re-added only when there is none and the rows overflow the screen. After
        // adding it, the current adapter is applied again.
        if (listView.getFooterViewsCount() == 0 && isFillScreenItem()) {
            listView.addFooterView(mFooterView);
            listView.setAdapter(listView.getAdapter());
        }
    }

    private boolean isFillScreenItem() {
        // Example: first visible 0, last visible 9, 1 footer gives 9 visible rows (0 to 8); with
        // getCount() 25 that is 24 real rows, so the list overflows and true is returned.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePostion = listView.getLastVisiblePosition() - listView.getFooterViewsCount();
        int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
        int totalItemCount = listView.getCount() - listView.getFooterViewsCount();
        return visibleItemCount < totalItemCount;
    }

    /**
     * 这是让图片旋转
     */
    public void animaes(View view) {
        // Rotates about the view's center; for a 100 by 40 view the pivot is (50, 20).
        float FloatX = view.getWidth() / 2.0F;
        float FloatY = view.getHeight() / 2.0F;
        if (IFSTATEAT == true) {
            rotateanimation = new RotateAnimation(0, 90, FloatX, FloatY);
            IFSTATEAT = false;
        } else {
            rotateanimation = new RotateAnimation(90, 0, FloatX, FloatY);
            IFSTATEAT = true;
        }
        rotateanimation.setDuration(300); // 设置动画时长
        // setFillAfter keeps the view at 90 degrees after the first call; the second call brings
        // it back from 90 to 0.
        rotateanimation.setFillAfter(true); // 设置保持动画最后的状态
        view.startAnimation(rotateanimation);
    }

    /**
     * Each call starts a new thread. The worker reads page when it builds the request, not when
     * loadData is called, and its message reaches the handler even if a later request finished
     * first.
     */
    private void loadData(final int code, final int what) {
        new Thread(new Runnable() {
            public void run() {
                List<WeiBoInfo> list = setWeiboList(code);
                Message msg = mUIHandler.obtainMessage(what);
                msg.obj = list;
                msg.sendToTarget();
            }
        }).start();
    }

    private void loadDataquanbu(final int what) {
        new Thread(new Runnable() {
            public void run() {
                List<WeiBoInfo> list = setWeiboList();
                Message msg = mUIHandler.obtainMessage(what);
                msg.obj = list;
                msg.sendToTarget();
            }

        }).start();
    }

    /**
     * Posts mid and page to endpoint 14 from GetRealURL; for example code 42 and page 2 give
     * "&mid=42&page=2". Any exception or error is printed and null is returned, which
     * setWeiboList(int) turns into an empty list.
     */
    private String getRequestData(int code) {
        String allData = null;

        try {
            AppData appState = (AppData) getActivity().getApplicationContext();
            String urlstr = GetRealURL.getRealUrl(appState, 14);
            String mid = appState.getUid();
            String param = "&mid=" + code + "&page=" + page;
            allData = PostUtil.sendPost(urlstr, param);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
        return allData;
    }

    /**
     * Site-wide request, 20 posts per page; for page 3 the parameters are
     * "&since_id=0&max_id=0&count=20&page=3". On failure it returns null.
     */
    private String getRequestData() {
        try {
            AppData appState = (AppData) getActivity().getApplicationContext();
            String urlstr = GetRealURL.getRealUrl(appState, 22);
            String mid = appState.getUid();
            String param = "&since_id=0&max_id=0&count=20&page=" + page;
            Log.i("jia.liu", urlstr + param);
            return PostUtil.sendPost(urlstr, param);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }

        return null;
    }

    /**
     * 给weibolist解析
     */
    public List<WeiBoInfo> setWeiboList() {
        String allData = null;
        allData = getRequestData();
        List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
        try {
            if (StringUtils.isNotBlank(allData) && allData.trim().substring(0, 1).equals("[")) {
                JSONArray json = new JSONArray(allData.toString());
                for (int i = 0; i <= json.length() - 1; i++) {
                    JSONObject item = json.getJSONObject(i);
                    WeiBoInfo weibo = WeiBoInfo.setWeiBoInfoAll(item);
                    list.add(weibo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike the site-wide version, there is no leading "[" check. Any exception, including a body
     * that is not an array, is caught, and the posts parsed so far are returned.
     */
    public List<WeiBoInfo> setWeiboList(int code) {
        String allData = null;
        allData = getRequestData(code);
        List<WeiBoInfo> list = new ArrayList<WeiBoInfo>();
        try {
            if (StringUtils.isNotBlank(allData)) {
                JSONArray json = new JSONArray(allData.toString());
                for (int i = 0; i <= json.length() - 1; i++) {
                    JSONObject item = json.getJSONObject(i);
                    WeiBoInfo weibo = WeiBoInfo.setWeiBoInfoAll(item);
                    list.add(weibo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Posts the uid to endpoint 191 and collects user_group_icon_url from each entry of the object
     * stored under that uid. A body shorter than 20 characters returns null. Other failures, or a
     * missing uid key, return the icons gathered so far, which may be none.
     */
    private ArrayList<String> getUserSignIcon(String mmuid) {
        ArrayList<String> icon_array = new ArrayList<String>();
        try {
            AppData appState = (AppData) getActivity().getApplicationContext();
            String url = GetRealURL.getRealUrl(appState, 191);
            String param = "&uid=" + mmuid;

            String allData = PostUtil.sendPost(url, param);
            if (StringUtils.isNotBlank(allData)) {
                if (allData.length() < 20) {
                    return null;
                } else {
                    JSONObject obj = new JSONObject(allData);
                    if (obj.has(mmuid)) {
                        JSONObject signs = obj.getJSONObject(mmuid);
                        Iterator iterator = signs.keys();

                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONObject sign = signs.getJSONObject(key);

                            if (sign.has("user_group_icon_url")) {
                                icon_array.add(sign.getString("user_group_icon_url"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("jia.liu", "WeiboActivity getUserSignIcon has exception ", e);
        } catch (Error er) {
            Log.e("jia.liu", "WeiboActivity getUserSignIcon has error ", er);
        }
        return icon_array;
    }

    /**
     * Posts the uid to endpoint 192 and reads "level". A body shorter than 20 characters, a
     * missing field or any failure gives 0.
     */
    private int getUserLevleString(String mmuid) {
        int userlevle = 0;

        try {
            AppData appState = (AppData) getActivity().getApplicationContext();
            String url = GetRealURL.getRealUrl(appState, 192);
            String param = "&uid=" + mmuid;

            String allData = PostUtil.sendPost(url, param);
            if (StringUtils.isNotBlank(allData)) {
                if (allData.length() < 20) {
                    return 0;
                } else {
                    JSONObject item = new JSONObject(allData);
                    if (item.has("level")) {
                        userlevle = item.getInt("level");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("jia.liu", "WeiboActivity getUserLeverIcon has exception ", e);
        } catch (Error er) {
            Log.e("jia.liu", "WeiboActivity getUserLeverIcon has error ", er);
        }
        return userlevle;  //返回等级
    }

    /**
     * 全部和好友
     */
    private void AllOfWeibo() {
        // The flag is set before the network check, so even when offline, the next refresh and
        // load-more use the site-wide feed.
        IFGUANZHU = false;
        if (!NetConnected.HttpTest(getActivity())) {
            Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
        } else {
            // Page reset and list cleared before the request, so the WHAT_DID_REFRESH result lands
            // in an empty list; an empty result leaves the list empty.
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            loadDataquanbu(WHAT_DID_REFRESH);
        }
    }

    /**
     * Followed feed for current_code. The page is reset, the list is cleared, and it is filled on a
     * non-empty result.
     */
    private void ConcernOfWeibo() {
        // As in AllOfWeibo, the flag changes even when the connectivity check fails.
        IFGUANZHU = true;
        if (!NetConnected.HttpTest(getActivity())) {
            Toast.makeText(getActivity(), "网络连接有误。请检查网络", Toast.LENGTH_LONG).show();
        } else {
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            loadData(current_code, WHAT_DID_REFRESH);
        }
    }

    /**
     * 处理各个控件的点击事件
     */
    @Override
    public void onClick(View v) {
        // Cases that open a screen return; the ad close and feed menu cases break. Registered ids
        // with no case here, such as the count TextViews, me_mian_imageopen and
        // lin_me_main_miscroBar, do nothing.
        switch (v.getId()) {


            case R.id.me_mian_imagecheckin:
                // If already checked in, the cached counts are shown. Otherwise
                // setCheckinStatusTask posts the check-in, and its onPostExecute updates the icon
                // and the counts.
                if (ISCHECKIN == true) {
                    updateCheckinStatus();
                    Toast.makeText(getActivity(),
                            "您已签到,连续签到" + AppData.glob.getCheckinDays() + "次," + "累计签到" + AppData.glob.getCheckinTotalDays() + "次",
                            Toast.LENGTH_LONG).show();
                } else {
                    new setCheckinStatusTask().execute();
                }
                return;

            case R.id.me_mian_skin:
                Intent mint = new Intent(getActivity(), ChangeSkin.class);
                startActivityForResult(mint, 17);
                return;

            case R.id.me_main_head:
                Intent edit2 = new Intent(getActivity(), Myinfo.class);
                startActivity(edit2);
                return;

            case R.id.lin_me_main_left_bt:
            case R.id.left_bt:
                // The header has two pages of entries. This shows the first page (posts, fans,
                // following, favorites, blog) and the button to the second; the right-button case
                // below does the opposite.
                lin_me_main_weiboocount.setVisibility(View.VISIBLE);
                lin_me_main_fanscount.setVisibility(View.VISIBLE);
                lin_me_main_focuscount.setVisibility(View.VISIBLE);
                lin_me_main_shoucang.setVisibility(View.VISIBLE);
                lin_me_main_myblogAccount.setVisibility(View.VISIBLE);
                lin_me_main_myphotoAccount.setVisibility(View.GONE);
                lin_me_main_privateMsg.setVisibility(View.GONE);
                lin_me_main_miscroBar.setVisibility(View.GONE);
                lin_me_main_totalnum.setVisibility(View.GONE);
                lin_me_main_todaynum.setVisibility(View.GONE);
                lin_me_main_left_bt.setVisibility(View.GONE);
                lin_me_main_right_bt.setVisibility(View.VISIBLE);
                return;

            case R.id.lin_me_main_weiboocount:
                Intent myweibo = new Intent(getActivity(), My_weiboactivity.class);
                startActivity(myweibo);
                return;

            case R.id.lin_me_main_focuscount:
                Intent focus = new Intent(getActivity(), MyFends_Activity.class);
                focus.putExtra("from", "myfocus");
                startActivity(focus);
                return;

            case R.id.lin_me_main_fanscount:
                // 我的粉丝
                Intent fans = new Intent(getActivity(), MyFends_Activity.class);
                fans.putExtra("from", "myfans");
                startActivity(fans);
                // 重置未读粉丝数为0
                resetUserCount("new_folower_count");
                // The badge is hidden at once. resetUserCount also broadcasts a reset, which
                // MyBroadcastReceiver3 uses to hide the same badge.
                fensi_cart_num_bg.setVisibility(View.GONE);
                return;

            case R.id.lin_me_main_shoucang:
                Intent favo = new Intent(getActivity(), My_shoucang_activity.class);
                startActivity(favo);
                return;

            case R.id.lin_me_main_myblogAccount:
                Intent blogintent = new Intent(getActivity(), My_blog_main.class);
                startActivity(blogintent);
                return;

            case R.id.lin_me_main_right_bt:
            case R.id.right_bt:
                lin_me_main_weiboocount.setVisibility(View.GONE);
                lin_me_main_fanscount.setVisibility(View.GONE);
                lin_me_main_focuscount.setVisibility(View.GONE);
                lin_me_main_shoucang.setVisibility(View.GONE);
                lin_me_main_myblogAccount.setVisibility(View.GONE);
                lin_me_main_myphotoAccount.setVisibility(View.VISIBLE);
                lin_me_main_privateMsg.setVisibility(View.VISIBLE);
                lin_me_main_miscroBar.setVisibility(View.VISIBLE);
                lin_me_main_totalnum.setVisibility(View.VISIBLE);
                lin_me_main_todaynum.setVisibility(View.VISIBLE);
                lin_me_main_left_bt.setVisibility(View.VISIBLE);
                lin_me_main_right_bt.setVisibility(View.GONE);
                return;

            case R.id.lin_me_main_myphotoAccount:
                Intent galleryintent = new Intent(getActivity(), My_gallery.class);
                startActivity(galleryintent);
                return;

            case R.id.lin_me_main_privateMsg:
                // 我的消息
                Intent intent1 = new Intent(this.getActivity(), MessageContacts.class);
                startActivity(intent1);
                return;
            case R.id.lin_me_main_todaynum:
                Intent huati = new Intent(getActivity(), HuatiMainActivity.class);
                startActivity(huati);
                return;
            case R.id.lin_me_main_totalnum:
                //访问历史
                Intent today_num = new Intent(getActivity(), CurrentVisitActivity.class);
                startActivity(today_num);
                return;
            case R.id.framelayout_close:
                framelayout_guanggao.setVisibility(View.GONE);
                // The flag is cleared globally, so onCreateView keeps the ad hidden for the rest
                // of the session.
                AppData.glob.setGuanggao(false);
                break;

            case R.id.weibo_myname:
                // The height of the host's title tab is read when the menu opens and passed to
                // Alert_more with the current feed flag. The callback switches feed and title on
                // "guanzhu" or "quanzhan"; any other string changes nothing.
                TitleTabHight = this.getActivity().findViewById(R.id.title_tab_weibo).getHeight();
                Alert_more alert = new Alert_more(getActivity(), TitleTabHight, IFGUANZHU,
                        new Alert_more.PriorityListener() {
                            @Override
                            public void refreshPriorityUI(String getstring) {
                                Log.d(TAG, "Choose the item is " + getstring);

                                if (getstring.equals("guanzhu")) {
                                    ConcernOfWeibo();
                                    textview1.setText("好友动态");
                                }

                                if (getstring.equals("quanzhan")) {
                                    AllOfWeibo();
                                    textview1.setText("全站动态");
                                }
                            }
                        });
                alert.setOwnerActivity(getActivity());
                alert.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a post row has txt_uname (the header, the footer and the ads have none). Its tag is
        // passed on as the uid, as text.
        TextView txt = (TextView) view.findViewById(R.id.txt_uname);
        if (txt == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), WeiboParticularActivity.class);
        // Concatenating with "" turns a null tag into the text "null" instead of throwing.
        intent.putExtra("uids", txt.getTag() + "");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        Log.d("jia.liu", "=======click here !!!!!!!!!!");
    }

    public void ShowToast(String sr) {
        Toast.makeText(getActivity(), sr, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 with the current feed; loadingMore is not touched, so a load-more
        // that is still running keeps blocking further onMore calls.
        page = 1;
        if (IFGUANZHU == true) {
            loadData(current_code, WHAT_DID_REFRESH);
        } else {
            loadDataquanbu(WHAT_DID_REFRESH);
        }
    }

    public void onFresh() {
    }

    @Override
    public void onMore() {
        // Page is advanced before the worker starts, because the worker reads the field when it
        // builds its request. The handler rolls it back if that page is empty.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        page += 1;
        if (IFGUANZHU == true) {
            loadData(current_code, WHAT_DID_MORE);
        } else {
            loadDataquanbu(WHAT_DID_MORE);
        }
    }

    private void initheader(View pView) {
        share_s = getActivity().getSharedPreferences(FILENAME_S, Context.MODE_PRIVATE);
        // Skin number stored as text, defaulting to "1"; setMeBackgroud below must run after
        // imageView1 has been found.
        String me_bg = share_s.getString("mebackgroud", "1");

        txt_name = (TextView) pView.findViewById(R.id.me_main_uname);
        txt_fensi = (TextView) pView.findViewById(R.id.me_main_fanscount);
        txt_guanzhu = (TextView) pView.findViewById(R.id.me_main_focuscount);
        txt_weibo = (TextView) pView.findViewById(R.id.me_main_weiboocount);
        txt_shoucang = (TextView) pView.findViewById(R.id.me_main_shoucang);
        txt_name = (TextView) pView.findViewById(R.id.me_main_uname);
        txt_location = (TextView) pView.findViewById(R.id.me_main_location);

        img_sex = (ImageView) pView.findViewById(R.id.me_main_sex);

        img_head = (ImageView) pView.findViewById(R.id.me_main_head);

        fensi_cart_num_bg = (LinearLayout) pView.findViewById(R.id.fensi_cart_num_bg);
        fensi_cart_num = (TextView) pView.findViewById(R.id.fensi_cart_num);

        me_main_myBlogcount = (TextView) pView.findViewById(R.id.me_main_myBlogcount);
        me_main_myphoto_count = (TextView) pView.findViewById(R.id.me_main_myphoto_count);
        me_main_privateMsg = (TextView) pView.findViewById(R.id.me_main_privateMsg);
        me_main_softbar_count = (TextView) pView.findViewById(R.id.me_main_softbar_count);

        imageView1 = (ImageView) pView.findViewById(R.id.imageView1);

        setMeBackgroud(me_bg);

        me_mian_skin = (ImageButton) pView.findViewById(R.id.me_mian_skin);
        me_mian_skin.setOnClickListener(this);

        lin_me_main_right_bt = (LinearLayout) pView.findViewById(R.id.lin_me_main_right_bt);
        lin_me_main_right_bt.setOnClickListener(this);
        lin_me_main_left_bt = (LinearLayout) pView.findViewById(R.id.lin_me_main_left_bt);
        lin_me_main_left_bt.setOnClickListener(this);

        txt_fensi.setOnClickListener(this);
        txt_weibo.setOnClickListener(this);
        txt_guanzhu.setOnClickListener(this);
        txt_shoucang.setOnClickListener(this);
        img_head.setOnClickListener(this);
        me_mian_imageopen = (ImageButton) pView.findViewById(R.id.me_mian_imageopen);
        me_mian_imagecheckin = (ImageButton) pView.findViewById(R.id.me_mian_imagecheckin);

        me_mian_imageopen.setOnClickListener(this);
        me_mian_imagecheckin.setOnClickListener(this);

        lin_me_main_fanscount = (LinearLayout) pView.findViewById(R.id.lin_me_main_fanscount);
        lin_me_main_fanscount.setOnClickListener(this);
        lin_me_main_focuscount = (LinearLayout) pView.findViewById(R.id.lin_me_main_focuscount);
        lin_me_main_focuscount.setOnClickListener(this);
        lin_me_main_weiboocount = (LinearLayout) pView.findViewById(R.id.lin_me_main_weiboocount);
        lin_me_main_weiboocount.setOnClickListener(this);
        lin_me_main_shoucang = (LinearLayout) pView.findViewById(R.id.lin_me_main_shoucang);
        lin_me_main_shoucang.setOnClickListener(this);
        lin_me_main_myblogAccount = (LinearLayout) pView.findViewById(R.id.lin_me_main_myblogAccount);
        lin_me_main_myblogAccount.setOnClickListener(this);
        lin_me_main_myphotoAccount = (LinearLayout) pView.findViewById(R.id.lin_me_main_myphotoAccount);
        lin_me_main_myphotoAccount.setOnClickListener(this);
        lin_me_main_privateMsg = (LinearLayout) pView.findViewById(R.id.lin_me_main_privateMsg);
        lin_me_main_privateMsg.setOnClickListener(this);
        lin_me_main_miscroBar = (LinearLayout) pView.findViewById(R.id.lin_me_main_miscroBar);
        lin_me_main_miscroBar.setOnClickListener(this);

        lin_me_main_todaynum = (LinearLayout) pView.findViewById(R.id.lin_me_main_todaynum);
        lin_me_main_todaynum.setOnClickListener(this);
        lin_me_main_totalnum = (LinearLayout) pView.findViewById(R.id.lin_me_main_totalnum);
        lin_me_main_totalnum.setOnClickListener(this);
        me_main_totalnum_count = (TextView) pView.findViewById(R.id.me_main_totalnum_count);
        me_main_todaynum_count = (TextView) pView.findViewById(R.id.me_main_todaynum_count);

        pView.findViewById(R.id.right_bt).setOnClickListener(this);
        pView.findViewById(R.id.left_bt).setOnClickListener(this);

        // Opens the signature editor pre-filled with the current signature, using request code 0.
        txt_location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditInfo_signature.class);
                intent.putExtra("content", zqxuanyan);
                startActivityForResult(intent, 0);
            }
        });
    }

    private void setMeBackgroud(String me_bg) {
        // A stored value that is not a number makes parseInt throw NumberFormatException. Numbers
        // 1 to 14 pick a skin, and any other number, for example 15, falls back to skin1.
        int tag_bg = Integer.parseInt(me_bg.trim());
        switch (tag_bg) {
            case 1:
                imageView1.setImageResource(R.drawable.skin1);
                break;

            case 2:
                imageView1.setImageResource(R.drawable.skin2);
                break;

            case 3:
                imageView1.setImageResource(R.drawable.skin3);
                break;

            case 4:
                imageView1.setImageResource(R.drawable.skin4);
                break;

            case 5:
                imageView1.setImageResource(R.drawable.skin5);
                break;

            case 6:
                imageView1.setImageResource(R.drawable.skin6);
                break;
            case 7:
                imageView1.setImageResource(R.drawable.skin7);
                break;
            case 8:
                imageView1.setImageResource(R.drawable.skin8);
                break;
            case 9:
                imageView1.setImageResource(R.drawable.skin9);
                break;
            case 10:
                imageView1.setImageResource(R.drawable.skin10);
                break;
            case 11:
                imageView1.setImageResource(R.drawable.skin11);
                break;
            case 12:
                imageView1.setImageResource(R.drawable.skin12);
                break;
            case 13:
                imageView1.setImageResource(R.drawable.skin13);
                break;
            case 14:
                imageView1.setImageResource(R.drawable.skin14);
                break;
            default:
                imageView1.setImageResource(R.drawable.skin1);
                break;
        }
    }

    /**
     * 更新签到状态
     */
    private void updateCheckinStatus() {
        //全局签到状态：1为未签到，2为已签到，0为未知，需要向服务器查询
        if (AppData.glob != null) {
            if (AppData.glob.getCheckin() == 1) {
                ISCHECKIN = false;
                me_mian_imagecheckin.setBackgroundResource(R.drawable.checkin2x);
            } else if (AppData.glob.getCheckin() == 2) {
                ISCHECKIN = true;
                me_mian_imagecheckin.setBackgroundResource(R.drawable.checkin_selected2x);

            } else if (AppData.glob.getCheckin() == 0) {
                // State 0 starts getCheckinStatusTask. Its onPostExecute stores 1 or 2 and calls
                // this method again, so the icon is set on that second pass. If the request fails,
                // the state stays 0 and the icon is left as it was.
                new getCheckinStatusTask().execute();
            }
        }
    }

    /**
     * 查看我是否签到
     */
    private class getCheckinStatusTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                ArrayList<String> data = new ArrayList<String>();
                AppData appData;
                if (getActivity() != null) {
                    appData = ((AppData) getActivity().getApplicationContext());
                } else {
                    appData = parentAppState;
                }
                String urlString2 = GetRealURL.getRealUrl(appData, 84);

                String mid = appData.getUid();
                String midString = "&mid=" + mid + "&user_id=" + mid;

                String checkStatus = PostUtil.sendPost(urlString2, midString);

                try {
                    JSONObject json2 = new JSONObject(checkStatus.toString());
                    //连续签到
                    if (json2.has("con_num")) {
                        map.put("days", json2.getString("con_num"));
                    }
                    //累计签到
                    if (json2.has("total_num")) {
                        map.put("totalDays", json2.getString("total_num"));
                    }
                    // getBoolean throws JSONException when ischeck is missing, so such a response
                    // returns null rather than a partial map.
                    if (json2.getBoolean("ischeck")) {//签到
                        map.put("ischeck", "1");
                    } else {
                        map.put("ischeck", "0");
                    }
                    return map;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException er) {
                er.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> maps) {
            if (maps != null) {
                // Stores 2 (checked in) or 1 (not checked in) globally. The day counts may be
                // stored as null when the response lacked them.
                if (maps.get("ischeck").equals("1")) {
                    ISCHECKIN = true;
                    AppData.glob.setCheckin(2);

                } else {
                    ISCHECKIN = false;
                    AppData.glob.setCheckin(1);
                }
                AppData.glob.setCheckinDays(maps.get("days"));
                AppData.glob.setCheckinTotalDays(maps.get("totalDays"));

                updateCheckinStatus();
            }
        }
    }

    /*
     * 修改用户的皮肤
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 17 is the skin picker. Result codes 1 to 14 set a bundled skin and persist its
        // number. Codes 100 and 101 show a picked or captured photo without persisting it, so the
        // next setMeBackgroud shows the stored skin again.
        switch (requestCode) {
            case 17:
                Editor editor = share_s.edit();
                if (resultCode == 1) {// 皮肤1
                    imageView1.setImageResource(R.drawable.skin1);
                    editor.putString("mebackgroud", "1");
                    editor.commit();
                }
                if (resultCode == 2) {// 皮肤2
                    imageView1.setImageResource(R.drawable.skin2);
                    editor.putString("mebackgroud", "2");
                    editor.commit();
                }

                if (resultCode == 3) {// 皮肤3
                    imageView1.setImageResource(R.drawable.skin3);
                    editor.putString("mebackgroud", "3");
                    editor.commit();
                }
                if (resultCode == 4) {// 皮肤4
                    imageView1.setImageResource(R.drawable.skin4);
                    editor.putString("mebackgroud", "4");
                    editor.commit();
                }
                if (resultCode == 5) {// 皮肤5
                    imageView1.setImageResource(R.drawable.skin5);
                    editor.putString("mebackgroud", "5");
                    editor.commit();
                }
                if (resultCode == 6) {// 皮肤6
                    imageView1.setImageResource(R.drawable.skin6);
                    editor.putString("mebackgroud", "6");
                    editor.commit();
                }
                if (resultCode == 7) {// 皮肤7
                    imageView1.setImageResource(R.drawable.skin7);
                    editor.putString("mebackgroud", "7");
                    editor.commit();
                }
                if (resultCode == 8) {// 皮肤8
                    imageView1.setImageResource(R.drawable.skin8);
                    editor.putString("mebackgroud", "8");
                    editor.commit();
                }
                if (resultCode == 9) {// 皮肤9
                    imageView1.setImageResource(R.drawable.skin9);
                    editor.putString("mebackgroud", "9");
                    editor.commit();
                }
                if (resultCode == 10) {// 皮肤10
                    imageView1.setImageResource(R.drawable.skin10);
                    editor.putString("mebackgroud", "10");
                    editor.commit();
                }
                if (resultCode == 11) {// 皮肤11
                    imageView1.setImageResource(R.drawable.skin11);
                    editor.putString("mebackgroud", "11");
                    editor.commit();
                }
                if (resultCode == 12) {// 皮肤12
                    imageView1.setImageResource(R.drawable.skin12);
                    editor.putString("mebackgroud", "12");
                    editor.commit();
                }
                if (resultCode == 13) {// 皮肤13
                    imageView1.setImageResource(R.drawable.skin13);
                    editor.putString("mebackgroud", "13");
                    editor.commit();
                }
                if (resultCode == 14) {// 皮肤14
                    imageView1.setImageResource(R.drawable.skin14);
                    editor.putString("mebackgroud", "14");
                    editor.commit();
                }

                if (resultCode == 100) {
                    // The "files" extra must hold a list of paths; only the first path is used,
                    // and only when it ends in jpg or png.
                    ArrayList<String> imgdata = (ArrayList<String>) data.getExtras().get("files");
                    if (imgdata != null) {
                        String path = imgdata.get(0);
                        File file = new File(path);
                        if (path.endsWith("jpg") || path.endsWith("png")) {
                            try {
                                // skin1 is decoded only to read its size, and is recycled straight
                                // away; the picked photo is then loaded at that width and height.
                                Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.skin1);
                                int height = bit.getHeight();
                                int width = bit.getWidth();
                                if (bit != null && !bit.isRecycled()) {
                                    bit.recycle();
                                }

                                ImgUtil imgutil = new ImgUtil(getActivity());
                                Bitmap bitmap = imgutil.getPathBitmap(Uri.fromFile(new File(path)), width, height);
                                imageView1.setImageBitmap(bitmap);
                                // Cached so that onDestroyView recycles this bitmap.
                                btCache.put(path, bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (resultCode == 101) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    int w = photo.getWidth();
                    int h = photo.getHeight();

                    // The target is 320 by 240 for landscape or square shots and 240 by 320 when
                    // the height is greater. Example: a 160 by 120 photo gets scale 2.0 by 2.0 and
                    // becomes 320 by 240, and the aspect ratio is not preserved.
                    int neww = 320, newh = 240;
                    if (h > w) {
                        neww = 240;
                        newh = 320;
                    }
                    float scaleWidth = (float) neww / w;
                    float scaleHeight = (float) newh / h;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, w, h, matrix, true);
                    btCache.put("skin_photo", resizedBitmap);
                    imageView1.setImageBitmap(resizedBitmap);
                }

                break;

            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class getdataTysk extends AsyncTask<String, Void, HashMap<String, Object>> {
        /**
         * Loads the user's profile from endpoint 21. A JSON error stops the parse partway, so the
         * map can be partial or empty; onPostExecute relies on the keys being present.
         */
        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            try {
                AppData appData;
                if (getActivity() != null) {
                    appData = ((AppData) getActivity().getApplicationContext());
                } else {
                    appData = parentAppState;
                }
                String urlstr = GetRealURL.getRealUrl(appData, 21);
                String mid = appData.getUid();
                String param = "&mid=" + mid + "&user_id=" + mid;

                String gdata = PostUtil.sendPost(urlstr, param);
                if (StringUtils.isNotBlank(gdata)) {
                    try {
                        JSONObject json1 = new JSONObject(gdata.toString());
                        JSONObject json2 = json1.getJSONObject("count_info");
                        map.put("sex", json1.getString("sex"));
                        map.put("location", json1.getString("location"));
                        map.put("weibo_count", json2.getString("feed_count"));
                        map.put("fans_count", json2.getString("follower_count"));
                        map.put("focus_count", json2.getString("following_count"));
                        map.put("uname", json1.getString("uname"));
                        map.put("favo_count", json2.getString("favorite_count"));
                        map.put("img_head", json1.getString("avatar_big"));

                        //签名
                        if (json1.has("signature")) {
                            map.put("signature", json1.getString("signature"));
                        } else {
                            map.put("signature", "");
                        }

                        //我的微博
                        if (json1.has("blogCount")) {
                            // blogCount and photoCount keep whatever JSON type the server sent;
                            // onPostExecute calls toString on them.
                            map.put("blogCount", json1.get("blogCount"));
                        } else {
                            map.put("blogCount", "0");
                        }
                        //我的相册
                        if (json1.has("photoCount")) {
                            map.put("photoCount", json1.get("photoCount"));
                        } else {
                            map.put("photoCount", "0");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException er) {
                        er.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            try {
                // Starts with sex, so an empty map throws NullPointerException here. The catch
                // below then skips every later view update.
                if (result.get("sex").equals("男")) {
                    img_sex.setBackgroundResource(R.drawable.icon_male);
                } else {
                    img_sex.setBackgroundResource(R.drawable.icon_female);
                }

                // A blank signature, or the text "null", shows a placeholder and leaves zqxuanyan
                // unchanged.
                if (null == result.get("signature").toString()
                        || result.get("signature").toString().trim().length() == 0
                        || result.get("signature").toString().trim().equals("null")) {
                    txt_location.setText("未填写青春宣言");
                } else {
                    txt_location.setText(result.get("signature").toString());
                    zqxuanyan = result.get("signature").toString();
                }

                txt_name.setText(result.get("uname").toString());
                txt_fensi.setText(result.get("fans_count").toString());
                txt_guanzhu.setText(result.get("focus_count").toString());
                txt_weibo.setText(result.get("weibo_count").toString());
                txt_shoucang.setText(result.get("favo_count").toString());
                getBitmapFromUrl((String) result.get("img_head"), img_head);
                //如果有未读粉丝数，就显示出来。
                if (StringUtils.isNotNotify(AppData.glob.getNew_folower_count())) {
                    if (fensi_cart_num_bg.getVisibility() != View.VISIBLE) {
                        fensi_cart_num_bg.setVisibility(View.VISIBLE);
                    }
                    fensi_cart_num.setText(AppData.glob.getNew_folower_count());
                } else {
                    fensi_cart_num_bg.setVisibility(View.GONE);
                }
                me_main_myBlogcount.setText(result.get("blogCount").toString());
                me_main_myphoto_count.setText(result.get("photoCount").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取今日访客数和总浏览量
     */
    private class getdataNumTysk extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                AppData appData;
                if (getActivity() != null) {
                    appData = ((AppData) getActivity().getApplicationContext());
                } else {
                    appData = parentAppState;
                }
                String urlstr = GetRealURL.getRealUrl(appData, 163);
                String mid = appData.getUid();
                String param = "&mid=" + mid + "&user_id=" + mid;

                String gdata = PostUtil.sendPost(urlstr, param);
                if (StringUtils.isNotBlank(gdata)) {
                    try {
                        JSONObject json = new JSONObject(gdata.toString());
                        if (json.has("id")) {
                            map.put("id", json.getString("id"));
                        }
                        if (json.has("ctime")) {
                            map.put("ctime", json.getString("ctime"));
                        }
                        if (json.has("today")) {
                            map.put("today", json.getString("today"));
                        }
                        if (json.has("count")) {
                            map.put("count", json.getString("count"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException er) {
                        er.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            try {
                // Html.fromHtml colors the number inside the label; a missing value leaves that
                // label unchanged.
                if (StringUtils.isNotBlank(result.get("today"))) {
                    me_main_todaynum_count.setText(Html.fromHtml("今日访客<font color=\"#338dcc\">"
                            + result.get("today") + "</font>"));
                }
                if (StringUtils.isNotBlank(result.get("count"))) {
                    me_main_totalnum_count.setText(Html.fromHtml("总浏览量<font color=\"#338dcc\">"
                            + result.get("count") + "</font>"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses BitmapManager's cache first. On a miss it shows the default avatar and downloads a 200
     * by 200 image, which is set only if both the url and the bitmap come back non-null.
     */
    private void getBitmapFromUrl(String url, final ImageView imageView) {
        Bitmap bitmap = bm.showCacheBitmap(url, imageView);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.touxiang));
            bm.downloadImage(url, imageView, 200, 200, new BitmapManager.onImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String url) {
                    if (url != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private class setCheckinStatusTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            ArrayList<String> data = new ArrayList<String>();
            AppData appData;
            if (getActivity() != null) {
                appData = ((AppData) getActivity().getApplicationContext());
            } else {
                appData = parentAppState;
            }
            String urlString = GetRealURL.getRealUrl(appData, 85);
            String mid = appData.getUid();
            String midString = "&mid=" + mid + "&user_id=" + mid;
            String checkIn = PostUtil.sendPost(urlString, midString);
            try {
                JSONObject json = new JSONObject(checkIn.toString());
                String status = json.getString("status");
                String message = json.getString("message");
                data.add(status);
                data.add(message);

                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (result != null) {
                String days = "0";
                String totalDays = "0";
                // Status "1" means the check-in succeeded. The global state becomes 2,
                // updateCheckinStatus switches the icon, and the stored counts are increased
                // locally instead of being fetched again.
                if (result.get(0).equals("1")) {
                    if (AppData.glob != null) {
                        AppData.glob.setCheckin(2);
                    }
                    updateCheckinStatus();

                    if (AppData.glob.getCheckinDays() != null && !AppData.glob.getCheckinDays().equals("null")) {
                        // Example: stored days "4" becomes "5". A value that is not a number
                        // throws NumberFormatException inside onPostExecute.
                        days = Integer.toString(Integer.parseInt(AppData.glob.getCheckinDays()) + 1);
                        if (!days.trim().equals("0")) {
                            AppData.glob.setCheckinDays(days);
                        }

                    }
                    if (AppData.glob.getCheckinTotalDays() != null && !AppData.glob.getCheckinTotalDays().equals("null")) {
                        totalDays = Integer.toString(Integer.parseInt(AppData.glob.getCheckinTotalDays()) + 1);
                        if (!totalDays.trim().equals("0")) {
                            AppData.glob.setCheckinTotalDays(totalDays);
                        }
                    }
                } else {
                    // On any other status the toast shows the stored counts, which may be null.
                    days = AppData.glob.getCheckinDays();
                    totalDays = AppData.glob.getCheckinTotalDays();
                }
                // The server's message leads the toast, followed by the consecutive and total
                // counts.
                Toast.makeText(getActivity(), result.get(1).trim() + ",连续签到" + days + "次" + ",累计签到" + totalDays + "次",
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Posts the counter key to endpoint 131, then broadcasts zqc.zju.unread with reset set to that
     * key. The broadcast is sent whatever the response, so the badge is hidden even when the
     * request fails.
     */
    private void resetUserCount(final String Key) {

        new Thread(new Runnable() {
            public void run() {

                AppData appState = null;
                if (getActivity() != null) {
                    appState = (AppData) getActivity().getApplicationContext();
                } else {
                    appState = parentAppState;
                }

                String urlstr = GetRealURL.getRealUrl(appState, 131);
                String param = "&key=" + Key;
                String allData = PostUtil.sendPost3(urlstr, param);

                Intent mIntent = new Intent("zqc.zju.unread");
                mIntent.putExtra("reset", Key);
                appState.sendBroadcast(mIntent);

            }
        }).start();

    }

    public interface OnBackListener {
        void backEvent();
    }

    /**
     * 加载顶部广告所需数据。
     */
    private void loadGuangGaoData() {
        // Fetches the ad list from endpoint 170 with no parameters. Each entry keeps id, title and
        // imgurl when present, and the list is posted to the handler as message 10 only when the
        // whole array parses.
        new Thread(new Runnable() {
            public void run() {
                AppData appState = null;
                if (getActivity() != null) {
                    appState = (AppData) getActivity().getApplicationContext();
                } else {
                    appState = parentAppState;
                }

                String urlstr = GetRealURL.getRealUrl(appState, 170);

                String param = "";
                String allData = PostUtil.sendPost(urlstr, param);

                ArrayList<HashMap<String, String>> mlists = new ArrayList<HashMap<String, String>>();

                if (StringUtils.isNotBlank(allData)) {
                    try {
                        JSONArray array = new JSONArray(allData);
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject item = array.getJSONObject(i);
                            if (item.has("id")) {
                                map.put("id", item.getString("id"));
                            }
                            if (item.has("title")) {
                                map.put("title", item.getString("title"));
                            }
                            if (item.has("imgurl")) {
                                map.put("imgurl", item.getString("imgurl"));
                            }
                            mlists.add(map);
                        }

                        Message msg = mUIHandler.obtainMessage(10);
                        msg.obj = mlists;
                        msg.sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the zqc folder on external storage. Example: i
     * = 0 gives test1.jpg. Any existing file is deleted first, so each call replaces the earlier
     * image at that index.
     */
    private void saveImageGuangGao(Bitmap bitmap, int i) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // A null bitmap (a failed download) throws NullPointerException here. That is not an
            // IOException, so it reaches the caller's catch in handleMessage.
            bitmap.compress(CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();

            String file = Environment.getExternalStorageDirectory() + "/zqc";
            File localFile = new File(file);
            if (!localFile.exists()) {
                localFile.mkdir();
            }
            String dir = "/" + File.separator + "test" + String.format("%d", i + 1) + ".jpg";
            Log.i("jia.liu", "file path is" + dir);
            File myCaptureFile = new File(file, dir);
            myCaptureFile.delete();

            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }

            fos = new FileOutputStream(myCaptureFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) baos.close();
                if (bos != null) bos.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * For each index i it looks for test(i+1).jpg in the folder saveImageGuangGao writes to, and
     * appends the decoded bitmap to mimages.
     */
    private void getImageGuangGao() {
        for (int i = 0; i < mimages.size(); i++) {
            String file = Environment.getExternalStorageDirectory() + "/zqc";
            String dir = "/" + File.separator + "test" + String.format("%d", i + 1) + ".jpg";
            File myCaptureFile = new File(file, dir);
            if (myCaptureFile.exists()) {

                Log.i("jia.liu", file + File.separator + "test" + String.format("%d", i + 1) + ".jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(file + "/" + "test" + String.format("%d", i + 1) + ".jpg");
                mimages.add(bitmap);

            }
        }
    }

    /**
     * Reloads the whole profile header on each zqc.zju.myinfo broadcast; the type extra is read
     * but does not change what is reloaded.
     */
    private class MyBroadcastReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String type = intent.getStringExtra("type");
                new getdataTysk().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-blank reset extra, as sent by resetUserCount, hides the fan badge. Otherwise a
     * new_folower_count that passes isNotNotify shows the badge with that count.
     */
    private class MyBroadcastReceiver3 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isNotBlank(intent.getStringExtra("reset"))) {
                if (fensi_cart_num_bg.getVisibility() == View.VISIBLE) {
                    fensi_cart_num_bg.setVisibility(View.GONE);
                }

            } else if (StringUtils.isNotNotify(intent.getStringExtra("new_folower_count"))) {
                if (fensi_cart_num_bg.getVisibility() != View.VISIBLE) {
                    fensi_cart_num_bg.setVisibility(View.VISIBLE);
                }
                fensi_cart_num.setText(intent.getStringExtra("new_folower_count"));
            }
        }
    }

    /**
     * Registered on the host activity in onActivityCreated; both receivers must be unregistered
     * from that same activity in onDestroyView.
     */
    private void registeBroadcast2() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("zqc.zju.myinfo");
        br2 = new MyBroadcastReceiver2();
        getActivity().registerReceiver(br2, myIntentFilter);
    }

    private void registeBroadcast3() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("zqc.zju.unread");
        br3 = new MyBroadcastReceiver3();
        getActivity().registerReceiver(br3, myIntentFilter);
    }

    /**
     * Recycles every ad bitmap. The carousel must not draw them afterwards, so this runs only in
     * onDestroyView.
     */
    private void recycledImage() {
        Log.d("jia.liu", "guang gao image destory " + mimages.size());
        if (mimages != null) {
            for (int i = 0; i < mimages.size(); i++) {
                if (mimages.get(i) != null && !mimages.get(i).isRecycled()) {
                    mimages.get(i).recycle();
                }
            }
            System.gc();
            System.runFinalization();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        try {
            // If unregistering throws "Receiver not registered", the exception is swallowed. Any
            // other IllegalArgumentException is thrown again.
            recycledImage();
            getActivity().unregisterReceiver(br2);
            getActivity().unregisterReceiver(br3);
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
        // Recycles the skin photos made in onActivityResult. If imageView1 is still showing one of
        // them, it is cleared a few lines later.
        if (!btCache.isEmpty()) {
            Set<String> keys = btCache.keySet();

            Iterator<String> iterator = keys.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                Bitmap btmap = btCache.get(key);
                if (btmap != null && !btmap.isRecycled()) {
                    Log.d("jia.liu", "key _______________is " + key);
                    btmap.recycle();
                }
            }
        }
        headView = null;
        mFooterLoadingView = null;
        mFooterView = null;
        // Drops imageView1's reference to a bitmap that may have just been recycled before the
        // view hierarchy is released.
        imageView1.setImageDrawable(null);
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
