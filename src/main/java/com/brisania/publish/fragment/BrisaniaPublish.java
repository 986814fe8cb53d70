/*
 * Builds a screen for writing a diary entry: free text, a date, a visibility level, up to three
 * photos in fixed slots and an optional voice clip. The whole view tree is made in code in
 * onCreate, which also wires the listeners. Tapping a photo slot or the camera/gallery buttons
 * records a slot index in mPhotoPosition and launches the camera (request 10) or the picker
 * (request 11). onActivityResult then fills the parallel per-slot arrays (path, date, angle,
 * flags) for that slot. Save reads those arrays, the text, the date and the level into an
 * UploadDiaryCache row, writes it through dbManager, starts the upload and finishes.
 */
package com.brisania.publish.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.publish.view.BrisaniaPhotoRows;
import com.brisania.publish.view.PhotoFragment;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaAudioRecord;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

/**
 * 发表日记界面
 */
public class BrisaniaPublish extends BrisaniaBase implements OnClickListener{

	/**
	 * Fixed view ids for the left and right photo slots. The middle slot takes a generated id
	 * instead.
	 */
	protected final int photoAddLeft = 16;
	protected final int photoAddRight = 17;

	protected RelativeLayout.LayoutParams bottomLayoutRLP,
			mAddressTextLeftRLP, mCameraRLP, mGalleryRLP, mBrisaniaTopRLP,
			mPhotoRowLayoutRLP, mPublishTextRLP, mPermitRLP,
			mPlaySoundRLP, mVoiceRLP, midLayoutRLP;

	/**
	 * Account values read from preferences in onCreate; a missing key yields 0. They are copied
	 * into every saved row.
	 */
	protected long uid, tid;
	protected String nickname;

	/**
	 * Index (0..2) of the photo slot being worked on. It is set by a slot tap or by the
	 * first-empty-slot search, and it is read later by onActivityResult and by the menu listeners.
	 * It must therefore stay unchanged between launching an activity and receiving its result.
	 */
	protected int mPhotoPosition;

	/**
	 * Horizontal margin of the outer photo slots, equal to a quarter of a slot's width. For
	 * example, a width of 720 gives 720 / 4 / 4 = 45.
	 */
	protected float photoGap;

	protected TextView mAddressTextLeft, mDateTextRight, mPermit, mPlaySound,
			mCamera, mGallery;

	/*
	 * 拍照时生成的图片Uri
	 */
	protected Uri photoUri;
	protected EditText mPublishText;
	/**
	 * The three slot views, in slot order. Index i here matches index i of every per-slot array
	 * below.
	 */
	protected ArrayList<QImageView> mPhotoRowList;
	protected ArrayList<TextView> mPhotoRowAboveList;

	protected BitmapFactory.Options mBitmapFactoryOptions;

	protected BrisaniaAudioRecord mVoice;
	protected BrisaniaPopMenu mPhotoChangeMenu, mPhotoFromMenu;

	/**
	 * Backing list of the last menu built by getPhotoChangeMenu; each entry carries its label
	 * under the key "text".
	 */
	protected  ArrayList<Map<String ,Object>> list;

	protected RelativeLayout bodyLayout, bottomLayout,
			mPhotoRowLayout, mPublishTextBottom, midLayout;
	protected BrisaniaTop mBrisaniaTop;

	/**
	 * Row rebuilt on each successful Save and handed to dbManager.save.
	 */
	protected UploadDiaryCache mUploadDiaryCache;

	protected PopupWindow popupWindow;
	protected Bitmap bitmap;

	protected PhotoFromPopup mPhotoFromPopup;
	protected PhotoChangePopup mPhotoChangePopup;

	protected Calendar mCalendar;
	/**
	 * Date fields kept in step with mCalendar by setmDatePicker. month is zero-based, as in
	 * Calendar.
	 */
	protected int year,month,day;// 年月日
	protected DatePickerDialog mDatePickerDialog;
	/**
	 * When non-null, marks slots whose earlier photo was deleted by writing "-1". The menu code
	 * checks its length, so shorter arrays only cover their first slots.
	 */
	protected String[] originalPhoto;
	/**
	 * Rotation per slot in degrees, in steps of 90. The menu keeps it between -270 and 270, and
	 * both 360 and -360 wrap to 0.
	 */
	protected int[] mPhotoAngle = new int[3];
	/**
	 * True for a slot whose angle is not 0; it is kept in sync by the rotate cases.
	 */
	protected Boolean[] mPhotoAngleModify = {false,false,false};
	/**
	 * Set to true when a new image lands in a slot through onActivityResult.
	 */
	protected Boolean[] mPhotoModify = {false,false,false};
	protected String[] mPhotoPath = new String[3];
	/**
	 * Boxed flags start as null. onCreate fills them with false before any code unboxes them,
	 * since unboxing a null Boolean would throw.
	 */
	protected Boolean[] mPhotoExist = new Boolean[3];
	/**
	 * Capture time per slot in milliseconds. It is null while the slot is empty, so
	 * Arrays.toString prints "null" for that slot in Save.
	 */
	protected Long[] mPhotoDate = new Long[3];


	protected BrisaniaPhotoRows mPhotoRows;
	protected PhotoFragment mPhotoFragment;
	protected MediaPlayer mPlayer;
	protected RelativeLayout.LayoutParams mDateTextRightRLP;
	protected int mAudioLength;
	/**
	 * Index into mPublicLevel, mPublicLevelMsg and mPublicLevelUpload. It starts at 1 to match the
	 * initial label of the permit button.
	 */
	protected int mPermitLevel = 1;
	protected String mAudioPath,mAudioName;
	protected String[] mPublicLevel = {"私密","半公开","公开"};
	protected String[] mPublicLevelMsg = {"仅自己可见","仅亲友可见","所有人可见"};
	protected String[] mPublicLevelUpload = {"-1","0","1"};//-1:私密  0:好友可见  1:公开

