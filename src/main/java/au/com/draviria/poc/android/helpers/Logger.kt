package au.com.draviria.poc.android.helpers

import android.util.Log

/**
 * Writes the app's log lines under one tag.
 */
object Logger {
    private const val TAG = "Draviria"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun v(message: String) {
        Log.v(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
