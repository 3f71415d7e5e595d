/*
 * Starts or resumes coroutines through their interceptor in cancellable mode, running each call
 * inside runSafely so that a failure while intercepting or dispatching is first delivered to the
 * given completion and then rethrown to the caller.
 */
package pay.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Reports the failure to this continuation and then throws the same exception. The Nothing return
 * type lets the catch in runSafely end without producing a value.
 */
private fun Continuation<*>.resumeWithException(exception: Throwable): Nothing {
    resumeWith(Result.failure(exception))
    throw exception
}

/**
 * 拦截本 continuation 后以可取消方式恢复；失败时将异常报告给 [fatalCompletion] 并重新抛出。
 */
fun Continuation<Unit>.resumeCancellably(fatalCompletion: Continuation<*>) =
    runSafely(fatalCompletion) {
        intercepted().resumeCancellableWith(Result.success(Unit))
    }

/**
 * 以可取消方式启动协程：创建协程后经 [intercepted] 拦截，再以可取消方式恢复。
 */
fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) =
    runSafely(completion) {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }

/**
 * 带接收者 [receiver] 的可取消启动；协程取消时调用 [onCancellation]。
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    runSafely(completion) {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    }

private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    // Only the interceptor lookup and dispatch run inside this try. The coroutine body runs later,
    // so its own exceptions never reach this catch.
    try {
        block()
    } catch (e: Throwable) {
        // Interceptor call or dispatch has failed:
        // report the exception back to the completion, then rethrow it
        completion.resumeWithException(e)
    }
}
