/*
 * Holds the screen state for finding, connecting to and talking with a BLE device, and reads NFC
 * tags that name the device to scan for. Most observable values come from BleRepository, and
 * stored settings are read and written through InformationManager, often with runBlocking. The
 * scan path is startScan or scanAddress, then the first matching result in bleScanCallback, then
 * connectDevice, which hands the device to the repository. stopScan must run before a new scan
 * because the isScanning flag is cleared only there. The repeating beep, flashing, RSSI and timer
 * loops each run under their own Job, which is cancelled to stop them and replaced on next use.
 */
package sw.programme.intelliworker.viewmodel

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context.BLUETOOTH_SERVICE
import android.content.Intent
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.util.Log

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Arrays
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow

import org.koin.java.KoinJavaComponent.inject

import sw.programme.intelliworker.WorkerApplication
import sw.programme.intelliworker.data.BleRepository
import sw.programme.intelliworker.data.InformationManager
import sw.programme.intelliworker.type.IntegrationMode
import sw.programme.intelliworker.util.ActivityRecord
import sw.programme.intelliworker.util.BluetoothUtils
import sw.programme.intelliworker.util.ConvertUtils
import sw.programme.intelliworker.util.Event
import sw.programme.intelliworker.util.Commands

class BleViewModel : ViewModel(), NfcAdapter.ReaderCallback {
    private val bleRepository:BleRepository by inject(BleRepository::class.java)
    private val informationManager: InformationManager by inject(InformationManager::class.java)

    /**
     * The repository Flow is turned into LiveData that lives in viewModelScope, so its collection
     * stops when the view model is cleared.
     */
    val statusText: LiveData<String> = bleRepository.fetchStatusText.asLiveData(viewModelScope.coroutineContext)
    val readDataList: LiveData<SnapshotStateList<String>> = bleRepository.readDataListFlow
    val readFirmware: LiveData<String> =  bleRepository.readUserFirmwareFlow
    val readBatteryLevel: LiveData<String> =  bleRepository.readBatteryLevelFlow
    val updatePercentage: LiveData<String> = bleRepository.updatePercentageFlow
    val quitUpdate: LiveData<Boolean> = bleRepository.quitUpdateFlow
    val readCounts: LiveData<Int> = bleRepository.readCountsFlow
    val readRssi: LiveData<Int> = bleRepository.readRssiFlow
    /**
     * Newest-first list of activity records, filled by setActivityRecordItem; the same list
     * instance is posted each time, not a copy.
     */
    private val activityRecordList: SnapshotStateList<ActivityRecord> = mutableStateListOf()
    private val testListState = mutableStateOf<List<String>>(emptyList())
    val testList: List<String> get() = testListState.value

    /**
     * Set to true only by the first scan result in bleScanCallback and cleared only by stopScan;
     * both scan entry points refuse to start while it is true.
     */
    var isScanning = false
    private val bleManager: BluetoothManager = WorkerApplication.applicationContext().getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * Read on every access, so callers see null when the device has no Bluetooth adapter.
     */
    val bleAdapter: BluetoothAdapter? get() = bleManager.adapter

    val isConnected: LiveData<Boolean> = bleRepository.isConnected
    val isLoading: LiveData<Boolean> = bleRepository.isLoading
    val isWriteSetting: LiveData<Boolean> = bleRepository.isWriteSetting
    val isWriteFirmware: LiveData<Boolean> = bleRepository.isWriteFirmware
    val isRead: Boolean get() = bleRepository.isRead
    private val _requestEnableBLE = MutableLiveData<Boolean>()
    val requestEnableBLE: LiveData<Boolean> get() = _requestEnableBLE

