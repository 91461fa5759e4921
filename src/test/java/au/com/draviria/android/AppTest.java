package au.com.draviria.android;

import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.poc.android.services.StorageService;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/**
 * Base of the app's tests: a fresh stand-in API server with its shipped data, a fresh model and
 * shell storage, and a device to drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ApiServer server;
	protected final Device device = new Device();

	@Before
	public void startServer() throws Exception {
		server = new ApiServer(ApiServer.DEFAULT_PORT, new File("stubs/data/api.json"));
		server.start();
		Field instance = DraviriaService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field preferences = StorageService.class.getDeclaredField("sharedPreferences");
		preferences.setAccessible(true);
		preferences.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app from its launcher and signs in without keeping the credentials. */
	protected void signIn(String mobile, String password) throws Exception {
		device.launch();
		device.signIn(mobile, password, false);
	}

	/** What the current screen shows, and the dialog on top of it. */
	protected String screen() {
		return Device.screen(device.current().getWindow().getDecorView()) + Device.dialogText();
	}
}
