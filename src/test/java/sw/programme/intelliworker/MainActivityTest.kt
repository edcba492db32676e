/*
 * The app's own jobs on Home, started as a user starts it: MainActivity through WorkerApplication.
 */
package sw.programme.intelliworker

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.WindowManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import sw.programme.intelliworker.ComposeDriver.texts

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainActivityTest {

    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = ComposeDriver.finish(controller)

    private fun launch(): ActivityController<MainActivity> {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val launched = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller = launched
        ComposeDriver.idle(1500)
        return launched
    }

    @Test
    fun splashPassesToHomeWithThePairingQrCode() {
        ComposeDriver.grantPermissions()
        val activity = launch().get()
        // Home opens with the pairing sheet, whose QR code names the scanner.
        val qr = ComposeDriver.qrText(activity.window.decorView)
        assertTrue(qr, qr.matches(Regex("#@NAME=[A-Z0-9]{8}")))

        ComposeDriver.click("close")
        val home = ComposeDriver.texts()
        for (text in listOf("No Device Connected", "Pair to Device", "Device", "Activity", "Proximity")) {
            assertTrue("$text in $home", text in home)
        }
        assertFalse("Scan To Pair" in home)
    }

    @Test
    fun permissionDialogNamesTheRevokedPermissions() {
        val activity = launch().get()
        val dialog = ComposeDriver.texts().first { it.startsWith("The ") }
        assertTrue(dialog, dialog.contains("android.permission.BLUETOOTH_SCAN, "))
        assertTrue(dialog, dialog.contains("and android.permission.POST_NOTIFICATIONS permissions are"))
        // Background location is asked for on its own, once the rest is granted. The NFC dialog
        // stands above this one.
        ComposeDriver.click("취소")
        ComposeDriver.click("확인")
        val request = shadowOf(activity).lastRequestedPermission
        assertFalse(Manifest.permission.ACCESS_BACKGROUND_LOCATION in request.requestedPermissions)
        ComposeDriver.grantPermissions()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ComposeDriver.idle()
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun thePairingSheetPutsTheBrightnessBackWhenItCloses() {
        ComposeDriver.grantPermissions()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        val window = launch().get().window
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(1f, window.attributes.screenBrightness)
        ComposeDriver.click("close")
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, window.attributes.screenBrightness)
    }

    @Test
    fun aboutDialogFromTheTopBarMenu() {
        ComposeDriver.grantPermissions()
        launch()
        ComposeDriver.click("close")
        // The menu button is the top bar's icon without text.
        ComposeDriver.clickWhere { it.texts().isEmpty() && it.boundsInRoot.top < 150f }
        assertTrue("Test" in texts() && "About" in texts())
        ComposeDriver.click("About")
        assertTrue(texts().toString(), "https://www.vendor.example/" in texts())
    }

    @Test
    fun outputChoiceIsStoredAndShownOnTheDeviceCard() {
        ComposeDriver.grantPermissions()
        val first = launch()
        ComposeDriver.click("close")
        ComposeDriver.click("Configuration")
        assertTrue(texts().toString(), "Intent" in texts() && "SoftwareKeyboard" in texts())
        ComposeDriver.click("SoftwareKeyboard")
        first.pause().stop().destroy()
        ComposeDriver.idle(50)

        launch()
        assertEquals(listOf("Output option", "SoftwareKeyboard"), texts().dropWhile { it != "Output option" }.take(2))
    }

    @Test
    fun activityTabWithoutADeviceAsksForOne() {
        ComposeDriver.grantPermissions()
        launch()
        ComposeDriver.click("close")
        ComposeDriver.click("Activity")
        assertEquals("Please connect device first, thanks", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        ComposeDriver.click("Start")
        assertEquals("Please connect device first, thanks", ShadowToast.getTextOfLatestToast())
        assertTrue("Start" in texts())
    }
}