    private val _requestEnableNFC = MutableLiveData<Boolean>()
    /**
     * Each read posts the stored NFC setting again. postValue is asynchronous, so the logged value
     * may still be the one from before this read.
     */
    val requestEnableNFC: LiveData<Boolean>
        get() {
            _requestEnableNFC.postValue(getIsNFCEnabled())
            Log.e(this::class.java.simpleName, "get _requestEnableNFC = ${_requestEnableNFC.value}")
            return _requestEnableNFC
        }
    private val _getScanTimer = MutableLiveData<String>()
    val getScanTimer: LiveData<String>
        get() {
            Log.e(this::class.java.simpleName, "get _getScanTimer = ${_getScanTimer.value}")
            return _getScanTimer
        }
    private val _getRecordTime = MutableLiveData<String>()
    val getRecordTime: LiveData<String>
        get() {
            Log.e(this::class.java.simpleName, "get _getRecordTime = ${_getRecordTime.value}")
            return _getRecordTime
        }
    private val _getActivityRecordList = MutableLiveData<SnapshotStateList<ActivityRecord>>()
    val getActivityRecordList: LiveData<SnapshotStateList<ActivityRecord>>
        get() {
            Log.e(this::class.java.simpleName, "get _getActivityRecord = ${_getActivityRecordList.value}")
            return _getActivityRecordList
        }
    private val _isCounting = MutableLiveData<Boolean>()
    val isCounting: LiveData<Boolean>
        get() {
            Log.e(this::class.java.simpleName, "get _isCounting = ${_isCounting.value}")
            return _isCounting
        }
    private val _listUpdate = MutableLiveData<Event<ArrayList<BluetoothDevice>>>()
    val listUpdate: LiveData<Event<ArrayList<BluetoothDevice>>>
        get() = _listUpdate

    private val _switchModalSheetState = MutableLiveData<CurrentModalSheet>()
    val switchModalSheetState: LiveData<CurrentModalSheet>
        get() = _switchModalSheetState

    /**
     * Falls back to PairToDevice until switchModalSheet has set a value.
     */
    val switchModalSheet: CurrentModalSheet
        get() = switchModalSheetState.value ?: CurrentModalSheet.PairToDevice

    var scanResults = ArrayList<BluetoothDevice>()
    /**
     * Blocks the calling thread until the stored "nfc_enabled" flag is read, then posts it to
     * requestEnableNFC as well as returning it.
     */
    fun getIsNFCEnabled(): Boolean {
        val isNFCEnabled = runBlocking {
            informationManager.readBoolean("nfc_enabled")
        }
        _requestEnableNFC.postValue(isNFCEnabled)
        return isNFCEnabled
    }
    /**
     * Each read blocks on the stored "address" value, and deviceName below does the same for
     * "device_name"; neither is cached.
     */
    val address get() = runBlocking {
        informationManager.readString("address")
    }
    val deviceName get() = runBlocking {
        informationManager.readString("device_name")
    }
    val userFirmWare get() = informationManager.readUserFirmWare()
    /**
     * Each read first blocks on the stored "output_option" string and, when it is empty, writes
     * IntegrationMode.INTENT as the default. Only then does it return the output option Flow, so
     * collectors never see an empty first value.
     */
    val outputOption: Flow<String?>
        get() =
        runBlocking {
            informationManager.readString("output_option").also{ outputOption->
                if (outputOption == "") informationManager.writeOutputOption(IntegrationMode.INTENT.text)
            }
        }.let {
            informationManager.readOutputOption()
        }
    val fileUri get() = informationManager.readFileUri()
    val kernelFirmwareVersion: Flow<String?> get() = informationManager.readKernelFirmWare()
    val filePath get() = WorkerApplication.applicationContext().filesDir.exists()

