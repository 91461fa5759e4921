/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud.registration;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The device's registration: contact key, tags and attributes, changed through an editor. */
public class RegistrationManager {
	private String contactKey;
	private final Set<String> tags = new LinkedHashSet<>();
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public Editor edit() {
		return new Editor();
	}

	public class Editor {
		private String newContactKey;
		private final Set<String> added = new LinkedHashSet<>();
		private final Set<String> removed = new LinkedHashSet<>();
		private final Map<String, String> changed = new LinkedHashMap<>();

		public Editor setContactKey(String contactKey) {
			newContactKey = contactKey;
			return this;
		}

		public Editor addTags(String... tags) {
			added.addAll(Arrays.asList(tags));
			return this;
		}

		public Editor removeTags(String... tags) {
			removed.addAll(Arrays.asList(tags));
			return this;
		}

		public Editor setAttribute(String key, String value) {
			changed.put(key, value);
			return this;
		}

		public boolean commit() {
			if (newContactKey != null) {
				contactKey = newContactKey;
			}
			tags.addAll(added);
			tags.removeAll(removed);
			attributes.putAll(changed);
			Log.i("MarketingCloudSdk", "registration contactKey=" + contactKey + " tags=" + tags + " attributes=" + attributes);
			return true;
		}
	}
}