	/**
	 * Passed to the saved row as its modify flag. This class never sets it to true.
	 */
	protected boolean isModify = false;
	/**
	 * Per-slot change flags. They are set when a slot receives an image or is deleted. When
	 * originalPhoto is non-null, rotation sets them true for any angle other than 0 and false when
	 * the angle returns to 0.
	 */
	protected boolean isChange[] = {false,false,false};

	/**
	 * Returns a new bitmap drawn through a rotation matrix, with filtering on; the input bitmap is
	 * left as it is. For 90 or 270 degrees, createBitmap returns the rotated bounds, so a 400x300
	 * input yields a 300x400 result.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Keeps the pending camera Uri and the target slot across recreation. That way a result
	 * arriving after the activity was rebuilt can still be queried and placed in the right slot.
	 * The superclass state is saved only when outState is non-null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			if (photoUri != null)
				outState.putParcelable("photoUri", photoUri);
			outState.putInt("photoPosition", mPhotoPosition);
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * The platform calls this after onCreate, so these values overwrite the defaults that onCreate
	 * used. If the key is absent, the current mPhotoPosition is kept.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
			photoUri = savedInstanceState.getParcelable("photoUri");
			mPhotoPosition = savedInstanceState.getInt("photoPosition", mPhotoPosition);
		}
	}

	/**
	 * Reasserts portrait whenever the configuration changes, in addition to the lock set in
	 * onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 横竖屏切换区分 改变方向时会自动调用该方法
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.onConfigurationChanged ~~~ Android 2.3");
	}

	protected int RESULT_CODE = -1;
	/**
	 * Creates the whole screen in code, top to bottom. There is a title bar, a text box a quarter
	 * of the screen high, a date row, a media bar (camera, gallery, visibility), and then a bottom
	 * area with three photo slots plus the hidden record and play buttons. Layout rules refer to
	 * earlier views by id, so each view gets its id before the next view's params name it. The two
	 * popups are built last because their constructors add the menu views created just above.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 横竖屏切换区分 加此代码固定死竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00000000", 0));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The slot arrays must hold false and 0 before any click or result handler reads them.
		for (int i = 0; i < mPhotoExist.length; i++)
			mPhotoExist[i] = false;
		for (int i = 0; i < mPhotoAngle.length; i++)
			mPhotoAngle[i] = 0;

		uid = PreferencesUtils.getLong(this, "uid", 0);
		tid = PreferencesUtils.getLong(this, "tid", 0);
		nickname = PreferencesUtils.getString(this, "nickname");
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.onCreate ~~~ " + nickname);

		// 最外层布局
		bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		this.setContentView(bodyLayout);

		// 头部标题
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.title_publish, R.drawable.icon_right);
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		// 日记描述
		mPublishText = new EditText(this);
		mPublishText.setId(ViewIdGenerator.getId());
		mPublishText.setGravity(Gravity.LEFT | Gravity.TOP);
		mPublishText.setBackgroundColor(0);
		// The text box height is a quarter of the screen height.
		mPublishTextRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BrisaniaHelper.screenHeight / 4);
		mPublishTextRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mPublishTextRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(mPublishText, mPublishTextRLP);

		// 日期设定
		mPublishTextBottom = new RelativeLayout(this);
		mPublishTextBottom.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mPublishTextBottom.setId(ViewIdGenerator.getId());
		mPublishTextBottom.setPadding(BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dip(10));
		// The field is reused for the date row. The params object created earlier stays attached
		// to mPublishText, so reassigning the field does not change that layout.
		mPublishTextRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPublishTextRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mPublishTextRLP.addRule(RelativeLayout.BELOW, mPublishText.getId());
		bodyLayout.addView(mPublishTextBottom, mPublishTextRLP);


		// 地址控件只做设置，不加入布局
		mDateTextRight = new TextView(this);
		mDateTextRight.setId(ViewIdGenerator.getId());
		mAddressTextLeft = new TextView(this);
		mAddressTextLeft.setId(ViewIdGenerator.getId());
		mAddressTextLeft.setText("保密");
		mAddressTextLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mAddressTextLeft.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mAddressTextLeft.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		mAddressTextLeft.setCompoundDrawablePadding(BrisaniaHelper.px2dip(10));
		mAddressTextLeft.setCompoundDrawablesWithIntrinsicBounds(
				BrisaniaHelper.BrisaniaDrawableList(this,
						R.drawable.write_address, R.drawable.write_address2),
				null, null, null);
		mAddressTextLeft.setBackgroundDrawable(BrisaniaHelper
				.BrisaniaRoundShapeColorStroke("#FCFCFC",
						BrisaniaHelper.px2dim(10), "#CCCCCC",
						BrisaniaHelper.px2dim(1)));
		mAddressTextLeftRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mAddressTextLeftRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		mDateTextRight.setGravity(Gravity.CENTER);
		mDateTextRight.setBackgroundDrawable(BrisaniaHelper
				.BrisaniaRoundShapeColorStroke("#FCFCFC",
						BrisaniaHelper.px2dim(10), "#CCCCCC",
						BrisaniaHelper.px2dim(1)));
		mDateTextRight.setPadding(BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10));
		mDateTextRightRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDateTextRightRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mPublishTextBottom.addView(mDateTextRight, mDateTextRightRLP);
		// The calendar starts at the current instant. Later date picks replace only the year,
		// month and day, so the time of day from this moment is kept and ends up in the saved
		// created date.
		mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);

		// The dialog opens on today's date. Each confirmed pick goes through setmDatePicker, which
		// updates both the fields and the visible label.
		mDatePickerDialog = new DatePickerDialog(BrisaniaPublish.this, R.style.TransparentDialog, new DatePickerDialog.OnDateSetListener() {
			@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					setmDatePicker(year, monthOfYear, dayOfMonth);
				}
			}, year, month, day);
		// Fills the date label once at start-up, before any pick is made.
		setmDatePicker(year, month, day);
			mDateTextRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDatePickerDialog.show();
				}
				});

		// 媒体设定
		GradientDrawable shapeBg = new GradientDrawable();
		shapeBg.setColor(Color.parseColor("#EEEEEE"));
		midLayout = new RelativeLayout(this);
		midLayout.setId(ViewIdGenerator.getId());
		midLayout.setBackgroundDrawable(shapeBg);
		midLayout.setPadding(BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(5), 0, BrisaniaHelper.px2dim(5));
		midLayoutRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		midLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		midLayoutRLP.addRule(RelativeLayout.BELOW, mPublishTextBottom.getId());
		bodyLayout.addView(midLayout, midLayoutRLP);

		// Camera拍照
		mCamera = new TextView(this);
		mCamera.setId(ViewIdGenerator.getId());
		mCamera.setBackgroundDrawable(BrisaniaHelper.BrisaniaDrawableList(
				this, R.drawable.write_icon_camera2,
				R.drawable.write_icon_camera));
		mCameraRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mCameraRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mCameraRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mCameraRLP.leftMargin = BrisaniaHelper.px2dim(10);
		midLayout.addView(mCamera, mCameraRLP);
		// Camera button: targets the first empty slot. For example, with existence flags {true,
		// false, true} it uses slot 1. It inserts an empty MediaStore image row and passes that
		// Uri as EXTRA_OUTPUT, so the camera writes into a row that onActivityResult can query
		// later. When all three slots are full it shows a toast instead.
		mCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteKeyBoard(mPublishText);
			Boolean withPhoto = mPhotoExist[0] && mPhotoExist[1] && mPhotoExist[2];
				if (!withPhoto) {
					for (int i = 0; i < mPhotoExist.length; i++){
						if(!mPhotoExist[i]) {
							mPhotoPosition = i;
							// This runs only for the first empty slot; the return below stops the
							// loop after one launch.
							ContentValues values = new ContentValues();
							photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							BrisaniaPublish.this.startActivityForResult(intent, 10);
							return;
						}
					}
				}else{
					showBrisaniaToastLast("要选择具体位置哦~");
				}
			}

		});

		// 画廊
		mGallery = new TextView(this);
		mGallery.setBackgroundDrawable(BrisaniaHelper.BrisaniaDrawableList(
				this, R.drawable.write_icon_photo2,
				R.drawable.write_icon_photo));
		mGalleryRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mGalleryRLP.addRule(RelativeLayout.RIGHT_OF, mCamera.getId());
		mGalleryRLP.leftMargin = BrisaniaHelper.px2dim(20);
		midLayout.addView(mGallery, mGalleryRLP);
		// Gallery button: uses the same first-empty-slot search as the camera. It launches an
		// image picker with request code 11 and ignores the case where no picker activity exists.
		mGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteKeyBoard(mPublishText);
				Boolean withPhoto = mPhotoExist[0] && mPhotoExist[1] && mPhotoExist[2];
				if (!withPhoto) {
					for (int i = 0; i < mPhotoExist.length; i++){
						if(!mPhotoExist[i]) {
					mPhotoPosition = i;
					try {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_PICK);
						BrisaniaPublish.this.startActivityForResult(intent,
								11);
					} catch (ActivityNotFoundException e) {
					}
							return;
						}
					}
				}else{
					showBrisaniaToastLast("要选择具体位置哦~");
				}

			}
		});

		// 日记解锁按钮
		mPermit = new TextView(this);
		// The initial label equals mPublicLevel[1], which matches the starting value of
		// mPermitLevel.
		mPermit.setText("半公开");
		mPermit.setGravity(Gravity.CENTER);
		mPermit.setCompoundDrawablesWithIntrinsicBounds(BrisaniaHelper.BrisaniaDrawableList(
				this, R.drawable.write_icon_lock2, R.drawable.write_icon_lock), null, null,
				null);
		mPermit.setPadding(0, 0, BrisaniaHelper.px2dim(20), 0);
		mPermit.setCompoundDrawablePadding(BrisaniaHelper.px2dim(3));
		mPermitRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPermitRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		midLayout.addView(mPermit, mPermitRLP);
		mPermit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cycles the level 1 → 2 → 0 → 1 and shows the matching label and hint. The result
				// is always a valid index into the three level arrays.
				mPermitLevel += 1;
				if(mPermitLevel > 2)
					mPermitLevel = 0 ;
				mPermit.setText(mPublicLevel[mPermitLevel]);
				showBrisaniaTopToast(mPublicLevelMsg[mPermitLevel],1000) ;
			}
		}) ;

		// 底层布局
		bottomLayout = new RelativeLayout(this);
		bottomLayout.setId(ViewIdGenerator.getId());
		bottomLayoutRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Fills the space from below the media bar to the bottom of the screen; the photo row is
		// centred inside it.
		bottomLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayoutRLP.addRule(RelativeLayout.BELOW, midLayout.getId());
		bodyLayout.addView(bottomLayout, bottomLayoutRLP);

		// Created here but never added to the layout by this class.
		mPhotoRows = new BrisaniaPhotoRows(this);

		mPhotoRowLayout = new RelativeLayout(this);
		mPhotoRowLayout.setId(ViewIdGenerator.getId());
		mPhotoRowLayoutRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPhotoRowLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		bottomLayout.addView(mPhotoRowLayout, mPhotoRowLayoutRLP);



		// 增加的图片窗口
		mBitmapFactoryOptions = new BitmapFactory.Options();
		// Only the bounds are decoded, so no bitmap is allocated. outWidth is later read by every
		// QImageView as its maximum size, which means this must run before the slots are created.
		mBitmapFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.photo_add, mBitmapFactoryOptions);
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.publish.Fragment.BrisaniaPublish.onCreate ~~~ " + mBitmapFactoryOptions.outWidth);

		// Float division of a quarter screen width. For example, 1080 gives 270 / 4 = 67.5, which
		// Math.round turns into 68.
		photoGap = (float) (BrisaniaHelper.screenWidth / 4) / 4;

        photoGap = Math.round(photoGap);
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.publish.Fragment.BrisaniaPublish.onCreate ~~~ " + photoGap);

		mPhotoRowList = new ArrayList<BrisaniaPublish.QImageView>();
		mPhotoRowAboveList = new ArrayList<TextView>();

		// Slot 0 sits at the left edge with margin photoGap. Its tag gives onClick the slot index.
		QImageView photoAdd = new QImageView(this);
		photoAdd.setId(photoAddLeft);
		photoAdd.setTag(0);
		photoAdd.setOnClickListener(this);
		RelativeLayout.LayoutParams photoAddRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.screenWidth / 4, BrisaniaHelper.screenWidth / 4);
		photoAddRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		photoAddRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		// With slots a quarter of the width wide and margins of a quarter slot, the middle slot is
		// centred. The three slots then span roughly the full width.
		photoAddRLP.leftMargin = Math.round(photoGap);
		mPhotoRowLayout.addView(photoAdd, photoAddRLP);
		mPhotoRowList.add(photoAdd);

		QImageView photoAdd1 = new QImageView(this);
		photoAdd1.setId(ViewIdGenerator.getId());
		photoAdd1.setTag(1);
		photoAdd1.setOnClickListener(this);
		RelativeLayout.LayoutParams photoAddRLP1 = new RelativeLayout.LayoutParams(
				BrisaniaHelper.screenWidth / 4, BrisaniaHelper.screenWidth / 4);
		// The middle slot has slot index 1 and is centred in the row rather than placed relative
		// to its neighbours.
		photoAddRLP1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPhotoRowLayout.addView(photoAdd1, photoAddRLP1);
		mPhotoRowList.add(photoAdd1);

		QImageView photoAdd2 = new QImageView(this);
		// Slot 2 mirrors slot 0 on the right.
		photoAdd2.setId(photoAddRight);
		photoAdd2.setTag(2);
		photoAdd2.setOnClickListener(this);
		RelativeLayout.LayoutParams photoAddRLP2 = new RelativeLayout.LayoutParams(
				BrisaniaHelper.screenWidth / 4, BrisaniaHelper.screenWidth / 4);
		photoAddRLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		photoAddRLP2.addRule(RelativeLayout.CENTER_VERTICAL);
		photoAddRLP2.rightMargin = Math.round(photoGap);
		mPhotoRowLayout.addView(photoAdd2, photoAddRLP2);
		mPhotoRowList.add(photoAdd2);

		// 录音播放按钮
		mPlaySound = new TextView(this);
		// The play button stays hidden until a recording finishes.
		mPlaySound.setVisibility(View.GONE);
		mPlaySound.setGravity(Gravity.CENTER);
		mPlaySound.setTextColor(Color.parseColor("#FFFFFF"));
		mPlaySound.setBackgroundResource(R.drawable.button_voice0);
		mPlaySoundRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPlaySoundRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mPlaySoundRLP.addRule(RelativeLayout.ABOVE, mPhotoRowLayout.getId());
		mPlaySoundRLP.bottomMargin = BrisaniaHelper.px2dip(20);
		bottomLayout.addView(mPlaySound, mPlaySoundRLP);
		// Plays or stops the clip only after a recording has set mAudioPath.
		mPlaySound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAudioPath != null)
					PlaySound(mAudioPath);
			}
		});

		// 录音按钮
		mVoice = new BrisaniaAudioRecord(this);
		// The record button stays hidden until a photo is added on a device that reports a
		// microphone (see onActivityResult).
		mVoice.setVisibility(View.GONE);
		mVoice.setId(ViewIdGenerator.getId());
		mVoice.setBackgroundResource(R.drawable.button_voice);
		mVoiceRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mVoiceRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mVoiceRLP.addRule(RelativeLayout.BELOW, mPhotoRowLayout.getId());
		mVoiceRLP.topMargin = BrisaniaHelper.px2dip(20);
		bottomLayout.addView(mVoice, mVoiceRLP);
		// Clears the duration label when a new recording starts.
		mVoice.setOnTouchRecordListener(new BrisaniaAudioRecord.OnTouchRecordListener() {
			@Override
			public void onTouchRecord() {
				mPlaySound.setText("");
			}
		});
		// Stores the finished clip and shows its length. A null path leaves any earlier clip in
		// place.
		mVoice.setOnFinishedRecordListener(new BrisaniaAudioRecord.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath, long intervalTime, String audioName) {
				if(audioPath != null ){
					mAudioPath = audioPath ;
					// intervalTime / 1000 is long division, so the value is already truncated
					// before Math.round. For example, 2500 ms becomes 2 and the label reads 2''.
					mAudioLength = Math.round(intervalTime / 1000);
					mAudioName = audioName;
					mPlaySound.setVisibility(View.VISIBLE);
					mPlaySound.setText(mAudioLength + "''");
				}
			}
		});

		////// popupwindow menu////////////////////////////////////////
		mPhotoFromMenu = new BrisaniaPopMenu(BrisaniaPublish.this, getPhotoFromMenu());
		mPhotoFromMenu.setGravity(Gravity.BOTTOM);
		// Tag 33 lets PhotoFromPopup's touch handler find this menu and measure its top edge.
		mPhotoFromMenu.setTag(33);
		// Source menu for an empty slot. Position 0 takes a photo the same way the camera button
		// does, 1 opens the picker, and 2 only closes the popup. Unlike the buttons, it uses the
		// slot already chosen by the tap instead of searching for the first empty one.
		mPhotoFromMenu.setOnItemChangedListener(new BrisaniaPopMenu.OnItemChangedListener() {

			@Override
			public void onItemChanged(int position) {
				mPhotoFromPopup.dismiss();
				switch (position) {
					case 0:
						try {
							ContentValues values = new ContentValues();
							photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							BrisaniaPublish.this.startActivityForResult(intent, 10);
						} catch (Exception ex) {
						}
						break;
					case 1:
						try {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_PICK);
							BrisaniaPublish.this.startActivityForResult(intent,
									11);
						} catch (ActivityNotFoundException e) {
						}
						break;
					case 2:
						mPhotoFromPopup.dismiss();
						break;
				}
			}
		});

		mPhotoChangeMenu = new BrisaniaPopMenu(BrisaniaPublish.this, getPhotoChangeMenu());
		mPhotoChangeMenu.setGravity(Gravity.BOTTOM);
		// Tag 44 plays the same role for PhotoChangePopup.
		mPhotoChangeMenu.setTag(44);
		// Edit menu for a filled slot, with positions matching getPhotoChangeMenu: 0 deletes, 1
		// rotates right, 2 rotates left, and anything else closes the popup. Each case acts on
		// mPhotoPosition.
		mPhotoChangeMenu.setOnItemChangedListener(new BrisaniaPopMenu.OnItemChangedListener() {

			@Override
			public void onItemChanged(int position) {
				mPhotoChangePopup.dismiss();
				switch(position)
				{
					// Delete clears every per-slot value of the current slot, so the slot counts
					// as empty for the next camera or gallery search.
					case 0:
						mPhotoRowList.get(mPhotoPosition).setImageBitmap(null);
						mPhotoExist[mPhotoPosition] = false;
						mPhotoPath[mPhotoPosition] = null;
						mPhotoAngle[mPhotoPosition] = 0;
						mPhotoAngleModify[mPhotoPosition] = false;
						mPhotoDate[mPhotoPosition] = null;
						// Only slots covered by originalPhoto are marked "-1" and flagged as
						// changed.
						if(originalPhoto != null && originalPhoto.length >= (mPhotoPosition + 1)){
							originalPhoto[mPhotoPosition] = "-1";
							isChange[mPhotoPosition] = true;
						}
						// With no photos left, the voice controls are hidden again. The recorded
						// path itself is kept; Save removes that file when it runs without photos.
						if (!mPhotoExist[0] && !mPhotoExist[1] && !mPhotoExist[2])
						{
							mVoice.setVisibility(View.GONE);
							mPlaySound.setVisibility(View.GONE);
						}

						break;
					case 1:
						// Adds 90 and wraps 360 to 0. For example, 270 → 360 → 0, which also
						// clears the angle-modified flag.
						mPhotoAngle[mPhotoPosition] = mPhotoAngle[mPhotoPosition] + 90 ;
						if(mPhotoAngle[mPhotoPosition] == 360)
							mPhotoAngle[mPhotoPosition] = 0;
						if(mPhotoAngle[mPhotoPosition] == 0)	mPhotoAngleModify[mPhotoPosition] = false;
						else mPhotoAngleModify[mPhotoPosition] = true;
						if(originalPhoto != null && originalPhoto.length >= (mPhotoPosition + 1)){
							if(mPhotoAngle[mPhotoPosition] != 0)
								isChange[mPhotoPosition] = true;
							else
								isChange[mPhotoPosition] = false;
						}
						// Reloads the image from its file path with a post-processor that rotates
						// each decoded bitmap by the slot's current angle. The angle is read when
						// the processor runs, not when the options are built.
						DisplayImageOptions optionRight = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.defaultimg)
								.showImageOnFail(R.drawable.defaultimg)
								.cacheOnDisc(true)
								.cacheInMemory(true)
								.imageScaleType(ImageScaleType.EXACTLY)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.postProcessor(new BitmapProcessor(){
									public Matrix matrix;
									@Override
									public Bitmap process(Bitmap bitmap) {
										matrix = new Matrix();
										matrix.setRotate(mPhotoAngle[mPhotoPosition]);
										return Bitmap.createBitmap(bitmap, 0, 0,
												bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									}
								})
								.considerExifParams(false)
								.build();
						imageLoader.displayImage("file://" + mPhotoPath[mPhotoPosition],
								mPhotoRowList.get(mPhotoPosition), optionRight);
						break;
					case 2:
						// Subtracts 90 and wraps -360 to 0. A right turn followed by a left turn
						// returns to 0, but 270 and -90 are stored as different values.
						mPhotoAngle[mPhotoPosition] = mPhotoAngle[mPhotoPosition] - 90 ;
						if(mPhotoAngle[mPhotoPosition] == -360)
							mPhotoAngle[mPhotoPosition] = 0;
						if(mPhotoAngle[mPhotoPosition] == 0)	mPhotoAngleModify[mPhotoPosition] = false;
						else mPhotoAngleModify[mPhotoPosition] = true;
						if(originalPhoto != null && originalPhoto.length >= (mPhotoPosition + 1)){
							if(mPhotoAngle[mPhotoPosition] != 0)
								isChange[mPhotoPosition] = true;
							else
								isChange[mPhotoPosition] = false;
						}
						if(DebugConfig.debug)
							Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.onItemChanged isChange[mPhotoPosition] ~~~ " + isChange[mPhotoPosition]);
						// Same reload as the right-turn case, using the now negative or reduced
						// angle.
						DisplayImageOptions optionLeft = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.defaultimg)
								.showImageOnFail(R.drawable.defaultimg)
								.cacheOnDisc(true)
								.cacheInMemory(true)
								.imageScaleType(ImageScaleType.EXACTLY)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.postProcessor(new BitmapProcessor(){
									public Matrix matrix;
									@Override
									public Bitmap process(Bitmap bitmap) {
										matrix = new Matrix();
										matrix.setRotate(mPhotoAngle[mPhotoPosition]);
										return Bitmap.createBitmap(bitmap, 0, 0,
												bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									}
								})
								.considerExifParams(false)
								.build();
						imageLoader.displayImage("file://" + mPhotoPath[mPhotoPosition],
								mPhotoRowList.get(mPhotoPosition), optionLeft);
						break;
					default:
						mPhotoChangePopup.dismiss();
						break;
				}

			}
		});

		// Both popups must be created after the menus, because their constructors add those menu
		// views as children.
		mPhotoFromPopup = new PhotoFromPopup(BrisaniaPublish.this);
		mPhotoChangePopup = new PhotoChangePopup(BrisaniaPublish.this);

		mBrisaniaTop.onLeftClicked(new OnClickListener() {

			/**
			 * Called when a view has been clicked.
			 *
			 * @param v The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				exitEdit();
			}
		});
		// The right title button saves. The left one goes through exitEdit, which is also how the
		// back key is handled.
		mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
		mBrisaniaTop.onRightClicked(new OnClickListener() {

			/**
			 * Called when a view has been clicked.
			 * @param v The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				deleteKeyBoard(mPublishText);
				Save();
			}
		});
	}

	/**
	 * back method*/

