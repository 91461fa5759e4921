/*
 * Turns each REST reply from the API service into a result for the caller's ResultReceiver, with
 * one static handler per call. On HTTP 200 a handler casts the body to the expected response type,
 * passes it to parentService.setupSession, may update the shared DraviriaService model, for most
 * calls puts the response in the bundle, and sends STATUS_FINISHED. On any other status it
 * forwards the body under "errorResponse" when it is an ErrorResponse and sends STATUS_ERROR.
 * Handlers that change the model broadcast REFRESH_VIEW_FROM_MODEL so open views reload.
 */
package au.com.draviria.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.model.Setting;
import au.com.draviria.android.model.SettingGroup;
import au.com.draviria.android.model.enums.SettingEnum;
import au.com.draviria.android.schema.APIResponse;
import au.com.draviria.android.schema.AuthResponse;
import au.com.draviria.android.schema.BalanceResponse;
import au.com.draviria.android.schema.ErrorResponse;
import au.com.draviria.android.schema.InvoiceResponse;
import au.com.draviria.android.schema.InvoicesResponse;
import au.com.draviria.android.schema.UsageResponse;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.NotificationEnum;

import java.util.Date;

import org.acra.ErrorReporter;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;

public class DraviriaAPIResponseService {

	private static final String TAG = "DraviriaAPIResponseService";

