package app.coroutines

/**
 * A handle to an allocated object that can be disposed.
 */
interface DisposableHandle {
    /**
     * Disposes the corresponding object.
     */
    fun dispose()
}
