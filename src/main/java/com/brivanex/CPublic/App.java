/*
 * Small helper bound to one Activity that shows alert dialogs and short toasts. In the callback
 * variant, success runs only when the confirm button is pressed; the cancel button, when shown,
 * just closes the dialog.
 */
package com.brivanex.CPublic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 提示框和 Toast。
 */
public class App {
	Activity mActivity;

	public interface IAlertCallback {
		void success();
	}

	public App(Activity activity) {
		mActivity = activity;
	}

	public void alertMsg(String title, String msg) {
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg)
		.setPositiveButton("确定", null).show();
	}

	/*blnShowCancel 为 true 时是确认框，带取消按钮；点确定才回调*/
	public void alertMsg(String title, String msg, final IAlertCallback callback, boolean blnShowCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes itself after the click, and the callback runs on each confirm
				// tap.
				callback.success();
			}
		});
		if (blnShowCancel) {
			// A null listener makes the cancel button only dismiss the dialog.
			builder.setNegativeButton("取消", null);
		}
		builder.show();
	}

	public void toastMsg(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
