/*
 * Renders the device tab of a Compose UI and the bodies of a modal bottom sheet, all driven by one
 * Koin-provided BleViewModel. DeviceScreen observes the connection, firmware, battery, loading and
 * output-option streams. Its cards call switchModalSheet to choose the sheet content before
 * toggling the shared ModalBottomSheetState. PairToDevice is the pairing sheet: while it is
 * expanded it keeps the screen awake and starts a scan once, shows a QR code built from
 * scannerName or a tap image, and hides itself when loading ends with a connection. ForScanTest
 * lists read data and clears it as the sheet opens and closes, while KeepScreenOn and
 * Context.getActivity handle the hosting window.
 */
package sw.programme.intelliworker.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import sw.programme.intelliworker.R
import sw.programme.intelliworker.ui.item.CardsClickableItem
import sw.programme.intelliworker.ui.item.CardsItem
import sw.programme.intelliworker.viewmodel.BleViewModel
import sw.programme.intelliworker.viewmodel.CurrentModalSheet

/**
 * DeviceScreen stacks a scrolling column of cards and a progress overlay in one Box; paddingValues
 * is used only for the final spacer. The lint suppression silences missing-permission warnings for
 * the Bluetooth work reached through the view model.
 */
@SuppressLint("MissingPermission")
@Composable
fun DeviceScreen(modalBottomSheetState: ModalBottomSheetState, paddingValues: PaddingValues) {
    // Sheet show and hide are suspend calls, so click handlers launch them in this scope, which is
    // tied to DeviceScreen's time in composition.
    val coroutineScope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    val viewModel = koinViewModel<BleViewModel>()
    // Mirrors the view model's loading flag through the LaunchedEffect below; remember keeps it
    // across recompositions only.
    var showProgressBar = remember { mutableStateOf(false) }
    // observeAsState yields null until the LiveData first emits, so connection, firmware and
    // battery all start as null.
    val readConnectionState = viewModel.isConnected.observeAsState()
    val readFirmware = viewModel.readFirmware.observeAsState()
    val readBatteryLevel = viewModel.readBatteryLevel.observeAsState()
    val readProgress = viewModel.isLoading.observeAsState()
    // Starts as an empty string, so the output option card is blank until the flow emits.
    val outputOption = viewModel.outputOption.collectAsState("")
    // Restarts on each change of readProgress and maps the nullable Boolean to the overlay flag:
    // true shows it, while false and null (no value yet) both hide it.
    LaunchedEffect(key1 = readProgress.value){
        when(readProgress.value){
            true -> showProgressBar.value = true
            false -> showProgressBar.value = false
            null -> showProgressBar.value = false
        }
    }

    // Because the progress overlay is added after the column inside this Box, it is drawn on top
    // of the cards.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .background(Color(0xFFF8F8F8))
                .focusProperties { canFocus = false }
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, start = 24.dp, end = 24.dp),
                shape = RoundedCornerShape(10.dp),
                contentColor = Color.Black
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Only an explicit true counts as connected; false and null both fall to the
                    // else branch, which offers pairing.
                    when(readConnectionState.value){
                        true -> {
                            Image(
                                painter = painterResource(id = R.drawable.device_connected),
                                contentDescription = "Device Connected",
                                modifier = Modifier.padding(top = 20.dp)
                            )
                            Text(
                                text = "Device Connected",
                                fontSize = 16.sp,
                                modifier = Modifier.padding(top = 10.dp)
                            )
                            Button(
                                onClick = {
                                    coroutineScope.launch {
                                        // The card does not change here. It switches back only
                                        // when isConnected emits a new value and this composable
                                        // recomposes.
                                        viewModel.disConnectDevice()
                                    }
                                },
                                modifier = Modifier
                                    .padding(top = 15.dp, bottom = 20.dp)
                                    .height(36.dp)
                                    .width(260.dp),
                                shape = RoundedCornerShape(18.dp),
                                border = BorderStroke(1.dp, Color.Black),
                                colors = ButtonDefaults.buttonColors(Color.White)
                            ) {
                                Text(text = "Disconnect", color = Color.Black, fontSize = 16.sp)
                            }
                        }
                        else -> {
                            Image(
                                painter = painterResource(id = R.drawable.device_not_connected),
                                contentDescription = "No Device Connected",
                                modifier = Modifier.padding(top = 20.dp)

                            )
                            Text(
                                text = "No Device Connected",
                                fontSize = 16.sp,
                                modifier = Modifier.padding(top = 10.dp)
                            )
                            // Selects the Device sheet content first, so when the sheet opens it
                            // already shows the pairing body rather than whatever was chosen last.
                            Button(
                                onClick = {
                                    viewModel.switchModalSheet(CurrentModalSheet.PairToDevice)
                                    coroutineScope.launch {
                                        // Checks targetValue rather than currentValue, so a tap
                                        // during an animation acts on where the sheet is heading.
                                        // A sheet animating toward Expanded is hidden, and
                                        // anything else is shown.
                                        when(modalBottomSheetState.targetValue) {
                                            ModalBottomSheetValue.Expanded -> {
                                                modalBottomSheetState.hide()
                                            }
                                            else -> {
                                                modalBottomSheetState.show()
                                            }
                                        }

                                    }
                                },
                                modifier = Modifier
                                    .padding(top = 15.dp, bottom = 20.dp)
                                    .height(36.dp)
                                    .width(260.dp),
                                shape = RoundedCornerShape(18.dp),
                                colors = ButtonDefaults.buttonColors(Color(0xFFFF8558))
                            ) {
                                Text(text = "Pair to Device", color = Color.White, fontSize = 16.sp)
                            }
                        }
                    }
                }
            }
            // Uses the same select-then-toggle pattern with the Configuration content. The card
            // body shows a fixed label above the current output option string.
            CardsClickableItem(
                title = "Configuration",
                onClick = {
                    viewModel.switchModalSheet(CurrentModalSheet.Configuration)
                    coroutineScope.launch {
                        when(modalBottomSheetState.targetValue) {
                            ModalBottomSheetValue.Expanded -> {
                                modalBottomSheetState.hide()
                            }
                            else -> {
                                modalBottomSheetState.show()
                            }
                        }
                    }
                },
                content = {
                    Column() {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 15.dp, end = 15.dp)
                                .height(45.dp),
                            shape = RoundedCornerShape(10.dp),
                            backgroundColor = Color(0xFFF8F8F8),
                            contentColor = Color.Black
                        ) {
                            Text(
                                text = "Output option",
                                fontSize = 16.sp,
                                modifier = Modifier.padding(start = 10.dp, top = 10.dp))
                        }
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 15.dp)
                                .height(45.dp),
                            shape = RoundedCornerShape(10.dp),
                            backgroundColor = Color(0xFFF8F8F8),
                            contentColor = Color.Black
                        ) {
                            // Reads the collected flow value, which is the empty initial string
                            // until the first emission.
                            Text(
                                text = outputOption.value ?: "",
                                fontSize = 16.sp,
                                modifier = Modifier.padding(start = 10.dp, top = 10.dp))
                        }
                    }
                }
            )
            // Uses the same select-then-toggle pattern with the FirmwareUpdate sheet content.
            CardsClickableItem(
                title = "Firmware Update",
                onClick = {
                    viewModel.switchModalSheet(CurrentModalSheet.FirmwareUpdate)
                    coroutineScope.launch {
                        when(modalBottomSheetState.targetValue) {
                            ModalBottomSheetValue.Expanded -> {
                                modalBottomSheetState.hide()
                            }
                            else -> {
                                modalBottomSheetState.show()
                            }
                        }
                    }
                },
                content = {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 15.dp)
                            .height(45.dp),
                        shape = RoundedCornerShape(10.dp),
                        backgroundColor = Color(0xFFF8F8F8),
                        contentColor = Color.Black
                    ) {
                        Row() {
                            // The connection state, not the firmware value, decides the branch.
                            // Firmware text is only shown while connected, and otherwise an icon
                            // and "N/A" are shown.
                            if (readConnectionState.value == true) {
                                Text(
                                    text = readFirmware.value.toString(),
                                    fontSize = 16.sp,
                                    modifier = Modifier.padding(start = 10.dp, top = 10.dp)
                                    )
                            } else {
                                // Loads the drawable through vectorResource, so
                                // device_not_connected must be a vector resource. The same id is
                                // also loaded with painterResource in the connection card.
                                Image(
                                    imageVector = ImageVector.vectorResource(id = R.drawable.device_not_connected),
                                    contentDescription = "device not connected",
                                    modifier = Modifier
                                        .padding(start = 10.dp, top = 10.dp)
                                        .size(20.dp)
                                )
                                Text(
                                    text = "N/A",
                                    fontSize = 16.sp,
                                    modifier = Modifier.padding(start = 10.dp, top = 10.dp))
                            }
                        }
                    }
                }
            )
            // The battery card uses CardsItem, not CardsClickableItem, so tapping it opens no
            // sheet.
            CardsItem(
                title = "Battery Level",
                content = {
                    Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 15.dp)
                        .height(45.dp),
                    shape = RoundedCornerShape(10.dp),
                    backgroundColor = Color(0xFFF8F8F8),
                    contentColor = Color.Black
                ) {
                    Row() {
                        if (readConnectionState.value == true) {
                            Text(
                                text = readBatteryLevel.value.toString() + " %",
                                fontSize = 16.sp,
                                modifier = Modifier.padding(start = 10.dp, top = 10.dp))
                        } else {
                            Image(
                                imageVector = ImageVector.vectorResource(id = R.drawable.device_not_connected),
                                contentDescription = "device not connected",
                                modifier = Modifier
                                    .padding(start = 10.dp, top = 10.dp)
                                    .size(20.dp)
                            )
                            Text(
                                text = "N/A",
                                fontSize = 16.sp,
                                modifier = Modifier.padding(start = 10.dp, top = 10.dp))
                        }
                    }
                }
            })
                // Adds the bottom padding passed in plus 15 dp so the last card can scroll clear
                // of it; for example, a 56 dp inset gives a 71 dp spacer.
                Spacer(modifier=Modifier.height(paddingValues.calculateBottomPadding() + 15.dp))
        }
        // Drawn after the column within the Box, so it overlays the whole scrolling content while
        // loading.
        if (showProgressBar.value) {
            ShowProgressBar()
        }
    }
}
/**
 * PairToDevice is the pairing sheet body; scannerName feeds both the scan call and the QR image,
 * and isNFCEnabled decides whether the tap mode button appears.
 */
