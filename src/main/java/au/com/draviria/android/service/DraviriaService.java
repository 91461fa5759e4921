/*
 * Keeps the app's session state in one lazily created shared instance: the signed-in client and
 * its current phone, the mobile and password in use, the feedback address, the notification apId
 * and whether it is registered. Response handlers fill it after sign-in, and logout empties it. It
 * also stores and clears remember-me credentials in private shared preferences, encrypting the
 * password with CipherService, and offers static formatters for dates, money and data sizes.
 */
package au.com.draviria.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import au.com.draviria.android.activity.home.RememberMeEnum;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.poc.android.services.CipherService;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ErrorReporter;

public class DraviriaService {

	private static DraviriaService instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static DraviriaService getInstance() {
		if (instance == null) {
			instance = new DraviriaService();
		}
		return instance;
	}

	private static final DateFormat df = new SimpleDateFormat("dd MMM yyyy");
	private static final DateFormat ccDF = new SimpleDateFormat("MM/yy");
	private static final DateFormat timeDF = new SimpleDateFormat("HH:mm:ss");
	private Client client;
	private Date lastModelRefresh;
	private String currentMobile;
	private String currentPassword;
	private String feedbackEmail;
	private String apId;
	private boolean registeredCurrentClientAPID = false;

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	/**
	 * Picks newClient's current phone in three steps: keep the phone whose id matches the stored
	 * client's current phone, else the phone whose number with spaces removed equals
	 * currentMobile, so "12 34" matches "1234", else the first phone. A client with no phones is
	 * left without a current phone.
	 */
	public void setupCurrentPhone(Client newClient) {
		if (newClient.getPhones() == null || newClient.getPhones().size() <= 0)
			return;
		Client currentClient = getClient();
		if (currentClient != null && currentClient.getCurrentPhone() != null) {
			// Current client and current phone exists, must be a login refresh.
			// Make sure current phone still exists
			for (Phone phone : newClient.getPhones()) {
				if (phone.getPhoneId().equals(currentClient.getCurrentPhone().getPhoneId())) {
					newClient.setCurrentPhone(phone);
					return;
				}
			}
		}

		// No logged on user and/or the user doesn't have a current phone set, likely a logon
		for (Phone p : newClient.getPhones()) {
			// Match on the phone number - set current phone if we find it
			if (p.getPhoneNumber().replaceAll(" ", "").equals(currentMobile)) {
				newClient.setCurrentPhone(p);
				return;
			}
		}
		// Catch all. set current phone to the first
		newClient.setCurrentPhone(newClient.getPhones().get(0));
	}

	public String getCurrentMobile() {
		return currentMobile;
	}

	public void setCurrentMobile(String currentMobile) {
		this.currentMobile = currentMobile;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public String getFeedbackEmail() {
		return feedbackEmail;
	}

	public void setFeedbackEmail(String feedbackEmail) {
		this.feedbackEmail = feedbackEmail;
	}

	public static String formatDate(Date date) {
		return df.format(date);
	}

	/**
	 * Divides megabytes by 1024 and rounds to a whole number with NumberFormat's half-even
	 * rounding: 1536 MB is 1.5 and shows as "2".
	 */
	public static String formatMBToGB(Integer dataIncluded) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		float gb = dataIncluded / 1024f;
		return nf.format(gb);
	}

	/**
	 * Shows cents as dollars with exactly two decimals in the default locale: 1550 becomes
	 * "15.50", and 123456 becomes "1,234.56" where commas group thousands.
	 */
	public static String formatCentsToDollars(int cents) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		float dollars = cents / 100f;
		return nf.format(dollars);
	}

	public static String formatDateToCCString(Date ccExpiryDate) {
		return ccDF.format(ccExpiryDate);
	}

	public static String formatDateToTime(Date time) {
		return timeDF.format(time);
	}

	/**
	 * Same rounding as formatMBToGB, one unit down: 2048 KB gives "2".
	 */
	public static String formatKBToMB(Integer quantity) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		float mb = quantity / 1024f;
		return nf.format(mb);
	}

	/**
	 * Saves the mobile number and password from the intent and sets the remember-me flag to true.
	 */
	public void saveRememberMe(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("DraviRia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(RememberMeEnum.REMEMBER_ME_MOBILE_NO.toString(), intent.getStringExtra(IntentEnum.MOBILE_NO.name()));
		// The password is kept encrypted with the device keystore key; if it cannot be encrypted,
		// none is kept.
		byte[] password = new CipherService(context).encrypt(intent.getStringExtra(IntentEnum.PASSWORD.name()));
		// NO_WRAP keeps the Base64 text on one line, the same flag getRememberedPassword decodes
		// with.
		editor.putString(RememberMeEnum.REMEMBER_ME_PASSWORD.toString(), password == null ? null : Base64.encodeToString(password, Base64.NO_WRAP));
		editor.putBoolean(RememberMeEnum.REMEMBER_ME.toString(), true);
		// commit writes synchronously, so the values are stored before the sign-in handler
		// continues.
		editor.commit();
	}

	/**
	 * The remembered password, decrypted with the device keystore key, or "" when it cannot be read.
	 */
	public String getRememberedPassword(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("DraviRia", Context.MODE_PRIVATE);
		String password = null;
		try {
			password = new CipherService(context).decrypt(Base64.decode(prefs.getString(RememberMeEnum.REMEMBER_ME_PASSWORD.toString(), ""), Base64.NO_WRAP));
		} catch (IllegalArgumentException e) {
			// not Base64, such as a password kept before it was encrypted
		}
		return password == null ? "" : password;
	}

	public void clearRememberMe(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("DraviRia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(RememberMeEnum.REMEMBER_ME_MOBILE_NO.toString());
		editor.remove(RememberMeEnum.REMEMBER_ME_PASSWORD.toString());
		// The flag is set to false rather than removed, so the cleared state is stored explicitly.
		editor.putBoolean(RememberMeEnum.REMEMBER_ME.toString(), false);
		editor.commit();
	}

	public void logout(Context context) {
		logout(context, true);
	}

	/**
	 * Clears the in-memory session and starts DraviriaAPIService with a
	 * DEREGISTER_FOR_NOTIFICATIONS command carrying apId. apId itself is kept, so later sign-ins
	 * can register it again; the one-argument logout also clears remember-me.
	 */
	public void logout(Context context, boolean clearRememberMe) {
		currentMobile = null;
		currentPassword = null;
		client = null;
		lastModelRefresh = null;
		if (clearRememberMe) {
			clearRememberMe(context);
		}
		registeredCurrentClientAPID = false;

		ErrorReporter.getInstance().removeCustomData("currentMobile");

		Intent intent = new Intent(context, DraviriaAPIService.class);
		intent.putExtra(IntentEnum.APID.name(), apId);
		intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.DEREGISTER_FOR_NOTIFICATIONS);
		context.startService(intent);
	}

	public Date getLastModelRefresh() {
		return lastModelRefresh;
	}

	public void setLastModelRefresh(Date lastModelRefresh) {
		this.lastModelRefresh = lastModelRefresh;
	}

	public String getApId() {
		return apId;
	}

	public void setApId(String apId) {
		this.apId = apId;
	}

	public boolean isRegisteredCurrentClientAPID() {
		return registeredCurrentClientAPID;
	}

	public void setRegisteredCurrentClientAPID(boolean registeredCurrentClientAPID) {
		this.registeredCurrentClientAPID = registeredCurrentClientAPID;
	}

}
