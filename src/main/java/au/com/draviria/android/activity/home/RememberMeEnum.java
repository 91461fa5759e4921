/*
 * Remember-me preference names; the login screen uses their toString values as keys.
 */
package au.com.draviria.android.activity.home;

public enum RememberMeEnum {
	REMEMBER_ME,
	REMEMBER_ME_MOBILE_NO,
	REMEMBER_ME_PASSWORD
}