@SuppressLint("MissingPermission")
@Composable
fun PairToDevice(
    modalBottomSheetState: ModalBottomSheetState,
    scannerName: String,
    isNFCEnabled: Boolean,
) {
    // koinViewModel resolves the view model from the current ViewModelStoreOwner, so under the
    // same owner this sheet shares state with DeviceScreen.
    val viewModel = koinViewModel<BleViewModel>()


    val connectionState = viewModel.isConnected.observeAsState()
    val showProgressBar = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // Read from currentValue, so this becomes true only once the sheet has settled fully expanded,
    // not while it is animating open.
    val isExpanded = modalBottomSheetState.currentValue == ModalBottomSheetValue.Expanded
    // QR mode is the default. The close button and a successful connection both reset it to true,
    // so the sheet reopens showing the QR code.
    val isQRPair = remember { mutableStateOf(true) }
    val readProgress = viewModel.isLoading.observeAsState()
    Log.e("PairToDevice","isNFCEnabled : $isNFCEnabled")
    // True only when the sheet is expanded, the connection is false or null, and the view model
    // reports no scan running. For example, expanded with connection null and
    // viewModel.isScanning false gives true, while being connected gives false.
    // viewModel.isScanning is a plain read, not observed state, so it is re-read only when
    // something else recomposes this body.
    val shouldStartScan = when (isExpanded) {
        true -> when (connectionState.value) {
                true -> false
                else -> when (viewModel.isScanning) {
                    true -> false
                    false -> true
                }
            }
        false -> false
    }
    val isBLEEnabled = viewModel.requestEnableBLE.observeAsState()
    val showDialog = remember { mutableStateOf(false) }

    //<==BLE Result
    // The Bluetooth settings screen gives no result code, so the adapter itself is asked on return.
    val bluetoothSettingsLauncher = rememberLauncherForActivityResult( ActivityResultContracts.StartActivityForResult() ) {
        if (viewModel.isBLEOpened()) {
            Log.e("PairToDevice","return to app and opened BLE")
            showDialog.value = false
        }
    }
    //===>

    if (modalBottomSheetState.currentValue == ModalBottomSheetValue.Expanded) {
        KeepScreenOn()
    }
    // Keyed on the derived flag, so this runs again only when the flag flips. The
    // viewModel.isScanning check avoids a duplicate startScan if a scan began between composition
    // and the effect running.
    LaunchedEffect(key1 = shouldStartScan) {
        Log.e("PairToDevice","state : $isExpanded")
        Log.e("PairToDevice","connectedState : ${connectionState.value}")
        Log.e("PairToDevice","viewModel.isScanning : ${viewModel.isScanning}")
        if (shouldStartScan && !viewModel.isScanning) {
            Log.i("PairToDevice", "viewModel.startScan(scannerName) : $scannerName")
            viewModel.startScan(scannerName)

        }
    }
    // When loading ends while connected, the pairing sheet closes: true shows the overlay, and
    // false hides it and then, if connected, resets QR mode and hides the sheet.
    LaunchedEffect(key1 = readProgress.value){
        when(readProgress.value){
            true -> showProgressBar.value = true
            false -> {
                showProgressBar.value = false
                when(connectionState.value){
                    // Launched in the remembered scope, not the effect's own, so a later
                    // readProgress change restarting this effect does not cancel the hide
                    // animation. readProgress is checked again because the coroutine may run after
                    // the value has changed.
                    true -> coroutineScope.launch {
                        if (readProgress.value == false) {
                            isQRPair.value = true
                            modalBottomSheetState.hide()
                        }
                    }
                    else -> Unit
                }
            }
            null -> showProgressBar.value = false
        }
    }
    // Only a false value opens the dialog; true and null just log. Because the effect is keyed on
    // the value, cancelling the dialog does not reopen it until the value changes and returns to
    // false.
    LaunchedEffect(key1 = isBLEEnabled.value){
        when(isBLEEnabled.value) {
            true ->{
                Log.e("DeviceScreen","isBLEEnabled true not to openDialog")
            }
            false -> {
                Log.e("DeviceScreen","isBLEEnabled false to openDialog")
                showDialog.value = true
            }
            null -> Log.e("DeviceScreen","isBLEEnabled = null")
        }
    }
    //<==Dialog
    if (showDialog.value) {
        // Confirming opens the system Bluetooth settings through the launcher above. Dismissing or
        // cancelling only clears the flag and leaves Bluetooth untouched.
        AlertDialog(
                onDismissRequest = {
                    // Dismiss the Dialog
                    showDialog.value = false
                },
                title = {
                    Text(text = "Attention Required!")
                },
                confirmButton = {
                    Button(
                            onClick = { bluetoothSettingsLauncher.launch(
                                    Intent(
                                            Settings.ACTION_BLUETOOTH_SETTINGS
                                    )
                            ) },
                            colors = ButtonDefaults.buttonColors(Color(0xFF3A1BF5))
                    ) {
                        Text(
                                text = "Bluetooth Settings"
                        )
                    }
                           },
                dismissButton = {
                    Button(
                            onClick = { showDialog.value = false
                                      },
                            colors = ButtonDefaults.buttonColors(Color(0xFF3A1BF5))
                    ) {
                        Text(
                                text = "Cancel"
                        )
                    }
                }
        )
    }
    //===> Dialog

    Box(modifier = Modifier.fillMaxSize()){
        // Equal-weight spacers between the header, title, image and mode buttons share out the
        // leftover height so the content is spread evenly down the sheet.
        Column(
                modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                    verticalAlignment = Alignment.Top
            ) {
                Spacer(modifier = Modifier.weight(1f))
                // Always resets QR mode. If the sheet is heading toward Expanded, it disconnects
                // before hiding, so closing mid-pairing drops any connection; otherwise it shows
                // the sheet.
                IconButton(
                        onClick = { coroutineScope.launch {
                            isQRPair.value = true
                            when(modalBottomSheetState.targetValue) {
                                ModalBottomSheetValue.Expanded -> {
                                    viewModel.disConnectDevice()
                                    modalBottomSheetState.hide()
                                }
                                else -> modalBottomSheetState.show()
                            }
                        } }
                ) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = "close")
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = when(isQRPair.value) {
                    true -> "Scan To Pair"
                    else -> "Tap To Pair"
                },
                fontSize = 24.sp,
            )
            Spacer(modifier = Modifier.weight(1f))
            Box(modifier = Modifier.size(250.dp)) {
                when(isQRPair.value) {
                    true -> {
                            // Built on every recomposition of this branch from scannerName. The
                            // result goes through asImageBitmap, so it must be an Android Bitmap.
                            Image(
                                bitmap = QRCodeDrawable(scannerName).asImageBitmap(),
                                contentDescription = "Scan To Pair"
                            )
                    }
                    false -> {
                        Image(
                            painter = painterResource(id = R.drawable.tap_to_pair),
                            contentDescription = "Tap To Pair"
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            Row(
                verticalAlignment = Alignment.Top
            ){
                // The QR button only acts while NFC mode is active, so tapping the already active
                // mode does nothing. The background and tint highlight the active mode.
                Box(
                    modifier = Modifier
                        .width(72.dp)
                        .height(72.dp)
                        .clip(CircleShape)
                        .clickable {
                            if (!isQRPair.value) {
                                isQRPair.value = !(isQRPair.value)
                            }
                        }
                        .background(Color(if (isQRPair.value) 0xFF2E55F6 else 0xFFDDDDDD)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.qrcode),
                        contentDescription = "scan to pair",
                        modifier = Modifier.fillMaxSize(0.5f),
                        tint = when(isQRPair.value) {
                            true -> Color.White
                            else -> Color(0xFF4D4D4D)
                        }

                    )
                }
                // When NFC is disabled this button is absent, and since isQRPair starts true and
                // only this button sets it false, the sheet stays in QR mode.
                when(isNFCEnabled){
                    true -> {
                        Spacer(modifier = Modifier.width(18.dp))
                        Box(
                            modifier = Modifier
                                .width(72.dp)
                                .height(72.dp)
                                .clip(CircleShape)
                                .clickable {
                                    // Mirrors the QR button: it switches to tap mode only from QR
                                    // mode, and its colours are the inverse of the QR button's.
                                    if (isQRPair.value) {
                                        isQRPair.value = !(isQRPair.value)
                                    }
                                }
                                .background(Color(if (isQRPair.value) 0xFFDDDDDD else 0xFF2E55F6)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.nfc),
                                contentDescription = "tap to pair",
                                modifier = Modifier.fillMaxSize(0.5f),
                                tint = when(isQRPair.value) {
                                    false -> Color.White
                                    else -> Color(0xFF4D4D4D)
                                }
                            )
                        }
                    }
                    false -> Unit
                }

            }
            Spacer(modifier = Modifier.weight(1f))
        }
        if (showProgressBar.value) {
            ShowProgressBar()
        }
    }
}

