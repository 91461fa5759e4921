package au.com.draviria.android;

import android.app.Application;

import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.util.MessageUtility;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Sets up crash reporting, the API settings and the message texts before any screen starts.
 */
@ReportsCrashes(formKey = "")
public class DraviriaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		DraviriaAPIService.doAPISetup(this);
		MessageUtility.setupMessages(this);
	}
}
