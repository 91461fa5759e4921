/*
 * Exercises each platform channel of MainActivity through Shell. Shell.call sends method calls
 * with JSON arguments and idles the main looper, and Shell.device plays the device's part with
 * permission answers, activity results, inbox messages and eSIM results. Replies are checked by
 * their text form, "success value" or "error code message", and messages the app sends back to
 * Dart are read in order from the messenger's list. Library side effects are checked through log
 * lines under their tags and through the Segment user id.
 */
package au.com.draviria.poc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import au.com.draviria.poc.android.models.RemoteNotification;
import au.com.draviria.poc.android.models.SimErrorType;
import au.com.draviria.poc.android.models.SimProvisioningResult;
import au.com.draviria.poc.android.services.StorageService;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.segment.analytics.Analytics;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.view.AddPaymentMethodActivityStarter;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 11 and 13 to 19: each platform channel called the way Dart calls it, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

	/**
	 * A new Shell for each test, so every test starts with a freshly built MainActivity.
	 */
	private Shell shell;

	@Before
	public void start() {
		shell = new Shell();
	}

	private List<String> toDart() {
		return shell.messenger.invokedOnDart;
	}

	/**
	 * Joins every message logged under the tag so far, one per line.
	 */
	private String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void secureStorageKeepsAuthMsnAndEnrolmentUntilDeleted() throws Exception {
		String reply = shell.call("secure_storage", "writeAuth", "{\"id\":\"I1\",\"accessToken\":\"a\",\"expiresIn\":3600,"
				+ "\"refreshToken\":\"r\",\"createdAt\":1700000000,\"loginToken\":\"l\",\"mobileCustomerId\":\"M1\"}").toString();
		// The reply echoes what was stored, with tokenType filled in as bearer and lastLoggedInMsn
		// left null when not given.
		assertEquals("success {id=I1, accessToken=a, tokenType=bearer, expiresIn=3600, refreshToken=r, createdAt=1700000000,"
				+ " loginToken=l, mobileCustomerId=M1, lastLoggedInMsn=null}", reply);
		assertEquals("success {msn=null}", shell.call("secure_storage", "readLastViewedMsn", null).toString());
		shell.call("secure_storage", "writeEnrolment", "{\"enrolment_id\":\"E1\",\"enrolment_device_key\":\"K\","
				+ "\"enrolment_device_token\":\"T\"}");
		Map<?, ?> enrolment = (Map<?, ?>) shell.call("secure_storage", "readEnrolment", null).value;
		assertEquals("E1", enrolment.get("enrolment_id"));
		assertEquals("K", enrolment.get("enrolment_device_key"));
		assertEquals("T", enrolment.get("enrolment_device_token"));
		// The stored device key is far longer than the one-character K that was written, so it is
		// not kept as written.
		String stored = shell.activity.getSharedPreferences("Draviria", 0).getString(StorageService.KEY_ENROLMENT_DEVICE_KEY, null);
		assertTrue(stored, stored.length() > 100);
		shell.call("secure_storage", "deleteEnrolment", null);
		// After deleteEnrolment the fields read back as null rather than failing the read.
		assertEquals(null, ((Map<?, ?>) shell.call("secure_storage", "readEnrolment", null).value).get("enrolment_id"));
		assertEquals("success {is_supported=true}", shell.call("secure_storage", "isSupported", null).toString());
		shell.call("secure_storage", "delete", null);
		assertEquals(null, ((Map<?, ?>) shell.call("secure_storage", "readAuth", null).value).get("accessToken"));
	}

	@Test
	public void writeAuthWithoutItsExpiryFailsAfterStoringWhatCameBefore() throws Exception {
		String reply = shell.call("secure_storage", "writeAuth", "{\"id\":\"I2\",\"accessToken\":\"a2\",\"createdAt\":1}").toString();
		// Without expiresIn the call fails, but fields written before it stay: the access token
		// reads back, while createdAt, given as 1, reads 0.
		assertTrue(reply, reply.startsWith("error error"));
		Map<?, ?> auth = (Map<?, ?>) shell.call("secure_storage", "readAuth", null).value;
		assertEquals("a2", auth.get("accessToken"));
		assertEquals(0, auth.get("createdAt"));
	}

	@Test
	public void monitoringCallsReachTheAgentAndCallsMissingAnArgumentAreDropped() throws Exception {
		assertTrue(shell.call("monitoring", "recordCustomAnalyticsEvent", "{\"name\":\"opened\",\"attributes\":{\"screen\":\"home\"}}").replied);
		shell.call("monitoring", "recordNetworkRequestBegin", "{\"uuid\":\"u1\"}");
		shell.call("monitoring", "recordNetworkRequest", "{\"uuid\":\"u1\",\"url\":\"https://x/y\",\"httpMethod\":\"GET\","
				+ "\"statusCode\":200,\"bytesSent\":10,\"bytesReceived\":20}");
		// A breadcrumb without a name is dropped and only logged.
		shell.call("monitoring", "recordBreadcrumb", "{}");
		assertTrue(log("NewRelic"), log("NewRelic").contains("event MobileEvent opened {screen=home}"));
		assertTrue(log("NewRelic"), log("NewRelic").contains("http GET https://x/y 200 "));
		assertTrue(log("Draviria").contains("ignoring recordBreadcrumb call with null name"));
	}

	@Test
	public void analyticsIdentifiesAndResetsTheSegmentUserAndDropsATrackWithoutName() throws Exception {
		shell.call("analytics", "identify", "{\"userId\":\"u42\"}");
		assertEquals("u42", segmentUserId("u42"));
		shell.call("analytics", "reset", null);
		assertEquals(null, segmentUserId(null));
		// A trackEvent without eventName is dropped with a log line.
		shell.call("analytics", "trackEvent", "{\"params\":{\"a\":\"b\"}}");
		assertTrue(log("Draviria").contains("ignoring track call with null eventName"));
	}

	/** Segment applies identify and reset on its own thread: the user id once it has. */
	private String segmentUserId(String expected) throws InterruptedException {
		// Polls up to 50 times, 50 ms apart (about 2.5 seconds), and returns whatever id is set
		// then, so a timeout shows up as the wrong id in the assertion.
		for (int i = 0; i < 50 && !java.util.Objects.equals(expected, userId()); i++) {
			Thread.sleep(50);
		}
		return userId();
	}

	private String userId() {
		return Analytics.with(shell.activity).getAnalyticsContext().traits().userId();
	}

	@Test
	public void notificationsReachTheMarketingCloudAndInboxChangesGoBackToDart() throws Exception {
		// The token is checked only for its sender prefix.
		assertTrue(shell.call("notifications", "getDeviceToken", null).value.toString().startsWith("draviria-sender:"));
		// An addTag without a tag fails with MISSING_ARG.
		assertEquals("error MISSING_ARG: Expected tag argument for addTag", shell.call("notifications", "addTag", "{}").toString());
		shell.call("notifications", "setContactKey", "{\"contact_key\":\"ck\"}");
		shell.call("notifications", "addTag", "{\"tag\":\"promo\"}");
		// The contact key and the tag both reach the SDK, which also holds the promoOptIn
		// attribute.
		assertTrue(log("MarketingCloudSdk"), log("MarketingCloudSdk").contains("contactKey=ck tags=[promo] attributes={promoOptIn=true}"));

		shell.device("inbox", "{\"id\":\"m1\",\"title\":\"Hi\",\"alert\":\"Offer\",\"customKeys\":{\"action_id\":\"open\"}}");
		// One delivered inbox message sends two messages to Dart, the inbox counts first and then
		// the message itself; marking it read sends only the new counts, three messages in all.
		assertTrue(toDart().toString(), toDart().get(0).endsWith("onNotificationInbox {\"all\":1,\"read\":0,\"unread\":1,\"deleted\":0}"));
		assertTrue(toDart().get(1).contains("onNotificationDelivered {\"id\":\"m1\",\"message\":\"Offer\",\"title\":\"Hi\""));
		shell.call("notifications", "markNotificationRead", null);
		assertTrue(toDart().get(2).endsWith("{\"all\":1,\"read\":1,\"unread\":0,\"deleted\":0}"));
		assertEquals(3, toDart().size());
	}

	@Test
	public void aNotificationTappedWhileRunningReachesDartWithItsInteraction() throws Exception {
		// No intent gives no notification.
		assertEquals(null, RemoteNotification.INSTANCE.from(null, false));
		Intent tapped = RemoteNotification.INSTANCE.intentFrom(shell.activity, null);
		tapped.putExtra("title", "Hello");
		shell.controller.newIntent(tapped);
		// The reply is not checked; the call idles the main looper, after which the tapped
		// notification is the first message to Dart and is marked as interacted with.
		shell.call("notifications", "getDeviceToken", null);
		assertTrue(toDart().toString(), toDart().get(0).contains("\"title\":\"Hello\"") && toDart().get(0).contains("\"has_interaction\":\"true\""));
	}

	@Test
	public void permissionsFollowTheGrantedStateAndTheDevicesAnswer() throws Exception {
		assertEquals(false, shell.call("permissions", "hasCameraPermission", null).value);
		shadowOf(shell.activity).grantPermissions(android.Manifest.permission.CAMERA);
		assertEquals(true, shell.call("permissions", "hasCameraPermission", null).value);

		io.flutter.plugin.common.BinaryMessenger.Reply reply = shell.call("permissions", "requestNotificationPermission", null);
		// The request stays unanswered until the device answers, and then the reply carries false
		// for a denial.
		assertFalse(reply.replied);
		shell.device("permission denied", null);
		assertEquals(false, reply.value);

		shell.call("permissions", "openPermissions", null);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(shell.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void thePaymentScreenAnswersCancelOrTheCardThatWasAdded() throws Exception {
		shell.call("payment_method", "displayPaymentScreen", null);
		// The payment screen is built without setting a result, so it comes back as cancelled and
		// Dart receives cancel with no data.
		shell.device("result", null);
		assertEquals("au.com.draviria/payment_method cancel null", toDart().get(0));

		shell.call("payment_method", "displayPaymentScreen", null);
		Intent started = shadowOf(shell.activity).getNextStartedActivityForResult().intent;
		PaymentMethod card = new PaymentMethod("pm_1", "cus_1", PaymentMethod.Type.Card,
				new PaymentMethod.Card(PaymentMethod.CardBrand.Visa, 12, 2030, "4242"));
		// Feeds the library's success result for a Visa card back to the activity.
		shadowOf(shell.activity).receiveResult(started, Activity.RESULT_OK,
				new AddPaymentMethodActivityStarter.Result.Success(card).toIntent());
		// Its reply is not checked; the call idles the main looper, so the card message reaches
		// Dart as the second message, after the earlier cancel.
		shell.call("chat", "isChatWindowActive", null);
		String sent = toDart().get(1);
		assertTrue(sent, sent.startsWith("au.com.draviria/payment_method sendCardInformation {"));
		// Every field is sent as a string, including the expiry month and year.
		for (String field : new String[] { "\"payment_method_id\":\"pm_1\"", "\"customer_id\":\"cus_1\"", "\"exp_month\":\"12\"",
				"\"exp_year\":\"2030\"", "\"last4\":\"4242\"", "\"brand\":\"Visa\"", "\"payment_provider\":\"stripe-draviria\"" }) {
			assertTrue(sent, sent.contains(field));
		}
	}

	@Test
	public void chatOpensTheChatWindowWithTheArgumentsAndAnswersItsQueries() throws Exception {
		assertEquals(true, shell.call("chat", "openChatWindow", "{\"group\":\"7\",\"name\":\"Jo\",\"email\":\"jo@x\"}").value);
		Intent chat = shadowOf(shell.activity).getNextStartedActivity();
		assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("7", chat.getStringExtra("KEY_GROUP_ID"));
		assertEquals("Jo", chat.getStringExtra("KEY_VISITOR_NAME"));
		assertEquals(false, shell.call("chat", "isChatWindowActive", null).value);
		assertEquals(true, shell.call("chat", "clearChatSession", null).value);
		assertEquals(true, shell.call("chat", "resetUnreadMessageBadge", null).value);
	}

	@Test
	public void simProvisioningStartsTheDownloadAndReportsItsResultToDart() throws Exception {
		// Under Robolectric the device is reported as unsupported.
		assertEquals(false, shell.call("sim_provisioning", "isSupportedDevice", null).value);
		assertEquals("error MISSING_ARG: Expected activationCode argument to download eSIM profile",
				shell.call("sim_provisioning", "addPlan", "{}").toString());
		// A valid call answers pending at once; the outcome reaches Dart later as a separate
		// message, driven here by two eSIM results.
		assertEquals("pending", shell.call("sim_provisioning", "addPlan", "{\"urlActivationCode\":\"LPA:1$smdp$CODE\"}").value);
		shell.device("esim 0", null);
		// Result code 0 is reported as success, and code 2 with the error extra as
		// connectionError, in that order.
		shell.device("esim 2", "{\"android.telephony.euicc.extra.EMBEDDED_SUBSCRIPTION_ERROR_CODE\":10005}");
		assertEquals("[au.com.draviria/sim_provisioning embedProfileSuccess null, "
				+ "au.com.draviria/sim_provisioning embedProfileError connectionError]", toDart().toString());
		// The download response is also logged to monitoring.
		assertTrue(log("NewRelic").contains("esim_download_response"));
	}

	@Test
	public void simErrorTypesFollowTheErrorAndOperationCodes() {
		assertEquals(SimErrorType.ConnectionError, type(10014, 0));
		assertEquals(SimErrorType.UserError, type(0, 0));
		assertEquals(SimErrorType.ProviderError, type(0, 3));
		assertEquals(SimErrorType.ProviderError, type(10001, 0));
	}

	/**
	 * Builds a result that varies only the error and operation codes, with the other fields held
	 * fixed.
	 */
	private static SimErrorType type(int errorCode, int operationCode) {
		return SimErrorType.Companion.fromSimProvisioningResult(new SimProvisioningResult(2, errorCode, operationCode, 0, null, null));
	}
}
