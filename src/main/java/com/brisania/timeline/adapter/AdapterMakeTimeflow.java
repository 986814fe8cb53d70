/*
 * Backs a list where each row is a photo slot with an image button and a date button, fed by two
 * sources indexed by row position: mAlbumViews for albums, and uploadPhoto, a list of maps whose
 * "path" key marks a locally chosen picture. Tapping a row's date button stores its position in
 * selected_date and opens one shared DatePickerDialog. The dialog's callback runs setmDatePicker,
 * which writes the picked year and month into both sources and records the album in modifyAlbums.
 * For an album with a positive id, it also posts the change through BrisaniaModifyAlbum, which
 * refreshes the list on HTTP 200.
 */
package com.brisania.timeline.adapter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.view.BrisaniaMakeTimeflowView;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.widgets.view.BrisaniaAlert;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 滑动视图Adapter for 单张图传
 */
@Deprecated
public class AdapterMakeTimeflow extends BrisaniaAdapter {

	private Context mContext;
	private List<AlbumView> mAlbumViews;
	/**
	 * Albums whose date was picked, keyed by id string; created lazily by setmDatePicker, so null
	 * until the first pick.
	 */
	private Map<String, AlbumView> modifyAlbums;
	
	public List<AlbumView> getmAlbumViews() {
		return mAlbumViews;
	}

	public void setmAlbumViews(List<AlbumView> mAlbumViews) {
		this.mAlbumViews = mAlbumViews;
	}
	
	public Map<String, AlbumView> getModifyAlbums() {
		return modifyAlbums;
	}

	/**
	 * Slots indexed by row position; each map stays empty until a "path" and, after a date pick,
	 * "photoYear" and "photoMonth" are put in it.
	 */
	private List<Map<String, Object>> uploadPhoto;
	
	protected final int PHOTO_REQUEST_GALLERY = 11;// 相册
	protected final int PHOTO_REQUEST_ALBUM = 12;

	/**
	 * Row position of the last date-button tap; setmDatePicker writes to this index, so it must be
	 * set before the dialog reports a date.
	 */
	private int selected_date;
	private int selected_img;
	private int photoSrc;
	private final SimpleDateFormat timeformat;
	private final SimpleDateFormat dateformat;
	ProgressDialog MyDialog;
	public BrisaniaAlert mBrisaniaSelectPhotoAlert;

	public int getSelected_date() {
		return selected_date;
	}

	public int getSelected_img() {
		return selected_img;
	}

	ViewHolder holder;

	/**
	 * Leaves the calendar fields, the date picker and uploadPhoto unset.
	 */
	private AdapterMakeTimeflow(Context context) {
		super(context);
		mContext = context;
		dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
		timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
	}

