/*
 * Stand-in for the ring scanner, the Bluetooth LE barcode scanner worn on a finger that the app
 * pairs with. It is no rebuild of the device: it plays its part under Robolectric, on Robolectric's
 * Bluetooth shadows. It shows up in LE scan results under its name and address (reading a
 * "#@NAME=" code, as from the app's QR code or NFC tag, renames it), accepts the GATT connection
 * with the services BluetoothUtils looks for, answers the app's commands (versions, packet size,
 * the update steps), gives an RSSI, sends each barcode it reads as a notification, and keeps the
 * bytes of a settings or firmware file it receives. Robolectric is on the test class path only,
 * so its shadows are reached by reflection.
 */
package sw.programme.intelliworker.stub

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.util.UUID
import sw.programme.intelliworker.WorkerApplication
import sw.programme.intelliworker.util.Commands

private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
private val UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
private val COMMAND = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
private val RESPONSE = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")

@Suppress("DEPRECATION")
class RingScanner(name: String, val address: String = "C0:FF:EE:00:00:01") {
    var name = name
        private set
    var battery = 87
    var userFirmware = "U1.07"
    var kernelFirmware = "K2.03"
    var packetSize = 20
    var rssi = -50
        set(value) {
            field = value
            gatt?.let { shadow(it).call("setRssi", value) }
        }

    /** Every text command the app wrote, in order. */
    val commands = mutableListOf<String>()

    /** The file of the last settings or firmware update, as received. */
    val received = ByteArrayOutputStream()
    private var isReceiving = false
    private var isNotifying = false
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private val handler = Handler(Looper.getMainLooper())
    private val adapter = (WorkerApplication.applicationContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val device = adapter.getRemoteDevice(address)

    private val command = BluetoothGattCharacteristic(COMMAND,
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val response = BluetoothGattCharacteristic(RESPONSE, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
        addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val level = BluetoothGattCharacteristic(uuid("2a19"),
        BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
    private val services = listOf(
        BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(command)
            addCharacteristic(response)
        },
        BluetoothGattService(uuid("180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(level) }
    )

    init {
        val type = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice\$BluetoothGattConnectionInterceptor")
        shadow(device).call("setGattConnectionInterceptor", Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "onNewGattConnection") accept(args[0] as BluetoothGatt)
            null
        })
        advertise()
    }

    /** Reads a barcode: a "#@NAME=" code renames the scanner, any other goes to the app. */
    fun scan(barcode: String) {
        if (barcode.startsWith("#@NAME=")) {
            name = barcode.substringAfter("=")
            advertise()
        } else notify(barcode)
    }

    /** Loses the link, as out of range. */
    fun drop() {
        gatt?.let { shadow(it).call("notifyDisconnection", address) }
    }

    /** Adds itself to the LE scan results and reports to the scans running that match it. */
    private fun advertise() {
        val nameBytes = name.toByteArray()
        val record = ScanRecord.parseFromBytes(byteArrayOf(2, 0x01, 0x06, (nameBytes.size + 1).toByte(), 0x09) + nameBytes)
        val result = ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos())
        val scanner = shadow(adapter.bluetoothLeScanner)
        scanner.call("addScanResult", result)
        @Suppress("UNCHECKED_CAST")
        for (scan in scanner.call("getActiveScans") as List<Any>) {
            val filters = scan.call("scanFilters") as List<ScanFilter>
            val callback = scan.call("scanCallback") as ScanCallback? ?: continue
            if (filters.isEmpty() || filters.any { it.matches(result) }) {
                handler.post { callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
            }
        }
    }

    /** Takes the app's new GATT client: offers the services and connects. */
    private fun accept(gatt: BluetoothGatt) {
        val shadow = shadow(gatt)
        app = shadow.call("getGattCallback") as BluetoothGattCallback
        shadow.call("setGattCallback", link)
        services.forEach { shadow.call("addDiscoverableService", it) }
        shadow.call("setRssi", rssi)
        level.value = byteArrayOf(battery.toByte())
        this.gatt = gatt
        handler.post { gatt.connect() }
    }

    private fun notify(text: String) {
        val gatt = gatt ?: return
        if (!isNotifying) return
        response.value = text.toByteArray()
        app?.onCharacteristicChanged(gatt, response, text.toByteArray())
    }

    /** A write from the app: file bytes while an update receives, a command otherwise. */
    private fun receive(bytes: ByteArray) {
        val text = String(bytes)
        if (isReceiving && text != Commands.settingStep4withoutResponse) {
            received.write(bytes)
            return
        }
        isReceiving = false
        commands += text
        val answer = when (text) {
            Commands.userFirmware -> userFirmware
            Commands.kernelFirmware, Commands.version -> kernelFirmware
            Commands.checkPSize, Commands.pack -> "$packetSize"
            Commands.dev -> name
            Commands.settingStep1, Commands.settingStep2, Commands.downloadMode, Commands.erase -> "OK"
            Commands.settingStep3, Commands.update -> {
                received.reset()
                isReceiving = true
                "OK"
            }
            // Beep, LED and the closing settings step get no answer.
            else -> return
        }
        handler.post { notify(answer) }
    }

    /** The app's GATT callback as the scanner's side of the link sees it. */
    private val link = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                this@RingScanner.gatt = null
                isNotifying = false
                isReceiving = false
            }
            app?.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            app?.onServicesDiscovered(gatt, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            isNotifying = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            app?.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            app?.onCharacteristicRead(gatt, characteristic, status)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            app?.onCharacteristicRead(gatt, characteristic, value, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val bytes = characteristic.value.copyOf()
            app?.onCharacteristicWrite(gatt, characteristic, status)
            receive(bytes)
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            app?.onReadRemoteRssi(gatt, rssi, status)
        }
    }
}

/** Robolectric's shadow of a framework object. */
private fun shadow(instance: Any): Any =
    Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Any::class.java).invoke(null, instance)!!

/** Calls a public method by name and number of arguments. */
private fun Any.call(method: String, vararg args: Any?): Any? =
    javaClass.methods.first { it.name == method && it.parameterCount == args.size }
        .apply { isAccessible = true }.invoke(this, *args)
