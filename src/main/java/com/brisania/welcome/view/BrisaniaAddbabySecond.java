/*
 * Builds the second step of adding a baby: it reads a BabyInfo from the launching intent, stacks a
 * step badge, prompt, name field and next button inside bodyLayout, and on next stores the typed
 * name as the nickname and hands the object to BrisaniaAddBabyThird. Items 0 and 1 of a
 * photo-source menu start the camera (request code 10) or an image picker (request code 11).
 * onActivityResult then reads the returned media row's file path and date taken, shows the image
 * in the round photo view, and records path, date, timestamp and rotation in fields. photoUri is
 * shared state: it must be set at camera launch for the request-10 result to find the image.
 * mPhotoFromMenu must exist before PhotoFromPopup is built, because the popup embeds it.
 */
package com.brisania.welcome.view;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.setting.data.BabyInfo;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@Deprecated
public class BrisaniaAddbabySecond extends BrisaniaTemplate {
	private TextView hintAddBabyName;
	private EditText babyName;
	private TextView nextBtn;
	private TextView hintInvite;
	private RoundedImageView mCirclePhoto;
	private TextView dividingLine;
	/**
	 * Starts true and is set to false once a photo result from either source is handled.
	 */
	private boolean isAddPhoto = true;
	private String mPhotoPath;
	/**
	 * Milliseconds: the row's DATE_TAKEN, or the current time when that value is 0.
	 */
	private long mPhotoDate;
	private int mPhotoAngle;
	/**
	 * Current time in milliseconds at the moment a photo result is processed, not when the photo
	 * was taken.
	 */
	private long photoName;
	private TextView nextStep;
	private BrisaniaPopMenu mPhotoFromMenu;
	private PhotoFromPopup mPhotoFromPopup;
	/**
	 * URI of the empty media row inserted before the camera starts; request-code-10 results query
	 * it because the camera writes into it rather than returning data.
	 */
	private Uri photoUri;
	private long exitTime = 0;
	private BabyInfo babyInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The launching intent must carry a "BabyInfo" extra, because the next-button handler sets
		// the nickname on this object and forwards it.
		babyInfo = (BabyInfo) intent.getSerializableExtra("BabyInfo");
		// The top bar gets an id because the step badge's BELOW rule refers to it.
		mBrisaniaTop = new BrisaniaTop(this, null,R.string.add_baby_name,null);
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));
		mBrisaniaTop.onLeftClicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mCirclePhoto = new RoundedImageView(this);
		mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(90));
		mCirclePhoto.mutateBackground(true);
		mCirclePhoto.setImageResource(R.drawable.header_family);
		dividingLine = new TextView(this);
		dividingLine.setText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		dividingLine.setSingleLine(true);
		dividingLine.setTextColor(Color.parseColor("#00C65E"));
		dividingLine.setTextSize(BrisaniaHelper.px2sp(20));
		hintAddBabyName = new QTextView(this);
		nextBtn = new QTextView(this);
		hintInvite = new QTextView(this);
		nextStep = new QTextView(this);
		babyName = new EditText(this);
		// Ids are assigned before any layout rule is built, because RelativeLayout BELOW rules
		// store the id returned by getId() at the moment the rule is added.
		babyName.setId(ViewIdGenerator.getId());
		mCirclePhoto.setId(ViewIdGenerator.getId());
		dividingLine.setId(ViewIdGenerator.getId());
		hintAddBabyName.setId(ViewIdGenerator.getId());
		nextBtn.setId(ViewIdGenerator.getId());
		hintInvite.setId(ViewIdGenerator.getId());
		dividingLine.setId(ViewIdGenerator.getId());
		nextStep.setId(ViewIdGenerator.getId());
		// Step badge: centred under the top bar with 40-unit side and top margins; the prompt and
		// name field then chain below it.
		LayoutParams infoRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		infoRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP.topMargin = BrisaniaHelper.px2dim(40);
		infoRLP.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP.rightMargin = BrisaniaHelper.px2dim(40);
		// The badge shows "2" to mark this as the second step.
		nextStep.setText("2");
		nextStep.setGravity(Gravity.CENTER);
		nextStep.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00C65E",BrisaniaHelper.px2dim(90)));
		nextStep.setTextColor(Color.parseColor("#FFFFFF"));
		nextStep.setTypeface(Typeface.DEFAULT_BOLD);
		bodyLayout.addView(nextStep,infoRLP);
		LayoutParams infoRLP1 = new LayoutParams(BrisaniaHelper.px2dim(150),BrisaniaHelper.px2dim(150));
		infoRLP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP1.addRule(RelativeLayout.BELOW,nextStep.getId());
		infoRLP1.topMargin = BrisaniaHelper.px2dim(30);
		infoRLP1.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP1.rightMargin = BrisaniaHelper.px2dim(40);
		// The prompt sits directly below the step badge.
		LayoutParams infoRLP2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		infoRLP2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP2.addRule(RelativeLayout.BELOW, nextStep.getId());
		infoRLP2.topMargin = BrisaniaHelper.px2dim(15);
		hintAddBabyName.setText(R.string.hint_addbabysecond);
		bodyLayout.addView(hintAddBabyName,infoRLP2);

		// The name field sits below the prompt.
		LayoutParams infoRLP3 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		infoRLP3.addRule(RelativeLayout.BELOW, hintAddBabyName.getId());
		infoRLP3.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP3.rightMargin = BrisaniaHelper.px2dim(40);
		babyName.setHint(R.string.input_baby_name);
		babyName.setSingleLine(true);
		babyName.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
		babyName.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorStroke("#FFFFFF",
				BrisaniaHelper.px2dim(5),
				"#00C65E",
				BrisaniaHelper.px2dim(2)
		));
		bodyLayout.addView(babyName,infoRLP3);

		// The next button sits below the name field.
		LayoutParams infoRLP4 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		infoRLP4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP4.addRule(RelativeLayout.BELOW, babyName.getId());
		infoRLP4.topMargin = BrisaniaHelper.px2dim(15);
		infoRLP4.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP4.rightMargin = BrisaniaHelper.px2dim(40);
		nextBtn.setText(R.string.nextstep);
		nextBtn.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#00C65E", BrisaniaHelper.px2dim(5),
				"#FFFFFF", "#00C65E", BrisaniaHelper.px2dim(2)));
		nextBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#00C65E", "#FFFFFF"));
		bodyLayout.addView(nextBtn, infoRLP4);

		LayoutParams infoRLP5 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		infoRLP5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoRLP5.addRule(RelativeLayout.BELOW, dividingLine.getId());
		infoRLP5.topMargin = BrisaniaHelper.px2dim(15);
		infoRLP5.leftMargin = BrisaniaHelper.px2dim(40);
		infoRLP5.rightMargin = BrisaniaHelper.px2dim(40);
		hintInvite.setHint(R.string.hint_invite);

		nextStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// Tag 33 lets PhotoFromPopup's touch handler find this menu with findViewWithTag(33), so
		// the two values must match.
		mPhotoFromMenu = new BrisaniaPopMenu(this, getPhotoFromMenu());
		mPhotoFromMenu.setGravity(Gravity.BOTTOM);
		mPhotoFromMenu.setTag(33);
		// The popup is dismissed for every position before the switch acts on the chosen one.
		mPhotoFromMenu.setOnItemChangedListener(new BrisaniaPopMenu.OnItemChangedListener() {
			@Override
			public void onItemChanged(int position) {
				mPhotoFromPopup.dismiss();
				switch (position) {
					case 0:
						// camera
						try {
							// Inserting an empty ContentValues row yields a content URI that the
							// camera writes the picture into; any exception here is swallowed, and
							// no camera activity starts.
							ContentValues values = new ContentValues();
							photoUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
							Intent intent2 = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent2.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							intent2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent2, 10);
						} catch (Exception e) {
						}
						break;
					case 1:
						try {
							// Picks any image MIME type; the result arrives under request code 11,
							// and a device with no picker raises ActivityNotFoundException, which
							// is caught.
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_PICK);
							startActivityForResult(intent, 11);
						} catch (ActivityNotFoundException e) {
						}
						break;
					// Position 2 is the cancel entry and only closes the popup.
					case 2:
						mPhotoFromPopup.dismiss();
						break;
				}
			}
		});
		// Built after mPhotoFromMenu because the popup's constructor adds that menu to its own
		// layout.
		mPhotoFromPopup = new PhotoFromPopup(this);
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a zero-length name is rejected, so a name made only of spaces passes on.
				if(babyName.getText().toString().isEmpty()){
					showBrisaniaHintLast(getString(R.string.hint_addbabyname));
				}else{
					Intent intent = new Intent(BrisaniaAddbabySecond.this,BrisaniaAddBabyThird.class);
					// The nickname is set on the shared BabyInfo before it is serialized into the
					// intent; finish() then removes this screen, so going back from the third step
					// skips it.
					babyInfo.setNickname(babyName.getText().toString());
					intent.putExtra("BabyInfo",babyInfo);
					startActivity(intent);
					finish();
				}
			}
		});
		mCirclePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}
	/**
	 * Shared text style for the prompt and buttons: 15-unit padding, a two-colour state list for
	 * the text, size 25 and centred.
	 */
	private class QTextView extends TextView{
		public QTextView(Context context){
			super(context);
			setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
					BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
			setTextColor(BrisaniaHelper.BrisaniaColorList("#00C65E", "#333333"));
			setTextSize(BrisaniaHelper.px2sp(25));
			setGravity(Gravity.CENTER);
		}
	}
	/**
	 * Removes only the final run of non-digit characters: "abc123xy" becomes "abc123", "12a3" is
	 * unchanged, and "abc" becomes "". The pattern is compiled on every call.
	 */
	public static String stringCodeFilter(String str) throws PatternSyntaxException{
		// 去掉末尾的非数字字符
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
	 * Full-screen popup whose content is a layout with the photo menu pinned to its bottom edge;
	 * it is not shown by anything in this class.
	 */
	public class PhotoFromPopup extends PopupWindow {
		public PhotoFromPopup(Context context) {
			super(context);
			RelativeLayout mPhotoFromLayout = new RelativeLayout(context);
				mPhotoFromLayout.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);
			mPhotoFromLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mPhotoFromLayout.removeAllViews();
			mPhotoFromLayout.addView(mPhotoFromMenu, layoutParams);
			setContentView(mPhotoFromLayout);
			setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
            //用于点击外部区域时可以消除PopWindow
            ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);
			// Only ACTION_UP above the menu's top edge dismisses the popup, for example with the
			// menu top at 900, a release at y=400 closes it and one at y=950 does not; returning
			// true consumes every event on the backdrop.
			mPhotoFromLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = mPhotoFromLayout.findViewWithTag(33).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							PhotoFromPopup.this.dismiss();
						}
					}
					return true;
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera or picker leaves all photo fields
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10:
					// The camera returns no data, so the image is found by querying the URI
					// inserted before launch.
					if (photoUri!= null) {
						try {
							mCursor = mContentResolver.query(photoUri, null,
									null, null, null);
							if (mCursor != null) {
								// The flag and button text change as soon as the cursor exists,
								// before any row is read.
								isAddPhoto = false;
								nextBtn.setText(R.string.text_complete);
								String path = null;
								Long photoDateAdd = 0L;
								if (mCursor.moveToNext()) {
									path = mCursor.getString(mCursor
											.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
									photoDateAdd = mCursor.getLong(mCursor
											.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
								}
								imageLoader.displayImage("file://"+path,mCirclePhoto,BrisaniaApplication.getDefaultOptions());
								mPhotoPath = path;
								// Example: a DATE_TAKEN of 0 falls back to the current time; any
								// other value is kept as it is.
								mPhotoDate = (photoDateAdd == 0 ? (Long) System
										.currentTimeMillis() : photoDateAdd);
								photoName = System.currentTimeMillis();
								// The rotation is read from the file at that path and stored
								// alongside it.
								mPhotoAngle = readPictureDegree(path);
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
				// Picker results carry the chosen URI in the returned intent, so a null intent
				// ends handling.
				case 11:
					if (data == null) {
						return;
					}
					// Unlike the camera case, the flag and button text change before the URI is
					// checked for null.
					isAddPhoto = false;
					nextBtn.setText(R.string.text_complete);
					Uri mCaptureUri = data.getData();
					if (mCaptureUri != null) {
						try {
							mCursor = mContentResolver.query(mCaptureUri, null,
									null, null, null);
							if (mCursor != null) {
								String path = null;
								Long photoDateAdd = 0L;
								if (mCursor.moveToNext()) {
									path = mCursor.getString(mCursor
											.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
									photoDateAdd = mCursor.getLong(mCursor
											.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
								}
								imageLoader.displayImage("file://"+path,mCirclePhoto,BrisaniaApplication.getDefaultOptions());
								mPhotoPath = path;
								mPhotoDate = (photoDateAdd == 0 ? (Long) System
										.currentTimeMillis() : photoDateAdd);
								photoName = System.currentTimeMillis();
								mPhotoAngle = readPictureDegree(path);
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
				default:
					break;
			}
		}
	}
}
