/*
 * Decides what the home-screen widget shows and when its data should be refetched, reading tokens,
 * cached view models, the last viewed MSN and the last request time from StorageService.
 * shouldFetchData allows a fetch only when logged in. widgetType picks one state key from the
 * chosen model, and updateWidget turns that model into a single WidgetItem of formatted strings.
 * showCannotConnect flags data states that are offline or whose token has lapsed.
 */
package au.com.draviria.poc.android.helpers

import android.content.Context
import au.com.draviria.poc.android.models.WidgetItem
import au.com.draviria.poc.android.services.StorageService
import au.com.draviria.poc.android.viewModels.ViewModel
import java.util.LinkedHashMap

object WidgetHelper {

    const val DATE_PATTERN = "dd-MM-yyyy h:mm:ss a"

    /**
     * widgetType returns exactly one of these keys. LOGIN and ERROR are the states without data.
     */
    const val UNLIMITED_PLAN = "widget_unlimited_plan_state"
    const val UNLIMITED_DATA = "widget_unlimited_data_state"
    const val ROAMING = "widget_roaming_state"
    const val TT = "widget_talk_and_text_state"
    const val BASE_TT = "widget_base_talk_and_text_state"
    const val AYG = "widget_ayg_state"
    const val LOGIN = "widget_login_state"
    const val INACTIVE = "widget_inactive_service"
    const val ERROR = "widget_error_state"
    const val BONUS = "widget_bonus_state"

    const val FORCE_REFRESH = "force_refresh"

    /**
     * In minutes, compared against a truncated whole-minute difference.
     */
    private const val CACHE_TIME = 15L

    // limit the number of request
    fun shouldFetchData(mContext: Context, forceRefresh: Boolean = false): Boolean {
        val storageService = StorageService.getInstance(mContext)
        // A token counts as fresh until 60 seconds before createdAt plus expiresIn.
        val isNonExpiredSSOAccessToken = SessionHelper.isNonExpiredSSOAccessToken(
                storageService.getIdpCreatedAtInSeconds(),
                storageService.getIdpExpiryInSeconds()
        )
        val idpAccessToken = StorageService.getInstance(mContext).getIdpAccessToken()

        // With a null or empty token nothing is fetched, even when forceRefresh is set.
        return if (idpAccessToken.isNullOrEmpty()) {
            // Not log in, don't fetch
            false
        } else {
            // Any one condition is enough. For example, a request 20 minutes ago gives true even
            // with a fresh token and no force flag.
            cacheExpired(mContext) || !isNonExpiredSSOAccessToken || forceRefresh ||
                    StorageService.getInstance(mContext).getWidgetViewModels() == null
        }
    }

    /**
     * Check the cache expiry - 15 minutes cache lastUpdatedTime
     *
     * @return true if diff between last updated time and current time is more than 15 minutes
     * (aka expired)
     */
    private fun cacheExpired(mContext: Context): Boolean {
        // Integer division truncates, so 15 min 59 s gives 15 and is not expired. The cache
        // expires from 16 whole minutes.
        val timeDiff: Long = (System.currentTimeMillis() -
                (StorageService.getInstance(mContext).getWidgetLastRequestTime())) / (60 * 1000)
        val isExpired = timeDiff > CACHE_TIME

        Logger.d("widget cache has" + isExpired + " expired")

        return isExpired
    }

    fun updateWidget(viewModelMsn: ViewModel?, mWidgetItems: MutableList<WidgetItem>) {
        // A null model leaves the existing items untouched.
        if (viewModelMsn == null) {
            return
        }

        // A totalBalance of 1999.0 cents becomes 19.99 dollars, which gives "19.99". A missing
        // balance gives "0".
        val totalBalance = viewModelMsn.balance?.totalBalance?.let {
            NumberHelper.formatNumberRoundDown(
                NumberHelper.centsToDollars(it),
                2
            )
        } ?: "0"

        val dataBalance = viewModelMsn.remainingDataBalance
        // The unit switches at 1 TB. Just below it the amount is shown in GB, for example 1048576
        // KB gives "1.00".
        val isData1TB =
            NumberHelper.isMoreThan1TB(dataBalance)
        val dataBalanceStr = if (isData1TB)
            NumberHelper.formatKBtoTB(dataBalance, 2) else
            NumberHelper.formatKBtoGB(dataBalance, 2)

        // Roaming
        val roamingDataBalance = viewModelMsn.roamingDataBalance
        val isRoamingData1TB =
            NumberHelper.isMoreThan1TB(roamingDataBalance)
        val roamingDataBalanceStr = if (isRoamingData1TB)
            NumberHelper.formatKBtoTB(roamingDataBalance, 2) else
            NumberHelper.formatKBtoGB(roamingDataBalance, 2)
        // bonus data
        val isBonusData1TB: Boolean
        val bonusDataBalanceStr: String
        // Outside the bonus state, the bonus fields reuse the main data balance and its unit flag.
        if (viewModelMsn.isBonusDataWidgetState()) {
            isBonusData1TB = NumberHelper.isMoreThan1TB(viewModelMsn.bonusDataBalance)
            bonusDataBalanceStr = if (isBonusData1TB)
                NumberHelper.formatKBtoTB(viewModelMsn.bonusDataBalance, 2) else
                NumberHelper.formatKBtoGB(viewModelMsn.bonusDataBalance, 2)
        } else {
            isBonusData1TB = isData1TB
            bonusDataBalanceStr = dataBalanceStr
        }
        // toInt drops the fraction, so 42.9 gives 42.
        val percent = viewModelMsn.getDataPercentage().toInt()
        // With 0 places, HALF_EVEN gives "2" for 2.5 GB.
        val total = NumberHelper.formatKBtoGB(viewModelMsn.totalData, 0)

        // Clearing first makes the list hold exactly one item afterwards.
        mWidgetItems.clear()
        mWidgetItems.add(WidgetItem(
                viewModelMsn.simNickName,
                isBonusData1TB,
                isRoamingData1TB,
                bonusDataBalanceStr,
                roamingDataBalanceStr,
                viewModelMsn.roamingTalkBalance.toString(),
                viewModelMsn.roamingTextBalance.toString(),
                viewModelMsn.roamingDaysLeft.toString(),
                total,
                100,
                percent,
                totalBalance
        ))
    }

