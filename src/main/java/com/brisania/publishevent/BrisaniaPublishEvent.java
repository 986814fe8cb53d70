/*
 * Builds an event-posting screen in code: a text box, a date chip, camera, gallery and permission
 * buttons, a photo area with a voice recorder, and a top bar whose right button saves. Camera and
 * gallery picks go out through startActivityForResult with request codes 10 and 11.
 * onActivityResult reads the file path and date from the media store into the per-slot arrays
 * indexed by mPhotoPosition. Tapping a photo view opens a source popup or a delete/rotate popup,
 * depending on whether that slot holds a photo. Save turns the text, picked date and photo data
 * into an UploadEventCache, stores it through dbManager, starts the upload and closes the screen.
 */
package com.brisania.publishevent;

import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.RIGHT_OF;
import static com.brisania.App.BrisaniaHelper.displayWidth;
import static com.brisania.App.BrisaniaHelper.px2dim;
import static com.brisania.App.BrisaniaHelper.px2dip;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.publish.view.BrisaniaPhotoRows;
import com.brisania.publish.view.PhotoFragment;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaAudioRecord;
import com.brisania.widgets.BrisaniaAudioRecord.OnFinishedRecordListener;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.widgets.view.BrisaniaPopMenu.OnItemChangedListener;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

/**
 * Single activity that owns every view, both popups and the media player; the photo views share
 * this class's onClick, so the activity is their click listener.
 */
public class BrisaniaPublishEvent extends BrisaniaBase implements OnClickListener {

	protected RelativeLayout bodyLayout;
	protected BrisaniaTop mBrisaniaTop;
	protected BrisaniaPhotoRows mPhotoRows;

	protected RelativeLayout midLayout;
	protected RelativeLayout bottomLayout;

	protected Calendar mCalendar;
	protected int year, month, day;
	protected DatePickerDialog mDatePickerDialog;
	protected int mPhotoPosition = 0;

	protected RelativeLayout.LayoutParams bottomLayoutRLP;
	protected LayoutParams midLayoutRLP;

	protected EditText mPublishText;
	protected RelativeLayout mPublishTextBottom;
	protected TextView mAddressTextLeft;
	protected RelativeLayout.LayoutParams mAddressTextLeftRLP;

	protected TextView mDateTextRight;
	protected RelativeLayout.LayoutParams mDateTextRightRLP;

	protected TextView mCamera, mGallery;
	protected RelativeLayout.LayoutParams mCameraRLP, mGalleryRLP;
	protected TextView mPermit;
	protected RelativeLayout.LayoutParams mPermitRLP;

	protected LayoutParams mBrisaniaTopRLP, mPublishTextRLP;

	/**
	 * Boolean objects start as null, so onCreate must fill them with false before any read;
	 * unboxing a null entry in onClick or Save would throw NullPointerException.
	 */
	protected Boolean[] mPhotoExist = new Boolean[3];
	/**
	 * Rotation in degrees per slot, moved in steps of 90 and wrapped back to 0 on reaching 360 or
	 * -360, so values stay between -270 and 270.
	 */
	protected int[] mPhotoAngle = new int[3];
	protected String[] mPhotoPath = new String[3];
	/**
	 * Milliseconds for each slot: the media store's DATE_TAKEN, or the current time when that
	 * column gives 0.
	 */
	protected Long[] mPhotoDate = new Long[3];
	protected ArrayList<ImageView> mPhotoRowList;

	protected float photoGap;

	protected Bitmap bitmap;
	protected BitmapFactory.Options mBitmapFactoryOptions;

	protected RelativeLayout mPhotoRowLayout;
	protected RelativeLayout.LayoutParams mPhotoRowLayoutRLP;
	protected TextView mPlaySound;
	protected RelativeLayout.LayoutParams mPlaySoundRLP;
	protected String mAudioPath;
	protected String mAudioName;
	protected MediaPlayer mPlayer;

	protected BrisaniaAudioRecord mVoice;
	protected LayoutParams mVoiceRLP;

	protected PopupWindow popupWindow;

	protected BrisaniaPopMenu mPhotoFromMenu, mPhotoChangeMenu;
	protected PhotoFromPopup mPhotoFromPopup;
	protected PhotoChangePopup mPhotoChangePopup;

	protected ArrayList list;

