/*
 * Builds a registration form in code: a round photo at the top, a hidden icon to its right, then
 * nickname, email and password fields stacked one below another, and a register button under them.
 * The constructor runs setMore and then setLogin, and each view is placed with BELOW or RIGHT_OF
 * rules against the id of a view already added, so that order must hold. Text watchers strip
 * disallowed trailing characters as the user types, cap the nickname at ten characters and offer
 * email suggestions. onLayout tracks the view's bottom edge to report soft keyboard show and hide
 * to one optional listener.
 */
package com.brisania.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.auth.adapter.AutoCompleteTextAdapter;
import com.brisania.common.DebugConfig;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class BrisaniaRegisterView extends RelativeLayout {
    /**
     * Assigned in the constructor before setMore runs; setMore and setLogin read it for hint
     * strings and the register view, so it must be set first.
     */
    protected Context context;
    /**
     * Typed as QEditText rather than EditText because setMore calls setAdapter on it for email
     * suggestions.
     */
    protected QEditText mEmail;
    protected EditText mPassword;
    protected EditText mNickName;
    protected RoundedImageView mCirclePhoto;
    /**
     * Starts hidden (GONE) and is reachable from outside only through getmRotate.
     */
    private TextView mRotate;
    protected TextView mRegister;

    public TextView getmRotate() {
        return this.mRotate;
    }

    public EditText getmNickName() {
        return this.mNickName;
    }

    public EditText getmEmail() {
        return this.mEmail;
    }

    public EditText getmPassword() {
        return this.mPassword;
    }

    public RoundedImageView getmCirclePhoto() {
        return this.mCirclePhoto;
    }

    public TextView getmRegister() {
        return this.mRegister;
    }

    /**
     * Adds the photo, the hidden icon and the three input fields; it must run before setLogin,
     * whose button is placed below mPassword's id.
     */
    protected void setMore() {

        mCirclePhoto = new RoundedImageView(this.getContext());

        mCirclePhoto.setBackgroundResource(R.drawable.mami);
        mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCirclePhoto.mutateBackground(true);
        mCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(90));
        // The generated id lets the icon wrapper anchor RIGHT_OF the photo and the nickname field
        // anchor BELOW it.
        mCirclePhoto.setId(ViewIdGenerator.getId());

        RelativeLayout.LayoutParams mCirclePhotoRLP = new LayoutParams(BrisaniaHelper.px2dim(120),
                BrisaniaHelper.px2dim(120));
        mCirclePhotoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCirclePhotoRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mCirclePhoto, mCirclePhotoRLP);

        mRotate = new TextView(this.getContext());
        mRotate.setVisibility(View.GONE);
        mRotate.setBackgroundDrawable(BrisaniaHelper
                .BrisaniaDrawableList(getContext(), R.drawable.write_icon_right,
                        R.drawable.write_icon_right2));

        // The wrapper is the same 120 square as the photo and sits right of it, so the icon can be
        // centered within that square.
        RelativeLayout mRotateLayout = new RelativeLayout(this.getContext());
        LayoutParams mRotateLayoutRLP = new LayoutParams(BrisaniaHelper.px2dim(120),
                BrisaniaHelper.px2dim(120));
        mRotateLayoutRLP.addRule(RelativeLayout.RIGHT_OF, mCirclePhoto.getId());
        mRotateLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        addView(mRotateLayout, mRotateLayoutRLP);

        RelativeLayout.LayoutParams mRotateRLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRotateRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRotateLayout.addView(mRotate, mRotateRLP);

        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left; only the
        // top corners are rounded here, so with the square email field and the bottom-rounded
        // password field the three read as one card.
        mNickName = new QEditText(this.getContext(), R.drawable.icon_cancel,
                new float[]{
                5, 5, 5, 5, 0, 0, 0, 0
        });

        mNickName.setId(ViewIdGenerator.getId());
        mNickName.setHint(this.context
                .getString(R.string.hint_bindName));
        mNickName.setSingleLine(true);
        mNickName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mNickName.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
                BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
        RelativeLayout.LayoutParams QEditTextRLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        QEditTextRLP.addRule(RelativeLayout.BELOW, mCirclePhoto.getId());
        QEditTextRLP.topMargin = BrisaniaHelper.px2dim(15);
        addView(mNickName, QEditTextRLP);

        mNickName.addTextChangedListener(new TextWatcher() {
            private int mMaxLenth = 10;
            private int textLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // This first value is overwritten below with the field's real length after
                // filtering, which is the number afterTextChanged compares with the limit.
                textLength = before + count;

                String nickname = mNickName.getText().toString();
                // Since only a trailing run is stripped, this catches a disallowed character just
                // typed at the end: "ab#" becomes "ab".
                String filtered = stringFilter(nickname);
                if (!nickname.equals(filtered)) {
                    // setText runs this watcher again; the second pass finds the text already
                    // filtered and does not set it again.
                    mNickName.setText(filtered);
                }

                // The cursor is moved to the end after every change, so typing continues after the
                // last character even when setText has replaced the text.
                mNickName.setSelection(mNickName.length());

                textLength = mNickName.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            int selectionEnd = 0;

            @Override
            public void afterTextChanged(Editable s) {

                // Example: typing an 11th character leaves the cursor at 11, because onTextChanged
                // moved it to the end, so s.delete(10, 11) removes that character and keeps the
                // first ten.
                if (textLength > mMaxLenth) {
                    selectionEnd = mNickName.getSelectionEnd();
                    s.delete(mMaxLenth, selectionEnd);
                    // On API 17 and above the trimmed text is also written back with setText,
                    // which runs the watcher once more with length 10 and so stops there.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mNickName.setText(s.toString());
                    }
                }
            }
        });

        mEmail = new QEditText(this.getContext(), R.drawable.icon_cancel,
                new float[]{
                0, 0, 0, 0, 0, 0, 0, 0
        });
        mEmail.setHint(this.context
                .getString(R.string.hint_bindName_email));
        mEmail.setSingleLine(true);
        mEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setId(ViewIdGenerator.getId());
        mEmail.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
                BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
        RelativeLayout.LayoutParams QEditTextRLP1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        QEditTextRLP1.addRule(RelativeLayout.BELOW, mNickName.getId());
        addView(mEmail, QEditTextRLP1);

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String email = mEmail.getText().toString();

                // emailFilter keeps letters, digits, '-', '@', '_' and '.', and like stringFilter
                // it removes only a disallowed run at the end of the text.
                String filtered = emailFilter(email);
                if (!email.equals(filtered)) {
                    mEmail.setText(filtered);
                    // The cursor is moved only when the text was actually replaced.
                    mEmail.setSelection(mEmail.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Until the text has at least one character followed by '@', each edit rebuilds
                // the suggestion list; once that holds, the last adapter set stays in place.
                if (!isQString(s.toString())) {
                    if (DebugConfig.debug) {
                        Log.v("QiLog", "LoginView.afterTextChanged ~~~ "
                                + s.toString() + isQString(s.toString()));
                    }
                    ArrayList<String> mList = new ArrayList<>();
                    for (int i = 0; i < BrisaniaHelper.mAutoCompleteList.length; i++) {
                        // Each entry is the typed text followed by one entry of mAutoCompleteList,
                        // in that list's order.
                        mList.add(s + BrisaniaHelper.mAutoCompleteList[i]);
                    }

                    mEmail.setAdapter(new AutoCompleteTextAdapter(context,
                            mList));
                }
            }
        });

        // Only the bottom two corners are rounded, closing the card started by the nickname field.
        mPassword = new QEditText(this.getContext(), R.drawable.icon_cancel,
                new float[]{
                0, 0, 0, 0, 5, 5, 5, 5
        });
        mPassword.setId(ViewIdGenerator.getId());
        mPassword.setSingleLine(true);
        mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPassword
                .setHint(this.context
                        .getString(R.string.hint_bindName_passcode));
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
                BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
        RelativeLayout.LayoutParams QEditTextRLP2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        QEditTextRLP2.addRule(RelativeLayout.BELOW, mEmail.getId());
        addView(mPassword, QEditTextRLP2);
    }

    /**
     * Turns true on the first layout pass, whose bottom becomes the baseline height.
     */
    private boolean mHasInit = false;
    private boolean mHasKeyboard = false;
    /**
     * Tallest bottom seen so far; it only ever grows.
     */
    private int mHeight;
    /**
     * Values passed to onKeyboardStateChanged; declared as byte and widened to the listener's int
     * parameter.
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;
    private BrisaniaRegisterView.IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    /**
     * Adds the register button below mPassword, so setMore must already have run; its background
     * and text colors come from two-color selectors built by BrisaniaHelper.
     */
    protected void setLogin() {

        mRegister = new TextView(context);
        mRegister.setGravity(Gravity.CENTER);
        mRegister.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
                BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));

        mRegister.setId(ViewIdGenerator.getId());
        mRegister.setBackgroundDrawable(BrisaniaHelper
                .BrisaniaRoundShapeColorSelector("#296BAB", "#AACF52", 5));
        RelativeLayout.LayoutParams mRegisterRLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRegisterRLP.addRule(RelativeLayout.BELOW, mPassword.getId());
        mRegisterRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRegisterRLP.setMargins(0, BrisaniaHelper.px2dim(25), 0, 0);

        mRegister.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797",
                "#ffffff"));
        mRegister.setText(R.string.register);
        mRegister.setTextSize(BrisaniaHelper.px2sp(30));
        addView(mRegister, mRegisterRLP);

    }

    public BrisaniaRegisterView(Context context) {
        super(context);
        this.context = context;
        this.setBackgroundColor(Color.parseColor("#EEEEEE"));
        setMore();
        setLogin();
        // Padding is applied after the children are added and insets them at left, top and right
        // but not at the bottom.
        this.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), 0);

    }

    /**
     * The pattern is compiled on every call, and the $ anchor lets replaceAll match only one run
     * at the very end, so "a#b" is returned unchanged while "ab##" becomes "ab".
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // only Chinese , letters and number
        String regEx = "[^\\u4e00-\\u9fa5a-zA-Z0-9]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Same trailing-run rule as stringFilter: "me@x!!" becomes "me@x", but "m!e" stays as is.
     */
    private static String emailFilter(String code) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\\-@_.]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(code);
        return m.replaceAll("");
    }

    /**
     * Register before the first layout pass to receive KEYBOARD_STATE_INIT, which fires only once.
     */
    public void setOnKeyboardStateChangedListener(
            BrisaniaRegisterView.IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
        this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
    }

    // The soft keyboard is taken as shown while the layout is shorter than the tallest height seen
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first pass records the baseline and reports INIT; SHOW cannot follow on this pass
        // because mHeight equals bottom.
        if (!this.mHasInit) {
            this.mHasInit = true;
            this.mHeight = bottom;

            if (this.onKeyboardStateChangedListener != null) {
                this.onKeyboardStateChangedListener
                        .onKeyboardStateChanged(KEYBOARD_STATE_INIT);
            }
        } else {
            // Later passes only raise the baseline, so a bottom larger than any seen before
            // becomes the new full height.
            this.mHeight = this.mHeight < bottom ? bottom : this.mHeight;
        }

        // Example: baseline 1800 and the keyboard shrinks bottom to 1000, so SHOW fires, and fires
        // again on every further layout while bottom stays below 1800.
        if (this.mHasInit && this.mHeight > bottom) {
            this.mHasKeyboard = true;

            if (this.onKeyboardStateChangedListener != null) {
                this.onKeyboardStateChangedListener
                        .onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
            }
        }

        // When bottom returns to 1800, HIDE fires once, and clearing mHasKeyboard keeps it from
        // firing again until another SHOW.
        if (this.mHasInit && this.mHasKeyboard && this.mHeight == bottom) {
            this.mHasKeyboard = false;

            if (this.onKeyboardStateChangedListener != null) {
                this.onKeyboardStateChangedListener
                        .onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
            }
        }
    }

    /**
     * Receives one of the three KEYBOARD_STATE_ constants.
     */
    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    protected boolean isQString(String qrcode) {
        if (qrcode == null) {
            return false;
        }
        String regEx = "^(.*.)@.*+";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(qrcode);
        return matcher.find();
    }

}
