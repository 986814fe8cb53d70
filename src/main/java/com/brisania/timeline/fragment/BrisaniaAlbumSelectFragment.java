/*
 * Shows the albums passed in the launching intent as a four-column grid and returns the one the
 * user taps. onCreate reads the list, builds the layout in code with a top bar above the grid, and
 * wires both listeners. A tap puts the chosen AlbumView in the result under "SelectedAlbumView"
 * with RESULT_OK and finishes. The bar's left button finishes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package com.brisania.timeline.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaBase;
import com.brisania.timeline.adapter.AdapterPickAlbum;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.ArrayList;

public class BrisaniaAlbumSelectFragment extends BrisaniaBase {
	private RelativeLayout bodyLayout;
	private BrisaniaTop mBrisaniaTop;
	private GridView mGridGallery;
	private AdapterPickAlbum mBrisaniaGalleryAdapter;

	private ArrayList<AlbumView> mAlbumViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// The intent must carry extras holding a serializable list under "albumviews"; the adapter
		// is built from that list.
		Bundle bundle = intent.getExtras();
		mAlbumViews = (ArrayList<AlbumView>) bundle.getSerializable("albumviews");

		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setContentView(bodyLayout);

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
				R.string.baby_select_album, null);
		// A generated id is needed so the grid's BELOW rule can refer to the bar.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		RelativeLayout.LayoutParams mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		RelativeLayout.LayoutParams mGridGalleryRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mGridGalleryRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mGridGalleryRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());

		mGridGallery = new GridView(this);
		mGridGallery.setNumColumns(4);
        mGridGallery.setBackgroundColor(Color.parseColor("#EEEEEE"));

		bodyLayout.addView(mGridGallery, mGridGalleryRLP);
		mBrisaniaGalleryAdapter = new AdapterPickAlbum(this, mAlbumViews);
		mGridGallery.setAdapter(mBrisaniaGalleryAdapter);

		mGridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent aIntent = new Intent();
				// The adapter's item at the tapped position is the album sent back to the caller.
				AlbumView selectedAlbumView = (AlbumView) mBrisaniaGalleryAdapter.getItem(position);
				aIntent.putExtra("SelectedAlbumView", selectedAlbumView);
				setResult(RESULT_OK, aIntent);
				finish();
			}
		});


		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
