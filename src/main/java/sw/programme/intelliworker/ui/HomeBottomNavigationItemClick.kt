/*
 * Click handler for one bottom navigation item that navigates the shared NavController to the
 * item's route. It is used wherever a no-argument Unit callback is expected.
 */
package sw.programme.intelliworker.ui

import androidx.navigation.NavController

internal class HomeBottomNavigationItemClick(
    private val navController: NavController,
    private val item: HomeScreen,
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate(item.route) {
            // Pop up to the start destination of the graph to
            // avoid building up a large stack of destinations
            // on the back stack as users select items
            navController.graph.startDestinationRoute?.let { route ->
                popUpTo(route) {
                    // Popped screens keep their state so restoreState can bring it back; with no
                    // start route in the graph, nothing is popped.
                    saveState = true
                }
            }
            // Avoid multiple copies of the same destination when
            // reselecting the same item
            launchSingleTop = true
            // Restore state when reselecting a previously selected item
            restoreState = true
        }
    }
}
