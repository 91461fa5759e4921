/*
 * Builds the single row of a home-screen app widget collection as RemoteViews. On each getViewAt
 * call, it waits briefly, reads a widget type string from WidgetHelper, and renderRemoteView maps
 * that string to a layout, fills in text from a view model and mWidgetItems, and restyles the row
 * when the "cannot connect" check holds. enableWidgetInteraction then attaches click fill-in
 * intents and swaps the spinner for the refresh button. onDataSetChanged only logs, so every fetch
 * happens inside getViewAt.
 */
package au.com.draviria.poc.android.services

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.core.content.ContextCompat

import au.com.draviria.poc.android.R
import au.com.draviria.poc.android.helpers.DateHelper
import au.com.draviria.poc.android.helpers.Logger
import au.com.draviria.poc.android.helpers.NumberHelper
import au.com.draviria.poc.android.helpers.WidgetHelper
import au.com.draviria.poc.android.models.WidgetItem
import au.com.draviria.poc.android.viewModels.ViewModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class WidgetRemoteViewsFactory(private val mContext: Context) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Passed to WidgetHelper.updateWidget on each fetching render, then checked for size and read
     * with first(). Only onDestroy clears it, so items remain between renders.
     */
    private val mWidgetItems: MutableList<WidgetItem> = ArrayList()
    private var mWidgetErrorState = false

    override fun onCreate() {
        Logger.v("onCreate")
        MonitoringService.recordCustomAnalyticsWidgetEvent(mContext, "widget_starting")
    }

    /**
     * Nothing is reloaded here, because renderRemoteView gathers data every time getViewAt runs.
     */
    override fun onDataSetChanged() {
        Logger.v("onDataSetChanged")
    }

    override fun onDestroy() {
        Logger.v("onDestroy")
        MonitoringService.recordCustomAnalyticsWidgetEvent(mContext, "widget_removed")
        mWidgetItems.clear()
    }

    /**
     * There is always exactly one row, so getViewAt only logs its position.
     */
    override fun getCount(): Int {
        return 1
    }

    override fun getViewAt(position: Int): RemoteViews {
        Logger.v("getViewAt $position")

        // Blocks the calling thread for 500 ms on every render. An interruption is recorded as a
        // warning and rendering continues.
        try {
            // Short delay before rendering the widget
            Thread.sleep(500)

        } catch (e: InterruptedException) {
            MonitoringService.recordCustomWarningEvent("widget_error", "failed to update widget, ${e.message}")
        }

        val widgetType = WidgetHelper.widgetType(mContext)
        // The sign-in layout is only a fallback. It is kept only when the type string matches no
        // branch in renderRemoteView.
        val views = renderRemoteView(R.layout.widget_item_sign_in, widgetType)
        // enableWidgetInteraction runs afterwards and hides progressBar1 and shows refreshButton,
        // so these two settings do not reach the final view.
        views.setViewVisibility(R.id.progressBar1, View.VISIBLE)
        views.setViewVisibility(R.id.refreshButton, View.GONE)
        views.setViewVisibility(R.id.widget_icon_layout, View.VISIBLE)
        views.setViewVisibility(R.id.widget_cannot_connect_layout, View.GONE)

        enableWidgetInteraction(views, widgetType)

        return views
    }

    /**
     * Placeholder with a spinner and no refresh button. enableWidgetInteraction is not called
     * here, so it has no click intents.
     */
    override fun getLoadingView(): RemoteViews {
        val views = renderRemoteView(R.layout.widget_item_loading, WidgetHelper.widgetType(mContext))
        views.setViewVisibility(R.id.widget_icon_layout, View.VISIBLE)
        views.setViewVisibility(R.id.widget_cannot_connect_layout, View.GONE)
        views.setViewVisibility(R.id.progressBar1, View.VISIBLE)
        views.setViewVisibility(R.id.refreshButton, View.GONE)
        return views
    }

    override fun getViewTypeCount(): Int {
        return 6
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Ids equal positions, so the single row's id is always 0.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    private fun renderRemoteView(defaultRemoteView: Int, widgetType: String): RemoteViews {
        // Local copy that can be overridden to the error state. getViewAt still passes the
        // original string to enableWidgetInteraction, so the two "cannot connect" checks can see
        // different types.
        var mWidgetType = widgetType
        Logger.d("renderRemoteView $widgetType")
        var views = RemoteViews(mContext.packageName, defaultRemoteView)

        val mViewModel: ViewModel?
        if (!WidgetHelper.widgetTypeNoFetch(widgetType)) {
            mViewModel = WidgetHelper.viewModel(mContext)
            // A null view model forces the error layout, but updateWidget is still called with
            // null.
            if (mViewModel == null) mWidgetType = "widget_error_state"

            WidgetHelper.updateWidget(mViewModel, mWidgetItems)
            // On the fetch path, an empty item list sends rendering to the error layout, so the
            // branches that call mWidgetItems.first() then see a non-empty list.
            if (mWidgetItems.size < 1) {
                mWidgetType = "widget_error_state"
            }
        } else {
            mViewModel = null
        }

        // A string with no matching branch leaves the default layout passed in.
        when (mWidgetType) {

            "widget_inactive_service" -> views =
                RemoteViews(mContext.packageName, R.layout.widget_item_inactive)
            "widget_base_talk_and_text_state" -> views =
                RemoteViews(mContext.packageName, R.layout.widget_item_talk_and_text_base)
            "widget_unlimited_data_state" -> {
                views = RemoteViews(mContext.packageName, R.layout.widget_item_unlimited_data)

                if (mViewModel != null) {
                    // Nothing is set if productPlan or price is null. In the template, a "$" not
                    // followed by a name stays literal, so the text reads "<summary> for
                    // $<amount>", with the amount formatted to 2 decimals.
                    mViewModel.productPlan?.price?.let {
                        views.setTextViewText(
                            R.id.credit_text_display,
                            "${mViewModel.displayDigitSummary(mContext)} for $${NumberHelper.formatNumberRoundDown(
                                NumberHelper.centsToDollars(it), 2
                            )}"
                        )
                    }
                }

                showLastFetchDate(views)
            }
            "widget_error_state" -> {
                mWidgetErrorState = false
                // The error layout gets no fetch date and no view-model text.
                views = RemoteViews(mContext.packageName, R.layout.widget_item_error)
            }

            "widget_unlimited_plan_state" -> {
                views = RemoteViews(mContext.packageName, R.layout.widget_item_unlimited_plan)

                // A negative background colour turns the data text and unit dark red and swaps in
                // a red heart icon.
                if (mViewModel != null && mViewModel.getBackgroundColor() == R.color.negative) {
                    views.setTextColor(R.id.widget_data_text, ContextCompat.getColor(mContext, R.color.dark_red))
                    views.setTextColor(R.id.widget_data_unit, ContextCompat.getColor(mContext, R.color.dark_red))
                    views.setImageViewResource(R.id.heart_sim, R.drawable.ic_heart_red)
                }

                if (mViewModel != null) {
                    setWidgetUnlimitedPlan(views, mViewModel)
                }

                showLastFetchDate(views)
            }

            "widget_talk_and_text_state" -> {
                views = RemoteViews(mContext.packageName, R.layout.widget_item_talk_and_text)
                mViewModel?.let {
                    setWidgetRenewDate(views, it)
                }

                showLastFetchDate(views)
            }

            "widget_ayg_state" -> {
                views = RemoteViews(mContext.packageName, R.layout.widget_item_ayg)
                // Shows the credit of the first item.
                views.setTextViewText(R.id.widget_data_text, mWidgetItems.first().credit)
                mViewModel?.let {
                    setWidgetRenewDate(views, it)
                }

                // Below API 26 (Android O), the text sizes are fixed at 30sp and 10sp. From O
                // upward, the layout's own sizes apply.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    views.setTextViewTextSize(R.id.widget_data_text, TypedValue.COMPLEX_UNIT_SP, 30f)
                    views.setTextViewTextSize(R.id.widget_data_currency, TypedValue.COMPLEX_UNIT_SP, 10f)
                }

                showLastFetchDate(views)
            }

            "widget_bonus_state" -> {
                views = RemoteViews(mContext.packageName, R.layout.widget_item_bonus_data)

                mViewModel?.let {
                    views.setTextViewText(R.id.widget_data_text, mWidgetItems.first().currentData)
                    views.setTextViewText(R.id.credit_text_display, it.displayDigitBonusSummary(mContext))
                }

                showLastFetchDate(views)
            }
        }

        // Uses mWidgetType after any override to the error state, not the caller's original
        // string.
        if (WidgetHelper.showCannotConnect(mContext, mWidgetType)) {
            // RemoteViews calls setBackgroundResource by name on widget_content, passing the
            // drawable id.
            views.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.background_widget_white)

            views.setTextColor(R.id.widget_data_text, ContextCompat.getColor(mContext, R.color.nbn_text))
            views.setTextColor(R.id.widget_data_currency, ContextCompat.getColor(mContext, R.color.nbn_text))
            views.setTextColor(R.id.widget_data_unit, ContextCompat.getColor(mContext, R.color.nbn_text))
            views.setTextColor(R.id.usage_est_text, ContextCompat.getColor(mContext, R.color.nbn_text))
            views.setTextColor(R.id.credit_text_display, ContextCompat.getColor(mContext, R.color.nbn_text))
            views.setTextColor(R.id.credit_recharge_amt_display, ContextCompat.getColor(mContext, R.color.nbn_text))
            views.setTextColor(R.id.last_refresh_time, ContextCompat.getColor(mContext, R.color.nbn_text))

            views.setImageViewResource(R.id.widget_logo, R.drawable.ic_app_icon_pale_purple)
            views.setImageViewResource(R.id.heart, R.drawable.ic_heart_pale_purple)
            views.setImageViewResource(R.id.heart_sim, R.drawable.ic_heart_sim_pale_purple)
            views.setImageViewResource(R.id.gift, R.drawable.ic_gift_pale_purple)
        }

        return views
    }

    private fun enableWidgetInteraction(rv: RemoteViews, widgetType: String) {
        val refreshBundle = Bundle().apply {
            // The extra is keyed by the ACTION_APPWIDGET_UPDATE string, with value 2 for the
            // refresh button and 1 for the content area. The platform merges these fill-in intents
            // into the collection's click template.
            putInt(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 2)
        }
        val refreshFillInIntent = Intent().apply {
            putExtras(refreshBundle)
        }
        rv.setOnClickFillInIntent(R.id.refreshButton, refreshFillInIntent)

        val contentBundle = Bundle().apply {
            putInt(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 1)
        }
        val contentFillInIntent = Intent().apply {
            putExtras(contentBundle)
        }
        rv.setOnClickFillInIntent(R.id.widget_content, contentFillInIntent)

        // Hide Refresh button loader
        rv.setViewVisibility(R.id.progressBar1, View.GONE)
        rv.setViewVisibility(R.id.refreshButton, View.VISIBLE)

        // Check if the widget state should display "cannot connect..."
        if (WidgetHelper.showCannotConnect(mContext, widgetType)) {
            // Swaps the icon area for the "cannot connect" area. Otherwise the visibilities set by
            // the caller stay as they are.
            rv.setViewVisibility(R.id.widget_icon_layout, View.GONE)
            rv.setViewVisibility(R.id.widget_cannot_connect_layout, View.VISIBLE)
        }
    }

    private fun setWidgetUnlimitedPlan(rv: RemoteViews, mViewModel: ViewModel): RemoteViews {
        // first() would throw on an empty list. This relies on renderRemoteView having already
        // sent empty fetch results to the error state.
        rv.setTextViewText(R.id.widget_data_text, mWidgetItems.first().currentData)
        setWidgetRenewDate(rv, mViewModel)

        // The recharge amount appears only when auto-renew is on, rounded down with 0 decimals.
        // Otherwise its visibility is left as the layout defines it.
        if (mViewModel.isAutoRenewOn) {
            mViewModel.productPlan?.price?.let {
                rv.setTextViewText(
                    R.id.credit_recharge_amt_display,
                    " for $${NumberHelper.formatNumberRoundDown(
                        NumberHelper.centsToDollars(it), 0
                    )}"
                )
            }
            rv.setViewVisibility(R.id.credit_recharge_amt_display, View.VISIBLE)
        }

        return rv
    }

    private fun setWidgetRenewDate(rv: RemoteViews, mViewModel: ViewModel): RemoteViews {
        // Despite the method's name, this writes the view model's digit summary into
        // credit_text_display. The layout has no separate date field.
        rv.setTextViewText(R.id.credit_text_display, mViewModel.displayDigitSummary(mContext))

        return rv
    }

    private fun showLastFetchDate(rv: RemoteViews) {
        // A millisecond timestamp passed to Date.
        val lastDate = StorageService.getInstance(mContext).getWidgetLastRequestTime()
        // Formatting to whole seconds and parsing back drops the milliseconds, e.g. 10:05:30.750
        // becomes 10:05:30.
        val currentDate = SimpleDateFormat("dd-MM-yyyy h:mm:ss a").format(Date(lastDate))
        val dateParse: Date = SimpleDateFormat("dd-MM-yyyy h:mm:ss a").parse(currentDate)
        // Produces, for example, "10:05AM today" when remainingDays is 0, or "10:05AM 3 Mar"
        // otherwise. The text is lowercased before display, in the default locale.
        val time = SimpleDateFormat("h:mma").format(dateParse) +
            if (DateHelper.remainingDays(dateParse) == 0) " today" else SimpleDateFormat(" d MMM").format(dateParse)
        rv.setTextViewText(R.id.last_refresh_time, time.lowercase())
    }
}
