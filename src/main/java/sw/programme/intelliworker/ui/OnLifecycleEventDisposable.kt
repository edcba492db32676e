/*
 * Lets a Compose disposable effect hand back an object whose disposal unregisters a lifecycle
 * observer.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Removes the given [observer] from [lifecycle] when disposed.
 */
class OnLifecycleEventDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Only this exact observer instance is removed, and other observers on the lifecycle stay
     * registered.
     */
    override fun dispose() = lifecycle.removeObserver(observer)
}
