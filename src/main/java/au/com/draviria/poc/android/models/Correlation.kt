/*
 * Builds an id from a prefix, the stored session id, an underscore and a random UUID.
 */
package au.com.draviria.poc.android.models

import android.content.Context

import au.com.draviria.poc.android.services.StorageService

import java.util.UUID

class Correlation(context: Context) {

    private val mContext: Context = context

    /**
     * Each read makes a fresh UUID, so repeated reads differ.
     */
    val id: String
        get() = WIDGET + StorageService.getInstance(mContext).getSessionId() + SEPERATOR + UUID.randomUUID()

    companion object {

        private const val WIDGET = "android_widget_"
        private const val SEPERATOR = "_"
    }
}