    /**
     * Get [MutableMap.MutableEntry.value] from map [viewModels]
     * with specified [lastLoggedInMsn]
     */
    private fun viewModelLastLoggedIn(
        viewModels: LinkedHashMap<String, ViewModel>,
        lastLoggedInMsn: String
    ): ViewModel =
        viewModels[lastLoggedInMsn] ?: viewModels.values.iterator().next()

    /**
     * Get [ViewModel] for manage widget view models (multiple sim support)
     */
    fun viewModel(mContext: Context): ViewModel? {
        val widgetViewModels = StorageService.getInstance(mContext).getWidgetViewModels()
        val lastViewedMsn = StorageService.getInstance(mContext).getLastViewedMsn()
        // null - error
        // single sim - fetch
        // multiple sim - not set - use from view models
        // multiple sim - set - use from view models by msn
        return when {
            // Without cached models there is nothing to show.
            widgetViewModels == null -> {
                null
            }
            lastViewedMsn == null -> {
                // Storage is read again here. Models are kept in insertion order, so the first one
                // is taken.
                StorageService.getInstance(mContext).getWidgetViewModels()?.values?.iterator()?.next()
            }
            else -> {
                // An MSN missing from the map falls back to the first model. That fallback needs
                // the map to be non-empty.
                viewModelLastLoggedIn(widgetViewModels, lastViewedMsn)
            }
        }
    }

    fun widgetType(mContext: Context): String {
        // check whether is logged in  (tokens exist)
        val storageService =  StorageService.getInstance(mContext)
        val idpAccessToken = storageService.getIdpAccessToken()
        // Only a null token counts as logged out here. shouldFetchData also treats an empty token
        // that way.
        if (idpAccessToken != null) {
            val widgetViewModels = storageService.getWidgetViewModels()

            // if is logged in, check viewModels
            if (widgetViewModels.isNullOrEmpty()) {
                // Logged in but with no cached models gives the error state.
                return ERROR
            }

            val model = viewModel(mContext)

            // treat same as viewModel on message screen
            return when {
                // The first match wins. For example, an inactive model that is also roaming gives
                // INACTIVE, and roaming outranks bonus data.
                model?.isActive == false -> INACTIVE
                model?.isRoamingOn() == true -> ROAMING
                model?.isBonusDataWidgetState() == true -> BONUS
                model?.isUnlimited == true -> UNLIMITED_DATA
                model?.isUnlimitedPlanWidgetState() == true -> UNLIMITED_PLAN
                model?.isTalkAndTextWidgetState() == true -> TT
                model?.isBaseTalkAndText() == true -> BASE_TT
                // Any model reaching this point gives BASE_TT or AYG, so ERROR below is reached
                // only when the model is null.
                model?.isBaseTalkAndText() == false -> AYG
                else -> ERROR
            }
        }
        // Reached only when there is no token at all.
        return LOGIN
    }

    /**
     * Non-data states
     * (login, error)
     */
    fun widgetTypeNoFetch(widgetType: String) = widgetType == LOGIN || widgetType == ERROR

    /**
     * Never true for LOGIN or ERROR. For data states it is true when there is no network or the
     * token is past its 60-second margin.
     */
    fun showCannotConnect(mContext: Context, widgetType: String): Boolean =
        !widgetTypeNoFetch(widgetType) && (!NetworkHelper.isConnected(mContext) || !isLatestInfo(mContext))


    private fun isLatestInfo(mContext: Context): Boolean {
        val storage = StorageService.getInstance(mContext)

        return SessionHelper.isNonExpiredSSOAccessToken(
            storage.getIdpCreatedAtInSeconds(),
            storage.getIdpExpiryInSeconds()
        )
    }
}
