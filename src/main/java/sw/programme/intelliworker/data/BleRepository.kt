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
        startService("sw.programme.intelliworker_start_foreground")
    }


    fun stopForegroundService() {
        startService("sw.programme.intelliworker_stop_foreground")
    }

    fun disconnectGattServer() {
        startService("sw.programme.intelliworker_disconnect_device")
        // Cleared right after the intent is queued, so the service handles the disconnect action
        // after this field is already null.
        deviceToConnect = null
    }

    fun writeData(byteArray: ByteArray) {
        commandByteArray = byteArray

        startService("sw.programme.intelliworker_write_data")
    }

    fun requestRSSI() {
        startService("sw.programme.intelliworker_gatt_read_rssi")
    }

    fun resetCounts() {
        startService("sw.programme.intelliworker_reset_counts")
    }

    private fun startNotification() {
        startService("sw.programme.intelliworker_start_notification")
    }


    private fun stopNotification() {
        startService("sw.programme.intelliworker_stop_notification")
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
        val gattService = Intent(WorkerApplication.applicationContext(), BleGattService::class.java)
        gattService.setAction(action)
        WorkerApplication.applicationContext().startForegroundService(gattService)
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
                "sw.programme.intelliworker_gatt_connected" -> {
                    // A connect broadcast ends loading but does not post isConnected true.
                    isLoading.postValue(false)
                    intent?.getStringExtra("sw.programme.intelliworker_msg_data")?.let { hint ->
                        statusText = hint
                        isStatusChange = true
                    }
                }

                "sw.programme.intelliworker_gatt_disconnected" -> {
                    // Stops the foreground service before marking the link disconnected and
                    // passing on any hint text.
                    stopForegroundService()
                    isConnected.postValue(false)
                    intent?.getStringExtra("sw.programme.intelliworker_msg_data")?.let { hint ->
                        statusText = hint
                        isStatusChange = true
                    }
                }

                "sw.programme.intelliworker_read_battery_level" -> {
                    intent?.getStringExtra("sw.programme.intelliworker_msg_data")?.let { batteryLevel ->
                        readBatteryLevelFlow.postValue(batteryLevel)
                    }
                }

                "sw.programme.intelliworker_read_firmware" -> {
                    intent?.getStringExtra("sw.programme.intelliworker_msg_data")?.let { firmware ->
                        readUserFirmwareFlow.postValue(firmware)
                    }
                }

                "sw.programme.intelliworker_read_counts" -> {
                    // A missing extra falls back to 0.
                    val count = intent?.getIntExtra("sw.programme.intelliworker_counts", 0) ?: 0
                    readCountsFlow.postValue(count)
                }

                "sw.programme.intelliworker_update_percentage" -> {
                    intent?.getStringExtra("sw.programme.intelliworker_msg_data")?.let { percent ->
                        updatePercentageFlow.postValue(percent)
                    }
                }

                "sw.programme.intelliworker_read_characteristic" -> {
                    intent?.getByteArrayExtra("sw.programme.intelliworker_read_bytes")?.let { byteArray ->
                        dataList.add(String(byteArray))
                        readDataListFlow.postValue(dataList)
                    }
                }


                "sw.programme.intelliworker_status_msg" -> {
                    intent?.getStringExtra("sw.programme.intelliworker_msg_data")?.let { msg ->
                        statusText = msg
                        isStatusChange = true
                        when (msg) {
                            "sw.programme.intelliworker_update_quit" -> {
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
        intentFilter.addAction("sw.programme.intelliworker_gatt_connected")
        intentFilter.addAction("sw.programme.intelliworker_gatt_disconnected")
        intentFilter.addAction("sw.programme.intelliworker_status_msg")
        intentFilter.addAction("sw.programme.intelliworker_read_characteristic")
        intentFilter.addAction("sw.programme.intelliworker_read_counts")
        intentFilter.addAction("sw.programme.intelliworker_read_firmware")
        intentFilter.addAction("sw.programme.intelliworker_read_battery_level")
        intentFilter.addAction("sw.programme.intelliworker_update_percentage")
        return intentFilter
    }

}
