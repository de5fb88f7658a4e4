/*
 * A job completion handler that disposes the given handle whatever the completion cause is.
 */
package app.coroutines

class DisposeOnCompletion(
        job: Job,
        private val handle: DisposableHandle
) : JobNode(job) {
    override fun invoke(cause: Throwable?) = handle.dispose()
    override fun toString(): String = "DisposeOnCompletion[$handle]"
}
