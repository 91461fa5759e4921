/*
 * Forwards the app's monitoring calls to the New Relic agent and supplies fixed event types and
 * attribute names. Interaction ids live in a companion map, so one instance can end an interaction
 * that another began, as long as both use the same name. initNewRelic starts the agent with a
 * token from string resources; every other call goes straight to the agent.
 */
package au.com.draviria.poc.android.helpers

import android.content.Context
import au.com.draviria.poc.android.R
import com.newrelic.agent.android.NewRelic

/**
 * Hands monitoring events to the New Relic agent.
 */
class MonitoringHelper {
    companion object {
        private const val EVENT_TYPE = "MobileEvent"

        /** Interaction ids by name, so an interaction can be ended by the name it began with. */
        private val interactions = mutableMapOf<String, String>()
    }

    fun recordCustomAnalyticsEvent(eventName: String, attributes: Map<String, String>?) {
        // A null attribute map is passed on as null; otherwise its entries are copied into the
        // Map<String, Any> that the agent takes.
        NewRelic.recordCustomEvent(EVENT_TYPE, eventName, attributes?.toMap<String, Any>())
    }

    fun recordCustomDebugEvent(name: String, description: String) {
        NewRelic.recordCustomEvent("Debug", name, mapOf("description" to description))
    }

    fun recordCustomWarningEvent(name: String, description: String) {
        NewRelic.recordCustomEvent("Warning", name, mapOf("description" to description))
    }

    fun recordCustomErrorEvent(name: String, description: String, detail: String?) {
        // A null detail is sent as an empty string, so each error event carries both attributes.
        NewRelic.recordCustomEvent("Error", name, mapOf("description" to description, "detail" to (detail ?: "")))
    }

    fun recordHandledException(error: String, stackTrace: String) {
        NewRelic.recordHandledException(Exception(error), mapOf("stackTrace" to stackTrace))
    }

    fun recordBreadcrumb(name: String) {
        NewRelic.recordBreadcrumb(name)
    }

    fun startInteraction(name: String) {
        // Starting a name again replaces its stored id, so only the latest interaction under that
        // name can be ended here.
        interactions[name] = NewRelic.startInteraction(name)
    }

    fun endInteraction(name: String) {
        // remove returns null for an unknown or already ended name, so no id is ended twice.
        interactions.remove(name)?.let { NewRelic.endInteraction(it) }
    }

    fun noticeHttpTransaction(url: String, httpMethod: String, statusCode: Int, startTimeMs: Long, endTimeMs: Long, bytesSent: Long, bytesReceived: Long) {
        NewRelic.noticeHttpTransaction(url, httpMethod, statusCode, startTimeMs, endTimeMs, bytesSent, bytesReceived)
    }

    fun setUserId(userId: String) {
        NewRelic.setUserId(userId)
    }

    fun setAttribute(key: String, value: String) {
        NewRelic.setAttribute(key, value)
    }

    fun initNewRelic(context: Context) {
        NewRelic.withApplicationToken(context.getString(R.string.new_relic_token)).start(context)
    }
}
