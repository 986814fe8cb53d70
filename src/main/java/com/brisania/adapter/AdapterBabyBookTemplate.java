/*
 * Binds baby book themes to rows that show a rounded back-cover image, a description and a
 * selection marker. Rows are inflated once and their views are cached in a ViewHolder tag. Images
 * load through the image loader passed to the constructor. Whether a row is marked comes from each
 * theme's isSelected flag, so a caller moves the selection by updating the entities and refreshing
 * the adapter.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.entity.BabyBookTheme;
import com.brisania.main.BrisaniaAdapter;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 宝宝书模板适配器.
 *
 */
public class AdapterBabyBookTemplate extends BrisaniaAdapter{
	private Context context;
	private List<BabyBookTheme> babyBookThemes;

	private ImageLoader imageLoader;
	
	public AdapterBabyBookTemplate(Context context, List<BabyBookTheme> babyBookThemes, ImageLoader imageLoader){
		super(context);
		this.context = context;
		this.babyBookThemes = babyBookThemes;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return babyBookThemes.size();
	}

	@Override
	public Object getItem(int position) {
		return babyBookThemes.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.item_baby_book_template, null);
			holder.picBgImg = (RoundedImageView) view.findViewById(R.id.pic_bg_img);
			holder.picNameTv = (TextView) view.findViewById(R.id.pic_name_tv);
			holder.selectedRL = (RelativeLayout)view.findViewById(R.id.selected_bg_rl);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		BabyBookTheme babyBookTheme = babyBookThemes.get(position);
		imageLoader.displayImage(babyBookTheme.getBackCoverUrl(), holder.picBgImg,
				BrisaniaApplication.getDefaultOptions());
		
		// A null description becomes empty text, so both branches set the text and a recycled row
		// never keeps the previous theme's name.
		if(babyBookTheme.getDescription()!=null){
			holder.picNameTv.setText(babyBookTheme.getDescription());
		}
		else{
			holder.picNameTv.setText("");
		}
		
		if(babyBookTheme.isSelected()){
			holder.selectedRL.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE rather than GONE keeps the marker's space in the layout, so rows keep the
			// same size when the selection moves.
			holder.selectedRL.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	private static class ViewHolder {
		private RoundedImageView picBgImg;
		private TextView picNameTv;
		private RelativeLayout selectedRL;
	}

	
	
}