/**
 * ForScanTest is a sheet body that lists the strings held in the view model's read data list under
 * a close button.
 */
@SuppressLint("MissingPermission")
@Composable
fun ForScanTest(modalBottomSheetState: ModalBottomSheetState)
{
    val coroutineScope = rememberCoroutineScope()
    val viewModel = koinViewModel<BleViewModel>()

    // The observed value is a mutable list. clear() below empties that list object in place and
    // sets no new LiveData value.
    val readDataList = viewModel.readDataList.observeAsState()

    //==> BottomSheetBack fun
    LaunchedEffect(key1 = modalBottomSheetState.isVisible){
            readDataList.value?.clear()
    }
    //===>


    Column(
            modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
        ) {
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "Scan Test",
                fontSize = 24.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.weight(1f))
            IconButton(
                    onClick = { coroutineScope.launch {
                        // hide and show suspend until their animation ends, so targetValue is
                        // checked afterwards. If the sheet ended Hidden, the list is cleared
                        // through the view model's LiveData.
                        when(modalBottomSheetState.targetValue) {
                            ModalBottomSheetValue.Expanded -> modalBottomSheetState.hide()
                            else -> modalBottomSheetState.show()
                        }
                        when (modalBottomSheetState.targetValue) {
                            ModalBottomSheetValue.Hidden -> viewModel.readDataList.value?.clear()
                            else -> Unit
                        }
                    } }
            ) {
                Icon(imageVector = Icons.Default.Close, contentDescription = "close")
            }
        }
        // Every line is emitted inside a single item, so the LazyColumn holds one item containing
        // all the texts rather than one item per line.
        LazyColumn(){
            item {
                readDataList.value?.forEach {
                    Text(text = it)
                }
            }
        }
    }
}

