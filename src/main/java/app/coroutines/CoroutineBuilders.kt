/*
 * Builds a Deferred by deriving the coroutine context, choosing a lazy or active coroutine from
 * the start mode, attaching any parent Job, then starting the block.
 */
package app.coroutines

import kotlin.coroutines.experimental.CoroutineContext

fun <T> startCoroutine(
        context: CoroutineContext = DefaultDispatcher,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> T
): Deferred<T> {
    val newContext = newCoroutineContext(context)
    val coroutine = if (start.isLazy)
        LazyDeferredCoroutine(newContext, block) else
        DeferredCoroutine<T>(newContext, active = true)
    coroutine.initParentJob(context[Job])
    start(block, coroutine, coroutine)
    return coroutine
}
