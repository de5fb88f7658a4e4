/*
 * Wraps a continuation so that every resume goes through a dispatcher. If isDispatchNeeded holds
 * for the continuation's context, the value or exception is wrapped in a DispatchedTask and
 * dispatched. Otherwise it resumes directly on the calling thread.
 */
package app.coroutines

import kotlin.coroutines.experimental.Continuation

internal class DispatchedContinuation<in T>(
        @JvmField val dispatcher: CoroutineDispatcher,
        @JvmField val continuation: Continuation<T>
) : Continuation<T> by continuation {
    override fun resume(value: T) {
        val context = continuation.context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, DispatchedTask(continuation, value, false, false))
        } else {
            // The thread context is swapped only around the inline resume, and the finally block
            // restores it even when resume throws.
            val oldValue = updateThreadContext(this.context)
            try {
                continuation.resume(value)
            } finally {
                restoreThreadContext(oldValue)
            }
        }
    }

    override fun resumeWithException(exception: Throwable) {
        val context = continuation.context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, DispatchedTask(continuation, exception, true, false))
        } else {
            val oldValue = updateThreadContext(this.context)
            try {
                continuation.resumeWithException(exception)
            } finally {
                restoreThreadContext(oldValue)
            }
        }
    }

    override fun toString(): String = "DispatchedContinuation[$dispatcher, ${continuation.toDebugString()}]"
}
