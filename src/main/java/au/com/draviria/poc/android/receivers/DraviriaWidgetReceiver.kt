/*
 * Runs a home-screen widget that shows account data, reached through broadcasts handled in
 * onReceive. Tapping the widget opens the app. A refresh tap or any other broadcast first shows a
 * loading view, then either clears a signed-out session, fetches fresh data, or reuses what is
 * stored. Fetched view models and the last request time live in the StorageService singleton, and
 * buildRemoteView reads them back through WidgetHelper. The final view is drawn on a coroutine 2
 * seconds after the loading view. The roaming layout is then shown as a sequence of GIF frames.
 */
package au.com.draviria.poc.android.receivers

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import au.com.draviria.poc.android.MainActivity
import au.com.draviria.poc.android.R
import au.com.draviria.poc.android.exceptions.ConnectivityLostException
import au.com.draviria.poc.android.helpers.CommonHelper
import au.com.draviria.poc.android.helpers.DateHelper
import au.com.draviria.poc.android.helpers.Logger
import au.com.draviria.poc.android.helpers.NetworkHelper
import au.com.draviria.poc.android.helpers.NumberHelper
import au.com.draviria.poc.android.helpers.WidgetHelper
import au.com.draviria.poc.android.models.WidgetItem
import au.com.draviria.poc.android.services.MobileApiService
import au.com.draviria.poc.android.services.MonitoringService
import au.com.draviria.poc.android.services.SegmentService
import au.com.draviria.poc.android.services.StorageService
import au.com.draviria.poc.android.viewModels.ViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import io.reactivex.rxjava3.core.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implementation of App Widget functionality.
 */

class DraviriaWidgetReceiver : AppWidgetProvider() {
    /**
     * Matched in onReceive. The pending intents built in openAppPendingIntent and
     * refreshButtonPendingIntent target this receiver with these actions, so widget taps come back
     * here as broadcasts.
     */
    private val ACTION_WIDGET_OPEN_APP = "android.appwidget.action.ACTION_WIDGET_OPEN_APP"
    /**
     * The manual refresh path never reads the force_refresh extra, so actionOnInteraction gets its
     * default forceRefresh of false.
     */
    private val ACTION_WIDGET_MANUAL_REFRESH = "android.appwidget.action.ACTION_WIDGET_MANUAL_REFRESH"

    /**
     * Only logs. super.onReceive dispatches the update broadcast here, then onReceive continues
     * into its final else branch, which is where the refresh and render actually happen.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Logger.v("onUpdate")
    }

    /**
     * Like the other lifecycle hooks, this one only logs. Its broadcast still reaches the final
     * else branch of onReceive, so a resize also refreshes every instance while any widget exists.
     */
    override fun onAppWidgetOptionsChanged(
            context: Context?,
            appWidgetManager: AppWidgetManager?,
            appWidgetId: Int,
            newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Logger.v("onAppWidgetOptionsChanged")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Logger.v("onDeleted")
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Logger.v("onEnabled")
    }