    /**
     * Runs on the NFC reader thread. A tag without NDEF support, or without a cached NDEF message,
     * is ignored. Each Well Known Text record found restarts the BLE scan using the text stored in
     * that record.
     */
    override fun onTagDiscovered(tag: Tag?) {
        val TAG = this::class.java.simpleName
        val mNdef = Ndef.get(tag)
        Log.i(TAG, "mNdef tag techList: ${mNdef?.tag?.techList.contentToString()}")
        val rawMessages = mNdef?.cachedNdefMessage
        Log.i(TAG, "rawMessages: $rawMessages")

        if (rawMessages != null) {
            for (record in rawMessages.records) {
                Log.d(TAG, "NDEF record: $record")
                if (record.tnf == NdefRecord.TNF_WELL_KNOWN) {
                    Log.e(TAG, "record.getType = ${record.type}")
                    Log.e(TAG, "record.getType = ${String(record.type, StandardCharsets.US_ASCII)}")
                    if (Arrays.equals(record.type, NdefRecord.RTD_TEXT)) {
                        val payload = record.payload
                        Log.e(TAG, "payload : ${payload.contentToString()}")

                        // Text bytes follow the status byte and the language code, whose length
                        // is the status byte's low 6 bits; a payload shorter than that makes this
                        // size negative and throws.
                        val byteArray = ByteArray(payload.size - 1 - (payload[0].toInt() and 0x3F))
                        // 使用 System.arraycopy 方法複製字節
                        System.arraycopy(payload, payload.size - byteArray.size, byteArray, 0, byteArray.size)
                        val byteArrayToString = byteArray.contentToString()
                        Log.e(TAG, "nameBytesArray : $byteArrayToString")

                        val statusByte = payload[0]
                        // In an NDEF Text record the status byte holds the encoding in bit 7
                        // (clear means UTF-8) and the language code length in its low 6 bits.
                        val isUTF8 = (statusByte.toInt() and 0x80) == 0
                        val languageCodeLength = statusByte.toInt() and 0x3F
                        Log.e(TAG, "isUTF8 : $isUTF8")
                        Log.e(TAG, "languageLength : $languageCodeLength")

                        val parseData = ConvertUtils.bytesToHex(payload)
                        Log.e(TAG, "parseData : $parseData")
                        Log.e(TAG, "parseData lastIndexOf: ${parseData.lastIndexOf("09")}")
                        // The payload is searched as a hex string, where each byte takes two
                        // characters, so only a match at an even index lines up with a byte
                        // boundary. For example, if payload bytes 2 and 3 are 0x05 and 0x09,
                        // lastIndexOf("09") is 6, the byte index is 3 and the length is 0x05 - 1 =
                        // 4. An odd match, or none at all (-1, and -1 % 2 is -1), falls back to 0
                        // and "", and a match at byte 0 has no length byte before it, so its length
                        // is 0 too.
                        val typeIndex: Int = if (parseData.lastIndexOf("09") % 2 == 0) parseData.lastIndexOf("09") else 0
                        val deviceTypeByteArrayToString = if (parseData.lastIndexOf("09") % 2 == 0) Integer.toHexString(payload[typeIndex / 2].toInt()) else ""
                        val deviceTypeLength: Int = if (typeIndex > 0) payload[typeIndex / 2 - 1] - 1 else 0
                        Log.e(TAG, "typeIndex : $typeIndex")
                        Log.e(TAG, "deviceType : $deviceTypeByteArrayToString")
                        Log.e(TAG, "deviceLength : $deviceTypeLength")
                        try {
                            val deviceTypeStartIndex = typeIndex / 2 + 1
                            // Reads deviceTypeLength bytes starting just after the matched byte,
                            // kept between 0 and the bytes left; with the values above that means
                            // 4 ASCII bytes from index 4. In the fallback case it reads 0 bytes
                            // from index 1.
                            val language = String(payload, deviceTypeStartIndex, deviceTypeLength.coerceIn(0, payload.size - deviceTypeStartIndex), StandardCharsets.US_ASCII)// Stores the ISO/ICC language code
                            val payloadText = String(byteArray, if (isUTF8) Charsets.UTF_8 else Charsets.UTF_16)// Get the device name declared by NFC tag
                            val payloadToString = Arrays.toString(payload)
                            Log.e(TAG, "payload ASCII: $payloadToString")// print out the payload byte values
                            Log.e(TAG, "payload text: $payloadText")
                            Log.e(TAG, "text length: ${Arrays.toString(payload)}, language code: $language, payload text: $payloadText")
                            Log.e(TAG, "device name : = $payloadText")
                            // Any running scan is stopped first, because startScan returns early
                            // while isScanning is true. The "=" in the argument is what startScan
                            // splits on to get the name filter.
                            stopScan()
                            startScan("#@NAME=$payloadText")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * New records go to the front, so observers see the latest record first.
     */
    fun setActivityRecordItem(activityRecord: ActivityRecord){
        activityRecordList.add(0, activityRecord)
        Log.e(this::class.java.simpleName, "activityRecordList = ${activityRecordList.toList()}")
        _getActivityRecordList.postValue(activityRecordList)
    }

    /**
     * Runs the getprop binary with stderr merged into stdout and returns the trimmed output. If
     * starting the process or reading it throws, the exception is printed and an empty string is
     * returned.
     */
    fun getSystemProperty(key: String): String {
        var value = ""
        try {
            val process = ProcessBuilder("/system/bin/getprop", key)
                .redirectErrorStream(true)
                .start()
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            value = reader.use(BufferedReader::readText)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.i(this::class.java.simpleName, "viewmodel property:$value")
        return value.trim()
    }
    fun clearDeviceName(){
        Log.i(this::class.java.simpleName, "viewModel clearDeviceName")
        runBlocking {
            informationManager.removeData(key = "device_name")
        }
    }
    fun clearAddress(){
        Log.i(this::class.java.simpleName, "viewModel clearAddress")
        runBlocking {
            informationManager.removeData(key = "address")
        }
    }
    /**
     * A Job cannot be restarted after cancel, and a coroutine launched with a cancelled Job starts
     * cancelled. This getter therefore swaps in a fresh Job after every cancel.
     */
    private var rssiJob = Job()
        get(){
            if (field.isCancelled) field = Job()
            return field
        }
    /**
     * While enabled, RSSI is requested every 5 seconds until the Job is cancelled. Calling with
     * true twice starts two loops under the same Job, and one cancel stops both.
     */
    fun requestRSSI(readRssi: Boolean){
        if (readRssi)
            viewModelScope.launch (rssiJob) {
                while (true) {
                    bleRepository.requestRSSI()
                    delay(5000)
                }
            }
        else rssiJob.cancel()
    }
    fun resetCounts(){
        bleRepository.resetCounts()
    }
    fun cleanUserFirmwareVersion() {
        runBlocking {
            informationManager.removeData(key = "user_firmware_version")
        }
    }
    /**
     * Uses setValue rather than postValue, so it must be called on the main thread, and observers
     * see the change at once.
     */
    fun switchModalSheet(status: CurrentModalSheet){
        _switchModalSheetState.value = status
    }
    fun sendToOpenBlueTooth(): Intent {
        val intent = Intent()
        intent.action = BluetoothAdapter.ACTION_REQUEST_ENABLE
        return intent
    }

    /**
     * Returns true only when an adapter exists and is enabled, and posts the same answer to
     * requestEnableBLE so the UI can ask the user to turn Bluetooth on.
     */
    fun isBLEOpened(): Boolean {
        bleAdapter?.let {
            if (it.isEnabled){
                _requestEnableBLE.postValue(true)
                return true
            }
        }
        Log.i(this::class.java.simpleName, "bleAdapter = null or not Enabled")
        _requestEnableBLE.postValue(false)
        return false
    }
    fun isCounting(start: Boolean){
        _isCounting.postValue(start)
    }
    /**
     * Updates the observable value at once and blocks until the setting is stored, so
     * getIsNFCEnabled reads back the new value afterwards.
     */
    fun saveNFCOpened(isNFCOpened: Boolean){
        Log.e(this::class.java.simpleName, "isNFCOpened = $isNFCOpened")
        _requestEnableNFC.postValue(isNFCOpened)
        runBlocking {
            informationManager.writeIsNFCEnabled(isNFCOpened)
        }
    }
    fun saveOutputOption(string: String){
        runBlocking {
            informationManager.writeOutputOption(string)
        }
    }
    fun saveFileUri(string: String){
        runBlocking {
            informationManager.writeFileUri(string)
        }
    }
    /**
     * The result of delete is not checked; the log only shows whether the file existed beforehand.
     */
    fun deleteUpdatedFile(file: File){
        if (file.exists()) {
            file.delete()
            Log.i(this::class.java.simpleName, "file = ${file.name}")
        } else {
            Log.i(this::class.java.simpleName, "no file = ${file.name}")
        }
    }

    /**
     * Same replace-after-cancel pattern as rssiJob, so beep can be started again after being
     * stopped.
     */
    private var beepJob = Job()
        get(){
            if (field.isCancelled) field = Job()
            return field
        }
    /**
     * While started, the beep command is written to the device every 500 ms until beep(false)
     * cancels the Job.
     */
    fun beep(start: Boolean) {
        if (start){
            viewModelScope.launch(beepJob) {
                while (true){
                    Log.i(this@BleViewModel::class.java.simpleName, "start write command")
                    writeData(Commands.beep.toByteArray())
                    delay(500)
                }
            }
        }else
            beepJob.cancel()
    }

    private var flashingJob = Job()
        get(){
            if (field.isCancelled) field = Job()
            return field
        }
    /**
     * Works like beep but repeats the LED command every 500 ms under its own Job, so both loops
     * can run at the same time.
     */
    fun flashing(start: Boolean) {
        if (start){
            viewModelScope.launch(flashingJob) {
                while (true){
                    Log.i(this@BleViewModel::class.java.simpleName, "start write command")
                    writeData(Commands.redLight.toByteArray())
                    delay(500)
                }
            }
        }
        else
            flashingJob.cancel()
    }

    private var timerJob = Job()
        get(){
            if (field.isCancelled) field = Job()
            return field
        }
    /**
     * While started, the timer ticks once a second after an initial one-second wait and posts two
     * forms of the elapsed time. At 3725 seconds the scan timer shows "01:02:05" and the record
     * time shows "1hr 2min 5s". LocalTime wraps after 24 hours, but secToTime keeps counting
     * hours.
     */
    fun scanTimer(start: Boolean) {
        var seconds = 0
        var time: LocalTime = LocalTime.MIN
        val timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.getDefault())
        if (start){
            viewModelScope.launch (timerJob) {
                delay(1000)
                while (true) {
                    seconds ++
                    time = LocalTime.MIN.plusSeconds(seconds.toLong())
                    _getScanTimer.postValue(timeFormat.format(time))
                    _getRecordTime.postValue(secToTime(seconds))
                    Log.i(this@BleViewModel::class.java.simpleName, "seconds = $seconds")
                    delay(1000)
                }
            }
        }
        else {
            timerJob.cancel()
            time = LocalTime.MIN.plusSeconds(0)
            _getScanTimer.postValue(timeFormat.format(time))
            _getRecordTime.postValue("0s")
        }
    }

    /**
     * Hours appear only from 3600 seconds up. For example 3725 gives "1hr 2min 5s", 75 gives "1min
     * 15s" and 42 gives "42s".
     */
    private fun secToTime(sec: Int): String {// change sec to other time form
        val seconds = sec % 60
        var minutes = sec / 60
        if (minutes >= 60) {
            val hours = minutes / 60
            minutes %= 60
            return "${hours}hr ${minutes}min ${seconds}s"
        }
        return if (minutes in 1..59) "${minutes}min ${seconds}s"
        else "${seconds}s"
    }

    /**
     * Data is passed straight to the repository; the two log lines show the bytes as UTF-8 text
     * before and after the call.
     */
    fun writeData(byteArray: ByteArray) {
        Log.i(this::class.java.simpleName, "writeData byteArray 1 = ${byteArray.toString(Charsets.UTF_8)}")
        bleRepository.writeData(byteArray)
        Log.i(this::class.java.simpleName, "writeData byteArray 2 = ${byteArray.toString(Charsets.UTF_8)}")
    }

    /** scan and compare address */
    fun scanAddress(address: String){
        bleAdapter?.let { bluetoothAdapter ->
            if (bluetoothAdapter.isEnabled) {
                if (isConnected.value == true){
                    Log.i(this::class.java.simpleName, "scanAddress isConnected true")
                    return
                }
                if (isScanning){
                    Log.i(this::class.java.simpleName, "scanAddress _isScanning true")
                    return
                }
                val scanFilters: MutableList<ScanFilter> = ArrayList()
                val singleFilter = ScanFilter.Builder()
                    .setDeviceAddress(address)
                    .build()
                scanFilters.add(singleFilter)

                val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .build()
                Log.i(this::class.java.simpleName, "Scan mode: ${settings.scanMode}")
                Log.i(this::class.java.simpleName, "checkPermission : ${BluetoothUtils.checkPermission()}")
                Log.i(this::class.java.simpleName, "_isScanning = $isScanning")
                // The scan starts only with Bluetooth permission. A missing LE scanner makes the
                // call a silent no-op because of the safe call.
                if (BluetoothUtils.checkPermission() && !isScanning){
                    Log.i(this::class.java.simpleName, "bluetoothLeScanner.startScan")
                    bluetoothAdapter.bluetoothLeScanner?.startScan(scanFilters, settings, bleScanCallback)
                }
                else Log.i(this::class.java.simpleName, "no scan")
                return
            }
        }
        Log.i(this::class.java.simpleName, "bleAdapter = null or not Enabled")
        _requestEnableBLE.postValue(false)
    }

    /** scan and compare user's deviceName */
    fun startScan(deviceName: String){
        bleAdapter?.let { bluetoothAdapter ->
            if (bluetoothAdapter.isEnabled) {
                if (isConnected.value == true){
                    Log.i(this::class.java.simpleName, "startScan isConnected true")
                    return
                }
                if (isScanning){
                    Log.i(this::class.java.simpleName, "startScan _isScanning true")
                    return
                }
                Log.i(this::class.java.simpleName, "viewModel startScan")
                val nameArray = deviceName.split("=")
                Log.i(this::class.java.simpleName, "nameArray[1] : ${nameArray[1]}")
                val scanFilters: MutableList<ScanFilter> = ArrayList()
                val singleFilter = ScanFilter.Builder()
                    .setDeviceName(nameArray[1])// scan with device name filter
                    .build()
                scanFilters.add(singleFilter)

                val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .build()
                Log.i(this::class.java.simpleName, "Scan mode: ${settings.scanMode}")
                Log.i(this::class.java.simpleName, "checkPermission : ${BluetoothUtils.checkPermission()}")
                Log.i(this::class.java.simpleName, "_isScanning = $isScanning")
                if (BluetoothUtils.checkPermission() && !isScanning){
                    Log.i(this::class.java.simpleName, "bluetoothLeScanner.startScan")
                    bluetoothAdapter.bluetoothLeScanner?.startScan(scanFilters, settings, bleScanCallback)
                    // Marks the repository status as changed so its status text is refreshed after
                    // the scan starts.
                    bleRepository.isStatusChange = true
                }
                else Log.i(this::class.java.simpleName, "no scan")
                return
            }
        }
        Log.i(this::class.java.simpleName, "bleAdapter = null or not Enabled")
        _requestEnableBLE.postValue(false)
    }

    /**
     * Results from both scan methods arrive here. Each result leads straight to a connection
     * attempt rather than to a list.
     */
    private val bleScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (BluetoothUtils.checkPermission()) {
                // Only the first single result after a scan starts is acted on: isScanning becomes
                // true and later results are ignored until stopScan clears it. The scan itself
                // keeps running until stopScan.
                if (!isScanning){
                    isScanning = true
                    Log.i(this@BleViewModel::class.java.simpleName, "Remote device name: ${result?.device?.name}")
                    result?.let { addScanResult(it) }
                }
            }
        }
        // Batch results skip the isScanning check, so every device in a batch gets a connection
        // attempt.
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
            results?.forEach { addScanResult(it) }
        }

        // A failure message is put into the repository status and the scan is stopped, which also
        // clears isScanning and the loading flag.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Log.i(this@BleViewModel::class.java.simpleName, "onScanFailed = $errorCode")
            bleRepository.statusText = "BLE scan failed with code $errorCode"
            bleRepository.isStatusChange = true
            stopScan()
        }

        private fun addScanResult(result: ScanResult) {
            val device = result.device
            Log.i(this@BleViewModel::class.java.simpleName, "ready to pair")
            connectDevice(device)
            bleRepository.isStatusChange = true
        }
    }
    /**
     * Resets the local scan state even without permission, so a later startScan is not blocked by
     * a stale isScanning flag; only the platform stopScan call needs the permission.
     */
    fun stopScan() {
        bleRepository.isStatusChange = true
        bleRepository.isLoading.postValue(false)
        isScanning = false
        scanResults = ArrayList()
        if (BluetoothUtils.checkPermission()){
            Log.i(this::class.java.simpleName, "stopScan bleScanCallback")
            bleAdapter?.bluetoothLeScanner?.stopScan(bleScanCallback)
            Log.i(this::class.java.simpleName, "BLE Stop scan")
        }
    }
    fun quitDownload(isDownLoad: Boolean){
        bleRepository.quitUpdateFlow.postValue(isDownLoad)
    }
    /**
     * The loading flag is raised before the repository connects; stopScan is what lowers it again.
     */
    fun connectDevice(bluetoothDevice: BluetoothDevice) {
        bleRepository.isLoading.postValue(true)
        bleRepository.connectDevice(bluetoothDevice)
    }
    /**
     * Firmware, battery and progress values are reset before the GATT connection is closed, so the
     * UI does not keep showing the last device's readings.
     */
    fun disConnectDevice() {
        bleRepository.updatePercentageFlow.postValue("0")
        bleRepository.readUserFirmwareFlow.postValue("")
        bleRepository.readBatteryLevelFlow.postValue("")
        bleRepository.disconnectGattServer()
    }
    fun stopForegroundService() {
        bleRepository.stopForegroundService()
    }
    fun registerBroadCastReceiver(){
        bleRepository.registerGattReceiver()
    }
    fun unregisterBroadCastReceiver() {
        bleRepository.unRegisterGattReceiver()
    }
}
