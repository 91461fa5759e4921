/*
 * Forwards identify, screen, track and reset calls to the Segment Analytics singleton, logging
 * each call first. initSegment must run first, because it installs the instance that
 * Analytics.with(context) returns in the other methods.
 */
package au.com.draviria.poc.android.services

import android.content.Context
import au.com.draviria.poc.android.helpers.Logger
import com.segment.analytics.Analytics
import com.segment.analytics.Properties

object SegmentService {
    /**
     * This key is the only credential passed to the Analytics builder in initSegment.
     */
    private const val segmentWriteKey : String = "YOUR_SEGMENT_WRITE_KEY"

    fun identify(context: Context, userId: String) {
        Logger.d("identify userId: $userId")
        Analytics.with(context).identify(userId)
    }

    fun reset(context: Context) {
        Logger.d("reset")
        Analytics.with(context).reset()
    }

    fun screen(context: Context, screenName: String) {
        Logger.d("screen screenName: $screenName")
        Analytics.with(context).screen(screenName)
    }

    fun track(context: Context, eventName: String, properties: Properties) {
        Logger.d("track eventName: $eventName")
        Analytics.with(context).track(eventName, properties)
    }

    /*
     * Initializes Segment sdk
     */
    fun initSegment(context: Context) {
        Logger.d("initialising Segment sdk")
        val segmentAnalytics = Analytics.Builder(context, segmentWriteKey)
            // Records application lifecycle events automatically
            .trackApplicationLifecycleEvents()
            .build()

        // After this, every Analytics.with(context) call in this object uses this configured
        // instance.
        Analytics.setSingletonInstance(segmentAnalytics)

    }
}
