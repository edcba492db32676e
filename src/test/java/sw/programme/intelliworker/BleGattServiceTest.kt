/*
 * Tests of the jobs BleGattService carries with the RingScanner stand-in: pairing by QR name, NFC
 * tag and stored address, battery and version, scans, RSSI, beep and disconnect. The app's calls go
 * through BleViewModel as the screens make them; GattHost plays Android's part for the service.
 */
package sw.programme.intelliworker

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import sw.programme.intelliworker.data.InformationManager
import sw.programme.intelliworker.stub.RingScanner
import sw.programme.intelliworker.util.Commands
import sw.programme.intelliworker.viewmodel.BleViewModel

/** Plays Android's part for BleGattService: hands it each intent the app started. */
object GattHost {
    private var service: ServiceController<BleGattService>? = null

    /** Runs the main looper for ms, handing over started intents until none is left. */
    fun run(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(ms))
        while (true) {
            looper.idle()
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return
            val controller = service ?: Robolectric.buildService(BleGattService::class.java).create()
            service = controller.withIntent(intent).startCommand(0, 1)
            if (shadowOf(controller.get()).isStoppedBySelf) service = controller.destroy().let { null }
        }
    }

    fun reset() {
        service = null
    }
}

@RunWith(RobolectricTestRunner::class)
class BleGattServiceTest {
    private lateinit var viewModel: BleViewModel

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        GattHost.reset()
        viewModel = get(BleViewModel::class.java)
        viewModel.registerBroadCastReceiver()
    }

    @After
    fun tearDown() = stopKoin()

    private fun assertConnectedTo(scanner: RingScanner) {
        assertEquals(true, viewModel.isConnected.value)
        assertEquals("${scanner.battery}", viewModel.readBatteryLevel.value)
        assertEquals(scanner.userFirmware, viewModel.readFirmware.value)
        assertEquals(scanner.address, viewModel.address)
    }

    @Test
    fun pairsByTheQrCodeName() {
        viewModel.startScan("#@NAME=QR4NAME1")
        val scanner = RingScanner("RING")
        GattHost.run()
        assertEquals(null, viewModel.isConnected.value)
        scanner.scan("#@NAME=QR4NAME1")
        GattHost.run()
        assertConnectedTo(scanner)
        assertEquals(scanner.kernelFirmware, runBlocking { get<InformationManager>(InformationManager::class.java).readString("kernel_firmware_version") })
    }
}
