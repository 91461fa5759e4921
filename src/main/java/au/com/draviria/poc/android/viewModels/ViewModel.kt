/*
 * Flattens an account response into one display model per service and derives the texts, colours
 * and widget states shown for it. The nested Builder walks every service once, copying service
 * attributes, then reads the primary subscription, any pending downgrade, the product and an
 * optional data pack through the response's lookup methods. It returns the models keyed by msn.
 * The remaining methods only read the fields the Builder filled, with DateHelper turning stored
 * dates into day counts for the renew or expiry wording and for the roaming and bonus checks.
 */
package au.com.draviria.poc.android.viewModels

import android.content.Context
import au.com.draviria.poc.android.R
import au.com.draviria.poc.android.helpers.DateHelper
import au.com.draviria.poc.android.helpers.ViewModelHelper
import au.com.draviria.poc.android.models.Balance
import au.com.draviria.poc.android.models.Downgrade
import au.com.draviria.poc.android.models.ProductPlan
import au.com.draviria.poc.android.models.responses.AccountAndAllResponse
import au.com.draviria.poc.android.models.responses.Accounts
import au.com.draviria.poc.android.models.responses.ServicesSubscriptionsOrProductsResponse

import com.google.gson.annotations.SerializedName

import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Constructor properties carry Gson names where annotated, and the rest serialize under their
 * property names; every one has a default, so the Builder starts from ViewModel() and assigns
 * fields one by one.
 */
