/*
 * Casts the argument to String; null or other types throw.
 */
package au.com.draviria.poc.android.helpers

object StringHelper {
    fun toStringBuffer(any: Any?): StringBuffer {
        return StringBuffer(any as String)
    }
}
