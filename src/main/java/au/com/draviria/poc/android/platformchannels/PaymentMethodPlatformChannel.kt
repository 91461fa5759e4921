/*
 * Opens the Stripe add-payment-method screen when Flutter calls displayPaymentScreen on the
 * payment_method channel, and reports the outcome back on the same channel. register must run
 * first, because it creates the channel that send and cancel later use through a non-null
 * assertion. The hosting activity receives the screen's result and must pass its intent to
 * handleResult. A success becomes a JSON map sent as sendCardInformation, and a user cancel
 * becomes a cancel call.
 */
package au.com.draviria.poc.android.platformchannels

import android.app.Activity
import android.content.Context
import android.content.Intent

import au.com.draviria.poc.android.helpers.ConfigHelper

import com.stripe.android.PaymentConfiguration
import com.stripe.android.model.PaymentMethod
import com.stripe.android.view.AddPaymentMethodActivityStarter
import com.stripe.android.view.AddPaymentMethodActivityStarter.Args
import com.stripe.android.view.AddPaymentMethodActivityStarter.Result
import com.stripe.android.view.BillingAddressFields

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Class implementation for the platform channel that deals with the payment screen.
 */
class PaymentMethodPlatformChannel {

    /**
     * Null until register runs; it is kept so that results arriving later through handleResult can
     * be pushed to Flutter.
     */
    private var platformChannel: MethodChannel? = null
    private val methodChannel = "au.com.draviria/payment_method"
    private val displayPaymentScreen = "displayPaymentScreen"
    private val sendCardInformation = "sendCardInformation"
    private val cancel = "cancel"

    /**
     * Register that specific platform channel on the Flutter engine.
     *
     * @param context the context that could be used to build assets (colours, labels)
     * @param flutterEngine the Flutter engine to register the platform channel with
     */
    fun register(context: Context, flutterEngine: FlutterEngine) {
        setupMethodChannel(context, flutterEngine)
    }

    // Setup method channel
    private fun setupMethodChannel(
        context: Context,
        flutterEngine: FlutterEngine
    ) {
        platformChannel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, methodChannel)
                .also {
                    // The outcome of displayPaymentScreen reaches Flutter later, as a separate
                    // sendCardInformation or cancel invocation on this channel.
                    it.setMethodCallHandler { methodCall, result ->
                        if (methodCall.method == displayPaymentScreen) {
                            displayPaymentScreen(context)
                        } else {
                            result.notImplemented()
                        }
                    }
                }
    }

    private fun displayPaymentScreen(context: Context) {
        // Stripe is configured with the key from ConfigHelper before each launch, since the
        // starter's screen needs PaymentConfiguration to be initialised.
        PaymentConfiguration.init(context, ConfigHelper.getStripeApiKey(context))

        val params = Args.Builder()
            .setBillingAddressFields(BillingAddressFields.None)
            .setShouldAttachToCustomer(false)
            .build()

        // The context must be an Activity or the cast throws; the screen's result is delivered
        // back to that activity.
        AddPaymentMethodActivityStarter(context as Activity).startForResult(params)
    }

    /**
     * Handle the activity callback to this class Android activity.
     *
     * @param data the data provided to the requested activity.
     */
    fun handleResult(data: Intent) {
        when (val result = Result.fromIntent(data)) {
            is Result.Success -> {
                handleSuccess(result.paymentMethod)
            }
            is Result.Canceled -> {
                // Operation was canceled by the user.
                cancel()
            }
            else -> {
                // Any other outcome is not reported
            }
        }
    }

    private fun handleSuccess(paymentMethod: PaymentMethod) {
        // Only non-null fields are added, so missing data shows up as an absent key rather than a
        // null value, and every value is a string. For example, a card with expiryMonth 7 and
        // last4 "4242" yields exp_month "7" and last4 "4242".
        val payment = mutableMapOf<String, String>()
        payment["binNumber"] = ""
        payment["payment_provider"] = "stripe-draviria"

        paymentMethod.id?.let {
            payment["payment_method_id"] = it
        }
        paymentMethod.customerId?.let {
            payment["customer_id"] = it
        }
        paymentMethod.type?.let {
            payment["type"] = it.toString()
        }
        paymentMethod.card?.let {
            it.expiryMonth?.let {
                payment["exp_month"] = it.toString()
            }
        }
        paymentMethod.card?.let {
            it.expiryYear?.let {
                payment["exp_year"] = it.toString()
            }
        }
        paymentMethod.card?.let {
            it.last4?.let {
                payment["last4"] = it
            }
        }
        paymentMethod.card?.let {
            it.brand?.let {
                payment["brand"] = it.toString()
            }
        }

        val jsonString = JSONObject(payment).toString()
        send(jsonString)
    }

    /**
     * Switches to the main thread because Flutter channel calls must run there; it throws if
     * register has not run.
     */
    private fun send(card: String) {
        GlobalScope.launch(Dispatchers.Main) {
            platformChannel!!.invokeMethod(sendCardInformation, card)
        }
    }

    private fun cancel() {
        // Main.immediate runs straight away when already on the main thread, instead of queueing
        // the way send does.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            platformChannel!!.invokeMethod(cancel, null)
        }
    }
}
