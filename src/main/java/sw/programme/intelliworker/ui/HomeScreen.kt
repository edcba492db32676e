/*
 * Builds the app's main screen: a modal bottom sheet wrapped around a scaffold that has a top-bar
 * menu, a three-tab bottom bar and a nested navigation host. HomeScreen observes LiveData from
 * BleViewModel (connection, loading, quit-update and which sheet to show) and turns it into local
 * Compose state that drives the dialogs, the progress indicator and the sheet content. Side
 * effects run in keyed LaunchedEffects. One scans for the stored address while unconnected, and
 * one opens the sheet when the outer back stack has no previous entry. Two more look for settings
 * and firmware files in the app's external Downloads directory; once the device is connected, the
 * dialogs they open hand the file Uri to the view model.
 */
package sw.programme.intelliworker.ui

import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidmads.library.qrgenearator.QRGEncoder
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.AlertDialog
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import java.io.File
import kotlinx.coroutines.launch
import org.koin.androidx.compose.getViewModel
import sw.programme.intelliworker.R
import sw.programme.intelliworker.util.RandomUtil
import sw.programme.intelliworker.viewmodel.BleViewModel
import sw.programme.intelliworker.viewmodel.CurrentModalSheet

/*
 * Closed set of home tabs, each pairing a navigation route string with a drawable icon and a
 * string resource label.
 */
sealed class HomeScreen(val route: String, val icon: Int, val resourceId: Int) {

    object Device : HomeScreen("Device", R.drawable.device, R.string.device)
    object ScannerActivity :
        HomeScreen("Activity", R.drawable.activity, R.string.scanner_activity)

    object Proximity : HomeScreen("Proximity", R.drawable.proximity, R.string.proximity)
}

