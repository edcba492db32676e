/*
 * Tests of jobs BleGattService carries with the RingScanner stand-in, through BleViewModel as the
 * screens call it: reconnecting by the stored address, scans counted, listed and handed on, RSSI
 * and beep. GattHost plays Android's part for the service; RingScannerScreensTest uses it too.
 */
package sw.programme.intelliworker

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import sw.programme.intelliworker.data.BleRepository
import sw.programme.intelliworker.data.InformationManager
import sw.programme.intelliworker.stub.RingScanner
import sw.programme.intelliworker.type.IntegrationMode
import sw.programme.intelliworker.util.Actions
import sw.programme.intelliworker.util.Commands
import sw.programme.intelliworker.viewmodel.BleViewModel

/** Plays Android's part for BleGattService: hands it each intent the app started. */
object GattHost {
    private var service: ServiceController<BleGattService>? = null

    /** Runs the main looper for ms, handing over started intents until none is left. */
    fun run(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(ms))
        do looper.idle() while (deliver())
    }

    /** Hands over the intents started so far; false when there was none. */
    fun deliver(): Boolean {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        if (application.peekNextStartedService() == null) return false
        while (true) {
            val intent = application.nextStartedService ?: return true
            val controller = service ?: Robolectric.buildService(BleGattService::class.java).create()
            // As Android does, without idling the looper as ServiceController.startCommand would.
            controller.get().onStartCommand(intent, 0, 1)
            service = if (shadowOf(controller.get()).isStoppedBySelf) controller.destroy().let { null } else controller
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
        ComposeDriver.grantPermissions()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        GattHost.reset()
        viewModel = get(BleViewModel::class.java)
        viewModel.registerBroadCastReceiver()
    }

    @After
    fun tearDown() = stopKoin()

    private fun paired(name: String) = RingScanner(name).also {
        viewModel.startScan("#@NAME=$name")
        GattHost.run()
    }

    @Test
    fun reconnectsToTheStoredAddress() {
        val informationManager = get<InformationManager>(InformationManager::class.java)
        // Written through another InformationManager, which shares the app's one store.
        runBlocking { InformationManager(RuntimeEnvironment.getApplication()).writeAddress("C0:FF:EE:00:00:07") }
        val scanner = RingScanner("ELSEWHERE", "C0:FF:EE:00:00:07")
        viewModel.scanAddress(viewModel.address)
        GattHost.run()
        assertEquals(true, viewModel.isConnected.value)
        assertEquals(scanner.kernelFirmware, runBlocking { informationManager.readString("kernel_firmware_version") })
    }

    @Test
    fun aStatusMessageIsPassedOn() {
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Actions.STATUS_MSG).putExtra(Actions.MSG_DATA, "Low battery"))
        GattHost.run()
        // The text that fetchStatusText emits next.
        assertEquals("Low battery", get<BleRepository>(BleRepository::class.java).statusText)
    }

    @Test
    fun countsListsAndPastesEachScan() {
        val scanner = paired("SCANS")
        viewModel.saveOutputOption(IntegrationMode.SOFTWAREKEYBOARD.text)
        scanner.scan("4711")
        scanner.scan("0815")
        GattHost.run()
        assertEquals(2, viewModel.readCounts.value)
        assertEquals(listOf("4711", "0815"), viewModel.readDataList.value)
        val pasted = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .filter { it.action == Actions.INTENT_ACTION_NULLKEYBOARD_PASTE_TEXT }
            .map { it.getStringExtra(Actions.INTENT_EXTRA_NULLKEYBOARD_PASTE_TEXT) }
        assertEquals(listOf("4711", "0815"), pasted)
    }

    @Test
    fun followsTheRssiAndBeepsUntilStopped() {
        val scanner = paired("NEAR")
        viewModel.requestRSSI(true)
        GattHost.run()
        assertEquals(scanner.rssi, viewModel.readRssi.value)
        scanner.rssi = -85
        GattHost.run(5000)
        assertEquals(-85, viewModel.readRssi.value)
        viewModel.beep(true)
        GattHost.run(1200)
        assertEquals(3, scanner.commands.count { it == Commands.beep })
        viewModel.beep(false)
        GattHost.run(2000)
        assertEquals(3, scanner.commands.count { it == Commands.beep })
    }
}
