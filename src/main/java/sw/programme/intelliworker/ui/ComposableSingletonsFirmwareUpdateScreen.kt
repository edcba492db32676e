/*
 * Keeps the firmware update screen's close icon and two row labels as composable lambdas created
 * once with the object and shared by every caller.
 */
package sw.programme.intelliworker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Cached composable lambdas used by the firmware update screen.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsFirmwareUpdateScreen {

	internal var closeIcon =
		composableLambdaInstance(
			991410810,
			false,
			@Composable {
				Icon(
					Icons.Filled.Close,
					"Close"
				)
			}
		) as @Composable () -> Unit

	internal var selectFileLabel: @Composable RowScope.() -> Unit =
		{
				Text(
					"Select File",
					// align, from the RowScope receiver, centers the label vertically. The
					// positional arguments after it are the color Black and the font size 16.sp.
					Modifier.align(Alignment.CenterVertically),
					Color.Black,
					16.sp,
					textAlign = TextAlign.Center
				)
		}

	/**
	 * The RowScope parameter is ignored, so only color and size are set and the enclosing row
	 * decides the position.
	 */
	internal var updateLabel: @Composable RowScope.() -> Unit =
		{
				Text(
					"Update",
					color = Color.White,
					fontSize = 16.sp
				)
		}
}