/**
 * navigateLoading is the outer controller. Its back stack supplies the "writeSetting" result and
 * decides whether the sheet opens, and it is passed on to the sheet screens. The navController
 * created below drives only the bottom tabs.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HomeScreen(navigateLoading: NavHostController) {
    val navController = rememberNavController()
    // This value is only read. With true, the sheet moves between Hidden and Expanded with no
    // half-expanded stop.
    val skipHalfExpanded by remember { mutableStateOf(true) }
    val displayMenuState = remember { mutableStateOf(false) }
    var displayMenu by displayMenuState

    // confirmValueChange rejects every move to HalfExpanded, so the sheet is only ever Hidden or
    // fully Expanded. It starts Hidden and is shown by the effect keyed on the returned value.
    val modalSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded },
        skipHalfExpanded = skipHalfExpanded
    )

    // Coroutines launched from this scope are cancelled when HomeScreen leaves the composition.
    val scope = rememberCoroutineScope()

    /* BLE COMPONENTS */
    val viewModel = getViewModel<BleViewModel>()
    // This is read on each recomposition, not observed. An empty string keeps the scan effect
    // below from doing anything.
    val address = viewModel.address
    Log.i("HomeScreen", "address : $address")

    // The value is null until the view model posts one; the sheet content then switches to
    // PairToDevice.
    val openModalSheet = viewModel.switchModalSheetState.observeAsState()

    // The value is null before the first post, and null counts as disconnected. For example, null
    // while not scanning gives noConnected true.
    val connectedState by viewModel.isConnected.observeAsState()
    // start scanning only while not connected and no scan is running
    val noConnected = (connectedState == null || !connectedState!!) && !viewModel.isScanning

    Log.e("HomeScreen", "connectedState = $connectedState")

    /* Progress Bar component */
    val loadingState by viewModel.isLoading.observeAsState()

    // True opens the failure dialog through the effect below. That dialog's OK button posts false
    // back through quitDownload.
    val quitUpdateState by viewModel.quitUpdate.observeAsState()

    // Controls the centred indicator drawn over the tab content; the loading effect clears it when
    // loading is false or null.
    val showProgressBarState = remember { mutableStateOf(false) }

    /* Dialog components */
    val openSettingsDialog = remember { mutableStateOf(false) }
    // The file-check effects set these flags, but the settings and firmware dialogs render only
    // while connectedState is true. A flag set while disconnected therefore waits for the
    // connection.
    val openUpdateFirmwareDialog = remember { mutableStateOf(false) }
    val openQuitUpdateDialog = remember { mutableStateOf(false) }

    //get the current context
    val context = LocalContext.current

    // current back stack entry of the outer navigation
    val backStackEntry = navigateLoading.currentBackStackEntry

    //workaround to find the value from the setting screen
    val returned = backStackEntry?.savedStateHandle?.getLiveData<String>("writeSetting")?.observeAsState()

    // This is the app-specific external Downloads directory; getExternalFilesDir returns null when
    // external storage is unavailable.
    val downloadsDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

    // temporary setting files
    val tmpFileDirectory = downloadsDirectory?.absolutePath
    // The file names are fixed inside that directory, and the existence checks below look for
    // exactly these two paths.
    val settingFile = File(tmpFileDirectory + File.separator + "settings.WR30")

    // temporary firmware files
    val firmwareFile = File(tmpFileDirectory + File.separator + "firmware.shx")

    val showAboutDialog = remember { mutableStateOf(false) }

    // Produces "#@NAME=" followed by the text from RandomUtil.generateRandomText(8). The
    // expression is evaluated on each recomposition of HomeScreen and is passed to PairToDevice.
    val scannerName: String = String.format("#@NAME=%s", RandomUtil.generateRandomText(8))

    /**
     * Start the request update settings sequence
     */
    if (connectedState == true && openSettingsDialog.value) {
        // Builds a file-scheme Uri for the settings path; the dialog hands it on only when Update
        // is pressed.
        val fileUri = Uri.fromFile(settingFile)
        ShowRequestUpdateSettingsDialog(
            navController = navigateLoading,
            uri = fileUri,
            openSettingsDialog = openSettingsDialog,
            viewModel = viewModel
        )
    }

    // Both conditions must hold: the firmware check set the flag, and the device reports
    // connected.
    if ((connectedState == true) && openUpdateFirmwareDialog.value) {
        val firmwareFileUri = Uri.fromFile(firmwareFile)
        ShowRequestUpdateFirmwareDialog(
            navController = navigateLoading,
            uri = firmwareFileUri,
            openFirmwareDialog = openUpdateFirmwareDialog,
            viewModel = viewModel
        )
    }

    // Unlike the update dialogs, this one does not depend on the connection state.
    if (openQuitUpdateDialog.value) {
        ShowFirmwareFailDialog(
            viewModel = viewModel,
            openResetBatteryDialog = openQuitUpdateDialog
        )
    }

    // The dialog reports false on dismiss, which clears the flag and removes it from the
    // composition.
    if (showAboutDialog.value) {
        ShowAboutDialog(setShowDialog = { showAboutDialog.value = it })
    }

    /**
     * Hide the progress bar once loading is no longer reported
     */
    LaunchedEffect(loadingState) {
        // Only true leaves the indicator as it is. Both false and null (no value posted yet) hide
        // it.
        when (loadingState) {
            // nothing to do while loading
            true -> {}
            false -> {
                showProgressBarState.value = false
                Log.i("HomeScreen", "pairingState showProgressBarState.value : ${showProgressBarState.value}")
            }
            else -> {
                showProgressBarState.value = false
                Log.i("HomeScreen", "pairingState else showProgressBarState.value : ${showProgressBarState.value}")
            }
        }
    }

    /* Start ble scanning function if is not in scanning*/
    LaunchedEffect(noConnected){
        // Runs on first composition and whenever noConnected flips. It needs a non-empty address
        // and no scan in progress. If bleAdapter is null nothing happens; otherwise the device's
        // address goes to scanAddress.
        if (address != "" && !viewModel.isScanning){
            val bleDevice = viewModel.bleAdapter?.getRemoteDevice(address)
            Log.i("HomeScreen", "bleDevice address: ${bleDevice?.address}")
            bleDevice?.let { viewModel.scanAddress(address = it.address) }
        }
    }

    // Restarts whenever the "writeSetting" value on the outer back stack entry changes, and also
    // runs on first composition. When the outer controller has no previous entry, HomeScreen is
    // the bottom of that stack and the sheet is shown.
    LaunchedEffect(returned?.value) {
        val currentRoute = navController.currentBackStackEntry?.destination?.route
        val previousRoute = navigateLoading.previousBackStackEntry?.destination?.route
        Log.i("HomeScreen", "currentRoute : $currentRoute")
        Log.i("HomeScreen", "previousRoute : $previousRoute")
        if (previousRoute == null) {
            // show() suspends while the sheet animates. It runs in the screen's scope rather than
            // in this effect's own coroutine.
            scope.launch {
                modalSheetState.show()
            }
        }
    }


    // The key is the existence Boolean read during composition. The check reruns only when a
    // recomposition sees the file appear or disappear; the directory itself is not watched.
    LaunchedEffect(key1 = settingFile.exists()) {
        val fileUri = Uri.fromFile(settingFile)
        Log.i("HomeScreen", "settingFile fileName = $fileUri")

        if (settingFile.exists()) {
            openSettingsDialog.value = true
        }
        else {
            Log.i("HomeScreen", "not settingFileExisted")
        }
    }


    // check for firmware file in the external files dir
    LaunchedEffect(key1 = firmwareFile.exists()) {
        val fileUri = Uri.fromFile(firmwareFile)
        Log.i("HomeScreen", "firmwareFile fileName = $fileUri")

        // As with settings, finding the file only raises the flag; the dialog still needs a
        // connected device before it appears.
        if (firmwareFile.exists()) {
            Log.i("HomeScreen", "firmwareFileExisted")
            Log.i("HomeScreen", "uri = ${Uri.fromFile(firmwareFile)}")
            openUpdateFirmwareDialog.value = true
        }
        else {
            Log.i("HomeScreen", "not firmwareFileExisted")
        }
    }


    // Only true opens the dialog. False or null leave the flag alone, and the dialog clears it
    // itself.
    LaunchedEffect(quitUpdateState) {
        println("quitUpdateState = ${quitUpdateState.toString()}")
        if (quitUpdateState == true) {
            openQuitUpdateDialog.value = true
        }
    }

    // The sheet reads the NFC-enable LiveData and the current sheet kind, so it recomposes when
    // either value is posted.
    val sheetContent: @Composable ColumnScope.() -> Unit = {
        val nfcenabled = viewModel.requestEnableNFC.observeAsState(false)
        Log.i("HomeScreen", "isNFCEnabled : $nfcenabled")
        OnLifecycleEvent(NfcLifecycleHandler(viewModel, nfcenabled))

        if (openModalSheet.value == null)
            viewModel.switchModalSheet(status = CurrentModalSheet.PairToDevice)

        when(openModalSheet.value) {
            CurrentModalSheet.OpenScanTest -> {
                Log.e("HomeScreen", "show ForScanTest modalSheet")
                ForScanTest(modalBottomSheetState = modalSheetState)
            }
            // isNfcEnabled is true only when the LiveData holds true; null counts as disabled.
            CurrentModalSheet.PairToDevice -> {
                Log.e("HomeScreen", "show PairToDevice modalSheet")
                PairToDevice(modalBottomSheetState = modalSheetState, scannerName = scannerName, isNFCEnabled = (nfcenabled.value == true))
            }
            CurrentModalSheet.Configuration -> {
                Log.e("HomeScreen", "show Configuration modalSheet")
                ConfigurationScreen(modalBottomSheetState = modalSheetState, navigateLoading, viewModel)
            }
            CurrentModalSheet.FirmwareUpdate -> {
                Log.e("HomeScreen", "show FirmwareUpdate modalSheet")
                FirmwareUpdateScreen(modalBottomSheetState = modalSheetState, navigateLoading)
            }
            else -> {
                // Reached for null, which happens before the PairToDevice switch above has been
                // posted and observed.
                Log.e("HomeScreen", "no modalSheet")
            }
        }
    }

    // The sheet overlays the whole scaffold, so when expanded it covers the top bar and the bottom
    // navigation.
    ModalBottomSheetLayout(
        sheetContent = sheetContent,
        sheetState = modalSheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { TitleText() },
                    actions = {
                        IconButton(onClick = { displayMenu = !displayMenu }) {
                            // The button toggles displayMenu, and the DropdownMenu's dismiss sets
                            // it back to false.
                            Icon(Icons.Default.MoreVert, contentDescription = null)
                        }
                        DropdownMenu(
                            expanded = displayMenu,
                            onDismissRequest = { displayMenu = false },
                            content = HomeScreenMenuContent(
                                displayMenuState, showAboutDialog, viewModel, scope, context,
                                viewModel.isConnected.observeAsState(false), modalSheetState
                            )
                        )
                    }
                )
            },
            bottomBar = { HomeBottomNavigation(navController) },
        ) { paddingValues ->
            NavigationGraph(navController, modalSheetState, paddingValues)
            // It is drawn after NavigationGraph in the same content, so the indicator sits on top
            // of the current tab.
            if (showProgressBarState.value) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

@Composable
fun TitleText() {
    // Reads the app name from resources and draws it in white for the top bar.
    Text(
        text = LocalContext.current.resources.getString(R.string.app_name),
        color = Color.White
    )
}

@Composable
fun QRCodeDrawable(scannerName: String): Bitmap {
    val displayMetrics = LocalContext.current.resources.displayMetrics
    // Converts 250 dp to pixels, so a density of 2.0 gives a 500-pixel square.
    val size = (250 * displayMetrics.density).toInt()
    // A null bundle with "TEXT_TYPE" makes the encoder treat scannerName as plain text.
    val qrgEncoder = QRGEncoder(scannerName, null, "TEXT_TYPE", size)
    // inverted colors: white code on black background
    qrgEncoder.setColorBlack(Color.White.toArgb())
    qrgEncoder.setColorWhite(Color.Black.toArgb())
    // The function is composable only so it can read LocalContext; the result is not remembered
    // here.
    return qrgEncoder.bitmap
}

@Composable
fun HomeBottomNavigation(navController: NavController) {
    // HomeScreen here names a type with route, icon and title members, separate from the
    // composable above.
    val items = listOf(
        HomeScreen.Device,
        HomeScreen.ScannerActivity,
        HomeScreen.Proximity
    )
    BottomNavigation(
        backgroundColor = Color.White,
        contentColor = Color.Black
    ) {
        // Collecting the back stack as state recomposes the bar on every navigation, so the
        // selected item follows the current route.
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route
        items.forEach { item ->
            BottomNavigationItem(
                selected = currentRoute == item.route,
                onClick = HomeBottomNavigationItemClick(navController, item),
                icon = HomeBottomNavigationIcon(item),
                label = HomeBottomNavigationLabel(item, currentRoute),
                alwaysShowLabel = true,
                selectedContentColor = Color.Blue,
                unselectedContentColor = Color.Black
            )
        }
    }
}

@Composable
fun ShowRequestUpdateSettingsDialog(
    navController: NavHostController,
    uri: Uri,
    openSettingsDialog: MutableState<Boolean>,
    viewModel: BleViewModel
) {
    // Update runs SettingsUpdateConfirmAction in a coroutine on this dialog's scope.
    val coroutineScope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { openSettingsDialog.value = false },
        confirmButton = {
            // The Uri passed in points at the settings file found in the Downloads directory.
            Button(onClick = SettingsUpdateConfirmAction(coroutineScope, viewModel, uri, openSettingsDialog, navController)) {
                Text(text = "Update")
            }
        },
        dismissButton = {
            Button(onClick = SettingsUpdateDismissAction(openSettingsDialog)) {
                Text(text = "Cancel")
            }
        },
        title = { Text(text = "Update settings") },
        text = { Text(text = "A settings file was found. Update the scanner settings?") }
    )
}

