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
 * Same as BrisaniaDialog except IntTitle is an instance field no factory changes, so the title is
 * always read as a resource id.
 */
public class BrisaniaDialogs extends DialogFragment {

    private BrisaniaDialogsListener mListener;
    /**
     * Always true, so the String title branch below never runs.
     */
    private boolean IntTitle = true;
    static boolean noTitle = false;
    static boolean IntMsg = false;

    public interface BrisaniaDialogsListener {
        public void onPositiveButtonClicked(DialogFragment fragment);

        public void onNegativeButtonClicked(DialogFragment fragment);
    }

    public void setListener(BrisaniaDialogsListener Listener) {
        mListener = Listener;
    }

    @SuppressWarnings("deprecation")
    public static BrisaniaDialogs newDialog(int title, int msg, BrisaniaDialogsListener Listener) {
        // The static flags are overwritten by each factory and shared by all instances.
        noTitle = false;
        IntMsg = true;
        BrisaniaDialogs babyDialog = new BrisaniaDialogs();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    /**
     * There is no String title factory, matching IntTitle staying true.
     */
    public static BrisaniaDialogs newDialog(int title, String msg, BrisaniaDialogsListener Listener) {
        noTitle = false;
        IntMsg = false;
        BrisaniaDialogs babyDialog = new BrisaniaDialogs();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putString("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    public static BrisaniaDialogs newDialog(String msg, BrisaniaDialogsListener Listener) {
        noTitle = true;
        IntMsg = false;
        BrisaniaDialogs babyDialog = new BrisaniaDialogs();
        babyDialog.setListener(Listener);
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        babyDialog.setArguments(bundle);
        return babyDialog;
    }

    @SuppressWarnings("deprecation")
    public static BrisaniaDialogs newDialog(int msg, BrisaniaDialogsListener Listener) {
        noTitle = true;
        IntMsg = true;
        BrisaniaDialogs babyDialog = new BrisaniaDialogs();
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
        if (Build.VERSION.SDK_INT < 11)
            aBuilder = new AlertDialog.Builder(getActivity());
        else
            aBuilder = new AlertDialog.Builder(getActivity(), R.style.ThemeTransparent);
        // The flags are read from how the factory stored "msg" and "title".
        boolean noTitle = !getArguments().containsKey("title");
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
        // A null listener makes either button do nothing.
        aBuilder.setPositiveButton(R.string.DialogOk, new Dialog.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null)
                    mListener.onPositiveButtonClicked(BrisaniaDialogs.this);
            }
        }).setNegativeButton(R.string.DialogCancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null)
                    mListener.onNegativeButtonClicked(BrisaniaDialogs.this);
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
