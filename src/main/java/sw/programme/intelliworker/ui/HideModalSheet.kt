/*
 * Suspends until the modal bottom sheet has hidden, so it must be called from a coroutine.
 */
package sw.programme.intelliworker.ui

import androidx.compose.material.ModalBottomSheetState

internal suspend fun hideModalSheet(modalBottomSheetState: ModalBottomSheetState) {
    modalBottomSheetState.hide()
}
