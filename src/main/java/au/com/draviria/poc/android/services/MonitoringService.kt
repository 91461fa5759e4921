/*
 * Gives app code one static place to send monitoring calls, with most methods handing their
 * arguments unchanged to a new MonitoringHelper. The constants are the event names callers pass
 * in. The widget constants follow the steps in MobileApiService: auth requested, auth received and
 * account requested. Widget events are also tagged with session and correlation ids and sent to
 * SegmentService, so they reach both the monitoring helper and Segment.
 */
package au.com.draviria.poc.android.services

import android.content.Context
import au.com.draviria.poc.android.helpers.MonitoringHelper
import au.com.draviria.poc.android.models.Correlation
import com.segment.analytics.Properties

object MonitoringService {
    /**
     * Names used as event names or error labels when calling the record methods below.
     */
    const val CONNECTION_ERROR = "connection_error"
    const val ACTIVITY_RESULT_FAILURE = "activity_result_failure"
    const val CAMERA_ACTIVITY_RESULT_FAILURE = "camera_activity_result_failure"
    const val SFMC_ERROR = "sfmc_error"
    const val SFMC_EVENT = "sfmc_event"
    const val EDIT_PAYMENT_ACTIVITY_RESULT_FAILURE = "edit_payment_activity_result_failure"
    const val PARSE_FAILURE = "parse_failure"
    const val KEYSTORE_ERROR = "keystore_error"
    //widget monitoring
    const val WIDGET_STARTING = "widget_starting"
    const val WIDGET_TAP = "widget_tap"
    const val WIDGET_REFRESH_TAP = "widget_refresh_tap"
    const val WIDGET_REFRESH_TRIGGERED = "widget_refresh_triggered"
    const val WIDGET_AUTH_REQUESTED = "widget_auth_requested"
    const val WIDGET_AUTH_RECEIVED = "widget_auth_received"
    const val WIDGET_ACCOUNT_REQUESTED = "widget_account_requested"
    const val WIDGET_ACCOUNT_RECEIVED = "widget_account_received"
    const val WIDGET_REMOVED = "widget_removed"
    const val WIDGET_ERROR = "widget_error"

    /**
     * A null attributes value is passed through as is, so the helper receives no attribute map.
     */
    fun recordCustomAnalyticsEvent(eventName: String, attributes: Map<String, String>? = null) {
        MonitoringHelper().recordCustomAnalyticsEvent(eventName, attributes)
    }

    // Analytics Widget event name + app_session_id + correlation_id
    fun recordCustomAnalyticsWidgetEvent(context: Context, eventName: String) {
        // The session id and correlation id are added to the monitoring event only. Segment
        // receives the same event name with empty Properties.
        val attributes = mutableMapOf<String, String>()
        attributes.put("app_session_id", StorageService.getInstance(context).getSessionId())
        attributes.put("correlation_id", Correlation(context).id)
        MonitoringHelper().recordCustomAnalyticsEvent(eventName, attributes)
        SegmentService.track(context, eventName, Properties())
    }

    fun recordCustomDebugEvent(name: String, description: String) {
        MonitoringHelper().recordCustomDebugEvent(name, description)
    }

    fun recordCustomWarningEvent(name: String, description: String) {
        MonitoringHelper().recordCustomWarningEvent(name, description)
    }

    fun recordCustomErrorEvent(name: String, description: String, detail: String? = null) {
        MonitoringHelper().recordCustomErrorEvent(name, description, detail)
    }

    fun recordHandledException(error: String, stackTrace: String) {
        MonitoringHelper().recordHandledException(error, stackTrace)
    }

    fun recordBreadcrumb(name: String) {
        MonitoringHelper().recordBreadcrumb(name)
    }

    fun startInteraction(name: String) {
        MonitoringHelper().startInteraction(name)
    }

    fun endInteraction(name: String) {
        MonitoringHelper().endInteraction(name)
    }

    /**
     * Both times are in milliseconds and the byte counts are totals. All values are forwarded
     * unchanged to the helper.
     */
    fun noticeHttpTransaction(url: String, httpMethod: String, statusCode: Int, startTimeMs: Long, endTimeMs: Long, bytesSent: Long, bytesReceived: Long) {
        MonitoringHelper().noticeHttpTransaction(url, httpMethod, statusCode, startTimeMs, endTimeMs, bytesSent, bytesReceived)
    }

    fun setUserId(userId: String) {
        MonitoringHelper().setUserId(userId)
    }

    fun setAttribute(key: String, value: String) { MonitoringHelper().setAttribute(key, value) }

    /**
     * Must be called with a Context to start the New Relic agent before the other recording
     * methods can report anything.
     */
    fun initNewRelic(context: Context) {
        MonitoringHelper().initNewRelic(context)
    }
}