	private void exitEdit()
	{
		// Any photo or any typed text counts as unsaved content and triggers a confirmation
		// dialog. Otherwise the screen closes at once.
		Boolean withPhoto = mPhotoExist[0] || mPhotoExist[1] || mPhotoExist[2];
		if(withPhoto || mPublishText.getText().toString().length() != 0)
				{
			BrisaniaHelper.ShowSureDialog(BrisaniaPublish.this, R.string.prompt_dlg_note,
					R.string.DialogOk, R.string.DialogCancel, R.string.text_publish_warn,
					new OnSureClick() {
						@Override
						public void onClick(Boolean sure) {
							if (sure) {
								deleteKeyBoard(mPublishText);
								finish();
							}
						}
					});
		}else{
			deleteKeyBoard(mPublishText);
			finish();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		// The back key press is consumed and routed to exitEdit, so it never closes the activity
		// directly. Other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			exitEdit();
			ret = true;
		}else{
			ret= super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Hands the file to any activity that can view the data type "audio", started in a new task.
	 */
	public void PlayMusic(File audioFile)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(audioFile);
		intent.setDataAndType(uri, "audio");
		startActivity(intent);
	}
	/**
	 * Toggles playback using one shared player. If it is playing, it is stopped, released and
	 * dropped. Otherwise the source is prepared asynchronously and playback starts in onPrepared.
	 * Any exception discards the player and resets the button image.
	 */
	public void PlaySound(String audioPath)
	{
		try
		{
			// The player is created lazily, because completion and stop both set the field back to
			// null.
			if(mPlayer == null)
				mPlayer = new MediaPlayer() ;
			if(mPlayer.isPlaying())
			{
				mPlayer.stop();
				mPlayer.release();
				mPlaySound.setBackgroundResource(R.drawable.button_voice0);
				mPlayer = null ;
			}else
			{
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(audioPath);
				// The listeners are attached right after prepareAsync. Their callbacks arrive
				// later on the main thread, after this method has returned.
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					public void onPrepared(MediaPlayer mp)
					{
						mp.start();
						mPlaySound.setBackgroundResource(R.drawable.button_voice1);
					}
				});
				// On completion the player is released and cleared, so the next tap builds a fresh
				// one.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
						mPlayer = null;
						mPlaySound.setBackgroundResource(R.drawable.button_voice0);
					}
				});
				// On error the player is reset rather than released, and the field keeps it; the
				// next tap reuses it from the idle state.
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
				{
					public boolean onError(MediaPlayer mp, int what, int extra)
					{
						mp.reset();
						mPlaySound.setBackgroundResource(R.drawable.button_voice0);
						return true;
					}
				});
			}
		} catch (Exception e)
		{
			mPlayer = null ;
			mPlaySound.setBackgroundResource(R.drawable.button_voice0);
		}
	}
	/**
	 * Labels in list order: delete, rotate right, rotate left, cancel. The order must match the
	 * switch in the change-menu listener.
	 */
	protected List<Map<String, Object>> getPhotoChangeMenu()
	{
		list = new ArrayList<Map<String ,Object>>();
		Map<String,Object> deleteItem = new HashMap<String ,Object>();
		deleteItem.put("text","删除");
		list.add(deleteItem);
		Map<String,Object> rotateRightItem = new HashMap<String ,Object>();
		rotateRightItem.put("text","右转");
		list.add(rotateRightItem);
		Map<String,Object> rotateLeftItem = new HashMap<String ,Object>();
		rotateLeftItem.put("text","左转");
		list.add(rotateLeftItem);
		Map<String,Object> cancelItem = new HashMap<String ,Object>();
		cancelItem.put("text","取消");
		list.add(cancelItem);
		return list;
	}
	/**
	 * Stores the pick and moves mCalendar to that day while keeping its time of day. The label
	 * shows zero-padded parts: month index 0 prints as 01, and day 7 prints as 07.
	 */
	private void setmDatePicker(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;

		if (DebugConfig.debug)
			Log.v("Log", "BrisaniaPublish--setmDatePicker ~~~ " + day);

		mCalendar.set(year, month, day);
		mDateTextRight.setText(year + "-"
				+ new DecimalFormat("00").format(month + 1) + "-"
				+ new DecimalFormat("00").format(day));

	}

	/**
	 * Handles only RESULT_OK results. For request 10 it reads the row behind photoUri; for request
	 * 11 it reads the Uri returned by the picker. Either way the image is shown in slot
	 * mPhotoPosition, and the slot's path and date are recorded. The record button is shown if the
	 * device reports a microphone. The cursor is closed in finally on every path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.publish.Fragment.BrisaniaPublish.onActivityResult requestCode resultCode ~~~ "
					+ requestCode + "@" + resultCode);
		if (resultCode == Activity.RESULT_OK)
		{

			switch (requestCode)
			{
				// A canceled capture never reaches this point, so the empty MediaStore row
				// inserted before launch is left as it is.
				case 10:
					if(photoUri != null)
					{
						try
						{
							// DATA gives the file path and DATE_TAKEN the capture time. If the
							// cursor has no row, path stays null and the date stays 0.
							mCursor = mContentResolver.query(photoUri, null, null, null, null);
							if(mCursor != null)
							{
								String path = null ;
								Long photoDateAdd = (long)0;
								if (mCursor.moveToNext()) {
										path = mCursor
												.getString(mCursor
														.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
										photoDateAdd = mCursor.getLong(mCursor
												.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
								}
								// The slot is marked as filled even when no row was read, so the
								// flags follow the request, not the query result.
								imageLoader.displayImage("file://" + path,
										mPhotoRowList.get(mPhotoPosition),
										BrisaniaApplication.getOptions());
								mPhotoModify[mPhotoPosition] = true;
								mPhotoExist[mPhotoPosition] = true;
								isChange[mPhotoPosition] = true;

								PackageManager pckManager = BrisaniaPublish.this.getPackageManager();
								boolean canhasLantern = pckManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
								if (canhasLantern) mVoice.setVisibility(View.VISIBLE);

								mPhotoPath[mPhotoPosition] = path ;
								// A missing or zero capture time falls back to the current time.
								mPhotoDate[mPhotoPosition] = (photoDateAdd != 0 ? photoDateAdd : System.currentTimeMillis());
							}
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} finally
						{
							if(mCursor != null)mCursor.close();
						}
					}

					break;
				case 11: {
					if (intent != null) {
						Uri mCaptureUri = intent.getData();
						if (mCaptureUri != null) {
							try {
								mCursor = mContentResolver.query(mCaptureUri, null,
										null, null, null);
								if (mCursor != null) {
									String path = null;
									Long photoDateAdd = (long) 0;
									if (mCursor.moveToNext()) {
										path = mCursor
												.getString(mCursor
														.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

										// This lookup is guarded: a provider without a DATE_TAKEN
										// column yields 0 here instead of an exception.
										int dateIdx = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
										photoDateAdd = dateIdx >= 0 ? mCursor.getLong(dateIdx) : 0l;
										// Any value below this threshold, including 0, is replaced
										// with the current time.
										if (photoDateAdd < 1300000000000l)
											photoDateAdd = System.currentTimeMillis() ;

									}

									imageLoader.displayImage("file://" + path,
											mPhotoRowList.get(mPhotoPosition),
											BrisaniaApplication.getOptions());
									mPhotoModify[mPhotoPosition] = true;
									mPhotoExist[mPhotoPosition] = true;
									isChange[mPhotoPosition] = true;

									PackageManager pckManager = BrisaniaPublish.this.getPackageManager();
									boolean canhasLantern = pckManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
									if (canhasLantern)
										mVoice.setVisibility(View.VISIBLE);

									mPhotoPath[mPhotoPosition] = path ;
									mPhotoDate[mPhotoPosition] = (photoDateAdd != 0 ? photoDateAdd : System.currentTimeMillis());

									if(DebugConfig.debug)
										Log.v("QiLog", "com.brisania.publish.Fragment.BrisaniaPublish.onActivityResult path ~~~ " + path);

								}

							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} finally {
								if (mCursor != null)
									mCursor.close();
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Handles taps on the three slot views, whose tags hold slot indices 0, 1 and 2. A filled slot
	 * opens the edit popup and an empty one opens the source popup. Both are anchored at the
	 * bottom of the window.
	 */
	@Override
	public void onClick(View v) {
		mPhotoPosition = (Integer) v.getTag() ;
		View parent = getWindow().getDecorView();
		if (mPhotoExist[mPhotoPosition])
			mPhotoChangePopup.showAtLocation(parent,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		else
			mPhotoFromPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Collects the screen state into a new UploadDiaryCache row and saves it. On success it starts
	 * the upload, returns RESULT_OK and finishes. If the save throws DbException it shows a toast
	 * and stays on screen.
	 */
	protected void Save() {

		// 没有照片时删除录音文件
		Boolean withPhoto = mPhotoExist[0] || mPhotoExist[1] || mPhotoExist[2];
		// Without photos, any recorded clip file is deleted, because a clip is attached only
		// alongside photos.
		if (!withPhoto && mAudioPath != null) {
			try {
				File f = new File(mAudioPath);
				f.delete();
				mAudioPath = null;
			} catch (Exception ex) {
			}
		}

		// With no photo and no text, nothing is saved and the text goes to isTextString instead.
		if (!withPhoto && (mPublishText.getText().toString().length() == 0
				|| mPublishText.getText() == null
				|| mPublishText.getText().toString().isEmpty())) {
			isTextString(mPublishText.getText().toString());
		} else {
			// Text-only entries still reach this branch. In that case the row gets text, date and
			// level but none of the photo or sound fields.
			mUploadDiaryCache = new UploadDiaryCache();

			mUploadDiaryCache.setModify(isModify);
			mUploadDiaryCache.setUid(uid);
			mUploadDiaryCache.setTid(tid);
			mUploadDiaryCache.setNickname(nickname);
			mUploadDiaryCache.setDeviceId(2);
			mUploadDiaryCache.setAccessList("0");
			mUploadDiaryCache.setCategoryId("1");
			mUploadDiaryCache.setDiaryContent(mPublishText.getText().toString());
			// This value carries the picked day together with the time of day captured when the
			// screen opened.
			mUploadDiaryCache.setCreatedDate(mCalendar.getTimeInMillis());
			mUploadDiaryCache.setModifiedBy(uid);
			// Maps the level index to the value to upload. For example, the starting level 1 gives
			// "0".
			mUploadDiaryCache.setPublicDiary(mPublicLevelUpload[mPermitLevel]);

			if (DebugConfig.debug)
				Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ " + timeformat.format(new Date(mCalendar.getTimeInMillis())));

			// The whole existence array is stored, including false for empty slots, so slot
			// positions are preserved.
			mUploadDiaryCache.setmPhotoExist(mPhotoExist);


			if (withPhoto) {

				mUploadDiaryCache.setmPhotoPath(mPhotoPath);
				// The angle, date and path arrays are also stored as Arrays.toString text. For
				// example, angles {90, 0, 0} become "[90, 0, 0]", and empty path and date slots
				// appear as "null".
				mUploadDiaryCache.setmPhotoAngleList(java.util.Arrays.toString(mPhotoAngle)) ;
				mUploadDiaryCache.setmPhotoDateList(java.util.Arrays.toString(mPhotoDate)) ;
				mUploadDiaryCache.setmPhotoPathList(java.util.Arrays.toString(mPhotoPath)) ;
				mUploadDiaryCache.setmPhotoDate(mPhotoDate);
				if(DebugConfig.debug) Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save mPhotoPath ~~~ " + getJson(mPhotoPath));
				if (DebugConfig.debug) Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save mPhotoPath ~~~ " + Arrays.toString(mPhotoPath));
				// Splitting the three-element text on commas always gives three parts, so index 1
				// exists. For example, "[a, null, null]" splits into "[a", " null" and " null]".
				String[] mPhotoPathList = Arrays.toString(mPhotoPath).split(",");
				if (DebugConfig.debug) {
					Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save mPhotoPath ~~~ " + mPhotoPathList[1]);
				}

				// The clip is attached only when a recording exists. It is read together with its
				// name and its rounded length in seconds.
				if(mAudioPath != null)
				{
					mUploadDiaryCache.setSoundPath(mAudioPath);
					mUploadDiaryCache.setSoundName(mAudioName);
					mUploadDiaryCache.setSoundLength(mAudioLength);
				}

			}

			if (DebugConfig.debug) Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ " + getJson(mUploadDiaryCache));

			try {
				dbManager.save(mUploadDiaryCache);
			} catch (DbException e) {
				if(DebugConfig.debug)
					Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ " + e.toString());
				// Returns before the upload, result and finish, so the user can try again.
				showBrisaniaToastLast("保存失败");
				return;
			}

			try {

				// Reads the stored rows back. This feeds only the debug log; a DbException here is
				// printed and does not stop the save.
				List<UploadDiaryCache> mUploadDiaryCacheList = dbManager.findAll(UploadDiaryCache.class);
				if (mUploadDiaryCacheList.get(0).getmPhotoPathList() != null)
				{
					String[] mPhotoPathList = mUploadDiaryCacheList.get(0).getmPhotoPathList().split(",");
					if (DebugConfig.debug)
						Log.v("QiLog", "com.brisania.publish.fragment.BrisaniaPublish.Save ~~~ " + mPhotoPathList[1]);
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
			deleteKeyBoard(mPublishText);
			// The row must be saved before the upload starts, since the upload reads from the
			// cached table. A failed dbManager.save returns early, before the upload.
			StartUpLoad();
			// Tells the caller that a new entry was stored.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs after the superclass teardown; mPublishText remains referenced by this field at
		// that point.
		deleteKeyBoard(mPublishText);
	}

	/**
	 * Full-screen popup with a translucent backdrop that hosts one of the bottom menus. The menu
	 * is chosen once, when the popup is built. Because it is built in onCreate, where every slot
	 * was just set to false and mPhotoPosition is still 0, the else branch runs and the popup
	 * holds mPhotoFromMenu.
	 */
	public class PhotoFromPopup extends PopupWindow {

		public PhotoFromPopup(Context mContext) {
			super(mContext);

			RelativeLayout mPhotoFromLayout = new RelativeLayout(mContext);
			mPhotoFromLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mPhotoFromLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// The existence check reads the slot array at construction time only; later changes to
			// the slots do not swap the menu.
			if (mPhotoExist[mPhotoPosition]) {
				mPhotoFromLayout.removeAllViews();
				mPhotoFromLayout.addView(mPhotoChangeMenu, layoutParams);
			} else {
				mPhotoFromLayout.removeAllViews();
				mPhotoFromLayout.addView(mPhotoFromMenu, layoutParams);
			}

			setContentView(mPhotoFromLayout);
			// 设置宽度
			this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			// 设置高度
			this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可获得焦点
			this.setFocusable(true);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 点击菜单上方区域时关闭弹窗
			mPhotoFromLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The menu's top edge is found through tag 33. A touch released above it
					// counts as a tap on the backdrop and closes the popup.
					int height = mPhotoFromLayout.findViewWithTag(33).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// Every touch is consumed, whether or not it dismisses the popup.
					return true;
				}
			});
		}

	}

	/**
	 * Same full-screen popup frame, always hosting mPhotoChangeMenu. onClick shows it for slots
	 * that already hold a photo.
	 */
	public class PhotoChangePopup extends PopupWindow
	{
		public PhotoChangePopup(Context mContext) {
			super(mContext);

			RelativeLayout mPhotoChangeLayout = new RelativeLayout(mContext);
			mPhotoChangeLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mPhotoChangeLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			mPhotoChangeLayout.removeAllViews();
			mPhotoChangeLayout.addView(mPhotoChangeMenu, layoutParams);

			setContentView(mPhotoChangeLayout);
			// 设置宽度
			this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			// 设置高度
			this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可获得焦点
			this.setFocusable(true);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 点击菜单上方区域时关闭弹窗
			mPhotoChangeLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Uses the edit menu's tag 44 to find its top edge. A release above that edge
					// closes the popup, and every touch is consumed.
					int height = mPhotoChangeLayout.findViewWithTag(44).getTop();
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

	/**
	 * Photo slot view. Its maximum width and height equal the decoded width of photo_add, it
	 * center-crops whatever image it shows, and it keeps the add-photo background behind that
	 * image.
	 */
	private class QImageView extends ImageView  {


		public QImageView(Context context) {
			super(context);
			// Relies on mBitmapFactoryOptions having been filled by the bounds-only decode in
			// onCreate; before that, outWidth would not hold the resource width.
			setMaxHeight(mBitmapFactoryOptions.outWidth);
			setMaxWidth(mBitmapFactoryOptions.outWidth);
			setScaleType(ScaleType.CENTER_CROP);
			setBackgroundResource(R.drawable.add_photo);
		}

	}
}
