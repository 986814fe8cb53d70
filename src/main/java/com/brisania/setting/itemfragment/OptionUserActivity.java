/*
 * Lets the signed-in user view and edit their profile (nickname, sex, birthday, phone, email and
 * avatar) on an OptionUserView placed in a plain RelativeLayout. On creation it restores a cached
 * UserView from preferences, wires the top bar, the sex wheel and the avatar menu, and starts
 * BrisaniaHttpUserProfile, whose result is cached again and drawn into the form by freshProfile.
 * Birthday, sex and avatar edits live in fields (year/month/day, mSex, mUserBitmap, newAvatar)
 * rather than only in the view. The right top-bar button validates phone and email, then sends
 * BrisaniaHttpCreateUserProfile, plus BrisaniaHttpCreateUserGravatar when the avatar changed. Each
 * network task reports through the inherited mHttpStatusCode, where -1 means the request threw.
 */
package com.brisania.setting.itemfragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.UserInfo;
import com.brisania.data.UserView;
import com.brisania.main.BrisaniaBase;
import com.brisania.setting.view.OptionUserView;
import com.brisania.widgets.BrisaniaMenuList;
import com.brisania.widgets.view.BrisaniaAlert;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class OptionUserActivity extends BrisaniaBase {
    /**
     * True while the avatar shows the sex-based placeholder. It turns false once a server avatar
     * loads or a cropped photo arrives, after which picking a sex no longer swaps the picture.
     */
    private boolean useDefaultImage = true;
    /**
     * Read from preferences, with 0 when nothing was stored. It fills the {uid} variable of the
     * profile GET.
     */
    private long uid;
	private UserView userView;
	private OptionUserView mOptionUserView;
	private String mAvatarUrl;
	/**
	 * changed turns true after a successful save; show is cleared on the first onResume.
	 */
	private boolean changed=false,show=true;
	private DatePicker mDatePicker;
	private DatePickerDialog mDatePickerDialog;
	private Calendar mCalendar;
	/**
	 * The avatar bitmap that rotations transform and the gravatar upload encodes. A tap on the
	 * avatar opens the menu only when this is non-null.
	 */
	private Bitmap mUserBitmap;
	/**
	 * Birthday parts as Calendar gives them, so month is zero-based. They seed both pickers and
	 * are converted for sending.
	 */
	private int year,day,month;
	// Only a birthday the profile has or the user picks is sent; today's date stands in otherwise.
	private boolean birthdaySet = false;
	/**
	 * Shared by both rotate actions. setRotate replaces any earlier angle, so each tap turns the
	 * current bitmap by exactly 90 degrees.
	 */
	private Matrix matrix=new Matrix();
	/**
	 * Set by every avatar edit; only when true does a save also upload the picture.
	 */
	private Boolean newAvatar = false;
	private RelativeLayout mainLayout;
	private PopupWindow popupWindow;
	private BrisaniaAlert mBrisaniaSexAlert;
	/**
	 * True stands for the first wheel entry and gender 0; false stands for gender 1.
	 */
	private boolean mSex;
	private GradientDrawable errDrawable;
	protected static boolean status[] = new boolean[] { true, true, true, true };
	/**
	 * Output file for the camera and the crop. The crop result is decoded through imageUri and the
	 * file is deleted afterwards.
	 */
	private File tempFile;
	private Uri imageUri;
	private List list;
	private GradientDrawable shapeSel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(
				BrisaniaHelper.BrisaniaRoundShape("#00000000", 0));
		// TextView.setError needs the icon's bounds already set, so the 30-unit badge gets
		// explicit bounds here.
		errDrawable = BrisaniaHelper.BrisaniaRoundShape("#FF0000", BrisaniaHelper.px2dim(30));
		errDrawable.setBounds(0, 0, BrisaniaHelper.px2dim(30), BrisaniaHelper.px2dim(30));
		uid = PreferencesUtils.getLong(this, "uid", 0);
		// A cached profile lets the form start from the last fetched values. Unreadable JSON falls
		// back to an empty UserView, so later getters still have an object.
		if (PreferencesUtils.getString(this, "UserView") != null) {
			try {
				userView = new ObjectMapper().readValue(
						PreferencesUtils.getString(this, "UserView"), UserView.class);
			} catch (IOException e) {
				userView = new UserView();
			}
		}else{
			userView=new UserView();
		}
		popupWindow = new PopupWindow(this);

		mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(mainParmas);
		setContentView(mainLayout);
		mOptionUserView=new OptionUserView(this);
		mOptionUserView.getmBrisaniaTop().setClickable(false);
		mainLayout.addView(mOptionUserView);
		mOptionUserView.getSexItem().getmSwitch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The wheel dialog is built on the first tap and reused, so later taps reopen it
				// at its last position.
				if(mBrisaniaSexAlert==null){
	                mBrisaniaSexAlert = new BrisaniaAlert(OptionUserActivity.this);
					final WheelView wheelView = new WheelView(
							OptionUserActivity.this);
					wheelView.setVisibleItems(5);
					String[] mRoleName = { "男", "女" };
					wheelView.setViewAdapter(new ArrayWheelAdapter<String>(
							OptionUserActivity.this, mRoleName));
					mBrisaniaSexAlert.setWheelAlert(getString(R.string.setting_person_setsex), getString(R.string.text_ok), wheelView, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Choosing item 0 sets mSex true, shows the first label and later
							// sends gender 0.
							mSex=wheelView.getCurrentItem()==0 ? true:false;
							mOptionUserView.getSexItem().getmSwitch()
							.setText(mSex? "男":"女");
							// While no real photo is in place, the placeholder follows the chosen
							// sex. The loaded drawable becomes mUserBitmap so it can still be
							// rotated or uploaded.
							if(useDefaultImage){
							      imageLoader
							      .displayImage(
							              "drawable://"+(mSex ? R.drawable.icon_boy:R.drawable.mami),
							              mOptionUserView.getmAvatarItem().getmAvatar(),
							              BrisaniaApplication.getSpecialOptions(),
							              new ImageLoadingListener() {

							                  @Override
							                  public void onLoadingStarted(String imageUri, View view) {
							                  }

							                  @Override
							                  public void onLoadingFailed(String imageUri, View view,
							                          FailReason failReason) {
							                  }

							                  @Override
							                  public void onLoadingComplete(String imageUri, View view,
							                          Bitmap loadedImage) {
							                      mUserBitmap = loadedImage;
							                  }

							                  @Override
							                  public void onLoadingCancelled(String imageUri, View view) {
							                  }
							              });
							}
							mBrisaniaSexAlert.dismiss();
						}
					});
				}
				mBrisaniaSexAlert.show();
			}
		});
		// Order works because the fetch's onPostExecute runs on the main thread only after
		// onCreate returns. By then mCalendar and mDatePickerDialog below exist for freshProfile
		// to use.
		settop();
		excute();
		mDatePicker=new DatePicker(this);
		// Defaults to today so the pickers have a date even when no birthday is stored.
		mCalendar=Calendar.getInstance();
		year=mCalendar.get(Calendar.YEAR);
		month=mCalendar.get(Calendar.MONTH);
		day=mCalendar.get(Calendar.DAY_OF_MONTH);
		// Both the dialog and the inline picker report through setmDatePicker, which keeps the
		// fields and the label in step.
		mDatePickerDialog=new DatePickerDialog(this, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				setmDatePicker(year, monthOfYear, dayOfMonth);
			}
		}, year,month,day);
		mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				setmDatePicker(year, monthOfYear, dayOfMonth);
			}
		});//按指定参数初始化   
	}

	/**
	 * Marks the birthday as chosen and shows it as year-MM-DD. The month is zero-based, so year y,
	 * month 2, day 5 displays as y-03-05.
	 */
	private void setmDatePicker(int year, int month, int day) {
		birthdaySet = true;
		this.year=year;
		this.month=month;
		this.day=day;
		mOptionUserView.getBirthdayItem().getmDateText()
		.setText(year+"-"+new DecimalFormat("00").format(month+1)+"-"+new DecimalFormat("00").format(day));
	}
	/**
	 * Builds a fresh menu on each call and installs it as the popup content; the caller then shows
	 * it with showAsDropDown. Positions follow getListData: 0 gallery, 1 camera, 2 and 3 rotate, 4
	 * close.
	 */
	public void showPopupWindow(int x, int y) {

		BrisaniaMenuList brisaniaMenuList = new BrisaniaMenuList(this,
				getListData());
		brisaniaMenuList.setOnItemChangedListener(new BrisaniaMenuList.OnItemChangedListener() {
			@Override
			public void onItemChanged(int position) {
				switch (position) {
				case 0:
					popupWindow.dismiss();
					// Request 11 returns the picked image URI, which onActivityResult sends on to
					// cropping.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 11);
					break;
				case 1:
					popupWindow.dismiss();
					intent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// With external storage mounted, the camera writes into tempFile through
					// EXTRA_OUTPUT, so request 10 can crop that file.
					if (isSDCARDMounted()) {
						tempFile = new File(
								Environment.getExternalStorageDirectory(),
								"PHOTO_FILE_NAME");
						tempFile = new File(
								Environment.getExternalStorageDirectory(),
								"PHOTO_FILE_NAME");
						imageUri = Uri.fromFile(tempFile);
						intent.putExtra(
								android.provider.MediaStore.EXTRA_OUTPUT,
								imageUri);
					}
					startActivityForResult(intent, 10);
					break;
				case 2:
				    newAvatar = true;
					// createBitmap with the rotation matrix swaps the sides, so a 300x200 bitmap
					// becomes 200x300. The result replaces mUserBitmap and marks the avatar as
					// changed.
					matrix.setRotate(-90);
					// 将图片逆时针旋转90度
					mUserBitmap = Bitmap.createBitmap(mUserBitmap,
							0, 0, mUserBitmap.getWidth(),
							mUserBitmap.getHeight(), matrix, true); // 生成新的Bitmap对象
					mOptionUserView.getmAvatarItem().getmAvatar()
							.setImageBitmap(mUserBitmap);
					break;
				case 3:
                    newAvatar = true;
					matrix.setRotate(90);
					// 将图片顺时针旋转90度
					mUserBitmap = Bitmap.createBitmap(mUserBitmap,
							0, 0, mUserBitmap.getWidth(),
							mUserBitmap.getHeight(), matrix, true); // 生成新的Bitmap对象
					mOptionUserView.getmAvatarItem().getmAvatar()
							.setImageBitmap(mUserBitmap);
					break;
				case 4:
				    popupWindow.dismiss();
					break;
				}
			}
		});
		popupWindow.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", BrisaniaHelper.px2dim(10)));
		popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Outside-touchable plus focusable lets a tap outside the popup or the back key dismiss
		// it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(brisaniaMenuList);
		this.getWindow().getDecorView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(show){
			show=false;
		}
	}
	@Override  
    protected void onStart() {  
        super.onStart();  
    }
	private void excute() {
		new BrisaniaHttpUserProfile().execute();
	}
	/**
	 * Copies userView into the form. It relies on mCalendar and mDatePickerDialog from onCreate,
	 * and the avatar branch also depends on gender and useDefaultImage.
	 */
	protected void freshProfile() {
		mOptionUserView.getmBrisaniaTop().setText(userView.getUserNickname());
		String nickname = userView.getUserNickname();
		    // A nickname counts as set unless it is null, the literal text null, or blank. Once
		    // set, the name field is locked.
		    if(nickname!=null&&!nickname.equals("null")&&!nickname.trim().equals("")){
		mOptionUserView.getNameItem().setEnabled(false);
		mOptionUserView.getNameItem().getmEditText().setEnabled(false);
		mOptionUserView.getNameItem().getmEditText().setText(userView.getUserNickname());
		    }
		// The birthdate is epoch milliseconds. It updates the shown text, the y/m/d fields and the
		// dialog, and marks the birthday as set so a save sends it.
		if(userView.getBirthdate()!=null){
			mOptionUserView.getBirthdayItem().getmDateText()
			.setText(new SimpleDateFormat("yyyy-MM-dd").format(userView.getBirthdate()));
			mCalendar.setTime(new java.util.Date(userView.getBirthdate()));
			year=mCalendar.get(Calendar.YEAR);
			month=mCalendar.get(Calendar.MONTH);
			day=mCalendar.get(Calendar.DAY_OF_MONTH);
			mDatePickerDialog.updateDate(year, month, day);
			birthdaySet = true;
		}
		mOptionUserView.getBirthdayItem().getmDateText().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDatePickerDialog.show();
					}
				});
		Integer gender=userView.getGender();
		if(gender!=null){
			// Gender 0 maps to mSex true and any other value to false, matching the wheel labels.
			mSex=gender.intValue() == 0 ? true : false;
			mOptionUserView.getSexItem().getmSwitch()
			.setText(gender.intValue()==0? "男":"女");
			mOptionUserView.getSexItem().getmSwitch().invalidate();
		}
		
		// An attachment id of 0 means no uploaded avatar. The sex placeholder is then loaded, but
		// only when the gender is known.
		long pid = userView.getUserAttachmentId();
		if(pid==0){
			   if(gender!=null && useDefaultImage){
		imageLoader
		.displayImage(
		      "drawable://"+(gender.intValue() == 0 ? R.drawable.icon_boy:R.drawable.mami),
				mOptionUserView.getmAvatarItem().getmAvatar(),
				BrisaniaApplication.getSpecialOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mUserBitmap = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			     }
		}else{
		// The avatar address is built from the attachment id with a fixed 100x100 size.
		mAvatarUrl="http://accounts.example/gravatar/"+pid+"/100x100";
		if(DebugConfig.debug){
		    Log.v("QiLog", "com.brisania.setting.itemfragment.OptionUserActivity.freshProfile mAvatarUrl ~~~ "+mAvatarUrl);
		}
		imageLoader
				.displayImage(
						mAvatarUrl,
						mOptionUserView.getmAvatarItem().getmAvatar(),
						BrisaniaApplication.getSpecialOptions(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								mUserBitmap = loadedImage;
								// Once a real avatar has loaded, later sex changes stop replacing
								// it.
								useDefaultImage = false;
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
		   }
		String phone=userView.getPhone();
		// A stored phone is shown read-only. Otherwise the field gets a hint and focus so it can
		// be filled in.
		if(phone!=null&&!phone.equals("null")&&!phone.trim().equals("")){
			mOptionUserView.getTelephoneItem().getmEditText().setText(phone);
			mOptionUserView.getTelephoneItem().getmEditText().setFocusable(false);
		}else{
			mOptionUserView.getTelephoneItem().getmEditText().setHint(R.string.setting_person_enter_phoneNum);
			mOptionUserView.getTelephoneItem().getmEditText().setFocusable(true);
			mOptionUserView.getTelephoneItem().getmEditText().requestFocus();
		}
		String email=userView.getEmail();
		if(email!=null&&!email.equals("null")&&!email.trim().equals("")){
			mOptionUserView.getEmailItem().getmEditText().setText(email);
			mOptionUserView.getEmailItem().getmEditText().setFocusable(false);
		}else {
			mOptionUserView.getEmailItem().getmEditText().setHint(R.string.setting_person_enter_email);
			mOptionUserView.getEmailItem().getmEditText().setFocusable(true);
			// When both fields are empty, the phone keeps focus and moving down goes to email.
			// When only email is empty, email takes focus.
			if (mOptionUserView.getTelephoneItem().getmEditText().isFocused()) {
				mOptionUserView.getTelephoneItem().getmEditText()
						.setNextFocusDownId(mOptionUserView.getEmailItem().getmEditText().getId());
			} else {
				mOptionUserView.getEmailItem().getmEditText().requestFocus();
			}
		}
		mOptionUserView.invalidate();
	}
	private void settop() {
		mOptionUserView.getmBrisaniaTop().onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard opened for the name field before the activity finishes.
				deleteKeyBoard(mOptionUserView.getNameItem().getmEditText());
				OptionUserActivity.this.finish();
			}
		});
		mOptionUserView.getmBrisaniaTop().onRightClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fast repeat taps are ignored so one save is not sent twice.
				if (DoubleClickUtils.isFastDoubleClick()) {
				} else {

					// Validation runs only on non-empty text. A phone that fails isPhoneNO shows
					// the red error, takes focus and stops the save.
					if ((!(mOptionUserView.getTelephoneItem().getmEditText()
							.getText().toString().isEmpty())
							&& !(mOptionUserView.getTelephoneItem()
									.getmEditText().getText().toString() == null) && !(mOptionUserView
							.getTelephoneItem().getmEditText().getText()
							.toString().length() <= 0))) {
						if ((mOptionUserView.getTelephoneItem().getmEditText()
								.getEditableText().toString().length() == 0)
								|| isPhoneNO(mOptionUserView.getTelephoneItem()
										.getmEditText().getText().toString())) {

						} else {
							mOptionUserView
									.getTelephoneItem()
									.getmEditText()
									.setError(
											Html.fromHtml("<font color=#FF0000>"+getString(R.string.err_phone)+"</font>"),
											errDrawable);
							mOptionUserView.getTelephoneItem().getmEditText()
									.requestFocus();
							 return;
						}
					}

					// A non-empty email that fails isEmailString stops the save without any
					// message.
					if ((!(mOptionUserView.getEmailItem().getmEditText()
							.getText().toString().isEmpty())
							&& !(mOptionUserView.getEmailItem().getmEditText()
									.getText().toString() == null) && !(mOptionUserView
							.getEmailItem().getmEditText().getText().toString()
							.length() <= 0))) {
						if ((mOptionUserView.getEmailItem().getmEditText()
								.getEditableText().toString().length() == 0)
								|| isEmailString(mOptionUserView
										.getEmailItem().getmEditText()
										.getText().toString())) {

						} else {
							 return;
						}
					}
					// When the avatar changed, both tasks start back to back. Each writes the
					// inherited mHttpStatusCode and reads it in its own onPostExecute.
					new BrisaniaHttpCreateUserProfile().execute();
					if(newAvatar){
						new BrisaniaHttpCreateUserGravatar().execute();
					}
				}
			}
		});
		mOptionUserView.getmAvatarItem().getmAvatar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu opens only once some avatar bitmap exists, since the rotate actions
				// need one.
				if(mUserBitmap!=null){
				showPopupWindow(0, 0);
				popupWindow.showAsDropDown(v);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The bitmap is recycled on teardown and the field is nulled so nothing later uses the
		// recycled object.
		if (mUserBitmap != null && !mUserBitmap.isRecycled()) {
            // 回收
			mUserBitmap.recycle();
			mUserBitmap = null;
        }
		super.onDestroy();
	}
	/**
	 * Uploads mUserBitmap as the new avatar. onPreExecute runs on the main thread and encodes the
	 * bitmap into the request before the background POST.
	 */
	private class BrisaniaHttpCreateUserGravatar extends
	AsyncTask<Void, Void, UserView> {
	private UserInfo userInfo;

	@Override
	protected void onPreExecute() {
		showLoadingProgressDialog();
		userInfo = new UserInfo();
		userInfo.setUid(userView.getUserId());
		// The upload's file name is the current time in milliseconds, written as text.
		userInfo.setFileName(System.currentTimeMillis() + "");
		userInfo.setFileData(getBase64PhotoFromBitmap(mUserBitmap));
	}

	@Override
	protected UserView doInBackground(Void... params) {
		try {
			HttpEntity<UserInfo> requestEntity = new HttpEntity<UserInfo>(
					userInfo, requestHeaders);
			RestTemplate restTemplate = new RestTemplate();
			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new MappingJackson2HttpMessageConverter());
			ResponseEntity<UserView> response = restTemplate
					.exchange(
							"https://accounts.example/mobile/user/gravatar/modify",
							HttpMethod.POST, requestEntity,
							UserView.class);
			// With RestTemplate's default error handling, error HTTP statuses also throw
			// RestClientException, which becomes -1 and the network message.
			mHttpStatusCode = response.getStatusCode().value();
			return response.getBody();
		} catch (RestClientException e) {
			mHttpStatusCode = -1;
			return null;
		}
	}
	@Override
	protected void onPostExecute(UserView result) {
		dismissProgressDialog();
		// Success needs status 200, a body and errorCode 0. It then stores the new attachment id
		// under UAttachmentId and broadcasts it with Option UAvatar.
		if (mHttpStatusCode == -1) {
			showCryFace(getString(R.string.bad_network));
		} else if ((mHttpStatusCode == 200) && result != null
				&& result.getErrorCode().equalsIgnoreCase(
						"0")) {
			Intent intent=new Intent("BrisaniaSettingFragment");
			intent.putExtra("Option", "UAvatar");
			intent.putExtra("UAttachmentId", result.getUserAttachmentId());
			PreferencesUtils.putLong(OptionUserActivity.this,"UAttachmentId", result.getUserAttachmentId());
			sendBroadcast(intent);
			if(DebugConfig.debug){
			    Log.v("QiLog", "com.brisania.setting.itemfragment.OptionUserActivity.BrisaniaHttpCreateUserGravatar.onPostExecute ~~~ "+getJson(result));
			}
		} else {
			// Otherwise the server's reason is shown, or a fixed busy message when there is no
			// body.
			if (result != null) {
				showBrisaniaHintLast(result.getErrorReason());
			} else {
				showBrisaniaHintLast("服务器繁忙，请稍后再试");
			}
		}
	}

	}
	/**
	 * Sends the form values. onPreExecute reads the views on the main thread, and only the POST
	 * runs in the background.
	 */
	private class BrisaniaHttpCreateUserProfile extends
			AsyncTask<Void, Void, UserView> {
		private UserInfo userInfo;

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			userInfo = new UserInfo();
			userInfo.setUid(userView.getUserId());
			userInfo.setPhone(mOptionUserView.getTelephoneItem().getmEditText()
					.getText().toString());
			userInfo.setEmail(mOptionUserView.getEmailItem().getmEditText()
					.getText().toString());
			userInfo.setNickname(mOptionUserView.getNameItem().getmEditText()
					.getText().toString());
			// Gender is sent as 0 when mSex is true and as 1 when it is false.
			userInfo.setGender(mSex ? 0 : 1);
			// Without birthdaySet the birthdate stays unset, so the default of today held in
			// year/month/day is not sent.
			if (birthdaySet) {
				userInfo.setBirthdate(getLongTimeFromCalendar(year, month, day)
						);
			}
		}
		@Override
		protected UserView doInBackground(Void... params) {
			try {
				HttpEntity<UserInfo> requestEntity = new HttpEntity<UserInfo>(
						userInfo, requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<UserView> response = restTemplate
						.exchange(
								"https://accounts.example/mobile/user/profile/modify",
								HttpMethod.POST, requestEntity,
								UserView.class);
				mHttpStatusCode = response.getStatusCode().value();
				return response.getBody();
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				return null;
			}
		}
		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else if ((mHttpStatusCode == 200) && result != null
					&& result.getErrorCode().equalsIgnoreCase(
							"0")) {
				// On success, gender, email and phone are copied back into userView and its
				// isDirty flag is cleared.
				changed=true;
				if(DebugConfig.debug){
				    Log.v("QiLog", "com.brisania.setting.itemfragment.OptionUserActivity.BrisaniaHttpCreateUserProfile.onPostExecute ~~~ "+getJson(result));
				}
				showSmileyFace("保存成功");
				userView.setGender(userInfo.getGender());
				userView.setEmail(userInfo.getEmail());
				userView.setPhone(userInfo.getPhone());
				userView.isDirty=false;
			} else {
				if (result != null) {
					showBrisaniaHintLast(result.getErrorReason());
				} else {
					showBrisaniaHintLast("服务器繁忙，请稍后再试");
				}
			}
		}

	}
	/**
	 * Loads the profile for uid with a GET that carries no body, only the inherited
	 * requestHeaders.
	 */
	private class BrisaniaHttpUserProfile extends AsyncTask<Void, Void, UserView> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected UserView doInBackground(Void... params) {
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<UserView> response = restTemplate
						.exchange("https://accounts.example/mobile/user/profile?uid={uid}",
								HttpMethod.GET, requestEntity, UserView.class,uid);
				mHttpStatusCode = response.getStatusCode().value();
				return response.getBody();
			} catch (RestClientException e) {
			    if(DebugConfig.debug){
			        Log.v("QiLog", "com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "+ e.toString());
			    }
				mHttpStatusCode = -1;
				return null;
			}
		}
		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
				// On network failure the name field is disabled as well.
				mOptionUserView.getNameItem().getmEditText().setEnabled(false);			}
		    else if ((mHttpStatusCode == 200)&&result!=null) {
		    	// The fetched profile replaces the cache under the key onCreate reads and then
		    	// drives freshProfile. The save button is enabled only on this path.
		    	PreferencesUtils.putString(getApplicationContext(), "UserView", BrisaniaHelper.getJsonString(result));
		    	userView=result;
		    	freshProfile();
		    	mOptionUserView.getmBrisaniaTop().getmRightBtn().setEnabled(true);
		    } 
		    else{
				if (result != null) {
					showBrisaniaHintLast(result.getErrorReason());
				} else {
					showBrisaniaHintLast("服务器繁忙，请稍后再试");
				}
			}
        }

    }
	private List<Map<String, Object>> getListData() {
		// The labels are gallery, camera, rotate left, rotate right and back, in the order the
		// popup switch expects. The list is also kept in the list field.
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "相册");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "拍照");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "左转");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "右转");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "返回");
		list.add(map);
		return list;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored. Request 11 crops the picked image into
		// tempFile, and request 10 crops the camera file onto itself; both crop at 500x500 under
		// request 13.
		if (resultCode == RESULT_OK) {
			if (requestCode == 11) {
				if (data != null) {
					Uri uri = data.getData();
					if (hasSdCard()) {
						tempFile = new File(
								Environment.getExternalStorageDirectory(),
								"PHOTO_FILE_NAME");
						imageUri = Uri.fromFile(tempFile);
						cropImageUri(uri, imageUri, 500, 500, 13);
					} else {
						Toast.makeText(this, "未找到存储卡，无法存储照片！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == 10) {
				if (hasSdCard()) {
					cropImageUri(imageUri, imageUri, 500, 500, 13);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 12) {
				// Request 12 takes the bitmap from the data extra, which crop asks for with
				// return-data.
				if (data != null) {
				    newAvatar = true;
					mUserBitmap = data
							.getParcelableExtra("data");
					mOptionUserView.getmAvatarItem().getmAvatar()
							.setImageBitmap(mUserBitmap);
				}
				try {
					tempFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 13) {
				// Request 13 decodes the cropped file from imageUri and marks a real photo as
				// chosen. The temporary file is then deleted.
				if (data != null) {
				    newAvatar = true;
				    useDefaultImage = false;
					mUserBitmap = decodeUriAsBitmap(imageUri);
					mOptionUserView.getmAvatarItem().getmAvatar()
							.setImageBitmap(mUserBitmap);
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
	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */

	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks for a square 500x500 JPEG crop returned inline in the result, which is handled
		// under request 12.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为12
		startActivityForResult(intent, 12);
	}

}
