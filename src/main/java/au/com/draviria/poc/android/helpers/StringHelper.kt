package au.com.draviria.poc.android.helpers

object StringHelper {
    fun toStringBuffer(any: Any?): StringBuffer {
        // Throws when any is null or not a String.
        val stringBuffer = StringBuffer(any as String)

        return stringBuffer
    }
}
