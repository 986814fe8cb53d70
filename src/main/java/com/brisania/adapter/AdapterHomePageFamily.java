/*
 * Binds the family members on a user's home page to rows that show an avatar, a name and the
 * member's relation to the baby. Rows are inflated once and their child views are cached in a
 * ViewHolder tag. fresh swaps in a new list and redraws. The avatar URL gets a 100x100 size suffix
 * and loads through the superclass's imageLoader.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.entity.HomePageEntities;
import com.brisania.main.BrisaniaAdapter;
import com.meet.baby.R;

import java.util.List;

/**
 * @description: 用户个人主页，家人信息视图适配器.
 * 
 */
public class AdapterHomePageFamily extends BrisaniaAdapter {
	private Context context;
	private List<HomePageEntities> homePageEntities;

	public AdapterHomePageFamily(Context context, List<HomePageEntities> homePageEntities) {
		super(context);
		this.context = context;
		this.homePageEntities = homePageEntities; 
	}

	/**
	 * Replaces the list reference rather than copying its contents, so the caller's new list
	 * becomes what getCount and getView read.
	 */
	public void fresh(List<HomePageEntities> list) {
		this.homePageEntities = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return homePageEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return homePageEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_homepage_family, null);
			holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
			holder.roleTv = (TextView) view.findViewById(R.id.family_role_tv);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		HomePageEntities homePageEntity = homePageEntities.get(position);
		imageLoader.displayImage(homePageEntity.getAvatarUrl()+"/100x100", holder.ivAvatar,
				BrisaniaApplication.getDefaultOptions());

		// The empty-string concatenation shows a null name or role as the text null instead of
		// failing.
		holder.nameTv.setText(homePageEntity.getName() + "");//家人名称
		holder.roleTv.setText(homePageEntity.getRoleName() + "");//宝宝与家人关系

		return view;
	}

	private static class ViewHolder {
		private ImageView ivAvatar;
		private TextView nameTv;
		private TextView roleTv;
	}
}
