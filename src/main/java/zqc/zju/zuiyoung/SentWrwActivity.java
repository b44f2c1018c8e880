/*
 * Lets the user compose a task post with a title, a coin amount, a phone number, an optional QQ
 * number, a type and an emoticon-enriched body, then submits it to the server and returns to
 * WeiRenWuActivity. onCreate wires the views; the face button and the two tab buttons load sp_list
 * from one of two SmilyParse instances and call showSmilyAlertDialog, which builds five emoticon
 * grid pages in the ViewPager. GuidePageChangeListener fills pages two to five only when they are
 * selected. The send button runs sendWeiRenWu, which validates the inputs and copies them into the
 * String fields. sendWeiRenWuRequest's background thread reads those fields, posts them and hands
 * a status/message pair to mUIHandler on the main thread.
 */
package zqc.zju.zuiyoung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.SmilyParse;
import zqc.zju.WeiRenWuActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.StringUtils;

public class SentWrwActivity extends Activity implements View.OnClickListener{
	private ImageButton sent_wrw_back;
	private ViewPager viewPager; //对应的viewPager
	private LinearLayout linearlayout_q;
	private LinearLayout linearlayout_p;
	private GridView face_gView1;
	private GridView face_gView2;
	private GridView face_gView3;
	private GridView face_gView4;
	private GridView face_gView5;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;
	private Context mContext;
	
	private TextView super_face;
	private TextView classical_face;
	
	private EditText text_mess;
	private SmilyParse sp;
	private SmilyParse sp2;
	/**
	 * Chooses which parser turns a picked emoticon's text into display form: false uses sp, true
	 * uses sp2. The tab handlers set it together with sp_list so the two stay matched, and every
	 * grid click listener reads it at click time.
	 */
	private boolean IFSUPER = false;
	
	private TextView save_weirenwu_content;
	private TextView sent_weirenwu_bt2;
	
	/**
	 * The emoticon set currently shown. It is sliced into pages of 24 entries, so it needs at
	 * least 96 entries or the page slicing throws IndexOutOfBoundsException.
	 */
	private List<Map<String, ?>> sp_list;
	private RelativeLayout linearLayout1;  //图片界面	
	/**
	 * Rebuilt on every showSmilyAlertDialog call; the PagerAdapter and the page listener both
	 * index into it by page position 0 to 4.
	 */
	private ArrayList<GridView> grids;
	private LinearLayout page_checker;
	
	private LinearLayout page_select;
	private TextView choose_renwu;
	
	private EditText title_for_renwu;
	private EditText y_for_renwu;
	private EditText phone_for_renwu;
	private EditText qq_for_renwu;
	
	/**
	 * Stays null until a type is picked in the dialog, then holds the picked index as a decimal
	 * string; sendWeiRenWu refuses to send while it is null or blank.
	 */
	private String type_renwu = null;

	/**
	 * These six fields are a snapshot that sendWeiRenWu fills on the main thread before
	 * sendWeiRenWuRequest's worker thread reads them, so they must be assigned before that call.
	 */
	private String title="";
	private String type="";
	private String gold="";
	private String phone="";
	private String qq="";
	private String content="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sent_wrw);
		mContext = this;
		sent_wrw_back = (ImageButton) findViewById(R.id.sent_wrw_back);
		sent_wrw_back.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Two parsers back the two emoticon sets: sp for the classic tab and sp2 for the other
		// tab.
		sp = new SmilyParse(mContext);
		sp2 = new SmilyParse(mContext,0);
		
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		page3 = (ImageView) findViewById(R.id.page3_select);		
		page4 = (ImageView) findViewById(R.id.page4_select);		
		
