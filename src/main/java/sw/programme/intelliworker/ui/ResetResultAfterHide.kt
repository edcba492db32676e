/*
 * Suspends until the bottom sheet has finished hiding, then clears the picked URI and sets the
 * enabled flag to false. The state therefore resets only after the sheet is gone.
 */
package sw.programme.intelliworker.ui

import android.net.Uri
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState

internal suspend fun resetResultAfterHide(
    modalBottomSheetState: ModalBottomSheetState,
    result: MutableState<Uri?>,
    enabled: MutableState<Boolean>
) {
    modalBottomSheetState.hide()
    result.value = null
    enabled.value = false
}
