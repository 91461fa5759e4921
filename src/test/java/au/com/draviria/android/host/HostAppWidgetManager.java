package au.com.draviria.android.host;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part of home-screen widgets under Robolectric: as on a device, an update sent from
 * any thread is copied when it is sent and applied by the home screen on its main thread.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

	/** The update sent last, as it was sent. */
	public RemoteViews lastSent;

	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		RemoteViews sent = new RemoteViews(views);
		lastSent = sent;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.updateAppWidget(appWidgetId, views);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, sent));
		}
	}
}