		linearLayout1 = (RelativeLayout)findViewById(R.id.linearLayout1);
		linearlayout_q = (LinearLayout)findViewById(R.id.linearlayout_q);
		linearlayout_p = (LinearLayout)findViewById(R.id.linearlayout_p);
		page_select = (LinearLayout)findViewById(R.id.page_select);
		page_checker = (LinearLayout)findViewById(R.id.page_checker);
		classical_face = (TextView)findViewById(R.id.classical_face);
		super_face = (TextView)findViewById(R.id.super_face);
		
		save_weirenwu_content = (TextView)findViewById(R.id.save_weirenwu_content);
		save_weirenwu_content.setOnClickListener(this);
		sent_weirenwu_bt2 = (TextView)findViewById(R.id.sent_weirenwu_bt2);
		sent_weirenwu_bt2.setOnClickListener(this);
		
		title_for_renwu  = (EditText)findViewById(R.id.title_for_renwu);
		y_for_renwu = (EditText)findViewById(R.id.y_for_renwu);
		phone_for_renwu = (EditText)findViewById(R.id.phone_for_renwu);
		qq_for_renwu = (EditText)findViewById(R.id.qq_for_renwu);
		
		choose_renwu = (TextView)findViewById(R.id.choose_renwu);
		choose_renwu.setOnClickListener(this);
		