	public AdapterMakeTimeflow(Context context, List<AlbumView> holds) {
		super(context);
		mContext = context;
		mAlbumViews = holds;
		dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
		timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");

		// Today's year, month and day become the picker's initial selection; month here is
		// zero-based as Calendar gives it.
		mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		// On a new instance uploadPhoto is always null here, so twelve empty slots are created.
		if(uploadPhoto == null) {
			uploadPhoto = new ArrayList<Map<String, Object>>();
			for(int i = 0; i < 12; i ++) {
				uploadPhoto.add(new HashMap<String, Object>());
			}
		}
		
		// A single dialog serves every row; which row it edits is decided by selected_date when
		// the date is set.
		mDatePickerDialog = new DatePickerDialog(mContext,
				R.style.TransparentDialog,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, so +1 stores months 1 to 12. The month
						// field set in the constructor from Calendar is zero-based. The date passed
						// is the picked year, month and day.
						Calendar pickedCalendar = Calendar.getInstance();
						// getInstance starts from the current moment and only year, month and day
						// are replaced, so photoDate keeps the current time of day.
						pickedCalendar.set(year, monthOfYear, dayOfMonth);
						setmDatePicker(year, monthOfYear + 1, pickedCalendar.getTime());
					}
				}, 
				year, 
				month, 
				day);

	}

	public List<Map<String, Object>> getUploadPhoto() {
		return uploadPhoto;
	}

	public void setUploadPhoto(List<Map<String, Object>> uploadPhoto) {
		this.uploadPhoto = uploadPhoto;
	}
	
	/**
	 * Does nothing while uploadPhoto is null; otherwise it clears the old list, so a caller still
	 * holding it from getUploadPhoto sees it emptied, and installs twelve fresh empty maps.
	 */
	public void resetUploadPhoto() {
		if(uploadPhoto != null) {
			uploadPhoto.clear();
			uploadPhoto = null;
			uploadPhoto = new ArrayList<Map<String, Object>>();
			for(int i = 0; i < 12; i ++) {
				uploadPhoto.add(new HashMap<String, Object>());
			}
		}	
	}

	protected Calendar mCalendar;
	protected int year;
	protected int month;
	protected int day;
	protected DatePickerDialog mDatePickerDialog;
	
	/**
	 * month arrives as 1 to 12; for example, picking March gives monthOfYear 2, stored here as 3.
	 */
	private void setmDatePicker(int year, int month, Date photoDate) {
		this.year = year;
		this.month = month;
		
		if(uploadPhoto != null) {
			// Only a slot that already has a local path takes the date, so an empty slot keeps
			// showing the placeholder in getView.
			if(uploadPhoto.get(selected_date).get("path") != null) {
				Map<String, Object> mUploadPhoto = uploadPhoto.get(selected_date);
				mUploadPhoto.put("photoYear", this.year);
				mUploadPhoto.put("photoMonth", this.month);
				
				uploadPhoto.set(selected_date, mUploadPhoto);
			}
		}
		
		// The album entry is updated whether or not an upload slot took the date.
		AlbumView albumView = mAlbumViews.get(selected_date);
		
		albumView.setPhotoYear(this.year);
		albumView.setPhotoMonth(this.month);
		albumView.setPhotoDate(photoDate);
		mAlbumViews.set(selected_date, albumView);
		
		// Only albums with a positive id send an update; others change only in memory and in
		// modifyAlbums.
		if(albumView.getId() > 0) {
			Map<String, Object> modifyAlbumView = new HashMap<String, Object>();
			
			modifyAlbumView.put("aid", albumView.getId());
			modifyAlbumView.put("photoYear", this.year);
			modifyAlbumView.put("photoMonth", this.month);
			// Sent as epoch milliseconds.
			modifyAlbumView.put("photoDate", photoDate.getTime());
			
			if(DebugConfig.debug) {
				Log.v("Log", "AdapterMakeTimeflow--setmDatePicker ~~~ " + this.year);
			}
			
			new BrisaniaModifyAlbum().execute(modifyAlbumView);
		}
		
		if (MyDialog != null && MyDialog.isShowing()) {
			MyDialog.dismiss();
		}
		if(modifyAlbums == null) {
			modifyAlbums = new HashMap<String, AlbumView>();
		}
		// Keyed by the id as text, so repeated picks for the same album replace the earlier entry.
		modifyAlbums.put(albumView.getId().toString(), albumView);
	}

	public void fresh(List<AlbumView> holds) {
		mAlbumViews = holds;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mAlbumViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return (mAlbumViews == null) ? 0 : mAlbumViews.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returns no view for a position past the album list.
		if (position >= mAlbumViews.size()) {
			return null;
		}
		AlbumView albumView = mAlbumViews.get(position);
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new BrisaniaMakeTimeflowView(mContext);
			
			holder.mImageButton = ((BrisaniaMakeTimeflowView) convertView).getmImageButton();
			holder.mDateButton = ((BrisaniaMakeTimeflowView) convertView).getmChooseDateButton();
			holder.mAddTextView = ((BrisaniaMakeTimeflowView) convertView).getmAddTextView();
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears the previous row's picture on reuse so it does not show while the new image
			// loads.
			holder.mImageButton.setImageResource(R.drawable.icon_blank);
		}
		// This branch covers a stored photo (positive photoId) whose upload slot has no local
		// path.
		if((albumView.getPhotoId() != null 
				&& albumView.getPhotoId() > 0)
				&& uploadPhoto.get(position) != null
				&& uploadPhoto.get(position).get("path") == null) {
			//修改照片的拍摄日期
			holder.mDateButton.setTextColor(Color.BLACK);
			if (uploadPhoto != null
					&& uploadPhoto.size() > position
					&& uploadPhoto.get(position) != null
					&& uploadPhoto.get(position).get("path") != null) {
				Map<String, Object> mUploadPhoto = uploadPhoto.get(position);
				
				holder.mDateButton
						.setText(mUploadPhoto.get("photoYear") + "年" + mUploadPhoto.get("photoMonth") + "月");
				
				imageLoader.displayImage("file://"
						+ mUploadPhoto.get("path"),
						holder.mImageButton,
						BrisaniaApplication.getOptions());
			} else {
				// Shows the album's own year and month and loads the server copy at 500x500.
				holder.mDateButton.setText(albumView.getPhotoYear() + "年"
						+ albumView.getPhotoMonth() + "月");
				imageLoader.displayImage("http://www.photo-host.example/commons/attachment/download/"
						+ albumView.getPhotoId() + "/500x500", 
						holder.mImageButton);
			}
			holder.mAddTextView.setVisibility(View.GONE);
		} else if(uploadPhoto != null
				&& uploadPhoto.get(position) != null
				&& uploadPhoto.get(position).get("path") != null) {
			//上传图片---修改照片的拍摄日期
			holder.mDateButton.setTextColor(Color.BLACK);
			Map<String, Object> mUploadPhoto = uploadPhoto.get(position);
			
			holder.mDateButton.setText(mUploadPhoto.get("photoYear") + "年" + mUploadPhoto.get("photoMonth") + "月");
			
			imageLoader.displayImage("file://" + mUploadPhoto.get("path"), 
					holder.mImageButton,
					BrisaniaApplication.getOptions());
			
			holder.mAddTextView.setVisibility(View.GONE);
		} else  {
			// Neither source has a photo, so the add hint shows and the date button shows grey
			// placeholder text.
			holder.mAddTextView.setVisibility(View.VISIBLE);	
			holder.mDateButton.setText("编辑日期");
			holder.mDateButton.setTextColor(Color.LTGRAY);
		}
		
		
		// Listeners are set again on every bind because a recycled view would otherwise keep the
		// listener holding its old position.
		holder.mDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selected_date = position;
				mDatePickerDialog.show();
			}
		});
		
		holder.mImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selected_img = position;
			}
		});

		return convertView;
	}

	private Boolean isContainKey(String key, Set<String> keys) {
		if (key != null && keys != null) {
			for (String keyEnum : keys) {
				if (key.equals(keyEnum))
					return true;
			}
		}
		return false;
	}

	/**
	 * The OK button does not dismiss the alert; okListener gets the alert and must close it.
	 * Cancel dismisses first, then calls cancelListener. defaultText is shown only as a hint, not
	 * as prefilled text.
	 */
	public void showMemoInputAlert(CharSequence title,
			String defaultText,
			final BrisaniaBase.OnAlertClickListener okListener,
            final BrisaniaBase.OnAlertClickListener cancelListener) {
		final BrisaniaInputAlert mBrisaniaInputAlert = new BrisaniaInputAlert(mContext);
		
		mBrisaniaInputAlert.getInputAlertView().getOkBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
				}
			}
		});
		
		mBrisaniaInputAlert.getInputAlertView().getCancelBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBrisaniaInputAlert.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(mBrisaniaInputAlert.getText(), mBrisaniaInputAlert);
				}
			}
		});
		
		mBrisaniaInputAlert.getInputAlertView().getHeadline().setText(title);
		mBrisaniaInputAlert.getInputAlertView().getInput().setHint(defaultText);
		
		mBrisaniaInputAlert.show();

		// Open the soft keyboard once the alert is shown
		new Handler().postDelayed(new Runnable() {
			// toggleSoftInput flips the keyboard's current state rather than forcing it open.
			public void run() {
				((InputMethodManager) mBrisaniaInputAlert.getInputAlertView().getInput().getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	public static class ViewHolder {
		private ImageButton mImageButton;
		private Button mDateButton;
		private TextView mMemoEditText;
		private TextView mAddTextView;
	}
	
	/**
	 * Returns 0L once the server answers and null on a RestClientException; the outcome that
	 * matters is left in mHttpStatusCode for onPostExecute.
	 */
	private class BrisaniaModifyAlbum extends AsyncTask<Map<String, Object>, Void, Long> {

		private Map<String, Object> modifyAlbumView;
		
		@Override
		protected void onPreExecute() {
			MyDialog = ProgressDialog.show(mContext, " ",
					"正在努力更新 ... ", true);
		}

		@Override
		protected Long doInBackground(Map<String, Object>... params) {
			modifyAlbumView = params[0];
			// requestHeaders and mHttpStatusCode are not declared in this file, so they are
			// inherited state shared with the adapter.
			requestHeaders.set("Connection", "Close");
			
			Long result = null;
			try {
				String url = "http://www.photo-host.example/mobile/album/photo/modify";
				HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(modifyAlbumView, requestHeaders);
				if(DebugConfig.debug) {
					Log.v("Log", "BrisaniaModifyAlbum--doInBackground ~~~ " + modifyAlbumView.get(0) + modifyAlbumView.get(1) + modifyAlbumView.get(2));
				}
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				// The body is read as a Long but never used; only the status code is kept.
				ResponseEntity<Long> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, Long.class);
				mHttpStatusCode = responseEntity.getStatusCode().value();
				// Any status other than 200 is reduced to -1.
				if(mHttpStatusCode != 200) {
					mHttpStatusCode = -1;
				}
				// result is 0L even for a non-200 status, since success is judged from
				// mHttpStatusCode.
				result = 0L;
			} catch (RestClientException e) {
				if(DebugConfig.debug) {
					Log.v("QiLog", "com.brisania.service.BrisaniaUpload.BrisaniaHttpPostDiary.doInBackground err ~~~ " + e.toString());
				}
				mHttpStatusCode = -1;
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Long value) {
			MyDialog.dismiss();
			// On failure no refresh is requested, though mAlbumViews already holds the newly
			// picked date.
			if (mHttpStatusCode != -1 && mHttpStatusCode == 200) {
				notifyDataSetChanged();
			} 
		}
		
	}
}
