/*
 * The ring scanner's jobs on the app's own screens, under Robolectric with the RingScanner
 * stand-in: pairing by the QR code on the pairing sheet and by an NFC tag, the Device card, the
 * Activity tab, Bluetooth off, settings and firmware updates with the Loading screen, and their
 * failures.
 */
package sw.programme.intelliworker

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import android.provider.Settings
import java.io.File
import java.time.Duration
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import sw.programme.intelliworker.stub.RingScanner
import sw.programme.intelliworker.util.Actions
import sw.programme.intelliworker.viewmodel.BleViewModel

/** The documents the picker offers: each Uri's last segment is its display name. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * The other members return null or 0: the picked documents are only asked for their names
     * here, and pick registers their bytes with the content resolver instead.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/**
 * The qualifiers fix the screen at 411 by 891 dp at xxhdpi, which the bounds test for the menu
 * button in countsScansOnTheActivityTabAndListsThemInTheTestSheet depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RingScannerScreensTest {
    /**
     * Null until launch runs, so reading activity before launch throws; tearDown is handed it even
     * when a test never launched.
     */
    private var controller: ActivityController<MainActivity>? = null
    private val activity get() = controller!!.get()

    @Before
    fun setUp() {
        // Bluetooth and NFC are switched on before any launch, so every test starts with both
        // available; bluetoothOffOpensBluetoothSettings turns Bluetooth off again before it
        // launches.
        ComposeDriver.grantPermissions()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true)
        GattHost.reset()
        // Registers PickedFiles under the authority "picked", which the Uris built in pick use.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
    }

    @After
    fun tearDown() = ComposeDriver.finish(controller)

    /** Lets the app run for ms, handing the service its intents. */
    private fun idle(ms: Long = 500) {
        // Time passes only in whole 16 ms frames, with GattHost.run after each, so 500 ms gives 31
        // frames (496 ms), 1500 gives 93, and anything under 16 gives none.
        repeat((ms / 16).toInt()) {
            ComposeDriver.idle(16)
            GattHost.run()
        }
    }

    private fun launch() {
        // setup() takes the activity through create, start and resume; the 93 frames that follow
        // let the first screen settle before a test looks at it.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1500)
    }

    /** Pairs as a user does: the ring scanner reads the QR code of the pairing sheet. */
    private fun pair(): RingScanner {
        launch()
        // A new scanner advertises as "RING" and then reads the text of the QR code found in the
        // window's views as a barcode; the 62 frames after that are the time the app gets to find
        // and connect to it.
        val scanner = RingScanner("RING")
        scanner.scan(ComposeDriver.qrText(activity.window.decorView))
        idle(1000)
        return scanner
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val downloads get() = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

    private fun texts() = ComposeDriver.texts()

    private fun click(text: String) {
        ComposeDriver.click(text)
        idle()
    }

    /** Whether text shows within ms, looking at every frame. */
    private fun seen(text: String, ms: Long = 3000): Boolean {
        // The looper is stepped here rather than with idle so texts can be checked between tasks:
        // with nothing queued the clock moves 16 ms, otherwise exactly one task runs.
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + ms
        var frame = 0L
        while (SystemClock.uptimeMillis() < end) {
            GattHost.deliver()
            if (looper.nextScheduledTaskTime == Duration.ZERO) looper.idleFor(Duration.ofMillis(16)) else looper.runOneTask()
            // texts() is read once per clock value, after the first step at a new time; further
            // tasks at that same time are not checked on their own. The wait ends on the simulated
            // clock, 3000 ms by default.
            if (frame == SystemClock.uptimeMillis()) continue
            frame = SystemClock.uptimeMillis()
            if (text in texts()) return true
        }
        return false
    }

    /** Hands back a document from the picker the app opened. */
    private fun pick(name: String, bytes: ByteArray = ByteArray(0)) {
        // The content Uri uses the "picked" authority, so PickedFiles answers the name query with
        // name, and its bytes come from this supplier, empty unless given.
        val uri = Uri.parse("content://picked/$name")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        // Each call pops one started-for-result intent and yields null when none is left, which
        // ends the sequence; earlier starts are skipped, and first throws if the app never opened
        // the document picker.
        val opened = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /** The Loading screen completes, having sent the file to the scanner with rising percentages. */
    private fun assertTransferred(file: ByteArray, scanner: RingScanner) {
        // After Completed! shows, another 93 frames let the last progress broadcasts arrive before
        // they are read.
        assertTrue(seen("Completed!"))
        idle(1500)
        // Progress is taken from MSG_DATA as text and zeros are dropped; the rest must number more
        // than 10, never fall, and end at exactly 1, as in 0.05, 0.1, …, 1.0.
        val percentages = shadowOf(app).broadcastIntents.filter { it.action == Actions.UPDATE_PERCENTAGE }
            .map { it.getStringExtra(Actions.MSG_DATA)!!.toFloat() }.filter { it > 0 }
        assertTrue(percentages.size > 10 && percentages == percentages.sorted() && percentages.last() == 1f)
        // The bytes the scanner collected after its update command must equal the file byte for
        // byte.
        assertArrayEquals(file, scanner.received.toByteArray())
    }

    @Test
    fun pairsByTheQrCodeAndDisconnects() {
        val scanner = pair()
        val texts = texts()
        // The card has to show the scanner's own values, with its defaults "87 %" and "U1.07".
        assertTrue(texts.containsAll(listOf("Device Connected", "${scanner.battery} %", scanner.userFirmware)))
        click("Disconnect")
        idle()
        assertTrue(ComposeDriver.texts().contains("No Device Connected"))
    }

    @Test
    fun pairsByAnNfcTextTagAndIgnoresATagWithoutNdef() {
        launch()
        val scanner = RingScanner("NFC4NAME")
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(app))
        val leScanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        // Records the filters of the LE scans running before the tag; a tag that offers only NFC_A
        // and no NDEF message must leave this list unchanged.
        val scans = leScanner.activeScans.map { it.scanFilters() }
        nfc.dispatchTagDiscovered(Tag.createMockTag(byteArrayOf(1), intArrayOf(TagTechnology.NFC_A), arrayOf(Bundle()), 0))
        idle()
        assertEquals(scans, leScanner.activeScans.map { it.scanFilters() })
        // An NDEF text record in language "en" carrying the scanner's name; a tag that holds it
        // must end in a connection within 62 frames.
        val text = Bundle().apply { putParcelable(Ndef.EXTRA_NDEF_MSG, NdefMessage(NdefRecord.createTextRecord("en", scanner.name))) }
        nfc.dispatchTagDiscovered(Tag.createMockTag(byteArrayOf(2), intArrayOf(TagTechnology.NDEF), arrayOf(text), 0))
        idle(1000)
        assertTrue("Device Connected" in texts())
    }

    @Test
    fun pairsByAnNfcTextTagWithALongerLanguageCode() {
        launch()
        val scanner = RingScanner("NFC9NAME")
        // In an NDEF text record the language code's length is stored before the text, 9 bytes
        // here against 2 for "en"; the name must still be read whole for the connection to happen.
        val text = Bundle().apply { putParcelable(Ndef.EXTRA_NDEF_MSG, NdefMessage(NdefRecord.createTextRecord("en-GB-oed", scanner.name))) }
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(Tag.createMockTag(byteArrayOf(3), intArrayOf(TagTechnology.NDEF), arrayOf(text), 0))
        idle(1000)
        assertTrue("Device Connected" in texts())
    }

    @Test
    fun countsScansOnTheActivityTabAndListsThemInTheTestSheet() {
        val scanner = pair()
        click("Activity")
        click("Start")
        // The menu button is the top bar's icon without text.
        ComposeDriver.clickWhere { with(ComposeDriver) { it.texts() }.isEmpty() && it.boundsInRoot.top < 150f }
        click("Test")
        // Neither code starts with "#@NAME=", so the scanner sends each one to the app as a
        // notification instead of renaming itself.
        scanner.scan("4711")
        scanner.scan("0815")
        idle()
        assertTrue(texts().containsAll(listOf("Scan Test", "4711", "0815")))
        click("close")
        click("Stop")
        // After Stop the tab must show the count "2" and the line "2 scans" for the two codes read
        // above.
        assertTrue(texts().containsAll(listOf("2", "2 scans")))
    }

    @Test
    fun bluetoothOffOpensBluetoothSettings() {
        // This overrides setUp's enabled adapter before launch, so the app starts with Bluetooth
        // off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        launch()
        click("Bluetooth Settings")
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        val opened = started.toList()
        assertTrue(Settings.ACTION_BLUETOOTH_SETTINGS in opened.map { it.intent.action })
        // The user turns Bluetooth on there and comes back, which gives no result code.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The result arrives as RESULT_CANCELED with no data, yet the button must be gone, because
        // Bluetooth was switched on before the result came back.
        shadowOf(activity).receiveResult(opened.first { it.intent.action == Settings.ACTION_BLUETOOTH_SETTINGS }.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertFalse("Bluetooth Settings" in texts())
    }

    @Test
    fun writesTheSettingsFoundInDownloadsAndDeletesTheCopy() {
        // Seed 1 gives the same 3000 bytes in every run; the file sits in the app's Downloads
        // directory before the app launches, and it must no longer exist after the transfer.
        val copy = File(downloads, "settings.WR30").apply { writeBytes(Random(1).nextBytes(3000)) }
        val file = copy.readBytes()
        val scanner = pair()
        assertTrue("Update settings" in texts())
        click("Update")
        assertTransferred(file, scanner)
        assertFalse(copy.exists())
    }

    @Test
    fun writesTheSettingsPickedOnTheConfigurationSheet() {
        val scanner = pair()
        // Seed 4, 3000 bytes, picked under a name that contains a space.
        val file = Random(4).nextBytes(3000)
        click("Configuration")
        click("Select File")
        pick("my settings.WR30", file)
        click("Update")
        assertTransferred(file, scanner)
    }

    @Test
    fun aPickedFileIsStillShownAfterTheActivityIsRecreated() {
        launch()
        click("close")
        click("Configuration")
        click("Select File")
        pick("my settings.WR30")
        // recreate destroys and rebuilds the activity; the picked file name has to survive this,
        // first for the settings file and then for the firmware file.
        controller!!.recreate()
        idle(1500)
        assertTrue("my settings.WR30" in texts())
        click("Close")
        click("Firmware Update")
        click("Browse")
        pick("ring.shx")
        controller!!.recreate()
        idle(1500)
        assertTrue("ring.shx" in texts())
    }

    @Test
    fun updatesTheFirmwarePickedOnTheFirmwareSheet() {
        val scanner = pair()
        // Seed 2, 4000 bytes, under a name ending in ".shx".
        val file = Random(2).nextBytes(4000)
        click("Firmware Update")
        click("Browse")
        pick("my ring.shx", file)
        click("NEXT")
        assertTransferred(file, scanner)
    }

    @Test
    fun aLinkLostHalfwayFailsTheUpdate() {
        File(downloads, "firmware.shx").writeBytes(Random(3).nextBytes(4000))
        val scanner = pair()
        // ComposeDriver is used directly so that no idle time passes; the test steps the looper
        // itself below.
        ComposeDriver.click("Update")
        GattHost.deliver()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs tasks one by one until at least 2000 of the 4000 bytes have arrived, so the link
        // drops in the middle of the transfer.
        while (scanner.received.size() < 2000) looper.runOneTask()
        scanner.drop()
        assertTrue(seen("Firmware update failed"))
        click("OK")
        // After OK, the shared BleViewModel from Koin must report quitUpdate as false.
        assertEquals(false, get<BleViewModel>(BleViewModel::class.java).quitUpdate.value)
    }

    @Test
    fun theFirmwareSheetToastsAWrongFileAndAMissingDevice() {
        val scanner = pair()
        click("Firmware Update")
        click("Browse")
        pick("notes.txt")
        click("NEXT")
        assertEquals("Please select correct firmware file, thanks", ShadowToast.getTextOfLatestToast())
        // notes.txt stays picked, so on the second NEXT both the file and the device are wrong,
        // and the expected toast is the one about the missing device.
        scanner.drop()
        idle()
        click("NEXT")
        assertEquals("Please connect device first, thanks", ShadowToast.getTextOfLatestToast())
    }
}
