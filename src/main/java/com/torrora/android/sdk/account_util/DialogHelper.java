/*
 * A one-button message dialog whose text is the tag it was shown under, with an optional listener
 * for OK.
 */
package com.torrora.android.sdk.account_util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A message dialog with one OK button; the tag it is shown under is its message. */
public class DialogHelper extends DialogFragment {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener onConfirmListener;

    public static DialogHelper newInstance() {
        return new DialogHelper();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message comes from getTag(), so the tag passed to show is also the text shown. The
        // listener lives only in a field, so if the system recreates the dialog it has none and OK
        // only closes it.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getTag())
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                })
                .create();
    }
}