@Composable
fun ShowRequestUpdateFirmwareDialog(
    navController: NavHostController,
    uri: Uri,
    openFirmwareDialog: MutableState<Boolean>,
    viewModel: BleViewModel
) {
    // This follows the same close-then-launch order as the settings dialog, but hands the firmware
    // Uri to FirmwareUpdateConfirmAction.
    val coroutineScope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { openFirmwareDialog.value = false },
        confirmButton = {
            Button(onClick = FirmwareUpdateConfirmAction(coroutineScope, viewModel, uri, openFirmwareDialog, navController)) {
                Text(text = "Update")
            }
        },
        dismissButton = {
            Button(onClick = FirmwareUpdateDismissAction(openFirmwareDialog)) {
                Text(text = "Cancel")
            }
        },
        title = { Text(text = "Update firmware") },
        text = { Text(text = "A firmware file was found. Update the scanner firmware?") }
    )
}

@Composable
fun ShowFirmwareFailDialog(
    viewModel: BleViewModel,
    openResetBatteryDialog: MutableState<Boolean>
) {
    // There is no confirm action. OK clears quitUpdate in the view model and then hides the
    // dialog, whereas dismissing from outside only hides it and leaves quitUpdate true.
    AlertDialog(
        onDismissRequest = { openResetBatteryDialog.value = false },
        confirmButton = {},
        dismissButton = {
            Button(onClick = FirmwareFailDismissAction(viewModel, openResetBatteryDialog)) {
                Text(text = "OK")
            }
        },
        title = { Text(text = "Firmware update failed") },
        text = { Text(text = "The firmware update was interrupted.") }
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun NavigationGraph(
    navController: NavHostController,
    modalBottomSheetState: ModalBottomSheetState,
    paddingValues: PaddingValues
) {
    // Device is the start destination. Device and ScannerActivity receive the scaffold padding;
    // Proximity is called without it.
    NavHost(navController = navController, startDestination = HomeScreen.Device.route) {
        composable(HomeScreen.Device.route) {
            DeviceScreen(modalBottomSheetState, paddingValues)
        }
        composable(HomeScreen.ScannerActivity.route) {
            ScannerActivityScreen(paddingValues)
        }
        composable(HomeScreen.Proximity.route) {
            ProximityScreen()
        }
    }
}

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // rememberUpdatedState keeps the latest lambda and owner without restarting the effect.
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // Keyed by owner, so a new owner removes the old observer and registers a fresh one.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler.value(owner, event)
        }
        lifecycle.addObserver(observer)
        // Removing the observer on dispose stops callbacks once the caller leaves the composition.
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun ShowAboutDialog(setShowDialog: (Boolean) -> Unit) {
    // Tapping outside or pressing back reports false to the caller.
    Dialog(onDismissRequest = { setShowDialog(false) }) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(text = LocalContext.current.resources.getString(R.string.app_name))
                AnnotatedClickableText()
            }
        }
    }
}

@Composable
fun AnnotatedClickableText() {
    val uriHandler = LocalUriHandler.current
    // Builds one underlined blue span whose annotation tag and value are the same string as the
    // visible text.
    val annotatedText = buildAnnotatedString {
        pushStringAnnotation(tag = "https://www.vendor.example/", annotation = "https://www.vendor.example/")
        withStyle(style = SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline)) {
            append("https://www.vendor.example/")
        }
        pop()
    }
    // onClick receives a character offset and looks up annotations covering exactly that offset. A
    // click outside the span finds none and does nothing; otherwise the platform URI handler opens
    // the annotation value.
    ClickableText(
        text = annotatedText,
        modifier = Modifier.padding(top = 12.dp),
        onClick = { offset ->
            annotatedText.getStringAnnotations(tag = "https://www.vendor.example/", start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    Log.i("AnnotatedClickableText", "annotation = ${annotation.item}")
                    uriHandler.openUri(annotation.item)
                }
        }
    )
}
