/*
 * Composable content for a navigation destination that, when invoked with a back-stack entry,
 * renders the scanner screen using the stored padding.
 */
package sw.programme.intelliworker.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class NavigationGraphScannerContent(
    private val paddingValues: PaddingValues
) {
    @Composable
    operator fun invoke(
        entry: NavBackStackEntry
    ) {
        ScannerActivityScreen(paddingValues)
    }
}
