/*
 * Adapts a list of ReadEntity articles to rows showing a title, an author line, a relative
 * creation date, a read count and a cover image. getView inflates the row only when no recycled
 * view is given, caches the views in a ViewHolder tag and rebinds every field. It falls back to 未知
 * where the post info, the author name or a parsable date is missing. fixAuthor builds the author
 * line with a coloured nickname, and covers load through the shared ImageLoader.
 */
package com.brisania.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.ReadEntity;
import com.brisania.xutils.DateDifferent;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ReadAdapter extends BaseAdapter {

	private List<ReadEntity> readEntities;
	private Context context;

	public ReadAdapter(Context context, List<ReadEntity> readEntities) {
		this.context = context;
		this.readEntities = readEntities;
	}

	@Override
	public int getCount() {
		return readEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return readEntities.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_read, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.tvReadCount = (TextView) convertView.findViewById(R.id.tv_read_count);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReadEntity readEntity = readEntities.get(position);
		// The nickname is used only when the post info, author and nickname are all non-null and
		// the nickname is non-empty; otherwise the author reads 未知.
		if (null != readEntity.getPostInfo() && null != readEntity.getPostInfo().getAuthor()
				&& null != readEntity.getPostInfo().getAuthor().getUserNickname()
				&& readEntity.getPostInfo().getAuthor().getUserNickname().length() > 0) {
			fixAuthor(holder.tvAuthor, readEntity.getPostInfo().getAuthor().getUserNickname());
		} else {
			fixAuthor(holder.tvAuthor, "未知");
		}
		holder.tvTitle.setText(readEntity.getTitle());
		// The view count is passed straight to setText when the post info is present; without post
		// info the count is cleared and the date shows "未知".
		if (null != readEntity.getPostInfo()) {
			holder.tvReadCount.setText(readEntity.getPostInfo().getViewCount());
			try {
				// The post date is parsed with the shared format and turned into display text by
				// DateDifferent; a parse failure shows 未知.
				Date date = BrisaniaHelper.simpleFormat.parse(readEntity.getPostInfo().getPostDate());
				holder.tvCreateDate.setText(DateDifferent.dateFormat(date));
			} catch (ParseException e) {
				holder.tvCreateDate.setText("未知");
				e.printStackTrace();
			}
		} else {
			holder.tvReadCount.setText("");
			holder.tvCreateDate.setText("未知");
		}
		// Without a cover URL, any pending load on this recycled ImageView is cancelled before the
		// placeholder is set, so an earlier load cannot finish later and replace it.
		if (null != readEntity.getCoverUrl() && readEntity.getCoverUrl().length() > 0) {
			imageLoader.displayImage(readEntity.getCoverUrl(), holder.ivCover, BrisaniaApplication.getDefaultOptions());
		} else {
			imageLoader.cancelDisplayTask(holder.ivCover);
			holder.ivCover.setImageResource(R.drawable.pictures_no);
		}

		return convertView;
	}

	/**
	 * Clears the view first, since append would add to a recycled row's text. The 原创： prefix keeps
	 * the default colour; the span covers only the author string, from 0 to its length.
	 */
	private void fixAuthor(TextView tvAuthor, String author) {
		tvAuthor.setText("");
		tvAuthor.append("原创：");
		SpannableString userSpan = new SpannableString(author);
		userSpan.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(R.color.rgb_245_167_28)),
				0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAuthor.append(userSpan);
	}

	/**
	 * Holds child views found once per inflated row, so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		private ImageView ivCover;
		private TextView tvTitle, tvAuthor, tvCreateDate, tvReadCount;
	}

}
