/*
 * Each call creates a fresh mutable Boolean state that starts as false.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object EnabledStateProvider : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
