/*
 * Lists the API commands the app can issue, each paired with a progress text that getDialogMsg
 * returns. Commands may share a text: RECHARGE and RECHARGE_VOUCHER both give "Recharging".
 */
package au.com.draviria.android.service.enums;

public enum APICommandEnum {
    SIGN_IN("Signing In"),
    REFRESH_MODEL("Refreshing phone"),
    REFRESH_BALANCE("Getting balance"),
    BUY_PLAN("Buying plan"),
    BUY_PLAN_VOUCHER_VERIFY("Verifying voucher"),
    RECHARGE("Recharging"),
    RECHARGE_VOUCHER("Recharging"),
    USAGE("Getting usage"),
    INVOICES("Getting invoices"),
    INVOICE("Getting invoice"),
    SETTING("Changing setting"),
    REACTIVATE_PLAN("Reactivating"),
    CANCEL_PLAN("Cancelling"),
    DOWNGRADE_PLAN("Downgrading"),
    DEREGISTER_FOR_NOTIFICATIONS(""),
    REGISTER_FOR_NOTIFICATIONS("");

    private String dialogMsg;

    APICommandEnum(String dialogMsg) {
        this.dialogMsg = dialogMsg;
    }

    public String getDialogMsg() {
        return dialogMsg;
    }
}
