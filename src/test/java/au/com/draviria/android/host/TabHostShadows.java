/*
 * Lets tabbed screens run under Robolectric: HostLocalActivityManager keeps one fully set-up
 * activity per tab id and reports the last one started as current. A tab's activity is built on
 * the first startActivity for its id and reused afterwards, so a later intent for the same id is
 * ignored. Lifecycle dispatch and state saving do nothing, so tab activities stay resumed once
 * built and none of their state is saved with the host.
 */
package au.com.draviria.android.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of tabs under Robolectric: the empty shadows give TabHost, TabSpec and
 * TabActivity their platform code back, and the LocalActivityManager shadow starts each tab's
 * activity the way the device would.
 */
public final class TabHostShadows {

	private TabHostShadows() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {
		/**
		 * Maps each tab id to its activity; entries are never removed, so each tab keeps its first
		 * activity for the life of the manager.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Activity activity = activities.get(id);
			if (activity == null) {
				try {
					// The class comes from the intent's component, so the intent must name an
					// explicit component; a name that does not load fails the call with
					// IllegalStateException.
					Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					activity = Robolectric.buildActivity(cls, intent).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				activities.put(id, activity);
			}
			// Set on every call, including reuse, so switching back to an earlier tab makes it
			// current again.
			currentId = id;
			return activity.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until any tab has been started.
			return currentId == null ? null : activities.get(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}

		/**
		 * Left empty because each tab activity was already created, started and resumed by setup()
		 * when it was built.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected void dispatchResume() {
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			// No tab state is saved, so a recreated host rebuilds its tabs from scratch.
			return null;
		}
	}
}
