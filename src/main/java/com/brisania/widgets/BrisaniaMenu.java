/*
 * Dialog that spans the window width, fits its height to its content and, in onCreate, sets one of
 * two views as its content depending on which constructor was used. The list constructor stores
 * map data that AdapterMenu turns into a four-column grid. The bar constructor stores a ready
 * BrisaniaMenuBar, which is centred, padded and given a blue background. The content is built only
 * when the dialog is first created, so the data or bar must be passed in before it is shown.
 */
package com.brisania.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.adapter.AdapterMenu;
import com.brisania.common.DebugConfig;
import com.meet.baby.R;

import java.util.List;
import java.util.Map;

/**
 * Dialog that shows either a menu grid built from list data or a supplied BrisaniaMenuBar, chosen
 * by CustomBtnType set in the constructor.
 */
public class BrisaniaMenu extends ProgressDialog {
	/**
	 * 0 selects the grid of menu data and 2 the supplied menu bar; any other value leaves the
	 * dialog without a content view.
	 */
	private int CustomBtnType = 0;
	Context mContext;
	private BrisaniaMenuBar mBrisaniaMenuBar;
	private BrisaniaGridView menuGrid;
	List<Map<String, Object>> mMenuListData;
	private AdapterMenu mAdapterMenu;

	private RelativeLayout menuBg;
	private RelativeLayout.LayoutParams mMenuListRLP;

	/*
	 * MenuBar
	 */
	public BrisaniaMenu(Context context, BrisaniaMenuBar BrisaniaMenuBar) {
		super(context);
		mContext = context;
		mBrisaniaMenuBar = BrisaniaMenuBar;
		CustomBtnType = 2;
	}

	/*
	 * MenuList
	 */
	public BrisaniaMenu(Context context,
			List<Map<String, Object>> MenuList) {
		super(context);
		mContext = context;
		mMenuListData = MenuList;
		CustomBtnType = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Width matches the parent and height wraps the content; both values are printed below
		// when debug logging is on.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (DebugConfig.debug) {
			Log.v("QiLog", "com.meet.widgets.BrisaniaPopMenu.onCreate ~~~ "
					+ params.width + "@" + params.height);
		}
		if (DebugConfig.debug) {
			Log.v("QiLog", "com.meet.widgets.BrisaniaPopMenu.onCreate ~~~ "
					+ params.horizontalMargin + "@" + params.verticalMargin);
		}

		menuBg = new RelativeLayout(mContext);
		menuBg.setPadding(BrisaniaHelper.px2dip(30), BrisaniaHelper.px2dip(50), BrisaniaHelper.px2dip(30), BrisaniaHelper.px2dip(50));
		menuBg.setBackgroundColor(Color.parseColor("#3399FE"));
		RelativeLayout.LayoutParams menuBgRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				BrisaniaHelper.px2dip(400));
		menuBgRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

		switch (CustomBtnType) {
		case 0:// menu
			mAdapterMenu = new AdapterMenu(mContext, mMenuListData);
			menuGrid = new BrisaniaGridView(mContext);
			// Four columns with stretch mode 2, the value of GridView's STRETCH_COLUMN_WIDTH,
			// widen the columns to fill the row; eight menu entries, for example, fill two rows of
			// four.
			menuGrid.setNumColumns(4);
			menuGrid.setColumnWidth(160);
			menuGrid.setGravity(Gravity.CENTER);
			menuGrid.setHorizontalSpacing(0);
			menuGrid.setCacheColorHint(Color.parseColor("#00000000"));
			menuGrid.setSelector(R.drawable.alpha_bg);
			RelativeLayout.LayoutParams menuGridRLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			menuGrid.setLayoutParams(menuGridRLP);
			
			menuGrid.setStretchMode(2);
			menuGrid.setAdapter(mAdapterMenu);
			menuGrid.requestFocus();
			setContentView(menuGrid);
			break;
		case 2:// menubar
			// The bar becomes the whole content view, so the padding and background set here frame
			// its menu items.
			mBrisaniaMenuBar.setGravity(Gravity.CENTER);
			mBrisaniaMenuBar.setPadding(BrisaniaHelper.px2dip(30), BrisaniaHelper.px2dip(50), BrisaniaHelper.px2dip(30), BrisaniaHelper.px2dip(50));		
		    mBrisaniaMenuBar.setBackgroundColor(Color.parseColor("#0099FF"));
	
			 RelativeLayout.LayoutParams mBrisaniaMenuBarRLP = new RelativeLayout.LayoutParams(
			 RelativeLayout.LayoutParams.WRAP_CONTENT,
			 RelativeLayout.LayoutParams.WRAP_CONTENT);
			 mBrisaniaMenuBarRLP.leftMargin = BrisaniaHelper.px2dip(50);			
			 mBrisaniaMenuBarRLP.leftMargin = BrisaniaHelper.px2dip(50);
			 mBrisaniaMenuBarRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			 mBrisaniaMenuBarRLP.addRule(Gravity.CENTER);			
			setContentView(mBrisaniaMenuBar);
			break;
		default:
			break;
		}
	}
}
