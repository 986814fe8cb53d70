/*
 * An Android screen for creating or editing one baby's profile: name, birthday, gender, family
 * role, description and avatar. onCreate seeds the current record and the list of other babies
 * from JSON cached in preferences, then starts a background GET for the record and fills the form
 * in freshProfile once it arrives. The avatar comes from the gallery or the camera, is cropped to
 * a 500x500 file, and is decoded into mBabyBitmap. Saving posts a BabyInfo, then re-fetches the
 * record through Volley, rewrites the cached JSON and broadcasts the change. The AsyncTasks pass
 * their outcome through the inherited mHttpStatusCode field, which is -1 after a
 * RestClientException.
 */
package com.brisania.setting.itemfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.ChooseDialogCreator;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyRoleView;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.setting.data.BabyInfo;
import com.brisania.setting.view.OptionBabyView;
import com.brisania.widgets.view.BrisaniaAlert;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 宝宝资料
 */
@Deprecated
public class OptionBabyActivity extends BrisaniaBase {
	/**
	 * Avatar bitmap currently on screen. It is set by the image-loader callbacks or by the crop
	 * result, Base64-encoded into the save request when newAvatar is set, and recycled in
	 * onDestroy.
	 */
	protected Bitmap mBabyBitmap;
	/**
	 * Stays true until a server avatar finishes loading or the user picks a photo. While it is
	 * true and the record has no attachment, freshProfile shows the gender-based default drawable.
	 */
	protected boolean useDefaultImage = true;
	/**
	 * Record being edited. It comes from the cached "TimelineView" JSON, is replaced by each
	 * server response, and is overwritten with the form values just before a save.
	 */
	protected AllBabyView mAllBabyView;
	private ArrayList<AllBabyView> mAllBabyViews;
	/**
	 * When true, the save request carries no tid, and the refresh after saving appends the record
	 * to mAllBabyViews and closes the screen.
	 */
	protected boolean addBaby = false;
	private boolean changed = false;

	/**
	 * True stands for gender 0 and false for 1. The save task maps it back the same way.
	 */
	protected boolean mSex;
	protected long roleId;

