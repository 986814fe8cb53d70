/*
 * Puts the "create" extra, true, on the intent before the baby info activity's own onCreate runs.
 */
package com.brisania.setting.itemfragment;

import android.os.Bundle;

import com.brisania.activity.BrisaniaBabyInfoActivity;

/**
 * 创建宝贝：宝贝资料页的创建模式
 */
public class CreateBabyFragment extends BrisaniaBabyInfoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("create", true);
		super.onCreate(savedInstanceState);
	}
}
