/*
 * Lists the three payment account kinds as plain constants without data.
 */
package au.com.draviria.android.model.enums;

public enum PaymentAccountTypeEnum {
    BPAY, DIRECT_DEBIT, CREDIT_CARD
}