    /**
     * The disable broadcast arrives when no instances remain, so onReceive returns at its empty-id
     * check and renders nothing.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Logger.v("onDisabled")
    }

    /**
     * Receives both system widget broadcasts and the widget's own tap intents; super is called
     * first so the lifecycle hooks above run before the branching below.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // Every placed instance of this provider. All of them are rendered with the same content,
        // since the layout is chosen from shared stored state rather than per id.
        val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, DraviriaWidgetReceiver::class.java)
        )

        // Returning here also skips the analytics events, so nothing is recorded while no widget
        // is placed.
        if (appWidgetIds.isEmpty()) {
            Logger.d("ignoring request to update widget, no widgets in use")
            return
        } else {
            if (intent.action == ACTION_WIDGET_OPEN_APP) {
                MonitoringService.recordCustomAnalyticsWidgetEvent(context, "widget_tap")
                val mainIntent = Intent(context, MainActivity::class.java)
                // Needed because the activity is started from a receiver's context rather than
                // from an activity, which Android requires to run in a new task.
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(mainIntent)
            } else if (intent.action == ACTION_WIDGET_MANUAL_REFRESH) {
                MonitoringService.recordCustomAnalyticsWidgetEvent(context, "widget_refresh_tap")
                // Drawn synchronously so the progress bar replaces the refresh button at once; the
                // delayed render in updateAppWidgets later swaps them back.
                renderLoadingView(context)
                actionOnInteraction(context)
            } else {
                MonitoringService.recordCustomAnalyticsWidgetEvent(context, "widget_refresh_triggered")
                renderLoadingView(context)
                // Absent extras give false, which is passed on to WidgetHelper.shouldFetchData to
                // decide whether stored data is reused.
                actionOnInteraction(context, intent.getBooleanExtra("force_refresh", false))
            }
        }
    }

    /**
     * Chooses one of three paths: no access token means signed out, a connected device whose
     * helper says data is due fetches, and everything else renders stored data. Each path stamps
     * the request time that showLastFetchDate later displays.
     */
    private fun actionOnInteraction(context: Context, forceRefresh: Boolean = false) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, DraviriaWidgetReceiver::class.java))
        val storageService = StorageService.getInstance(context)

        //update widget request time
        storageService.setWidgetLastRequestTime(System.currentTimeMillis())

        // Signed out: storage is cleared and the cached view models are explicitly set to null, so
        // buildRemoteView cannot render old account data.
        if (storageService.getIdpAccessToken() == null) {
            storageService.clear()
            storageService.setWidgetViewModels(null)
            MonitoringService.recordCustomAnalyticsWidgetEvent(
                    context, WidgetHelper.widgetType(context)
            )
            SegmentService.screen(context, WidgetHelper.widgetType(context))
            storageService.setWidgetLastRequestTime(System.currentTimeMillis())
            updateAppWidgets(context, appWidgetManager, appWidgetIds)
        } else if (NetworkHelper.isConnected(context) && WidgetHelper.shouldFetchData(context, forceRefresh)) {
            // onNext runs after the map in getAllDetailsAction has stored the new view models, so
            // the render it schedules reads fresh data. onError renders with hasError set, and
            // completion only stamps the time.
            getAllDetailsAction(context).subscribe(
                    {
                        updateAppWidgets(context, appWidgetManager, appWidgetIds)
                    },
                    {
                        storageService.setWidgetLastRequestTime(System.currentTimeMillis())
                        // hasError makes buildRemoteView switch any fetch-based type to
                        // widget_error_state, even if old view models are still stored.
                        updateAppWidgets(context, appWidgetManager, appWidgetIds, true)
                    },
                    {
                        storageService.setWidgetLastRequestTime(System.currentTimeMillis())
                    }
            )

        } else {
            //update widget request time
            storageService.setWidgetLastRequestTime(System.currentTimeMillis())
            // Offline, or WidgetHelper decided a fetch is not due: the widget is redrawn from
            // whatever view models are already stored.
            updateAppWidgets(context, appWidgetManager, appWidgetIds)
        }
    }

    /**
     * Returns an Observable of Unit because the map lambda only causes side effects. Each emitted
     * response is built into a ViewModel, stored, time-stamped and reported. doOnError and
     * doOnComplete only report events and leave the error or completion to reach the subscriber.
     */
    private fun getAllDetailsAction(mContext: Context): Observable<Unit> {
        return MobileApiService(mContext).getAllDetails().map {
            val viewModels = ViewModel.Builder(it).build()
            StorageService.getInstance(mContext).setWidgetViewModels(viewModels)
            StorageService.getInstance(mContext).setWidgetLastRequestTime(System.currentTimeMillis())
            MonitoringService.recordCustomAnalyticsWidgetEvent(
                    mContext, WidgetHelper.widgetType(mContext)
            )
            SegmentService.screen(mContext, WidgetHelper.widgetType(mContext))
        }.doOnError { e ->

            if (e !is ConnectivityLostException)
                // A ConnectivityLostException is not reported as a warning, but it still reaches
                // the subscriber's error handler, so the error layout is rendered anyway.
                MonitoringService.recordCustomWarningEvent(
                        "widget_error",
                        "widget failed to fetch account, ${e.message}"
                )

        }.doOnComplete {
            // Fires once when the stream completes, after all mapped items have been stored.
            MonitoringService.recordCustomAnalyticsWidgetEvent(
                    mContext, "widget_account_received"
            )
        }
    }

    /**
     * Launched on GlobalScope with no dispatcher, so it runs on Dispatchers.Default. The 2000 ms
     * delay keeps the loading view on screen for at least that long before the final state, never
     * in loading mode, is drawn.
     */
    private fun updateAppWidgets(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray,
            hasError: Boolean = false
    ) {
        GlobalScope.launch {
            delay(2000)
            renderRemoteView(context, appWidgetManager, appWidgetIds, false, hasError)
        }
    }

    /**
     * Runs on the caller's thread with hasError false. It still goes through buildRemoteView, so
     * the loading view already uses the layout of the current stored state.
     */
    private fun renderLoadingView(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, DraviriaWidgetReceiver::class.java))
        renderRemoteView(context, appWidgetManager, appWidgetIds, true)
    }

    /**
     * Builds a separate RemoteViews for each widget id. The progress bar and refresh button always
     * get opposite visibilities, driven by isLoading.
     */
    private fun renderRemoteView(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray,
            isLoading: Boolean,
            hasError: Boolean = false
    ) {
        for (appWidgetId in appWidgetIds) {
            // The sign-in layout passed here stays in use only if the widget type matches none of
            // the branches in buildRemoteView.
            val rv: RemoteViews = buildRemoteView(context, R.layout.widget_layout_sign_in, hasError)
            rv.setViewVisibility(R.id.progressBar, if (isLoading) View.VISIBLE else View.GONE)
            rv.setViewVisibility(R.id.refreshButton, if (isLoading) View.GONE else View.VISIBLE)

            // Compared on the layout id, since buildRemoteView may have replaced the default. A
            // roaming layout in loading mode is posted once as a static view, and the animation
            // plays only on the final render.
            if (rv.layoutId == R.layout.widget_layout_roaming && !isLoading) {
                val bitmaps = prepareBitmaps(context)
                executeAnimation(bitmaps, appWidgetManager, appWidgetId, rv)
            } else {
                appWidgetManager.updateAppWidget(appWidgetId, rv)
            }
        }
    }

    /**
     * Shows the stored widget request time. actionOnInteraction stamps that time on every
     * interaction, including ones that did not fetch.
     */
    private fun showLastFetchDate(mContext: Context, rv: RemoteViews) {
        val timeRequest = StorageService.getInstance(mContext).getWidgetLastRequestTime()
        // Formatting and re-parsing keeps the same instant to the second. The result for 15:05 is
        // "3:05PM today", lowercased to "3:05pm today"; a fetch on an earlier day shows its date
        // instead of " today", as in "3:05pm 17 dec".
        val sdf = SimpleDateFormat("dd-MM-yyyy h:mm:ss a")
        val currentDate = sdf.format(Date(timeRequest))
        val dateParse = SimpleDateFormat("dd-MM-yyyy h:mm:ss a").parse(currentDate)
        // DateHelper.remainingDays decides the suffix. Any value other than 0 falls back to the
        // day and month pattern, whose leading space separates it from the time.
        val day = if (DateHelper.remainingDays(dateParse) == 0) " today" else SimpleDateFormat(" d MMM").format(dateParse)
        // Lowercasing with Locale.ROOT gives the same result on any device locale, though the
        // AM/PM marker and month names come from the default locale of the unlocalized
        // SimpleDateFormat.
        val timeFormatter = (SimpleDateFormat("h:mma").format(dateParse) + day).lowercase(Locale.ROOT)

        rv.setTextViewText(R.id.last_refresh_time, timeFormatter)
    }

    /**
     * Reads mWidgetItems.first(), which throws NoSuchElementException on an empty list, so callers
     * must have filled the items first.
     */
    private fun setWidgetUnlimitedPlan(
            mContext: Context,
            rv: RemoteViews,
            mViewModel: ViewModel,
            mWidgetItems: MutableList<WidgetItem>
    ): RemoteViews {
        rv.setTextViewText(R.id.widget_data_text, mWidgetItems.first().currentData)
        setWidgetRenewDate(mContext, rv, mViewModel)

        if (mViewModel.isAutoRenewOn) {
            mViewModel.productPlan?.price?.let {
                // The price is in cents and is rounded down to 0 decimals. In the string below,
                // the first $ is a literal dollar sign and $autoRecharge is the Kotlin template,
                // giving " for $" followed by the amount.
                val autoRecharge =
                        NumberHelper.formatNumberRoundDown(NumberHelper.centsToDollars(it.toDouble()), 0)
                rv.setTextViewText(
                        R.id.credit_recharge_amt_display,
                        " for $$autoRecharge"
                )
            }
            // Made visible whenever auto-renew is on, even when the plan or price is null and no
            // amount text was set above.
            rv.setViewVisibility(R.id.credit_recharge_amt_display, View.VISIBLE)
        }
        return rv
    }

    /**
     * The unit comes only from the first item's isTB flag, picking the TB or the GB label string.
     */
    private fun setDataUnit(mContext: Context, rv: RemoteViews, mWidgetItems: MutableList<WidgetItem>) {
        val dataUnit: String = if (mWidgetItems.first().isTB) {
            mContext.resources.getString(R.string.tb_label)
        } else {
            mContext.resources.getString(R.string.gb_label)
        }
        rv.setTextViewText(R.id.widget_data_unit, dataUnit)
    }

    /**
     * Unlike setDataUnit, this only returns the roaming label; the caller passes it as the unit
     * argument of the roaming data string.
     */
    private fun setRoamingDataUnit(mContext: Context, mWidgetItems: MutableList<WidgetItem>): String {
        return if (mWidgetItems.first().isRoamingTB) {
            mContext.resources.getString(R.string.tb_label)
        } else {
            mContext.resources.getString(R.string.gb_label)
        }
    }

    /**
     * Sets only credit_text_display, to the view model's displayDigitSummary; the same RemoteViews
     * is returned for chaining.
     */
    private fun setWidgetRenewDate(mContext: Context, rv: RemoteViews, mViewModel: ViewModel): RemoteViews {
        rv.setTextViewText(R.id.credit_text_display, mViewModel.displayDigitSummary(mContext))

        return rv
    }

    //Some services needs to build data and update widget
    private fun buildRemoteView(
            mContext: Context,
            defaultRemoteView: Int,
            hasError: Boolean = false
    ): RemoteViews {
        // Starts as the default layout. The when below replaces it with a new RemoteViews for the
        // chosen state, and the colour, icon and click settings after the when apply to whichever
        // layout won.
        var rv: RemoteViews

        // Filled by WidgetHelper.updateWidget; the state branches read its first element.
        val mWidgetItems = mutableListOf<WidgetItem>()

        //tracking type
        var widgetType = WidgetHelper.widgetType(mContext)

        rv = RemoteViews(mContext.packageName, defaultRemoteView)

        // types that need fetched data
        if (!WidgetHelper.widgetTypeNoFetch(widgetType)) {
            // For types that need fetched data, a missing view model, an empty item list or a
            // caller-reported error all turn the type into widget_error_state.
            val viewModel = WidgetHelper.viewModel(mContext)
            if (viewModel == null) {
                widgetType = "widget_error_state"
            } else {
                WidgetHelper.updateWidget(viewModel, mWidgetItems)
            }
            if (mWidgetItems.size < 1 || hasError)
                widgetType = "widget_error_state"
        }

        // Runs for every type, including ones that need no fetch. The branches below read
        // mViewModel and the items from here, and guard only the view model against null.
        val mViewModel = WidgetHelper.viewModel(mContext)
        WidgetHelper.updateWidget(mViewModel, mWidgetItems)

        // A type with no branch here keeps the default layout and only gets the shared colour and
        // click settings below.
        when (widgetType) {

            "widget_inactive_service" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_inactive)
            }
            "widget_error_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_error)
            }
            "widget_login_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_sign_in)
            }
            "widget_base_talk_and_text_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_talk_and_text_base)
                // RemoteViews can only invoke named view methods, so the background is set by
                // passing "setBackgroundResource" and a drawable id.
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.background_widget_orange_pale)
            }
            "widget_bonus_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_bonus_data)
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.background_widget_bonus)
                if (mViewModel != null) {
                    rv.setTextViewText(R.id.widget_data_text, mWidgetItems.first().currentData)
                    rv.setTextViewText(R.id.credit_text_display, mViewModel.displayDigitBonusSummary(mContext))
                }
                setDataUnit(mContext, rv, mWidgetItems)
                showLastFetchDate(mContext, rv)
            }
            "widget_unlimited_data_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_unlimited_data)
                rv.setInt(
                        R.id.widget_content,
                        "setBackgroundResource",
                        R.drawable.background_widget_unlimited
                )
                if (mViewModel != null) {
                    mViewModel.productPlan?.price?.let {
                        // Two decimals here, where the auto-recharge amount uses 0. With a price
                        // of 3550 cents, centsToDollars gives 35.5 before formatting, and the text
                        // reads as the summary, then " for $" and the formatted amount.
                        val amt =
                                NumberHelper.formatNumberRoundDown(NumberHelper.centsToDollars(it.toDouble()), 2)
                        rv.setTextViewText(
                                R.id.credit_text_display,
                                "${mViewModel.displayDigitSummary(mContext)} for $$amt"
                        )
                    }
                }
                showLastFetchDate(mContext, rv)
            }
            "widget_ayg_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_ayg)
                // This state shows the first item's credit instead of its currentData.
                rv.setTextViewText(R.id.widget_data_text, mWidgetItems.first().credit)
                rv.setInt(
                        R.id.widget_content,
                        "setBackgroundResource",
                        R.drawable.background_widget_noplan
                )
                if (mViewModel != null) {
                    setWidgetRenewDate(mContext, rv, mViewModel)
                }
                //set font size dynamically only lower build
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // On API levels below 26 (O) fixed sizes of 30sp and 10sp are applied; on 26
                    // and later the sizes defined in the layout stay.
                    rv.setTextViewTextSize(R.id.widget_data_text, TypedValue.COMPLEX_UNIT_SP, 30.0F)
                    rv.setTextViewTextSize(R.id.widget_data_currency, TypedValue.COMPLEX_UNIT_SP, 10.0F)
                }
                showLastFetchDate(mContext, rv)
            }

            "widget_unlimited_plan_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_unlimited_plan)
                rv.setInt(
                        R.id.widget_content,
                        "setBackgroundResource",
                        R.drawable.background_widget_positive
                )

                // Compares the view model's colour resource id with R.color.negative. The shared
                // colour block after the when sets widget_data_text, widget_data_unit and
                // heart_sim again.
                if (mViewModel != null && (mViewModel.getBackgroundColor() == R.color.negative)) {
                    rv.setTextColor(R.id.widget_data_text, ContextCompat.getColor(mContext, R.color.dark_red))
                    rv.setTextColor(R.id.widget_data_unit, ContextCompat.getColor(mContext, R.color.dark_red))
                    rv.setImageViewResource(R.id.heart_sim, R.drawable.ic_heart_red)
                }

                if (mViewModel != null) {
                    setWidgetUnlimitedPlan(mContext, rv, mViewModel, mWidgetItems)
                }

                setDataUnit(mContext, rv, mWidgetItems)
                showLastFetchDate(mContext, rv)
            }

            "widget_talk_and_text_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_talk_and_text)
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.background_widget_orange_pale)
                if (mViewModel != null) {
                    setWidgetRenewDate(mContext, rv, mViewModel)
                }
                showLastFetchDate(mContext, rv)
            }

            "widget_roaming_state" -> {
                rv = RemoteViews(mContext.packageName, R.layout.widget_layout_roaming)
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.background_widget_roaming)

                if (mViewModel != null) {
                    // Each roaming line fills a string resource placeholder from the first item.
                    // The data line takes two arguments, the amount and the TB or GB label from
                    // setRoamingDataUnit.
                    rv.setTextViewText(
                            R.id.roaming_call_remaining_txt,
                            mContext.getString(R.string.widget_roaming_call_placeholder, mWidgetItems.first().roamingTalk)
                    )
                    rv.setTextViewText(
                            R.id.roaming_text_remaining_txt,
                            mContext.getString(R.string.widget_roaming_text_placeholder, mWidgetItems.first().roamingText)
                    )
                    rv.setTextViewText(
                            R.id.roaming_data_remaining_txt,
                            mContext.getString(R.string.widget_roaming_data_placeholder, mWidgetItems.first().roamingData, setRoamingDataUnit(mContext, mWidgetItems))
                    )
                    rv.setTextViewText(
                            R.id.roaming_days_left,
                            mContext.getString(R.string.widget_roaming_expires_placeholder, mWidgetItems.first().roamingExpiryDays)
                    )
                }
                showLastFetchDate(mContext, rv)
            }
        }

        // Called three times with the same arguments, here and for the two visibilities at the
        // end. The pale palette replaces the background and the text and icon colours when it
        // returns true.
        if (WidgetHelper.showCannotConnect(mContext, widgetType)) {
            rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.background_widget_white)
            rv.setTextColor(R.id.widget_data_text, ContextCompat.getColor(mContext, R.color.nbn_text))
            rv.setTextColor(R.id.widget_data_currency, ContextCompat.getColor(mContext, R.color.nbn_text))
            rv.setTextColor(R.id.widget_data_unit, ContextCompat.getColor(mContext, R.color.nbn_text))
            rv.setTextColor(R.id.usage_est_text, ContextCompat.getColor(mContext, R.color.nbn_text))
            rv.setTextColor(R.id.credit_text_display, ContextCompat.getColor(mContext, R.color.nbn_text))
            rv.setTextColor(R.id.credit_recharge_amt_display, ContextCompat.getColor(mContext, R.color.nbn_text))
            rv.setTextColor(R.id.last_refresh_time, ContextCompat.getColor(mContext, R.color.nbn_text))
            rv.setImageViewResource(R.id.widget_logo, R.drawable.ic_app_icon_pale_purple)
            rv.setImageViewResource(R.id.heart, R.drawable.ic_heart_pale_purple)
            rv.setImageViewResource(R.id.heart_sim, R.drawable.ic_heart_sim_pale_purple)
            rv.setImageViewResource(R.id.gift, R.drawable.ic_gift_pale_purple)
        } else {
            // The normal palette. Views missing from the chosen layout are still named here, so
            // every layout must be able to accept these calls.
            rv.setTextColor(R.id.widget_data_text, ContextCompat.getColor(mContext, R.color.purple_widget))
            rv.setTextColor(R.id.widget_data_currency, ContextCompat.getColor(mContext, R.color.purple_widget))
            rv.setTextColor(R.id.widget_data_unit, ContextCompat.getColor(mContext, R.color.purple_widget))
            rv.setTextColor(R.id.usage_est_text, ContextCompat.getColor(mContext, R.color.neutral10))
            rv.setTextColor(R.id.credit_text_display, ContextCompat.getColor(mContext, R.color.neutral10))
            rv.setTextColor(R.id.credit_recharge_amt_display, ContextCompat.getColor(mContext, R.color.neutral10))
            rv.setTextColor(R.id.last_refresh_time, ContextCompat.getColor(mContext, R.color.neutral10))
            rv.setImageViewResource(R.id.widget_logo, R.drawable.ic_app_icon)
            rv.setImageViewResource(R.id.heart, R.drawable.ic_heart)
            rv.setImageViewResource(R.id.heart_sim, R.drawable.ic_heart_sim)
            rv.setImageViewResource(R.id.gift, R.drawable.ic_gift)
        }

        // inactive, error and sign-in states use white icons on an orange background
        if (widgetType == "widget_inactive_service"
                || widgetType == "widget_error_state"
                || widgetType == "widget_login_state") {
            // Placed after the colour block so that, for these three states, it overrides the
            // logo, the heart_sim icon and any background set above.
            rv.setImageViewResource(R.id.heart_sim, R.drawable.ic_heart_sim_white)
            rv.setImageViewResource(R.id.widget_logo, R.drawable.ic_app_icon_white)
            rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.background_widget_orange)
        }

        // Every state opens the app on tap. The error and inactive states get no refresh intent,
        // so their refresh button keeps whatever click behaviour its layout defines.
        openAppPendingIntent(mContext, rv)
        if (widgetType != "widget_error_state" &&
                widgetType != "widget_inactive_service")
            refreshButtonPendingIntent(mContext, rv)

        // The icon layout and the cannot-connect layout always get opposite visibilities, from the
        // same showCannotConnect result.
        rv.setViewVisibility(
                R.id.widget_icon_layout,
                if (WidgetHelper.showCannotConnect(mContext, widgetType)) View.GONE else View.VISIBLE
        )
        rv.setViewVisibility(
                R.id.widget_cannot_connect_layout,
                if (WidgetHelper.showCannotConnect(mContext, widgetType)) View.VISIBLE else View.GONE
        )
        return rv
    }

    /**
     * Called from renderRemoteView, which already ran after the 2000 ms delay in updateAppWidgets.
     * The first frame therefore appears about 4000 ms after the request, and the list is read only
     * after this coroutine's own delay.
     */
    private fun executeAnimation(
            bitmaps: ArrayList<Bitmap>,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            rv: RemoteViews
    ) {
        GlobalScope.launch {
            delay(2000)
            for ((i, b) in bitmaps.withIndex()) {
                // The refresh button is enabled only on the last frame, so it stays disabled while
                // frames play. For 20 frames that is about 2 s after the initial 2 s delay.
                // Each frame is a copy of the state's views with this frame's image, sent 100 ms
                // apart, so an update carries one frame and not all before it.
                val frame = rv.clone()
                // setBoolean invokes the view's setEnabled with true only when i equals the last
                // index.
                frame.setBoolean(R.id.refreshButton, "setEnabled", i == bitmaps.size - 1)
                frame.setImageViewBitmap(R.id.widget_image, b)
                // Each update sends the full cloned view set, so every frame replaces the whole
                // widget content for this id.
                appWidgetManager.updateAppWidget(appWidgetId, frame)
                delay(100)
            }
        }
    }

    /**
     * Both pending intents use request code 0. They stay distinct because their intents differ in
     * action, which PendingIntent matching compares.
     */
    private fun openAppPendingIntent(context: Context, rv: RemoteViews) {
        val configIntent = Intent(context, DraviriaWidgetReceiver::class.java)
        configIntent.action = ACTION_WIDGET_OPEN_APP
        val pOpenApp: PendingIntent = PendingIntent.getBroadcast(
                context, 0, configIntent,
                CommonHelper().flag()
        )
        // Attached to the root content view, so a tap anywhere outside views with their own
        // handlers opens the app.
        rv.setOnClickPendingIntent(R.id.widget_content, pOpenApp)
    }

    private fun refreshButtonPendingIntent(context: Context, rv: RemoteViews) {
        val configIntent = Intent(context, DraviriaWidgetReceiver::class.java)
        configIntent.action = ACTION_WIDGET_MANUAL_REFRESH
        val pOpenAppRefresh = PendingIntent.getBroadcast(
                context, 0, configIntent,
                CommonHelper().flag()
        )
        // Returns through onReceive as ACTION_WIDGET_MANUAL_REFRESH, which draws the loading view
        // before actionOnInteraction.
        rv.setOnClickPendingIntent(R.id.refreshButton, pOpenAppRefresh)
    }

    /**
     * Starts a Glide load of R.raw.globe_pin and returns the list at once. Frames are appended
     * only when Glide calls onResourceReady, so the contents depend on when the callback runs
     * relative to its reader.
     */
    private fun prepareBitmaps(mContext: Context): ArrayList<Bitmap> {
        var bitmaps = ArrayList<Bitmap>()
        Glide.with(mContext).asGif().load(R.raw.globe_pin).into(object : SimpleTarget<GifDrawable>() {
            override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {

                try {

                    // Reflection into the GIF drawable's internal frame loader and decoder
                    val gifState = resource.constantState!!
                    // Reads Glide's private frameLoader and gifDecoder fields by name through
                    // reflection. If either name is missing, the exception is caught and the list
                    // keeps no frames.
                    val gifStateField =
                            gifState::class.java.getDeclaredField("frameLoader")
                    gifStateField.isAccessible = true
                    val gifFrameLoader = gifStateField.get(gifState)
                    val field =
                            gifFrameLoader::class.java.getDeclaredField("gifDecoder")
                    field.isAccessible = true
                    val gifDecoder = field.get(gifFrameLoader) as StandardGifDecoder

                    // Add a bitmap to the list for every GIF frame.
                    for (i in 0 until gifDecoder.frameCount) {
                        // advance moves the decoder to the next frame before nextFrame decodes it,
                        // so frameCount iterations give one bitmap per GIF frame.
                        gifDecoder.advance()
                        val gifFrame = gifDecoder.nextFrame
                        // A null frame throws here. The catch below then stops the loop, and the
                        // frames added before it remain in the list.
                        bitmaps.add(gifFrame!!)
                    }

                } catch (e: Exception) {
                    // Failures are only printed, so the widget renders without animation frames
                    // rather than crashing the receiver.
                    e.printStackTrace()
                }
            }
        })

        return bitmaps
    }

}