	private String mAvatarUrl;
	protected BrisaniaAlert mBrisaniaAlert;
	private BrisaniaAlert mBrisaniaSexAlert;
	protected OptionBabyView mOptionBabyView;
	private Context context;
	private boolean show = true;
	private RelativeLayout mainLayout;
	private Matrix matrix = new Matrix();
	private GradientDrawable shapeSel;
	private List list;
	private GradientDrawable errDrawable;
	private Uri imageUri;
	private File tempFile;
	private long uid, tid;
	private Dialog chooseDialog;
	/**
	 * month is zero-based like Calendar.MONTH. The three fields are what the save request sends as
	 * the birthdate.
	 */
	protected int year, month, day;
	protected Calendar mCalendar;
	private int PHOTO_REQUEST_CAREMA = 10;
	private int PHOTO_REQUEST_GALLERY = 11;
	private int PHOTO_REQUEST_CUT = 12;
	private int PHOTO_REQUEST_CROP = 13;
	/**
	 * Set only once a cropped photo has been applied. Only then does the save request carry file
	 * data.
	 */
	private boolean newAvatar = false;
	protected DatePickerDialog mDatePickerDialog;
	protected ArrayList<FamilyRoleView> familyRoleViews;
	private FamilyRoleView familyRoleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00000000", 0));
		errDrawable = BrisaniaHelper.BrisaniaRoundShape("#FF0000", BrisaniaHelper.px2dim(30));
		errDrawable.setBounds(0, 0, BrisaniaHelper.px2dim(30), BrisaniaHelper.px2dim(30));
		// A nonzero "babyId" extra in the launching intent overrides the stored tid, so the fetch
		// below loads that baby instead.
		uid = PreferencesUtils.getLong(this, "uid", 0);
		tid = PreferencesUtils.getLong(this, "tid", 0);
		Intent i = getIntent();
		if (i.getLongExtra("babyId", 0) != 0) {
			tid = i.getLongExtra("babyId", 0);
		}
		// Both cached strings must be present. A parse failure is swallowed, and fields assigned
		// before the exception keep their values.
		if (PreferencesUtils.getString(this, "TimelineView") != null && PreferencesUtils.getString(this, "TimelineViews") != null) {
			try {
				mAllBabyView = new ObjectMapper().readValue(PreferencesUtils.getString(this, "TimelineView"), AllBabyView.class);
				mAllBabyViews = (ArrayList<AllBabyView>) new ObjectMapper().readValue(PreferencesUtils.getString(this, "TimelineViews"), new TypeReference<List<AllBabyView>>() {
				});
				if (mAllBabyView != null && mAllBabyViews != null) {
					mAllBabyViews.remove(mAllBabyView);
				}

			} catch (IOException e) {
			}
		}
		mainLayout = new RelativeLayout(this);
		// -1 is MATCH_PARENT for both width and height.
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		setContentView(mainLayout);
		mOptionBabyView = new OptionBabyView(this);
		mOptionBabyView.getmBrisaniaTop().setClickable(false);
		mainLayout.addView(mOptionBabyView);
		mOptionBabyView.getSexItem().getmSwitch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		settop();
		// The fetch starts before mCalendar and mDatePickerDialog are created. Its onPostExecute
		// runs on the main thread only after onCreate returns, so freshProfile still finds both
		// objects.
		excute();
		mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// The picker opens on today's date until freshProfile moves it to the loaded birthday. A
		// chosen date goes through setmDatePicker.
		mDatePickerDialog = new DatePickerDialog(this, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				setmDatePicker(year, monthOfYear, dayOfMonth);
			}
		}, year, month, day);
	}

	/**
	 * 
	 * 照片上传弹出框
	 */

	private void showPicChooseWindow() {
		// The dialog is built once and reused on later avatar taps.
		if (chooseDialog == null) {
			ChooseDialogCreator creator = new ChooseDialogCreator();
			chooseDialog = creator.createDialog(context, "相册", "拍照", new ChooseDialogCreator.OnChooseListener() {

				@Override
				public void onOneClick() {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");// 相片类型
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}

				@Override
				public void onTowClick() {
					// With storage mounted, the camera writes its photo into the temp file at the
					// external-storage root. onActivityResult then crops that file in place
					// through imageUri.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可用，存储照片文件
					if (isSDCARDMounted()) {
						tempFile = new File(Environment.getExternalStorageDirectory(), "PHOTO_FILE_NAME");
						tempFile = new File(Environment.getExternalStorageDirectory(), "PHOTO_FILE_NAME");
						imageUri = Uri.fromFile(tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					}
					startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
				}

				@Override
				public void onCancelClick() {
				}
			});
		}
		chooseDialog.show();
	}

	/**
	 * 
	 * 获取生日日期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */

	private void setmDatePicker(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		// The month is shifted to one-based and both parts are zero-padded. For example, month 0
		// and day 5 display as "-01-05" after the year.
		mOptionBabyView.getBirthdayItem().getmDateText().setText(year + "-" + new DecimalFormat("00").format(month + 1) + "-" + new DecimalFormat("00").format(day));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (show) {
			show = false;
		}
	}

	protected void excute() {
		// Shows a progress dialog, then GETs the record for tid off the main thread.
		new BrisaniaGetBabyInfo().execute();
	}

	// HttpGet

	class BrisaniaGetBabyInfo extends AsyncTask<String, Void, AllBabyView> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected AllBabyView doInBackground(String... params) {
			AllBabyView allBabyView = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				// tid fills the {tid} URI variable. Spring's default error handler throws for 4xx
				// and 5xx replies, so those also end in the -1 branch below.
				ResponseEntity<AllBabyView> responseEntity = restTemplate.exchange("http://www.babyapp.example/mobile/timeline/?tid={tid}", HttpMethod.GET, requestEntity, AllBabyView.class, tid);
				mHttpStatusCode = responseEntity.getStatusCode().value();
				allBabyView = responseEntity.getBody();
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				if (DebugConfig.debug) {
					Log.v("DevLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
				}
			}
			return allBabyView;
		}

		@Override
		protected void onPostExecute(AllBabyView allbabyView) {
			dismissProgressDialog();
			// Any status other than -1 or 200 leaves the screen unchanged after the progress
			// dialog closes.
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200) {
				if (allbabyView != null) {
					if (DebugConfig.debug) {
						Log.v("DevLog", "com.brisania.setting.itemfragment.OptionBabyActivity.BrisaniaGetBabyInfo.onPostExecute ~~~ " + getJson(allbabyView));
					}
					mAllBabyView = allbabyView;
					// The loaded record's attachment URL, attachment id and full JSON are cached
					// in preferences, so other screens can read them.
					PreferencesUtils.putString(OptionBabyActivity.this, "BAttachmentUrl", allbabyView.getTimelineAttachmentUrl());
					PreferencesUtils.putLong(OptionBabyActivity.this, "BAttachmentId", allbabyView.getAttachmentId());
					PreferencesUtils.putString(getApplicationContext(), "TimelineView", BrisaniaHelper.getJsonString(mAllBabyView));
					freshProfile();
					// The right-hand title button starts the save, and it is enabled only after a
					// record has loaded here.
					mOptionBabyView.getmBrisaniaTop().getmRightBtn().setEnabled(true);
				}
			}
		}
	}

	// 设置信息

	protected void freshProfile() {
		// The literal text "null" and blank names count as no name. In that case the title shows
		// the create-baby string and the name field keeps whatever it held.
		String name = mAllBabyView.getName();
		if (name == null || name.equals("null") || name.trim().equals("")) {
			mOptionBabyView.getmBrisaniaTop().setText(R.string.title_createBaby);
		} else {
			mOptionBabyView.getmBrisaniaTop().setText(mAllBabyView.getName());
		}
		if (name != null && !name.equals("null") && !name.trim().equals(""))
			mOptionBabyView.getNameItem().getmEditText().setText(name);
		if (mAllBabyView.getBirthdate() != null) {
			mOptionBabyView.getBirthdayItem().getmDateText().setText(new SimpleDateFormat("yyyy-MM-dd").format(mAllBabyView.getBirthdate()));
			// Copying the loaded birthday into year, month and day, and into the picker, makes a
			// save without a date change send the same birthday back.
			mCalendar.setTime(mAllBabyView.getBirthdate());
			year = mCalendar.get(Calendar.YEAR);
			month = mCalendar.get(Calendar.MONTH);
			day = mCalendar.get(Calendar.DAY_OF_MONTH);
			mDatePickerDialog.updateDate(year, month, day);
		}
			mOptionBabyView.getBirthdayItem().getmDateText().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDatePickerDialog.show();
				}
			});
			mOptionBabyView.getRoleItem().getmDateText().setText(mAllBabyView.getFamilyRoleName());
			mOptionBabyView.getRoleItem().getmDateText().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The progress dialog is shown only when no role names are cached under
					// "RoleName". The Volley callbacks dismiss it.
					if (PreferencesUtils.getString(getApplicationContext(), "RoleName") == null)
						showLoadingProgressDialog();
					BrisaniaHttpFamilyRoles();
				}

				class BrisaniaHttpFamilyRoles extends AsyncTask<Void, Void, List<FamilyRoleView>> {

					@Override
					protected void onPreExecute() {
						showLoadingProgressDialog();
					}

					@Override
					protected List<FamilyRoleView> doInBackground(Void... params) {
						List<FamilyRoleView> result = null;
						try {
							HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
							RestTemplate restTemplate = new RestTemplate();
							restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
							restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
							ResponseEntity<FamilyRoleView[]> responseEntity = restTemplate.exchange("http://www.babyapp.example/mobile/family/role", HttpMethod.GET, requestEntity, FamilyRoleView[].class);
							mHttpStatusCode = responseEntity.getStatusCode().value();
							result = Arrays.asList(responseEntity.getBody());
						} catch (RestClientException e) {
							if (DebugConfig.debug) {
								Log.v("DevLog", "com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ " + e.toString());
							}
							mHttpStatusCode = -1;
						}
						return result;
					}

					@Override
					protected void onPostExecute(List<FamilyRoleView> result) {
						dismissProgressDialog();
						if (mHttpStatusCode == -1) {
							showCryFace(getString(R.string.bad_network));
						} else if (mHttpStatusCode == 200) {
							if (result != null) {
								familyRoleViews = new ArrayList<FamilyRoleView>(result);
							}
						}
					}
				}
			});

		Integer gender = mAllBabyView.getGender();
		if (gender != null) {
			// Gender 0 sets mSex and the first label. Any other value clears mSex and shows the
			// second label.
			mSex = (gender == 0 ? true : false);
			mOptionBabyView.getSexItem().getmSwitch().setText((gender == 0 ? "王子" : "公主"));
		}

		long pid = mAllBabyView.getAttachmentId();
		// An attachment id of 0 means no server avatar. The default drawable is picked by gender,
		// and only while useDefaultImage is still true.
		if (pid == 0) {
			if (gender != null) {
				if (useDefaultImage) {
					imageLoader.displayImage("drawable://" + (gender == 0 ? R.drawable.icon_boy : R.drawable.mami), mOptionBabyView.getmAvatarItem().getmAvatar(), BrisaniaApplication.getDefaultOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mBabyBitmap = loadedImage;
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}

		} else {
			// The URL is ATTACHMENTURL, then the id, then "/500x500". For example, id 42 gives
			// ATTACHMENTURL + "42/500x500".
			mAvatarUrl = ATTACHMENTURL + pid + "/500x500";
			// A bitmap already held, such as a freshly cropped photo, is shown instead of
			// downloading the server copy.
			if (mBabyBitmap != null) {
				mOptionBabyView.getmAvatarItem().getmAvatar().setImageBitmap(mBabyBitmap);
			} else {
				imageLoader.displayImage(mAvatarUrl, mOptionBabyView.getmAvatarItem().getmAvatar(), BrisaniaApplication.getDefaultOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mBabyBitmap = loadedImage;
						useDefaultImage = false;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}

		}
		if (mAllBabyView.getDescription() != null) {
			mOptionBabyView.getDescriptionItem().getmEditText().setText(mAllBabyView.getDescription());
		}
		mOptionBabyView.invalidate();
	}

	// 保存获取角色名

	private void BrisaniaHttpFamilyRoles() {
		if (DebugConfig.debug) {
			Log.v("DevLog", "com.brisania.setting.itemfragment.OptionBabyActivity.BrisaniaHttpFamilyRoles requestHeaders ~~~ " + getJson(requestHeaders));
		}
		if (DebugConfig.debug) {
			Log.v("DevLog", "com.brisania.setting.itemfragment.OptionBabyActivity.BrisaniaHttpFamilyRoles volleyHeaders ~~~ " + getJson(volleyHeaders));
		}
		// Volley GET of the family-role list, using volleyHeaders rather than the RestTemplate
		// requestHeaders.
		BrisaniaHttpGet request = new BrisaniaHttpGet("http://www.babyapp.example/mobile/family/role", volleyHeaders, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				String[] mRoleNames;
				try {
					// Jackson deserializes a List target as an ArrayList, which is why the cast
					// succeeds.
					familyRoleViews = (ArrayList<FamilyRoleView>) new ObjectMapper().readValue(response, new TypeReference<List<FamilyRoleView>>() {
					});
					mRoleNames = getRoleName(familyRoleViews);
					// Each nickname is followed by a comma, so ["a","b"] is stored as "a,b,". A
					// JSON parse failure is swallowed after the dialog closes.
					final StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mRoleNames.length; i++) {
						sb.append(mRoleNames[i]).append(",");
					}
					if (PreferencesUtils.getString(getApplicationContext(), "RoleName") == null) {

					}
					PreferencesUtils.putString(getApplicationContext(), "RoleName", sb.toString());
				} catch (IOException e1) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				if (DebugConfig.debug) {
					Log.v("DevLog", "com.brisania.Brisania.onErrorResponse ~~~ " + error);
				}
				showCryFace(OptionBabyActivity.this, R.string.bad_network);
			}
		});
		BrisaniaVolley.addRequest(request);
	}

	private void settop() {
		mOptionBabyView.getmBrisaniaTop().onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteKeyBoard(mOptionBabyView.getNameItem().getmEditText());
				deleteKeyBoard(mOptionBabyView.getDescriptionItem().getmEditText());
				finish();
			}
		});
		mOptionBabyView.getmBrisaniaTop().getmRightBtn().setVisibility(View.VISIBLE);
		mOptionBabyView.getmBrisaniaTop().onRightClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fast repeated taps are ignored, so a double tap starts only one save task.
				if (!DoubleClickUtils.isFastDoubleClick()) {
					// An empty name blocks the save. The field takes focus and shows a red error
					// message with errDrawable as its icon.
					if (mOptionBabyView.getNameItem().getmEditText().getText().length() < 1) {
						mOptionBabyView.getNameItem().getmEditText().requestFocus();
						mOptionBabyView.getNameItem().getmEditText().setError(Html.fromHtml("<font color=" + "#FF0000" + ">" + getString(R.string.fill_babyName_here) + "</font>"), errDrawable);
					} else {
						deleteKeyBoard(mOptionBabyView.getNameItem().getmEditText());
						deleteKeyBoard(mOptionBabyView.getDescriptionItem().getmEditText());
						new BrisaniaHttpCreateBabyProfile().execute();
					}
				}
			}
		});

		mOptionBabyView.getmAvatarItem().getmAvatar().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPicChooseWindow();
			}
		});
	}

	protected void nextStep() {
		// 不管changed成功与否都以finish的方式关闭
		if (changed) {
		}
		finish();
	}

	@Override
	protected void onDestroy() {

		// The bitmap is recycled before super.onDestroy. It is only shown on this screen's avatar
		// view.
		if (mBabyBitmap != null) {
			mBabyBitmap.recycle();
			mBabyBitmap = null;
		}
		super.onDestroy();
	}

	private void BrisaniaFreshBabyInfo(Long tId) {
		// The Long is formatted with %s, so an id of 7 gives "?tid=7".
		String url = "http://www.babyapp.example" + String.format("/mobile/timeline/?tid=%s", tId);
		BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, volleyHeaders, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					mAllBabyView = new ObjectMapper().readValue(response, AllBabyView.class);
					// After an add, the fetched record is appended. After an edit, every list
					// entry whose id equals the fetched id is replaced, and the list is left alone
					// when none match.
					if (addBaby) {
						if (mAllBabyViews == null) {
							mAllBabyViews = new ArrayList<AllBabyView>();
						}
						mAllBabyViews.add(mAllBabyView);
					} else {
						if (mAllBabyViews == null) {
							mAllBabyViews = new ArrayList<AllBabyView>();
						}
						for (int j = 0; j < mAllBabyViews.size(); j++) {
							if (mAllBabyViews.get(j).getId().equals(mAllBabyView.getId())) {
								mAllBabyViews.set(j, mAllBabyView);
							}
						}
					}
					PreferencesUtils.putLong(OptionBabyActivity.this, "BAttachmentId", mAllBabyView.getAttachmentId());
					PreferencesUtils.putString(OptionBabyActivity.this, "BAttachmentUrl", mAllBabyView.getTimelineAttachmentUrl());
					// The fetched record's id becomes the stored current tid, so a newly added
					// baby becomes the selected one.
					PreferencesUtils.putLong(OptionBabyActivity.this, "tid", mAllBabyView.getId());
					PreferencesUtils.putString(getApplicationContext(), "TimelineView", BrisaniaHelper.getJsonString(mAllBabyView));
					PreferencesUtils.putString(getApplicationContext(), "TimelineViews", BrisaniaHelper.getJsonString(mAllBabyViews));
					// Two broadcasts announce the change to receivers registered for these action
					// names. The first carries the list and the record, the second only the
					// attachment id.
					Intent i = new Intent("BrisaniaDiaryFragment");
					i.putExtra("Option", "BABYINFO");
					i.putExtra("TimelineViews", mAllBabyViews);
					i.putExtra("AllBabyView", mAllBabyView);
					sendBroadcast(i);
					Intent i1 = new Intent("BrisaniaSettingFragment");
					i1.putExtra("Option", "BAvatar");
					i1.putExtra("BAttachmentId", mAllBabyView.getAttachmentId());
					sendBroadcast(i1);
					// Only the add flow closes the screen here. The edit flow stays open showing
					// the refreshed record.
					if (addBaby)
						finish();
				} catch (IOException e) {
					dismissProgressDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (DebugConfig.debug) {
					Log.v("DevLog", "com.brisania.auth.BrisaniaLogin.onErrorResponse ~~~ " + error.toString());
				}
				dismissProgressDialog();
				showCryFace(getString(R.string.bad_network));
			}
		});
		httpRequest.setTag("BrisaniaFreshBabyInfo");
		BrisaniaVolley.addRequest(httpRequest);
	}

	// 获取角色
	@Override
	protected String[] getRoleName(ArrayList<FamilyRoleView> FamilyView) {
		// Nicknames are returned in list order, and an empty list gives an empty array. The list
		// must not be null.
		int length = FamilyView.size();
		String[] roleNames = new String[length];
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				roleNames[i] = FamilyView.get(i).getNickname();
			}
		}
		return roleNames;
	}

	/**
	 * 没用
	 * 
	 * @return
	 */

	private List<Map<String, Object>> getListData() {
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> menuItem = new HashMap<String, Object>();
		menuItem.put("text", "相册");
		list.add(menuItem);

		menuItem = new HashMap<String, Object>();
		menuItem.put("text", "拍照");
		list.add(menuItem);
		return list;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled. Cancelled pickers, cameras and croppers change
		// nothing, and super is still called.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {

				if (data != null) {
					Uri uri = data.getData();
					if (isSDCARDMounted()) {
						// The picked image is cropped into the temp file at a 500x500 output size.
						// The crop result then arrives under PHOTO_REQUEST_CROP.
						tempFile = new File(Environment.getExternalStorageDirectory(), "PHOTO_FILE_NAME");
						// 将临时文件裁剪为正方形文件
						imageUri = Uri.fromFile(tempFile);
						cropImageUri(uri, imageUri, 500, 500, PHOTO_REQUEST_CROP);
					} else {
						Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
				}

			} else if (requestCode == PHOTO_REQUEST_CAREMA) {
				if (isSDCARDMounted()) {
					// 将临时文件裁剪为正方形文件
					cropImageUri(imageUri, imageUri, 500, 500, PHOTO_REQUEST_CROP);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				if (data != null) {
					newAvatar = true;
					useDefaultImage = false;
					mBabyBitmap = data.getParcelableExtra("data");
					mOptionBabyView.getmAvatarItem().getmAvatar().setImageBitmap(mBabyBitmap);
				}
				try {
					tempFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == PHOTO_REQUEST_CROP) {
				if (data != null) {
					newAvatar = true;
					useDefaultImage = false;
					// The cropped image is decoded from the file before the temp file is deleted
					// below, so the bitmap outlives the file.
					mBabyBitmap = decodeUriAsBitmap(imageUri);
					mOptionBabyView.getmAvatarItem().getmAvatar().setImageBitmap(mBabyBitmap);
				}
				try {
					tempFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Builds the save request from the form on the main thread, POSTs it in the background, and on
	 * success re-fetches the record through Volley.
	 */
	protected class BrisaniaHttpCreateBabyProfile extends AsyncTask<Void, Void, UserView> {
		private BabyInfo babyInfo;

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			babyInfo = new BabyInfo();
			babyInfo.setUid(uid);

			// The tid is sent only when editing, and that path needs mAllBabyView to be non-null.
			// Without a tid, the server treats the request as a new baby.
			if (!addBaby)
				babyInfo.setTid(mAllBabyView.getId());
			babyInfo.setNickname(mOptionBabyView.getNameItem().getmEditText().getText().toString());
			babyInfo.setDescription(mOptionBabyView.getDescriptionItem().getmEditText().getText().toString());
			babyInfo.setBirthdate(getLongTimeFromCalendar(year, month, day));
			babyInfo.setGender(mSex ? 0 : 1);
			babyInfo.setRoleId((int) roleId);
			if (mAllBabyView == null) {
				mAllBabyView = new AllBabyView();
			}
			// The local record is updated and cached in preferences before the server replies, so
			// the cache holds the edited values whatever the outcome.
			mAllBabyView.setName(mOptionBabyView.getNameItem().getmEditText().getText().toString());
			mAllBabyView.setDescription(mOptionBabyView.getDescriptionItem().getmEditText().getText().toString().trim());
			mAllBabyView.setBirthdate(new Date(getLongTimeFromCalendar(year, month, day)));
			mAllBabyView.setGender(mSex ? 0 : 1);
			PreferencesUtils.putString(getApplicationContext(), "TimelineView", BrisaniaHelper.getJsonString(mAllBabyView));
			if (newAvatar) {
				// The file name is the current time in milliseconds, and the bitmap is sent as
				// Base64 text inside the request body.
				babyInfo.setFileName(System.currentTimeMillis() + "");
				if (DebugConfig.debug) {
					Log.v("DevLog", "com.brisania.setting.itemfragment.OptionBabyActivity.BrisaniaHttpCreateBabyProfile.onPreExecute ~~~ " + getJson(babyInfo));
				}
				babyInfo.setFileData(getBase64PhotoFromBitmap(mBabyBitmap));
			}
		}

		@Override
		protected UserView doInBackground(Void... params) {
			UserView userView = null;
			try {
				HttpEntity<BabyInfo> requestEntity = new HttpEntity<BabyInfo>(babyInfo, requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				ResponseEntity<UserView> responseEntity = restTemplate.exchange("http://www.babyapp.example/mobile/timeline/modify2", HttpMethod.POST, requestEntity, UserView.class);
				mHttpStatusCode = responseEntity.getStatusCode().value();
				userView = responseEntity.getBody();
			} catch (RestClientException e) {
				if (DebugConfig.debug) {
					Log.v("DevLog", "com.brisania.setting.itemfragment.OptionBabyActivity.BrisaniaHttpCreateBabyProfile.doInBackground ~~~ " + e.toString());
				}
				mHttpStatusCode = -1;
			}
			return userView;
		}

		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200 && result != null && result.getErrorCode().equalsIgnoreCase("0")) {
				changed = true;
				showSmileyFace("保存成功");
				if (DebugConfig.debug) {
					Log.v("DevLog", "com.brisania.setting.itemfragment.OptionBabyActivity.BrisaniaHttpCreateBabyProfile.onPostExecute ~~~ " + getJson(result));
				}
				if (newAvatar) {
					useDefaultImage = false;
				}
				freshProfile();
				if (addBaby) {
					// A new baby is refreshed by the timeline id the server returned. An edited
					// baby is refreshed by the id it already had.
					BrisaniaFreshBabyInfo(result.getTimelineId());
				} else {
					BrisaniaFreshBabyInfo(mAllBabyView.getId());
				}

			} else if (result != null) {
				showBrisaniaHintLast(result.getErrorReason());
			} else {
				showBrisaniaHintLast("服务器繁忙，请稍后再试");
			}
		}
	}

}
