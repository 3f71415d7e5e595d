/*
 * Runs coroutine bodies directly on the calling thread until their first suspension, with no
 * dispatch. The four start functions share one pattern: probe creation, start with
 * startCoroutineUninterceptedOrReturn, and resume the completion with the exception if the start
 * throws or with the value if it returns without suspending. The WithContext variants also swap
 * the thread context around the start. The two ScopeCoroutine helpers instead pass the immediate
 * result to makeCompletingOnce, so the scope coroutine's job state decides whether the caller gets
 * a value, a suspension marker or an exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pay.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * 不经拦截器，在当前线程立即执行协程直至首次挂起；执行期间将线程上下文切换为 [completion] 的上下文。
 * 未挂起而直接完成时立即以结果恢复 [completion]，抛出异常时以该异常恢复 [completion]。
 */
fun <T> (suspend () -> T).startCoroutineUndispatchedWithContext(completion: Continuation<T>) {
    // The continuation returned by probeCoroutineCreated, not completion itself, is what gets
    // started and resumed below, since a debug probe may hand back a different object.
    probeCoroutineCreated(completion).let {
        val result: Any? = try {
            val context = completion.context
            // The previous thread context is captured here and restored in the finally, so the
            // thread gets its own context back whether the body returns, throws or suspends.
            val contextOld = updateThreadContext(context, null)
            try {
                this.startCoroutineUninterceptedOrReturn(it)
            } finally {
                restoreThreadContext(context, contextOld)
            }
        } catch (e: Throwable) {
            // Returning right after the failure resume keeps the success branch below from
            // resuming the same continuation a second time.
            it.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means the body will resume the continuation itself later. Only
        // results that arrive immediately are delivered here.
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            it.resumeWith(Result.success(result as T))
        }
    }
}

/**
 * 带接收者 [receiver] 的版本，其余同 [startCoroutineUndispatchedWithContext]。
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiverAndContext(receiver: R, completion: Continuation<T>) {
    probeCoroutineCreated(completion).let {
        val result: Any? = try {
            val context = completion.context
            // The context is swapped and restored exactly as in
            // startCoroutineUndispatchedWithContext. Only the receiver passed to the start
            // differs.
            val contextOld = updateThreadContext(context, null)
            try {
                this.startCoroutineUninterceptedOrReturn(receiver, it)
            } finally {
                restoreThreadContext(context, contextOld)
            }
        } catch (e: Throwable) {
            it.resumeWith(Result.failure(e))
            return
        }
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            it.resumeWith(Result.success(result as T))
        }
    }
}

/**
 * 不经拦截器，在当前线程立即执行协程直至首次挂起，不更新线程上下文。
 * 未挂起而直接完成时立即以结果恢复 [completion]，抛出异常时以该异常恢复 [completion]。
 */
public fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    probeCoroutineCreated(completion).let {
        val result: Any? = try {
            // Unlike the WithContext variants, this body runs under whatever thread context the
            // caller already has.
            this.startCoroutineUninterceptedOrReturn(it)
        } catch (e: Throwable) {
            it.resumeWith(Result.failure(e))
            return
        }
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            it.resumeWith(Result.success(result as T))
        }
    }
}

/**
 * 带接收者 [receiver] 的版本，其余同 [startCoroutineUndispatched]。
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    probeCoroutineCreated(completion).let {
        val result: Any? = try {
            this.startCoroutineUninterceptedOrReturn(receiver, it)
        } catch (e: Throwable) {
            it.resumeWith(Result.failure(e))
            return
        }
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            it.resumeWith(Result.success(result as T))
        }
    }
}

/**
 * 以 [receiver] 为接收者、本协程为 completion，在当前线程执行 [block]。
 * 挂起时返回 [COROUTINE_SUSPENDED]；否则尝试完成本协程并返回结果，以异常完成时抛出该异常。
 */
internal fun <T, R> ScopeCoroutine<T>.runInScopeCoroutine(receiver: R, block: suspend R.() -> T): Any? {
    // An exception from block is wrapped in CompletedExceptionally rather than propagated. It then
    // goes through makeCompletingOnce like an ordinary result, so the job state stays consistent
    // before anything is thrown.
    val result = runCatching { block.startCoroutineUninterceptedOrReturn(receiver, this) }.getOrElse { e ->
        CompletedExceptionally(e)
    }
    // On suspension the scope coroutine is left untouched. Its completion happens later through
    // the normal resume path.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED // do nothing if suspending
    // makeCompletingOnce may return a different outcome than the block produced, for example an
    // earlier cancellation. The returned state, not result, decides what the caller sees.
    return when (val state = makeCompletingOnce(result)) {
        // Children of the scope are still active, so the caller is told to suspend even though
        // block itself finished.
        COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        is CompletedExceptionally -> throw recoverStackTrace(state.cause, uCont)
        else -> state.unboxState()
    }
}

/**
 * 与 [runInScopeCoroutine] 相同，但若完成异常是由本协程触发的 [TimeoutCancellationException]，
 * 则不抛出该异常，而是返回 [block] 的结果（[block] 自身抛出的异常仍会抛出）。
 */
internal fun <T, R> ScopeCoroutine<T>.runInScopeCoroutineWithTimeout(receiver: R, block: suspend R.() -> T): Any? {
    val result = runCatching { block.startCoroutineUninterceptedOrReturn(receiver, this) }.getOrElse { e ->
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED // do nothing if suspending
    return when (val state = makeCompletingOnce(result)) {
        COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        is CompletedExceptionally -> {
            val cause = state.cause
            // The timeout exception is swallowed only when this scope coroutine raised it.
            // Example: if block returned 5 but the state holds this coroutine's
            // TimeoutCancellationException, 5 is returned. If block had thrown an IOException
            // instead, that IOException is thrown rather than the timeout.
            if (cause is TimeoutCancellationException && cause.coroutine === this)
                when (result) {
                    is CompletedExceptionally -> throw recoverStackTrace(result.cause, uCont)
                    else -> result
                }
            else
                throw recoverStackTrace(state.cause, uCont)
        }
        else -> state.unboxState()
    }
}