	/**
	 * Used where the caller needs only the APIResponse back; the model is not changed.
	 */
	public static void handleGenericResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleGenericResponse - got status - " + re.getStatusCode());
		// The comparison uses ==, which works because HttpStatus is an enum; a 201 or 204 counts
		// as an error like any non-200 status.
		if (re.getStatusCode() == HttpStatus.OK) {
			APIResponse bar = (APIResponse) re.getBody();

			parentService.setupSession(bar);
			b.putSerializable("apiResponse", bar);
			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

		} else {
			// No error body is added when the body is something else or null, so receivers must
			// allow a missing "errorResponse".
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}
	}

	/**
	 * Stores the signed-in client in the session, chooses its current phone, applies the
	 * remember-me choice, then reports success and registers for notifications.
	 */
	public static void handleSignInResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleSignInResponse - got status - " + re.getStatusCode());
		if (re.getStatusCode() == HttpStatus.OK) {
			AuthResponse ar = (AuthResponse) re.getBody();
			// setupCurrentPhone must run before setClient, because it compares the new client's
			// phones with the current phone of the client still stored, which setClient then
			// replaces.
			DraviriaService.getInstance().setupCurrentPhone(ar.getClient());
			DraviriaService.getInstance().setClient(ar.getClient());
			DraviriaService.getInstance().setFeedbackEmail(ar.getFeedbackEmail());
			DraviriaService.getInstance().setLastModelRefresh(new Date());
			ErrorReporter.getInstance().putCustomData("currentMobile", DraviriaService.getInstance().getCurrentMobile());

			// The NOT_NULL extra defaults to true, so remember-me is handled when that extra is
			// missing and skipped only when a caller sets it false; KEEP_ME_LOGGED_IN, default
			// false, then picks saving or clearing the stored credentials.
			if (intent != null && intent.getBooleanExtra(IntentEnum.KEEP_ME_LOGGED_IN_NOT_NULL.name(), true)) {
				if (intent.getBooleanExtra(IntentEnum.KEEP_ME_LOGGED_IN.name(), false)) {
					DraviriaService.getInstance().saveRememberMe(parentService, intent);
				} else {
					DraviriaService.getInstance().clearRememberMe(parentService);
				}
			}

			parentService.setupSession(ar);

			// The broadcast goes out before STATUS_FINISHED, so listeners refresh from the new
			// client.
			Intent i = new Intent(NotificationEnum.REFRESH_VIEW_FROM_MODEL.toString());
			parentService.sendBroadcast(i);

			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

			// Registration runs after the caller has its result and only when an apId is set;
			// hasLength is false for null or empty.
			if (StringUtils.hasLength(DraviriaService.getInstance().getApId())) {
				parentService.registerForNotifications(DraviriaService.getInstance().getClient().getClientId(), DraviriaService.getInstance().getClient().getCurrentPhone().getPhoneId(), DraviriaService.getInstance().getApId());
			}

		} else {
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}
	}

	/**
	 * Stores the returned balance on the matching phone of the session client rather than in the
	 * bundle, so callers read it from the model after the refresh broadcast.
	 */
	public static void handleGetBalanceResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleGetBalanceResponse - got status - " + re.getStatusCode());
		if (re.getStatusCode() == HttpStatus.OK) {
			BalanceResponse bar = (BalanceResponse) re.getBody();
			parentService.setupSession(bar);

			// The first phone whose id equals the balance's phoneId gets it; when none matches,
			// the balance is dropped and the caller still gets STATUS_FINISHED.
			for (Phone p : DraviriaService.getInstance().getClient().getPhones()) {
				if (p.getPhoneId().equals(bar.getBalance().getPhoneId())) {
					p.setBalance(bar.getBalance());
					break;
				}
			}

			Intent i = new Intent(NotificationEnum.REFRESH_VIEW_FROM_MODEL.toString());
			parentService.sendBroadcast(i);

			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

		} else {
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}

	}

	/**
	 * Echoes the requested recharge amount back in the result bundle next to the response, so the
	 * caller gets it with the result.
	 */
	public static void handleRechargeResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleRechargeResponse - got status - " + re.getStatusCode());
		if (re.getStatusCode() == HttpStatus.OK) {
			APIResponse bar = (APIResponse) re.getBody();
			parentService.setupSession(bar);

			b.putSerializable("apiResponse", bar);
			// A missing AMOUNT extra gives 0; the intent must not be null here, unlike in sign-in.
			int rechargeAmount = intent.getIntExtra(IntentEnum.AMOUNT.name(), 0);
			b.putInt(IntentEnum.AMOUNT.name(), rechargeAmount);
			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

		} else {
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}
	}

	public static void handleGetUsageResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleGetUsageResponse - got status - " + re.getStatusCode());
		if (re.getStatusCode() == HttpStatus.OK) {
			UsageResponse bar = (UsageResponse) re.getBody();
			parentService.setupSession(bar);

			b.putSerializable("usageResponse", bar);
			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

		} else {
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}
	}

	/**
	 * Same flow for the invoice list, under "invoicesResponse"; the plural key differs from the
	 * single-invoice key below.
	 */
	public static void handleGetInvoicesResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleGetInvoicesResponse - got status - " + re.getStatusCode());
		if (re.getStatusCode() == HttpStatus.OK) {
			InvoicesResponse bar = (InvoicesResponse) re.getBody();
			parentService.setupSession(bar);

			b.putSerializable("invoicesResponse", bar);
			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

		} else {
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}
	}

	public static void handleGetInvoiceResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleGetInvoiceResponse - got status - " + re.getStatusCode());
		if (re.getStatusCode() == HttpStatus.OK) {
			InvoiceResponse bar = (InvoiceResponse) re.getBody();
			parentService.setupSession(bar);

			b.putSerializable("invoiceResponse", bar);
			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

		} else {
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}
	}

	/**
	 * Applies a confirmed setting change to the live model: the setting read from the intent is
	 * used only to find, by type, the instance held on the current phone, and that instance is
	 * edited.
	 */
	public static void handleChangeSettingResponse(ResponseEntity re, Intent intent, Bundle b, ResultReceiver rec, DraviriaAPIService parentService) {
		Log.d(TAG, "Handling response for handleChangeSettingResponse - got status - " + re.getStatusCode());
		Client client = DraviriaService.getInstance().getClient();
		Setting settingSerialiazable = (Setting) intent.getSerializableExtra(IntentEnum.SETTING.name());
		Setting setting = getRealSetting(settingSerialiazable);
		if (re.getStatusCode() == HttpStatus.OK) {

			// The pending newValue becomes the value only after the server accepts it; a
			// PHONE_NAME change is also copied to the phone's nameLabel.
			setting.setValue(setting.getNewValue());
			if (setting.getSettingType() == SettingEnum.PHONE_NAME) {
				client.getCurrentPhone().setNameLabel(setting.getValue());
			}
			APIResponse bar = (APIResponse) re.getBody();
			parentService.setupSession(bar);

			b.putSerializable("apiResponse", bar);
			b.putSerializable(IntentEnum.SETTING.name(), settingSerialiazable);
			rec.send(DraviriaAPIService.STATUS_FINISHED, b);

			Intent i = new Intent(NotificationEnum.REFRESH_VIEW_FROM_MODEL.toString());
			parentService.sendBroadcast(i);

		} else {
			if (re.getBody() instanceof ErrorResponse) {
				b.putSerializable("errorResponse", (ErrorResponse) re.getBody());
			}
			rec.send(DraviriaAPIService.STATUS_ERROR, b);
		}
		// Runs on both paths, so a failed change keeps the old value and leaves no pending
		// newValue.
		setting.setNewValue(null);
	}

	/**
	 * Matches on settingType only, returning the first setting found across the current phone's
	 * groups in order, or null when none matches; a later duplicate type is never reached.
	 */
	private static Setting getRealSetting(Setting fake) {
		Phone phone = DraviriaService.getInstance().getClient().getCurrentPhone();
		for (SettingGroup sg : phone.getSettingGroups()) {
			for (Setting setting : sg.getSettings()) {
				if (setting.getSettingType() == fake.getSettingType()) {
					return setting;
				}
			}
		}
		return null;
	}
}
