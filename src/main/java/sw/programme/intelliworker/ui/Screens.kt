/*
 * Route name constants passed to navigation for top-level destinations.
 */
package sw.programme.intelliworker.ui

object Screens {
    const val Splash = "Splash"
    const val Loading = "Loading"
    const val Home = "Home"
}
