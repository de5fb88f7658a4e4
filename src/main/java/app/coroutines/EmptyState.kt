/*
 * An incomplete job state with no handler list, reported as Active or New from its constructor
 * flag.
 */
package app.coroutines

import app.coroutines.JobSupport.Incomplete
import app.coroutines.JobSupport.NodeList

private class EmptyState(private val active: Boolean) : Incomplete {
    override val isActive: Boolean get() = active
    override val list: NodeList? get() = null
    override fun toString(): String = "Empty{${if (isActive) "Active" else "New" }}"
}