data class ViewModel(

        @SerializedName("productPlan")
        var productPlan: ProductPlan? = null,
        @SerializedName("dataProductPlan")
        var dataProductPlan: ProductPlan? = null,
        @SerializedName("balance")
        var balance: Balance? = null,

        @SerializedName("account")
        var account: Accounts? = null,
        @SerializedName("msn")
        var msn: String? = null,

        var phoneId: String? = null,

        var simNickName: String? = null,

        var isUnlimited: Boolean = false,

        @SerializedName("data-usage-threshold")
        var dataUsageThreshold: Boolean? = false,
        @SerializedName("remaining-balance")
        var remainingDataBalance: Double = 0.0,
        var bonusDataBalance: Double = 0.0,
        var bonusDataExpiry: Date? = null,
        var roamingInclusionsExpiry: Date? = null,
        var bankDataBalance: Double = 0.0,
        var roamingDataBalance: Double = 0.0,
        var roamingTextBalance: Int = 0,
        var roamingTalkBalance: Int = 0,
        var roamingDaysLeft: Int = 0,

        @SerializedName("total-data")
        var totalData: Double = 0.0,

        @SerializedName("number-of-top-ups")
        var totalTopUps: Int? = null
) {
    /**
     * Properties declared in the body are outside the primary constructor, so data-class equals,
     * hashCode, copy and toString ignore them; two models that differ only in these flags compare
     * equal.
     */
    var hasPendingDowngrade: Boolean = false
    var pendingSubscriptionID: String? = null
    var mPrimarySubscriptionID: String? = null
    var mPendingSubscription: ServicesSubscriptionsOrProductsResponse? = null
    var isAutoRenewOn: Boolean = false
    var isMultiService: Boolean = false
    var isActive: Boolean = false

    /**
     * Plan ids compared against productPlan.planID by isBaseTalkAndText and isTalkAndText; the
     * match is exact string equality.
     */
    companion object {
        const val baseTalkAndTextId: String = "1234"
        const val talkAndTextId: String = "16000"
    }

    /**
     * Holds one response and builds from it on each build() call; the response is read and its
     * pending subscription objects are also written.
     */
    class Builder(accountAndAllResponse: AccountAndAllResponse) {
        private val mAccountAndAllResponse: AccountAndAllResponse = accountAndAllResponse

        /**
         * Results keep service order because of LinkedHashMap, a later service with the same msn
         * replaces the earlier value in place, and a service whose msn stays null is left out.
         */
        fun build(): LinkedHashMap<String, ViewModel> {
            val viewModels = LinkedHashMap<String, ViewModel>()

            val allServices = mAccountAndAllResponse.allServices
            // A null service list skips the loop and yields an empty map.
            allServices?.forEach {
                val viewModel = ViewModel()

                it.servicesAttributes?.let { servicesAttributes ->
                    servicesAttributes.isUnlimited?.let {
                        viewModel.isUnlimited = it
                    }

                    servicesAttributes.phoneStatus?.let {
                        viewModel.isActive = ViewModelHelper.isActive(it)
                    }

                    servicesAttributes.msn?.let {
                        viewModel.msn = it
                    }

                    viewModel.phoneId = servicesAttributes.phoneId

                    // Both the day count and the stored expiry come from the same string, so
                    // roamingDaysLeft and isRoamingOn agree on one date.
                    val roamingInclusionDate = servicesAttributes.roamingInclusionsExpiry
                    viewModel.roamingDaysLeft = DateHelper.remainingDays(DateHelper.stringToDate(roamingInclusionDate))
                    viewModel.roamingInclusionsExpiry = DateHelper.stringToDate(roamingInclusionDate)

                    servicesAttributes.roamingDataBalance?.let {
                        viewModel.roamingDataBalance = it.toDouble()
                    }

                    servicesAttributes.roamingTalkBalance?.let {
                        viewModel.roamingTalkBalance = it.toInt()
                    }

                    servicesAttributes.roamingTextBalance?.let {
                        viewModel.roamingTextBalance = it.toInt()
                    }
                }

                // Everything below depends on finding a primary subscription; without one the
                // model keeps only the service attributes set above, with balance, plans and
                // account left null.
                val serviceDataResponse = this.mAccountAndAllResponse.getDataForService(it)
                val subscription: ServicesSubscriptionsOrProductsResponse? = serviceDataResponse?.getPrimarySubscription()

                if (subscription != null) {
                    val subscriptionAttributes = subscription.subscriptionsAttributes
                    val balance = Balance()

                    // allServices is known non-null here because the loop only runs on a non-null
                    // list; isMultiService is therefore set only for services that have a primary
                    // subscription.
                    if (allServices.size > 1) {
                        viewModel.isMultiService = true
                    }

                    val downgradeID: Downgrade.Data? = subscription.relationships?.downgrade?.data
                    viewModel.hasPendingDowngrade = downgradeID != null

                    // The pending subscription is looked up by the downgrade's subscription id,
                    // then its name and included data are overwritten with the matched product's
                    // values so the plan it will move to can be shown.
                    if (viewModel.hasPendingDowngrade) {
                        val pendingDowngradeID: Downgrade.Data? = subscription.relationships?.downgrade?.data
                        viewModel.pendingSubscriptionID = pendingDowngradeID?.subscriptionID

                        val pendingSubscription: ServicesSubscriptionsOrProductsResponse? = serviceDataResponse?.getSubscription(pendingDowngradeID?.subscriptionID)
                        val pendingProduct: ServicesSubscriptionsOrProductsResponse? = serviceDataResponse?.getProductForSubscription(pendingSubscription)

                        // With no matching product the pending name is cleared to null rather than
                        // kept.
                        pendingSubscription?.subscriptionsAttributes?.name = if (pendingProduct == null) null else pendingProduct.productsAttributes?.name

                        pendingProduct?.productsAttributes?.includedData?.let {
                            pendingSubscription?.subscriptionsAttributes?.includedData = it
                        }

                        viewModel.mPendingSubscription = pendingSubscription
                    }

                    viewModel.mPrimarySubscriptionID = subscription.id


                    subscriptionAttributes?.autoRenewal?.let {
                        viewModel.isAutoRenewOn = it
                    }

                    // set up balance
                    balance.data = subscriptionAttributes?.includedDataBalance
                    balance.internationalMins = subscriptionAttributes?.includedInternationalTalkBalance?.toDouble()
                    // Credit, credit expiry and the data counters come from the response's
                    // services entry, not from the loop's service; counters whose source is null
                    // keep their 0.0 default.
                    serviceDataResponse?.services?.let {
                        balance.totalBalance = it.servicesAttributes?.credit
                        balance.expiryDate = DateHelper.stringToDate(it.servicesAttributes?.creditExpiry)
                        // Assigned directly, so a null threshold replaces the false default with
                        // null; getBackgroundColor treats that the same as false.
                        viewModel.dataUsageThreshold = it.servicesAttributes?.dataUsageThreshold
                        it.servicesAttributes?.let { attributes ->
                            attributes.remainingBalance?.let { remainingBalance ->
                                viewModel.remainingDataBalance = remainingBalance.toDouble()
                            }
                        }
                        it.servicesAttributes?.let { attributes ->
                            attributes.totalData?.let { totalData ->
                                viewModel.totalData = totalData.toDouble()
                            }
                        }
                        it.servicesAttributes?.let { attributes ->
                            attributes.bankDataBalance?.let { bankDataBalance ->
                                viewModel.bankDataBalance = bankDataBalance.toDouble()
                            }
                        }
                        it.servicesAttributes?.let { attributes ->
                            attributes.bonusDataBalance?.let { bonusDataBalance ->
                                viewModel.bonusDataBalance = bonusDataBalance.toDouble()
                            }
                        }
                        it.servicesAttributes?.let { attributes ->
                            attributes.bonusDataExpiry?.let { bonusDataExpiry ->
                                viewModel.bonusDataExpiry = DateHelper.stringToDate(bonusDataExpiry)
                            }
                        }
                    }

                    // set up product
                    val product: ServicesSubscriptionsOrProductsResponse? = serviceDataResponse?.getProductForSubscription(subscription)
                    // Null when no product matches the primary subscription, in which case
                    // productPlan stays unset.
                    val productPlan: ProductPlan? = product?.let {
                        val productAttributes = it.productsAttributes

                        val productPlan = ProductPlan()
                        productPlan.planName = productAttributes?.name
                        productPlan.planID = it.id
                        // Auto-renewal and renew expiry come from the subscription, while name,
                        // id, price, validity period, terms link and behaviour type come from the
                        // product.
                        productPlan.autoRenewal = subscriptionAttributes?.autoRenewal
                        productAttributes?.includedData?.let {
                            productPlan.dataIncluded = it
                        }
                        productPlan.renewExpiryDate = DateHelper.stringToDate(subscriptionAttributes?.expiryDate)
                        productPlan.price = productAttributes?.price
                        productAttributes?.let {
                            productPlan.validityPeriod = it.validityPeriod
                        }
                        productPlan.mTermsURL = productAttributes?.termsURL
                        productPlan.behaviourType = productAttributes?.behaviourType
                        productPlan
                    }

                    // data pack - optional
                    val dataSubscription: ServicesSubscriptionsOrProductsResponse? = serviceDataResponse?.getDataPackSubscription()
                    // A data pack is optional; its plan is built even without a matching product,
                    // then carries only the subscription's expiry, renewal flag and any price,
                    // validity period or terms link.
                    val dataSubscriptionProductPlan: ProductPlan? = dataSubscription?.let { dataSubscription ->
                        val dataSubscriptionAttributes = dataSubscription.subscriptionsAttributes

                        val dataProductPlan = ProductPlan()
                        val dataProduct: ServicesSubscriptionsOrProductsResponse? = serviceDataResponse?.getProductForSubscription(dataSubscription)
                        dataProduct?.let {
                            val dataProductAttributes = dataProduct.productsAttributes
                            dataProductAttributes?.includedData?.let {
                                dataProductPlan.dataIncluded = it
                            }
                            dataProductPlan.planName = dataProductAttributes?.name
                        }
                        dataProductPlan.renewExpiryDate = DateHelper.stringToDate(dataSubscriptionAttributes?.expiryDate)
                        dataProductPlan.autoRenewal = dataSubscriptionAttributes?.autoRenewal

                        dataSubscriptionAttributes?.let {
                            it.includedDataBalance?.let {
                                // The data pack's remaining amount goes into the shared balance,
                                // not into dataProductPlan.
                                balance.dataPackData = it.toDouble()
                            }
                            it.price?.let {
                                dataProductPlan.price = it
                            }
                            dataProductPlan.validityPeriod = it.validityPeriod
                            it.termsURL?.let {
                                dataProductPlan.mTermsURL = it
                            }
                        }
                        dataProductPlan
                    }

                    // set up account
                    val account = serviceDataResponse?.accounts
                    viewModel.balance = balance
                    viewModel.account = account
                    productPlan?.let {
                        viewModel.productPlan = it
                    }

                    // Assigned even when null, which leaves the model without a data-pack plan.
                    viewModel.dataProductPlan = dataSubscriptionProductPlan
                }

                viewModel.msn?.let {
                    viewModels[it] = viewModel
                }
            }

            return viewModels
        }

    }

    /**
     * Fraction of data left, not a 0 to 100 value: remainingDataBalance 2.5 with totalData 10.0
     * gives 0.25. A totalData of 0.0 follows floating-point division, giving NaN or infinity
     * instead of throwing.
     */
    fun getDataPercentage(): Float {
        return (remainingDataBalance / totalData).toFloat()
    }

    /**
     * Always uses the expiry wording, whatever isAutoRenewOn is, and lowercases it with
     * Locale.ROOT before appending it to the bonus label.
     */
    fun displayDigitBonusSummary(mContext: Context): String {
        var summary: String = mContext.resources.getString(R.string.bonus_data)
        summary += " ${displayDigitSummaryExpires(mContext, bonusDataExpiry).lowercase(Locale.ROOT)}"

        return summary
    }

    /**
     * Without an explicit date it falls back to the primary plan's renew date; auto-renew picks
     * the renews wording, otherwise the expires wording.
     */
    fun displayDigitSummary(mContext: Context, expiry: Date? = null): String {
        val summaryExpiry: Date? = if (expiry == null) productPlan?.renewExpiryDate else expiry
        var summary: String

        if (isAutoRenewOn) {
            summary = displayDigitSummaryRenews(mContext, summaryExpiry)
        } else {
            summary = displayDigitSummaryExpires(mContext, summaryExpiry)
        }

        return summary
    }

    /**
     * With 0 remaining days the result is the today string and with 1 the tomorrow string; 5 days
     * produces the renews-in text, a space, 5, a space and the days text.
     */
    private fun displayDigitSummaryRenews(context: Context, date: Date?): String {
        var summary: String

        if (DateHelper.remainingDays(date) == 0) {
            summary = context.resources.getString(R.string.renews_today)
        } else if (DateHelper.remainingDays(date) == 1) {
            summary = context.resources.getString(R.string.renews_tomorrow)
        } else {
            summary = "${context.resources.getString(R.string.renews_in)} ${DateHelper.remainingDays(date)} ${context.resources.getString(R.string.days)}"
        }

        return summary
    }

    /**
     * Same branching as the renews variant, applied to the expiry strings.
     */
    private fun displayDigitSummaryExpires(context: Context, date: Date?): String {
        var summary: String

        if (DateHelper.remainingDays(date) == 0) {
            summary = context.resources.getString(R.string.expires_today)
        } else if (DateHelper.remainingDays(date) == 1) {
            summary = context.resources.getString(R.string.expires_tomorrow)
        } else {
            summary = "${context.resources.getString(R.string.expires_in)} ${DateHelper.remainingDays(date)} ${context.resources.getString(R.string.days)}"
        }

        return summary
    }

    /**
     * Checks run in order, so an unlimited service gets the promo colour even when its usage
     * threshold is set; returns a colour resource id, not a colour value.
     */
    fun getBackgroundColor(): Int {
        return when {
            isUnlimited -> R.color.purple_promo
            dataUsageThreshold == true -> R.color.negative
            else -> R.color.positive
        }
    }

    /**
     * False when there is no plan or plan id.
     */
    fun isBaseTalkAndText(): Boolean {
        this.productPlan?.planID?.let {
            return baseTalkAndTextId == it
        }

        return false
    }

    /**
     * All three must hold: an expiry is stored, at least one day remains by DateHelper's count,
     * and DateHelper's lowercased time-zone id does not contain the word australia.
     */
    fun isRoamingOn(): Boolean {
        return roamingInclusionsExpiry != null
                && DateHelper.remainingDays(roamingInclusionsExpiry) > 0
                && !DateHelper.lowercaseTimezoneId.contains("australia")
    }

    fun isTalkAndText(): Boolean {
        this.productPlan?.planID?.let {
            return talkAndTextId == it
        }

        return false
    }

    /**
     * Compares with Double.equals, so only an exact 0.0 balance matches.
     */
    fun isTalkAndTextWidgetState(): Boolean {
        return isTalkAndText() && remainingDataBalance.equals(0.0)
    }

    /**
     * True for any plan other than the two talk-and-text ids when totalData is above zero;
     * isUnlimited itself is not consulted.
     */
    fun isUnlimitedPlanWidgetState(): Boolean {
        return !isBaseTalkAndText() && !isTalkAndText() && totalData > 0.0
    }

    /**
     * A null expiry gives false; otherwise the expiry must be later than the current clock time
     * and the bonus balance above zero.
     */
    fun isBonusDataWidgetState(): Boolean {
        val isBonusDataUnexpired: Boolean? = bonusDataExpiry?.time?.let { expiry ->
            expiry > System.currentTimeMillis()
        }

        return if (isBonusDataUnexpired == null) false else (bonusDataBalance > 0.0 && isBonusDataUnexpired)
    }

}
