package au.com.draviria.poc.android.helpers

import android.app.PendingIntent
import android.os.Build

class CommonHelper {
    /**
     * PendingIntent flags: from Android 12 a PendingIntent must say whether it is mutable; these
     * are mutable so that the system can add its result extras.
     */
    fun flag(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
}
