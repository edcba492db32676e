/*
 * Holds one shared composable lambda for the home screen, created once with the object.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas used by the home screen.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsHomeScreen {

	/**
	 * Only calls TitleText with no arguments.
	 */
	internal var titleText =
		composableLambdaInstance(
			1912420241,
			false,
			@Composable { TitleText() }
		) as @Composable () -> Unit
}
