/*
 * Renders a proximity screen that shows the live signal strength of a connected BLE device and
 * lets the user toggle beeping and flashing on it. ProximityScreen gets a BleViewModel from Koin,
 * observes its RSSI and connection LiveData, and starts RSSI reporting once a connection is
 * reported. Two local flags track whether beep and flash were switched on from this screen. The
 * ON_DESTROY handler uses those flags to switch beep and flash off again, and it also stops RSSI
 * reporting. RSSIStrength turns each RSSI reading into one of eleven bar images.
 */
package sw.programme.intelliworker.ui

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults.buttonColors
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import org.koin.androidx.compose.koinViewModel
import sw.programme.intelliworker.R
import sw.programme.intelliworker.data.InformationManager
import sw.programme.intelliworker.ui.item.CardsItem
import sw.programme.intelliworker.viewmodel.BleViewModel

@Composable
fun ProximityScreen() {
    // koinViewModel resolves the BleViewModel through Koin, and recompositions reuse the same
    // instance rather than creating a new one.
    val mViewModel: BleViewModel = koinViewModel<BleViewModel>()
    // observeAsState yields null until the LiveData emits a value, which is why both readings are
    // nullable and checked before use below.
    val readRssi: Int? by mViewModel.readRssi.observeAsState()
    val isConnected: Boolean? by mViewModel.isConnected.observeAsState()
    val mContext = LocalContext.current
    // Local flags record what this screen last asked the device to do. They are not read back from
    // the device, so they flip on click whether or not the command took effect.
    var isBeeping by remember { mutableStateOf(false) }
    var isFlashing by remember { mutableStateOf(false) }

    // On ON_DESTROY, only what the flags show as active is stopped, so leaving the screen does not
    // leave the device beeping, flashing or streaming RSSI. Other lifecycle events are only
    // logged.
    OnLifecycleEvent { owner, event ->
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                Log.i("ProximityScreen","OnLifecycleEvent ON_DESTROY isBeeping: ${isBeeping}")
                Log.i("ProximityScreen","OnLifecycleEvent ON_DESTROY isFlashing: ${isFlashing}")
                if (isBeeping==true) mViewModel.beep(false)
                if (isFlashing==true) mViewModel.flashing(false)
                if (isConnected==true) mViewModel.requestRSSI(false)
            }
            else ->  {
                Log.i("ProximityScreen","OnLifecycleEvent : ${InformationManager.isNFCEnabled}")
            }
        }
    }

    // Keyed on isConnected, so the effect reruns each time the connection state changes. A null or
    // false value shows the toast, including the null seen before the LiveData first emits. A true
    // value starts RSSI reporting.
    LaunchedEffect(key1 = isConnected) {
        if (isConnected == null || isConnected == false){
            Toast.makeText(mContext, "Please connect device first, thanks", Toast.LENGTH_SHORT).show()
        }else {
            mViewModel.requestRSSI(true)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xFFf8f8f8)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CardsItem("Find My Device") {
            Column(
                modifier = Modifier
                    .padding(start = 15.dp, end = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = "Signal Strength", color = Color(0xFF707070))
                // Without a reading or a live connection, 0 is passed in. Zero lies outside every
                // range in RSSIStrength, so it shows the signal10_0 image.
                if (readRssi ==null || isConnected!=true){
                    RSSIStrength(0)
                }else {
                    // The !! is needed because a delegated property cannot be smart-cast, even
                    // after the null check in the branch above.
                    RSSIStrength(readRssi!!)
                }
                Row(
                    modifier = Modifier.padding(top = 15.dp, bottom = 15.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Far",
                        color = Color(0xFF848484)
                    )
                    // The weighted spacer takes all leftover width in the row, pushing "Near" to
                    // the right edge so the two labels sit at opposite ends.
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = "Near",
                        color = Color(0xFF848484)
                    )
                }
                // The button is red while beeping and blue when idle; the colors are picked on
                // each composition from isBeeping.
                val beepColor = if (isBeeping) buttonColors(backgroundColor = Color(0xFFF85454)) else buttonColors(backgroundColor = Color(0xFF2E55F6))
                // Without a connection, the click only shows a toast and leaves isBeeping
                // unchanged. Otherwise it flips the flag first and then sends the matching on or
                // off command to the view model.
                Button(
                    onClick = {
                        if (isConnected == null || isConnected == false) {
                            Toast.makeText(mContext, "Please connect device first, thanks", Toast.LENGTH_SHORT).show()
                        } else {
                            if (isBeeping) {
                                isBeeping = false
                                mViewModel.beep(false)
                            } else {
                                isBeeping = true
                                mViewModel.beep(true)
                            }
                        }
                    },
                    modifier = Modifier
                        .padding(top = 15.dp, bottom = 15.dp)
                        .align(Alignment.CenterHorizontally)
                        .height(40.dp)
                        .width(320.dp),
                    shape = RoundedCornerShape(30.dp),
                    colors = beepColor
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center) {
                        // The stop icon appears only while beeping, showing that a second press
                        // turns the beep off.
                        if(isBeeping){
                            Icon(
                                imageVector = Icons.Default.Stop,
                                contentDescription = "content description",
                                tint = Color.White,
                            )
                        }

                        Spacer(
                            modifier = Modifier
                                .height(40.dp)
                                .width(10.dp)
                        )
                        Text(text = if(isBeeping) "Beeping" else "Beep", color = Color.White)
                    }
                }
                // Follows the same toggle pattern as the beep button, yellow when idle and red
                // while flashing, but drives flashing() instead of beep().
                val flashingColor = if (isFlashing) buttonColors(backgroundColor = Color(0xFFF85454)) else buttonColors(backgroundColor = Color(0xFFFDC300))
                Button(
                    onClick = {
                        if (isConnected == null || isConnected == false) {
                            Toast.makeText(mContext, "Please connect device first, thanks", Toast.LENGTH_SHORT).show()
                        } else {
                            if (isFlashing) {
                                isFlashing = false
                                mViewModel.flashing(false)
                            } else {
                                isFlashing = true
                                mViewModel.flashing(true)
                            }
                        }
                    },
                    modifier = Modifier
                        .padding(top = 15.dp, bottom = 30.dp)
                        .align(Alignment.CenterHorizontally)
                        .height(40.dp)
                        .width(320.dp),
                    shape = RoundedCornerShape(30.dp),
                    colors = flashingColor
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center) {
                        if(isFlashing){
                            Icon(
                                imageVector = Icons.Default.Stop,
                                contentDescription = "content description",
                                tint = Color.White,
                            )
                        }
                        Spacer(
                            modifier = Modifier
                                .height(40.dp)
                                .width(10.dp)
                        )
                        Text(text = if(isFlashing) "Flashing" else "Flash", color = Color.White)
                    }
                }
            }
        }
    }

}

