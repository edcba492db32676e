/*
 * Stores device details (address, firmware versions, NFC flag, output option and a file URI) in a
 * Preferences DataStore and reads them back. Each writer sets one typed key inside an edit
 * transaction, while readers either take a one-time snapshot by raw key name with a default or
 * return a Flow that follows one key. The companion keys fix the stored names, so callers of
 * readString, readBoolean and removeData must pass those same strings, such as "output_option".
 */
package sw.programme.intelliworker.data

import android.content.Context
import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class InformationManager(private val context: Context) {

    //Writing String Value
    suspend fun writeAddress(value: String) {
        // edit runs the change as one read-modify-write transaction and suspends until it has been
        // persisted.
        context.dataStore.edit {
            it[address] = value
        }
    }

    suspend fun writeKernelFirmwareVersion(value: String) {
        context.dataStore.edit {
            it[kernelFirmwareVersion] = value
        }
    }

    suspend fun writeUserFirmwareVersion(value: String) {
        context.dataStore.edit {
            it[userFirmwareVersion] = value
        }
    }

    suspend fun writeIsNFCEnabled(value: Boolean) {
        context.dataStore.edit {
            it[isNFCEnabled] = value
        }
    }

    suspend fun writeOutputOption(value: String) {
        // The value is logged under the tag "BleGattService" before it is saved.
        Log.i("BleGattService", "save text: $value")
        context.dataStore.edit {
            it[outputOption] = value
        }
    }

    suspend fun writeFileUri(value: String) {
        context.dataStore.edit {
            it[fileUri] = value
        }
    }

    //Reading String Value using key
    suspend fun readString(key: String): String {
        val dataStoreKey = stringPreferencesKey(key)
        // first() takes only the current snapshot and then stops collecting, so later changes are
        // not seen.
        val preferences = context.dataStore.data.first()

        // A missing key gives an empty string rather than null.
        return preferences[dataStoreKey] ?: ""
    }

    //Reading Boolean Value using key
    suspend fun readBoolean(key: String): Boolean {
        val dataStoreKey = booleanPreferencesKey(key)
        val preferences = context.dataStore.data.first()

        // A missing key gives false.
        return preferences[dataStoreKey] ?: false
    }

    //Get rid of a particular key
    suspend fun removeData(key: String) {
        context.dataStore.edit {
            // The key is built as a string key from the given name.
            it.remove(stringPreferencesKey(key))
        }
    }

    fun readUserFirmWare() : Flow<String?> {
        // The store emits whenever any key changes, so this flow can repeat the same value, and it
        // gives null while the key is unset.
        val version: Flow<String?> = context.dataStore.data.map {
            it[userFirmwareVersion]
        }

        return version
    }

    fun readKernelFirmWare() : Flow<String?> {
        val version: Flow<String?> = context.dataStore.data.map {
            it[kernelFirmwareVersion]
        }

        return version
    }

    fun readOutputOption() : Flow<String?> {
        val option: Flow<String?> = context.dataStore.data.map {
            it[outputOption]
        }

        return option
    }

    fun readFileUri() : Flow<String?> {
        val uri: Flow<String?> = context.dataStore.data.map {
            it[fileUri]
        }

        return uri
    }
    companion object {
        /**
         * Every read and write in this class goes through this one store, named
         * "DeviceInformation". It is shared by all instances, since DataStore allows one active
         * store per file.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = PREFERENCE_NAME)

        val address = stringPreferencesKey("address")
        val kernelFirmwareVersion = stringPreferencesKey("kernel_firmware_version")
        val userFirmwareVersion = stringPreferencesKey("user_firmware_version")
        val isNFCEnabled = booleanPreferencesKey("nfc_enabled")
        val outputOption = stringPreferencesKey("output_option")
        val fileUri = stringPreferencesKey("file_uri")
    }
}
