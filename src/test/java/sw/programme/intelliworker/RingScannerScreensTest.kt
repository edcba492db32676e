/*
 * The ring scanner's jobs on the app's own screens, under Robolectric with the RingScanner
 * stand-in: pairing by the QR code on the pairing sheet, the Device card, the Activity tab and the
 * scan test sheet, settings and firmware updates with the Loading screen, and their failures.
 */
package sw.programme.intelliworker

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.nfc.NfcAdapter
import android.view.WindowManagerGlobal
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sw.programme.intelliworker.stub.RingScanner

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RingScannerScreensTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true)
        GattHost.reset()
    }

    @After
    fun tearDown() = stopKoin()

    /** Lets the app run for ms, handing the service its intents; Compose effects delay in real time. */
    private fun idle(ms: Long = 500) {
        repeat((ms / 16).toInt()) {
            Thread.sleep(16)
            ComposeDriver.idle(16)
            GattHost.run()
        }
        // New nodes are placed when a window draws.
        val global = WindowManagerGlobal.getInstance()
        global.viewRootNames.forEach { name ->
            global.getRootView(name).let { it.draw(Canvas(Bitmap.createBitmap(it.width.coerceAtLeast(1), it.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
        }
    }

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1500)
    }

    /** The text of the QR code on screen. */
    private fun qrText(): String {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return MultiFormatReader().decode(image, mapOf(DecodeHintType.ALSO_INVERTED to true)).text
    }

    /** Pairs as a user does: the ring scanner reads the QR code of the pairing sheet. */
    private fun pair(): RingScanner {
        launch()
        val scanner = RingScanner("RING")
        scanner.scan(qrText())
        idle(1000)
        return scanner
    }

    @Test
    fun pairsByTheQrCodeAndDisconnects() {
        val scanner = pair()
        val texts = ComposeDriver.texts()
        println(texts)
        assertTrue(texts.containsAll(listOf("Device Connected", "${scanner.battery} %", scanner.userFirmware)))
        ComposeDriver.click("Disconnect")
        idle()
        assertTrue(ComposeDriver.texts().contains("No Device Connected"))
    }
}
