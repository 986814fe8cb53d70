/*
 * Binds a list of TimeFlowView diary entries to reusable list rows: getView inflates or reuses a
 * row through a ViewHolder, then fills in the avatar, name, time, device label, content, picture
 * grid, praise and comment counts, and an optional reward button. Settings read once in the
 * constructor decide whether the reward button shows, which avatar is the fallback and which user
 * id goes with praise requests. A praise tap posts a Volley request through timeFlowsPraise. Its
 * reply updates the entry in the shared list and calls notifyDataSetChanged, which runs getView
 * again. The single canPraise flag covers all rows, so while one praise request is pending, praise
 * taps on every row are ignored.
 */
package com.brisania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.activity.PicDetailActivity;
import com.brisania.activity.ShareTimeFlowActivity;
import com.brisania.data.TimeFlowView;
import com.brisania.give.activity.GiveActivity;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.entities.PraiseResponse;
import com.brisania.view.ImageViewGroup;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeFlowAdapter extends BaseAdapter {
	private Context context;
	private List<TimeFlowView> timeFlowViews;
	private ImageLoader imageLoader;
	/**
	 * When true, each row shows the reward sum and a button that opens the give screen.
	 */
	private boolean switchFlag = false;
	/**
	 * Attachment id used to build the fallback avatar URL; it is 1 when preferences hold no value.
	 */
	private long uAttachmentId;
	/**
	 * Current user id sent with praise requests; it is 0 when preferences hold no value.
	 */
	private long uid;
	// Blocks further praise clicks until the pending request finishes
	private boolean canPraise = true;

	public TimeFlowAdapter(Context context, List<TimeFlowView> timeFlowViews,
			ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.timeFlowViews = timeFlowViews;

		// Preferences are read only here, so later changes to them show only in a newly created
		// adapter.
		switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);
		uAttachmentId = PreferencesUtils.getLong(context, "UAttachmentId", 1);
		uid = PreferencesUtils.getLong(context, "uid", 0);
	}

	@Override
	public int getCount() {
		return timeFlowViews.size();
	}

	@Override
	public Object getItem(int position) {
		return timeFlowViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Rows are recycled: a new row caches its child views in the tag, and a reused row gets
		// them back from it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_time_flow, null);

			viewHolder.userImg = (RoundedImageView) convertView
					.findViewById(R.id.iv_avatar);

			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.publishtime_tv);
			viewHolder.permissionTv = (TextView) convertView
					.findViewById(R.id.permission_tv);
			viewHolder.deviceTv = (TextView) convertView
					.findViewById(R.id.device_tv);

			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			viewHolder.llBottom = (LinearLayout) convertView
					.findViewById(R.id.ll_bottom);
			viewHolder.giveTv = (TextView) convertView
					.findViewById(R.id.tv_give);
			viewHolder.praiseNumTv = (TextView) convertView
					.findViewById(R.id.praise_tv);
			viewHolder.commentNumTv = (TextView) convertView
					.findViewById(R.id.conmment_tv);
			viewHolder.imageViewGroup = (ImageViewGroup) convertView
					.findViewById(R.id.image_group);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both lists receive the same URLs. pics is typed as ArrayList so the picture click can
		// pass it as an Intent extra.
		final List<String> pictures = new ArrayList<String>();
		final ArrayList<String> pics = new ArrayList<String>();
		// These defaults stay in place for entries whose id is 0: empty counts, not praised, and
		// did and diaryUid both 0.
		String userUrl = "";
		String userName = "";
		String publishTime = "";
		int deviceId = 0;
		String content = "";
		String praiseNum = "";
		String commentNum = "";
		boolean isPraise = false;
		long did = 0;
		long diaryUid = 0;


		final TimeFlowView timeFlowView = timeFlowViews.get(position);
		if (timeFlowView.getUserAttachmentUrl() != null
				&& timeFlowView.getUserAttachmentUrl().length() > 0) {
			userUrl = timeFlowView.getUserAttachmentUrl();
		} else {
			// The entry has no avatar URL, so one is built from the stored attachment id.
			userUrl = "http://www.babysite.example/commons/ucenter/attachment/download/"
					+ uAttachmentId;
		}
		userName = timeFlowView.getUserNickname();
		String dateNow = DateDifferent
				.dateFormat(new Date(timeFlowView.getCreatedDate()));
		publishTime = dateNow;
		deviceId = timeFlowView.getDeviceId();
		// The concatenation turns a null diary content into the text "null" instead of null.
		content = "" + timeFlowView.getDiaryContent();
		content = BrisaniaHelper.getHtmlText(content);
		// Only entries with a nonzero id show the praise, comment and reward bar and fill its
		// values.
		if (timeFlowView.getId() != 0) {
			viewHolder.llBottom.setVisibility(View.VISIBLE);
			isPraise = timeFlowView.getIsFavor();
			praiseNum = "" + timeFlowView.getFavorCount();
			commentNum = "" + timeFlowView.getCommentCount();
			did = timeFlowView.getId();
			diaryUid = timeFlowView.getCreatedBy();
		} else {
			viewHolder.llBottom.setVisibility(View.GONE);
		}
		// Permission text is hidden on every row.
		viewHolder.permissionTv.setVisibility(View.GONE);

		if (timeFlowView.getPictureUrls() != null) {
			pictures.clear();
			pics.clear();
			for (int i = 0; i < timeFlowView.getPictureUrls().size(); i++) {
				if (timeFlowView.getPictureUrls().get(i).contains("file://")) {
					viewHolder.imageViewGroup.setIsCrop(false);
					pics.add(timeFlowView.getPictureUrls().get(i));
					pictures.add(timeFlowView.getPictureUrls().get(i));
				} else {
					viewHolder.imageViewGroup.setIsCrop(true);
					pics.add(timeFlowView.getPictureUrls().get(i));
					pictures.add(timeFlowView.getPictureUrls().get(i));
				}
			}
		}
		// Listeners are set again on each bind, because a recycled row would otherwise keep the
		// position of its previous entry.
		viewHolder.praiseNumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					// canPraise is cleared before the request starts and is set back in both
					// Volley callbacks.
					if(canPraise)
					{
						canPraise = false;
					timeFlowsPraise(position);
					}
				}
			}
		});
		viewHolder.userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					Intent intent = new Intent(context,
							BrisaniaHomepageActivity.class);
					intent.putExtra("uid", timeFlowView.getUserId());
					context.startActivity(intent);
				}
			}
		});
		// From 1 to 9 pictures use 3 columns, and 10 or more use 4. For example, 10 pictures give
		// a 4-column grid.
		if (pictures.size() == 0) {
			viewHolder.imageViewGroup.setVisibility(View.GONE);
		} else if (pictures.size() >= 1 && pictures.size() <= 9) {
			viewHolder.imageViewGroup.setVisibility(View.VISIBLE);
			viewHolder.imageViewGroup.setColumnSize(3);
			viewHolder.imageViewGroup.setImages(pictures, true);
		} else if (pictures.size() > 9) {
			viewHolder.imageViewGroup.setVisibility(View.VISIBLE);
			viewHolder.imageViewGroup.setColumnSize(4);
			viewHolder.imageViewGroup.setImages(pictures, true);
		}

		// A reused row with no pictures keeps its old item listener, but its group is GONE at that
		// point.
		if (pictures.size() > 0) {
			viewHolder.imageViewGroup
					.setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {

						@Override
						public void onItemListener(int position) {
							Intent intent = new Intent(context,
									PicDetailActivity.class);
							intent.putExtra("pics", pics);
							intent.putExtra("position", position);
							context.startActivity(intent);
						}
					});
		}
		viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					Intent intent = new Intent(context,
							BrisaniaHomepageActivity.class);
					intent.putExtra("uid", timeFlowView.getUserId());
					context.startActivity(intent);
				}
			}
		});
		viewHolder.nameTv.setText(userName);

		viewHolder.timeTv.setText(publishTime);

		getDevice(viewHolder.deviceTv, deviceId);

		// Content is hidden when it is empty or equals "null", ignoring case.
		if (content != null && content.length() > 0
				&& !"null".equalsIgnoreCase(content)) {
			viewHolder.contentTv.setText(content);
			viewHolder.contentTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.contentTv.setVisibility(View.GONE);
		}

		imageLoader.displayImage(userUrl, viewHolder.userImg,
				BrisaniaApplication.getDefaultOptions());
		// The praise icon reflects isFavor, which stays false for entries with id 0.
		if (isPraise) {

			Drawable drawableFavors = context.getResources().getDrawable(
					R.drawable.btn_praise_click);
			viewHolder.praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(
					drawableFavors, null, null, null);
		} else {

			Drawable drawableFavors = context.getResources().getDrawable(
					R.drawable.btn_praise);
			viewHolder.praiseNumTv
					.setCompoundDrawablesWithIntrinsicBounds(drawableFavors,
							null, null, null);
		}
		viewHolder.praiseNumTv.setText("" + praiseNum);
		viewHolder.commentNumTv.setText("" + commentNum);
		viewHolder.commentNumTv.setFocusable(false);
		// 控制赞赏
		if (switchFlag) {
			viewHolder.giveTv.setVisibility(View.VISIBLE);
			viewHolder.giveTv
					.setText("￥" + timeFlowViews.get(position).getRewardSum());
			// Copied into final locals so the click listener can capture them.
			final long finalDid = did;
			final long finalDiaryUid = diaryUid;
			viewHolder.giveTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!DoubleClickUtils.isFastDoubleClick()) {
						// Stores the tapped row's position in a static field on
						// ShareTimeFlowActivity before the give screen opens.
						ShareTimeFlowActivity.timeflowGivePosition = position;
						showGive(finalDid, finalDiaryUid);
					}
				}
			});
		} else {
			viewHolder.giveTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		private RoundedImageView userImg;
		private TextView nameTv;
		private TextView timeTv;
		private TextView permissionTv;
		private TextView deviceTv;
		private TextView contentTv;
		private LinearLayout llBottom;
		private TextView giveTv;
		private TextView praiseNumTv;
		private TextView commentNumTv;
		private ImageViewGroup imageViewGroup;
	}

	/**
	 * Device ids 1 to 5 map to "from ..." labels. Any other id leaves the TextView's current text
	 * unchanged.
	 */
	private void getDevice(TextView deviceTv, int mDeviceId) {
		switch (mDeviceId) {
		case 1:
			deviceTv.setText("来自网页");
			break;
		case 2:
			deviceTv.setText("来自Android");
			break;
		case 3:
			deviceTv.setText("来自iPhone");
			break;
		case 4:
			deviceTv.setText("来自iPad");
			break;
		case 5:
			deviceTv.setText("来自教师端");
			break;
		default:
			break;
		}
	}

	/**
	 * context must be a BrisaniaBase, or the cast fails. The result comes back under
	 * ShareTimeFlowActivity.REQ_GIVE.
	 */
	public void showGive(long did, long diaryUid) {
		Intent intent = new Intent(context, GiveActivity.class);
		intent.putExtra("did", did);
		intent.putExtra("diaryUid", diaryUid);
		((BrisaniaBase) context).startActivityForResult(intent, ShareTimeFlowActivity.REQ_GIVE);
	}

	/**
	 * Sends the entry's id and the current uid as strings to the favor endpoint. The same call is
	 * used both to praise and to remove a praise, and the server's reply gives the new state.
	 */
	private void timeFlowsPraise(final int position) {
		PraiseResponse praiseResponse = new PraiseResponse();
		praiseResponse.setDid(timeFlowViews.get(position).getId() + "");
		praiseResponse.setUid(uid + "");
		String url = "https://www.babysite.example/api/diary/favor";
		BrisaniaHttpPost brisaniaHttpPost = new BrisaniaHttpPost(url,
				praiseResponse, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// canPraise is set back before parsing, so a malformed reply still lets
						// the next tap through.
						canPraise = true;
						try {
							JSONObject jsonObject = new JSONObject(response);
							timeFlowViews.get(position).setFavorCount(jsonObject.getInt("count"));
							boolean isPraise = false;
							// An optFlag of 0 means not praised, and any other value means
							// praised.
							isPraise = jsonObject.getInt("optFlag")==0? false:true;
							timeFlowViews.get(position).setIsFavor(isPraise);
							// Rebinds the visible rows, so the count and icon reflect the reply.
							notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// canPraise is set back on failure too; otherwise praise would stay
						// blocked on every row.
						canPraise = true;
					}
				});
		// The tag lets pending praise requests be found or cancelled in the Volley queue.
		brisaniaHttpPost.setTag("timeFlowsPraise");
		BrisaniaVolley.addRequest(brisaniaHttpPost);

	}
}
