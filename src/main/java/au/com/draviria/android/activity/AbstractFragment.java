/*
 * Base of the tab screens. onCreateView inflates getViewFragmentId, lets setupView add to it, then
 * fills or hides the header label. onResume attaches the result receiver and redraws from the
 * model, and onPause detaches it. Results of started commands come back through onReceiveResult,
 * which shows progress while a command runs and an error dialog on failure. On finish it asks
 * handleStatusFinished and closes the progress dialog itself when the subclass did not claim the
 * command. Navigation and swipe-back go through the hosting AbstractFragmentActivity.
 */
package au.com.draviria.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.service.DetachableResultReceiver;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;

/**
 * A screen of a tab: inflates its layout under its header, receives the results of the API
 * commands it starts, and navigates to further screens.
 */
public abstract class AbstractFragment extends Fragment implements DetachableResultReceiver.Receiver {

	protected DetachableResultReceiver mReceiver;

	private ProgressDialog progressDialog;

	public abstract String getHeaderName();

	protected abstract int getViewFragmentId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built but not attached here; attaching waits for onResume.
		mReceiver = new DetachableResultReceiver(new Handler());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getViewFragmentId(), container, false);
		setupView(inflater, view);
		TextView headerLbl = (TextView) view.findViewById(R.id.headerLbl);
		// Layouts without a headerLbl skip the header. A null getHeaderName hides the label
		// instead of showing an empty bar.
		if (headerLbl != null) {
			if (getHeaderName() != null) {
				headerLbl.setText(getHeaderName());
			} else {
				headerLbl.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Lets subclasses add to the inflated view before the header is set.
	 */
	protected void setupView(LayoutInflater inflater, View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		mReceiver.setReceiver(this);
		// Redrawn on every resume, so model changes made while another screen was in front show
		// up.
		refreshViewFromModel();
	}

	@Override
	public void onPause() {
		super.onPause();
		mReceiver.setReceiver(null);
	}

	/**
	 * Redraws the screen from the model held by DraviriaService.
	 */
	public void refreshViewFromModel() {
	}

	@Override
	public boolean onReceiveResult(int resultCode, Bundle resultData) {
		// The bundle must carry the APICommandEnum under COMMAND. Without it the command is null,
		// and STATUS_RUNNING then fails on getDialogMsg.
		APICommandEnum command = (APICommandEnum) resultData.getSerializable(IntentEnum.COMMAND.name());
		switch (resultCode) {
		case DraviriaAPIService.STATUS_RUNNING:
			showProgressDialog(command.getDialogMsg());
			break;
		case DraviriaAPIService.STATUS_ERROR:
			dismissProgressDialog();
			AbstractDraviriaActivity.showErrorDialog(getActivity(), resultData);
			break;
		case DraviriaAPIService.STATUS_FINISHED:
			// A subclass returning true has handled the command and manages the dialog itself.
			// false leaves closing the progress dialog to this method. Result codes other than the
			// three are ignored, and true is returned either way.
			if (!handleStatusFinished(command, resultData)) {
				dismissProgressDialog();
			}
			break;
		}
		return true;
	}

	/**
	 * Handles a finished command; returns false when it is not this screen's. A refreshed model or
	 * balance redraws the screen.
	 */
	protected boolean handleStatusFinished(APICommandEnum command, Bundle resultData) {
		if (command == APICommandEnum.REFRESH_MODEL || command == APICommandEnum.REFRESH_BALANCE) {
			dismissProgressDialog();
			refreshViewFromModel();
			return true;
		}
		return false;
	}

	/**
	 * The hosting activity must be an AbstractFragmentActivity; any other host throws
	 * ClassCastException here.
	 */
	protected void navigateTo(Fragment fragment) {
		((AbstractFragmentActivity) getActivity()).navigateTo(fragment);
	}

	protected void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void showAlertDialog(String title, String message) {
		// Defaults to a cancelable dialog whose OK button only closes it.
		showAlertDialog(title, message, true, null);
	}

	protected void showAlertDialog(String title, String message, boolean cancelable,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton("OK", okListener).create().show();
	}

	/**
	 * A swipe from left to right on the view goes back to the previous screen.
	 */
	protected void registerForSwipeDetection(View view) {
		final GestureDetector detector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						// The swipe must move right by more than 120 pixels while drifting less
						// than 250 vertically. A fling from x=100 to x=300 with 40 pixels of
						// vertical change goes back; one from x=300 to x=100 does not. e1 can be
						// null when the down event was not seen.
						if (e1 != null && e2.getX() - e1.getX() > 120
								&& Math.abs(e2.getY() - e1.getY()) < 250) {
							getActivity().onBackPressed();
							return true;
						}
						return false;
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The touch counts as consumed only when the detector reports it handled.
				return detector.onTouchEvent(event);
			}
		});
	}
}
