/*
 * Checks connectivity through the deprecated activeNetworkInfo. It returns false when there is no
 * active network or that network is not connected.
 */
package au.com.draviria.poc.android.helpers

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper {
    /**
     * True when the active network is connected.
     */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
