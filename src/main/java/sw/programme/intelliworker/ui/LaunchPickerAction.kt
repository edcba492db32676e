/*
 * Wraps a picker launch as a no-argument function so it can be passed as a callback. Each call
 * starts a coroutine that launches the activity-result launcher with two MIME types. The result
 * comes back as a nullable Uri.
 */
package sw.programme.intelliworker.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchPickerAction(
    private val coroutineScope: CoroutineScope,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>
) : () -> Unit {
    override fun invoke() {
        launchPicker()
    }

    private fun launchPicker() {
        coroutineScope.launch {
            val mimeTypes = arrayOf("vnd.android.cursor.dir/download", "application/octet-stream")
            launcher.launch(mimeTypes)
        }
    }
}
