/*
 * Builds a screen in code where the user adds a photo and then creates a family profile on the
 * server. Tapping the photo or the add button opens a popup menu that offers the camera or the
 * gallery. The result comes back through onActivityResult under request code 10 or 11, is cropped
 * under code 13 into the shared tempFile/photoUri, and is decoded into mCirclePhotoBitmap.
 * getPhotoOK then flips isAddPhoto, so the next tap on the same button runs
 * BrisaniaHttpCreateBabyProfile, which posts the profile with the photo and opens BrisaniaAddBaby
 * on success. mPhotoFromMenu must exist before PhotoFromPopup is built, because the popup's
 * constructor places that menu.
 */
package com.brisania.welcome.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.common.DebugConfig;
import com.brisania.data.UserView;
import com.brisania.setting.data.BabyInfo;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.widgets.view.BrisaniaPopMenu.OnItemChangedListener;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaHotchpotch extends BrisaniaTemplate {

	/**
	 * Built in onCreate only after mPhotoFromMenu exists; the menu's item handler dismisses it
	 * before acting on the choice.
	 */
	private PhotoFromPopup mPhotoFromPopup;
	private BrisaniaPopMenu mPhotoFromMenu;

	private TextView addPhotoBtn, hintAddPhoto, hintInvite, nextStep, dividingLine, mRotate;
	/**
	 * Selects what addPhotoBtn does: true opens the photo popup, false submits the profile. Only
	 * getPhotoOK and getPhotoCancel change it.
	 */
	private boolean isAddPhoto = true;
	private RelativeLayout.LayoutParams dividingLineRLP;

	private EditText verify;

	private RoundedImageView mCirclePhoto;
	/**
	 * Stays null until a cropped image decodes; each rotation replaces it, and onPreExecute
	 * encodes its current value for upload.
	 */
	private Bitmap mCirclePhotoBitmap;
	private long uid;
	private File tempFile;
	/**
	 * Set, together with tempFile, just before a camera or crop request is launched, and read back
	 * in onActivityResult, so both must survive until the result arrives.
	 */
	private Uri photoUri;
	private String nickname;
	/**
	 * 0 means no timeline yet; after a successful submission it holds the server's id, and later
	 * submissions send it.
	 */
	private Long tid = 0L;
	private long exitTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to 0 when no uid is stored.
		uid = PreferencesUtils.getLong(this, "uid", 0L);
		nickname = PreferencesUtils.getString(this, "nickname");

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.app_name, null);
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));

		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		mCirclePhoto = new RoundedImageView(BrisaniaHotchpotch.this);

		mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

		mCirclePhoto.setImageResource(R.drawable.header_family);

		dividingLine = new TextView(this);
		dividingLine.setText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		dividingLine.setSingleLine(true);
		dividingLine.setTextColor(Color.parseColor("#5FA863"));
		dividingLine.setTextSize(BrisaniaHelper.px2sp(20));

		hintAddPhoto = new QTextView(this);
		addPhotoBtn = new QTextView(this);
		hintInvite = new QTextView(this);
		nextStep = new QTextView(this);
		verify = new EditText(this);

		mCirclePhoto.setId(ViewIdGenerator.getId());
		dividingLine.setId(ViewIdGenerator.getId());
		hintAddPhoto.setId(ViewIdGenerator.getId());
		addPhotoBtn.setId(ViewIdGenerator.getId());
		hintInvite.setId(ViewIdGenerator.getId());
		dividingLine.setId(ViewIdGenerator.getId());
		nextStep.setId(ViewIdGenerator.getId());

		mRotate = new TextView(this);
		mRotate.setVisibility(View.GONE);

		mRotate.setBackgroundDrawable(BrisaniaHelper.BrisaniaDrawableList(this, R.drawable.write_icon_right, R.drawable.write_icon_right2));
		// Created once and captured by the listener, so every click applies the same 90-degree
		// turn to whatever bitmap is current.
		final Matrix matrix = new Matrix();
		matrix.setRotate(90);
		mRotate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rotates the chosen photo by 90 degrees
				if (mCirclePhotoBitmap != null) {
					// Each click builds a new rotated bitmap from the current one, so width and
					// height swap: a 400x300 photo becomes 300x400, and four clicks return to the
					// starting orientation.
					mCirclePhotoBitmap = Bitmap.createBitmap(mCirclePhotoBitmap, 0, 0, mCirclePhotoBitmap.getWidth(), mCirclePhotoBitmap.getHeight(), matrix, true);
					mCirclePhoto.setImageBitmap(mCirclePhotoBitmap);
				}

			}
		});

		// A 150x150 photo box sits centered below the header bar.
		RelativeLayout.LayoutParams infoRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(150), BrisaniaHelper.px2dim(150));
		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		infoRLP.topMargin = BrisaniaHelper.px2dim(50);
		bodyLayout.addView(mCirclePhoto, infoRLP);

		RelativeLayout mRotateLayout = new RelativeLayout(this);
		// Uses the same top margin and height as the photo box, so the rotate icon, centered
		// inside it, lines up beside the photo.
		RelativeLayout.LayoutParams mRotateLayoutRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(120), BrisaniaHelper.px2dim(150));
		mRotateLayoutRLP.addRule(RelativeLayout.RIGHT_OF, mCirclePhoto.getId());
		mRotateLayoutRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mRotateLayoutRLP.topMargin = BrisaniaHelper.px2dim(50);
		bodyLayout.addView(mRotateLayout, mRotateLayoutRLP);

		RelativeLayout.LayoutParams mRotateRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mRotateRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRotateLayout.addView(mRotate, mRotateRLP);

		dividingLineRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dividingLineRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

		// A fresh LayoutParams is made for each view, because every view added here needs its own
		// rule set.
		infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP.addRule(RelativeLayout.BELOW, mCirclePhoto.getId());
		infoRLP.topMargin = BrisaniaHelper.px2dim(15);
		hintAddPhoto.setText(R.string.hint_hotchpotch);
		bodyLayout.addView(hintAddPhoto, infoRLP);

		infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP.addRule(RelativeLayout.BELOW, hintAddPhoto.getId());
		infoRLP.topMargin = BrisaniaHelper.px2dim(15);
		infoRLP.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP.rightMargin = BrisaniaHelper.px2dim(40);
		addPhotoBtn.setText(R.string.add_photo);
		addPhotoBtn.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#5FA863", BrisaniaHelper.px2dim(5), "#FFFFFF", "#5FA863", BrisaniaHelper.px2dim(2)));
		addPhotoBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863", "#FFFFFF"));
		bodyLayout.addView(addPhotoBtn, infoRLP);

		infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP.addRule(RelativeLayout.BELOW, dividingLine.getId());
		infoRLP.topMargin = BrisaniaHelper.px2dim(15);
		infoRLP.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP.rightMargin = BrisaniaHelper.px2dim(40);
		hintInvite.setHint(R.string.hint_invite);

		infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.BELOW, hintInvite.getId());
		infoRLP.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP.rightMargin = BrisaniaHelper.px2dim(40);
		nextStep.setText(R.string.gointo);
		nextStep.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#5FA863", BrisaniaHelper.px2dim(5), "#FFFFFF", "#5FA863", BrisaniaHelper.px2dim(2)));
		nextStep.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863", "#FFFFFF"));
		nextStep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.BELOW, nextStep.getId());
		infoRLP.topMargin = BrisaniaHelper.px2dim(15);
		infoRLP.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP.rightMargin = BrisaniaHelper.px2dim(40);
		verify.setHint(R.string.input_invite_code);
		verify.setSingleLine(true);
		verify.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
		verify.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorStroke("#FFFFFF", BrisaniaHelper.px2dim(5), "#5FA863", BrisaniaHelper.px2dim(2)));
		// Keeps the invite code to digits only, at most 7 of them
		verify.addTextChangedListener(new TextWatcher() {
			// Shared between onTextChanged and afterTextChanged within one edit; afterTextChanged
			// decides on truncation from it.
			private int textLength = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// textLength holds before + count for this edit, and afterTextChanged reads it. It is
				// then overwritten with the filtered length, so afterTextChanged sees the length
				// after filtering.
				textLength = before + count;
				String editable = verify.getText().toString();
				// The filter removes only a trailing run of non-digits, so typing a letter at the
				// end drops it.
				String str = stringCodeFilter(editable);
				if (!editable.equals(str)) {
					verify.setText(str);
				}
				// Moving the cursor to the end matters because setText would otherwise reset it,
				// and afterTextChanged deletes up to the selection end.
				verify.setSelection(verify.length());
				textLength = verify.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final int mMaxLenth = 7;
				// Example: with 8 digits and the cursor at 8, delete(7, 8) leaves the first 7.
				if (textLength > mMaxLenth) {
					selectionEnd = verify.getSelectionEnd();
					s.delete(mMaxLenth, selectionEnd);
					if (android.os.Build.VERSION.SDK_INT >= 17) {
						verify.setText(s.toString());
					}
				}
			}

		});

		// Tag 33 lets the popup's touch listener find this menu with findViewWithTag.
		mPhotoFromMenu = new BrisaniaPopMenu(this, getPhotoFromMenu());
		mPhotoFromMenu.setGravity(Gravity.BOTTOM);
		mPhotoFromMenu.setTag(33);
		mPhotoFromMenu.setOnItemChangedListener(new OnItemChangedListener() {

			@Override
			public void onItemChanged(int index) {

				mPhotoFromPopup.dismiss();
				switch (index) {
				case 0:
					try {
						if (isSDCARDMounted()) {
							// The camera writes into a fixed file on external storage. If
							// launching throws, the catch drops the exception and nothing is
							// shown. When no storage is mounted, a toast tells the user the photo
							// cannot be stored.
							tempFile = new File(Environment.getExternalStorageDirectory(), "PHOTO_FILE_NAME");
							photoUri = Uri.fromFile(tempFile);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, 10);
						} else {
							Toast.makeText(BrisaniaHotchpotch.this, "未找到存储卡，无法存储照片！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}

					break;
				case 1:
					try {
						Intent intent = new Intent();
						// The picker's result returns under code 11; when no app can handle it,
						// the ActivityNotFoundException is caught and ignored.
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_PICK);
						startActivityForResult(intent, 11);
					} catch (ActivityNotFoundException e) {
					}
					break;
				case 2:
					mPhotoFromPopup.dismiss();
					break;
				default:
					break;
				}

			}
		});

		mPhotoFromPopup = new PhotoFromPopup(this);
		addPhotoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isAddPhoto) {
					View parent = getWindow().getDecorView();
					mPhotoFromPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				} else {
					// On Honeycomb and later, the task runs on its own new single-thread executor,
					// so it does not queue behind other AsyncTasks on the default serial executor.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new BrisaniaHttpCreateBabyProfile().executeOnExecutor(Executors.newSingleThreadExecutor());
					} else {
						new BrisaniaHttpCreateBabyProfile().execute();
					}
				}

			}
		});

		mCirclePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				View parent = getWindow().getDecorView();
				mPhotoFromPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

	}

	/**
	 * Because the pattern is anchored with $, only a trailing run of non-digit characters is
	 * removed: "12ab" becomes "12", "1a2" is returned unchanged, and an empty string stays empty.
	 * The pattern is compiled on every call.
	 */
	public static String stringCodeFilter(String str)
			throws PatternSyntaxException {
		String regEx = "[^0-9]+$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A full-screen, focusable popup that hosts the outer mPhotoFromMenu at its bottom edge, so
	 * that field must be set before construction.
	 */
	public class PhotoFromPopup extends PopupWindow {

		public PhotoFromPopup(Context context) {

			super(context);

			final RelativeLayout mPhotoFromLayout = new RelativeLayout(context);
			mPhotoFromLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mPhotoFromLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mPhotoFromLayout.removeAllViews();

			mPhotoFromLayout.addView(mPhotoFromMenu, layoutParams);

			setContentView(mPhotoFromLayout);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);

			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);

			// A tap above the menu closes the popup
			mPhotoFromLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// The menu's top edge within the layout is the cutoff: if the menu starts at
					// 900, a release at y 400 dismisses the popup and one at 950 does not. Every
					// touch is consumed, so none pass through to the screen below.
					int height = mPhotoFromLayout.findViewWithTag(33).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
						dismiss();
					}
					return true;
				}
			});

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored and leaves the photo state
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				if (photoUri != null) {
					if (isSDCARDMounted()) {
						// Crops in place, with the same URI as source and destination, under
						// request code 13, which the next case handles.
						cropImageUri(photoUri, photoUri, 500, 500, 13);
					} else {
						Toast.makeText(BrisaniaHotchpotch.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 13:
				if (photoUri != null) {
					if (DebugConfig.debug) {
						Log.v("QiLog",
								"BrisaniaHotchpotch.onActivityResult PHOTO_REQUEST_CROP ~~~ "
										+ photoUri);
					}
					// The bitmap is set on the view even when decoding gives null, but only a
					// non-null bitmap switches the button to submit mode.
					mCirclePhotoBitmap = decodeUriAsBitmap(photoUri);
					if (DebugConfig.debug) {
						Log.v("QiLog",
								"BrisaniaHotchpotch.onActivityResult (mCirclePhotoBitmap == null) ~~~ "
										+ (mCirclePhotoBitmap == null));
					}
					mCirclePhoto.setImageBitmap(mCirclePhotoBitmap);
					if (mCirclePhotoBitmap != null) {
						getPhotoOK();
					}
					try {
						// The file is no longer needed once its content is decoded into memory;
						// any failure while deleting it is ignored.
						tempFile.delete();
					} catch (Exception e) {
					}
				}
				break;
			case 11:
				if (data != null) {
					Uri mCaptureUri = data.getData();
					if (DebugConfig.debug) {
						Log.v("QiLog",
								"BrisaniaRegister.onActivityResult ~~~ "
										+ mCaptureUri.getPath());
					}
					if (mCaptureUri != null) {
						// A gallery image is cropped into tempFile so that case 13 can decode it
						// from photoUri, just as it does for a camera shot.
						if (isSDCARDMounted()) {
							tempFile = new File(Environment.getExternalStorageDirectory(), "PHOTO_FILE_NAME");
							photoUri = Uri.fromFile(tempFile);
							cropImageUri(mCaptureUri, photoUri, 500, 500, 13);
						} else {
							Toast.makeText(BrisaniaHotchpotch.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
						}
					}
				}

				break;
			}
		}
	}

	private void getPhotoOK() {
		if (DebugConfig.debug) {
			Log.v("QiLog", "BrisaniaHotchpotch.getPhotoOK ~~~ ");
		}
		isAddPhoto = false;
		// The button label changes to the completion text, matching its new submit role, and the
		// rotate control becomes visible.
		addPhotoBtn.setText(R.string.text_complete);
		mRotate.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unused")
	private void getPhotoCancel() {
		// Restores the state onCreate starts with: add mode, the original label and a hidden
		// rotate control.
		isAddPhoto = true;
		addPhotoBtn.setText(R.string.add_photo);
		mRotate.setVisibility(View.GONE);
	}

	private class QTextView extends TextView {

		/**
		 * Applies the shared padding, color list, text size and centering used by the hint and
		 * button views.
		 */
		public QTextView(Context context) {
			super(context);
			setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
			setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863", "#333333"));
			setTextSize(BrisaniaHelper.px2sp(25));
			setGravity(Gravity.CENTER);
		}
	}

	/**
	 * This task posts the profile to the server. On success it stores the returned timeline id
	 * under "tid" and opens BrisaniaAddBaby.
	 */
	protected class BrisaniaHttpCreateBabyProfile extends AsyncTask<Void, Void, UserView> {
		/**
		 * Each task instance fills this on the UI thread in onPreExecute and reads it in
		 * doInBackground.
		 */
		private BabyInfo babyInfo;

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			babyInfo = new BabyInfo();
			babyInfo.setUid(uid);
			// The first submission carries no tid; once one succeeds, the stored id is included.
			if (tid != 0) {
				babyInfo.setTid(tid);
			}
			// The display name is the stored nickname followed by 家. The birthdate is set to the
			// current time, gender and role take fixed values, and the file name is the current
			// millisecond count as a decimal string.
			babyInfo.setNickname(nickname + "家");
			babyInfo.setBirthdate(System.currentTimeMillis());
			babyInfo.setGender(0);
			babyInfo.setRoleId(1);
			babyInfo.setFileName("" + System.currentTimeMillis());
			if (DebugConfig.debug) {
				Log.v("QiLog",
						"com.brisania.welcome.view.BrisaniaHotchpotch.BrisaniaHttpCreateBabyProfile.onPreExecute nodata ~~~ "
								+ getJson(babyInfo));
			}
			// The photo is attached after the first debug log, so that log shows the JSON without
			// the long encoded image. The bitmap is non-null here, because submit mode is only
			// reached after a successful decode.
			babyInfo.setFileData(getBase64PhotoFromBitmap(mCirclePhotoBitmap));
			if (DebugConfig.debug) {
				Log.v("QiLog",
						"com.brisania.welcome.view.BrisaniaHotchpotch.BrisaniaHttpCreateBabyProfile.onPreExecute ~~~ "
								+ getJson(babyInfo));
			}
		}

		@Override
		protected UserView doInBackground(Void... arg0) {
			try {
				// requestHeaders comes from the base template and is sent unchanged with the JSON
				// body.
				HttpEntity<BabyInfo> requestEntity = new HttpEntity<BabyInfo>(babyInfo, requestHeaders);
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.welcome.view.BrisaniaHotchpotch.BrisaniaHttpCreateBabyProfile.doInBackground ~~~ "
									+ requestHeaders.toString());
				}
				// Create a new RestTemplate instance
				RestTemplate restTemplate = new RestTemplate();

				// Add the String and JSON message converters
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				// Make the HTTP POST request, marshaling the request to JSON, and the response to a UserView
				ResponseEntity<UserView> response = restTemplate.exchange(
						"https://www.babyapp.example/mobile/timeline/modify2", HttpMethod.POST,
						requestEntity, UserView.class);
				// The status is stored in a shared field that onPostExecute reads. RestTemplate's
				// default handler throws a RestClientException for 4xx and 5xx replies, so those
				// also end with -1.
				mHttpStatusCode = response.getStatusCode().value();
				return response.getBody();
			} catch (RestClientException e) {
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.setting.itemfragment.OptionBabyActivity.BrisaniaHttpCreateBabyProfile.doInBackground ~~~ "
									+ e.toString());
				}
				mHttpStatusCode = -1;
				return null;
			}
		}

		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			// Branch order matters: -1 means a network failure; 200 with errorCode "0", compared
			// case-insensitively, means success; any other body shows its error reason; a null
			// body shows a server-busy message.
			if (mHttpStatusCode == -1) {

				showCryFace(getString(R.string.bad_network));

			} else if (mHttpStatusCode == 200 && result != null && result.getErrorCode().equalsIgnoreCase("0")) {
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.welcome.view.BrisaniaHotchpotch.BrisaniaHttpCreateBabyProfile.onPostExecute ~~~ "
									+ getJson(result));
				}
				Intent intent = new Intent(BrisaniaHotchpotch.this, BrisaniaAddBaby.class);
				// The id is kept in the field for later submissions, saved under "tid" in
				// preferences, and passed to the next screen as an extra.
				tid = result.getTimelineId();

				PreferencesUtils.putLong(BrisaniaHotchpotch.this, "tid", tid);
				intent.putExtra("tid", result.getTimelineId());

				startActivity(intent);

			} else if (result != null) {
				showBrisaniaHintLast(result.getErrorReason());
			} else {
				showBrisaniaHintLast("服务器繁忙，请稍后再试");
			}
		}

	}
}
