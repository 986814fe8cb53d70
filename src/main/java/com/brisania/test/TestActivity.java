/*
 * Test screen for a LocalImageViewGroup. It configures the image grid, adds a prepared image list
 * each time the button is pressed, and removes an image when it is tapped. onCreate must set the
 * layout before initView looks up the views. initData needs both the context field and the found
 * group view. The three init calls therefore run in this order.
 */
package com.brisania.test;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.tool.DensityTool;
import com.brisania.view.ImageViewGroup;
import com.brisania.view.LocalImageViewGroup;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BrisaniaBase implements View.OnClickListener  {

	private LocalImageViewGroup localImageViewGroup;

	private List<ImageBean> imageBeanList;

	private Button btn;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		context = this;
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		localImageViewGroup = (LocalImageViewGroup) findViewById(R.id.local_imageview_group);
		btn = (Button) findViewById(R.id.btn);
	}

	private void initData() {
		imageBeanList = new ArrayList<ImageBean>();
		// The loop runs once, so the list holds a single image entry. The same list object is
		// reused on every button press.
		for (int i = 0; i < 1; i++) {
			ImageBean imageBean = new ImageBean();
			imageBean.setPath("drawable://2131165332");
			imageBeanList.add(imageBean);
		}

		// The grid is configured for at most 9 images in 4 columns, inside a 320 dp width and with
		// 4 dp spacing. Both dp values are converted to pixels for the current screen.
		localImageViewGroup.setMaxSize(9);
		localImageViewGroup.setWidth(DensityTool.dip2px(context, 320));
		localImageViewGroup.setSpacing(DensityTool.dip2px(context, 4));
		localImageViewGroup.setColumnSize(4);
		localImageViewGroup.setIsCrop(false);
		localImageViewGroup.setIcon(true);
	}

	private void initEvent() {
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every click passes the same single-entry list built in initData.
				localImageViewGroup.addLocalImage(imageBeanList);
			}
		});

		localImageViewGroup
				.setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {
					public void onItemListener(int position) {
						// Tapping an image removes the image at that position, so a tap deletes
						// rather than opens it.
						localImageViewGroup.removeImage(position);
					}
				});
	}

	/**
	 * The activity's own click handler does nothing. The button relies on the anonymous listener
	 * set in initEvent.
	 */
	public void onClick(View v) {

	}
}
