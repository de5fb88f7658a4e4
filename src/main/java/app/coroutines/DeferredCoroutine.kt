/*
 * Lets an AbstractCoroutine act as a Deferred by routing doAwait to its awaitInternal.
 */
package app.coroutines

import kotlin.coroutines.experimental.CoroutineContext

internal open class DeferredCoroutine<T>(
        parentContext: CoroutineContext,
        active: Boolean
) : AbstractCoroutine<T>(parentContext, active), Deferred<T> {
    override suspend fun doAwait(): T = awaitInternal()
}