// Maps an RSSI value in dBm to the matching signal-bar icon.
@Composable
fun RSSIStrength(rssi: Int) {
    // Each downTo range is tested with in, which checks membership whatever the range's direction,
    // so -70 falls in -67 down to -71 and picks signal10_7. The ranges run without gaps from -1 to
    // -93. Zero, positive values and anything below -93 all fall through to signal10_0.
    val resource = when (rssi) {
        in (-1)downTo(-40) -> painterResource(id = R.drawable.signal10_10)
        in (-41)downTo(-61) -> painterResource(id = R.drawable.signal10_9)
        in (-62)downTo(-66) -> painterResource(id = R.drawable.signal10_8)
        in (-67)downTo(-71) -> painterResource(id = R.drawable.signal10_7)
        in (-72)downTo(-75) -> painterResource(id = R.drawable.signal10_6)
        in (-76)downTo(-79) -> painterResource(id = R.drawable.signal10_5)
        in (-80)downTo(-83) -> painterResource(id = R.drawable.signal10_4)
        in (-84)downTo(-85) -> painterResource(id = R.drawable.signal10_3)
        in (-86)downTo(-89) -> painterResource(id = R.drawable.signal10_2)
        in (-90)downTo(-93) -> painterResource(id = R.drawable.signal10_1)
        else -> painterResource(id = R.drawable.signal10_0)
    }
    Image(
        painter = resource,
        contentDescription = ""
    )
}
