/*
 * Holds the device screen's fixed pieces of UI as composable lambdas, each built once when the
 * object loads and kept in an internal var so every caller reuses the same instance. Entries typed
 * as RowScope receivers must be called from a RowScope such as a Row. The casts are unchecked,
 * which the Suppress annotation silences.
 */
package sw.programme.intelliworker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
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

// Cached composable lambdas used by the device screen.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsDeviceScreen {

    /**
     * The block takes the scope as a plain parameter, and the cast turns it into a RowScope
     * receiver lambda. with(scope) is needed because align exists only on RowScope. Filling the
     * width after aligning lets TextAlign.Center center the text across the whole row.
     */
    internal var deviceSelectionTitle = composableLambdaInstance(
        key = -1374812030,
        tracked = false,
        block = @Composable { scope: RowScope ->
            Text("Device Selection", with(scope) { Modifier.align(Alignment.CenterVertically) }.fillMaxWidth(), color = Color.Unspecified, fontSize = 16.sp, fontFamily = null, textAlign = TextAlign.Center)
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Same layout as deviceSelectionTitle: centered vertically and filling the row, so the title
     * sits mid-row.
     */
    internal var bleAirBandTitle = composableLambdaInstance(
        key = -681203175,
        tracked = false,
        block = @Composable { scope: RowScope ->
            Text("BLE AirBand", with(scope) { Modifier.align(Alignment.CenterVertically) }.fillMaxWidth(), color = Color.Unspecified, fontSize = 16.sp, fontFamily = null, textAlign = TextAlign.Center)
        }
    ) as @Composable RowScope.() -> Unit

    internal var scanButton = composableLambdaInstance(
        key = -1855662068,
        tracked = false,
        block = @Composable {
            Button(onClick = { }) {
                // align resolves against the RowScope that Button gives its content, so this block
                // needs no scope parameter.
                Text("SCAN", Modifier.align(Alignment.CenterVertically).fillMaxWidth(), color = Color.Unspecified, fontSize = 16.sp, fontFamily = null, textAlign = TextAlign.Center)
            }
        }
    ) as @Composable () -> Unit

    /**
     * Fills the width like the titles but keeps TextAlign.Start, so the text stays at the leading
     * edge.
     */
    internal var connectionLabel = composableLambdaInstance(
        key = -1333786015,
        tracked = false,
        block = @Composable { scope: RowScope ->
            Text("Connection", with(scope) { Modifier.align(Alignment.CenterVertically) }.fillMaxWidth(), color = Color.Unspecified, fontSize = 16.sp, fontFamily = null, textAlign = TextAlign.Start)
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Without fillMaxWidth this label takes only its own width, so TextAlign.Start has no visible
     * effect.
     */
    internal var statusLabel = composableLambdaInstance(
        key = -995498465,
        tracked = false,
        block = @Composable { scope: RowScope ->
            Text("Status", with(scope) { Modifier.align(Alignment.CenterVertically) }, color = Color.Unspecified, fontSize = 16.sp, fontFamily = null, textAlign = TextAlign.Start)
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Empty Modifier and no scope, so it can be placed in any layout.
     */
    internal var connectedToLabel = composableLambdaInstance(
        key = -381616658,
        tracked = false,
        block = @Composable { Text("Connected To: ", Modifier, color = Color.Unspecified, fontSize = 16.sp, fontFamily = null, textAlign = TextAlign.Start) }
    ) as @Composable () -> Unit

    internal var rssdLabel = composableLambdaInstance(
        key = -1096248637,
        tracked = false,
        block = @Composable { Text("RSSD: ", Modifier, color = Color.Unspecified, fontSize = 16.sp, fontFamily = null, textAlign = TextAlign.Start) }
    ) as @Composable () -> Unit

    /**
     * The second argument is the content description read by accessibility services.
     */
    internal var closeIcon = composableLambdaInstance(
        key = 1001492267,
        tracked = false,
        block = @Composable { Icon(Icons.Filled.Close, "Close") }
    ) as @Composable () -> Unit
}
