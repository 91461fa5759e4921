/*
 * Plain constants with no attached data, so code using them can rely only on their identity, name
 * and ordinal.
 */
package au.com.draviria.android.service.enums;

public enum IntentEnum {
    KEEP_ME_LOGGED_IN,
    KEEP_ME_LOGGED_IN_NOT_NULL,
    MOBILE_NO,
    PASSWORD,
    PHONE,
    PRODUCT_PLAN,
    CLIENT_ID,
    UNLIMITED_ONLY,
    VOUCHER,
    COMMAND,
    RECEIVER,
    PIN,
    AMOUNT,
    CONFIRMED,
    DATE,
    INVOICE_ID,
    SETTING,
    APID,
}
