/*
 * Lifecycle callback shaped as a (LifecycleOwner, Lifecycle.Event) function, so it can be passed
 * wherever that function type is expected. ON_RESUME takes its own branch, which reads the view
 * model's stored NFC setting again (getIsNFCEnabled), and every other event logs the NFC state
 * under the HomeScreen tag.
 */
package sw.programme.intelliworker.ui

import android.util.Log
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import sw.programme.intelliworker.viewmodel.BleViewModel

// Observer to handle NFC lifecycle
internal class NfcLifecycleHandler(
    private val viewModel: BleViewModel,
    private val isNFCEnabled: State<Boolean>,
) : Function2<LifecycleOwner, Lifecycle.Event, Unit> {
    override fun invoke(
        owner: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.getIsNFCEnabled()
            }

            else -> {
                Log.i("HomeScreen", "OnLifecycleEvent isNFCEnabled: $isNFCEnabled")
            }
        }
    }
}
