/*
 * Converts the map of view models to and from JSON with Gson, going through the New Relic Gson
 * instrumentation. Dates are written as "yyyy-MM-dd". Reading falls back to a full-style date
 * format when the first parse throws JsonSyntaxException.
 */
package au.com.draviria.poc.android.services

import au.com.draviria.poc.android.viewModels.ViewModel

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.GsonInstrumentation

class JsonService() {

  fun serializeViewModel(viewModels: LinkedHashMap<String, ViewModel>?): String? {
    // A null or empty map gives null rather than "{}".
    return if(viewModels != null && viewModels.isNotEmpty()){
      return GsonInstrumentation.toJson(getGson(), viewModels)
    }else{
      null
    }
  }

  fun deserializeViewModel(serializedViewModel: String?): LinkedHashMap<String, ViewModel>? {
    return if(serializedViewModel == null) {
      null
    } else {
      try {
        return GsonInstrumentation.fromJson(getGson(), serializedViewModel, object : TypeToken<LinkedHashMap<String, ViewModel>>() {}.type)
      } catch (e: Exception) {
        // The syntax failure is reported to New Relic with the raw string before the retry. An
        // error in the retry is not caught and reaches the caller, as do exceptions of any other
        // type.
        when (e) {
          is JsonSyntaxException -> {
            NewRelic.recordHandledException(e, mapOf("serializedViewModel" to serializedViewModel))

            return GsonInstrumentation.fromJson(getGsonFull(), serializedViewModel, object : TypeToken<LinkedHashMap<String, ViewModel>>() {}.type)
          }
          else -> throw e
        }
      }
    }
  }

  private fun getGson(): Gson {
    return GsonBuilder()
      .setDateFormat("yyyy-MM-dd")  // we are using date for view model, hence remove time
      .create()
  }

  /**
   * A format of 0 is java.text.DateFormat.FULL.
   */
  private fun getGsonFull(): Gson {
    return GsonBuilder()
      .setDateFormat(0)  // full date style, used as fallback
      .create()
  }
}
