/*
 * Connects the UI layer to a BLE GATT foreground service through intents that flow both ways. Each
 * command method first stores any payload in a field (deviceToConnect, commandByteArray). It then
 * starts BleGattService with an action string and no extras. Results come back as broadcasts to
 * mGattUpdateReceiver, which posts them into the LiveData fields or sets statusText and
 * isStatusChange for fetchStatusText to emit. No results arrive until registerGattReceiver has
 * run, and unRegisterGattReceiver should be called only after that registration.
 */
package sw.programme.intelliworker.data

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import sw.programme.intelliworker.BleGattService
import sw.programme.intelliworker.WorkerApplication
import sw.programme.intelliworker.util.Actions

class BleRepository {

    /**
     * Within this class isConnected is only ever posted false, on a disconnect broadcast, and it
     * has no initial value.
     */
    var isConnected = MutableLiveData<Boolean>()
    var isLoading = MutableLiveData<Boolean>()
    /**
     * isWriteSetting and isWriteFirmware both start true, and this class never reads or changes
     * them.
     */
    var isWriteSetting = MutableLiveData<Boolean>(true)
    var isWriteFirmware = MutableLiveData<Boolean>(true)
    /**
     * Set by connectDevice before the foreground service starts, and cleared by
     * disconnectGattServer, including on the update-quit path.
     */
    var deviceToConnect: BluetoothDevice? = null
    /**
     * Holds the latest writeData payload, and each call overwrites it before the write action is
     * sent.
     */
    var commandByteArray: ByteArray? = null
    /**
     * Grows by one decoded string per characteristic broadcast and is never cleared here, so
     * entries build up across connections.
     */
    val dataList = mutableStateListOf<String>()


    /**
     * Every post hands over the same dataList instance, so observers get the live list rather than
     * a copy.
     */
    val readDataListFlow = MutableLiveData<SnapshotStateList<String>>()
    val readUserFirmwareFlow = MutableLiveData<String>()
    val readBatteryLevelFlow = MutableLiveData<String>()
    val updatePercentageFlow = MutableLiveData<String>()
    val quitUpdateFlow = MutableLiveData<Boolean>()
    val readRssiFlow = MutableLiveData<Int>()
    val readCountsFlow = MutableLiveData<Int>()

    /**
     * The receiver writes statusText and then sets this flag. fetchStatusText clears the flag and
     * then emits statusText. Both are volatile, as the receiver and the IO loop run on different
     * threads.
     */
    @Volatile var isStatusChange = false
    @Volatile var statusText = ""

    // Polls for status changes and emits the current status text whenever one is flagged.
    val fetchStatusText: Flow<String> = flow {
        // The loop never ends on its own and keeps checking while no change is flagged. If several
        // changes land between checks, only the latest statusText is emitted.
        while (true) {
            if (isStatusChange) {
                isStatusChange = false
                emit(statusText)
            }
        }
    }.flowOn(Dispatchers.IO)


    /**
     * The device is stored first because the start-foreground intent carries no extras, so
     * deviceToConnect is the only path the device takes.
     */
    fun connectDevice(device: BluetoothDevice) {
        deviceToConnect = device
        startForegroundService()
    }

    private fun startForegroundService() {
        startService(Actions.START_FOREGROUND)
    }


    fun stopForegroundService() {
        startService(Actions.STOP_FOREGROUND)
    }

    fun disconnectGattServer() {
        startService(Actions.DISCONNECT_DEVICE)
        // Cleared right after the intent is queued, so the service handles the disconnect action
        // after this field is already null.
        deviceToConnect = null
    }

    fun writeData(byteArray: ByteArray) {
        commandByteArray = byteArray

        startService(Actions.WRITE_DATA)
    }

    fun requestRSSI() {
        startService(Actions.GATT_READ_RSSI)
    }

    fun resetCounts() {
        startService(Actions.RESET_COUNTS)
    }

    private fun startNotification() {
        startService(Actions.START_NOTIFICATION)
    }


    private fun stopNotification() {
        startService(Actions.STOP_NOTIFICATION)
    }

