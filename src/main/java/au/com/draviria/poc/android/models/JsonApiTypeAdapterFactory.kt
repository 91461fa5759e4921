package au.com.draviria.poc.android.models

import au.com.draviria.poc.android.helpers.DateHelper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.Date

/**
 * Gson asks this factory for every type; returning null for anything unmatched lets Gson use its
 * usual adapter.
 */
class JsonApiTypeAdapterFactory : TypeAdapterFactory {

    companion object {
        const val JSON_KEY_DATA = "data"
        const val JSON_KEY_ATTRIBUTES = "attributes"
        const val JSON_KEY_TYPE = "type"
        const val JSON_KEY_ID = "id"
    }

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {

        return when {

            // Branches are checked top to bottom, so a JsonApiDto subtype is always taken here.
            // Date matches only by equality, so Date subclasses fall through to null.
            JsonApiDto::class.java.isAssignableFrom(type.rawType) ->
                createAdapterForJsonApiDto(gson, type as TypeToken<JsonApiDto>) as TypeAdapter<T>

            Account.Vertical::class.java.isAssignableFrom(type.rawType) ->
                createAdapterForVertical(gson, type as TypeToken<Account.Vertical>) as TypeAdapter<T>

            Date::class.java == type.rawType ->
                createAdapterForDate(gson, type as TypeToken<Date>) as TypeAdapter<T>

            type.rawType.isArray ->
                createAdapterForArray(gson, type as TypeToken<Array<Any>>) as TypeAdapter<T>

            else -> null
        }
    }

    // type adaptor for converting JSON payload as per the JSONAPI spec
    // JSON payload has data embedded under the "data" and "attributes" node
    // which needs to be deserialised as a flat data structure
    fun <T : JsonApiDto> createAdapterForJsonApiDto(gson: Gson, type: TypeToken<T>): TypeAdapter<T> = object : BaseTypeAdapter<T>(gson , type) {

        // Only objects are flattened; arrays and primitives reach the delegate unchanged.
        override fun read(tree: JsonElement): T {
            if (tree.isJsonObject) {
                return delegate.fromJsonTree(flatten(tree.asJsonObject))
            }
            return delegate.fromJsonTree(tree)
        }

        // flatten the data & attributes nodes
        // {"data":{"id":"1"}}
        // becomes
        // {"id":"1"}
        fun flatten(src: JsonObject): JsonObject {
            // A present "data" or "attributes" value must be an object, or getAsJsonObject throws.
            // Order sets precedence: attributes overwrite data keys, then outer keys overwrite
            // both. {"data":{"id":"1","attributes":{"name":"x"}},"links":{}} becomes
            // {"id":"1","name":"x","links":{}}.
            val flattened = JsonObject()

            // only perform action if either key exists
            if (src.has(JSON_KEY_DATA) || src.has(JSON_KEY_ATTRIBUTES)) {

                // copy data object
                add(flattened, src.getAsJsonObject(JSON_KEY_DATA))
                // copy data.attributes object
                add(flattened, src.getAsJsonObject(JSON_KEY_ATTRIBUTES))

                // i.e. 'links' from outside the data node
                val extras = src.entrySet()
                        .filterNot { it.key == JSON_KEY_DATA || it.key == JSON_KEY_ATTRIBUTES }

                for ((key, value) in extras) {
                    flattened.add(key, value)
                }
            } else {
                return src
            }

            return flattened
        }

        // recursively copy nodes from src into target
        // from the 'attributes' node copy the attributes directly into the target
        // copy the other keys as they are
        private fun add(target: JsonObject, src: JsonObject?) {
            // A null node adds nothing; a nested "attributes" value must be an object and is
            // merged at the top level.
            for ((key, value) in src?.entrySet() ?: return) {
                if (key == JSON_KEY_ATTRIBUTES) {
                    add(target, value.asJsonObject)
                } else {
                    target.add(key, value)
                }
            }
        }
    }

    // type adapter for converting the vertical on boarding response
    fun createAdapterForVertical(gson: Gson, type: TypeToken<Account.Vertical>): TypeAdapter<Account.Vertical> = object : BaseTypeAdapter<Account.Vertical>(gson, type) {

        override fun read(jsonElement: JsonElement): Account.Vertical {
            // Matches enum names ignoring case; any unmatched string, or null, becomes UNKNOWN
            // instead of failing.
            val vertical = if (jsonElement.isJsonNull) null else jsonElement.asString
            return Account.Vertical.values().find { it.toString().equals(vertical, true) } ?: Account.Vertical.UNKNOWN
        }

    }

    // type adapter for converting the date format from the API response into Date object
    fun createAdapterForDate(gson: Gson, type: TypeToken<Date>): TypeAdapter<Date> = object : BaseTypeAdapter<Date>(gson, type) {

        override fun read(element: JsonElement): Date? {
            val dateString = if (element.isJsonNull) return null else element.asString
            // The accepted formats are whatever DateHelper.stringToDate parses.
            return DateHelper.stringToDate(dateString)
        }

    }

    fun createAdapterForArray(gson: Gson, type: TypeToken<Array<Any>>): TypeAdapter<Array<Any>> = object : BaseTypeAdapter<Array<Any>>(gson, type) {
        // under the JSONAPIS format the data is wrapped inside the data node{} as an object 
        // This is the handling for a plural response -> an object with "data" : []
        // This data needs to be place inside the outer array -> [{}]
        override fun read(tree: JsonElement): Array<Any> {
            if (tree.isJsonObject) {
                val jsonObject = tree.asJsonObject
                if (jsonObject.has(JSON_KEY_DATA)) {
                    // Only the list under "data" is bound; sibling keys such as "links" are
                    // dropped.
                    return delegate.fromJson(jsonObject.get(JSON_KEY_DATA).toString())
                }
            }
            return delegate.fromJsonTree(tree)
        }

    }

    // base type adapter to simplify reading the source element data
    inner abstract class BaseTypeAdapter<T>(
            val gson: Gson,
            val type: TypeToken<T>) : TypeAdapter<T>() {

        /**
         * getDelegateAdapter skips this factory, so the delegate never resolves back to this
         * adapter and recurses forever.
         */
        val delegate: TypeAdapter<T> = gson.getDelegateAdapter(this@JsonApiTypeAdapterFactory, type)

        @Suppress("PropertyName", "VariableNaming")
        val elementAdapter: TypeAdapter<JsonElement> = gson.getAdapter(JsonElement::class.java)

        /**
         * Writing does not rebuild the envelope; output is the flat form the delegate produces.
         */
        override fun write(writer: JsonWriter, value: T) {
            val tree = delegate.toJsonTree(value)
            elementAdapter.write(writer, tree)
        }

        /**
         * Reads the whole value into a tree first so subclasses can reshape it before binding.
         */
        final override fun read(reader: JsonReader): T? {
            return read(elementAdapter.read(reader))
        }

        abstract fun read(tree: JsonElement): T?
    }
}
