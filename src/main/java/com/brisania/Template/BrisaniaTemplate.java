/*
 * Base screen that sets a full-size RelativeLayout as the content view and gives subclasses
 * protected fields for a top bar, a list view and visibility labels. Subclasses call
 * super.onCreate first, then add their views to bodyLayout.
 */
package com.brisania.Template;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;

public class BrisaniaTemplate extends BrisaniaBase{

	protected RelativeLayout bodyLayout;
	
	protected RelativeLayout.LayoutParams mBrisaniaTopRLP;
    protected BrisaniaTop mBrisaniaTop;
    
    protected BrisaniaListView listView;
    
    /**
     * Three visibility labels, ordered from private through semi-public to public.
     */
    protected String[] mPublicLevel = new String[]{"私密", "半公开", "公开"};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00000000",0));
        // set bodyLayout
		this.bodyLayout = new RelativeLayout(this);
		// -1 is MATCH_PARENT for both width and height, so the body fills the whole window.
		this.bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.setContentView(this.bodyLayout);

	}
	
	
}
