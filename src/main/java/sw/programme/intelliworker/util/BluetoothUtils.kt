/*
 * Locates the GATT characteristics used to talk to the device and checks runtime permissions for
 * the running Android version. Each public finder passes a characteristic UUID to
 * findCharacteristic, which first picks the owning service from the gatt's discovered services and
 * then scans that service's characteristics. All UUID comparisons go through matchUUIDs as
 * case-insensitive string equality against the constants at the top. Lookups return null rather
 * than throwing, so callers must check the result, and services must already be discovered on the
 * gatt for any lookup to succeed.
 */
package sw.programme.intelliworker.util

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import sw.programme.intelliworker.WorkerApplication

/**
 * UUIDs are stored as strings in the hyphenated form that UUID.toString gives and are compared
 * ignoring case; each characteristic is looked up only inside its own service constant below.
 */
private const val BTTermCharacteristic ="6e400002-b5a3-f393-e0a9-e50e24dcca9e"
private const val BTImageCharacteristic ="6e400003-b5a3-f393-e0a9-e50e24dcca9e"
private const val ImageService ="6e400001-b5a3-f393-e0a9-e50e24dcca9e"
/**
 * The only characteristic searched under batteryService; findCharacteristic tests for this exact
 * constant to choose that service, so a new characteristic in another service needs its own branch
 * there.
 */
private const val numCharacteristic= "00002a19-0000-1000-8000-00805f9b34fb"
private const val batteryService= "0000180f-0000-1000-8000-00805f9b34fb"

/**
 * Holds only companion functions, so callers use them without creating an instance.
 */
class BluetoothUtils {
    companion object {
        fun findBLECharacteristics(gatt: BluetoothGatt): List<BluetoothGattCharacteristic> {
            val matchingCharacteristics = ArrayList<BluetoothGattCharacteristic>()
            val serviceList: List<BluetoothGattService> = gatt.services
            val service: BluetoothGattService? = findGattService(serviceList)

            return matchingCharacteristics
        }
        /**
         * Returns the command characteristic from the first service matching ImageService, or
         * null.
         */
        fun findCommandCharacteristics(gatt: BluetoothGatt): BluetoothGattCharacteristic? {
            return findCharacteristic(gatt,BTTermCharacteristic)
        }
        /**
         * Returns the characteristic under the battery service, or null when that service or
         * characteristic is missing.
         */
        fun findBatteryCharacteristics(gatt: BluetoothGatt): BluetoothGattCharacteristic? {
            return findCharacteristic(gatt,numCharacteristic)
        }
        /**
         * Same service as the command characteristic, different UUID; null if absent.
         */
        fun findResponseCharacteristic(gatt: BluetoothGatt): BluetoothGattCharacteristic? {
            return findCharacteristic(gatt,BTImageCharacteristic)
        }
        /**
         * The service is chosen by comparing name with numCharacteristic, and Kotlin == on strings
         * is content equality; e.g. passing BTTermCharacteristic searches ImageService, while
         * passing numCharacteristic searches batteryService. The first matching characteristic
         * wins, so any duplicates are ignored.
         */
        private fun findCharacteristic(gatt: BluetoothGatt,name:String):BluetoothGattCharacteristic?{
            val serviceList: List<BluetoothGattService> = gatt.services
            val service: BluetoothGattService? = if(name==numCharacteristic){
                findBatteryService(serviceList)
            } else {
                findGattService(serviceList)
            }
            // No matching service ends the lookup with null, including when none have been
            // discovered yet and gatt.services is empty.
            if (service == null) return null
            for (characteristic in service.characteristics) {
                if (matchCharacteristic(characteristic,name)) {
                    return characteristic
                }
            }
            return null
        }

        private fun matchCharacteristic(
            characteristic: BluetoothGattCharacteristic?,
            termChar: String
        ): Boolean {
            // A null entry counts as no match instead of throwing.
            if (characteristic == null) return false
            val uuid = characteristic.uuid
            val actualUUID = uuid.toString()

            return matchUUIDs(actualUUID, termChar)
        }

        /**
         * Returns the first service whose UUID matches ImageService; later duplicates are never
         * seen.
         */
        private fun findGattService(serviceList: List<BluetoothGattService>): BluetoothGattService? {
            for (service in serviceList) {
                val serviceUUIDString = service.uuid.toString()
                if (matchServiceUUIDString(serviceUUIDString)) {
                    return service
                }
            }
            return null
        }
        /**
         * Same scan as findGattService, but against batteryService.
         */
        private fun findBatteryService(serviceList: List<BluetoothGattService>): BluetoothGattService? {
            for (service in serviceList) {
                val serviceUUIDString = service.uuid.toString()
                if (matchBatteryUUIDString(serviceUUIDString)) {
                    return service
                }
            }
            return null
        }
        private fun matchServiceUUIDString(serviceUuidString: String): Boolean {
            return matchUUIDs(serviceUuidString, ImageService)
        }
        private fun matchBatteryUUIDString(serviceUuidString: String): Boolean {
            return matchUUIDs(serviceUuidString, batteryService)
        }
        private fun isMatchingCharacteristic(characteristic: BluetoothGattCharacteristic?): Boolean {
            if (characteristic == null) return false

            val uuid = characteristic.uuid
            val actualUUID = uuid.toString()

            return matchCharacteristicUUID(actualUUID)
        }

        private fun matchCharacteristicUUID(characteristicUuidString: String): Boolean {
            return matchUUIDs(characteristicUuidString,
                BTTermCharacteristic,
                BTImageCharacteristic
            )
        }

        /**
         * True as soon as any candidate equals uuidString ignoring case, so upper-case and
         * lower-case forms of a UUID both match; with no candidates it returns false.
         */
        private fun matchUUIDs(uuidString: String, vararg matches: String): Boolean {
            for (match in matches) {
                if (uuidString.equals(match, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }
        /**
         * Returns true only when every permission required for the running API level is granted.
         * The check uses the application context, so WorkerApplication must be able to supply it
         * before this is called. Any single denial returns false, and the method never requests
         * permissions itself.
         */
        fun checkPermission(): Boolean {
            // API levels from S up to but not including TIRAMISU need the Bluetooth scan and
            // connect permissions, both location permissions and external-storage read and write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            } else {
                // Below S, the legacy BLUETOOTH and BLUETOOTH_ADMIN permissions take the place of
                // scan and connect, with the same location and storage set.
                if (ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.BLUETOOTH
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.BLUETOOTH_ADMIN
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        WorkerApplication.applicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            // Reached only when no branch found a missing permission.
            return true
        }
    }

}
