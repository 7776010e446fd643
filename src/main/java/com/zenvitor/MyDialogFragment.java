package com.zenvitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.obrenix.app.R;

/**
 * Warns, before connecting, that mobile data is on: the phone may send the camera's traffic over
 * mobile data instead of the camera's Wi-Fi, so it should be turned off first.
 */
public class MyDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning_title)
                .setMessage(R.string.mobile_data_msg)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
