/*
 * Builds a screen entirely in code: a header with a back button, a numbered badge, a round photo
 * placeholder with a rotate control, hint text and one button that works in two modes. In its
 * first mode the button (or a tap on the photo) opens a menu of photo sources; camera and gallery
 * results both pass through onActivityResult into a 500x500 crop request, and the decoded crop
 * becomes mCirclePhotoBitmap. A successful decode calls getPhotoOK, which flips isAddPhoto so the
 * same button instead sends a BabyInfo with the Base64 photo and stored uid to
 * BrisaniaAddbabySecond and closes this screen. The rotate control and the button's second mode
 * both read mCirclePhotoBitmap, so they depend on a crop having been decoded first. An invite-code
 * field also filters its input to at most seven characters with a trailing non-digit run stripped.
 */
package com.brisania.welcome.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.common.DebugConfig;
import com.brisania.setting.data.BabyInfo;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.widgets.PhotoFromPopup;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@Deprecated
public class BrisaniaAddBabyFirst extends BrisaniaTemplate {
    /**
     * Read from preferences in onCreate with 0 as the default when nothing is stored, and copied
     * unchanged into the BabyInfo sent onward.
     */
    private long uid;
    private long exitTime;
    private TextView nextStep;
    private TextView addPhotoBtn;
    private RoundedImageView mCirclePhoto;
    private TextView hintInvite;
    private TextView dividingLine;
    private TextView hintAddPhoto;
    private EditText verify;
    /**
     * Points at one fixed file name in external storage, used both as camera output and as crop
     * output, so each new capture or pick overwrites the previous one.
     */
    private Uri photoUri;
    private File tempFile;
    private PhotoFromPopup mPhotoFromPopup;
    private BrisaniaPopMenu mPhotoFromMenu;
    /**
     * Null until a crop result decodes; each tap on mRotate replaces it with a rotated copy, and
     * that latest copy is what gets encoded and sent.
     */
    private Bitmap mCirclePhotoBitmap;
    private TextView mRotate;
    /**
     * Selects the addPhotoBtn mode: true opens the source menu, false forwards the photo;
     * getPhotoOK sets it false and getPhotoCancel sets it back.
     */
    private boolean isAddPhoto = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = PreferencesUtils.getLong(this, "uid", 0);
        mBrisaniaTop = new BrisaniaTop(BrisaniaAddBabyFirst.this,
                R.drawable.icon_return, R.string.setting_photo, null);
        // RelativeLayout rules below anchor other views by getId(), so every anchor view needs a
        // generated id before its dependents are laid out.
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
        bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
                "#FFFFFF", 0));
        mBrisaniaTop.onLeftClicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCirclePhoto = new RoundedImageView(this);
        mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(90));
        mCirclePhoto.mutateBackground(true);
        mCirclePhoto.setImageResource(R.drawable.header_baby);
        dividingLine = new TextView(this);
        dividingLine.setText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        dividingLine.setSingleLine(true);
        dividingLine.setTextColor(Color.parseColor("#00C65E"));
        dividingLine.setTextSize(BrisaniaHelper.px2sp(20));
        hintAddPhoto = new QTextView(this);
        addPhotoBtn = new QTextView(this);
        hintInvite = new QTextView(this);
        nextStep = new QTextView(this);
        verify = new EditText(this);
        // These ids are assigned before any LayoutParams reference them; a BELOW or RIGHT_OF rule
        // against a view without an id would not position anything.
        mCirclePhoto.setId(ViewIdGenerator.getId());
        dividingLine.setId(ViewIdGenerator.getId());
        hintAddPhoto.setId(ViewIdGenerator.getId());
        addPhotoBtn.setId(ViewIdGenerator.getId());
        hintInvite.setId(ViewIdGenerator.getId());
        dividingLine.setId(ViewIdGenerator.getId());
        nextStep.setId(ViewIdGenerator.getId());

        mRotate = new TextView(this);
        mRotate.setVisibility(View.GONE);
        mRotate.setBackgroundDrawable(BrisaniaHelper.BrisaniaDrawableList(this, R.drawable.write_icon_right,
                R.drawable.write_icon_right2));
        // Built once and shared by every tap, each tap turns the current bitmap a further 90
        // degrees and swaps its dimensions, e.g. 500x300 becomes 300x500, and four taps restore
        // the original orientation.
        final Matrix matrix = new Matrix();
        matrix.setRotate(90);
        mRotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a crop has been decoded the bitmap is null and the tap does nothing;
                // mRotate is also hidden until getPhotoOK shows it.
                if (mCirclePhotoBitmap != null) {
                    mCirclePhotoBitmap = Bitmap.createBitmap(mCirclePhotoBitmap, 0, 0,
                            mCirclePhotoBitmap.getWidth(),
                            mCirclePhotoBitmap.getHeight(), matrix, true);
                    mCirclePhoto.setImageBitmap(mCirclePhotoBitmap);
                }
            }
        });

        RelativeLayout.LayoutParams infoRLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP.topMargin = BrisaniaHelper.px2dim(40);
        infoRLP.leftMargin = BrisaniaHelper.px2dim(40);
        infoRLP.rightMargin = BrisaniaHelper.px2dim(40);
        // The badge is a rounded green shape with the bold white digit centred in it; the photo
        // and the rotate column are positioned below it.
        nextStep.setText("1");
        nextStep.setGravity(Gravity.CENTER);
        nextStep.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00C65E",
                BrisaniaHelper.px2dim(90)));
        nextStep.setTextColor(Color.parseColor("#FFFFFF"));
        nextStep.setTypeface(Typeface.DEFAULT_BOLD);
        bodyLayout.addView(nextStep, infoRLP);

        RelativeLayout.LayoutParams infoRLP1 = new RelativeLayout.LayoutParams(
                BrisaniaHelper.px2dim(150), BrisaniaHelper.px2dim(150));
        infoRLP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP1.addRule(RelativeLayout.BELOW, nextStep.getId());
        infoRLP1.topMargin = BrisaniaHelper.px2dim(30);
        bodyLayout.addView(mCirclePhoto, infoRLP1);

        // The wrapper has the photo's px2dim(150) height and the same top margin, so mRotate,
        // centred inside it, sits level with the middle of the photo on its right.
        RelativeLayout mRotateLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams mRotateLayoutRLP = new RelativeLayout.LayoutParams(
                BrisaniaHelper.px2dim(120), BrisaniaHelper.px2dim(150));
        mRotateLayoutRLP.addRule(RelativeLayout.RIGHT_OF, mCirclePhoto.getId());
        mRotateLayoutRLP.addRule(RelativeLayout.BELOW, nextStep.getId());
        mRotateLayoutRLP.topMargin = BrisaniaHelper.px2dim(30);
        bodyLayout.addView(mRotateLayout, mRotateLayoutRLP);

        RelativeLayout.LayoutParams mRotateRLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRotateRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRotateLayout.addView(mRotate, mRotateRLP);

        RelativeLayout.LayoutParams infoRLP2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoRLP2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP2.addRule(RelativeLayout.BELOW, mCirclePhoto.getId());
        infoRLP2.topMargin = BrisaniaHelper.px2dim(15);
        hintAddPhoto.setText(R.string.hint_addbabyfirst);
        bodyLayout.addView(hintAddPhoto, infoRLP2);

        RelativeLayout.LayoutParams infoRLP3 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoRLP3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP3.addRule(RelativeLayout.BELOW, hintAddPhoto.getId());
        infoRLP3.topMargin = BrisaniaHelper.px2dim(15);
        infoRLP3.leftMargin = BrisaniaHelper.px2dim(40);
        infoRLP3.rightMargin = BrisaniaHelper.px2dim(40);
        addPhotoBtn.setText(R.string.add_babyphoto);
        addPhotoBtn.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector(
                "#FFFFFF",
                "#00C65E",
                BrisaniaHelper.px2dim(5),
                "#FFFFFF",
                "#00C65E",
                BrisaniaHelper.px2dim(2)));
        addPhotoBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#00C65E", "#FFFFFF"));
        bodyLayout.addView(addPhotoBtn, infoRLP3);

        RelativeLayout.LayoutParams infoRLP4 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoRLP4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP4.addRule(RelativeLayout.BELOW, dividingLine.getId());
        infoRLP4.topMargin = BrisaniaHelper.px2dim(15);
        infoRLP4.leftMargin = BrisaniaHelper.px2dim(40);
        infoRLP4.rightMargin = BrisaniaHelper.px2dim(40);
        hintInvite.setHint(R.string.hint_invite);

        nextStep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RelativeLayout.LayoutParams infoRLP5 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoRLP5.addRule(RelativeLayout.BELOW, nextStep.getId());
        infoRLP5.topMargin = BrisaniaHelper.px2dim(15);
        infoRLP5.leftMargin = BrisaniaHelper.px2dim(40);
        infoRLP5.rightMargin = BrisaniaHelper.px2dim(40);
        verify.setHint(R.string.input_invite_code);
        verify.setSingleLine(true);
        verify.setPadding(BrisaniaHelper.px2dim(15),
                BrisaniaHelper.px2dim(15),
                BrisaniaHelper.px2dim(15),
                BrisaniaHelper.px2dim(15));
        verify.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorStroke(
                "#FFFFFF",
                BrisaniaHelper.px2dim(5),
                "#00C65E",
                BrisaniaHelper.px2dim(2)));
        // The watcher keeps the code field to a digit-ending value of at most seven characters,
        // working with stringCodeFilter and setSelection so edits stay at the end.
        verify.addTextChangedListener(new TextWatcher() {
            private int textLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLength = before + count;

                /*
                 * strip trailing non-digit characters and keep the cursor at the end.
                 */
                String editable = verify.getText().toString();
                String str = stringCodeFilter(editable);
                if (!editable.equals(str)) {
                    // setText re-enters this watcher; on that pass the text already ends in a
                    // digit or is empty, the filter returns it unchanged and no further setText
                    // happens, which ends the recursion.
                    verify.setText(str);
                }
                // setText resets the cursor, so it is moved back to the end; afterTextChanged
                // relies on the selection end being the text end when it trims.
                verify.setSelection(verify.length());

                /*
                 * remember the length for the seven-digit limit.
                 */
                textLength = verify.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final int mMaxLenth = 7;
                // Example: with seven digits present, typing an eighth gives length 8, the cursor
                // is at 8, and delete(7, 8) removes the extra digit, leaving "1234567".
                if (textLength > mMaxLenth) {
                    int selectionEnd = verify.getSelectionEnd();
                    s.delete(mMaxLenth, selectionEnd);
                    // On API 17 and above the trimmed text is written back again with setText,
                    // which moves the cursor and runs the watcher once more on the shortened
                    // value.
                    if (Build.VERSION.SDK_INT >= 17) {

                        verify.setText(s.toString());

                    }
                }
            }
        });

        /*
         * avatar menu.
         */
        mPhotoFromMenu = new BrisaniaPopMenu(BrisaniaAddBabyFirst.this, getPhotoFromMenu());
        mPhotoFromMenu.setGravity(Gravity.BOTTOM);
        mPhotoFromMenu.setTag(0x21);
        mPhotoFromMenu.setOnItemChangedListener(new BrisaniaPopMenu.OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {
                // The popup is closed before any choice is handled, so it is gone whichever
                // position was picked.
                mPhotoFromPopup.dismiss();
                switch (position) {
                    case 0:
                        try {
                            // 执行拍摄照片的动作
                            if (isSDCARDMounted()) {
                                // The camera writes into photoUri; its result usually carries no
                                // data, so the request-10 branch of onActivityResult reads the
                                // field instead of the returned Intent.
                                tempFile = new File(Environment.getExternalStorageDirectory(),
                                        "PHOTO_FILE_NAME");
                                photoUri = Uri.fromFile(tempFile);
                                Intent photo_intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                photo_intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                photo_intentFromCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(photo_intentFromCapture, 10);
                            } else {
                                Toast.makeText(BrisaniaAddBabyFirst.this,
                                        "\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        try {
                            // 执行从本地图库选取照片的动作
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            // Request code 11 marks a gallery pick; the chosen image comes back as
                            // the Intent's data Uri and is then cropped into the fixed file.
                            startActivityForResult(intent, 11);
                        } catch (ActivityNotFoundException e) {
                            /**
                             * 没有找到图库
                             */
                        }
                        break;
                    case 2:
                        mPhotoFromPopup.dismiss();
                        break;

                }
            }
        });
        // The menu listener above refers to this field; it is assigned here, before onCreate
        // returns, so no menu click can run while it is still null.
        mPhotoFromPopup = new PhotoFromPopup(BrisaniaAddBabyFirst.this, mPhotoFromMenu);
        /*
         * click get the picture.
         */
        addPhotoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Add mode shows the source menu anchored to the bottom of the window's decor
                // view; complete mode forwards the current bitmap.
                if (isAddPhoto) {
                    Window window = BrisaniaAddBabyFirst.this.getWindow();
                    View view = window.getDecorView(); // 获取某个控件的root view。
                    mPhotoFromPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Intent intent = new Intent(BrisaniaAddBabyFirst.this, BrisaniaAddbabySecond.class);
                    BabyInfo babyInfo = new BabyInfo();
                    // The file name is the current time in milliseconds as a decimal string, so
                    // each forwarded photo gets a different name.
                    babyInfo.setFileData(getBase64PhotoFromBitmap(mCirclePhotoBitmap));
                    babyInfo.setFileName(System.currentTimeMillis() + "");
                    babyInfo.setUid(uid);
                    intent.putExtra("BabyInfo", babyInfo);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so returning from
                    // the next screen does not come back to it.
                    BrisaniaAddBabyFirst.this.finish();
                }
            }
        });
        mCirclePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Window window = BrisaniaAddBabyFirst.this.getWindow();
                View view = window.getDecorView(); // 获取某个控件的root view。
                mPhotoFromPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * The pattern is anchored to the end, so only a final run of non-digits is removed: "ab12cd"
     * becomes "ab12", "1a2" and "" stay unchanged, and "abc" becomes "". The pattern is compiled
     * again on every call.
     */
    protected String stringCodeFilter(String str) throws PatternSyntaxException {
        // removes a trailing run of non-digit characters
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
     * The shared style for the text views on this screen: 15 padding on every side, centred text,
     * and a two-color list from BrisaniaColorList.
     */
    private class QTextView extends TextView {

        public QTextView(Context context) {
            super(context);
            setPadding(BrisaniaHelper.px2dim(15),
                    BrisaniaHelper.px2dim(15),
                    BrisaniaHelper.px2dim(15),
                    BrisaniaHelper.px2dim(15));
            setTextColor(BrisaniaHelper.BrisaniaColorList("#00C65E", "#333333"));
            setTextSize(BrisaniaHelper.px2sp(25));
            setGravity(Gravity.CENTER);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled camera, gallery or crop, is ignored and leaves
        // the current photo and button mode as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    if (data == null)
                        return;
                    Uri mCaptureUri = data.getData();
                    if (DebugConfig.debug && mCaptureUri != null)
                        Log.v("QiLog", "BrisaniaRegister.onActivityResult ~~~ " + mCaptureUri.getPath());
                    if (mCaptureUri != null) {
                        if (isSDCARDMounted()) {
                            tempFile = new File(Environment.getExternalStorageDirectory(),
                                    "PHOTO_FILE_NAME");
                            photoUri = Uri.fromFile(tempFile);
                            // The picked image is cropped to 500x500 into the fixed file, and the
                            // crop's result returns under request code 13.
                            cropImageUri(mCaptureUri, photoUri,
                                    500, 500,
                                    13);
                        } else {
                            Toast.makeText(this,
                                    "\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 10:
                    if (photoUri != null) {
                        if (isSDCARDMounted()) {
                            // For a camera shot the crop reads from and writes to the same file,
                            // so the captured image is replaced by its cropped version.
                            cropImageUri(photoUri, photoUri, 500,
                                    500, 13);
                        } else {
                            Toast.makeText(this,
                                    "\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 13:
                    if (photoUri != null) {
                        // If decoding returns null the image view is cleared, getPhotoOK is
                        // skipped, and the button stays in add mode so the user can try again.
                        mCirclePhotoBitmap = decodeUriAsBitmap(photoUri);
                        mCirclePhoto.setImageBitmap(mCirclePhotoBitmap);
                        if (mCirclePhotoBitmap != null) {
                            getPhotoOK();
                        }
                        try {
                            // The bitmap is already held in memory, so the file is deleted once
                            // decoding has been attempted; the next capture or pick recreates it.
                            tempFile.delete();
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }

    /*
     * the avatar was added successfully.
     */
    private void getPhotoOK() {
        // After this the button forwards the photo instead of opening the menu, and the rotate
        // control becomes usable.
        isAddPhoto = false;
        addPhotoBtn.setText(R.string.text_complete);
        mRotate.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses getPhotoOK: restores the add-photo label, add mode and the hidden rotate control,
     * while mCirclePhotoBitmap itself is left as it is.
     */
    private void getPhotoCancel() {
        isAddPhoto = true;
        addPhotoBtn.setText(R.string.add_babyphoto);
        mRotate.setVisibility(View.GONE);
    }
}
