/*
 * Shows the sign-in form and, when the remember-me flag is set in the "DraviRia" preferences,
 * fills the form from stored values and starts a SIGN_IN request to DraviriaAPIService right away.
 * The automatic path and the sign-in button both build the same SIGN_IN intent with this
 * activity's receiver attached. onReceiveResult maps the status codes that DraviriaAPIService
 * defines to the UI and opens MainTabActivity once sign-in finishes. setupFormFieldsFilled is the
 * one place the form is loaded from preferences; it runs on create and, for remembered users,
 * again on resume. Touch dispatch hides the keyboard for short taps that land outside both text
 * fields.
 */
package au.com.draviria.android.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractDraviriaActivity;
import au.com.draviria.android.activity.MainTabActivity;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;

public class LoginActivity extends AbstractDraviriaActivity {
	/**
	 * Time from SystemClock.elapsedRealtime at the latest ACTION_DOWN; dispatchTouchEvent measures
	 * each tap's length against it.
	 */
	long touchDownTime;
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);

		this.setContentView(R.layout.login_screen);

		SharedPreferences prefs = getSharedPreferences("DraviRia",
                Context.MODE_PRIVATE);
        CheckBox chkBox = (CheckBox) this.findViewById(R.id.keepMeLoggedInChkBox);

        // Must run before the remember-me branch below, which reads the password back out of the
        // field this call fills.
        setupFormFieldsFilled();

        // Remember Me settings
        if (prefs.getBoolean(RememberMeEnum.REMEMBER_ME.toString(), false)) {

        	// hide keyboard
        	hideSoftKeyboard();

            // start DraviriaApiService
			Intent intent = new Intent(this, DraviriaAPIService.class);
			intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
			intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.SIGN_IN);
			// The number comes straight from preferences and is an empty string if the key is
			// absent.
			intent.putExtra(IntentEnum.MOBILE_NO.name(), prefs.getString(RememberMeEnum.REMEMBER_ME_MOBILE_NO.toString(), ""));
			// setupFormFieldsFilled has already decrypted the remembered password into the form
			intent.putExtra(IntentEnum.PASSWORD.name(), ((EditText) findViewById(R.id.passwordTxt)).getText().toString());
			// Automatic sign-in always asks to stay logged in, whatever the checkbox shows.
			intent.putExtra(IntentEnum.KEEP_ME_LOGGED_IN.name(), true);
			startService(intent);

        } else {
        	chkBox.setChecked(false);
        }

		Button signInBtn = (Button) this.findViewById(R.id.signInBtn);
		// Manual sign-in sends whatever is typed, with no local check for empty fields, and the
		// checkbox state decides KEEP_ME_LOGGED_IN.
		signInBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				// hide keyboard
	        	hideSoftKeyboard();

	        	EditText mobileNumberTxt = (EditText) findViewById(R.id.mobileNumberTxt);
				EditText passwordTxt = (EditText) findViewById(R.id.passwordTxt);
				CheckBox keepMeLoggedInChkBox = (CheckBox) findViewById(R.id.keepMeLoggedInChkBox);

				// start DraviriaApiService
				Intent intent = new Intent(LoginActivity.this, DraviriaAPIService.class);
				intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
				intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.SIGN_IN);
				intent.putExtra(IntentEnum.MOBILE_NO.name(), mobileNumberTxt.getText().toString());
				intent.putExtra(IntentEnum.PASSWORD.name(), passwordTxt.getText().toString());
				intent.putExtra(IntentEnum.KEEP_ME_LOGGED_IN.name(), keepMeLoggedInChkBox.isChecked());
				startService(intent);

			}
		});
	}

	public void onResume(){
    	super.onResume();
    	// Only remembered credentials are filled in again; what the user typed stays.
    	if (getSharedPreferences("DraviRia", Context.MODE_PRIVATE).getBoolean(RememberMeEnum.REMEMBER_ME.toString(), false)) {
    		setupFormFieldsFilled();
    	}
    }

	/**
	 * Loads the form from preferences when the remember-me flag is true; otherwise it empties both
	 * fields and clears the checkbox. Each call therefore leaves the whole form set one way or the
	 * other.
	 */
	private void setupFormFieldsFilled() {
		SharedPreferences prefs = getSharedPreferences("DraviRia",
                Context.MODE_PRIVATE);
		EditText mobileNoTxtVw = (EditText) this.findViewById(R.id.mobileNumberTxt);
		EditText passwordTxtVw = (EditText) this.findViewById(R.id.passwordTxt);
		CheckBox chkBox = (CheckBox) this.findViewById(R.id.keepMeLoggedInChkBox);


		// Remember Me settings
        if (prefs.getBoolean(RememberMeEnum.REMEMBER_ME.toString(), false)) {
        	mobileNoTxtVw.setText(prefs.getString(RememberMeEnum.REMEMBER_ME_MOBILE_NO.toString(), ""));
        	passwordTxtVw.setText(DraviriaService.getInstance().getRememberedPassword(this));
        	chkBox.setChecked(true);
        } else {
        	mobileNoTxtVw.setText("");
        	passwordTxtVw.setText("");
        	chkBox.setChecked(false);
        }
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);

		final EditText mobileNoTxtVw = (EditText) this.findViewById(R.id.mobileNumberTxt);

        final EditText passwordTxtVw = (EditText) this.findViewById(R.id.passwordTxt);

        // post this to end of the queue to ensure the view was setup
        mobileNoTxtVw.postDelayed(new Runnable() {
        	public void run() {
        		// Both fields become focusable only when this delayed task runs, 50 ms after
        		// post-create.
        		mobileNoTxtVw.setFocusable(true);
        		mobileNoTxtVw.setFocusableInTouchMode(true);
        		passwordTxtVw.setFocusable(true);
        		passwordTxtVw.setFocusableInTouchMode(true);
        	}
        }, 50);
	}

	/**
	 * Running shows a progress dialog; error dismisses it and hands the data to
	 * handleErrorResponse; finished dismisses it and moves on. Any other code is ignored, and the
	 * method reports the result as handled in every case.
	 */
	public boolean onReceiveResult(int resultCode, Bundle resultData ) {
		switch(resultCode) {
    		case DraviriaAPIService.STATUS_RUNNING:
    			showProgressDialog("Signing in");
    			break;
    		case DraviriaAPIService.STATUS_ERROR:
    			dismissProgressDialog();
    			handleErrorResponse(resultData);
    			break;
    		case DraviriaAPIService.STATUS_FINISHED:
    			dismissProgressDialog();

    			Intent intent = new Intent(this, MainTabActivity.class);
	    		startActivity(intent);
	    		// Finishing keeps the login screen off the back stack, so Back from the tabs does
	    		// not return here.
	    		finish();

    			break;
    		default:
    			// do nothing

		}
		return true;
	}

	// Handles hiding the soft keyboard when touching anywhere else on the screen
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		   touchDownTime = SystemClock.elapsedRealtime();
		   break;
		case MotionEvent.ACTION_UP:
			// Only presses of 150 ms or less count as taps. For example, down at 1000 ms and up at
			// 1120 ms qualifies, while a 400 ms press or a drag leaves the keyboard alone.
			if(SystemClock.elapsedRealtime() - touchDownTime <= 150){
				EditText[] textFields = getFields();
				if (textFields != null && textFields.length > 0) {
					boolean clickIsOutsideEditTexts = true;
					for (EditText field : textFields) {
						// Raw screen coordinates are compared with getLocationOnScreen, so both
						// sides share the same origin.
						if (isPointInsideView(ev.getRawX(), ev.getRawY(), field)){
							clickIsOutsideEditTexts = false;
							break;
						}
					}
					if (clickIsOutsideEditTexts) {
						hideSoftKeyboard();
					}
				} else {
					hideSoftKeyboard();
				}
			}
			break;
		}
		// The event is always passed on, so hiding the keyboard never swallows the touch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Get EditText views on the screen
	 */
	private EditText[] getFields(){
		EditText mobileNoTxtVw = (EditText) this.findViewById(R.id.mobileNumberTxt);
		EditText passwordTxtVw = (EditText) this.findViewById(R.id.passwordTxt);
		return new EditText[] { mobileNoTxtVw, passwordTxtVw };
	}

	/**
	 * Check if x and y raw position is inside a view
	 */
	private boolean isPointInsideView(float x, float y, View view){
	    int location[] = new int[2];
	    view.getLocationOnScreen(location);
	    int viewX = location[0];
	    int viewY = location[1];

	    //point is inside view bounds
	    if(( x > viewX && x < (viewX + view.getWidth())) &&
	       ( y > viewY && y < (viewY + view.getHeight()))){
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * Hide the soft keyboard from the screen
	 */
	private void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, since the window token is taken from the focused
		// view.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}


}
