/*
 * Fragment form for posting a blog entry. The radio group sets a visibility code in the static
 * Private (0, 2 or 4) by matching the checked button's text. Submit runs addBlogTysk, which reads
 * both fields, URL-encodes them and posts them with category 2 and the code to the address
 * GetRealURL resolves for 107. The server's JSON "message" is then shown as a toast.
 */
package zqc.zju.zuiyoung;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

public class My_Blog_Add extends Fragment implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Static fields, so their values are shared by every instance of this fragment.
	 */
	static String title;
	static String cont;
	/**
	 * Visibility code sent as "pritave". It starts at 0 and is static, so a choice survives into
	 * later instances.
	 */
	private static int Private=0;
	private EditText titTextView;
	private EditText conTextView;
	private Button submit;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pView=inflater.inflate(R.layout.my_blog_add, container, false);
		RadioGroup radioGroup = (RadioGroup)pView.findViewById(R.id.blog_radioGroup); 
		titTextView=(EditText)pView.findViewById(R.id.myblodadd_title);
		conTextView=(EditText)pView.findViewById(R.id.myblodadd_content);
		submit=(Button)pView.findViewById(R.id.myblodadd_submit);

		radioGroup.setOnCheckedChangeListener(this);
		submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				new addBlogTysk().execute();
			}}
		);
		return pView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int radioButtonId = group.getCheckedRadioButtonId();
        // The checked button is looked up through the hosting activity's view tree.
        RadioButton rb = (RadioButton)(getActivity().findViewById(radioButtonId)); 
         String maxText = rb.getText().toString();
         // Any other button text leaves Private at its previous value.
         if(maxText.equals("全部可见")){
        	 Private=0;
        	 System.out.println(Private);
         }else if(maxText.equals("粉丝可见")){
        	 Private=2;
        	 System.out.println(Private);
         }else if(maxText.equals("仅自己可见")){
        	 Private=4;
        	 System.out.println(Private);
         }
	}
	class addBlogTysk extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			// The text is read when the task runs, so edits made up to that point are sent.
			title=titTextView.getText().toString();
			cont=conTextView.getText().toString();
			
			String url = GetRealURL.getRealUrl(
					(AppData) getActivity().getApplicationContext(), 107);
			// Example: title "hi there" with Private 2 gives
			// "&title=hi+there&category=2&content=...&pritave=2".
			String param="&title="+URLEncoder.encode(title)+"&category=2&content="+URLEncoder.encode(cont)+"&pritave="+Private;
			String ret = PostUtil.sendPost(url, param);
			System.out.println(url+param);
			String mess=null;
			try {
				// If the reply is not JSON or lacks "message", mess stays null.
				JSONObject jo=new JSONObject(ret);
				mess=jo.getString("message");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			System.out.println(ret);
			return mess;
		}
		protected void onPostExecute(String result) {
			
			// The fragment may have been detached by the time the request finishes, and then no
			// toast is shown.
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
		}
	}
}
