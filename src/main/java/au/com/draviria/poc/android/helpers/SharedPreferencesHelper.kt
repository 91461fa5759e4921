/*
 * Adds extension functions that copy, write and clear SharedPreferences. Each write opens its own
 * editor and applies it asynchronously with apply().
 */
package au.com.draviria.poc.android.helpers

import android.content.SharedPreferences

fun SharedPreferences.copyTo(dest: SharedPreferences) {
    // Each entry goes through set, so every key is applied separately and entries of unsupported
    // types are skipped.
    all.forEach {
        dest.set(it.key, it.value)
    }
}

fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
    val editor = edit()
    operation(editor)
    editor.apply()
}

fun SharedPreferences.set(key: String, value: Any?) {
    // A null value matches `String?` and is written with putString. Doubles and other types fall
    // through and are silently ignored.
    when (value) {
        is String? -> edit { it.putString(key, value) }
        is Int -> edit { it.putInt(key, value) }
        is Boolean -> edit { it.putBoolean(key, value) }
        is Float -> edit { it.putFloat(key, value) }
        is Long -> edit { it.putLong(key, value) }
        is Set<*> -> edit { it.putStringSet(key, value as MutableSet<String>) }
        else -> {
        }
    }
}

fun SharedPreferences.clear() {
    val editor = edit()
    editor.clear()
    editor.apply()
}
