/*
 * Merges several LiveData sources into one LiveData that emits a Pair or Triple of their latest
 * values. Each zip function keeps one Ref.ObjectRef slot per source, captured by that source's
 * observer. Every emission updates its slot and calls a notify helper that publishes the tuple.
 * The result tracks its sources only while it has active observers, because MediatorLiveData
 * subscribes to them only then.
 */
package com.oplus.pay.biz.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import kotlin.jvm.internal.Ref

@Suppress("UNCHECKED_CAST")
fun <A, B> ViewModel.zipLiveData(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {
    val result = MediatorLiveData<Pair<A, B>>()

    // The boxes are mutable holders the observer lambdas write into. They persist across
    // emissions, so a new value from one source pairs with the last value of the other.
    val lastA = Ref.ObjectRef<A?>()
    val lastB = Ref.ObjectRef<B?>()

    // Example: a emits 1 (nothing published, b unset), then b emits "x" giving (1, "x"), then a
    // emits 2 giving (2, "x").
    result.addSource(a) { 
        lastA.element = it 
        notifyPairReady(lastA, lastB, result)
    }
    result.addSource(b) { 
        lastB.element = it 
        notifyPairReady(lastA, lastB, result)
    }
    return result
}

// Publishes the pair only once both sources have delivered a non-null value
private fun <A, B> notifyPairReady(lastA: Ref.ObjectRef<A?>, lastB: Ref.ObjectRef<B?>, liveData: MediatorLiveData<Pair<A, B>>) {
    val a = lastA.element
    val b = lastB.element
    if (a != null && b != null) {
        // MediatorLiveData source observers run on the main thread, which setValue requires.
        liveData.value = Pair(a, b)
    }
}

@Suppress("UNCHECKED_CAST")
fun <A, B, C> Fragment.zipLiveData(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>): LiveData<Triple<A, B, C>> {
    val result = MediatorLiveData<Triple<A, B, C>>()

    // Same scheme as the pair version, with a third slot.
    val lastA = Ref.ObjectRef<A?>()
    val lastB = Ref.ObjectRef<B?>()
    val lastC = Ref.ObjectRef<C?>()

    result.addSource(a) { 
        lastA.element = it 
        notifyTripleReady(lastA, lastB, lastC, result)
    }
    result.addSource(b) { 
        lastB.element = it 
        notifyTripleReady(lastA, lastB, lastC, result)
    }
    result.addSource(c) { 
        lastC.element = it 
        notifyTripleReady(lastA, lastB, lastC, result)
    }
    return result
}

// Publishes the triple only once all three sources have delivered a non-null value
private fun <A, B, C> notifyTripleReady(lastA: Ref.ObjectRef<A?>, lastB: Ref.ObjectRef<B?>, lastC: Ref.ObjectRef<C?>, liveData: MediatorLiveData<Triple<A, B, C>>) {
    val a = lastA.element
    val b = lastB.element
    val c = lastC.element
    // If a source later emits null, nothing is published and the last complete triple stays as the
    // value.
    if (a != null && b != null && c != null) {
        liveData.value = Triple(a, b, c)
    }
}
