/*
 * Subclass of SearchHeaderView that only passes the context on to its parent constructor.
 */
package com.brisania.loved.other;

import android.content.Context;

import com.brisania.loved.view.SearchHeaderView;

/**
 * 搜索宝宝面板顶部的搜索框，即 SearchHeaderView。
 */
public class HeaderSearch extends SearchHeaderView {

	public HeaderSearch(Context context) {
		super(context);
	}
}
