/*
 * Shows a full-screen activity whose only view is the background drawable, scaled with center crop
 * to fill the screen while keeping its proportions.
 */
package com.brisania;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.meet.baby.R;

public class BrisaniaLoading extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView loading = new ImageView(this);
		loading.setScaleType(ImageView.ScaleType.CENTER_CROP);
		loading.setImageResource(R.drawable.background);
		
		setContentView(loading);
		
	}
}