// Keeps the screen on and at full brightness while this composable is in the composition
@Composable
fun KeepScreenOn() {
    // The composition's context may be a wrapper; getActivity below walks down to the hosting
    // activity to reach its window.
    val context = LocalContext.current
    // Keyed on Unit, so setup runs once per entry into composition and onDispose runs once on
    // exit.
    DisposableEffect(key1 = Unit) {
        val window = context.getActivity()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val contentResolver = context.contentResolver
        // Writing Settings.System values requires the app to hold permission to modify system
        // settings, which the user may refuse; without it the system settings are left alone.
        val canWrite = Settings.System.canWrite(context)
        // The mode before the sheet opened, which onDispose puts back.
        val brightnessMode = Settings.System.getInt(contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        // Stays 0 if reading fails, and that 0 is then written back as the system brightness
        // below.
        var screenBrightness = 0
        try {
            // The catch below handles only SettingNotFoundException, which covers a failed read.
            if (canWrite) Settings.System.putInt(contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            screenBrightness = Settings.System.getInt(
                contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }
        Log.e("KeepScreenOn","Show brightness = $screenBrightness")
        // Writes back the brightness that was just read, or 0 when the read failed; the system
        // setting changes only in that failure case.
        if (canWrite) Settings.System.putInt(contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            screenBrightness)
        // Setting screenBrightness to BRIGHTNESS_OVERRIDE_FULL on the window attributes forces
        // maximum brightness for this window alone, until onDispose below puts the window's own
        // value back.
        val layoutParams = window?.attributes
        val windowBrightness = layoutParams?.screenBrightness
        layoutParams?.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        window?.attributes = layoutParams
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            if (canWrite) Settings.System.putInt(contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode)
            layoutParams?.screenBrightness = windowBrightness ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            window?.attributes = layoutParams
        }
    }
}

/**
 * Creates a Hidden modal sheet state that skips the half-expanded stop, keeps no reference to it,
 * and emits no UI.
 */
@Composable
fun DemoPreview()
{
    val skipHalfExpanded = remember { mutableStateOf(true) }
    rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden, skipHalfExpanded = skipHalfExpanded.value
    )
}

/**
 * Recursively unwraps ContextWrapper layers through baseContext until an AppCompatActivity is
 * found; for example, a themed wrapper around the activity resolves in one step. A plain Activity
 * that is not an AppCompatActivity, or any context that is not a wrapper, ends the walk with null.
 */
fun Context.getActivity(): AppCompatActivity? = when (this) {
    is AppCompatActivity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}
