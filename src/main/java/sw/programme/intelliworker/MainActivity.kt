/*
 * Hosts the app's Compose screens and ties the activity lifecycle to a BLE view model injected by
 * Koin, while sending the user to the system settings the app relies on. onCreate builds the UI,
 * registers the view model's broadcast receiver and three settings result launchers, and looks up
 * the NFC adapter. onResume re-checks the write-settings permission, puts NFC into reader mode
 * with the view model as the tag callback, and opens location settings when location is off;
 * onPause turns reader mode off again. The view model's requestEnableNFC LiveData decides whether
 * the NFC prompt dialog shows, and NFC state flows back through saveNFCOpened from both the NFC
 * launcher and onResume. onDestroy disconnects the device, stops the foreground service and
 * unregisters the receiver.
 */
package sw.programme.intelliworker

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import org.koin.android.ext.android.inject
import sw.programme.intelliworker.ui.HomeScreen
import sw.programme.intelliworker.ui.LoadingScreen
import sw.programme.intelliworker.ui.SplashScreen
import sw.programme.intelliworker.util.BluetoothUtils
import sw.programme.intelliworker.viewmodel.BleViewModel

private const val TAG = "MainActivity"

class MainActivity : AppCompatActivity() {
    /**
     * Resolved by Koin on first access. It is also passed to enableReaderMode as the reader
     * callback, so discovered NFC tags are delivered to the view model.
     */
    private val viewModel: BleViewModel by inject()

    /**
     * Null when getDefaultAdapter finds no NFC hardware. onResume and onPause use safe calls, so a
     * null adapter skips reader mode entirely.
     */
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Assigned in onCreate after setContent but only launched from click handlers and onResume,
     * which run later, so the lateinit launchers are always set before use.
     */
    private lateinit var nfcResultLauncher: ActivityResultLauncher<Intent>

    private lateinit var writeSettingLauncher : ActivityResultLauncher<Intent>

    private lateinit var locationSettingLauncher : ActivityResultLauncher<Intent>

