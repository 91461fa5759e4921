/*
 * Packs four inbox counts into a map under the fixed keys "all", "read", "unread" and "deleted".
 * The counts pass through unchecked.
 */
package au.com.draviria.poc.android.models

object RemoteNotificationInbox {
    private const val all = "all"
    private const val deleted = "deleted"
    private const val read = "read"
    private const val unread = "unread"

    fun from(allCount: Int,
             readCount: Int,
             unreadCount: Int,
             deletedCount: Int): Map<String, Int> {

        return mapOf(
            all to allCount,
            read to readCount,
            unread to unreadCount,
            deleted to deletedCount
        )
    }
}
