/*
 * Sends the app's account and phone requests to a REST API from a background IntentService and
 * reports progress to the caller through a ResultReceiver. onHandleIntent reads an APICommandEnum
 * and its extras from the Intent, checks for a network, calls the matching request method, and
 * passes the resulting ResponseEntity to a DraviriaAPIResponseService handler together with a
 * Bundle and the receiver. The request methods build URLs from the static apiURL and
 * currentSession, send form-encoded bodies through the shared static RestTemplate, and turn 4xx,
 * 5xx and connection failures into ErrorResponse entities instead of letting those exceptions
 * escape. The static settings are filled by doAPISetup, which must run before the service is
 * constructed because setupRestTemplate reads them; currentSession changes only through
 * setupSession.
 */
package au.com.draviria.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import au.com.draviria.android.R;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.model.ProductPlan;
import au.com.draviria.android.model.Setting;
import au.com.draviria.android.schema.APIResponse;
import au.com.draviria.android.schema.AbstractResponse;
import au.com.draviria.android.schema.AuthResponse;
import au.com.draviria.android.schema.BalanceResponse;
import au.com.draviria.android.schema.ErrorResponse;
import au.com.draviria.android.schema.InvoiceResponse;
import au.com.draviria.android.schema.InvoicesResponse;
import au.com.draviria.android.schema.UsageResponse;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.MessageEnum;
import au.com.draviria.android.util.MessageUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class DraviriaAPIService extends IntentService {
	/**
	 * Used both as the log tag and, through super(TAG), as the name of the IntentService worker
	 * thread.
	 */
	private static final String TAG = "DraviriaAPIService";

	/**
	 * Stays 0 until doAPISetup parses it from a string resource; this class only stores it.
	 */
	public static int REFRESH_TIME;
	/**
	 * Result codes passed to ResultReceiver.send; this class itself sends only STATUS_RUNNING and
	 * STATUS_ERROR.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_FINISHED = 3;
	/**
	 * Stays null unless doAPISetup finds an apiURL beginning with "https", and only then does
	 * setupRestTemplate register an https scheme.
	 */
	private static SSLSocketFactory sslf;

	/**
	 * Static, so every instance shares one template; each constructor call replaces it with a
	 * freshly configured one.
	 */
	private static RestTemplate restTemplate;
	/**
	 * The mapper installed into the Jackson converter, reused by handleErrorResponse so error
	 * bodies are read with the same lenient settings.
	 */
	private static ObjectMapper objectMapper;
	private static String apiURL;
	/**
	 * Null until setupSession sees a non-empty session, so URLs built before then carry the text
	 * "session=null" through string concatenation.
	 */
	private static String currentSession;
	/**
	 * Milliseconds, used for the connect, socket and read timeouts; 0 until doAPISetup has run.
	 */
	private static int connectionTimeout;
	/**
	 * Filled with the package versionName by doAPISetup; stays empty if the package lookup fails.
	 */
	public static String VERSION = "";

	/**
	 * The template is rebuilt here, so timeouts and https registration reflect the static values
	 * at the time the service instance is created.
	 */
	public DraviriaAPIService() {
		super(TAG);
		setupRestTemplate();
	}

	public DraviriaAPIService(String name) {
		super(name);
		setupRestTemplate();
	}

	/**
	 * Keeps the 4xx status and tries to read the body as an ErrorResponse; any failure, such as an
	 * empty or non-JSON body or a null mapper, falls back to the generic connection-error title
	 * and text.
	 */
	private ResponseEntity handleErrorResponse(HttpClientErrorException hee) {
		ResponseEntity re;
		try {
			ErrorResponse er = objectMapper.readValue(hee.getResponseBodyAsByteArray(), ErrorResponse.class);
			re = new ResponseEntity<ErrorResponse>(er, hee.getStatusCode());
		} catch (Exception e) {
			ErrorResponse er = new ErrorResponse();
			er.setErrorHeadline(MessageUtility
					.getMessage(MessageEnum.CONNECTION_ERROR_TITLE));
			er.setError(MessageUtility
					.getMessage(MessageEnum.CONNECTION_ERROR));
			re = new ResponseEntity<ErrorResponse>(er, hee.getStatusCode());
		}
		return re;
	}

	/**
	 * Same logic as the 4xx overload but for 5xx errors; a separate overload is needed because the
	 * two exception types are caught in separate clauses.
	 */
	private ResponseEntity handleErrorResponse(HttpServerErrorException hee) {
		ResponseEntity re;

		try {
			ErrorResponse er = objectMapper.readValue(hee.getResponseBodyAsByteArray(), ErrorResponse.class);
			re = new ResponseEntity<ErrorResponse>(er, hee.getStatusCode());
		} catch (Exception e) {
			ErrorResponse er = new ErrorResponse();
			er.setErrorHeadline(MessageUtility
					.getMessage(MessageEnum.CONNECTION_ERROR_TITLE));
			er.setError(MessageUtility
					.getMessage(MessageEnum.CONNECTION_ERROR));
			re = new ResponseEntity<ErrorResponse>(er, hee.getStatusCode());
		}
		return re;
	}

	/**
	 * Posts the credentials to "auth" and expects an AuthResponse on success; on the three caught
	 * failure kinds it returns an ErrorResponse entity instead.
	 */
	public ResponseEntity signIn(String mobileNo, String password) {
		// HTTP POST
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("mobileNo", mobileNo);
		formData.add("password", password);
		// Fixed value that tells the server which client platform is signing in.
		formData.add("deviceType", "ANDROID");
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());

		// save the current mobile and password for later requests
		DraviriaService.getInstance().setCurrentMobile(mobileNo);
		// Stored before the request is made, so the values are kept even if sign-in fails;
		// REFRESH_MODEL later signs in again with them.
		DraviriaService.getInstance().setCurrentPassword(password);

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(apiURL + "auth", HttpMethod.POST,
					requestEntity, AuthResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Builds an error response for timeouts and other connection failures.
	 */
	private ResponseEntity handleResourceAccessException(
			ResourceAccessException rae) {
		ResponseEntity re;

		ErrorResponse er = new ErrorResponse();
		er.setErrorHeadline(MessageUtility
				.getMessage(MessageEnum.CONNECTION_ERROR_TITLE));
		er.setError(MessageUtility.getMessage(MessageEnum.CONNECTION_ERROR));

		// Every connection failure, not only timeouts, is reported as 504 so response handlers can
		// tell it apart from statuses the server actually returned.
		re = new ResponseEntity<ErrorResponse>(er,
				HttpStatus.GATEWAY_TIMEOUT);

		return re;
	}

	/**
	 * GET with headers only; e.g. phoneId 7 gives apiURL + "phone/7/balance?session=" +
	 * currentSession, deserialised as BalanceResponse.
	 */
	private ResponseEntity getBalance(Phone phone) {
		// HTTP GET
		HttpEntity<?> requestEntity = new HttpEntity<Object>(getRequestHeaders());
		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(apiURL + "phone/"
					+ phone.getPhoneId() + "/balance?session=" + currentSession,
					HttpMethod.GET, requestEntity, BalanceResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Posts clientId and the unlimited flag to the verify-voucher path, with the voucher code as a
	 * path segment, and returns the generic APIResponse.
	 */
	public ResponseEntity buyPlanVerifyVoucher(Phone phone, String voucherCode,
			String clientId, boolean unlimitedOnly) {
		// HTTP POST
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		// verifies the voucher against the plan without buying it
		formData.add("clientId", clientId);
		// Booleans travel as the strings "true" or "false" in the form body.
		formData.add("unlimitedOnly", String.valueOf(unlimitedOnly));
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());

		String url = apiURL + "phone/" + phone.getPhoneId()
				+ "/verify-voucher/" + voucherCode + "?session="
				+ currentSession;
		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Buys a plan, optionally with a voucher; any non-null voucherCode, even an empty string,
	 * selects the longer voucher URL.
	 */
	public ResponseEntity buyPlan(Phone phone, ProductPlan productPlan,
			String voucherCode, String clientId) {
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("clientId", clientId);
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());

		String url;
		// Example: phoneId 7, plan 3, voucher "AB" gives "phone/7/buy-plan/3/voucher/AB"; a null
		// voucher gives "phone/7/buy-plan/3".
		if (voucherCode != null) {
			url = apiURL + "phone/" + phone.getPhoneId() + "/buy-plan/"
					+ productPlan.getProductPlanId() + "/voucher/"
					+ voucherCode;
		} else {
			url = apiURL + "phone/" + phone.getPhoneId() + "/buy-plan/"
					+ productPlan.getProductPlanId();
		}
		// Appended after the branch so both URL shapes carry the session.
		url += "?session=" + currentSession;

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * The credit amount goes into the path as an integer; onHandleIntent supplies 0 when the
	 * AMOUNT extra is missing, giving ".../recharge/0".
	 */
	private ResponseEntity recharge(Phone phone, int credit, String pin) {
		String url = apiURL + "phone/" + phone.getPhoneId() + "/recharge/"
				+ credit + "?session=" + currentSession;
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("pin", pin);
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * The confirmed flag is sent with the voucher, letting the same endpoint be called before and
	 * after the user confirms; onHandleIntent defaults it to false.
	 */
	private ResponseEntity rechargeVoucher(Phone phone, String voucher,
			String clientId, boolean confirmed) {
		String url = apiURL + "phone/" + phone.getPhoneId()
				+ "/recharge/voucher/" + voucher + "?session=" + currentSession;
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("clientId", clientId);
		formData.add("confirmed", String.valueOf(confirmed));
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Usage is fetched by POST; the date is sent as whole seconds since the epoch rather than as a
	 * formatted string.
	 */
	private ResponseEntity getUsage(Phone phone, String clientId, Date date) {
		String url = apiURL + "phone/" + phone.getPhoneId() + "/usage?session="
				+ currentSession;
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("clientId", clientId);
		// Integer division drops the milliseconds, e.g. getTime() 90061999 becomes "90061"; a null
		// date throws here and ends in the catch block of onHandleIntent.
		formData.add("date", String.valueOf(date.getTime() / 1000));
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, UsageResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Invoices are keyed by client, not by phone: "client/{clientId}/invoices", deserialised as
	 * InvoicesResponse.
	 */
	private ResponseEntity getInvoices(String clientId) {

		String url = apiURL + "client/" + clientId + "/invoices?session="
				+ currentSession;
		HttpEntity<?> requestEntity = new HttpEntity<Object>(
				getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					InvoicesResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Fetches a single invoice by client and invoice id as an InvoiceResponse.
	 */
	private ResponseEntity getInvoice(String clientId, String invoiceId) {
		String invoiceURL = apiURL + "client/" + clientId + "/invoice/"
				+ invoiceId + "?session=" + currentSession;

		HttpEntity<?> requestEntity = new HttpEntity<Object>(
				getRequestHeaders());
		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(invoiceURL, HttpMethod.GET,
					requestEntity, InvoiceResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Sends one setting change: the type's toString() and the new value go in the form, and a null
	 * setting or type throws before any request is made.
	 */
	private ResponseEntity changeSetting(Phone phone, Setting setting,
			String clientId) {
		String url = apiURL + "phone/" + phone.getPhoneId() + "/setting?session="
				+ currentSession;
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("clientId", clientId);
		formData.add("settingType", setting.getSettingType().toString());
		formData.add("value", setting.getNewValue());

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Cancelling is done with a GET and no body; the plan id comes from the ProductPlan extra.
	 */
	private ResponseEntity cancelPlan(Phone phone, ProductPlan productPlan) {
		String url = apiURL + "phone/" + phone.getPhoneId()
				+ "/cancel-plan/" + productPlan.getProductPlanId() + "?session="
				+ currentSession;

		HttpEntity<?> requestEntity = new HttpEntity<Object>(getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Same shape as cancelPlan, but against the reactivate-plan path.
	 */
	private ResponseEntity reactivatePlan(Phone phone, ProductPlan productPlan) {
		String url = apiURL + "phone/" + phone.getPhoneId()
				+ "/reactivate-plan/" + productPlan.getProductPlanId()
				+ "?session=" + currentSession;

		HttpEntity<?> requestEntity = new HttpEntity<Object>(getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Same shape as cancelPlan, but against the downgrade-plan path.
	 */
	private ResponseEntity downgradePlan(Phone phone, ProductPlan productPlan) {
		String url = apiURL + "phone/" + phone.getPhoneId()
				+ "/downgrade-plan/" + productPlan.getProductPlanId()
				+ "?session=" + currentSession;

		HttpEntity<?> requestEntity = new HttpEntity<Object>(getRequestHeaders());

		ResponseEntity entity;
		try {
			entity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					APIResponse.class);
		} catch (HttpServerErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (HttpClientErrorException hee) {
			entity = handleErrorResponse(hee);
		} catch (ResourceAccessException rae) {
			entity = handleResourceAccessException(rae);
		}

		return entity;
	}

	/**
	 * Fire-and-forget: no response type is given, so the body is not read, and every exception is
	 * logged and swallowed without notifying any receiver.
	 */
	public void deRegisterForNotifications(String apId) {
		Log.d(TAG, "De-registring for remote notifications - " + apId);
		// HTTP POST
		String url = apiURL + "notifications/deregister" + "?session=" + currentSession;
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("deviceToken", apId);

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());
		try {
			restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, null);
		} catch (Exception e) {
			Log.d(TAG, "Error deregistering for notifications " + e.getMessage());
		}
	}

	/**
	 * Registers the device token for the given client and phone; the registered flag is set only
	 * when the exchange returns without throwing.
	 */
	public void registerForNotifications(String clientId, String phoneId, String apId) {
		Log.d(TAG, "Registring for remote notifications - " + apId);
		// HTTP POST
		String url = apiURL + "notifications/register" + "?session=" + currentSession;
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("clientId", clientId);
		formData.add("phoneId", phoneId);
		formData.add("deviceToken", apId);
		formData.add("deviceType", "ANDROID");

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				formData, getRequestHeaders());
		try {
			restTemplate.exchange(url, HttpMethod.POST,
					requestEntity, null);
			DraviriaService.getInstance().setRegisteredCurrentClientAPID(true);
		} catch (Exception e) {
			Log.d(TAG, "Error registering for notifications " + e.getMessage());
		}
	}

	/**
	 * Runs on the IntentService worker thread, one queued Intent at a time, so the blocking REST
	 * calls below do not run on the main thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra(IntentEnum.RECEIVER.name());
		Bundle bundle = new Bundle();

		// A null or unknown command still goes through the connectivity check; a null command then
		// fails at the switch, and that failure is caught below.
		APICommandEnum command = (APICommandEnum) intent.getSerializableExtra(IntentEnum.COMMAND.name());
		// Echoed back in every bundle so the receiver can tell which request a status belongs to.
		bundle.putSerializable(IntentEnum.COMMAND.name(), command);

		// Checked before any request; when offline only an error message is sent, if a receiver
		// exists, and nothing is queued for retry.
		if (!checkConnectivity()) {
			if (receiver != null) {
				bundle.putString(Intent.EXTRA_TITLE, MessageUtility.getMessage(MessageEnum.REQUIRES_INTERNET_TITLE));
				bundle.putString(Intent.EXTRA_TEXT, MessageUtility.getMessage(MessageEnum.REQUIRES_INTERNET));
				receiver.send(STATUS_ERROR, bundle);
			}
			stopSelf();
		} else {
			Log.d(TAG, "Recieved intent for - " + command);
			// The two notification commands never send a status to the receiver; any errors stay
			// inside their own methods.
			if (command == APICommandEnum.DEREGISTER_FOR_NOTIFICATIONS) {
				this.deRegisterForNotifications(
						intent.getStringExtra(IntentEnum.APID.name()));
			} else if (command == APICommandEnum.REGISTER_FOR_NOTIFICATIONS) {
				this.registerForNotifications(
						DraviriaService.getInstance().getClient().getClientId(),
						DraviriaService.getInstance().getClient().getCurrentPhone().getPhoneId(),
						intent.getStringExtra(IntentEnum.APID.name()));
			} else {
				// The caller is told the request has started before the blocking network call.
				receiver.send(STATUS_RUNNING, bundle);
				try {

					switch (command) {

					case SIGN_IN:
						ResponseEntity signInEntity = signIn(
								intent.getStringExtra(IntentEnum.MOBILE_NO.name()),
								intent.getStringExtra(IntentEnum.PASSWORD.name()));
						DraviriaAPIResponseService.handleSignInResponse(signInEntity,
								intent, bundle, receiver, this);
						break;
					// Re-runs sign-in with the credentials saved by the last signIn and passes a
					// null intent to the handler, since no request extras apply.
					case REFRESH_MODEL:
						ResponseEntity refreshEntity = signIn(
								DraviriaService.getInstance().getCurrentMobile(),
								DraviriaService.getInstance().getCurrentPassword());
						DraviriaAPIResponseService.handleSignInResponse(refreshEntity,
								null, bundle, receiver, this);
						break;
					case REFRESH_BALANCE:
						ResponseEntity balanceEntity = getBalance(
								(Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()));
						DraviriaAPIResponseService.handleGetBalanceResponse(
								balanceEntity, intent, bundle, receiver, this);
						break;
					case BUY_PLAN:
						ResponseEntity buyPlanEntity =
								buyPlan((Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
								(ProductPlan) intent.getSerializableExtra(IntentEnum.PRODUCT_PLAN.name()),
								intent.getStringExtra(IntentEnum.VOUCHER.name()),
								intent.getStringExtra(IntentEnum.CLIENT_ID.name()));
							DraviriaAPIResponseService.handleGenericResponse(buyPlanEntity, intent, bundle, receiver, this);
						break;
					case BUY_PLAN_VOUCHER_VERIFY:
							ResponseEntity verifyVoucherEntity =
									buyPlanVerifyVoucher(
											(Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
											intent.getStringExtra(IntentEnum.VOUCHER.name()),
											intent.getStringExtra(IntentEnum.CLIENT_ID.name()),
											intent.getBooleanExtra(IntentEnum.UNLIMITED_ONLY.name(), false));
								DraviriaAPIResponseService.handleGenericResponse(verifyVoucherEntity, intent, bundle, receiver, this);
							break;
					case RECHARGE:
						ResponseEntity rechargeEntity =
								recharge((Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
								intent.getIntExtra(IntentEnum.AMOUNT.name(), 0),
								intent.getStringExtra(IntentEnum.PIN.name()));
							DraviriaAPIResponseService.handleRechargeResponse(rechargeEntity, intent, bundle, receiver, this);
						break;
					case RECHARGE_VOUCHER:
						ResponseEntity rechargeVoucherEntity =
						rechargeVoucher((Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
								intent.getStringExtra(IntentEnum.VOUCHER.name()),
								intent.getStringExtra(IntentEnum.CLIENT_ID.name()),
								intent.getBooleanExtra(IntentEnum.CONFIRMED.name(), false));
							DraviriaAPIResponseService.handleGenericResponse(rechargeVoucherEntity, intent, bundle, receiver, this);
						break;
					case USAGE:
						ResponseEntity usageEntity =
						getUsage((Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
								intent.getStringExtra(IntentEnum.CLIENT_ID.name()),
								(Date)intent.getSerializableExtra(IntentEnum.DATE.name()));
							DraviriaAPIResponseService.handleGetUsageResponse(usageEntity, intent, bundle, receiver, this);
						break;
					case INVOICES:
						ResponseEntity invoicesEntity = getInvoices(intent.getStringExtra(IntentEnum.CLIENT_ID.name()));
							DraviriaAPIResponseService.handleGetInvoicesResponse(invoicesEntity, intent, bundle, receiver, this);
						break;
					case INVOICE:
						ResponseEntity invoiceEntity = getInvoice(intent.getStringExtra(IntentEnum.CLIENT_ID.name()),
								intent.getStringExtra(IntentEnum.INVOICE_ID.name()));
							DraviriaAPIResponseService.handleGetInvoiceResponse(invoiceEntity, intent, bundle, receiver, this);
						break;
					case SETTING:
						ResponseEntity settingEntity =
						changeSetting((Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
								(Setting) intent.getSerializableExtra(IntentEnum.SETTING.name()),
								intent.getStringExtra(IntentEnum.CLIENT_ID.name()));
							// The requested setting is copied into the result bundle so the
							// handler and receiver can see which change was attempted.
							bundle.putSerializable(IntentEnum.SETTING.name(), intent.getSerializableExtra(IntentEnum.SETTING.name()));
							DraviriaAPIResponseService.handleChangeSettingResponse(settingEntity, intent, bundle, receiver, this);
						break;
					case REACTIVATE_PLAN:
						ResponseEntity reactivateEntity = reactivatePlan(
							(Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
							(ProductPlan) intent.getSerializableExtra(IntentEnum.PRODUCT_PLAN.name()));
							DraviriaAPIResponseService.handleGenericResponse(reactivateEntity, intent, bundle, receiver, this);
						break;
					case CANCEL_PLAN:
						ResponseEntity cancelEntity = cancelPlan(
							(Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
							(ProductPlan) intent.getSerializableExtra(IntentEnum.PRODUCT_PLAN.name()));
							DraviriaAPIResponseService.handleGenericResponse(cancelEntity, intent, bundle, receiver, this);
						break;
					case DOWNGRADE_PLAN:
						ResponseEntity downgradeEntity = downgradePlan(
							(Phone) intent.getSerializableExtra(IntentEnum.PHONE.name()),
							(ProductPlan) intent.getSerializableExtra(IntentEnum.PRODUCT_PLAN.name()));
							DraviriaAPIResponseService.handleGenericResponse(downgradeEntity, intent, bundle, receiver, this);
						break;
					// Commands without a case get no further status after STATUS_RUNNING.
					default:
						break;
					}
				} catch (Exception e) {
					Log.d(TAG, String.valueOf(e.getMessage()));
					e.printStackTrace();
					bundle.putString(Intent.EXTRA_TEXT, e.toString());
					receiver.send(STATUS_ERROR, bundle);
				}
			}
			stopSelf();
		}
	}

	/**
	 * Checks if an incoming session is valid, if it is will put it into the API
	 */
	void setupSession(AbstractResponse ar) {
		// A null or empty session in a response leaves the current one in place, so a response
		// without a session does not clear an existing one.
		if (StringUtils.hasLength(ar.getSession())) {
			this.currentSession = ar.getSession();
		}
	}

	/**
	 * Builds a new RestTemplate on every construction and stores it in the shared static field. It
	 * reads connectionTimeout and sslf at this moment, so doAPISetup must run before the service
	 * is created, or the timeouts stay 0 (no limit) and https is not registered. The template is
	 * built with the default converters and the HttpComponents request factory, which the casts
	 * below rely on.
	 */
	private void setupRestTemplate() {
		// Passing true adds the default message converters, which include the form and Jackson
		// converters that the request bodies and the typed responses below depend on.
		this.restTemplate = new RestTemplate(true, new HttpComponentsClientHttpRequestFactory());
		HttpComponentsClientHttpRequestFactory requestFactory = (HttpComponentsClientHttpRequestFactory)
				this.restTemplate.getRequestFactory();
		// Read timeout on the factory; the connect and socket timeouts are set separately on the
		// underlying client parameters.
		requestFactory.setReadTimeout(connectionTimeout);
		DefaultHttpClient hc = (DefaultHttpClient) requestFactory.getHttpClient();
		// A fresh parameter set replaces the client's parameters, so only the two timeouts set
		// here apply.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, connectionTimeout);
		hc.setParams(httpParameters);
		
		// only set when the API URL uses https
		if (sslf != null) {
			// Port 443 is bound to the stored factory only for an https apiURL.
			requestFactory.getHttpClient().getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslf, 443));
		}

		// Only the first Jackson converter found gets the new mapper; without one, objectMapper
		// keeps its previous value, and a null mapper makes handleErrorResponse take its fallback
		// path.
		for (HttpMessageConverter<?> conv : this.restTemplate.getMessageConverters()) {
			if (conv instanceof MappingJacksonHttpMessageConverter) {
				this.objectMapper = new ObjectMapper();
				// disable failures as we may get a pojo that doesnt support all these field
				this.objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				((MappingJacksonHttpMessageConverter) conv).setObjectMapper(this.objectMapper);
				break;
			}
		}
	}

	/**
	 * Accept is JSON so responses are parsed by the Jackson converter; Content-Type is
	 * form-urlencoded so MultiValueMap bodies are written as form fields, and GET requests carry
	 * the same headers.
	 */
	private HttpHeaders getRequestHeaders() {
		HttpHeaders requestHeaders = new HttpHeaders();
		List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
		acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(acceptableMediaTypes);
		requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		return requestHeaders;
	}

	/**
	 * Must run before the first service instance is built; a non-numeric timeout or refresh
	 * resource makes Integer.valueOf throw NumberFormatException here.
	 */
	public static void doAPISetup(Context ctx) {
		apiURL = ctx.getString(R.string.api_url);
		connectionTimeout = Integer.valueOf(ctx.getString(R.string.connection_timeout));
		REFRESH_TIME =  Integer.valueOf(ctx.getString(R.string.refresh_time));
		try {
			VERSION = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Couldn't get version - " + e.getMessage());
		}
		// Case-sensitive prefix test: a URL beginning with "HTTPS" would not get the socket
		// factory.
		if (apiURL.startsWith("https")) {
			setupSSLSocketFactory(ctx);
		}
	}

	/**
	 * Stores the library's default SSL socket factory in the static field that setupRestTemplate
	 * reads on later constructions.
	 */
	private static SSLSocketFactory setupSSLSocketFactory(Context ctx) {
        // use the platform's certificate and host name checks
        sslf = SSLSocketFactory.getSocketFactory();
        return sslf;
    }
	
    /**
     * Returns true only when there is an active network that is connected or connecting; with no
     * active network getActiveNetworkInfo returns null and the result is false.
     */
    public boolean checkConnectivity(){ 
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false; 
    } 
}
