package contract

import android.content.Context
import android.content.Intent

/**
 * Contract to interact with [Activity] APIs that use the Activity Result APIs.
 *
 * @param I the type of input needed to launch the call
 * @param O the type of output that will be returned from the call
 */
abstract class ResultContract<I, O> {

    /**
     * Create an [Intent] to be passed to [Activity.startActivityForResult].
     *
     * @param context Context to be used to create the intent
     * @param input The input with which the contract was called.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Convert a result obtained from [Activity.onActivityResult] into a returned value.
     *
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param intent An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Optionally return a synchronous result for a given input.
     *
     * The [SynchronousResult] wrapper helps indicate that a non-null return value of this
     * method is semantically distinct from a null return value.
     *
     * The default implementation returns null.
     */
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    /**
     * Wrapper class to indicate a synchronous result.
     *
     * This helps distinguish between a synchronous null result and no synchronous result.
     */
    class SynchronousResult<T>(val value: T)
}
