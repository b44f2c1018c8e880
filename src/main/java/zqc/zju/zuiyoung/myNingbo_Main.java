/*
 * Builds the main tile menu shown inside a host MainActivity. onCreateView inflates the layout,
 * gives each of six tiles its own click listener and routes the image button through onClick. Two
 * tiles open TimeTableActivity and MyDiskActivity; the other four only show a "coming soon" toast.
 */
package zqc.zju.zuiyoung;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import zqc.zju.MainActivity;

public class myNingbo_Main extends Fragment implements View.OnClickListener{
	
    private ImageButton application_mian_imageopen;
    private LinearLayout nearby_mama_lay;
    private LinearLayout syngenetic_lot;
    private LinearLayout feed_use;
    private LinearLayout good_gift;
    private LinearLayout samehospital_circle;
    private LinearLayout sameage_circle;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View pView = inflater.inflate(R.layout.myningbo_main_layout, container, false);
		nearby_mama_lay = (LinearLayout)pView.findViewById(R.id.nearby_mama_lay);
		syngenetic_lot = (LinearLayout)pView.findViewById(R.id.syngenetic_lot);
		feed_use = (LinearLayout)pView.findViewById(R.id.feed_use);
		good_gift = (LinearLayout)pView.findViewById(R.id.good_gift);
		samehospital_circle = (LinearLayout)pView.findViewById(R.id.samehospital_circle);
		sameage_circle = (LinearLayout)pView.findViewById(R.id.sameage_circle);
		
		// Each tile gets its own anonymous listener, so the fragment's own onClick only ever sees
		// the image button.
		nearby_mama_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TimeTableActivity.class);
				startActivity(intent);
			}
		});
		
		syngenetic_lot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() supplies the toast context, so the fragment must still be attached
				// when the tile is tapped.
				Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_LONG).show();
			}
		});
		
		feed_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_LONG).show();
			}
		});
		
		good_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_LONG).show();
			}
		});
		samehospital_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent disk = new Intent(getActivity(), MyDiskActivity.class);
				startActivity(disk);
			}
		});
		sameage_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_LONG).show();
			}
		});
		
		application_mian_imageopen = (ImageButton) pView.findViewById(R.id.application_mian_imageopen);
		application_mian_imageopen.setOnClickListener(this);
		return pView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast below requires the host activity to be MainActivity; any other host throws a
		// ClassCastException.
		case R.id.application_mian_imageopen:
			((MainActivity)getActivity()).showLeft(); 
			break;
		default:
			break;
		}
		
	}
	
}
