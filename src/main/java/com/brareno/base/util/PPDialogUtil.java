package com.brareno.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brareno.R;

public class PPDialogUtil {
	private PPDialogUtil() {
	}

	/**
	 * Shows a message with a positive button and a cancel button, both calling the listener
	 * (which is BUTTON_POSITIVE or BUTTON_NEGATIVE). It can't be dismissed otherwise, so the
	 * listener always hears the choice.
	 */
	public static void makeConfirmWithCancelDialog(Context context, String message, int positiveTextResId,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(positiveTextResId, listener)
				.setNegativeButton(R.string.pp_btn_cancel, listener)
				.setCancelable(false)
				.show();
	}
}
