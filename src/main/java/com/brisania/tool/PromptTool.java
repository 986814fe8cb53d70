/*
 * Shows short prompts to the user. Centred toasts come from the toast_user_defined layout with a
 * network, finish or remind icon; top and bottom toasts are built in code as white text on a
 * translucent black rounded background. Every toast method is static and shows nothing for null or
 * empty text. The loading dialog lives on the lazily created singleton, so
 * showLoadingProgressDialog and dismissProgressDialog must be called on the getInstance() object.
 */
package com.brisania.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.LoadingDialog;
import com.meet.baby.R;

/**
 * 消息提示工具类
 */
public class PromptTool {
    private static PromptTool promptTool = null;

    /**
     * Holds only the latest dialog from showLoadingProgressDialog, which is the one
     * dismissProgressDialog closes.
     */
    private ProgressDialog dialog;

    /**
     * Double-checked locking: the outer null test skips the class lock once the instance exists,
     * and the inner test stops two threads that both saw null from each creating one.
     */
    public static PromptTool getInstance() {
        if (promptTool == null) {
            synchronized (PromptTool.class) {
                if (promptTool == null) {
                    promptTool = new PromptTool();
                }
            }
        }
        return promptTool;
    }

    private PromptTool() {
    }

    /**
     * 网络提示
     *
     * @param context
     * @param id
     */
    public static void showNetWorkToast(Context context, int id) {
        // The resource is resolved first; an empty string resource shows nothing, and an unknown
        // id throws from getText.
        CharSequence text = context.getText(id);
        if (text != null && text.length() > 0) {
            Toast toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_user_defined, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.toast_img);
            imageView.setImageResource(R.drawable.icon_network);
            TextView textView = (TextView) view.findViewById(R.id.toast_tv);
            textView.setText(text);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            // CENTER with zero offsets puts the toast mid-screen instead of in its default bottom
            // spot.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 完成提示
     *
     * @param context
     * @param id
     */
    public static void showFinishToast(Context context, int id) {
        // Built like showNetWorkToast; only the icon_finish image differs.
        CharSequence text = context.getText(id);
        if (text != null && text.length() > 0) {
            Toast toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_user_defined, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.toast_img);
            imageView.setImageResource(R.drawable.icon_finish);
            TextView textView = (TextView) view.findViewById(R.id.toast_tv);
            textView.setText(text);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 底部提示
     *
     * @param context
     * @param msg
     */
    public static void showBrisaniaBottomToast(Context context, String msg) {
        if (msg != null && msg.length() > 0) {
            Toast toast = new Toast(context);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#000000"));
            // Alpha 180 of 255 leaves the black about 70% opaque; the corner radius of 5 is in
            // pixels.
            gd.setAlpha(180);
            gd.setCornerRadius(5);

            TextView tv = new TextView(context);
            // Sizes go through BrisaniaHelper conversions so they scale with the screen.
            tv.setTextSize(BrisaniaHelper.px2sp(30));
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setBackgroundDrawable(gd);
            tv.setText(msg);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dim(20),
                    BrisaniaHelper.px2dip(10));
            // There is no setDuration call here, so the toast keeps Toast's default short
            // duration.
            toast.setView(tv);

            // With BOTTOM gravity the y offset lifts the toast up from the bottom edge by the
            // converted value of 70.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, BrisaniaHelper.px2dim(70));
            toast.show();
        }
    }

    /**
     * 居中提示
     *
     * @param context
     * @param msg
     */
    public static void showBrisaniaCenterToast(Context context, String msg) {
        // Takes literal text rather than a resource id and shows the icon_remind image.
        if (msg != null && msg.length() > 0) {
            Toast toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_user_defined, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.toast_img);
            imageView.setImageResource(R.drawable.icon_remind);
            TextView textView = (TextView) view.findViewById(R.id.toast_tv);
            textView.setText(msg);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 顶部提示
     *
     * @param context
     * @param msg
     */
    public static void showBrisaniaTopToast(Context context, String msg) {
        if (msg != null && msg.length() > 0) {
            Toast toast = new Toast(context);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#000000"));
            gd.setAlpha(180);
            gd.setCornerRadius(5);

            TextView tv = new TextView(context);
            tv.setTextSize(BrisaniaHelper.px2sp(30));
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setBackgroundDrawable(gd);
            tv.setText(msg);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dim(20),
                    BrisaniaHelper.px2dip(10));
            toast.setView(tv);

            // Built like the bottom toast but pushed down from the top edge by the converted value
            // of 80.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, BrisaniaHelper.px2dim(80));
            toast.show();
        }
    }

    /**
     * 加载进度提示框
     *
     * @param context
     */
    public void showLoadingProgressDialog(Context context) {
        // Each call creates a new dialog and replaces the reference held in dialog.
        dialog = new LoadingDialog(context, R.style.TransparentProgressDialog);
        dialog.setIndeterminate(true);
        dialog.setMessage("请稍等...");
        dialog.show();
    }

    /**
     * 进度提示框取消
     */
    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden, so repeated calls are
        // harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
