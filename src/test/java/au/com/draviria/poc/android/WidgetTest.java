/*
 * Tests the widget as Dart and the home screen see it, driving the app through Shell. Most tests
 * sign in by writing tokens over the secure_storage channel, send refresh or logout over the
 * widget channel, then read the widget's rendered text back from shell.widget(). Other tests skip
 * the channel: they build view models straight from MobileApiService, or parse JSON:API documents
 * with a Gson set up like the app's. Each test starts from a fresh Shell with one widget already
 * placed.
 */
package au.com.draviria.poc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import au.com.draviria.android.AppTest;
import au.com.draviria.android.host.HostAppWidgetManager;
import au.com.draviria.poc.android.helpers.WidgetHelper;
import au.com.draviria.poc.android.models.Account;
import au.com.draviria.poc.android.models.Balance;
import au.com.draviria.poc.android.models.JsonApiTypeAdapterFactory;
import au.com.draviria.poc.android.models.responses.AccountAndAllResponse;
import au.com.draviria.poc.android.services.MobileApiService;
import au.com.draviria.poc.android.services.StorageService;
import au.com.draviria.poc.android.viewModels.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 12: the widget channel and the home-screen widget, fetching from the stand-in backends.
 */
public class WidgetTest extends AppTest {

	/** Gson with the app's JSON:API adapter factory, as its Retrofit builder registers it. */
	private static final Gson JSON_API = new GsonBuilder().registerTypeAdapterFactory(new JsonApiTypeAdapterFactory()).create();

	/**
	 * Replaced before every test, so no signed-in state or widget content carries over from one
	 * test to the next.
	 */
	private Shell shell;
	private int widgetId;

	@Before
	public void startShell() {
		shell = new Shell();
		// The id returned here is the one later passed to HostAppWidgetManager.getViewFor to reach
		// the widget's live views.
		widgetId = shell.placeWidget();
	}

	/** Signs the app in with a shipped account's tokens, created the given seconds ago. */
	private void writeAuth(String account, String tokens, long ageSeconds, String msn) throws Exception {
		// createdAt is in epoch seconds, now minus ageSeconds, and the token lasts 3600 seconds.
		// An ageSeconds of 7200 therefore gives a token that expired an hour ago. Token values get
		// the prefixes at- and rt-, so the tokens "two" become "at-two" and "rt-two".
		shell.call("secure_storage", "writeAuth", "{\"id\":\"" + account + "\",\"accessToken\":\"at-" + tokens
				+ "\",\"expiresIn\":3600,\"refreshToken\":\"rt-" + tokens + "\",\"createdAt\":"
				+ (System.currentTimeMillis() / 1000 - ageSeconds) + ",\"loginToken\":\"lt\",\"mobileCustomerId\":\""
				+ account + "\",\"lastLoggedInMsn\":\"" + msn + "\"}");
	}

	/**
	 * Works out the widget type without the channel. It signs in with a fresh token, fetches all
	 * details synchronously through blockingFirst, stores the built view models as the widget's,
	 * and then asks WidgetHelper which type they give.
	 */
	private String widgetTypeOf(String account, String tokens, String msn) throws Exception {
		writeAuth(account, tokens, 0, msn);
		StorageService storage = StorageService.Companion.getInstance(shell.activity);
		storage.setWidgetViewModels(new ViewModel.Builder(new MobileApiService(shell.activity,
				RetrofitEndpoints.mobile(shell.activity)).getAllDetails().blockingFirst()).build());
		return WidgetHelper.INSTANCE.widgetType(shell.activity);
	}

	@Test
	public void refreshThroughTheChannelFetchesTheAccountAndRendersItsState() throws Exception {
		writeAuth("MC-PLAN", "plan", 0, "0400000004");
		shell.call("widget", "refresh", "{\"msn\":\"0400000004\",\"force_refresh\":true}");
		String widget = shell.widget();
		// The whole widget text is passed as the failure message, and its lines are joined with
		// newlines, so the expected text must match line by line.
		assertTrue(widget, widget.contains("15.00\nGB\nremaining\nRenews in 12 days\n for $40\n"));

		// Logging out must replace the usage shown above with the sign-in prompt.
		shell.call("widget", "logout", null);
		assertTrue(shell.widget().contains("Sign in to the app to see your usage here"));
	}

