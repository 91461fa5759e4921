/*
 * Checks that MainActivity registers its channels, each under the shared prefix, and that a
 * secure-storage write reads back through the same engine.
 */
package au.com.draviria.poc.android;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void mainActivityRegistersEveryChannelOnItsEngine() throws Exception {
		Shell shell = new Shell();
		List<String> expected = new ArrayList<>();
		for (String channel : Arrays.asList("chat", "monitoring", "payment_method", "permissions", "notifications",
				"secure_storage", "analytics", "sim_provisioning", "widget")) {
			expected.add(Shell.PREFIX + channel);
		}
		// Uses list equality, so the registration order must match as well as the names.
		assertEquals(expected, shell.messenger.channels());
		shell.call("secure_storage", "writeLastViewedMsn", "{\"msn\":\"0412345678\"}");
		assertEquals("success {msn=0412345678}", shell.call("secure_storage", "readLastViewedMsn", null).toString());
	}
}
