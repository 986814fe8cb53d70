/*
 * Adapter that turns a list of DiaryView entries into BrisaniaOtherDiary rows showing author,
 * time, baby age, visibility level, source device, pictures, text, location, a voice clip, and
 * favor and comment counts. getView builds or recycles a row, caches its sub-views in a
 * ViewHolder, binds one entry and attaches listeners. Those listeners open the album viewer, the
 * author's page or the detail screen, or start a background favor request. The list is held by
 * reference and shared by all of these: fresh swaps it, the favor task edits entries in it, and
 * each listener looks an entry up by the position captured when its row was bound.
 */
package com.brisania.popular.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.popular.BrisaniaPopularBaby;
import com.brisania.popular.view.BrisaniaOtherDiary;
import com.brisania.popular.view.BrisaniaOtherListBottom;
import com.brisania.timeline.otherbaby.fragment.BrisaniaOtherDiaryDetailFragment;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AdapterFriendTrendsView extends BrisaniaAdapter {
	/**
	 * Reassigned at the start of every getView call, so it only refers to the row being bound
	 * until the next call.
	 */
	ViewHolder holder;
	/**
	 * Indexed by visibility level plus one: level -1 picks the first label, 0 the second and 1 the
	 * third.
	 */
	private String[] mPublicLevel = new String[] { "私密", "半公开", "公开" };
	private Context mContext;
	/**
	 * Not copied; fresh(Context, List) sorts this same list in place, so the caller sees the new
	 * order.
	 */
	private List<DiaryView> mDiaryView;
	private final SimpleDateFormat dateformat;
	private final SimpleDateFormat timeformat;

	/**
	 * Stores the list as given, without the newest-first sort that fresh(Context, List) applies.
	 */
	public AdapterFriendTrendsView(Context context, List<DiaryView> diaryView) {
		super(context);

		mContext = context;
		mDiaryView = diaryView;

		// Used only in getView on the UI thread, which matters because SimpleDateFormat keeps
		// internal state while formatting.
		dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
		timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
	}

	/**
	 * Also replaces the context, which later inflates rows, loads drawables and starts activities.
	 */
	public void fresh(Context context, List<DiaryView> diaryView) {
		mContext = context;
		mDiaryView = diaryView;

		// newest entries first
		if ((null != mDiaryView) && !mDiaryView.isEmpty() && (null != mDiaryView.get(0).getCreatedDate())) {
			// Sorts the caller's list in place, newest first, because the comparison is negated.
			// Sorting happens only when the first entry has a created date; later entries that
			// lack one are placed at the end.
			Collections.sort(mDiaryView, new Comparator<DiaryView>() {

				@Override
				public int compare(DiaryView lhs, DiaryView rhs) {
					if (lhs.getCreatedDate() == null) {
						return (rhs.getCreatedDate() == null) ? 0 : 1;
					}
					if (rhs.getCreatedDate() == null) {
						return -1;
					}
					// Negating reverses the natural order: for a later date on the left, compareTo
					// is positive, the result is negative, and the later entry sorts first.
					return -lhs.getCreatedDate().compareTo(
							rhs.getCreatedDate());
				}
			});
		}

		// Makes the list view call getCount and getView again, so rows show the new list and
		// order.
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list without sorting and keeps the current context.
	 */
	public void fresh(List<DiaryView> diaryView) {
		mDiaryView = diaryView;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mDiaryView.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are not called for it.
		return (mDiaryView == null) ? 0 : mDiaryView.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		// A new row has its sub-views looked up once and stored as its tag; a recycled row gets
		// them back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new BrisaniaOtherDiary(mContext);

			holder.mAvatar = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
					.getmAvatar();
			holder.mBirth = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
					.getmBirth();
			holder.mSayTime = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmSayTime();
			holder.mWhoSay = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
					.getmWhoSay();
			holder.mDevice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
					.getmDevice();
			holder.mPermission = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmPermission();
			holder.mVoice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
					.getmVoice();
			holder.mAudioPlayButton = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmAudioPlayBtn();
			holder.mUserCirclePhoto = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmUserCirclePhoto();

			holder.mBrisaniaPhotoItem = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaPhotoItem();
			holder.mBrisaniaStartItem = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem();
			holder.mBrisaniaListBottom = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaListBottom();

			holder.mBrisaniaLocalItem = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaLocalItem();

			holder.mDiary = ((BrisaniaOtherDiary) convertView).getmBrisaniaDiaryItem()
					.getmDiary();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With no created date, the age and time labels are not set for this entry.
		if (mDiaryView.get(position).getCreatedDate() != null) {
			holder.mBirth.setText(BrisaniaHelper.getBabyYMD(mDiaryView.get(position)
					.getCreatedDate(), mDiaryView.get(position)
					.getBirthdate(), false));
			holder.mSayTime.setText(dateformat.format(mDiaryView
					.get(position).getCreatedDate()));
		}

		holder.mWhoSay.setText(mDiaryView.get(position).getUserNickname());
		// Only levels -1, 0 and 1 set a label; for example level 1 gives index 2, the last label.
		// Other values leave the label as it was.
		if (mDiaryView.get(position).getPublicLevel() != null && Integer.valueOf(mDiaryView.get(position).getPublicLevel()) < 2 && Integer.valueOf(mDiaryView.get(position).getPublicLevel()) >= -1) {
			holder.mPermission.setText(mPublicLevel[Integer
					.valueOf(mDiaryView.get(position).getPublicLevel()) + 1]);
		}

		// Ids 1 to 4 map to web, Android, iPhone and iPad labels; any other id leaves the label
		// unchanged.
		int deviceId = mDiaryView.get(position).getDeviceId();
		switch (deviceId) {
		case 1:
			holder.mDevice.setText("发自网页");
			break;
		case 2:
			holder.mDevice.setText("来自Android");
			break;
		case 3:
			holder.mDevice.setText("来自iPhone");
			break;
		case 4:
			holder.mDevice.setText("来自iPad");
			break;
		}
		holder.mBrisaniaPhotoItem.setImageResouce(mDiaryView.get(position)
				.getDiaryPictures());

		String mDiaryText = mDiaryView.get(position).getDiaryContent();
		// Null or empty text hides the text view; a recycled row must have it made visible again
		// in the other branch.
		if (mDiaryText == null || mDiaryText.length() == 0) {
			holder.mDiary.setVisibility(View.GONE);
		} else {
			holder.mDiary.setText(mDiaryText);
			// Replaces the raw text set just above: the content is parsed as HTML to plain text,
			// then passed through the inherited HtmlFliterReverse.
			holder.mDiary.setText(HtmlFliterReverse(Html.fromHtml(mDiaryText)
					.toString()));
			holder.mDiary.setVisibility(View.VISIBLE);
		}

		// Children of the bottom bar are found by the ids 0 and 1, the same numbers the bar
		// reports as indices to its listener below.
		holder.mPraise = (Button) holder.mBrisaniaListBottom
				.findViewById(0);
		if (mDiaryView.get(position).getIsFavor()) {
			Drawable drawableFavors = mContext.getResources().getDrawable(R.drawable.small_icon_praise2);
			holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
		} else {
			Drawable drawableFavors = mContext.getResources().getDrawable(R.drawable.small_icon_praise);
			holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
		}
		holder.mPraise
				.setText(mDiaryView.get(position).getFavorCount().toString());
		holder.mCommentNum = (Button) holder.mBrisaniaListBottom
				.findViewById(1);
		holder.mCommentNum.setText(mDiaryView.get(position).getCommentCount()
				.toString());

		// Only the first sound attachment is used; its id is appended to the download path to form
		// the URL.
		if (mDiaryView.get(position).getDiarySounds() != null) {
			holder.mVoice.setVisibility(View.VISIBLE);
			holder.mAudioPlayButton.setVisibility(View.VISIBLE);
			holder.mAudioPlayButton.setRecource("http://www.babyapp.example/"
					+ "commons/attachment/download/"
					+ mDiaryView.get(position).getDiarySounds()[0], false);
			// Each click starts a new player through PlaySound.
			holder.mVoice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PlaySound("http://www.babyapp.example/"
							+ "commons/attachment/download/"
							+ mDiaryView.get(position).getDiarySounds()[0]);
				}
			});
		} else {
			holder.mVoice.setVisibility(View.GONE);
			holder.mAudioPlayButton.setVisibility(View.GONE);
		}
		// ~~~ avatar
		imageLoader.displayImage(
				"http://www.babyapp.example/" + "commons/attachment/download/"
						+ mDiaryView.get(position).getTimelineAttachmentId()
						+ "/50x50", holder.mUserCirclePhoto,
				BrisaniaApplication.getDefaultOptions());
		convertView.setTag(holder);

		// The photo item reports the index of the tapped picture within this entry.
		holder.mBrisaniaPhotoItem
				.setOnItemChangedListener(new BrisaniaPhotoItem.OnItemChangedListener() {

					@Override
					public void onItemChanged(int index) {

						Intent intent = new Intent();

						// collect all pictures of the list; count the ones before this item
						int mAlbumNum = 0;
						ArrayList<String> mAlbumUrls = new ArrayList<String>();
						// Collects every picture of every entry at 500x500, in list order, and
						// counts the pictures that belong to entries before this row.
						for (int i = 0; i < mDiaryView.size(); i++) {
							if (mDiaryView.get(i).getDiaryPictures() != null) {
								for (int j = 0; j < mDiaryView.get(i).getDiaryPictures().length; j++) {
									mAlbumUrls
											.add("http://www.babyapp.example/"
													+ "commons/attachment/download/"
													+ mDiaryView.get(i)
															.getDiaryPictures()[j]
													+ "/500x500");
									if (i < position) {
										mAlbumNum++;
									}
								}
							}
						}
						intent.putExtra("mAlbumUrls", mAlbumUrls);
						// Converts the picture index within the entry to an index in the whole
						// album. Example: entry 0 has 3 pictures and entry 1 has 2; tapping
						// picture 1 of entry 2 opens at 3 + 2 + 1 = 6.
						intent.putExtra("position", index + mAlbumNum);
						intent.setClass(mContext, BrisaniaAlbumViewFragment.class);
						mContext.startActivity(intent);

						// Every index falls to the default case, which only logs in debug builds.
						switch (index) {
						default:
							if (DebugConfig.debug) {
								Log.v("QiLog",
										"com.brisania.timeline.DyCommentAdapter.AdapterBookDiaryView.onItemChanged mBrisaniaPhotoItem ~~~ "
												+ position);
							}
							break;
						}
					}
				});

		holder.mUserCirclePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BrisaniaPopularBaby.class);
				// The cast means the entry must be Serializable to go into the intent.
				intent.putExtra("DiaryView", (Serializable) mDiaryView.get(position));
				mContext.startActivity(intent);
			}
		});
		
		// A location that is null, empty or the text "null" in any case hides the location view.
		if (mDiaryView.get(position).getLocal() == null ||
				mDiaryView.get(position).getLocal().isEmpty() ||
				mDiaryView.get(position).getLocal().equalsIgnoreCase("null")) {
			holder.mBrisaniaLocalItem.setVisibility(View.GONE);
		} else {
			holder.mBrisaniaLocalItem
				.setText(mDiaryView.get(position).getLocal());
			holder.mBrisaniaLocalItem.setVisibility(View.VISIBLE);
		}

		// Index 0 (praise) sends a favor request for this entry; index 1 (comments) opens the
		// detail screen.
		holder.mBrisaniaListBottom
				.setOnItemChangedListener(new BrisaniaOtherListBottom.OnItemChangedListener() {

					@Override
					public void onItemChanged(int index) {
						switch (index) {
						case 0:
							new BrisaniaOtherDiaryPraiseHttp().execute(position);
							break;
						case 1:
							showDetail(position);
							break;
						}
						if (DebugConfig.debug) {
							Log.v("QiLog",
									"com.brisania.timeline.DyCommentAdapter.AdapterBookDiaryView.onItemChanged ~~~ "
											+ position);
						}
					}
				});
		
		((BrisaniaOtherDiary) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}
	
	/**
	 * Opens the detail screen with the whole entry as an extra.
	 */
	public void showDetail(int position) {
		Intent intent;
		intent = new Intent(mContext, BrisaniaOtherDiaryDetailFragment.class);
		intent.putExtra("DiaryView", mDiaryView.get(position));
		mContext.startActivity(intent);
	}

	/**
	 * Cached sub-views of one row, filled once when the row is created and read back from the
	 * row's tag on reuse.
	 */
	public static class ViewHolder {
		private TextView mAvatar;
		private TextView mBirth;
		private TextView mSayTime;
		private TextView mWhoSay;
		private TextView mDevice;
		private TextView mPermission;

		private BrisaniaAudioPlayer mAudioPlayButton;
		private TextView mVoice;

		private TextView mBrisaniaLocalItem;
		public TextView mDiary;
		private BrisaniaPhotoItem mBrisaniaPhotoItem;
		private BrisaniaOtherListBottom mBrisaniaListBottom;

		private Button mPraise;
		private Button mCommentNum;

		protected String[] imageResouce;
		protected List<ImageView> imageViews;

		List<LinearLayout> layouts;
		private BrisaniaStartItem mBrisaniaStartItem;

		private RoundedImageView mUserCirclePhoto;
		private RoundedImageView mBabyCirclePhoto;

	}

	/**
	 * Creates a new MediaPlayer for each call and prepares it asynchronously, so the UI thread
	 * does not wait for the network stream. Playback starts when preparation finishes. Exceptions
	 * thrown while setting up are caught and only logged in debug builds.
	 */
	public void PlaySound(String url) {
		if (DebugConfig.debug) {
			Log.v("QiLog", "com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ " + url);
		}
		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();

			// 准备完成监听
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Frees the player once playback ends, since each call creates its own player.
					mp.release();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Resets the player after an error; returning true marks the error as handled.
					mp.reset();
					return true;
				}
			});
		} catch (Exception e) {
			if (DebugConfig.debug) {
				Log.v("QiLog", "com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ " + e.toString());
			}
		}
	}
	
	/**
	 * Runs the favor request off the UI thread, then applies the returned count to the entry and
	 * redraws on the UI thread.
	 */
	class BrisaniaOtherDiaryPraiseHttp extends AsyncTask<Integer, Void, Integer> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the value written in
		 * the background visible there.
		 */
		int position;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = null;

			// The position is the one captured by the row's bottom-bar listener when the row was
			// bound.
			position = params[0];

			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						BrisaniaHelper.requestHeaders);

				RestTemplate restTemplate = new RestTemplate();
				// Added after RestTemplate's default converters; the response body is read as an
				// Integer.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				// The uid and did placeholders are filled in order from the trailing arguments:
				// the entry's user id, then its id.
				ResponseEntity<Integer> response = restTemplate.exchange(
						"http://www.babyapp.example/"
								+ "mobile/diary/favor?uid={uid}&did={did}",
						HttpMethod.GET,
						requestEntity, Integer.class,
						mDiaryView.get(position).getUserId(),
						mDiaryView.get(position).getId());
				// Stored in the status field inherited from the adapter base, which onPostExecute
				// reads.
				mHttpStatusCode = response.getStatusCode().value();
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
									+ response.getStatusCode());
				}
				result = response.getBody();
			} catch (RestClientException e) {
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "
									+ e.getMessage());
				}
				mHttpStatusCode = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// There are three outcomes: -1 shows the network-error face, 200 with a body updates
			// the entry, and any other status does nothing.
			if (mHttpStatusCode == -1) {
				// ~~~ network error
				showCryFace(mContext
						.getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200) {
				if (result != null) {
					if (DebugConfig.debug) {
						Log.v("QiLog",
								"BrisaniaOtherDiaryDetailFragment.onSendSuccess ~~~ "
										+ result);
					}
					// The response body is taken as the entry's new favor count.
					mDiaryView.get(position).setFavorCount(result);
					// The favored flag is flipped locally rather than read from the reply, so each
					// successful request toggles it.
					mDiaryView.get(position).setIsFavor(!mDiaryView.get(position).getIsFavor());
					
					if (mDiaryView.get(position).getIsFavor()) {
						showSmileface("已赞");
					} else {
						showCryFace("已取消");
					}
					// Redraws the rows so this entry shows the new count and the matching praise
					// icon.
					notifyDataSetChanged();
				}
			}
		}
	}
	
}