	@Test
	public void theRoamingStatePlaysItsFramesAndShowsTheRoamingInclusions() throws Exception {
		writeAuth("MC-ROAM", "roam", 0, "0400000006");
		shell.call("widget", "refresh", "{\"msn\":\"0400000006\",\"force_refresh\":true}");
		String widget = shell.widget();
		assertTrue(widget, widget.contains("120 mins\n50 texts\n3.00 GB\n5 days left\n"));
		HostAppWidgetManager host = (HostAppWidgetManager) shadowOf(AppWidgetManager.getInstance(shell.activity));
		View view = host.getViewFor(widgetId);
		assertTrue(view.findViewById(R.id.refreshButton).isEnabled());
		// The frame currently on screen gives the byte size of a single frame, which the next line
		// compares with what the last update carried.
		BitmapDrawable frame = (BitmapDrawable) ((ImageView) view.findViewById(R.id.widget_image)).getDrawable();
		// each update carries its own frame, not every frame played before it
		assertEquals(frame.getBitmap().getByteCount(), host.lastSent.estimateMemoryUsage());
	}

	@Test
	public void anExpiredTokenIsRefreshedFirstAndTheLastViewedMsnChoosesTheService() throws Exception {
		// The token is 7200 seconds old, so it is already past its 3600-second lifetime before the
		// refresh below runs.
		writeAuth("MC-TWO", "two", 7200, "0400000009");
		// This msn differs from the signed-in lastLoggedInMsn. The credit it shows matches
		// 0400000010, whose balance of 820 comes out as $8.20.
		shell.call("widget", "refresh", "{\"msn\":\"0400000010\",\"force_refresh\":true}");
		assertTrue(shell.widget().contains("$\n8.20\ncredit\nExpires in 30 days\n"));
		Map<?, ?> auth = (Map<?, ?>) shell.call("secure_storage", "readAuth", null).value;
		// After the refresh, the stored access token is a new one: it no longer equals at-two but
		// still starts with at-.
		assertNotEquals("at-two", auth.get("accessToken"));
		assertTrue(auth.get("accessToken").toString().startsWith("at-"));
	}

