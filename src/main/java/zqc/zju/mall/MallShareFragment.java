/*
 * Fragment that inflates a page titled 商城 with a back button. As soon as its host activity is
 * created, it finishes that activity and starts MainActivity with a left slide. The back button
 * asks the host, cast to MallFragmentActivity, to show its first page.
 */
package zqc.zju.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zqc.zju.MainActivity;
import zqc.zju.zuiyoung.R;

public class MallShareFragment extends Fragment implements View.OnClickListener {
	private TextView title_text;
	private ProgressDialog dialog;

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e("lin.hao","onAttach");
    }
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
          super.onCreateView(inflater, container, savedInstanceState);
          View paView = inflater.inflate(R.layout.activity_mall_nearby_fragment, container, false); 
          title_text = ((TextView) paView.findViewById(R.id.titile_text));
          title_text.setText("商城");
          dialog = new ProgressDialog(getActivity());
          dialog.setMessage("正在加载最青春...");
          paView.findViewById(R.id.titile_back_imageview).setOnClickListener(this);
          return paView;
    } 
	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
         super.onActivityCreated(savedInstanceState);  
         // Each time this callback runs, the host is finished and MainActivity is started in its
         // place.
         getActivity().finish();
         Intent intent = new Intent(getActivity(), MainActivity.class);
	 	 	startActivity(intent);
	 	  getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);   
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast needs the host to be a MallFragmentActivity; any other host throws
		// ClassCastException when the button is tapped.
		case R.id.titile_back_imageview:
			((MallFragmentActivity)getActivity()).showFirst();
			break;

		default:
			break;
		}
	}
}
