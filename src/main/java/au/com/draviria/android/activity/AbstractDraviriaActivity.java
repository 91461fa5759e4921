/*
 * Gives plain activities the same result handling as the tab screens. A DetachableResultReceiver
 * built in onCreate points at the activity while it is in the foreground and is cut loose in
 * onPause. The progress and error dialogs show what the results report. The static showErrorDialog
 * is shared with AbstractFragment, so both paths render server errors the same way.
 */
package au.com.draviria.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import au.com.draviria.android.schema.ErrorResponse;
import au.com.draviria.android.service.DetachableResultReceiver;

/**
 * Base of the stand-alone activities: a result receiver attached while resumed, the progress
 * dialog and the error dialog, as MainTabActivity has them.
 */
public abstract class AbstractDraviriaActivity extends Activity implements DetachableResultReceiver.Receiver {

	protected DetachableResultReceiver mReceiver;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler is created on the main thread here, so the receiver is handed a Handler
		// bound to the thread where dialogs may be touched.
		mReceiver = new DetachableResultReceiver(new Handler());
		mReceiver.setReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume because onPause clears it.
		mReceiver.setReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mReceiver.setReceiver(null);
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		// A dialog shown on a finishing activity has no window to attach to. In that case the
		// message is updated but the dialog stays hidden.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next showProgressDialog builds a fresh dialog rather than reusing a
			// dismissed one.
			progressDialog = null;
		}
	}

	protected void handleErrorResponse(Bundle resultData) {
		showErrorDialog(this, resultData);
	}

	/**
	 * Shows the server's ErrorResponse, or the bundle's text under "Unknown Error".
	 */
	public static void showErrorDialog(Context context, Bundle resultData) {
		// resultData must not be null. Anything under "errorResponse" that is not an
		// ErrorResponse, including nothing at all, falls to the generic branch that shows the
		// EXTRA_TEXT string.
		Object obj = resultData.get("errorResponse");
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		if (obj instanceof ErrorResponse) {
			ErrorResponse er = (ErrorResponse) obj;
			dlgAlert.setMessage(er.getError());
			dlgAlert.setTitle(er.getErrorHeadline());
		} else {
			dlgAlert.setMessage(resultData.getString(Intent.EXTRA_TEXT));
			dlgAlert.setTitle("Unknown Error");
		}
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}
}