	@Test
	public void aRefusedFetchShowsTheErrorLayoutAndOfflineShowsCannotConnect() throws Exception {
		// Signing in with the tokens "unknown" makes the fetch fail, so the refresh shows the
		// error layout.
		writeAuth("MC-PLAN", "unknown", 0, "0400000004");
		shell.call("widget", "refresh", "{\"force_refresh\":true}");
		assertTrue(shell.widget().contains("We could not load your usage"));

		writeAuth("MC-PLAN", "plan", 0, "0400000004");
		shell.call("widget", "refresh", "{\"force_refresh\":true}");
		shell.widget();
		// With no active network, the refresh below shows "Cannot connect" together with the 15.00
		// GB from the fetch before it.
		shadowOf((ConnectivityManager) shell.activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shell.call("widget", "refresh", "{\"force_refresh\":true}");
		String widget = shell.widget();
		assertTrue(widget, widget.contains("Cannot connect\n") && widget.contains("15.00\nGB\n"));
	}

	@Test
	public void eachShippedServiceGetsItsWidgetState() throws Exception {
		// Each key holds the account, the tokens and the msn, separated by spaces. The key also
		// serves as the assertion message, so a failure names the service it came from.
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("MC-AYG ayg 0400000001", WidgetHelper.AYG);
		expected.put("MC-TT tt 0400000002", WidgetHelper.TT);
		expected.put("MC-BASE base 0400000003", WidgetHelper.BASE_TT);
		expected.put("MC-PLAN plan 0400000004", WidgetHelper.UNLIMITED_PLAN);
		expected.put("MC-UNL unl 0400000005", WidgetHelper.UNLIMITED_DATA);
		expected.put("MC-ROAM roam 0400000006", WidgetHelper.ROAMING);
		expected.put("MC-BONUS bonus 0400000007", WidgetHelper.BONUS);
		expected.put("MC-INACTIVE inactive 0400000008", WidgetHelper.INACTIVE);
		for (Map.Entry<String, String> e : expected.entrySet()) {
			String[] a = e.getKey().split(" ");
			assertEquals(e.getKey(), e.getValue(), widgetTypeOf(a[0], a[1], a[2]));
		}
	}

	@Test
	public void aTwoServiceAccountBuildsOneViewModelPerMsn() throws Exception {
		writeAuth("MC-TWO", "two", 0, "0400000009");
		LinkedHashMap<String, ViewModel> models = new ViewModel.Builder(new MobileApiService(shell.activity,
				RetrofitEndpoints.mobile(shell.activity)).getAllDetails().blockingFirst()).build();
		// One view model is built per msn, keyed and ordered by msn.
		assertEquals("[0400000009, 0400000010]", models.keySet().toString());
		ViewModel plan = models.get("0400000009");
		assertTrue(plan.isMultiService() && plan.isAutoRenewOn());
		// 10485760 equals 10 × 1024 × 1024.
		assertEquals(10485760.0, plan.getTotalData(), 0);
		assertEquals(820.0, models.get("0400000010").getBalance().getTotalBalance(), 0);
	}

	@Test
	public void jsonApiDocumentsAreFlattenedIntoTheirModels() {
		// The attributes of a single-object document are lifted into the model, so external_id is
		// read back through getExternalId.
		Account account = JSON_API.fromJson(
				"{\"data\":{\"id\":\"1\",\"attributes\":{\"external_id\":\"E1\",\"vertical\":\"broadband\"}},\"links\":{}}",
				Account.class);
		assertEquals("E1", account.getExternalId());
		assertEquals(Account.Vertical.BROADBAND, account.getVertical());
		// Both an unrecognised vertical ("solar") and a null vertical map to UNKNOWN, and neither
		// fails the parse.
		Account[] accounts = JSON_API.fromJson(
				"{\"data\":[{\"attributes\":{\"external_id\":\"E2\",\"vertical\":\"solar\"}},{\"attributes\":{\"vertical\":null}}]}",
				Account[].class);
		assertEquals(Account.Vertical.UNKNOWN, accounts[0].getVertical());
		assertEquals(Account.Vertical.UNKNOWN, accounts[1].getVertical());
		// A plain object with no data wrapper still parses, and a null expirydate stays null.
		Balance balance = JSON_API.fromJson(
				"{\"totalBalance\":5,\"expirydate\":null}", Balance.class);
		assertEquals(null, balance.getExpiryDate());
	}

	@Test
	public void thePrimarySubscriptionIsTheOneFlaggedPrimaryWhereverItIsListed() {
		// B2 is chosen because it carries primary-subscription true, even though B1 comes first in
		// the service's list.
		AccountAndAllResponse response = JSON_API.fromJson(
				"{\"data\":{\"id\":\"A1\",\"type\":\"accounts\"},\"included\":[{\"id\":\"S1\",\"type\":\"services\","
						+ "\"relationships\":{\"subscriptions\":{\"data\":[{\"id\":\"B1\"},{\"id\":\"B2\"}]}}},"
						+ "{\"id\":\"B1\",\"type\":\"subscriptions\",\"attributes\":{\"primary-subscription\":false}},"
						+ "{\"id\":\"B2\",\"type\":\"subscriptions\",\"attributes\":{\"primary-subscription\":true}}]}",
				AccountAndAllResponse.class);
		assertEquals("B2", response.getDataForService(response.getAllServices().get(0)).getPrimarySubscription().getId());
	}
}
