/*
 * Builds the 10 sp label slot for a bottom navigation item, coloured blue when the current route
 * equals the item's route and black otherwise.
 */
package sw.programme.intelliworker.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal fun HomeBottomNavigationLabel(
    item: HomeScreen,
    currentRoute: String?,
): @Composable () -> Unit = {
    Text(
        text = item.route,
        color = if (currentRoute == item.route) Color.Blue else Color.Black,
        fontSize = 10.sp,
    )
}
