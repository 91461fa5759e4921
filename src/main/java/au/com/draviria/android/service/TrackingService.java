/*
 * Reports completed user actions as Flurry analytics events. Each static method builds a
 * string-to-string parameter map from its arguments and passes it to FlurryAgent.onEvent under one
 * of the fixed event names declared below. No state is kept between calls, so the methods can be
 * used in any order.
 */
package au.com.draviria.android.service;

import au.com.draviria.android.model.ProductPlan;
import au.com.draviria.android.model.Setting;
import au.com.draviria.android.model.enums.PaymentAccountTypeEnum;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class TrackingService {

    private static final String CHANGED_SETTINGS_SUCCESSFUL = "CHANGED SETTINGS SUCCESSFUL";
    private static final String CHANGED_USAGE_DATE = "CHANGED USAGE DATE";
    private static final String BUY_PLAN_SUCCESSFUL = "BUY PLAN SUCCESSFUL";
    private static final String RECHARGE_SUCCESSFUL = "RECHARGE SUCCESSFUL";
    private static final String RECHARGE_VOUCHER_SUCCESSFUL = "RECHARGE VOUCHER SUCCESSFUL";
    private static final String VIEWED_INVOICE_SUCCESSFUL = "VIEWED INVOICE SUCCESSFUL";

    /**
     * The amount is sent as its decimal text, so 20 becomes "20", and the payment type as its enum
     * constant name; a null payment type throws before any event is sent.
     */
    public static void logRechargeSuccessful(int rechargeAmount, PaymentAccountTypeEnum paymentAccountTypeEnum) {
        Map<String, String> params = new HashMap<>();
        params.put("Recharge Amount", String.valueOf(rechargeAmount));
        params.put("Payment Type", paymentAccountTypeEnum.name());
        FlurryAgent.onEvent(RECHARGE_SUCCESSFUL, params);
    }

    public static void logRechargeVoucherSuccessful(String voucherAmount) {
        Map<String, String> params = new HashMap<>();
        params.put("Voucher Amount", voucherAmount);
        FlurryAgent.onEvent(RECHARGE_VOUCHER_SUCCESSFUL, params);
    }

    /**
     * Both the name and the ID are read from the plan, so reports can group purchases by either.
     */
    public static void logBuyPlanSuccessful(ProductPlan productPlan) {
        Map<String, String> params = new HashMap<>();
        params.put("Product Plan Name", productPlan.getName());
        params.put("Product Plan ID", productPlan.getProductPlanId());
        FlurryAgent.onEvent(BUY_PLAN_SUCCESSFUL, params);
    }

    public static void logViewedInvoiceSuccessful() {
        // Passes null instead of a map because this event carries no parameters.
        FlurryAgent.onEvent(VIEWED_INVOICE_SUCCESSFUL, null);
    }

    /**
     * Only the setting's type name is recorded, not the value that was chosen.
     */
    public static void logChangedSettingsSuccessful(Setting settingSerialiazable) {
        Map<String, String> params = new HashMap<>();
        params.put("Setting Type", settingSerialiazable.getSettingType().name());
        FlurryAgent.onEvent(CHANGED_SETTINGS_SUCCESSFUL, params);
    }

    /**
     * The date type string is sent unchanged as the Date Type parameter.
     */
    public static void logChangedUsageDate(String dateType) {
        Map<String, String> params = new HashMap<>();
        params.put("Date Type", dateType);
        FlurryAgent.onEvent(CHANGED_USAGE_DATE, params);
    }
}
