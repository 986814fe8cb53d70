/*
 * Builds a full-width dialog, with its height taken from the content, holding four share buttons
 * and a cancel button. createDialog runs initView, which inflates the layout and creates the
 * dialog, then initDataSet for the window settings and content, then initEvent to wire the
 * buttons, in that order. Each tap calls the matching OnShareListener method and then dismisses
 * the dialog.
 */
package com.brisania.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

public class BookShareDialogCreator implements View.OnClickListener {
    private ImageView shareQQImg;
    private ImageView shareFriendImg;
    private ImageView shareSinaImg;
    private ImageView shareWeChatImg;
    private TextView tvCancel;
    private View view;
    private Context context;
    private Dialog dialog;
    /**
     * Must be non-null, since every branch of onClick calls it.
     */
    private OnShareListener onShareListener;

    public Dialog createDialog(Context context, OnShareListener onShareListener) {
        this.context = context;
        this.onShareListener = onShareListener;
        initView();
        initDataSet();
        initEvent();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickUtils reports as fast repeats are ignored.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_share_sina:
                    onShareListener.shareSina();
                    dialog.dismiss();
                    break;
                case R.id.btn_share_qq:
                    onShareListener.shareQQ();
                    dialog.dismiss();
                    break;
                case R.id.btn_share_wechat:
                    onShareListener.shareWeChat();
                    dialog.dismiss();
                    break;
                // The friend button calls shareFriends, which is separate from shareWeChat.
                case R.id.btn_share_friend:

                    onShareListener.shareFriends();
                    dialog.dismiss();
                    break;
                case R.id.cancel_tv:
                    // Cancel notifies the listener before dismissing. A tap outside only cancels
                    // the dialog and does not call onCancel.
                    onShareListener.onCancel();
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    private void initEvent() {
        shareSinaImg.setOnClickListener(this);
        shareQQImg.setOnClickListener(this);
        shareFriendImg.setOnClickListener(this);
        shareWeChatImg.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initDataSet() {
        Window window = dialog.getWindow();
        //设置顶级View的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, height from the content, 0.2 dim; tapping outside cancels.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.2f;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        // The content view is set here, after the window attributes; initEvent relies on the views
        // found in initView.
        dialog.setContentView(view);
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_book_share, null);
        shareQQImg = (ImageView) view.findViewById(R.id.btn_share_qq);
        shareFriendImg = (ImageView) view.findViewById(R.id.btn_share_friend);
        shareSinaImg = (ImageView) view.findViewById(R.id.btn_share_sina);
        shareWeChatImg = (ImageView) view.findViewById(R.id.btn_share_wechat);
        tvCancel = (TextView) view.findViewById(R.id.cancel_tv);
        dialog = new Dialog(context, R.style.Theme_DataSheet);
    }

    /**
     * Callbacks for the five buttons; each one runs before the dialog is dismissed.
     */
    public interface OnShareListener {
        void shareWeChat();

        void shareFriends();

        void shareQQ();

        void shareSina();

        void onCancel();
    }
}
