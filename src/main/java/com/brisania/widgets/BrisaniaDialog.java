package com.brisania.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meet.baby.R;

/**
 * Alert dialog fragment with OK and Cancel buttons that forward to the listener.
 */
public class BrisaniaDialog extends DialogFragment {

    private BrisaniaDialogListener mListener;
    /**
     * These flags are static and shared by every instance; each newDialog overwrites them, so
     * onCreateDialog works out its own from the arguments instead.
     */
    private static boolean IntTitle = true;
    static boolean noTitle = false;
    static boolean IntMsg = false;

    public interface BrisaniaDialogListener {
        public void onPositiveButtonClicked(DialogFragment fragment);

        public void onNegativeButtonClicked(DialogFragment fragment);
    }

    public void setListener(BrisaniaDialogListener Listener) {
        mListener = Listener;
    }

    @SuppressWarnings("deprecation")
    public static BrisaniaDialog newDialog(int title, int msg, BrisaniaDialogListener Listener) {
        noTitle = false;
        IntMsg = true;
        IntTitle = true;
        BrisaniaDialog babyDialog = new BrisaniaDialog();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    public static BrisaniaDialog newDialog(int title, String msg, BrisaniaDialogListener Listener) {
        noTitle = false;
        IntMsg = false;
        IntTitle = true;
        BrisaniaDialog babyDialog = new BrisaniaDialog();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putString("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    public static BrisaniaDialog newDialog(String title, String msg, BrisaniaDialogListener Listener) {
        noTitle = false;
        IntMsg = false;
        IntTitle = false;
        BrisaniaDialog babyDialog = new BrisaniaDialog();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    public static BrisaniaDialog newDialog(String msg, BrisaniaDialogListener Listener) {
        // IntTitle is left as the previous call set it; it is unused when noTitle is true.
        noTitle = true;
        IntMsg = false;
        BrisaniaDialog babyDialog = new BrisaniaDialog();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    @SuppressWarnings("deprecation")
    public static BrisaniaDialog newDialog(int msg, BrisaniaDialogListener Listener) {
        noTitle = true;
        IntMsg = true;
        BrisaniaDialog babyDialog = new BrisaniaDialog();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putInt("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder aBuilder;
        // The two-argument Builder with a theme exists only from API 11.
        if (Build.VERSION.SDK_INT < 11)
            aBuilder = new AlertDialog.Builder(getActivity());
        else
            aBuilder = new AlertDialog.Builder(getActivity(), R.style.ThemeTransparent);
        // Must match how the factory stored the arguments, since getInt returns 0 for a key
        // stored with putString.
        boolean noTitle = !getArguments().containsKey("title");
        boolean IntTitle = getArguments().get("title") instanceof Integer;
        boolean IntMsg = getArguments().get("msg") instanceof Integer;
        if (noTitle) {
            if (IntMsg) {
                int argsMsg = getArguments().getInt("msg");
                aBuilder.setMessage(argsMsg);
            } else {
                String Msg = getArguments().getString("msg");
                aBuilder.setMessage(Msg);
            }
        } else {
            if (IntTitle) {
                int titleId = getArguments().getInt("title");
                aBuilder.setTitle(titleId);
            } else {
                String title = getArguments().getString("title");
                aBuilder.setTitle(title);
            }

            if (IntMsg) {
                int argsMsg = getArguments().getInt("msg");
                aBuilder.setMessage(argsMsg);
            } else {
                String Msg = getArguments().getString("msg");
                aBuilder.setMessage(Msg);
            }
        }
        // Without a listener, for example after the fragment is recreated, the buttons only
        // dismiss the dialog.
        aBuilder.setPositiveButton(R.string.DialogOk, new Dialog.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null)
                    mListener.onPositiveButtonClicked(BrisaniaDialog.this);
            }
        }).setNegativeButton(R.string.DialogCancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null)
                    mListener.onNegativeButtonClicked(BrisaniaDialog.this);
            }
        });
        return aBuilder.create();
    }

    @SuppressWarnings({
            "deprecation", "unused"
    })
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