    /**
     * Not reset on disconnect, so after a dropped link the next readToggle sends the
     * stop-notification action.
     */
    var isRead = false

    fun readToggle() {
        if (isRead) {
            isRead = false
            stopNotification()
        } else {
            isRead = true
            startNotification()
        }
    }


    /**
     * Every command, even a stop or disconnect, goes through startForegroundService. The intent
     * carries only the action.
     */
    private fun startService(action: String) {
        Log.i(TAG, "startService")
        val intent = Intent(WorkerApplication.applicationContext(), BleGattService::class.java)
        intent.setAction(action)
        WorkerApplication.applicationContext().startForegroundService(intent)
    }


    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    fun registerGattReceiver() {
        ContextCompat.registerReceiver(
            WorkerApplication.applicationContext(),
            mGattUpdateReceiver,
            makeGattUpdateIntentFilter(),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Only valid after registerGattReceiver, because unregistering a receiver that is not
     * registered throws.
     */
    fun unRegisterGattReceiver() {
        WorkerApplication.applicationContext().unregisterReceiver(mGattUpdateReceiver)
    }

    private val mGattUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "action =  ${intent?.action}")
            when (intent?.action) {
                Actions.GATT_CONNECTED -> {
                    // A connect broadcast ends loading but does not post isConnected true.
                    isLoading.postValue(false)
                    intent?.getStringExtra(Actions.MSG_DATA)?.let { hint ->
                        statusText = hint
                        isStatusChange = true
                    }
                }

                Actions.GATT_DISCONNECTED -> {
                    // Stops the foreground service before marking the link disconnected and
                    // passing on any hint text.
                    stopForegroundService()
                    isConnected.postValue(false)
                    intent?.getStringExtra(Actions.MSG_DATA)?.let { hint ->
                        statusText = hint
                        isStatusChange = true
                    }
                }

                Actions.READ_BATTERY_LEVEL -> {
                    intent?.getStringExtra(Actions.MSG_DATA)?.let { batteryLevel ->
                        readBatteryLevelFlow.postValue(batteryLevel)
                    }
                }

                Actions.READ_FIRMWARE -> {
                    intent?.getStringExtra(Actions.MSG_DATA)?.let { firmware ->
                        readUserFirmwareFlow.postValue(firmware)
                    }
                }

                Actions.READ_COUNTS -> {
                    // A missing extra falls back to 0.
                    val count = intent?.getIntExtra(Actions.COUNTS, 0) ?: 0
                    readCountsFlow.postValue(count)
                }

                Actions.UPDATE_PERCENTAGE -> {
                    intent?.getStringExtra(Actions.MSG_DATA)?.let { percent ->
                        updatePercentageFlow.postValue(percent)
                    }
                }

                Actions.READ_CHARACTERISTIC -> {
                    intent?.getByteArrayExtra(Actions.READ_BYTES)?.let { byteArray ->
                        dataList.add(String(byteArray))
                        readDataListFlow.postValue(dataList)
                    }
                }


                Actions.STATUS_MSG -> {
                    intent?.getStringExtra(Actions.MSG_DATA)?.let { msg ->
                        statusText = msg
                        isStatusChange = true
                        when (msg) {
                            Actions.UPDATE_QUIT -> {
                                readUserFirmwareFlow.postValue("")
                                readBatteryLevelFlow.postValue("")
                                disconnectGattServer()
                                quitUpdateFlow.postValue(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any action handled in onReceive must also be listed here, or its broadcasts never reach the
     * receiver.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Actions.GATT_CONNECTED)
        intentFilter.addAction(Actions.GATT_DISCONNECTED)
        intentFilter.addAction(Actions.STATUS_MSG)
        intentFilter.addAction(Actions.READ_CHARACTERISTIC)
        intentFilter.addAction(Actions.READ_COUNTS)
        intentFilter.addAction(Actions.READ_FIRMWARE)
        intentFilter.addAction(Actions.READ_BATTERY_LEVEL)
        intentFilter.addAction(Actions.UPDATE_PERCENTAGE)
        return intentFilter
    }

}
