/*
 * Builds the contents of the home screen's dropdown menu as a ColumnScope lambda with two items.
 * Test opens the modal bottom sheet on the scan test view, but only when a device is connected.
 * About closes the menu and sets the about-dialog flag. Both items write to state the caller owns,
 * and the sheet's show animation runs in the caller's coroutine scope.
 */
package sw.programme.intelliworker.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sw.programme.intelliworker.viewmodel.BleViewModel
import sw.programme.intelliworker.viewmodel.CurrentModalSheet

internal fun HomeScreenMenuContent(displayMenuState: MutableState<Boolean>,
                                   showAboutDialog: MutableState<Boolean>,
                                   viewModel: BleViewModel,
                                   coroutineScope: CoroutineScope,
                                   context: Context,
                                   connectedState: State<Boolean>,
                                   modalBottomSheetState: ModalBottomSheetState): @Composable ColumnScope.() -> Unit = {
    DropdownMenuItem(
        onClick = {
            if (connectedState.value == true) {
                // This branch runs only while connectedState is true. Otherwise a short toast asks
                // the user to connect a device, and the menu stays open.
                displayMenuState.value = false
                // The sheet content is chosen before the sheet is shown, so it opens on the scan
                // test view.
                viewModel.switchModalSheet(status = CurrentModalSheet.OpenScanTest)
                // show() suspends, so it is launched on the passed scope instead of being called
                // directly in the click handler.
                coroutineScope.launch {
                    modalBottomSheetState.show()
                }

            } else Toast.makeText(context, "Please connect device first, thanks", Toast.LENGTH_SHORT).show()
        }
    ) {
        Text(text = "Test")
    }

    DropdownMenuItem(
        {
            // The menu is closed first, then showAboutDialog is set to true for the caller to
            // react to.
            displayMenuState.value = false
            showAboutDialog.value = true
        }
    ) {
        // Only the last Text carries visible wording, and the Text items before it pad the row
        // ahead of the About label.
        Row(horizontalArrangement = Arrangement.SpaceBetween) {
            Text(
                text = "\uFEFF"
            )
            Text(text = "\uFEFF\t")
            Text(text = "\uFEFF\t")
            Text(text = "\uFEFF\t")
            Text(text = "About")
        }
    }
}
