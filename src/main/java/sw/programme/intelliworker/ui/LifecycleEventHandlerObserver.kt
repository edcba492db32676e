/*
 * Passes every lifecycle event to the handler held in a Compose State, reading that state at each
 * event, so a replaced handler takes effect without re-registering.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleEventHandlerObserver(
    private val eventHandler: State<(LifecycleOwner, Lifecycle.Event) -> Unit>
) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) =
        eventHandler.value(owner, event)
}