    @RequiresApi(Build.VERSION_CODES.M)
    @OptIn(ExperimentalPermissionsApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContent{
            // Evaluated on each composition; when permissions are missing, the dialog composable
            // is added, and its own remembered state decides whether it is actually shown.
            if(!BluetoothUtils.checkPermission()) {
                ShowRequestPermissionDialog()
            }

            val navController = rememberNavController()
            val systemUiController = rememberSystemUiController()
            val useDarkIcons = !isSystemInDarkTheme()

            // Starts from the LiveData's current value, which can be null until the view model
            // sets it; the effect below treats null as no decision.
            val isNFCEnabled = viewModel.requestEnableNFC.observeAsState()
            val openDialog = remember { mutableStateOf(false) }

            // Re-runs only when the observed value changes: false opens the NFC dialog, true
            // closes it, and null leaves it as it is. For example, null then false opens it, and a
            // later true closes it.
            LaunchedEffect(isNFCEnabled.value) {
                if(isNFCEnabled.value == true){
                    Log.e(TAG, "isNFCEnabled true not to openDialog")
                    openDialog.value = false
                }else if (isNFCEnabled.value == false){
                    Log.e(TAG, "isNFCEnabled false to openDialog")
                    openDialog.value = true
                } else{
                    Log.e(TAG, "isNFCEnabled = " + isNFCEnabled.value)
                }
            }


            // Keyed on the controller and the dark-theme flag, so bar colours are reapplied when
            // the system theme flips. The status bar call comes second and overrides only the
            // status bar part of the transparent colour; there is nothing to undo, so onDispose is
            // empty.
            DisposableEffect(systemUiController, useDarkIcons) {
                // Update all of the system bar colors to be transparent, and use
                // dark icons when the system is in light theme
                systemUiController.setSystemBarsColor(
                    color = Color.Transparent,
                    darkIcons = useDarkIcons
                )
                // setStatusBarColor() and setNavigationBarColor() also exist
                systemUiController.setStatusBarColor(
                    color =  Color(color = 0xFF3A1BF5),
                    darkIcons = useDarkIcons
                )
                onDispose {}
            }

            MainActivityContent(navController = navController)

            // The confirm button opens the system NFC settings but leaves openDialog set, so the
            // dialog closes only when requestEnableNFC turns true, or when the user cancels or
            // dismisses it.
            if (openDialog.value) {
                AlertDialog(
                    onDismissRequest = {
                        // Dismiss the dialog when the user clicks outside the dialog or on the back
                        // button. If you want to disable that functionality, simply use an empty
                        // onCloseRequest.
                        openDialog.value = false
                    },
                    confirmButton = {
                        Button(
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color(color = 0xFF3A1BF5),
                            ),
                            onClick = {
                                val intent = Intent(Settings.ACTION_NFC_SETTINGS)
                                nfcResultLauncher.launch(intent)
                            },
                        ){
                            Text(
                                "확인"
                            )
                        }

                    },
                    dismissButton = {
                        Button(
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color(color = 0xFF3A1BF5),
                            ),
                            onClick = {
                                openDialog.value = false
                            }
                        ) {
                            Text(
                                "취소"
                            )
                        }
                    },
                    title = {
                        Text(
                            text = "NFC 기능",
                            fontWeight = FontWeight.Bold
                        )
                    },

                )
            }
        }

        // Paired with the unregister call in onDestroy, so each created activity registers exactly
        // once and releases that registration when it is destroyed.
        viewModel.registerBroadCastReceiver()

        // The result is only logged. The real permission state is read again by
        // checkSystemWriteSettings in onResume, which runs when the settings screen returns.
        writeSettingLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                Log.e(TAG, "WriteSetting Activity.RESULT_OK")
            }
        }

        // Only RESULT_OK reports NFC as opened here; for any other result, the next onResume reads
        // isEnabled and saves the actual state.
        nfcResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                Log.e(TAG, "NFC Activity.RESULT_OK")
                viewModel.saveNFCOpened(true)
            }
        }

        // Runs for every result code. If location is still off on return, the activity is finished
        // rather than left running with location disabled.
        locationSettingLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            Log.e(TAG, "Location resultCode = " + result.resultCode)

            if(!isLocationEnabled()){
                finish()
            }
        }

        // getDefaultAdapter yields null on devices without NFC; the safe call then logs null, and
        // the toast in the catch block appears only if a NullPointerException is thrown.
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            Log.e(TAG, "NFC enable : " + nfcAdapter?.isEnabled)
        }catch (e: NullPointerException){
            Log.e(TAG, "NFC is not support")
            Toast.makeText(this, "This device does not support nfc.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the write-settings screen without granting the
        // permission opens that screen again.
        checkSystemWriteSettings()

        try{
            nfcAdapter?.isEnabled
        }catch (e: Exception){
            Log.i(TAG, "exception from nfcAdapter")
        }

        // Three cases: no adapter shows a toast, an enabled adapter saves true and starts reader
        // mode, and a disabled one saves false for the view model.
        if(nfcAdapter == null){
            Toast.makeText(this, "This device not support nfc.", Toast.LENGTH_SHORT).show()
        } else if(nfcAdapter?.isEnabled == true){
            Log.e(TAG, "onResume " + "nfcAdapter.isEnabled == true")
            viewModel.saveNFCOpened(true)
            val options = Bundle()
            // The platform checks every 250 ms whether a discovered tag is still present, to
            // notice when it is removed.
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250)
            // Polls for NFC-A, B, F, V and barcode tags and suppresses the platform sounds. While
            // reader mode is on, tags go to the callback instead of the usual intent dispatch.
            val flags = NfcAdapter.FLAG_READER_NFC_A or
                    NfcAdapter.FLAG_READER_NFC_B or
                    NfcAdapter.FLAG_READER_NFC_F or
                    NfcAdapter.FLAG_READER_NFC_V or
                    NfcAdapter.FLAG_READER_NFC_BARCODE or
                    NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS

            nfcAdapter?.enableReaderMode(this, viewModel, flags, options)
        }else{
            Log.e(TAG, "onResume " + "nfcAdapter.isEnabled == false")
            viewModel.saveNFCOpened(false)
        }

        // Checked after the NFC handling, so the NFC state is already saved before the location
        // settings screen takes over.
        isLocationEnabled().let{
            if(!it){
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                locationSettingLauncher.launch(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        try{
            nfcAdapter?.isEnabled
        }catch (e: Exception){
            Log.i("BleGattService", "exception from nfcAdapter")
        }
        // Reader mode is only valid while the activity is resumed, so it is turned off here; this
        // is skipped when NFC is off or there is no adapter.
        if(nfcAdapter?.isEnabled == true){
            nfcAdapter?.disableReaderMode(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy isConnected = " + viewModel.isConnected.value)
        Log.i(TAG, "onDestroy getAddress = " + viewModel.address)
        // Teardown runs in this order: the device is disconnected first, then the foreground
        // service is stopped, and finally the broadcast receiver is released.
        viewModel.disConnectDevice()
        viewModel.stopForegroundService()
        viewModel.unregisterBroadCastReceiver()
    }

    /**
     * Only an ENTER ACTION_DOWN is consumed and returns true. ENTER ACTION_UP and every other key
     * go to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event != null) {
            if(event.action == KeyEvent.ACTION_DOWN) {
                when(event.keyCode){
                    KeyEvent.KEYCODE_ENTER ->{
                        // Consume Enter key presses
                        true
                    }
                    else ->{
                        super.dispatchKeyEvent(event)
                    }
                }
            } else {
                super.dispatchKeyEvent(event)
            }
        }else{
            super.dispatchKeyEvent(event)
        }

    }

    private fun checkSystemWriteSettings(){
        // Settings.System.canWrite exists from API level 23. The package: Uri opens the
        // write-settings page for this app only.
        if(!Settings.System.canWrite(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName"))
            writeSettingLauncher.launch(intent)
        } else {
            Log.i("BleGattService", "granted write settings permission")
        }
    }

    private fun isLocationEnabled(): Boolean {
        // Reads the device-wide location switch; the log and the return value each query it
        // separately.
        val locationManager = this.getSystemService(LOCATION_SERVICE) as LocationManager
        Log.i("BleGattService", "locationManager isLocationEnabled = " + locationManager.isLocationEnabled)
        return locationManager.isLocationEnabled
    }

    /**
     * Returns true only if the global accessibility switch is 1 and DataAccessibilityService
     * appears in the enabled services list. If the setting is missing, the value stays 0 and the
     * result is false.
     */
    private fun isAccessibilitySettingsOn(): Boolean {
        // Uses the same form Settings stores for each entry: the package name, a slash, then the
        // fully qualified class name.
        val expectedComponentName = "$packageName/${DataAccessibilityService::class.java.canonicalName}"
        var accessibilityEnabled = 0
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                applicationContext.contentResolver,
                Settings.Secure.ACCESSIBILITY_ENABLED
            )
            Log.v("BleGattService", "accessibilityEnabled = $accessibilityEnabled")
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("BleGattService", "Error finding setting, default accessibility to not found: "
            + e.message)
        }
        val stringColonSplitter = TextUtils.SimpleStringSplitter(':')
        if (accessibilityEnabled == 1)
        {
            Log.v("BleGattService", "***ACCESSIBILITY IS ENABLED*** -----------------")
            val settingValue = Settings.Secure.getString(
                applicationContext.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            // The list is null when no service is enabled, and the method then falls through to
            // false.
            if (settingValue != null)
            {
                // Entries are separated by colons; for example, "a/a.B:c/c.D" yields "a/a.B" and
                // then "c/c.D", and each is compared with the expected name ignoring case.
                stringColonSplitter.setString(settingValue)
                while (stringColonSplitter.hasNext())
                {
                    val accessibilityService = stringColonSplitter.next()
                    Log.v("BleGattService", "-------------- > accessibilityService :: $accessibilityService $expectedComponentName")
                    if (accessibilityService.equals(expectedComponentName, ignoreCase = true))
                    {
                        Log.v("BleGattService", "We've found the correct setting - accessibility is switched on!")
                        return true
                    }
                }
            }
        } else
        {
            Log.v("BleGattService", "***ACCESSIBILITY IS DISABLED***")
        }
        return false
    }

    /** Navigation Host */
    @Composable
    private fun MainActivityContent(
        navController: NavHostController
    ) {
        // Compose 네비게이션 NavHost를 구성합니다.
        NavHost(
            navController = navController,
            // startDestination을 설정합니다.
            // Splash -> Home
            startDestination = resources.getString(R.string.splash_screen)
        ) {
            //Splash Screen
            composable(resources.getString(R.string.splash_screen)) {
                // Route names come from string resources, and the splash route is also the start
                // destination, so the graph always opens on SplashScreen; each screen gets the
                // controller to navigate onward.
                SplashScreen(
                    navController = navController
                )
            }

            //Home Screen
            composable(resources.getString(R.string.home)){
                HomeScreen(
                    navigateLoading = navController
                )
            }

            //Loading Screen
            composable(resources.getString(R.string.loading)){
                // Always enabled, so system back on the loading route is intercepted and only
                // logged, and the user cannot leave this screen with back.
                BackHandler(true) {
                    Log.i(TAG,"Clicked back")
                }
                LoadingScreen(
                    navController = navController
                )
            }
        }
    }


    /**
     * The permission list depends on the SDK level. API 31–32 request the new Bluetooth, location
     * and storage permissions (six in all), then background location on its own. API 33 and up
     * drop storage and add POST_NOTIFICATIONS. Lower levels request legacy BLUETOOTH and
     * BLUETOOTH_ADMIN, location and storage, with no background location.
     */
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    fun ShowRequestPermissionDialog() {

        // Initialised once per composition entry, so after either button is pressed the dialog
        // stays hidden even if permissions are still missing.
        val openDialog = remember { mutableStateOf(!BluetoothUtils.checkPermission()) }

        // The system ignores background location asked for together with foreground location, so
        // from S on it is asked for on its own once fine location is granted.
        val backgroundLocationState = rememberPermissionState(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val onPermissionsResult: (Map<String, Boolean>) -> Unit = {
            if (it[Manifest.permission.ACCESS_FINE_LOCATION] == true) backgroundLocationState.launchPermissionRequest()
        }

        var permissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            rememberMultiplePermissionsState(
                listOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                ),
                onPermissionsResult
            )
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            rememberMultiplePermissionsState(
                listOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS,
                ),
                onPermissionsResult
            )
        } else {    // below S, request legacy bluetooth, location and storage permissions
            rememberMultiplePermissionsState(
                listOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                )
            )

        }

        if (openDialog.value) {

            // Confirm launches one system request for every listed permission and then hides the
            // dialog. The body text lists the still-revoked permissions and varies with
            // shouldShowRationale.
            AlertDialog(
                onDismissRequest = {
                    // Dismiss the dialog when the user clicks outside the dialog or on the back
                    // button. If you want to disable that functionality, simply use an empty
                    // onCloseRequest.
                    openDialog.value = false
                },
                confirmButton = {
                    Button(
                        onClick = {
                            permissionState.launchMultiplePermissionRequest()
                            openDialog.value = false
                        },
                    ) {
                        Text("확인")
                    }
                },
                dismissButton = {
                    Button(
                        onClick = {
                            openDialog.value = false
                        }
                    ) {
                        Text("취소")
                    }
                },
                title = {
                    Text(text = "권한 사용 요청")
                },
                text = {
                    Text(getTextToShowGivenPermissions(permissionState.revokedPermissions, permissionState.shouldShowRationale))
                }
            )
        }
    }

    /**
     * Builds an English sentence naming the revoked permissions, and returns an empty string when
     * none are revoked.
     */
    @OptIn(ExperimentalPermissionsApi::class)
    private fun getTextToShowGivenPermissions(permissions: List<PermissionState>, shouldShowRationale: Boolean): String {
        val revokedPermissionsSize = permissions.size
        if (revokedPermissionsSize == 0) return ""

        val textToShow = StringBuilder().apply {
            append("The ")
        }

        // For [A, B, C]: index 0 gets ", ", index 1 (size-2) gets ", and ", and index 2 gets " ",
        // giving "The A, B, and C ". For [A, B], the text is "The A, and B ", and for [A] it is
        // "The A ".
        for ((i,permission) in permissions.withIndex()){
            textToShow.append(permission.permission)
            if (revokedPermissionsSize > 1 && i == revokedPermissionsSize - 2) {
                textToShow.append(", and ")
            } else if (i == revokedPermissionsSize - 1) {
                textToShow.append(" ")
            } else {
                textToShow.append(", ")
            }
        }

        // A single revoked permission gives "permission is"; any larger count gives "permissions
        // are".
        textToShow.append(if (revokedPermissionsSize == 1) "permission is" else "permissions are")
        // When a rationale should be shown, the sentence asks the user to grant the permissions;
        // otherwise it says they are denied.
        textToShow.append(
            if (shouldShowRationale) {
                " important. Please grant all of them for the app to function properly."
            } else {
                " denied. The app cannot function without them."
            }
        )
        return textToShow.toString()
    }
}