		text_mess = (EditText) findViewById(R.id.send_renwu_content);
	    text_mess.setFocusable(true);
	    text_mess.setFocusableInTouchMode(true);
	    linearlayout_q.setFocusable(true);
	    linearlayout_q.setFocusableInTouchMode(true); 
	    // The face button always resets to the classic set, rebuilds the pages and shows the
	    // picker. It hides the keyboard only when a view has focus, because getCurrentFocus() can
	    // return null.
	    findViewById(R.id.issuweibo_image_face).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View paramView) {
 				IFSUPER = false;
 				sp_list = sp.getData();
 				showSmilyAlertDialog();	
 				viewPager.setVisibility(View.VISIBLE);
 				page_select.setVisibility(View.VISIBLE);
 				page_checker.setVisibility(View.VISIBLE);
 				//隐藏软键盘
 				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
 				if (getCurrentFocus() != null)
 					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
 			}
 		});
	    // Gaining focus in the body shows the body panel and the save button and hides the
	    // metadata form linearlayout_p. Losing focus hides the body panel along with the emoticon
	    // pager and its indicators.
	    text_mess.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					linearLayout1.setVisibility(View.VISIBLE);
					linearlayout_p.setVisibility(View.GONE);
					save_weirenwu_content.setVisibility(View.VISIBLE);
				}else {
					linearLayout1.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
					page_checker.setVisibility(View.GONE);					
				}
			}
		});
        // Highlights this tab, dims the other and rebuilds the pages from the classic set.
        classical_face.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View paramView) {
 				classical_face.setBackgroundResource(R.drawable.textview_item_bg_2);
 				super_face.setBackgroundResource(R.drawable.textview_item_bg);
 				IFSUPER = false;
 				sp_list = sp.getData();
 				showSmilyAlertDialog();	
 			}
 		});
         
        // Same as the classic tab, but it switches to sp2's set and sets IFSUPER so that clicks
        // parse with the matching parser.
        super_face.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View paramView) {
 				classical_face.setBackgroundResource(R.drawable.textview_item_bg);
 				super_face.setBackgroundResource(R.drawable.textview_item_bg_2);
 				IFSUPER = true;
 				sp_list = sp2.getData();				
 				showSmilyAlertDialog();
 			}
 		});
        // Tapping into the body text closes the emoticon picker so the keyboard can be used
        // instead.
        text_mess.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View paramView) {
 				// 隐藏 相关界面
 				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				page_checker.setVisibility(View.GONE);
 			}
 		});
	}	
	@Override
    public  boolean onKeyDown(int keyCode, KeyEvent event)  {

       // Back opens WeiRenWuActivity with the slide animation and finishes this screen rather than
       // simply returning; the key event is still passed on to super afterwards.
       if (keyCode == KeyEvent.KEYCODE_BACK ){

    	   	Intent it = new Intent(SentWrwActivity.this, WeiRenWuActivity.class);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
       }

      return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.sent_wrw_back:
			Intent it = new Intent(SentWrwActivity.this, WeiRenWuActivity.class);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_rayout_in,
					R.anim.push_reayout_out);
			finish();
			break;
		case R.id.sent_weirenwu_bt2:
			sendWeiRenWu();
			break;
		case R.id.choose_renwu:
			// Item order matters: the picked index, not the label, becomes type_renwu, so
			// reordering these labels changes the type code sent to the server.
			final String[] sexItems = { "求帮助", "求团购", "其他"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择任务类型");
			builder.setItems(sexItems,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stores the index as text; for example, picking "其他" at index 2
							// stores "2", which is sent as the type parameter.
							type_renwu = String.format("%d", which);
							choose_renwu.setText(sexItems[which]);
						}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		// The save step reveals the title, coin, phone and QQ form, moves focus to the title field
		// and hides the keyboard. Moving focus off the body also triggers the focus listener that
		// hides the body panel.
		case R.id.save_weirenwu_content:
			linearlayout_p.setVisibility(View.VISIBLE);
			title_for_renwu.requestFocus();
			save_weirenwu_content.setVisibility(View.GONE);
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			break;
		default:
			break;
		}		
	}
	
	//　切换表情界面
	public void showSmilyAlertDialog() {
		
		// Builds a fresh set of five grids on each call, but only the first grid gets an adapter
		// here; the other four are filled by GuidePageChangeListener when their page is selected.
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		face_gView1 = (GridView) inflater.inflate(R.layout.face_grid1, null);
		// Page one shows entries 0 to 23 of sp_list.
		final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, sp_list.subList(0, 24),
				R.layout.smiley_menu_item, new String[] { "icon", "text" },
				new int[] {  R.id.smiley_icon, R.id.smiley_text });
		face_gView1.setAdapter(simpleAdapter);
		face_gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> arg0, final View arg1,
					final int which, final long arg3) {
				String text = (String) ((HashMap<?, ?>) simpleAdapter
						.getItem(which)).get("text");
				CharSequence charSequence;
				if(!IFSUPER) {
					charSequence = sp.compileStringToDisply(text);
				}else {
					charSequence = sp2.compileStringToDisply(text);
				}
				Editable editAble = text_mess.getEditableText();
				int start = text_mess.getSelectionStart();
				int end = text_mess.getSelectionEnd();
				// Inserts at the cursor when the selection ends before the end of the text, and
				// otherwise appends. For example, with 10 characters and the cursor at 4 the
				// emoticon goes in at 4; with the cursor at 10, end is not less than 10, so it is
				// appended. A selection start of -1 also falls through to append.
				if(start >= 0 && end < text_mess.length()) {
					editAble.insert(start, charSequence);
				}else {
					editAble.append(charSequence);
				}
			}
		});
		
		grids.add(face_gView1);
		face_gView2 = (GridView) inflater.inflate(R.layout.face_grid2, null);
		grids.add(face_gView2);
		face_gView3 = (GridView) inflater.inflate(R.layout.face_grid3, null);
		grids.add(face_gView3);
		face_gView4 = (GridView) inflater.inflate(R.layout.face_grid4, null);
		grids.add(face_gView4);
		face_gView5 = (GridView) inflater.inflate(R.layout.face_grid5, null);
		grids.add(face_gView5);

		// Debug output only; the list always holds five grids at this point.
		System.out.println("GridView的长度 = " + grids.size());

		// 填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the grid view itself
				// as the page key.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) grids.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};

		// Setting a new adapter returns the pager to page 0, so the indicators are reset to show
		// the first dot as focused.
		viewPager.setAdapter(mPagerAdapter);
		page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
		page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Keeps the five indicator dots in step with the current page and fills grids two to five on
	 * demand.
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// The two scroll callbacks only log; all work happens in onPageSelected.
			System.out.println("页面滚动" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("换页了" + arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Each case marks its own dot as focused and the other four as unfocused. Every case
			// except 0 also builds a new adapter for its grid each time the page is selected,
			// because showSmilyAlertDialog only filled page one.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				new ArrayList<Map<String, ?>>();
				// Page two shows entries 24 to 47. The adapter is final so the click listener can
				// read the picked item from it.
				final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, sp_list.subList(24, 48),
						R.layout.smiley_menu_item, new String[] { "icon", "text" },
						new int[] {  R.id.smiley_icon, R.id.smiley_text });
				face_gView2.setAdapter(simpleAdapter);
				face_gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> arg0, final View arg1,
							final int which, final long arg3) {
						String text = (String) ((HashMap<?, ?>) simpleAdapter
								.getItem(which)).get("text");
						CharSequence charSequence;
						if(!IFSUPER) {
							charSequence = sp.compileStringToDisply(text);
						}else {
							charSequence = sp2.compileStringToDisply(text);
						}
						Editable editAble = text_mess.getEditableText();
						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();
						if(start >= 0 && end < text_mess.length()) {
							editAble.insert(start, charSequence);
						}else {
							editAble.append(charSequence);
						}

					}
				});
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				new ArrayList<Map<String, ?>>();
				// Page three shows entries 48 to 71.
				final SimpleAdapter simpleAdapter1 = new SimpleAdapter(mContext, sp_list.subList(48, 72),
						R.layout.smiley_menu_item, new String[] { "icon", "text" },
						new int[] {  R.id.smiley_icon, R.id.smiley_text });
				face_gView3.setAdapter(simpleAdapter1);
				face_gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> arg0, final View arg1,
							final int which, final long arg3) {
						String text = (String) ((HashMap<?, ?>) simpleAdapter1
								.getItem(which)).get("text");
						CharSequence charSequence;
						// Same parser choice as the other pages, written as a ternary on IFSUPER.
						charSequence = (IFSUPER ? sp2 : sp).compileStringToDisply(text);
						Editable editAble = text_mess.getEditableText();
						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();
						if(start >= 0 && end < text_mess.length()) {
							editAble.insert(start, charSequence);
						}else {
							editAble.append(charSequence);
						}
					}
				});
				
				break;
			case 3:
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				// Page four shows entries 72 to 95.
				final SimpleAdapter simpleAdapter2 = new SimpleAdapter(mContext, sp_list.subList(72, 96),
						R.layout.smiley_menu_item, new String[] { "icon", "text" },
						new int[] {  R.id.smiley_icon, R.id.smiley_text });
				face_gView4.setAdapter(simpleAdapter2);
				face_gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> arg0, final View arg1,
							final int which, final long arg3) {
						String text = (String) ((HashMap<?, ?>) simpleAdapter2
								.getItem(which)).get("text");
						CharSequence charSequence;
						if(!IFSUPER) {
							charSequence = sp.compileStringToDisply(text);
						}else {
							charSequence = sp2.compileStringToDisply(text);
						}

						Editable editAble = text_mess.getEditableText();
						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();
						if(start >= 0 && end < text_mess.length()) {
							editAble.insert(start, charSequence);
						}else {
							editAble.append(charSequence);
						}
					}
				});
				break;
			case 4:
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				// The last page takes everything from entry 96 to the end, so its size depends on
				// how many entries the current set has.
				final SimpleAdapter simpleAdapter3 = new SimpleAdapter(mContext, sp_list.subList(96, sp_list.size()),
						R.layout.smiley_menu_item, new String[] { "icon", "text" },
						new int[] {  R.id.smiley_icon, R.id.smiley_text });
				face_gView5.setAdapter(simpleAdapter3);
				face_gView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> arg0, final View arg1,
							final int which, final long arg3) {
						String text = (String) ((HashMap<?, ?>) simpleAdapter3
								.getItem(which)).get("text");
						CharSequence charSequence;
						if(!IFSUPER) {
							charSequence = sp.compileStringToDisply(text);
						}else {
							charSequence = sp2.compileStringToDisply(text);
						}

						Editable editAble = text_mess.getEditableText();
						int start = text_mess.getSelectionStart();
						int end = text_mess.getSelectionEnd();
						if(start >= 0 && end < text_mess.length()) {
							editAble.insert(start, charSequence);
						}else {
							editAble.append(charSequence);
						}
					}
				});
				break;
			}

		}
	}
	
	/**
	 * URL-encodes a form value as UTF-8, turning spaces into '+'. The raw-string fallback only
	 * runs if UTF-8 is unsupported, which the Java platform does not allow.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	
	private void sendWeiRenWu(){
		
		// Validation runs in the order title, coins, phone, type, then body, and stops with a
		// toast at the first failure. Whitespace-only input counts as empty, but the stored value
		// is the untrimmed original text.
		if(title_for_renwu.getText() != null && title_for_renwu.getText().toString().trim().length() != 0){
			title = title_for_renwu.getText().toString();
		}else{
			Toast.makeText(this, "任务标题不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(y_for_renwu.getText() != null && y_for_renwu.getText().toString().trim().length() != 0){
			gold = y_for_renwu.getText().toString();
		}else{
			Toast.makeText(this, "小Y币不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(phone_for_renwu.getText() != null && phone_for_renwu.getText().toString().trim().length() != 0){
			phone = phone_for_renwu.getText().toString();
		}else{
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(type_renwu != null && type_renwu.trim().length() != 0){
			type = type_renwu;
		}else{
			Toast.makeText(this, "请选择任务类型", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(text_mess.getText() != null && text_mess.getText().toString().trim().length() != 0){
			content = text_mess.getText().toString();
		}else{
			Toast.makeText(this,"任务内容不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		
		// QQ is optional and is sent even when empty.
		qq = qq_for_renwu.getText().toString();
		
		sendWeiRenWuRequest(0);
	}
	
	/**
	 * Runs on the main thread, where it shows the server's message and, when the status is "1",
	 * returns to WeiRenWuActivity. If parsing failed, both array entries are null, and the null
	 * check on result[0] keeps the screen from navigating.
	 */
	private Handler mUIHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String[] result = (String[])msg.obj;
					Toast.makeText(SentWrwActivity.this, result[1], Toast.LENGTH_LONG).show();
					if(result[0] != null && result[0].toString().trim().equals("1")){
						Intent it = new Intent(SentWrwActivity.this, WeiRenWuActivity.class);
						startActivityForResult(it, 0);
						overridePendingTransition(R.anim.push_rayout_in,
								R.anim.push_reayout_out);
						finish();
					}
				}
				break;
			}
		}
	};

	private void sendWeiRenWuRequest(final int what){
		// The network post runs on a worker thread; the result reaches the UI only through
		// mUIHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The endpoint comes from GetRealURL using the application's AppData and the code
				// 127.
				String url = GetRealURL.getRealUrl(((AppData) getApplicationContext()), 127);
				// Every parameter begins with '&' and its value is encoded; for example, the title
				// "a b" becomes "&titile=a+b".
				String other = "&titile="+enc(title)
							  + "&phone="+enc(phone)
							  + "&gold="+enc(gold)
							  + "&type="+enc(type)
							  + "&qq="+enc(qq)
							  + "&content="+enc(content);
				String allData = PostUtil.sendPost(url, other);
				String [] str = new String[2];
				// Only a non-blank response posts a message, so a blank response leaves the user
				// with no feedback. Message.what carries the caller's value, and the handler only
				// acts on 0.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject jsonObject = new JSONObject(allData);
						str[0] = jsonObject.getString("status");
						str[1] = jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler.obtainMessage(what);
					msg.obj = str;
					msg.sendToTarget();
				}
			
			}
		}).start();
		}
	
}
