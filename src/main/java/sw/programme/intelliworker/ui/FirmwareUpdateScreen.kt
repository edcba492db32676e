/*
 * Lets the user pick a firmware file with the system document picker, shows the connected device's
 * firmware version, and moves on only when a device is connected and the picked file's name ends
 * in "shx". The picker writes the chosen URI into result. A LaunchedEffect keyed on result then
 * resolves the display name, passes the URI string to BleViewModel and sets enabled, which
 * controls how the file row is laid out. The menu button clears that selection before opening the
 * bottom sheet. The NEXT handler reads connection state and the stored name to choose between
 * navigation and a toast.
 */
package sw.programme.intelliworker.ui

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import sw.programme.intelliworker.ui.item.CardsItem
import sw.programme.intelliworker.viewmodel.BleViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FirmwareUpdateScreen(
    modalBottomSheetState: ModalBottomSheetState,
    navController: NavHostController
) {

    val coroutineScope = rememberCoroutineScope()
    // koinViewModel resolves BleViewModel from Koin for the current ViewModelStoreOwner, so
    // recompositions reuse one instance rather than creating a new one.
    val viewModel: BleViewModel = koinViewModel()
    val loadingState = viewModel.isLoading.observeAsState()
    // readFirmware is observed as Compose state, so its value is null until the LiveData first
    // emits, and each emission recomposes the version card.
    val firmwareVersion = viewModel.readFirmware.observeAsState()
    val connectedState = viewModel.isConnected.observeAsState()
    // Observing isLoading recomposes the screen on each change of that flag, which is logged.
    Log.e("FirmwareUpdate", "loadingState = ${loadingState.value}")
    // Saved like enabled, so after recreation the effect below reads the picked file's name again.
    val result = rememberSaveable { mutableStateOf<Uri?>(null) }
    val context = LocalContext.current
    var enabled by rememberSaveable { mutableStateOf(false) }
    val fileName = remember { mutableStateOf("") }

    // OpenDocument hands back null when the picker is cancelled, so result may flip from a URI
    // back to null without the user choosing anything.
    val launcher = rememberLauncherForActivityResult(
        contract =
        ActivityResultContracts.OpenDocument()
    ) { documentUri ->
        result.value = documentUri
    }

    // The effect restarts on every change of result; a null value, from a cancelled pick or the
    // menu reset, leaves fileName and enabled as they were.
    LaunchedEffect(result.value){
        if (result.value != null){
            // The display name is what the NEXT handler later tests for the extension, so the
            // check depends on the name the provider reports rather than on the URI path.
            fileName.value = queryName(context.contentResolver, result.value!!)
            Log.i("firmwareUpdate", "result.value = ${result.value.toString()}")
            Log.i("firmwareUpdate", "result.value fileName = $fileName")
            // Only the URI string is handed to the view model; the screen itself keeps just the
            // display name.
            viewModel.saveFileUri(result.value.toString())
            // Setting enabled shows the name beside Browse and shrinks the button from 260dp to
            // 100dp so both fit in the row.
            enabled = true
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White)
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Spacer(modifier = Modifier.weight(1f))
                IconButton(onClick = {
                    coroutineScope.launch {
                        // Resetting result to null restarts the effect above without doing work,
                        // and clearing enabled and fileName drops the file until a new pick.
                        result.value = null
                        fileName.value = ""
                        enabled = false
                        // show() is a suspend function on the sheet state, which is why this runs
                        // inside coroutineScope.launch.
                        modalBottomSheetState.show()
                    }
                }) {
                    Icon(
                        painter = painterResource(id = sw.programme.intelliworker.R.drawable.ic_menu),
                        contentDescription = "menu",
                        tint = Color.Black,
                        modifier = Modifier
                            .width(25.dp)
                            .height(25.dp)
                    )
                }
            }

            Text(
                text = "Firmware Update", modifier = Modifier
                    .padding(start = 30.dp),
                color = Color(0xFF3A1BF5), fontSize = 24.sp
            )

            CardsItem(title = "Firmware version") {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 15.dp)
                        .height(45.dp),
                    shape = RoundedCornerShape(10.dp),
                    backgroundColor = Color(0xFFF8F8F8),
                    contentColor = Color.Black
                ) {
                    // The version appears only while the device is connected and a value has
                    // arrived; otherwise an empty Text keeps the fixed-height card blank.
                    if (connectedState.value == true && firmwareVersion.value != null) {
                        Text(text = firmwareVersion.value!!)
                    } else {
                        Text("")
                    }
                }
            }
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 15.dp, end = 24.dp),
                shape = RoundedCornerShape(5.dp),
                contentColor = Color.Black
            ) {
                Column(verticalArrangement = Arrangement.Top,
                         horizontalAlignment = Alignment.Start ) {
                    Text(text = "File", modifier = Modifier
                        .padding(15.dp), fontWeight = FontWeight.Bold)

                    Row(modifier = Modifier.align(Alignment.CenterHorizontally),
                        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        if (enabled){
                            Text(text = fileName.value, modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(end = 15.dp)
                                .width(150.dp),
                                color = Color.Black, fontSize = 16.sp,
                                overflow = TextOverflow.Ellipsis, maxLines = 1
                            )
                        }
                        OutlinedButton(onClick = {
                            coroutineScope.launch {
                                launcher.launch(arrayOf("*/*"))
                            }
                        },
                            Modifier
                                .padding(top = 15.dp, bottom = 15.dp)
                                .width(if (enabled) 100.dp else 260.dp)
                                .height(36.dp),
                            shape = RoundedCornerShape(18.dp),
                            border = BorderStroke(1.dp, Color.Black),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.White)
                        ) {
                            Text("Browse", fontSize = 11.sp, color = Color.Black)
                        }
                    }
                }
            }
            // This weighted spacer takes up the leftover height, which pushes the NEXT button to
            // the bottom of the column.
            Spacer(modifier = Modifier.weight(1f))

            Button(
                onClick = {
                    val extension = fileName.value.substringAfterLast('.', "")
                    Log.i("FirmwareUpdate", "extension = $extension")
                    if (connectedState.value == true) {
                        // The extension is what follows the display name's last dot, for
                        // example "fw v2.shx" gives "shx"; the comparison is exact and
                        // case-sensitive.
                        if (extension == "shx") {
                            Log.i("FirmwareUpdate", "extension contain ")
                            coroutineScope.launch {
                                // FirmwareUpdateConfirmAction writes Commands.downloadMode for the
                                // picked file and opens Loading; there is no dialog to close here.
                                result.value?.let { FirmwareUpdateConfirmAction(coroutineScope, viewModel, it, mutableStateOf(false), navController)() }
                            }
                        } else {
                            Toast.makeText(
                                context,
                                "Please select correct firmware file, thanks",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // The connection check comes before the file check, so a disconnected
                        // device always gets this toast whatever file is selected.
                        Toast.makeText(
                            context,
                            "Please connect device first, thanks",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                },
                modifier = Modifier
                    .padding(start = 34.dp, end = 34.dp, bottom = 50.dp)
                    .align(Alignment.CenterHorizontally)
                    .height(40.dp)
                    .width(320.dp),
                shape = RoundedCornerShape(30.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF3A1BF5))
            ) {
                Text(
                    text = "NEXT",
                    fontWeight = FontWeight.Normal,
                    fontSize = 15.sp
                )
            }
        }

        // Because the progress bar is drawn after the column inside the Box, it appears on top of
        // the whole screen while loadingState is true.
        if (loadingState.value == true) {
            ShowProgressBar()
        }
    }

}