	/**
	 * Fixed view ids for the left and right photo views, set directly instead of coming from
	 * ViewIdGenerator.
	 */
	protected final int photoAddLeft = 16, photoAddRight = 17;

	protected long uid, tid;

	protected int mAudioLength;

	protected PhotoFragment mPhotoFragment;

	protected UploadEventCache mUploadEventCache;

	/**
	 * Three parallel arrays indexed by mPermitLevel: the button label, the toast message, and the
	 * value meant for upload.
	 */
	protected String[] mPublicLevel = { "私密", "半公开", "公开" };
	protected String[] mPublicLevelMsg = { "仅自己可见", "仅亲友可见", "所有人可见" };
	protected String[] mPublicLevelUpload = { "-1", "0", "1" };

	/**
	 * Index 0..2 into the three permission arrays; it starts at 1 to match the "半公开" text set on
	 * mPermit in onCreate.
	 */
	protected int mPermitLevel = 1;

	/**
	 * Media store entry created just before the camera launches; onActivityResult case 10 queries
	 * it to find the saved file.
	 */
	protected Uri photoUri;

	protected Long originalPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the keyboard opens, and shows the keyboard
		// on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		for (int i = 0; i < mPhotoExist.length; i++) {
			mPhotoExist[i] = false;
		}

		for (int i = 0; i < mPhotoAngle.length; i++) {
			mPhotoAngle[i] = 0;
		}

		// Both ids fall back to 0 when the preference is missing; Save copies them into the cache
		// unchanged.
		uid = PreferencesUtils.getLong(this, "uid", 0);
		tid = PreferencesUtils.getLong(this, "tid", 0);

		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setContentView(bodyLayout);

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
				R.string.title_event, R.drawable.icon_right);
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		mPublishText = new EditText(this);
		mPublishText.setId(ViewIdGenerator.getId());
		mPublishText.setGravity(Gravity.TOP | Gravity.LEFT);

		mPublishText.setBackgroundColor(0);

		// The text box is a quarter of the screen height tall.
		mPublishTextRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				(BrisaniaHelper.screenHeight / 4));
		mPublishTextRLP.addRule(CENTER_HORIZONTAL);
		mPublishTextRLP.addRule(BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(mPublishText, mPublishTextRLP);

		mPublishTextBottom = new RelativeLayout(this);
		mPublishTextBottom.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mPublishTextBottom.setId(ViewIdGenerator.getId());
		mPublishTextBottom.setPadding(px2dip(10), px2dip(10), px2dip(10),
				px2dip(10));
		// Reuses the field for the bottom strip's params; the first params object stays attached
		// to mPublishText, so the field now refers to the strip's params.
		mPublishTextRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPublishTextRLP.addRule(CENTER_HORIZONTAL);
		mPublishTextRLP.addRule(BELOW, mPublishText.getId());
		bodyLayout.addView(mPublishTextBottom, mPublishTextRLP);

		mAddressTextLeft = new TextView(this);
		mAddressTextLeft.setText("保密");
		mAddressTextLeft.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mAddressTextLeft.setPadding(px2dim(10), px2dim(10), px2dim(10),
				px2dim(10));
		mAddressTextLeft.setCompoundDrawablePadding(px2dip(10));
		mAddressTextLeft.setCompoundDrawablesWithIntrinsicBounds(BrisaniaHelper
				.BrisaniaDrawableList(this, R.drawable.write_address2,
						R.drawable.write_address), null, null, null);
		mAddressTextLeft.setBackgroundDrawable(BrisaniaHelper
				.BrisaniaRoundShapeColorStroke("#FCFCFC", px2dim(10), "#CCCCCC",
						px2dim(1)));
		mAddressTextLeftRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mAddressTextLeftRLP.addRule(ALIGN_PARENT_LEFT);
		mAddressTextLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mDateTextRight = new TextView(this);
		mDateTextRight.setGravity(Gravity.CENTER);
		mDateTextRight.setPadding(px2dim(10), px2dim(10), px2dim(10),
				px2dim(10));
		mDateTextRight.setBackgroundDrawable(BrisaniaHelper
				.BrisaniaRoundShapeColorStroke("#FCFCFC", px2dim(10), "#CCCCCC",
						px2dim(1)));
		mDateTextRightRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mDateTextRightRLP.addRule(ALIGN_PARENT_RIGHT);
		mPublishTextBottom.addView(mDateTextRight, mDateTextRightRLP);

		mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);

		// The dialog opens on today's date, and its callback goes through setmDatePicker so the
		// fields, calendar and label change together.
		mDatePickerDialog = new DatePickerDialog(this,
				R.style.TransparentDialog, new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						setmDatePicker(year, monthOfYear, dayOfMonth);
					}
				}, year, month, day);

		// Fills the date label before any pick, so it shows today's date on entry.
		setmDatePicker(year, month, day);

		mDateTextRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDatePickerDialog.show();
			}
		});

		GradientDrawable shapeBg = new GradientDrawable();
		shapeBg.setColor(Color.parseColor("#EEEEEE"));
		
		midLayout = new RelativeLayout(this);
		midLayout.setId(ViewIdGenerator.getId());
		midLayout.setBackgroundDrawable(shapeBg);
		midLayout.setPadding(px2dip(20), px2dip(10), px2dip(20), px2dip(10));
		midLayoutRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		midLayoutRLP.addRule(CENTER_HORIZONTAL);
		midLayoutRLP.addRule(BELOW, mPublishTextBottom.getId());
		bodyLayout.addView(midLayout, midLayoutRLP);

		mCamera = new TextView(this);
		mCamera.setId(ViewIdGenerator.getId());
		mCamera.setBackgroundDrawable(BrisaniaHelper.BrisaniaDrawableList(this,
				R.drawable.write_icon_camera2, R.drawable.write_icon_camera));
		mCameraRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mCameraRLP.addRule(ALIGN_PARENT_LEFT);
		mCameraRLP.leftMargin = px2dip(20);
		midLayout.addView(mCamera, mCameraRLP);
		mCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteKeyBoard(mPublishText);
				ContentValues values = new ContentValues();
				// Inserting an empty ContentValues creates a new image entry; passing its Uri as
				// EXTRA_OUTPUT tells the camera to write the photo there.
				photoUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);

				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

				intent.setAction("android.media.action.IMAGE_CAPTURE");
				// 10: camera request
				startActivityForResult(intent, 10);
			}
		});

		mGallery = new TextView(this);
		mGallery.setBackgroundDrawable(BrisaniaHelper.BrisaniaDrawableList(this,
				R.drawable.write_icon_photo2, R.drawable.write_icon_photo));
		mGalleryRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mGalleryRLP.addRule(RIGHT_OF, mCamera.getId());
		mGalleryRLP.leftMargin = px2dim(20);
		midLayout.addView(mGallery, mGalleryRLP);
		mGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteKeyBoard(mPublishText);

				try {
					Intent intent = new Intent();

					/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");

					/* 使用Intent.ACTION_PICK这个Action */
					intent.setAction(Intent.ACTION_PICK);

					/* 取得相片后返回本画面 */
					// 11: gallery request
					startActivityForResult(intent, 11);
				} catch (ActivityNotFoundException e) {
				}
			}
		});

		mPermit = new TextView(this);
		mPermit.setText("半公开");
		mPermit.setGravity(Gravity.CENTER);
		mPermit.setCompoundDrawablesWithIntrinsicBounds(BrisaniaHelper
				.BrisaniaDrawableList(this, R.drawable.write_icon_lock2,
						R.drawable.write_icon_lock), null, null, null);
		mPermitRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPermitRLP.addRule(ALIGN_PARENT_RIGHT);
		mPermitRLP.rightMargin = px2dip(20);
		mPermit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.publishevent.BrisaniaPublishEvent.onClick mPermitLevel ~~~ "
									+ mPermitLevel);
				}
				// Cycles 1 -> 2 -> 0 -> 1 so each tap moves to the next level and wraps after the
				// last.
				mPermitLevel++;
				if (mPermitLevel > 2) {
					mPermitLevel = 0;
				}

				mPermit.setText(mPublicLevel[mPermitLevel]);
				showBrisaniaTopToast(mPublicLevelMsg[mPermitLevel], 1000);
			}
		});

		bottomLayout = new RelativeLayout(this);
		bottomLayout.setId(ViewIdGenerator.getId());
		bottomLayoutRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bottomLayoutRLP.addRule(ALIGN_PARENT_BOTTOM);
		bottomLayoutRLP.addRule(BELOW, midLayout.getId());
		bodyLayout.addView(bottomLayout, bottomLayoutRLP);

		mPhotoRows = new BrisaniaPhotoRows(this);

		mPhotoRowLayout = new RelativeLayout(this);
		mPhotoRowLayout.setId(ViewIdGenerator.getId());
		mPhotoRowLayoutRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPhotoRowLayoutRLP.addRule(CENTER_IN_PARENT);

		bottomLayout.addView(mPhotoRowLayout, mPhotoRowLayoutRLP);

		// inJustDecodeBounds reads only the size of photo_add without allocating a bitmap;
		// outWidth then drives the gap and the QImageView maximum size.
		mBitmapFactoryOptions = new BitmapFactory.Options();
		mBitmapFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.photo_add,
				mBitmapFactoryOptions);

		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.brisania.publish.Fragment.BrisaniaPublish.onCreate ~~~ "
							+ mBitmapFactoryOptions.outWidth);
		}

		// Splits the width left over after three icons into four equal gaps, one outside each end
		// and one between each pair. With a 720-pixel screen and a 200-pixel icon, the leftover is
		// 120, which px2dip converts and which is then divided by 4.
		photoGap = px2dip(Math.round(BrisaniaHelper.screenWidth
				- mBitmapFactoryOptions.outWidth * 3)) / 4.0F;

		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.brisania.publish.Fragment.BrisaniaPublish.onCreate ~~~ "
							+ photoGap);
		}

		mPhotoRowList = new ArrayList<ImageView>();

		// Tags 0, 1 and 2 number the three photo views from left to right.
		ImageView photoAdd = new QImageView(this);
		photoAdd.setId(photoAddLeft);
		photoAdd.setTag(0);
		photoAdd.setOnClickListener(this);
		RelativeLayout.LayoutParams photoAddRLP = new LayoutParams(
				(px2dip(displayWidth()) / 4), (px2dip(displayWidth()) / 4));
		photoAddRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		photoAddRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		photoAddRLP.leftMargin = Math.round(photoGap);

		ImageView photoAdd1 = new QImageView(this);
		photoAdd1.setId(ViewIdGenerator.getId());
		photoAdd1.setTag(1);
		photoAdd1.setOnClickListener(this);
		RelativeLayout.LayoutParams photoAddRLP1 = new LayoutParams(
				(px2dip(displayWidth()) / 2), (px2dip(displayWidth()) / 2));
		photoAddRLP1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPhotoRowLayout.addView(photoAdd1, photoAddRLP1);
		mPhotoRowList.add(photoAdd1);

		ImageView photoAdd2 = new QImageView(this);
		photoAdd2.setId(photoAddRight);
		photoAdd2.setTag(2);
		photoAdd2.setOnClickListener(this);

		RelativeLayout.LayoutParams photoAddRLP2 = new LayoutParams(
				(px2dip(displayWidth()) / 4), (px2dip(displayWidth()) / 4));
		photoAddRLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		photoAddRLP2.addRule(RelativeLayout.CENTER_VERTICAL);
		photoAddRLP2.rightMargin = Math.round(photoGap);

		mPlaySound = new TextView(this);
		mPlaySound.setVisibility(View.GONE);
		mPlaySound.setBackgroundResource(R.drawable.button_voice0);
		mPlaySoundRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPlaySoundRLP.addRule(CENTER_HORIZONTAL);
		mPlaySoundRLP.addRule(ABOVE, mPhotoRowLayout.getId());
		mPlaySoundRLP.bottomMargin = px2dip(20);
		mPlaySound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Playback starts only once a recording has finished and set mAudioPath.
				if (mAudioPath != null) {
					PlaySound(mAudioPath);
				}

			}
		});

		mVoice = new BrisaniaAudioRecord(this);
		mVoice.setVisibility(View.GONE);
		mVoice.setId(ViewIdGenerator.getId());
		mVoice.setBackgroundResource(R.drawable.button_voice);
		mVoiceRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mVoiceRLP.addRule(CENTER_HORIZONTAL);
		mVoiceRLP.addRule(BELOW, mPhotoRowLayout.getId());
		mVoiceRLP.topMargin = px2dip(20);

		mVoice.setOnFinishedRecordListener(new OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath, long intervalTime,
					String audioName) {
				// A null path means nothing was recorded, so the play button stays hidden.
				// intervalTime / 1000 is long division, so 2500 becomes 2 before Math.round sees
				// it.
				if (audioPath != null) {
					mPlaySound.setVisibility(View.VISIBLE);
					mAudioPath = audioPath;
					mAudioLength = Math.round(intervalTime / 1000);
					mAudioName = audioName;
				}

			}

		});

		mPhotoFromMenu = new BrisaniaPopMenu(this, getPhotoFromMenu());
		mPhotoFromMenu.setGravity(Gravity.BOTTOM);
		// Tag 33 lets PhotoFromPopup's touch handler find this menu and read its top edge.
		mPhotoFromMenu.setTag(33);
		mPhotoFromMenu
				.setOnItemChangedListener(new OnItemChangedListener() {

					@Override
					public void onItemChanged(int position) {

						// The popup closes before the camera or gallery activity is launched.
						// Positions 0 and 1 repeat the camera and gallery button actions; 2 only
						// closes.
						mPhotoFromPopup.dismiss();
						switch (position) {
						case 0:
							try {
								ContentValues values = new ContentValues();
								photoUri = getContentResolver().insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);

								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

								intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

								intent.setAction("android.media.action.IMAGE_CAPTURE");
								startActivityForResult(intent, 10);
							} catch (Exception ex) {
							}
							break;
						case 1:
							try {
								Intent intent = new Intent();

								/* 开启Pictures画面Type设定为image */
								intent.setType("image/*");

								/* 使用Intent.ACTION_PICK这个Action */
								intent.setAction(Intent.ACTION_PICK);

								/* 取得相片后返回本画面 */
								startActivityForResult(intent, 11);
							} catch (ActivityNotFoundException e) {
							}
							break;
						case 2:
							mPhotoFromPopup.dismiss();

							break;
						}
					}

				});

		mPhotoChangeMenu = new BrisaniaPopMenu(this, getPhotoChangeMenu());
		mPhotoChangeMenu.setGravity(Gravity.BOTTOM);
		// Tag 44 lets PhotoChangePopup's touch handler locate this menu.
		mPhotoChangeMenu.setTag(44);
		mPhotoChangeMenu
				.setOnItemChangedListener(new OnItemChangedListener() {

					@Override
					public void onItemChanged(int position) {

						mPhotoChangePopup.dismiss();
						switch (position) {
						case 0:
							// Deleting clears slot 0 only: image, path, flag and angle. The
							// date for that slot keeps its old value.
							mPhotoRowList.get(0).setImageBitmap(null);
							mPhotoPath[0] = null;
							mPhotoAngle[0] = 0;
							mPhotoRowList.get(0).setBackgroundResource(
									R.drawable.add_photo);
							mPhotoExist[0] = false;
							break;
						case 1:
							// Right turn: for example, 270 + 90 reaches 360 and wraps to 0.
							mPhotoAngle[mPhotoPosition] += 90;
							if (mPhotoAngle[mPhotoPosition] == 360) {
								mPhotoAngle[mPhotoPosition] = 0;
							}

							// With considerExifParams(false), only mPhotoAngle sets the
							// orientation; the post-processor rotates each decoded bitmap by that
							// angle, filtering while it scales.
							DisplayImageOptions optionRight = new DisplayImageOptions.Builder()
									.showImageForEmptyUri(R.drawable.defaultimg)
									.showImageOnFail(R.drawable.defaultimg)
									.cacheOnDisc(true)
									.cacheInMemory(true)
									.imageScaleType(ImageScaleType.EXACTLY)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.postProcessor(new BitmapProcessor() {

										public Matrix matrix;

										@Override
										public Bitmap process(Bitmap bitmap) {
											matrix = new Matrix();
											// The angle is read when the loader runs process, not
											// when the options are built.
											matrix.setRotate(mPhotoAngle[mPhotoPosition]);
											bitmap = Bitmap.createBitmap(
													bitmap, 0, 0,
													bitmap.getWidth(),
													bitmap.getHeight(), matrix,
													true);
											return bitmap;
										}
									 }).considerExifParams(false).build();
							  
							imageLoader.displayImage(
									"file://"
											+ mPhotoPath[mPhotoPosition],
									mPhotoRowList.get(0),
									optionRight);

							break;
						case 2:
							// Left turn: for example, -270 - 90 reaches -360 and wraps to 0;
							// Matrix gives -90 the same result as 270.
							mPhotoAngle[mPhotoPosition] -= 90;
							if (mPhotoAngle[mPhotoPosition] == -360) {
								mPhotoAngle[mPhotoPosition] = 0;
							}

							DisplayImageOptions optionLeft = new DisplayImageOptions.Builder()
									.showImageForEmptyUri(R.drawable.defaultimg)
									.showImageOnFail(R.drawable.defaultimg)
									.cacheOnDisc(true)
									.cacheInMemory(true)
									.imageScaleType(ImageScaleType.EXACTLY)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.postProcessor(new BitmapProcessor() {

										public Matrix matrix;

										@Override
										public Bitmap process(Bitmap bitmap) {
											matrix = new Matrix();
											matrix.setRotate(mPhotoAngle[mPhotoPosition]);
											bitmap = Bitmap.createBitmap(
													bitmap, 0, 0,
													bitmap.getWidth(),
													bitmap.getHeight(), matrix,
													true);
											return bitmap;
										}
									}).considerExifParams(false).build();

							imageLoader
									.displayImage(
											"file://"
													+ mPhotoPath[mPhotoPosition],
											mPhotoRowList.get(0), optionLeft);

							break;
						default:
							mPhotoChangePopup.dismiss();
							break;
						}
					}

				});

		// Both popups are built after the two menus exist, because their constructors add the
		// menus as children. PhotoFromPopup picks its menu once, from mPhotoExist at that moment.
		mPhotoFromPopup = new PhotoFromPopup(this);
		mPhotoChangePopup = new PhotoChangePopup(this);

		// The back button hides the keyboard and closes without saving anything.
		mBrisaniaTop.onLeftClicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteKeyBoard(mPublishText);
				finish();
			}
		});
		mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
		mBrisaniaTop.onRightClicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteKeyBoard(mPublishText);
				Save();
			}
		});
	}

	protected boolean isModify=false;

	/**
	 * Passes the file to an external viewer with the generic type "audio"; FLAG_ACTIVITY_NEW_TASK
	 * launches it in its own task.
	 */
	public void PlayMusic(File fnm) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(fnm), "audio");
		startActivity(intent);
	}

	/**
	 * Acts as a toggle. If playing, it stops and releases the player and sets it to null, so the
	 * next tap builds a fresh one. Otherwise it loads the path, prepares asynchronously, and
	 * starts in onPrepared, switching the button image.
	 */
	public void PlaySound(String audioFilePath) {

		try {

			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}

			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlaySound.setBackgroundResource(R.drawable.button_voice0);
				mPlayer = null;
			} else {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(audioFilePath);
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						mPlaySound
								.setBackgroundResource(R.drawable.button_voice1);
					}
				});

				mPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// After a finished play, the player is released and dropped, so the next
						// PlaySound call creates a new one instead of reusing a released player.
						mp.release();
						mPlayer = null;
						mPlaySound
								.setBackgroundResource(R.drawable.button_voice0);
					}
				});

				mPlayer.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// reset puts the player back to idle but keeps the reference, so a later
						// tap can call setDataSource on it. Returning true marks the error
						// handled, so onCompletion is not called.
						mp.reset();
						mPlaySound
								.setBackgroundResource(R.drawable.button_voice0);
						return true;
					}
				});
			}
		} catch (Exception ex) {
			// Any exception while setting up, such as an unreadable path, drops the player and
			// restores the idle button image.
			mPlayer = null;
			mPlaySound.setBackgroundResource(R.drawable.button_voice0);
		}

	}

	/**
	 * Item order must match the switch in mPhotoChangeMenu's listener: 0 delete, 1 turn right, 2
	 * turn left, and cancel at 3, which falls to default.
	 */
	protected List<Map<String, Object>> getPhotoChangeMenu() {

		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> menuItem = new HashMap<String, Object>();
		menuItem.put("text", "删除");
		list.add(menuItem);

		menuItem = new HashMap<String, Object>();
		menuItem.put("text", "右转");
		list.add(menuItem);

		menuItem = new HashMap<String, Object>();
		menuItem.put("text", "左转");
		list.add(menuItem);

		menuItem = new HashMap<String, Object>();
		menuItem.put("text", "取消");
		list.add(menuItem);

		return list;

	}

	/**
	 * Month is zero-based, as in Calendar; the label adds 1 and pads to two digits, so month 0 and
	 * day 5 show as "-01-05" after the year.
	 */
	private void setmDatePicker(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		mCalendar.set(year, month, day);

		mDateTextRight.setText(year + "-"
				+ new DecimalFormat("00").format((month + 1)) + "-"
				+ new DecimalFormat("00").format((day)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the slot arrays stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10: // camera

				if (photoUri != null) {

					try {
						mCursor = mContentResolver.query(photoUri, null, null,
								null, null);

						if (mCursor != null) {
							String path = null;
							// 0 stands for "no date taken" and is replaced by the current time
							// below.
							Long photoDateAdd = (long) 0;
							if (mCursor.moveToNext()) {
								path = mCursor.getString(mCursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
								
								photoDateAdd = mCursor
										.getLong(mCursor
												.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
							}

							imageLoader.displayImage("file://" + path,
									mPhotoRowList.get(0),
									BrisaniaApplication.getOptions());
							mPhotoExist[mPhotoPosition] = true;
							mPhotoPath[mPhotoPosition] = path;
							mPhotoDate[mPhotoPosition] = photoDateAdd == 0 ? System
									.currentTimeMillis() : photoDateAdd;
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} finally {
						if (mCursor != null) {
							mCursor.close();
						}
					}
				}
				break;
			case 11: // gallery
				if (data != null) {
					Uri mCaptureUri = data.getData();
					if (mCaptureUri != null) {
						try {

							mCursor = mContentResolver.query(mCaptureUri, null,
									null, null, null);
							if (mCursor != null) {
								String path = null;
								Long photoDateAdd = (long) 0;
								if (mCursor.moveToNext()) {
									path = mCursor.getString(mCursor
											.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
									// getColumnIndex returns -1 when the provider has no
									// DATE_TAKEN column, so that case falls back to 0 and then to
									// the current time.
									int dateIdx = mCursor
											.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
									photoDateAdd = dateIdx >= 0 ? mCursor.getLong(dateIdx) : 0l;
								}

								imageLoader.displayImage("file://" + path,
										mPhotoRowList.get(0),
										BrisaniaApplication.getOptions());
								mPhotoExist[mPhotoPosition] = true;
								// A gallery pick also reveals the voice recorder below the photo
								// row.
								mVoice.setVisibility(View.VISIBLE);
								mPhotoPath[mPhotoPosition] = path;
								mPhotoDate[mPhotoPosition] = photoDateAdd == 0 ? System
										.currentTimeMillis() : photoDateAdd;

								if (DebugConfig.debug) {
									Log.v("QiLog",
											"com.brisania.publish.Fragment.BrisaniaPublish.onActivityResult path ~~~ "
													+ path);
								}
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} finally {
							if (mCursor != null) {
								mCursor.close();
							}
						}

					}

				}
				break;
			}
		}
	}

	/**
	 * Rotates about the origin and lets createBitmap shift the result into view; for example, 90
	 * degrees on a 400x300 bitmap gives a 300x400 one.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public class PhotoFromPopup extends PopupWindow {

		public PhotoFromPopup(Context context) {
			super(context);
			final RelativeLayout mPhotoFromLayout = new RelativeLayout(context);
			mPhotoFromLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mPhotoFromLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(ALIGN_PARENT_BOTTOM);
			// The menu is chosen once, here, from the slot state at construction; later changes to
			// mPhotoExist do not swap it.
			if (mPhotoExist[mPhotoPosition]) {
				mPhotoFromLayout.removeAllViews();
				mPhotoFromLayout.addView(mPhotoChangeMenu, layoutParams);
			} else {
				mPhotoFromLayout.removeAllViews();
				mPhotoFromLayout.addView(mPhotoFromMenu, layoutParams);
			}

			setContentView(mPhotoFromLayout);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			// The popup fills the window with a translucent black background behind the menu.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);

			// a tap above the menu closes the popup
			mPhotoFromLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On finger-up, a touch above the menu's top edge closes the popup; returning
					// true consumes every touch so nothing reaches the activity beneath.
					int height = mPhotoFromLayout.findViewWithTag(33).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	public class PhotoChangePopup extends PopupWindow {

		public PhotoChangePopup(Context context) {
			super(context);

			final RelativeLayout mPhotoChangeLayout = new RelativeLayout(
					context);
			mPhotoChangeLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mPhotoChangeLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(ALIGN_PARENT_BOTTOM);
			mPhotoChangeLayout.removeAllViews();
			mPhotoChangeLayout.addView(mPhotoChangeMenu, layoutParams);

			setContentView(mPhotoChangeLayout);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);

			// a tap above the menu closes the popup
			mPhotoChangeLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = mPhotoChangeLayout.findViewWithTag(44)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	private class QImageView extends ImageView {

		public QImageView(Context context) {
			super(context);
			// Caps the view at the photo_add width and crops the image to fill it.
			this.setMaxHeight(mBitmapFactoryOptions.outWidth);
			this.setMaxWidth(mBitmapFactoryOptions.outWidth);
			this.setScaleType(ScaleType.CENTER_CROP);
			this.setBackgroundResource(R.drawable.photo_add);
		}

	}

	/**
	 * Shared by the photo views; the popup is chosen from the slot at mPhotoPosition, not from
	 * which view was tapped.
	 */
	@Override
	public void onClick(View arg0) {
		View parent = getWindow().getDecorView();

		if (mPhotoExist[mPhotoPosition]) {
			mPhotoChangePopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			mPhotoFromPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	protected void Save() {

		// A photo in any of the three slots counts.
		Boolean withPhoto = (mPhotoExist[0] || mPhotoExist[1] || mPhotoExist[2]);

		// With no photo, any recorded audio file is deleted from disk before the text check.
		if (!withPhoto && mAudioPath != null) {
			try {
				File file = new File(mAudioPath);
				file.delete();
			} catch (Exception ex) {

			}
		}

		// With no photo and empty text, nothing is stored; isTextString is called instead, and the
		// screen stays open.
		if (!withPhoto
				&& (mPublishText.getText().toString().length() == 0 || mPublishText.getText() == null || mPublishText
						.getText().toString().isEmpty())) {
			isTextString(mPublishText.getText().toString());
		} else {

			mUploadEventCache = new UploadEventCache();
			mUploadEventCache.setUid(uid);
			mUploadEventCache.setTid(tid);
			mUploadEventCache.setDeviceId("2");
			mUploadEventCache.setActivityContent(mPublishText.getText()
					.toString());
			mUploadEventCache.setCreatedDate(mCalendar.getTimeInMillis());
			if (DebugConfig.debug) {
				Log.v("QiLog",
						"com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ "
								+ timeformat.format(new Date(mCalendar
										.getTimeInMillis())));
			}
			// The activity date is the picked calendar date, while the created date set just below
			// ends as the current time, replacing the earlier value.
			mUploadEventCache.setActivityDate(mCalendar.getTimeInMillis());

			mUploadEventCache.setCreatedDate(System.currentTimeMillis());
			if (withPhoto) {
				// Only the angle and path of the slot at mPhotoPosition go into the cache, with
				// the path passed through getJson.
				mUploadEventCache.setmPhotoAngle(mPhotoAngle[mPhotoPosition]);
				mUploadEventCache.setmPhotoPath(getJson(mPhotoPath[mPhotoPosition]));
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.publishevent.BrisaniaPublishEvent.Save ~~~ "
									+ System.currentTimeMillis());
				}
				// File name and file field both take the current time in milliseconds.
				mUploadEventCache.setFileName(System.currentTimeMillis());
				mUploadEventCache.setFileField(System.currentTimeMillis());
			}

			// A failed database write shows a toast and returns, so no upload starts and the
			// screen stays open.
			try {
				dbManager.save(mUploadEventCache);
			} catch (DbException e) {

				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ "
									+ e.toString());
				}
				showBrisaniaCenterToast(getString(R.string.sorry));
				return;
			}

			if (DebugConfig.debug) {
				Log.v("QiLog",
						"com.brisania.publishevent.BrisaniaPublishEvent.Save ~~~ "
								+ getJson(mUploadEventCache));
			}

			// Reached only after a successful database write: hide the keyboard, start the upload,
			// report RESULT_OK to the caller, and close.
			deleteKeyBoard(mPublishText);
			StartUpLoad();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
