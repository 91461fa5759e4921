package au.com.draviria.poc.android.helpers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper {
    private val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd")

    /**
     * The device's time zone id in lower case, such as "australia/sydney".
     */
    val lowercaseTimezoneId: String
        get() = TimeZone.getDefault().id.lowercase(Locale.ROOT)

    /**
     * Parses an API date, with or without time and offset; null when absent or unreadable.
     */
    fun stringToDate(value: String?): Date? {
        if (value.isNullOrEmpty()) return null
        for (pattern in patterns) {
            try {
                return SimpleDateFormat(pattern, Locale.ROOT).parse(value)
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        return null
    }

    /**
     * Calendar days from today to the date: 0 for today, 1 for tomorrow, negative when past, 0
     * for no date.
     */
    fun remainingDays(date: Date?): Int {
        if (date == null) return 0
        return ((startOfDay(date) - startOfDay(Date())) / (24 * 60 * 60 * 1000L)).toInt()
    }

    private fun startOfDay(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 12)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
