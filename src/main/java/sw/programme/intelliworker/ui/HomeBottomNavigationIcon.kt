/*
 * Builds the composable icon slot for a bottom navigation item: the item's icon resource drawn at
 * 28 dp, with its route as the content description.
 */
package sw.programme.intelliworker.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

internal fun HomeBottomNavigationIcon(
    item: HomeScreen,
): @Composable () -> Unit = {
    Icon(
        painterResource(item.icon),
        contentDescription = item.route,
        modifier = Modifier.size(28.dp),
    )
}
